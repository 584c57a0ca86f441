/*
 * Converts a folder of shapefiles into XML files. actionPerformed checks the license, shows the
 * dialog and validates both folders, then spawn runs process00 on a new thread. The chain
 * process01 to process08 reads the definition CSV and the XSD, maps each .shp file name to an XSD
 * element name and an output file, and writes nested XML for every alive record, possibly split
 * over several files. A second chain (process02_zzzzzzzz, the overloaded process03/process04 and
 * process10 to process21) groups shapefiles by name prefix and writes one XML file per prefix.
 * Both chains read the dialog field during the background run and share the countSaboShiteichi
 * counter and the inherited progress and cancel fields.
 */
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

import ixdefen.check.PointChecker;
import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVShpXmlTable0;
import ixdefen.file.csv.CSVShpXmlTable1;
import ixdefen.file.csv.CSVShpXmlTable2;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.xsd.XSDData;
import ixdefen.file.xsd.XSDUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.w3c.dom.Element;

/**
 * A menu action whose work runs on a worker thread; it reads all options from the dialog it keeps
 * in a field, so the dialog must stay set for the whole run.
 */
public class JPGISMieShpToXmlAction extends MeasurableAction {
	private static final String MENU_NAME = "シェープファイルからXMLへ変換";
	/**
	 * Feature type codes that the second chain's process04 derives from file names; process10 and
	 * process20 switch on them to choose the writer methods.
	 */
	private static final int FEATURE_TYPE_SaboShiteichi = 0;
	private static final int FEATURE_TYPE_Hyochu = 1;
	/**
	 * ID prefixes joined to the record-number text in process11_*, so record 7 becomes "SA007" or
	 * "HY007".
	 */
	private static final String PREFIX_SaboShiteichi = "SA";
	private static final String PREFIX_Hyochu = "HY";
	/**
	 * Per-tile capacity passed to both the PointChecker and the NetWork constructors in
	 * createPointChecker and createNetWork.
	 */
	private static final int POINT_PER_TILE = 30;	// PointChecker NetWork
	
	// 親
	private AppMediator appMediator;
	// ダイアログ
	private JPGISMieShpToXmlDialog jpgisMieShpToXmlDialog;
	
	// 変換実行中
	private int countSaboShiteichi;
	
	/** アクション
	*/
	public JPGISMieShpToXmlAction(AppMediator appMediator) {
		// The label passed to the superclass carries an ellipsis because the action opens a
		// dialog; MENU_NAME without it is used as the title of the dialog and of the warnings.
		super("シェープファイルからXMLへ変換...");
		this.appMediator = appMediator;
	}
	/** actionPerformed
	*/
	public void actionPerformed(ActionEvent e) {
		// ライセンス
		if (!AppOpt.isLicenseOK()) {
			// Returns before the dialog is built, so without a license no state changes.
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので使えません");
			return;
		}

		// 初期化
		super.measureInitialize();
		LandFrame landFrame = appMediator.getLandFrame();
		// ダイアログ
		if (jpgisMieShpToXmlDialog == null) {
			// The dialog is created, packed and centred only on the first call; later calls just
			// re-initialize the same instance, so its position and size persist between runs.
			jpgisMieShpToXmlDialog = new JPGISMieShpToXmlDialog(MENU_NAME, appMediator);
			jpgisMieShpToXmlDialog.initialize();
			jpgisMieShpToXmlDialog.pack();
			jpgisMieShpToXmlDialog.setLocationToCenter(landFrame);
		} else {
			jpgisMieShpToXmlDialog.initialize();
		}
		jpgisMieShpToXmlDialog.show();
		// isOK is read as soon as show returns; a cancelled dialog ends the action before any
		// report or status change.
		if (!jpgisMieShpToXmlDialog.isOK()) {
			return;
		}
		
		// 前処理
		appMediator.popReportPanel();
		appMediator.messageToStatusbar((String)null);
		// ダイアログからの入力
		// シェープファイルフォルダ
		String folderShp = jpgisMieShpToXmlDialog.getFolderShp();
		// Each check warns and returns without starting the thread, in this order: empty path,
		// missing path, not a directory, empty listing.
		if ((folderShp == null) || (folderShp.length() == 0)) {
			appMediator.showWarningDialog("シェープファイルフォルダが指定されていません");
			return;
		}
		File fileShp = new File(folderShp);
		if (!fileShp.exists()) {
			appMediator.showWarningDialog("フォルダ[" + fileShp +"]がありません");
			return;
		}
		if (!fileShp.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + fileShp +"]はフォルダではありません");
			return;
		}
		// listFiles returns null for an I/O error, so both null and an empty array are rejected;
		// any file counts here, not only .shp files.
		File filesShp[] = fileShp.listFiles();
		if ((filesShp == null) || (filesShp.length == 0)) {
			appMediator.showWarningDialog("フォルダ[" + fileShp +"]にファイルがありません");
			return;
		}
		// XMLフォルダ
		String folderXml = jpgisMieShpToXmlDialog.getFolderXml();
		if ((folderXml == null) || (folderXml.length() == 0)) {
			appMediator.showWarningDialog("XMLフォルダが指定されていません");
			return;
		}
		// The XML folder must exist and be a directory but may be empty; files are created in it
		// later.
		File fileXml = new File(folderXml);
		if (!fileXml.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderXml +"]がありません");
			return;
		}
		if (!fileXml.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderXml +"]はフォルダではありません");
			return;
		}
		// 実行
		spawn(fileShp, fileXml);
	}
	/** 起動
	*/
	private void spawn(
			final File folderShp,
			final File folderXml) {
		// The work runs on a plain new thread so that actionPerformed returns to the GUI at once;
		// nothing waits for or joins the thread, and completion is signalled only through
		// measureProcessDone.
		Runnable doRun = new Runnable() {
			public void run() {
				process00(folderShp, folderXml);
			}
		};
		(new Thread(doRun)).start();
	}
	/** 処理00
	処理をスレッドで起動
	*/
	private void process00(
			File folderShp,
			File folderXml) {
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.REPORT, "シェープファイルからXMLへ変換開始...");
		appMediator.getLandStatusBar().message("シェープファイルからXMLへ変換開始...");
		// 待機カーソル
		LandFrame landFrame = appMediator.getLandFrame();
		// The current cursor is saved so that the finally block can restore it whatever way the
		// run ends.
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// モニターを起動する
			MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
			monitor.spawn(appMediator.getLandFrame());
			// 処理を開始する
			process01(folderShp, folderXml);
			}
		catch (OutOfMemoryError e) {
			// An OutOfMemoryError is caught apart from other failures; System.gc is asked to free
			// memory before the warning is reported. The return still passes through the finally
			// block.
			System.gc();
			report.report(Reportable.WARNING,
					"メモリ不足で処理を中断しました");
			report.report(Reportable.SEPARATOR,
					null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}
		catch (Exception e) {
			// Other exceptions are printed and reported. The finally block still ends the run.
			e.printStackTrace();
			report.report(Reportable.WARNING,
					"処理中にエラーが発生しました " + e);
			appMediator.showWarningDialog("処理中にエラーが発生しました");
		}
		finally {
			// 待機カーソルを戻す
			landFrame.setCursor(cursor);
			// The finally block always restores the cursor, reports the end and sets
			// measureProcessDone, whether the run succeeded, failed or ran out of memory.
			report.report(Reportable.REPORT,
					"シェープファイルからXMLへ変換終了");
			appMediator.showReportLastRow();
			// 実行が終了したことを示すフラグを立てる
			measureProcessDone = true;
		}
	}
	/** 処理01
	*/
	private void process01(
			File folderShp,
			File folderXml) {
		// The timer is created before the conversion so that its report at the end covers all of
		// process02.
		Performance performance = new Performance();
		// チェック結果
		LandReport report = appMediator.getLandReport();
		// One CheckInfo collects results for the whole run; it is passed down the chain and handed
		// to the mediator afterwards.
		CheckInfo info = new CheckInfo(1000);
		// 処理
		process02(folderShp, folderXml, info);
		// 完了
		if (measureCanceled) {
			appMediator.showWarningDialog(MENU_NAME, "処理を途中でキャンセルしました");
			report.report(Reportable.WARNING, "処理を途中でキャンセルしました");
		}
		// The second checked list is cleared before the first is set to this run's results; the
		// coordinate list panel is raised only when at least one result was recorded.
		appMediator.setCheckInfoChecked2(null);
		appMediator.setCheckInfoChecked1(info, MENU_NAME);
		if (info.size() > 0) {
			appMediator.popCoordListPanelChecked1();
		}
		performance.report(report);
	}
	/** 処理02
	* @param folderShp 入力シェープファイルフォルダ
	* @param folderXml 出力XMLフォルダ
	* @param info チェック結果
	*/
	private void process02(
			File folderShp,
			File folderXml,
			CheckInfo info) {
		LandReport report = appMediator.getLandReport();
		
		// 定義CSV
		String fnDefCsv = jpgisMieShpToXmlDialog.getFileDefCsv();
		File fileDefCsv = new File(fnDefCsv);
		if (fileDefCsv == null) return;
		// The definition table read here is looked up by XML element name in process03 to get the
		// attribute rows for each shapefile.
		CSVShpXmlTable0 csvShpXmlTable0 = CSVShpXmlTable0.readFromCsv(fileDefCsv, report);
		
		// XSD
		XSDData xsdData = null;
		// The XSD is loaded with its own folder as the base; process03 searches its document
		// element by documentation text to map shapefile feature names to element names.
		String fnXsd = jpgisMieShpToXmlDialog.getOpenXsd();
		File fileXsd = new File(fnXsd);
		if (fileXsd != null) {
			xsdData = new XSDData();
			xsdData.initialize(fileXsd.getParentFile(), fileXsd, null, null, report, 0);
		}
		
		// ---------- シェープファイルごと ----------
		// ディレクトリ内シェープファイル
		File filesShp[] = folderShp.listFiles();
		// The folder is listed again at run time because the thread starts after validation; a
		// null listing only warns and ends the run.
		if (filesShp == null) {
			report.report(Reportable.WARNING, "フォルダ[" + folderShp.getAbsolutePath() + "]にファイルがありません");
			return;
		}
		// Files are handled in listFiles order, which the platform does not sort; only names whose
		// extension matches "shp" are converted, each independently.
		for (int i = 0; i < filesShp.length; i++) {
			if (!StringUtil.isSameExtension(filesShp[i].getName(), "shp")) continue;
			process03(filesShp[i], csvShpXmlTable0, xsdData, folderXml, info);
		}
	}
	/** 処理03
	* @param fileShp 入力シェープファイル
	* @param folderXml 出力XMLフォルダ
	*/
	private void process03(
			File fileShp,
			CSVShpXmlTable0 csvShpXmlTable0,
			XSDData xsdData,
			File folderXml,
			CheckInfo info) {
		LandReport report = appMediator.getLandReport();
		
		// 「三重県シェープファイルとXMLの対応.csv」からの入力
		// 山名_地物名_形状種類.shpを山名、地物名、形状種類に分解
		String nameFileShp = fileShp.getName();
		// AA01_SaboShiteichi_線.shp
		String partName[] = StringUtil.parseAnyToString(StringUtil.getBodyName(nameFileShp), "_");
		if (partName == null) {
			ErrorLog.println("JPGISMieShpToXmlAction::process03 null partName");
			return;
		}
		// 山名、地物名、形状種類
		String prefixName = null;
		String elemNameShp = null;
		String typeNameShp = null;
		// Three parts give a prefix, a feature name and a shape type; two parts give no prefix;
		// any other count reports a warning and skips only this file.
		switch (partName.length) {
			case 3:
				prefixName = partName[0];	// 山名
				elemNameShp = partName[1];// 地物名
				typeNameShp = partName[2];// 形状種類
				break;
			case 2:
				elemNameShp = partName[0];// 地物名
				typeNameShp = partName[1];// 形状種類
				break;
			default:
				report.report(Reportable.WARNING, "「" + nameFileShp + "]から分類コードや地物名、タイプが取得できません");
				return;
		}
		// 地物名に対する要素名取得
		// 地物名に対しElementを特定
		Element element0 = XSDUtil.searchElementByDocumentation(xsdData.getDocumentElement(), elemNameShp);
		if (element0 == null) {
			report.report(Reportable.WARNING, "「" + nameFileShp + "]からの地物名[" + elemNameShp + "についてXSDでの要素が特定できません");
			return;
		}
		Chk.wrt("JPGISMieShpToXmlAction::process03 element0 " + element0);
		// elemNameXml=Elementから要素名を所得、CSVシェープ・XMLでの要素名になる
		Element element1 = (Element)element0.getParentNode();
		Element element2 = (Element)element1.getParentNode();
		// name="ArtificialSlope"
		String elemNameXml = element2.getAttribute("name");
		Chk.wrt("JPGISMieShpToXmlAction::process03 elemNameXml=[" + elemNameXml + "]");
		// getAttribute returns an empty string when the attribute is absent, so the empty check is
		// what catches a missing name.
		if ((elemNameXml == null) || (elemNameXml.length() == 0)) {
			report.report(Reportable.WARNING, "「" + nameFileShp + "]からの地物名[" + partName[1] + "についてXSDでの要素名が特定できません");
			return;
		}
		// typeNameXml=形状種類からタイプ名を所得、CSVシェープ・XMLでのタイプ名になる
		String typeNameXml = null;
		// The shape type maps to a short suffix: "線" to "lin", "点" to "pnt", "方向" to "dir"; any
		// other type falls through to an empty suffix.
		if (typeNameShp.compareTo("線") == 0) {
			typeNameXml = "lin";
		}
		if (typeNameShp.compareTo("点") == 0) {
			typeNameXml = "pnt";
		}
		if (typeNameShp.compareTo("方向") == 0) {
			typeNameXml = "dir";
		}
		if (typeNameXml == null) {
			Chk.wrt("JPGISMieShpToXmlAction::process03 null typeNameXml for typeNameShp=[" + typeNameShp + "]");
			typeNameXml = "";
		}
		// 出力XMLファイルの特定
		// fileXml=/AA01_artificialSlope_lin.xml
		String nameFileXml = (prefixName != null ? prefixName + "_" : "")
			+ elemNameXml.toLowerCase() 
			+ (typeNameXml != null? "_" + typeNameXml: "")
			+ ".xml";
		// 「三重県シェープファイルとXMLの対応.csv」から対応する形状種類のCSV抽出
		// csvShpXmlTable1=「三重県シェープファイルとXMLの対応.csv」の形状種類指定の要素、elemNameXmlで特定
		CSVShpXmlTable1 csvShpXmlTable1 = csvShpXmlTable0.getCsvShpXmlTable1(elemNameXml);
		if (csvShpXmlTable1 == null) {
			report.report(Reportable.WARNING, "「三重県シェープファイルとXMLの対応.csv」に「" + elemNameXml + "」の定義がありません");
			return;
		}
		
		// 変換
		File fileXml = new File(folderXml, nameFileXml);
		process04(fileShp, csvShpXmlTable1, xsdData, prefixName, elemNameXml, fileXml, info);
	}
	/** 処理04
	* @param fileShp 入力シェープファイル
	* @param csvShpXmlTable1 「三重県シェープファイルとXMLの対応.csv」の形状種類指定の要素
	* @param prefixName 山名
	* @param elemNameXml 要素名
	* @param fileXml0 出力XMLファイル
	*/
	private void process04(
			File fileShp,
			CSVShpXmlTable1 csvShpXmlTable1,
			XSDData xsdData,
			String prefixName,
			String elemNameXml,
			File fileXml0,
			CheckInfo info) {
		// Both branches below write through the same process05 chain; they differ only in how many
		// files are made and which record range each file covers.
		LandReport report = appMediator.getLandReport();
		// 出力XMLファイルの特定
		Chk.wrt("JPGISMieShpToXmlAction::process04 fileShp " + fileShp.getAbsolutePath());
		Chk.wrt("JPGISMieShpToXmlAction::process04 fileXml0 " + fileXml0.getAbsolutePath());
		// 入力シェープ読み込み
		SHPData shpData = SHPReadAction.readShpFile(fileShp, appMediator);
		if (shpData == null) {
			report.report(Reportable.WARNING, fileShp.getAbsolutePath() + "が読み込めません");
			return;
		}
		// The alive-record count bounds every index range, and process08 indexes the alive-record
		// array with these same indices, so the two must agree.
		int recordCount = shpData.getRecordCountAlive();
		// 出力XMLエンコーディング
		String encoding = jpgisMieShpToXmlDialog.getEncoding();
		// 等高線・傾斜は複数ファイルに分割
		if (	(elemNameXml.compareTo("ArtificialSlope") == 0)
				|| (elemNameXml.compareTo("ContourIndex") == 0)
				|| (elemNameXml.compareTo("ContourInter") == 0)
				|| (elemNameXml.compareTo("ContourSup") == 0)
				|| (elemNameXml.compareTo("DepGroundIndex") == 0)
				|| (elemNameXml.compareTo("DepGroundInter") == 0)
				|| (elemNameXml.compareTo("DepGroundSup") == 0)) {
			// 分割数指定取得
			int multiFileCount = jpgisMieShpToXmlDialog.getMultiFileCount();
			// nn分割
			for (int nn = 1; (nn <= 9) || (multiFileCount > 0); nn++) {
				// インデックス
				int indexInit = (multiFileCount * (nn - 1));
				// Split example: multiFileCount 500 and recordCount 1200 give files 1..3 covering
				// indices 0-499, 500-999 and 1000-1199. At nn = 4, indexInit 1500 is not below
				// 1200, so the loop stops. With a positive multiFileCount the loop runs until every
				// record is written.
				if (indexInit >= recordCount) break;
				// The end of each chunk is clamped to the last record: with a chunk size of 500
				// and 1200 records, file 3 would end at 1499 but is cut to 1199.
				int indexTerm =  (multiFileCount * nn) - 1;
				if (indexTerm >= recordCount) indexTerm = recordCount - 1;
				Chk.wrt("JPGISMieShpToXmlAction::process04 number=" + nn
						+ " indexInit=" + indexInit + " indexTerm=" + indexTerm + " recordCount=" + recordCount);
				// Split file names drop the shape suffix and add the chunk number:
				// "AA01_artificialslope_lin.xml" becomes "AA01_artificialslope_1.xml",
				// "AA01_artificialslope_2.xml" and so on.
				String bodyName = StringUtil.getBodyName(fileXml0.getName());
				// "線"分割のときはその部分を除去
				int inLin = bodyName.lastIndexOf("_lin");
				// The index must be above 0, so a body name that starts with "_lin" is kept whole;
				// otherwise the name is cut from the last "_lin" onward.
				if (inLin > 0) {
					bodyName = bodyName.substring(0, inLin);
				}
				File fileXml = new File(fileXml0.getParent(), bodyName + "_" + nn + ".xml");
				try {
					// The stream is opened with the dialog's encoding, the same one process05
					// writes into the XML declaration. An unknown encoding throws an IOException
					// subclass and lands in the second catch; FileNotFoundException is caught
					// first because it is the more specific type.
					FileOutputStream fileOutputStream = new FileOutputStream(fileXml);
					DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
					OutputStreamWriter outputStreamWriter = new OutputStreamWriter(dataOutputStream, encoding);
					PrintWriter	printWriter = new PrintWriter(outputStreamWriter);
					process05(shpData, indexInit, indexTerm,
							csvShpXmlTable1, xsdData, prefixName, elemNameXml, printWriter, info);
					// close flushes the buffered writer; PrintWriter keeps write errors internally
					// rather than throwing them, so only opening the file can reach the catch
					// blocks.
					printWriter.close();
					// The saved message shows the shared counter, which this chain never changes;
					// only the second chain's process03 and process10 reset and increment it.
					report.report(Reportable.GOODNEWS,
							fileXml.getAbsolutePath() + " 保存しました"
							+ " " + "SaboShiteichi" + "=" + countSaboShiteichi);
					report.report(Reportable.GOODNEWS,
							" " + "砂防指定地(SaboShiteichi)の数=" + countSaboShiteichi);
				} catch (FileNotFoundException e) {
					report.report(Reportable.WARNING, "ファイル" + fileXml.getAbsolutePath() + "を開くことができません");
				} catch (IOException e) {
					report.report(Reportable.WARNING, "ファイル" + fileXml.getAbsolutePath() + "の書き出しで何らかの問題が発生しました");
				}
			}
			// The split branch returns so that the single-file path below is not also written for
			// the same element.
			return;
		}
		// 通常
		try {
			// The non-split path writes all alive records from 0 to recordCount - 1 into the one
			// file named in process03.
			FileOutputStream fileOutputStream = new FileOutputStream(fileXml0);
			DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(dataOutputStream, encoding);
			PrintWriter	printWriter = new PrintWriter(outputStreamWriter);
			// With zero alive records the range becomes 0 to -1, so process08 writes no features
			// and the file holds only the wrapper elements.
			process05(shpData, 0, recordCount - 1,
					csvShpXmlTable1, xsdData, prefixName, elemNameXml, printWriter, info);
			printWriter.close();
			report.report(Reportable.GOODNEWS,
					fileXml0.getAbsolutePath() + " 保存しました"
					+ " " + "SaboShiteichi" + "=" + countSaboShiteichi);
			report.report(Reportable.GOODNEWS,
					" " + "砂防指定地(SaboShiteichi)の数=" + countSaboShiteichi);
		} catch (FileNotFoundException e) {
			report.report(Reportable.WARNING, "ファイル" + fileXml0.getAbsolutePath() + "を開くことができません");
		} catch (IOException e) {
			report.report(Reportable.WARNING, "ファイル" + fileXml0.getAbsolutePath() + "の書き出しで何らかの問題が発生しました");
		}
	}
	/** 処理05
	*/
	private void process05(
			SHPData shpData,
			int indexInit,
			int indexTerm,
			CSVShpXmlTable1 csvShpXmlTable1,
			XSDData xsdData,
			String prefixName,
			String elemNameXml,
			PrintWriter printWriter,
			CheckInfo info) {
		// Every output file gets its own declaration, root, dataset and CRS block, so each split
		// file stands alone as a document.
		LandReport report = appMediator.getLandReport();
		// xmlヘッダ
		String encoding = jpgisMieShpToXmlDialog.getEncoding();
		// The declared encoding is read from the same dialog value used to build the writer, so
		// the declaration matches the bytes written.
		printWriter.println("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
		// ルートタグ
		String attrs[] = new String[9];
		// attrs[0] is the element name and the remaining entries are attribute texts; the loop
		// joins them with spaces into one start tag.
		attrs[0] = "mm:MieCommonDigitalMapROOTELEMENT";
		attrs[1] = "xmlns:mm=\"http://www.pref.mie.jp/miecommondigitalmap/schema/miecommondigitalmap-root\"";
		attrs[2] = "xmlns:ml=\"http://www.pref.mie.jp/miecommondigitalmap/schema/miecommondigitalmap-app\"";
		attrs[3] = "xmlns:dic=\"http://www.pref.mie.jp/miecommondigitalmap/schema/dictionary\"";
		attrs[4] = "xmlns:fp=\"http://www.pref.mie.jp/miecommondigitalmap/schema/FeaturePortrayal\"";
		attrs[5] = "xmlns:jps=\"http://www.pref.mie.jp/miecommondigitalmap/schema/standards\"";
		attrs[6] = "xmlns:xlink=\"http://www.w3.org/1999/xlink\"";
		attrs[7] = "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
		attrs[8] = "xsi:schemaLocation=\"http://www.pref.mie.jp/miecommondigitalmap/schema/miecommondigitalmap-root MieCommonDigitalMapRoot.xsd\"";
		String tagRoot = "<" + attrs[0];
		for (int i = 1; i < attrs.length; i++) {
			tagRoot += " " + attrs[i];
		}
		tagRoot += ">";
		// The root tag is written at depth 0 before any content, and its closing tag is written
		// only after process06 returns, so the nesting depends on this order.
		printString(printWriter, 0, tagRoot);
		// データセット出力
		process06(shpData, indexInit, indexTerm,
				csvShpXmlTable1, xsdData, prefixName, elemNameXml, printWriter, info);
		// ルートタグ
		printString(printWriter, 0, "</mm:MieCommonDigitalMapROOTELEMENT>");
	}
	/** 処理06
	*/
	private void process06(
			SHPData shpData,
			int indexInit,
			int indexTerm,
			CSVShpXmlTable1 csvShpXmlTable1,
			XSDData xsdData,
			String prefixName,
			String elemNameXml,
			PrintWriter printWriter,
			CheckInfo info) {
		// The object wrapper encloses the CRS definitions and all features; the crs element after
		// it refers to "rs01", which process07 defines.
		LandReport report = appMediator.getLandReport();
		// ml:MieCommonDigitalMapDataset
		printString(printWriter, 1, "<ml:MieCommonDigitalMapDataset>");
		// ml:MieCommonDigitalMapDataset.object
		printString(printWriter, 2, "<ml:MieCommonDigitalMapDataset.object>");
		// RS_CRS、地物、幾何
		process07(shpData, indexInit, indexTerm,
				csvShpXmlTable1, xsdData, prefixName, elemNameXml, printWriter, info);
		// /ml:MieCommonDigitalMapDataset.object
		printString(printWriter, 2, "</ml:MieCommonDigitalMapDataset.object>");
		// CRS
		printString(printWriter, 2, "<ml:MieCommonDigitalMapDataset.crs idref=\"rs01\"/>");
		// /ml:MieCommonDigitalMapDataset
		printString(printWriter, 1, "</ml:MieCommonDigitalMapDataset>");
	}
	/** 処理07
	*/
	private void process07(
			SHPData shpData,
			int indexInit,
			int indexTerm,
			CSVShpXmlTable1 csvShpXmlTable1,
			XSDData xsdData,
			String prefixName,
			String elemNameXml,
			PrintWriter printWriter,
			CheckInfo info) {
		// Two coordinate reference systems with ids "rs01" and "rs02" are written before the
		// features of every file; only "rs01" is referred to by the dataset.
		LandReport report = appMediator.getLandReport();
		// jps:RS_CRS
		// 2. id="rs01"
		printString(printWriter, 2, "<jps:RS_CRS id=\"rs01\">");
		// 3.
		printString(printWriter, 2, "<jps:RS_ReferenceSystem.name>");
		// 4.
		printString(printWriter, 4, "<jps:RS_Identifier>");
		// 5. JGD2000, TP / 6 Zone No. (X, Y), H
		printString(printWriter, 4, "<jps:RS_Identifier.code>JGD2000, TP / 6 Zone No. (X, Y), H</jps:RS_Identifier.code>");
		// 4.
		printString(printWriter, 4, "</jps:RS_Identifier>");
		// 3.
		printString(printWriter, 3, "</jps:RS_ReferenceSystem.name>");
		// 2.
		printString(printWriter, 2, "</jps:RS_CRS>");
		// 2. id="rs02"
		printString(printWriter, 2, "<jps:RS_CRS id=\"rs02\">");
		// 3.
		printString(printWriter, 3, "<jps:RS_ReferenceSystem.name>");
		// 4.
		printString(printWriter, 4, "<jps:RS_Identifier>");
		// 5. GC/JST
		printString(printWriter, 4, "<jps:RS_Identifier.code>GC / JST</jps:RS_Identifier.code>");
		// 4.
		printString(printWriter, 4, "</jps:RS_Identifier>");
		// 3.
		printString(printWriter, 3, "</jps:RS_ReferenceSystem.name>");
		// 2.
		printString(printWriter, 2, "</jps:RS_CRS>");

		// 地物と幾何
		process08(shpData, indexInit, indexTerm,
				csvShpXmlTable1, xsdData, prefixName, elemNameXml, printWriter, info);
	}
	/** 処理08
	*/
	private void process08(
			SHPData shpData,
			int indexInit,
			int indexTerm,
			CSVShpXmlTable1 csvShpXmlTable1,
			XSDData xsdData,
			String prefixName,
			String elemNameXml,
			PrintWriter printWriter,
			CheckInfo info) {
		// Features are written first for the whole range, then the geometry they refer to, so
		// every idref resolves within the same file.
		LandReport report = appMediator.getLandReport();
		// レコード群
		SHPRecord[] records = shpData.getRecordArrayAlive();
		if ((records == null) || (records.length == 0)) return;
		// ポイントチェッカー
		PointChecker pointChecker = null;
		// The endpoint checker is built only for poly data; for point data it stays null and every
		// coordinate is written directly.
		if (shpData.isPoly()) {
			pointChecker = createPointChecker(shpData);
		}

		// Each table row pairs a tag name with a DBF field name; the rows are walked twice per
		// record so that visibility comes before the geometry reference and all other attributes
		// after it.
		Chk.wrt("JPGISMieShpToXmlAction::process08 elemNameXml=[" + elemNameXml + "]");
		// CSVShpXmlTable2[]
		CSVShpXmlTable2[] csvShpXmlTable2s =
			csvShpXmlTable1.getCsvShpXmlTable2();
		// prefixName-id+連番
		String idPrefix = "mieoid-10-244422-7-" + (prefixName != null ? prefixName + "-" : "");
		// <ml:要素名 id="...">
		for (int ii = indexInit; ii <= indexTerm; ii++) {
			// id
			String id = idPrefix + (ii + 1);
			// IDs are 1-based positions in the whole alive array, not in the chunk, so the second
			// split file of 500 records starts at 501, keeping IDs unique across files.
			printString(printWriter, 2, "<ml:" + elemNameXml + " id=\"" + id + "\">");
			// 属性（visibilityを先に出力）
			if (csvShpXmlTable2s != null) {
				for (int j = 0; j < csvShpXmlTable2s.length; j++) {
					String tagName = csvShpXmlTable2s[j].getTagName();
					if (tagName.compareTo("visibility") == 0) {
						String fieldNameShp = csvShpXmlTable2s[j].getFieldName();
						if (shpData.getDbfData().hasFieldName(fieldNameShp)) {
							String fieldValue = records[ii].getAttributeString(fieldNameShp);
							if (fieldValue != null && fieldValue.length() > 0) {
								String attribute =
									fieldToAttribute(fieldValue, elemNameXml, tagName);
								// A visibility value of "0" is written only for the element types
								// that isWriteZeroVisibility accepts.
								if (isToPrint(elemNameXml, tagName, attribute)) {
									printString(printWriter, 3, "<ml:" + tagName + ">" + attribute + "</ml:" + tagName + ">");
								}
							}
						}
					}
				}
			}
			// Point data refers to "pt-<n>-<element>" and other data to "cv-<n>-<element>"; the
			// geometry loops below create exactly these ids, so the formats must change together.
			if (shpData.isPoint()) {
				printString(printWriter, 3, "<ml:pos idref=\"pt-" + (ii + 1) + "-" + elemNameXml + "\"/>");
			} else {
				printString(printWriter, 3, "<ml:loc idref=\"cv-" + (ii + 1) + "-" + elemNameXml + "\"/>");
			}
			// 属性（visibility以外）
			if (csvShpXmlTable2s != null) {
				for (int j = 0; j < csvShpXmlTable2s.length; j++) {
					String tagName = csvShpXmlTable2s[j].getTagName();
					// The second pass writes every attribute except visibility, in table row
					// order, after the geometry reference.
					if (tagName.compareTo("visibility") != 0) {
						String fieldNameShp = csvShpXmlTable2s[j].getFieldName();
						if (shpData.getDbfData().hasFieldName(fieldNameShp)) {
							String fieldValue = records[ii].getAttributeString(fieldNameShp);
							if (fieldValue != null && fieldValue.length() > 0) {
								String attribute =
									fieldToAttribute(fieldValue, elemNameXml, tagName);
								if (isToPrint(elemNameXml, tagName, attribute)) {
									printString(printWriter, 3, "<ml:" + tagName + ">" + attribute + "</ml:" + tagName + ">");
								}
							}
						}
					}
				}
			}
			printString(printWriter, 2, "</ml:" + elemNameXml + ">");
		}
		// The geometry pass covers the same index range as the feature pass, so a split file holds
		// geometry only for its own records.
		if (shpData.isPoint()) {
			// point
			for (int ii = indexInit; ii <= indexTerm; ii++) {
				// レコードの最初の要素を取得
				SHPPoint shpPoint = (SHPPoint)records[ii].getFirstAliveElem();
				// A point record without an alive element ends the whole method, so points after
				// it in this range are not written.
				if (shpPoint == null) {
					ErrorLog.println("JPGISMieShpToXmlAction::process08 null shpPoint ii=" + ii);
					return;
				}
				// Coordinates are formatted to three decimals and written as Y then X, the same
				// order used for curve vertices and endpoints below.
				String xText = Fmt.fmt(shpPoint.getCoordX(), 3);
				String yText = Fmt.fmt(shpPoint.getCoordY(), 3);
				// <jps:GM_Point id="pt-1">
				printString(printWriter, 3, "<jps:GM_Point id=\"pt-" + (ii + 1) + "-" + elemNameXml + "\">");
				// <jps:GM_Point.position>
				printString(printWriter, 4, "<jps:GM_Point.position>");
				// <jps:DirectPosition>
				printString(printWriter, 5, "<jps:DirectPosition>");
				// <DirectPosition.coordinate>yText xText</DirectPosition.coordinate>
				printString(printWriter, 6, "<DirectPosition.coordinate>" + yText + " " + xText + "</DirectPosition.coordinate>");
				// <DirectPosition.dimension>2</dimension>
				printString(printWriter, 6, "<DirectPosition.dimension>2</DirectPosition.dimension>");
				// </jps:DirectPosition>
				printString(printWriter, 5, "</jps:DirectPosition>");
				// </jps:GM_Point.position>
				printString(printWriter, 4, "</jps:GM_Point.position>");
				// </jps:GM_Point>
				printString(printWriter, 3, "</jps:GM_Point>");
			}
		} else {
			// curve
			for (int ii = indexInit; ii <= indexTerm; ii++) {
				// レコードの有効なポリライン群を取得
				SHPPolyline[] shpPolylines = records[ii].getShpPolylineAlive();
				// A record without alive polylines also ends the whole method, which drops the
				// curves of later records and the endpoint block.
				if (shpPolylines == null) {
					ErrorLog.println("JPGISMieShpToXmlAction::process08 null shpPoint ii=" + ii);
					return;
				}
				// 配列各要素
				for (int jj = 0; jj < shpPolylines.length; jj++) {
					int nPoints = shpPolylines[jj].getCount();
					double x[] = shpPolylines[jj].getX();
					double y[] = shpPolylines[jj].getY();
					// Each alive part of a record becomes its own curve; the first keeps
					// "cv-<n>-<element>" and later parts add "-2", "-3", so record 5 with two
					// parts yields "cv-5-Elem" and "cv-5-Elem-2", and the feature refers only to
					// the first.
					boolean isClosed = shpPolylines[jj].isClosed();
					// <jps:GM_Curve id="cv-1">
					printString(printWriter, 3, "<jps:GM_Curve id=\"cv-"
							+ (ii + 1) + "-" + elemNameXml + (jj > 0 ? "-" + (jj + 1) : "") + "\">");
					// <jps:GM_OrientablePrimitive.orientation>
					printString(printWriter, 4,
							"<jps:GM_OrientablePrimitive.orientation>+</jps:GM_OrientablePrimitive.orientation>");
					// <jps:GM_OrientablePrimitive.primitive
					printString(printWriter, 4, "<jps:GM_OrientablePrimitive.primitive idref=\"cv-"
							+ (ii + 1) + "-" + elemNameXml + (jj > 0 ? "-" + (jj + 1) : "") + "\"/>");
					// <jps:GM_Curve.segment>
					printString(printWriter, 4, "<jps:GM_Curve.segment>");
					// <jps:GM_LineString>
					printString(printWriter, 5, "<jps:GM_LineString>");
					// <jps:GM_CurveSegment.interpolation>
					printString(printWriter, 6,
							"<jps:GM_CurveSegment.interpolation>linear</jps:GM_CurveSegment.interpolation>");
					// <jps:GM_LineString.controlPoint>
					printString(printWriter, 6,
							"<jps:GM_LineString.controlPoint>");
					// <jps:GM_PointArray>
					printString(printWriter, 7, "<jps:GM_PointArray>");
					// 座標
					for (int kk = 0; kk < nPoints; kk++) {
						// GM_PointArray.column
						printString(printWriter, 8, "<GM_PointArray.column>");
						// jps:GM_Position.indirect or jps:GM_Position.direct
						String ptid = null;
						// 端点か
						if (pointChecker != null) {
							// A vertex that matches a point registered in the checker takes that
							// point's source string, the number assigned in createPointChecker, as
							// its id.
							Point3s point3s = pointChecker.searchPoint(x[kk], y[kk], null, false);
							if (point3s != null) {
								ptid = (String)point3s.getSource();
							}
						}
						// A matched vertex is written as an indirect reference to
						// "pt-<id>-<element>", which the endpoint block at the end defines;
						// several curves sharing an endpoint therefore refer to one point.
						if (ptid != null) {
							printString(printWriter, 8,
									"<jps:GM_Position.indirect>");
							// GM_PointRef.point
							printString(printWriter, 9,
									"<GM_PointRef.point idref=\"pt-" + ptid + "-" + elemNameXml + "\"/>");
							printString(printWriter, 8,
									"</jps:GM_Position.indirect>");
						} else {
							// A vertex with no registered match is written inline with its own
							// coordinates, three decimals, Y before X.
							printString(printWriter, 8,
									"<jps:GM_Position.direct>");
							String sX = Fmt.fmt(x[kk], 3);
							String sY = Fmt.fmt(y[kk], 3);
							printString(printWriter, 9,
									"<DirectPosition.coordinate>" + sY + " " + sX + "</DirectPosition.coordinate>");
							printString(printWriter, 9, "<DirectPosition.dimension>2</DirectPosition.dimension>");
							printString(printWriter, 8,
									"</jps:GM_Position.direct>");
						}
						// /GM_PointArray.column
						printString(printWriter, 8, "</GM_PointArray.column>");
					}
					// </jps:GM_PointArray>
					printString(printWriter, 7, "</jps:GM_PointArray>");
					// </jps:GM_LineString.controlPoint>
					printString(printWriter, 6, "</jps:GM_LineString.controlPoint>");
					// </jps:GM_LineString>
					printString(printWriter, 5, "</jps:GM_LineString>");
					// </jps:GM_Curve.segment>
					printString(printWriter, 4, "</jps:GM_Curve.segment>");
					// </jps:GM_Curve>
					printString(printWriter, 3, "</jps:GM_Curve>");
				}
			}
			
			// 端点の出力
			if (pointChecker != null) {
				// Endpoint points are written after all curves. The checker was built from the
				// whole shapefile, so every split file receives the full endpoint set, not only
				// the endpoints of its own chunk.
				Point3s[] point3s = pointChecker.getPoint3sArray();
				if (point3s != null) {
					for (int i = 0; i < point3s.length; i++) {
						String sX = Fmt.fmt(point3s[i].x, 3);
						String sY = Fmt.fmt(point3s[i].y, 3);
						// The id joins the source number with the element name, matching the
						// indirect references written by the vertex loop above.
						printString(printWriter, 3, "<jps:GM_Point id=\"pt-"
								+ (String)point3s[i].getSource() + "-" + elemNameXml + "\">");
						printString(printWriter, 4, "<jps:GM_Point.position>");
						printString(printWriter, 5, "<jps:DirectPosition>");
						printString(printWriter, 6,
							"<DirectPosition.coordinate>" + sY + " " + sX + "</DirectPosition.coordinate>");
						printString(printWriter, 6, "<DirectPosition.dimension>2</DirectPosition.dimension>");
						printString(printWriter, 5, "</jps:DirectPosition>");
						printString(printWriter, 4, "</jps:GM_Point.position>");
						printString(printWriter, 3, "</jps:GM_Point>");
					}
				}
			}
		}
	}
	/** フィールド値を属性値へ変換する
	*/
	private String fieldToAttribute(
			String fieldValue,
			String elemNameXml,
			String tagName) {
		// Only altitude values are converted; every other tag passes through unchanged.
		if (tagName.compareTo("altitude") == 0) {	// 標高
			if (elemNameXml.compareTo("TriP") == 0) {	// 三角点
				double d0 = StringUtil.parseDouble(fieldValue);
				// For TriP the value is parsed as a number and reformatted with two decimals when
				// the dialog selects the new version, otherwise with one.
				if (jpgisMieShpToXmlDialog.isVersionNew())
					return Fmt.fmt(d0, 2);
				else
					return Fmt.fmt(d0, 1);
			}
			if (elemNameXml.compareTo("ContourIndex") == 0
					|| elemNameXml.compareTo("ContourInter") == 0
					|| elemNameXml.compareTo("ContourSup") == 0
					|| elemNameXml.compareTo("DepGroundIndex") == 0
					|| elemNameXml.compareTo("DepGroundInter") == 0
					|| elemNameXml.compareTo("DepGroundSup") == 0) {	// 等高線等
				// For contour-type elements everything from the last dot on is cut, so "150.0"
				// becomes "150"; a value without a dot, or with its only dot at position 0, is
				// returned as it is.
				int inDot = fieldValue.lastIndexOf(".");
				if (inDot > 0)
					return fieldValue.substring(0, inDot);
			} else {
				Chk.wrt("JPGISMieShpToXmlAction::fieldToAttribute altitude elemNameXml=[" + elemNameXml + "]");
			}
			return fieldValue;
		}
		return fieldValue;
	}
	/** ファイル出力すべき場合true
	* @param elemNameXml 要素名
	* @param tagName タグ名
	* @param attribute 属性
	* @return OKならtrue
	*/
	private boolean isToPrint(
			String elemNameXml,
			String tagName,
			String attribute) {
		// Empty values are never written; the "0" checks compare exact text, so "0.0" is not
		// treated as zero.
		if ((attribute == null) || (attribute.length() == 0))
			return false;
		// A lifeSpan of "0" is always suppressed, whatever the element.
		if ((tagName.compareTo("lifeSpan") == 0) && (attribute.compareTo("0") == 0))
			return false;
		// A visibility of "0" is decided per element type; any other visibility value is written.
		if ((tagName.compareTo("visibility") == 0) && (attribute.compareTo("0") == 0))
			return isWriteZeroVisibility(elemNameXml);
		return true;
	}
	/** visibilityが0のときも出力すべき場合true
	* @param elemNameXml 要素名
	* @return OKならtrue
	*/
	private boolean isWriteZeroVisibility(String elemNameXml) {
		// 等高線等
		if (elemNameXml.compareTo("ContourIndex") == 0
				|| elemNameXml.compareTo("ContourInter") == 0
				|| elemNameXml.compareTo("ContourSup") == 0
				|| elemNameXml.compareTo("DepGroundIndex") == 0
				|| elemNameXml.compareTo("DepGroundInter") == 0
				|| elemNameXml.compareTo("DepGroundSup") == 0) {
			// The six contour-type elements keep a zero visibility in the output.
			return true;
		}
		// 三角点→出力しない
		if (elemNameXml.compareTo("TriP") == 0) {
			// TriP drops zero visibility, as does any element not listed; the unlisted case is
			// also logged through Chk.
			return false;
		}
		// それ以外
		Chk.wrt("JPGISMieShpToXmlAction::isWriteZeroVisibility elemNameXml=[" + elemNameXml + "]");
		return false;
	}
	/** printWriterに出力
	* @param printWriter 出力ファイル
	* @param tab タブ
	* @param str 文字列
	*/
	private void printString(PrintWriter printWriter, int tab, String str) {
		// Each depth level is one tab character before the line.
		for (int i = 0; i < tab; i++) {
			printWriter.print("\t");
		}
		printWriter.println(str);
	}
	/** PointCheckerを生成
	* @param shpData
	* @return PointCheckerのインスタンス、うまくいかないときnull
	*/
	private PointChecker createPointChecker(SHPData shpData) {
		// The network is built from all alive poly records first; without it, or without
		// polylines, no checker is made and process08 writes every vertex directly.
		NetWork netWork = createNetWork(shpData);
		if (netWork == null) return null;
		SHPPolyline[] polylines = shpData.getPolylineArray();
		if (polylines == null) return null;
		// The checker covers the shapefile's bounding box and is sized by the polyline count and
		// POINT_PER_TILE.
		Rect2d bounds = new Rect2d();
		bounds.expand(shpData.getBoundingBox());
		PointChecker pointChecker =
				new PointChecker(bounds, polylines.length, POINT_PER_TILE);
		// 端点追加
		for (int i = 0; i < polylines.length; i++) {
			int nPoints = polylines[i].getCount();
			double x[] = polylines[i].getX();
			double y[] = polylines[i].getY();
			double z[] = polylines[i].getZ();
			Object source = null;
			// 始点
			if (!netWork.isOnTerminalPoint(x[0], y[0])) {
				pointChecker.addPoint(x[0], y[0], z[0], source, false);
			}
			// 終点
			int k = nPoints - 1;
			if (!netWork.isOnTerminalPoint(x[k], y[k])) {
				pointChecker.addPoint(x[k], y[k], z[k], source, false);
			}
		}
		// 端点なし
		Point3s[] point3s = pointChecker.getPoint3sArray();
		// When no endpoint was added, null is returned so process08 takes the direct-coordinate
		// path for every vertex.
		if ((point3s == null) || (point3s.length == 0)) return null;
		Chk.wrt("JPGISMieShpToXmlAction::createPointChecker point3s.length=" + point3s.length);
		// idセット
		for (int i = 0; i < point3s.length; i++) {
			// Sources are set to "1", "2", ... in array order after all points are added; these
			// strings become the ids in the "pt-" references and point definitions.
			point3s[i].setSource("" + (i + 1));
		}
		return pointChecker;
	}
	/** ネットワーク生成
	* @param shpData SHPData 入力シェープファイルデータ
	* @return ネットワーク
	*/
	private NetWork createNetWork(SHPData shpData) {
		// Every polyline of every alive record becomes a link whose source is its SHPPolyline;
		// createPointChecker then queries the finished network.
		LandReport report = appMediator.getLandReport();
		Rect2d bounds = new Rect2d();
		bounds.expand(shpData.getBoundingBox());
		int nVertex = shpData.getVertexCount();
		// The network is sized from the shapefile's bounding box and total vertex count, with the
		// same tile capacity as the checker.
		NetWork netWork = new NetWork(bounds, nVertex, POINT_PER_TILE);
		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		if (shpRecords == null) return null;
		// レコードごと
		int nLink = 0;
		// These inherited progress fields are updated per record while links are added; the
		// monitor started in process00 was given this action.
		this.measureString1 = "ネットワーク作成";
		this.measureCountAll = shpRecords.length;
		for (int k = 0; k < shpRecords.length; k++) {
			this.measureCountCurrent = k;
			// 要素群
			SHPElem[] shpElems = shpRecords[k].getShpElemsAlive();
			// Elements flagged as deleted and elements that are not polylines are both skipped, so
			// point shapefiles add no links.
			for (int i = 0; i < shpElems.length; i++) {
				if (shpElems[i].isDeleted()) continue;
				if (!(shpElems[i] instanceof SHPPolyline)) continue;
				SHPPolyline shpPolyline = (SHPPolyline)shpElems[i];
				Polyline3d polyline = shpPolyline.getPolyline3d();
				netWork.addLink(polyline.size(),
						polyline.getX(), polyline.getY(), polyline.getZ(), shpPolyline);
				nLink += 1;
			}
		}
		// Zero links yields null, which makes createPointChecker return null as well.
		if (nLink == 0) return null;
		return netWork;
	}

	/** 処理02 山名ごとにシェープファイルをまとめて変換
	* @param folderShp 入力シェープファイルフォルダ
	* @param folderXml 出力XMLフォルダ
	* @param info チェック結果
	*/
	private void process02_zzzzzzzz(
			File folderShp,
			File folderXml,
			CheckInfo info) {
		// Groups shapefiles by the text before the first underscore and passes each group's data
		// to the overloaded process03, which writes one XML file per group.
		LandReport report = appMediator.getLandReport();
		
		// ---------- 定義CSV ----------
		// 「三重県シェープファイルとXMLの対応.csv」
		String fnDefCsv = jpgisMieShpToXmlDialog.getFileDefCsv();
		File fileDefCsv = new File(fnDefCsv);
		if (fileDefCsv == null) return;
		// The same definition table as in process02 is read; here it is used for attribute lookups
		// by feature name.
		CSVShpXmlTable0 csvShpXmlTable0 = CSVShpXmlTable0.readFromCsv(fileDefCsv, report);
		
		// ---------- シェープファイル ----------
		// 分類記号ごと
		// 山名ごと「AA04_SaboShiteichi.shp」から「AA04」
		
		// ディレクトリ内シェープファイル
		File fileShps[] = folderShp.listFiles();
		if (fileShps == null) {
			report.report(Reportable.WARNING, "フォルダ[" + folderShp.getAbsolutePath() + "]にファイルがありません");
			return;
		}
		// 山名リスト
		HashSet set = new HashSet();
		// The prefix is the text before the first underscore, so "AA04_SaboShiteichi.shp" gives
		// "AA04"; the set drops duplicates, and its iteration order decides the group order.
		for (int i = 0; i < fileShps.length; i++) {
			String fn0 = fileShps[i].getName();
			// AA04_SaboShiteichi.shp
			int inUnderscore = fn0.indexOf('_');
			if (inUnderscore > 0) {
				String prefix = fn0.substring(0, inUnderscore);
				set.add(prefix);
			}
		}
		// A folder with no underscore in any file name shows a dialog and ends the run.
		if (set.isEmpty()) {
			appMediator.showWarningDialog("フォルダ[" + folderShp.getAbsolutePath()
					+ "]にアンダーバーを含むファイル名のファイルがありません");
			return;
		}
		// The set's elements are copied into a String array so each group can be reported and
		// processed by index.
		Object[] obj = set.toArray();
		String prefixName[] = new String[obj.length];
		System.arraycopy(obj, 0, prefixName, 0, obj.length);
		for (int i = 0; i < prefixName.length; i++) {
			report.report(Reportable.REPORT, "-----[" + prefixName[i] + "]-----");
			// 該当する.shpファイルリストの作成
			ArrayList arrayList = new ArrayList(fileShps.length);
			// A file joins a group when its name starts with the prefix and its extension is
			// "shp".
			for (int j = 0; j < fileShps.length; j++) {
				String fn0 = fileShps[j].getName();
				if (	(fn0.indexOf(prefixName[i]) == 0)
						&& (StringUtil.isSameExtension(fn0, "shp"))) {
					arrayList.add(fileShps[j]);
				}
			}
			if (arrayList.isEmpty()) {
				report.report(Reportable.WARNING,
						"フォルダ[" + folderShp.getAbsolutePath() + "]に「"
						+ prefixName[i] + "」の.shpファイルがありません");
				continue;	// 山名ごとなので
			}
			// 地物名順に登録
			String featureName[] = {
					"SaboShiteichi",
					"Waterway",
					"Hyochu",
					"SaboSetsubi"
			};
			int size = arrayList.size();
			ArrayList arrayList0 = new ArrayList(size);
			// Files are reordered by the listed feature names, so SaboShiteichi files come first,
			// then Waterway, Hyochu and SaboSetsubi; a file whose name contains none of them is
			// dropped.
			for (int j = 0; j < featureName.length; j++) {
				for (int k = 0; k < size; k++) {
					File file0 = (File)arrayList.get(k);
					String fn0 = file0.getName();
					int in = fn0.indexOf(featureName[j]);
					if (in >= 0) {
						arrayList0.add(file0);
					}
				}
			}
			// A group with no matching feature file shows a dialog and returns, which also stops
			// the groups after it.
			if (arrayList0.isEmpty()) {
				appMediator.showWarningDialog("フォルダ[" + folderShp.getAbsolutePath()
						+ "]に「SaboShiteichi」「Waterway」「Hyochu」「SaboSetsubi」がつくシェープファイルがありません");
				return;
			}
			
			// 地物群読み込み((SaboShiteichi.shp/.dbf、Hyochu.shp/.dbf)ファイルごと)
			int nFeature = arrayList0.size();
			SHPData[] shpDatas = new SHPData[nFeature];
			CSVData[] csvDatas = new CSVData[nFeature];
			// Each shapefile is read together with an optional attribute CSV of the same base
			// name; csvDatas[j] stays null when that CSV is absent or cannot be read.
			for (int j = 0; j < nFeature; j++) {
				File file0 = (File)arrayList0.get(j);
				// SHP
				shpDatas[j] = SHPReadAction.readShpFile(file0, appMediator);
				// A file that cannot be read, or that has no alive records, ends the whole method
				// rather than only this group.
				if (shpDatas[j] == null) {
					report.report(Reportable.WARNING,
							file0.getAbsolutePath() + "が読み込めません");
					return;
				}
				SHPRecord[] shpRecords = shpDatas[j].getRecordArrayAlive();
				if (shpRecords == null) {
					report.report(Reportable.WARNING,
							file0.getAbsolutePath() + "にはレコードがありません");
					return;
				}
				// CSV
				String fn0 = StringUtil.getChangedExtension(file0.getAbsolutePath(), "csv");
				File fileAttr = new File(fn0);
				if (fileAttr.exists()) {
					Chk.wrt("JPGISMieShpToXmlAction::process02 fileAttr " + fileAttr.getAbsolutePath());
					CSVData csvData = new CSVData();
					if (csvData.readCsvFile(fileAttr.getAbsolutePath(), fileAttr.getName(), report)) {
						csvDatas[j] = csvData;
					}
				}
			}
			
			// 処理03
			// shpData=SaboShiteichi.shp/.dbf、Waterway.shp/.dbf
			// csv=SaboShiteichi.csv、Waterway.csv、Hyochu.csv
			process03(shpDatas, csvDatas, csvShpXmlTable0, folderXml, info);
		}
	}
	/** 処理03
	* @param shpDatas シェープファイル群
	* @param csvDatas 地物属性CSV群
	* @param csvShpXmlTable0 「三重県シェープファイルとXMLの対応.csv」全体
	* @param folderXml 出力XMLフォルダ「/AA04.xml」
	*/
	private void process03(
			SHPData[] shpDatas,
			CSVData[] csvDatas,
			CSVShpXmlTable0 csvShpXmlTable0,
			File folderXml,
			CheckInfo info) {
		// The output name is taken from the first file of the group: "AA04_SaboShiteichi.shp"
		// gives "AA04.xml", and a name without an underscore uses its body name.
		LandReport report = appMediator.getLandReport();
		// 出力XMLファイル名
		// AA04.xml
		String fn0 = shpDatas[0].getFileName();
		// AA04_SaboShiteichi.shp
		String fnXml = "";
		int inUnderscore = fn0.indexOf("_");
		if (inUnderscore > 0) {
			fnXml = fn0.substring(0, inUnderscore) + ".xml";
		} else {
			fnXml = StringUtil.getBodyName(fn0) + ".xml";
		}
		File fileXml = new File(folderXml, fnXml);
		// Shift-JIS等
		String encoding = jpgisMieShpToXmlDialog.getEncoding();

		// 開く
		countSaboShiteichi = 0;
		// The counter is reset before each group's file is written, so the saved message reports
		// the features counted by process10 for this file only.
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(fileXml);
			DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(dataOutputStream, encoding);
			PrintWriter	printWriter = new PrintWriter(outputStreamWriter);

			// 処理04
			process04(shpDatas, csvDatas, csvShpXmlTable0, printWriter, info);
			
			// close flushes the writer before the file is reported as saved.
			printWriter.close();
			report.report(Reportable.GOODNEWS,
					fileXml.getAbsolutePath() + " 保存しました"
					+ " " + "SaboShiteichi" + "=" + countSaboShiteichi);
			report.report(Reportable.GOODNEWS,
					" " + "砂防指定地(SaboShiteichi)の数=" + countSaboShiteichi);
		} catch (FileNotFoundException e) {
			report.report(Reportable.WARNING, "ファイル" + fileXml.getAbsolutePath() + "を開くことができません");
		} catch (IOException e) {
			report.report(Reportable.WARNING, "ファイル" + fileXml.getAbsolutePath() + "の書き出しで何らかの問題が発生しました");
		}
	}
	/** 処理04
	* @param shpDatas シェープファイル群
	* @param csvDatas 地物属性CSV群
	* @param csvShpXmlTable0 「三重県シェープファイルとXMLの対応.csv」全体
	* @param printWriter 出力ファイル
	*/
	private void process04(
			SHPData[] shpDatas,
			CSVData[] csvDatas,
			CSVShpXmlTable0 csvShpXmlTable0,
			PrintWriter printWriter,
			CheckInfo info) {
		// Writes the whole document for one group: a header with exchange metadata, one CRS, every
		// feature element, one time instant, then all geometry.
		LandReport report = appMediator.getLandReport();
		// 固定値読み込み
		String[] stringGI = jpgisMieShpToXmlDialog.getStringGI();
		// The tool name is written into the encoding rule section below as text taken from the
		// dialog.
		String toolName = jpgisMieShpToXmlDialog.getToolName();
		String toolVersion = null;
		
		// ヘッダ（GIとVersion）
		printWriter.println("<?xml version=\"1.0\" encoding=\"" + jpgisMieShpToXmlDialog.getEncoding() + "\"?>");
		printWriter.println("<sf:GI");
		// Each non-null entry of stringGI is written on its own line inside the open GI start tag,
		// followed by the version attribute that closes it.
		for (int i = 0; i < stringGI.length; i++) {
			if (stringGI[i] == null) continue;
			if (stringGI.length > 0) {
				printWriter.println("\t" + stringGI[i]);
			}
		}
		printWriter.println("\tversion=\"1.0\">");

		// <!-- 交換メタデータ -->
		printWriter.println("\t<!-- 交換メタデータ -->");
		printWriter.println("\t<exchangeMetadata>");

		// <jps:datasetCitation>
		String citationDate0 = jpgisMieShpToXmlDialog.getCitationDate0();
		// The dataset citation takes its date from the dialog, while the title and date type are
		// fixed.
		printWriter.println("\t\t<jps:datasetCitation>");
		// <jps:title>
		printWriter.println("\t\t\t<jps:title>" + "砂防主題データ集合" + "</jps:title>");
		// <jps:date>
		printWriter.println("\t\t\t<jps:date>");
		// <jps:date>
		printWriter.println("\t\t\t\t<jps:date>" + citationDate0 + "</jps:date>");
		// <jps:dateType>
		printWriter.println("\t\t\t\t<jps:dateType>" + "001" + "</jps:dateType>");
		// </jps:date>
		printWriter.println("\t\t\t</jps:date>");
		// </jps:datasetCitation>
		printWriter.println("\t\t</jps:datasetCitation>");

		// <jps:metadataCitation>
		String citationTitle1 = jpgisMieShpToXmlDialog.getCitationTitle1();
		String citationDate1 = jpgisMieShpToXmlDialog.getCitationDate1();
		printWriter.println("\t\t<jps:metadataCitation>");
		// <jps:title>
		printWriter.println("\t\t\t<jps:title>" + citationTitle1 + "</jps:title>");
		// <jps:date>
		printWriter.println("\t\t\t<jps:date>");
		// <jps:date>
		printWriter.println("\t\t\t\t<jps:date>" + citationDate1 + "</jps:date>");
		// <jps:dateType>
		printWriter.println("\t\t\t\t<jps:dateType>" + "001" + "</jps:dateType>");
		// </jps:date>
		printWriter.println("\t\t\t</jps:date>");
		// </jps:metadataCitation>
		printWriter.println("\t\t</jps:metadataCitation>");

		// <jps:applicationSchemaCitation>
		printWriter.println("\t\t<jps:applicationSchemaCitation>");
		printWriter.println("\t\t\t<jps:title>" + "sfAppSchema.xsd" + "</jps:title>");
		// <jps:date>
		printWriter.println("\t\t\t\t<jps:date>");
		// <jps:date>
		printWriter.println("\t\t\t\t\t<jps:date>" + "2011-02-28" + "</jps:date>");
		// <jps:dateType>
		printWriter.println("\t\t\t\t<jps:dateType>" + "001" + "</jps:dateType>");
		// </jps:date>
		printWriter.println("\t\t\t</jps:date>");
		// </jps:applicationSchemaCitation>
		printWriter.println("\t\t</jps:applicationSchemaCitation>");
		
		//  <jps:encodingRule>
		printWriter.println("\t\t<jps:encodingRule>");
		
		// <jps:encodingRuleCitation>
		printWriter.println("\t\t\t<jps:encodingRuleCitation>");
		printWriter.println("\t\t\t\t<jps:title>" + "砂防台帳記載情報データ作成ガイドライン符号化規則" + "</jps:title>");
		// <jps:date>
		printWriter.println("\t\t\t\t<jps:date>");
		// <jps:date>
		printWriter.println("\t\t\t\t\t<jps:date>" + "2011-02-28" + "</jps:date>");
		// <jps:dateType>
		printWriter.println("\t\t\t\t\t<jps:dateType>" + "001" + "</jps:dateType>");
		// </jps:date>
		printWriter.println("\t\t\t\t</jps:date>");
		// </jps:encodingRuleCitation>
		printWriter.println("\t\t\t</jps:encodingRuleCitation>");
		
		// <jps:toolName>, <jps:toolVersion>, </jps:encodingRule>
		printWriter.println("\t\t\t<jps:toolName>" + toolName + "</jps:toolName>");
		printWriter.println("\t\t\t<jps:toolVersion>" + toolVersion + "</jps:toolVersion>");
		printWriter.println("\t\t</jps:encodingRule>");
		
		// <jps:codeLists> 調査機関コード
		printWriter.println("\t\t<jps:codeLists>");
		printWriter.println("\t\t\t<jps:name>" + "調査機関コード" + "</jps:name>");
		printWriter.println("\t\t\t<jps:source>" + "ChosaKikanCd.xml" + "</jps:source>");
		printWriter.println("\t\t\t<jps:extracted>" + "2011-02-28T00:00:00" + "</jps:extracted>");
		printWriter.println("\t\t\t<jps:format>" + "code" + "</jps:format>");
		printWriter.println("\t\t</jps:codeLists>");
		
		// <jps:codeLists> 市区町村コード
		printWriter.println("\t\t<jps:codeLists>");
		printWriter.println("\t\t\t<jps:name>" + "市区町村コード" + "</jps:name>");
		printWriter.println("\t\t\t<jps:source>" + "ShichoCd.xml" + "</jps:source>");
		printWriter.println("\t\t\t<jps:extracted>" + "2011-02-28T00:00:00" + "</jps:extracted>");
		printWriter.println("\t\t\t<jps:format>" + "code" + "</jps:format>");
		printWriter.println("\t\t</jps:codeLists>");
		
		// <jps:codeLists> 告示管轄組織コード
		printWriter.println("\t\t<jps:codeLists>");
		printWriter.println("\t\t\t<jps:name>" + "告示管轄組織コード" + "</jps:name>");
		printWriter.println("\t\t\t<jps:source>" + "KokujiKankatsuCd.xml" + "</jps:source>");
		printWriter.println("\t\t\t<jps:extracted>" + "2011-02-28T00:00:00" + "</jps:extracted>");
		printWriter.println("\t\t\t<jps:format>" + "code" + "</jps:format>");
		printWriter.println("\t\t</jps:codeLists>");

		//	</exchangeMetadata>
		printWriter.println("\t\t</exchangeMetadata>");

		// <!-- データ集合の定義 -->
		printWriter.println("\t\t<!-- データ集合の定義 -->");
		// <dataset>
		printWriter.println("\t\t<dataset>");

		// 座標系指定
		int systemNumber = jpgisMieShpToXmlDialog.getSystemNumber();
		// <!-- 座標参照系定義 -->
		printWriter.println("\t\t<!-- 座標参照系定義 -->");
		// <jps:RS_CRS id="crs01">
		printWriter.println("\t\t<jps:RS_CRS id=\"crs01\">");
		// <jps:name>
		printWriter.println("\t\t<jps:name>");
		// <jps:code>JGD2000 / 9 (X,Y)</jps:code>
		printWriter.println("\t\t<jps:code>" + "JGD2000 / " + systemNumber + "(X,Y)" + "</jps:code>");
		// </jps:name>
		printWriter.println("\t\t</jps:name>");
		// </jps:RS_CRS>
		printWriter.println("\t\t</jps:RS_CRS>");

		// 地物群から地物を一つずつ指定
		for (int i = 0; i < shpDatas.length; i++) {
			// 地物種類の特定
			int featureType;
			// The feature type comes from a case-insensitive search of the file name, with
			// "saboshiteichi" tested before "hyochu"; any other file, such as a Waterway file, is
			// warned about and skipped.
			String fn0 = shpDatas[i].getFileName();
			// AA04_SaboShiteichi.shp
			if (fn0.toLowerCase().indexOf("saboshiteichi") >= 0) {
				featureType = FEATURE_TYPE_SaboShiteichi;
			}else if(fn0.toLowerCase().indexOf("hyochu") >= 0){
				featureType = FEATURE_TYPE_Hyochu;
			}else {
				report.report(Reportable.WARNING, "シェープファイル名「" + fn0 + "」から地物の種類が特定できません");
				continue;
			}
			// レコード群
			SHPRecord[] shpRecords = shpDatas[i].getRecordArrayAlive();

			// The first pass writes all feature elements of every file; geometry follows in a
			// second pass, so ids such as "sf007" and "pt007" are referred to before they are
			// defined.
			for (int j = 0; j < shpRecords.length; j++) {
				// 処理10
				process10(featureType, shpRecords[j], csvDatas[i], csvShpXmlTable0, printWriter, info);
			}
		}
		// <!-- 時間属性の定義 -->
		String timeAttrDef = jpgisMieShpToXmlDialog.getTimeAttrDef();
		// The time instant id is "tminst" plus the dialog value, the same id that process12_2
		// refers to from shiteiDate.
		printWriter.println("\t\t<!-- 時間属性の定義 -->");
		// <jps:TM_Instant id="tminstYYYY-MM-DD">
		printWriter.println("\t\t<jps:TM_Instant id=\"tminst" + timeAttrDef + "\">");
		// <jps:position>
		printWriter.println("\t\t\t<jps:position>");
		// <jps:date8601>YYYY-MM-DD</jps:date8601>
		printWriter.println("\t\t\t\t<jps:date8601>" + timeAttrDef + "</jps:date8601>");
		// </jps:position>
		printWriter.println("\t\t\t</jps:position>");
		// </jps:TM_Instant>
		printWriter.println("\t\t</jps:TM_Instant>");

		// <!-- 空間属性の定義 -->
		printWriter.println("\t\t<!-- 空間属性の定義 -->");

		// シェープファイルごとに地物の定義を記述
		for (int i = 0; i < shpDatas.length; i++) {
			// 地物種類の特定
			int featureType;
			// The second pass repeats the same classification so the geometry is written for
			// exactly the files whose features were written.
			String fn0 = shpDatas[i].getFileName();
			// AA04_SaboShiteichi.shp
			if (fn0.toLowerCase().indexOf("saboshiteichi") >= 0) {
				featureType = FEATURE_TYPE_SaboShiteichi;
			}else if(fn0.toLowerCase().indexOf("hyochu") >= 0){
				featureType = FEATURE_TYPE_Hyochu;
			}else {
				report.report(Reportable.WARNING, "シェープファイル名「" + fn0 + "」から地物の種類が特定できません");
				continue;
			}
			// レコード群
			SHPRecord[] shpRecords = shpDatas[i].getRecordArrayAlive();

			// process20 derives the record-number text the same way as process11_*, which keeps
			// feature and geometry ids paired.
			for (int j = 0; j < shpRecords.length; j++) {
				// 処理20
				process20(featureType, shpRecords[j], csvShpXmlTable0, printWriter, info);
			}
		}
		// </dataset>
		printWriter.println("\t</dataset>");
		// </sf:GI>
		printWriter.println("</sf:GI>");
	}
	/** 処理10
	* @param featureType 地物の種類（FEATURE_TYPE_XXXXXXXXX）
	* @param shpRecord レコード
	* @param csvData CSV（コード対応）
	* @param csvShpXmlTable0 「三重県シェープファイルとXMLの対応.csv」全体
	* @param printWriter 出力ファイル
	*/
	private void process10(
			int featureType,
			SHPRecord shpRecord,
			CSVData csvData,
			CSVShpXmlTable0 csvShpXmlTable0,
			PrintWriter printWriter,
			CheckInfo info) {
		// The type code chooses the feature writer; an unknown code is logged and returns before
		// the counter changes.
		switch (featureType) {
			case FEATURE_TYPE_SaboShiteichi:
				process11_SaboShiteichi(shpRecord, csvData, csvShpXmlTable0, printWriter, info);
				break;
			case FEATURE_TYPE_Hyochu:
				process11_Hyochu(shpRecord, csvData, csvShpXmlTable0, printWriter, info);
				break;
			default:
				ErrorLog.println("JPGISMieShpToXmlAction::process10 unknown featureType=" + featureType);
				return;
		}
		// The counter is incremented after either branch, so Hyochu records add to it as well as
		// SaboShiteichi records.
		countSaboShiteichi += 1;
	}
	
	/** 処理11
	* @param shpRecord レコード
	* @param csvData CSV（コード対応）
	* @param csvShpXmlTable0 「三重県シェープファイルとXMLの対応.csv」全体
	* @param printWriter 出力ファイル
	*/
	private void process11_SaboShiteichi(
			SHPRecord shpRecord,
			CSVData csvData,
			CSVShpXmlTable0 csvShpXmlTable0,
			PrintWriter printWriter,
			CheckInfo info) {
		String recordNoText;
		// Record numbers below 1000 go through Fmt.fmtZero with width 3, and larger ones are
		// written in full, so record 7 gives "007" and record 1234 gives "1234".
		int sn = shpRecord.getRecordNumber();
		if (sn < 1000) {
			recordNoText = Fmt.fmtZero(sn, 3);
		} else {
			recordNoText = Integer.toString(sn);
		}
		
		// <!-- 砂防指定地 -->
		printWriter.println("\t\t<!-- 砂防指定地 -->");
		// SAnnn
		String idText = PREFIX_SaboShiteichi + recordNoText;
		// <sf:SaboShiteichi id= "SAnnn">
		printWriter.println("\t\t<sf:SaboShiteichi id=\"" + idText + "\">");

		// （CSVから）
		// <chosaKikan codeSpace="chosaKikanCd.xml">...</chosaKikan>
		process12_1("SaboShiteichi", "chosaKikan", shpRecord, csvData, csvShpXmlTable0, printWriter, info);
		// 26．<jusho>...</jusho>
		process12_2("SaboShiteichi", "jusho", shpRecord, csvData, csvShpXmlTable0, printWriter, info);
		// 27．<kasenName>...</kasenName>
		process12_1("SaboShiteichi", "kasenName", shpRecord, csvData, csvShpXmlTable0, printWriter, info);
		// 28．<keiryuName>...</keiryuName>
		process12_1("SaboShiteichi", "keiryuName", shpRecord, csvData, csvShpXmlTable0, printWriter, info);
		// 29．<shikeiName>...</shikeiName>
		process12_1("SaboShiteichi", "shikeiName", shpRecord, csvData, csvShpXmlTable0, printWriter, info);
		// 30．<shiteiGaiyo>...</shiteiGaiyo>
		process12_2("SaboShiteichi", "shiteiGaiyo", shpRecord, csvData, csvShpXmlTable0, printWriter, info);
		// 31．<seiriBango>...</seiriBango>
		process12_1("SaboShiteichi", "seiriBango", shpRecord, csvData, csvShpXmlTable0, printWriter, info);
		// 32．<shiteiKubun>...</shiteiKubun>
		process12_1("SaboShiteichi", "shiteiKubun", shpRecord, csvData, csvShpXmlTable0, printWriter, info);
		// 33．<kuiki>...</kuiki>
		process12_1("SaboShiteichi", "kuiki", shpRecord, csvData, csvShpXmlTable0, printWriter, info);
		// 34．<gaikyo>...</gaikyo>
		process12_2("SaboShiteichi", "gaikyo", shpRecord, csvData, csvShpXmlTable0, printWriter, info);
		// 35．<jufukuKankei>...</jufukuKankei>
		process12_1("SaboShiteichi", "jufukuKankei", shpRecord, csvData, csvShpXmlTable0, printWriter, info);
		// 36．<shiteiHoho>...</shiteiHoho>
		process12_1("SaboShiteichi", "shiteiHoho", shpRecord, csvData, csvShpXmlTable0, printWriter, info);
		// 37．<tekiyo>...</tekiyo>
		process12_1("SaboShiteichi", "tekiyo", shpRecord, csvData, csvShpXmlTable0, printWriter, info);
		// <area idref="sfnnn"/>
		String areaId = "sf" + recordNoText;
		// The area reference "sf<nnn>" points to the GM_Surface that process21_Polygon_Surface
		// writes with the same text.
		printWriter.println("\t\t\t<area idref=\"" + areaId + "\"/>");
		// 40．<meisai>...</meisai>
		process12_3("SaboShiteichi", "meisai", shpRecord, csvData, csvShpXmlTable0, recordNoText, printWriter, info);
		
		// </sf:SaboShiteichi>
		printWriter.println("\t\t</sf:SaboShiteichi>");
	}
	
	/**
	 * Writes one Hyochu feature for a record: an id from PREFIX_Hyochu, a pos reference to
	 * "pt<nnn>", the five attributes from the CSV or DBF, and a shiteichi reference.
	 */
	private void process11_Hyochu(
			SHPRecord shpRecord,
			CSVData csvData,
			CSVShpXmlTable0 csvShpXmlTable0,
			PrintWriter printWriter,
			CheckInfo info) {
		String recordNoText;
		int sn = shpRecord.getRecordNumber();
		if (sn < 1000) {
			recordNoText = Fmt.fmtZero(sn, 3);
		} else {
			recordNoText = Integer.toString(sn);
		}
		
		// <!-- 標柱 -->
		printWriter.println("\t\t<!-- 標柱 -->");
		// HYnnn
		String idText = PREFIX_Hyochu + recordNoText;
		// <sf:Hyochu id= "HYnnn">
		printWriter.println("\t\t<sf:Hyochu id=\"" + idText + "\">");
		// <pos idref="ptnnn"/>
		String idPtText = "pt" + recordNoText;
		// The pos reference "pt<nnn>" matches the point that process21_Point_Point writes for the
		// same record.
		printWriter.println("\t\t\t<pos idref=\"" + idPtText + "\"/>");

		// 標柱の属性（CSVから）
		process12_1("Hyochu", "hyochuBango", shpRecord, csvData, csvShpXmlTable0, printWriter, info);
		process12_1("Hyochu", "posX", shpRecord, csvData, csvShpXmlTable0, printWriter, info);
		process12_1("Hyochu", "posY", shpRecord, csvData, csvShpXmlTable0, printWriter, info);
		process12_1("Hyochu", "setchiUmu", shpRecord, csvData, csvShpXmlTable0, printWriter, info);
		// The shiteichi reference written after these attributes is the fixed id "SA001" for every
		// Hyochu record.
		process12_1("Hyochu", "zaishitsu", shpRecord, csvData, csvShpXmlTable0, printWriter, info);
	
		// <shiteichi idref="SA001"/>
		printWriter.println("\t\t\t<shiteichi idref=\"" + "SA001" + "\"/>");
		
		// </sf:Hyochu>
		printWriter.println("\t\t</sf:Hyochu>");
	}
	
	/** 要素レベル1
	* @param featureName 親タグ名「SaboShiteichi」
	* @param tagName タグ名
	* @param shpRecord レコード
	* @param csvData CSV（コード対応）
	* @param csvShpXmlTable0 「三重県シェープファイルとXMLの対応.csv」全体
	* @param printWriter 出力ファイル
	*/
	private void process12_1(
			String featureName,
			String tagName,
			SHPRecord shpRecord,
			CSVData csvData,
			CSVShpXmlTable0 csvShpXmlTable0,
			PrintWriter printWriter,
			CheckInfo info) {
		// A per-record value in the attribute CSV takes precedence; only when it is missing or
		// empty is the DBF field mapped to the tag read.
		String val = getValueFromCsv(tagName, shpRecord, csvData);
		if ((val == null) || (val.length() == 0)) {
			val = getValueFromTagName(featureName, tagName, shpRecord, csvShpXmlTable0);

		}
		// With no value from either source the element is omitted entirely rather than written
		// empty.
		if ((val == null) || (val.length() == 0)) return;
		// chosaKikan under SaboShiteichi carries a codeSpace attribute; every other tag is written
		// plainly.
		if ((featureName.compareTo("SaboShiteichi") == 0) && (tagName.compareTo("chosaKikan") == 0)) {
			printWriter.println("\t\t\t<chosaKikan codeSpace=\"chosaKikanCd.xml\">" + val + "</chosaKikan>");
		} else {
			printWriter.println("\t\t\t<" + tagName + ">"  + val + "</" + tagName + ">");
		}
	}

	/** 要素レベル2
	* @param featureName 親タグ名「SaboShiteichi」
	* @param tagName0 タグ名
	* @param shpRecord レコード
	* @param csvData CSV（コード対応）
	* @param csvShpXmlTable0 「三重県シェープファイルとXMLの対応.csv」全体
	* @param printWriter 出力ファイル
	*/
	private void process12_2(
			String featureName,
			String tagName0,
			SHPRecord shpRecord,
			CSVData csvData,
			CSVShpXmlTable0 csvShpXmlTable0,
			PrintWriter printWriter,
			CheckInfo info) {
		// Writes a group element whose children are the table rows with tag names beginning with
		// "<tagName0>/"; a missing table or row set logs and writes nothing.
		CSVShpXmlTable1 csvShpXmlTable1 = csvShpXmlTable0.getCsvShpXmlTable1(featureName);
		if (csvShpXmlTable1 == null) {
			Chk.wrt("JPGISMieShpToXmlAction::process12_2 null csvShpXmlTable1 featureName=[" + featureName + "] ");
			return;
		}
		CSVShpXmlTable2 csvShpXmlTable2[] = csvShpXmlTable1.getTable2FromInitTagName(tagName0 + "/");
		if (csvShpXmlTable2 == null) {
			Chk.wrt("JPGISMieShpToXmlAction::process12_2 null csvShpXmlTable2 featureName=[" + featureName
					+ "] tagName0=[" + tagName0 + "]");
			return;
		}
		boolean isTagged = false;
		for (int i = 0; i < csvShpXmlTable2.length; i++) {
			// Each child is looked up in the CSV by its full path, such as "jusho/shichoCode", and
			// then in the DBF by its mapped field.
			String val = getValueFromCsv(csvShpXmlTable2[i].getTagName(), shpRecord, csvData);
			if ((val == null) || (val.length() == 0))
				val = shpRecord.getAttributeString(csvShpXmlTable2[i].getFieldName());
			if ((val == null) || (val.length() == 0)) continue;
			String tagName1 = csvShpXmlTable2[i].getTagName();
			// The child tag is the path minus the group name and the slash, so "jusho/shichoCode"
			// becomes "shichoCode".
			String tagName = tagName1.substring(tagName0.length() + 1, tagName1.length());
			// 最初の要素が書けるとき<tagName0>を挟む
			if (!isTagged) {
				// The group start tag is written only when the first non-empty child appears, so a
				// group without values leaves no element at all.
				printWriter.println("\t\t\t<" + tagName0 + ">"  + "");
				isTagged = true;
				// 指定日を追加
				if ((featureName.compareTo("SaboShiteichi") == 0) && (tagName0.compareTo("shiteiGaiyo") == 0)) {
					// For shiteiGaiyo a reference to the time instant written in process04 is
					// placed right after the start tag, before any child.
					printWriter.println("\t\t\t\t<shiteiDate idref=\"tminst" + jpgisMieShpToXmlDialog.getTimeAttrDef() + "\"/>");
				}
			}
			// shichoCode under jusho and kokujiKankatsu under shiteiGaiyo get codeSpace
			// attributes; other children are written plainly.
			if ((featureName.compareTo("SaboShiteichi") == 0) && (tagName0.compareTo("jusho") == 0)
					&& (tagName.compareTo("shichoCode") == 0)) {
				printWriter.println("\t\t\t\t<shichoCode codeSpace=\"SityoCd.xml\">" + val + "</shichoCode>");
			} else 	if ((featureName.compareTo("SaboShiteichi") == 0) && (tagName0.compareTo("shiteiGaiyo") == 0)
					&& (tagName.compareTo("kokujiKankatsu") == 0)) {
				printWriter.println("\t\t\t\t<kokujiKankatsu codeSpace=\"kokujiKankatsuCd.xml\">" + val + "</kokujiKankatsu>");
			} else {
				printWriter.println("\t\t\t\t<" + tagName + ">"  + val + "</" + tagName + ">");
			}
		}
		// The end tag is written only if the start tag was, keeping the output balanced.
		if (isTagged) {
			printWriter.println("\t\t\t</" + tagName0 + ">"  + "");
		}
	}
	
	/** 要素レベル3＜meisai＞内の情報
	* @param featureName 親タグ名「SaboShiteichi」
	* @param tagName0 タグ名
	* @param shpRecord レコード
	* @param csvData CSV（コード対応）
	* @param csvShpXmlTable0 「三重県シェープファイルとXMLの対応.csv」全体
	* @param numberText 地物種類を示す3桁番号
	* @param printWriter 出力ファイル
	*/
	private void process12_3(
			String featureName,
			String tagName0,
			SHPRecord shpRecord,
			CSVData csvData,
			CSVShpXmlTable0 csvShpXmlTable0,
			String numberText, 
			PrintWriter printWriter,
			CheckInfo info) {
		CSVShpXmlTable1 csvShpXmlTable1 = csvShpXmlTable0.getCsvShpXmlTable1(featureName);
		if (csvShpXmlTable1 == null) {
			Chk.wrt("JPGISMieShpToXmlAction::process12_3 null csvShpXmlTable1 featureName=[" + featureName + "] ");
			return;
		}
		CSVShpXmlTable2 csvShpXmlTable2[] = csvShpXmlTable1.getTable2FromInitTagName(tagName0 + "/");
		if (csvShpXmlTable2 == null) {
			Chk.wrt("JPGISMieShpToXmlAction::process12_3 null csvShpXmlTable2 featureName=[" + featureName
					+ "] tagName0=[" + tagName0 + "]");
			return;
		}
		// <meisai id=...>
		if (tagName0.compareTo("meisai") == 0) {
			// Only meisai is handled; its id is "SAM" plus the record-number text, and any other
			// group name is logged and writes nothing.
			printWriter.println("\t\t\t<meisai id=\"SAM" + numberText + "\">");
		} else {
			ErrorLog.println("JPGISMieShpToXmlAction::process12_3 not yet [" + tagName0 + "]");
			return;
		}
		
		// <jusho>内の各要素（shichoCodeはcodeSpace付き）
		printWriter.println("\t\t\t\t<jusho>");
		// Rows are picked by prefix: indexOf returning 0 means the tag name starts with
		// "meisai/jusho/".
		for (int i = 0; i < csvShpXmlTable2.length; i++) {
			if (csvShpXmlTable2[i].getTagName().indexOf("meisai/jusho/") != 0) continue;
			String val = getValueFromCsv(csvShpXmlTable2[i].getTagName(), shpRecord, csvData);
			if ((val == null) || (val.length() == 0))
				val = shpRecord.getAttributeString(csvShpXmlTable2[i].getFieldName());
			if ((val == null) || (val.length() == 0)) continue;
			// The child tag is the path after "meisai/jusho/"; shichoCode gets a codeSpace
			// attribute and an extra tab of indent.
			String tag = csvShpXmlTable2[i].getTagName().substring("meisai/jusho/".length(), csvShpXmlTable2[i].getTagName().length());
			if (tag.compareTo("shichoCode") == 0) {
				printWriter.println("\t\t\t\t\t<shichoCode codeSpace=\"SityoCd.xml\">" + val + "</shichoCode>");
			} else {
				printWriter.println("\t\t\t\t<" + tag + ">"  + val + "</" + tag + ">");
			}
		}
		printWriter.println("\t\t\t\t</jusho>");
		
		// <shiteiMenseki>
		for (int i = 0; i < csvShpXmlTable2.length; i++) {
			// Only the first shiteiMenseki row with a value is written; the break ignores any
			// later matching rows.
			if (csvShpXmlTable2[i].getTagName().indexOf("meisai/shiteiMenseki") != 0) continue;
			String val = getValueFromCsv(csvShpXmlTable2[i].getTagName(), shpRecord, csvData);
			if ((val == null) || (val.length() == 0))
				val = shpRecord.getAttributeString(csvShpXmlTable2[i].getFieldName());
			if ((val == null) || (val.length() == 0)) continue;
			printWriter.println("\t\t\t\t<shiteiMenseki>" + val + "</shiteiMenseki>");
			break;
		}
		
		// The gaikyo wrapper, like the jusho wrapper above, is written even when none of its
		// children has a value.
		printWriter.println("\t\t\t\t<gaikyo>");
		for (int i = 0; i < csvShpXmlTable2.length; i++) {
			if (csvShpXmlTable2[i].getTagName().indexOf("meisai/gaikyo/") != 0) continue;
			String val = getValueFromCsv(csvShpXmlTable2[i].getTagName(), shpRecord, csvData);
			if ((val == null) || (val.length() == 0))
				val = shpRecord.getAttributeString(csvShpXmlTable2[i].getFieldName());
			if ((val == null) || (val.length() == 0)) continue;
			String tag = csvShpXmlTable2[i].getTagName().substring("meisai/gaikyo/".length(), csvShpXmlTable2[i].getTagName().length());
			printWriter.println("\t\t\t\t<" + tag + ">"  + val + "</" + tag + ">");
		}
		printWriter.println("\t\t\t\t</gaikyo>");
		
		// </meisai>
		printWriter.println("\t\t\t</meisai>");
	}
	
	/** 処理20
	* @param featureType 地物の種類（FEATURE_TYPE_XXXXXXXXX）
	* @param shpRecord レコード
	* @param csvShpXmlTable0 「三重県シェープファイルとXMLの対応.csv」全体
	* @param printWriter 出力ファイル
	*/
	private void process20(
			int featureType,
			SHPRecord shpRecord,
			CSVShpXmlTable0 csvShpXmlTable0,
			PrintWriter printWriter,
			CheckInfo info) {
		String recordNoText;
		int sn = shpRecord.getRecordNumber();
		if (sn < 1000) {
			recordNoText = Fmt.fmtZero(sn, 3);
		} else {
			recordNoText = Integer.toString(sn);
		}
		
		// SaboShiteichi records get a surface ("sf"), a curve ("cv") and a point ("pt"), all
		// sharing the record text; the surface's generator refers to the curve and the curve's
		// ends refer to the point.
		switch (featureType) {
			case FEATURE_TYPE_SaboShiteichi:
				process21_Polygon_Surface(shpRecord, csvShpXmlTable0, recordNoText, printWriter, info);
				process21_Polygon_Curve(shpRecord, csvShpXmlTable0, recordNoText, printWriter, info);
				process21_Polygon_Point(shpRecord, csvShpXmlTable0, recordNoText, printWriter, info);
				break;
			case FEATURE_TYPE_Hyochu:
				// Hyochu records only need the point that their pos reference names.
				process21_Point_Point(shpRecord, csvShpXmlTable0, recordNoText, printWriter, info);
				break;
			default:
				ErrorLog.println("JPGISMieShpToXmlAction::process10 unknown featureType=" + featureType);
				return;
		}
	}
	/** 処理21 ポリゴン 面
	* @param shpRecord レコード
	* @param csvShpXmlTable0 「三重県シェープファイルとXMLの対応.csv」全体
	* @param recordNoText レコード番号文字列
	* @param printWriter 出力ファイル
	*/
	private void process21_Polygon_Surface(
			SHPRecord shpRecord,
			CSVShpXmlTable0 csvShpXmlTable0,
			String recordNoText,
			PrintWriter printWriter,
			CheckInfo info) {
		// <!-- GM_Surface -->
		printWriter.println("\t\t<!-- GM_Surface -->");
		// <jps:GM_Surface id="sfNNN">
		printWriter.println("\t\t<jps:GM_Surface id=\"sf" + recordNoText + "\">");
		// <!--<jps:CRS idref="crs01"/> -->
		printWriter.println("\t\t<!-- <jps:CRS idref=\"crs01\"/> -->");
		// <jps:orientation>+</jps:orientation>
		printWriter.println("\t\t<jps:orientation>" + "+" + "</jps:orientation>");
		// <jps:primitive idref="sfnnn"/>
		printWriter.println("\t\t<jps:primitive idref=\"sf" + recordNoText + "\"/>");
		// <jps:patch>
		printWriter.println("\t\t<jps:patch>");
		// <jps:GM_Polygon>
		printWriter.println("\t\t\t<jps:GM_Polygon>");
		// <jps:interpolation>planar</jps:interpolation>
		printWriter.println("\t\t\t\t<jps:interpolation>planar</jps:interpolation>");
		// <jps:boundary id="sbNNN">
		printWriter.println("\t\t\t\t<jps:boundary id=\"sb" + recordNoText + "\">");
		// <jps:element/>
		printWriter.println("\t\t\t\t\t<jps:element/>");
		// <jps:exterior id="ringnnn">
		printWriter.println("\t\t\t\t\t<jps:exterior id=\"ring" + recordNoText + "\">");
		// <jps:orientation>+</jps:orientation>
		printWriter.println("\t\t\t\t\t\t<jps:orientation>" + "+" + "</jps:orientation>");
		// <jps:primitive idref="ringnnn"/>
		printWriter.println("\t\t\t\t\t\t<jps:primitive idref=\"ring" + recordNoText + "\"/>");
		// <jps:generator idref="cvnnn"/>
		printWriter.println("\t\t\t\t\t\t<jps:generator idref=\"cv" + recordNoText + "\"/>");
		// </jps:exterior>
		printWriter.println("\t\t\t\t\t</jps:exterior>");
		// </jps:boundary>
		printWriter.println("\t\t\t\t</jps:boundary>");
		// </jps:GM_Polygon>
		printWriter.println("\t\t\t</jps:GM_Polygon>");
		// </jps:patch>
		printWriter.println("\t\t</jps:patch>");

		// </jps:GM_Surface>
		printWriter.println("\t\t</jps:GM_Surface>");
	}
	/** 処理21 ポリゴン 線
	* @param shpRecord レコード
	* @param csvShpXmlTable0 「三重県シェープファイルとXMLの対応.csv」全体
	* @param recordNoText レコード番号文字列
	* @param printWriter 出力ファイル
	*/
	private void process21_Polygon_Curve(
			SHPRecord shpRecord,
			CSVShpXmlTable0 csvShpXmlTable0,
			String recordNoText,
			PrintWriter printWriter,
			CheckInfo info) {
		// The curve is written only when the record has exactly one element and it is an
		// SHPPolyline; otherwise the case is logged and no curve is written.
		SHPElem[] shpElems = shpRecord.getShpElems();
		if (shpElems == null) {
			ErrorLog.println("JPGISMieShpToXmlAction::process21_Polygon_Curve null shpElem");
			return;
		}
		if (shpElems.length != 1) {
			ErrorLog.println("JPGISMieShpToXmlAction::process21_Polygon_Curve shpElem.length=" + shpElems.length);
			return;
		}
		if (!(shpElems[0] instanceof SHPPolyline)) {
			ErrorLog.println("JPGISMieShpToXmlAction::process21_Polygon_Curve shpElem is not Poly");
			return;
		}
		SHPPolyline shpPolyline = (SHPPolyline)shpElems[0];
		int nPoints = shpPolyline.getCount();
		double x[] = shpPolyline.getX();
		double y[] = shpPolyline.getY();
		
		// <!-- GM_Curve -->
		printWriter.println("\t\t<!-- GM_Curve -->");
		// <jps:GM_Curve id="cvNN">
		printWriter.println("\t\t<jps:GM_Curve id=\"cv" + recordNoText + "\">");
		// <jps:orientation>+</jps:orientation>
		printWriter.println("\t\t\t<jps:orientation>" + "+" + "</jps:orientation>");
		// <jps:primitive idref="cvnnn"/>
		printWriter.println("\t\t\t<jps:primitive idref=\"cv" + recordNoText + "\"/>");
		// <jps:segment>
		printWriter.println("\t\t\t<jps:segment>");
		// <jps:GM_LineString id="lsnnn">
		printWriter.println("\t\t\t\t<jps:GM_LineString id=\"ls" + recordNoText + "\">");
		// <jps:interpolation>linear</jps:interpolation>
		printWriter.println("\t\t\t\t\t<jps:interpolation>" + "linear" + "</jps:interpolation>");
		// <jps:controlPoint>
		printWriter.println("\t\t\t\t\t<jps:controlPoint>");
		// <jps:column>
		printWriter.println("\t\t\t\t\t\t<jps:column>");
		// <jps:indirect>
		printWriter.println("\t\t\t\t\t\t\t<jps:indirect>");
		// <jps:point idref="ptnnn"/>
		printWriter.println("\t\t\t\t\t\t\t\t<jps:point idref=\"pt" + recordNoText + "\"/>");
		// </jps:indirect>
		printWriter.println("\t\t\t\t\t\t\t</jps:indirect>");
		// </jps:column>
		printWriter.println("\t\t\t\t\t\t</jps:column>");


		// The interior vertices are written in reverse, between two references to the start point:
		// with 5 vertices the column order is pt, v3, v2, v1, pt, and the last vertex itself is
		// never written.
		for (int vertex = nPoints - 2; vertex > 0; vertex--) {
			// <jps:column>
			printWriter.println("\t\t\t\t\t\t<jps:column>");
			// <jps:direct>
			printWriter.println("\t\t\t\t\t\t\t<jps:direct>");
			// <jps:coordinate>sY sX</jps:coordinate>
			String sX = Fmt.fmt(x[vertex], 3);
			String sY = Fmt.fmt(y[vertex], 3);
			// Coordinates are three-decimal text in Y then X order, as in the other writers.
			printWriter.println("\t\t\t\t\t\t\t\t<jps:coordinate>" + sY + " " + sX + "</jps:coordinate>");
			// <jps:dimension>2</jps:dimension>
			printWriter.println("\t\t\t\t\t\t\t\t<jps:dimension>2</jps:dimension>");
			// </jps:direct>
			printWriter.println("\t\t\t\t\t\t\t</jps:direct>");
			// </jps:column>
			printWriter.println("\t\t\t\t\t\t</jps:column>");
		}
		
		// <jps:column>
		printWriter.println("\t\t\t\t\t\t<jps:column>");
		// <jps:indirect>
		printWriter.println("\t\t\t\t\t\t\t<jps:indirect>");
		// <jps:point idref="ptnnn"/>
		printWriter.println("\t\t\t\t\t\t\t\t<jps:point idref=\"pt" + recordNoText + "\"/>");
		// </jps:indirect>
		printWriter.println("\t\t\t\t\t\t\t</jps:indirect>");
		// </jps:column>
		printWriter.println("\t\t\t\t\t\t</jps:column>");
		
		// </jps:controlPoint>
		printWriter.println("\t\t\t\t\t</jps:controlPoint>");
		// </jps:GM_LineString>
		printWriter.println("\t\t\t\t</jps:GM_LineString>");
		// </jps:segment>
		printWriter.println("\t\t\t</jps:segment>");
		// </jps:GM_Curve>
		printWriter.println("\t\t</jps:GM_Curve>");
	}
	/** 処理21 ポリゴン 点
	* @param shpRecord レコード
	* @param csvShpXmlTable0 「三重県シェープファイルとXMLの対応.csv」全体
	* @param recordNoText レコード番号文字列
	* @param printWriter 出力ファイル
	*/
	private void process21_Polygon_Point(
			SHPRecord shpRecord,
			CSVShpXmlTable0 csvShpXmlTable0,
			String recordNoText,
			PrintWriter printWriter,
			CheckInfo info) {
		// The same single-polyline checks as the curve writer apply; the first vertex becomes the
		// representative point that the curve's end references name.
		SHPElem[] shpElems = shpRecord.getShpElems();
		if (shpElems == null) {
			ErrorLog.println("JPGISMieShpToXmlAction::process21_Polygon_Curve null shpElem");
			return;
		}
		if (shpElems.length != 1) {
			ErrorLog.println("JPGISMieShpToXmlAction::process21_Polygon_Curve shpElem.length=" + shpElems.length);
			return;
		}
		if (!(shpElems[0] instanceof SHPPolyline)) {
			ErrorLog.println("JPGISMieShpToXmlAction::process21_Polygon_Curve shpElem is not Poly");
			return;
		}
		SHPPolyline shpPolyline = (SHPPolyline)shpElems[0];
		int nPoints = shpPolyline.getCount();
		double x[] = shpPolyline.getX();
		double y[] = shpPolyline.getY();
		
		// 始点を代表点とする
		// <!-- GM_Point -->
		printWriter.println("\t\t<!-- GM_Point -->");
		// <jps:GM_Point id="ptnnn">
		printWriter.println("\t\t<jps:GM_Point id=\"pt" + recordNoText + "\">");
		// <jps:CRS idref="crs01"/>
		printWriter.println("\t\t\t<jps:CRS idref=\"crs01\"/>");
		// <jps:position>
		printWriter.println("\t\t\t<jps:position>");
		// <jps:coordinate>sY sX</jps:coordinate>
		String sX = Fmt.fmt(x[0], 3);
		// The point refers to "crs01", the only CRS that process04 defines for this output.
		String sY = Fmt.fmt(y[0], 3);
		printWriter.println("\t\t\t\t<jps:coordinate>" + sY + " " + sX + "</jps:coordinate>");
		// <jps:dimension>2</jps:dimension>
		printWriter.println("\t\t\t\t<jps:dimension>2</jps:dimension>");
		// </jps:position>
		printWriter.println("\t\t\t</jps:position>");
		// </jps:GM_Point>
		printWriter.println("\t\t</jps:GM_Point>");
	}

	/** 処理21 ポイント 点
	* @param shpRecord レコード
	* @param csvShpXmlTable0 「三重県シェープファイルとXMLの対応.csv」全体
	* @param recordNoText レコード番号文字列
	* @param printWriter 出力ファイル
	*/
	private void process21_Point_Point(
			SHPRecord shpRecord,
			CSVShpXmlTable0 csvShpXmlTable0,
			String recordNoText,
			PrintWriter printWriter,
			CheckInfo info) {
		// Requires exactly one SHPPoint element; any other shape is logged and leaves the record
		// without a point.
		SHPElem[] shpElems = shpRecord.getShpElems();
		if (shpElems == null) {
			ErrorLog.println("JPGISMieShpToXmlAction::process21_Point_Curve null shpElem");
			return;
		}
		if (shpElems.length != 1) {
			ErrorLog.println("JPGISMieShpToXmlAction::process21_Point_Curve shpElem.length=" + shpElems.length);
			return;
		}
		if (!(shpElems[0] instanceof SHPPoint)) {
			ErrorLog.println("JPGISMieShpToXmlAction::process21_Point_Curve shpElem is not Poly");
			return;
		}
		SHPPoint shpPoint = (SHPPoint)shpElems[0];
		// The point's X and Y are written as three-decimal text in Y then X order under id
		// "pt<nnn>".
		double x = shpPoint.getCoordX();
		double y = shpPoint.getCoordY();
		
		// 点を出力
		// <!-- GM_Point -->
		printWriter.println("\t\t<!-- GM_Point -->");
		// <jps:GM_Point id="ptnnn">
		printWriter.println("\t\t<jps:GM_Point id=\"pt" + recordNoText + "\">");
		// <jps:CRS idref="crs01"/>
		printWriter.println("\t\t\t<jps:CRS idref=\"crs01\"/>");
		// <jps:position>
		printWriter.println("\t\t\t<jps:position>");
		// <jps:coordinate>sY sX</jps:coordinate>
		String sX = Fmt.fmt(x, 3);
		String sY = Fmt.fmt(y, 3);
		printWriter.println("\t\t\t\t<jps:coordinate>" + sY + " " + sX + "</jps:coordinate>");
		// <jps:dimension>2</jps:dimension>
		printWriter.println("\t\t\t\t<jps:dimension>2</jps:dimension>");
		// </jps:position>
		printWriter.println("\t\t\t</jps:position>");
		// </jps:GM_Point>
		printWriter.println("\t\t</jps:GM_Point>");
	}
	/** CSVからの値指定
	* @param tagName タグ名
	* @param shpRecord レコード
	* @param csvData CSV（コード対応）
	* @return 値
	*/
	private String getValueFromCsv(String tagName,
			SHPRecord shpRecord,
			CSVData csvData) {
		// With no CSV for the file, or an empty one, null tells the caller to fall back to the DBF
		// value.
		if (csvData == null) return null;
		int nRow = csvData.getRowCount();
		if (nRow <= 0) return null;
		int sn = shpRecord.getRecordNumber();
		// Rows are scanned in order, and the first one matching both the tag and the record number
		// that has a non-empty value wins.
		for (int k = 0; k < nRow; k++) {
			int nCol = csvData.getColumnCount(k);
			// Rows with fewer than four columns are skipped because the value sits in column 3.
			if (nCol < 4) continue;
			// 1列目：タグ名
			String val0 = csvData.getString(k, 1);
			// Column 1 must equal the tag name exactly, full path included for grouped tags such
			// as "jusho/shichoCode".
			if (val0 == null) continue;
			if (val0.compareTo(tagName) != 0) continue;
			// 0列目：レコード番号
			val0 = csvData.getString(k, 0);
			if ((val0 == null) || (val0.length() == 0)) continue;
			// Column 0 must be an integer equal to the record number, so a row like
			// "12,kuiki,...,V" supplies V only for record 12; column 2 is never read.
			if (!StringUtil.isIntegerNumber(val0)) continue;
			int sn0 = StringUtil.parseInt(val0);
			if (sn0 == sn) {
				// 3列目：値
				String val = csvData.getString(k, 3);
				// A matching row with an empty value does not stop the scan; a later row may still
				// supply the value.
				if ((val != null) && (val.length() > 0)) {
					Chk.wrt("JPGISMieShpToXmlAction::getValueFromCsv match");
					return val;
				}
			}
		}
		return null;
	}
	/** タグ名からの値指定
	* @param featureName 地物名
	* @param tagName タグ名
	* @param shpRecord レコード
	* @param csvShpXmlTable0 「三重県シェープファイルとXMLの対応.csv」全体
	* @return 値
	*/
	private String getValueFromTagName(String featureName,
			String tagName,
			SHPRecord shpRecord,
			CSVShpXmlTable0 csvShpXmlTable0) {
		// Resolves feature name to table, tag name to row, and row to DBF field, then reads the
		// record's attribute; each missing step logs and returns null.
		CSVShpXmlTable1 csvShpXmlTable1 = csvShpXmlTable0.getCsvShpXmlTable1(featureName);
		if (csvShpXmlTable1 == null) {
			Chk.wrt("JPGISMieShpToXmlAction::getValueFromName null csvShpXmlTable1 featureName=[" + featureName + "] ");
			return null;
		}
		CSVShpXmlTable2 csvShpXmlTable2 = csvShpXmlTable1.getTable2FromTagName(tagName);
		if (csvShpXmlTable2 == null) {
			Chk.wrt("JPGISMieShpToXmlAction::getValueFromName null csvShpXmlTable2 featureName=[" + featureName
					+ "] tagName=[" + tagName + "]");
			return null;
		}
		String fieldName = csvShpXmlTable2.getFieldName();
		if (fieldName == null) {
			Chk.wrt("JPGISMieShpToXmlAction::getValueFromName null fieldName featureName=[" + featureName
					+ "] tagName=[" + tagName + "]");
			return null;
		}
		// An empty attribute is also reported as null, so process12_1 omits the element.
		String fieldValue = shpRecord.getAttributeString(fieldName);
		if ((fieldValue == null) || (fieldValue.length() == 0)) {
			Chk.wrt("JPGISMieShpToXmlAction::getValueFromName empty fieldValue featureName=[" + featureName
					+ "] tagName=[" + tagName + "]");
			return null;
		}
		return fieldValue;
	}
}
