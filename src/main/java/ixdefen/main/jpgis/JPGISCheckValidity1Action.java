/*
 * Runs XML validity checks on one file, or on the xml or gml files of a folder, and reports each
 * file's errors and warnings. The dialog methods build or reuse a settings dialog. The check then
 * runs process01 through process06 in order: it logs the settings, collects and sorts the files,
 * parses each one with a SAX parser set up for DTD or W3C XML Schema validation, and writes the
 * recorded messages to a CSV file and to the CheckInfo. The inner handler and the parse step share
 * the arrayListError list, which process04 creates before each parse and clears afterwards.
 * Without a license, five of every twenty files in a folder run are skipped.
 */
package ixdefen.main.jpgis;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.SchemaFactory;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.xml.XMLFileUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.file.xsd.XSDLocationUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.LastFolder;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * JPGIS XML妥当性検証1
 */
public class JPGISCheckValidity1Action extends WelraTroAction {
	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to the superclass as the menu name, and used as the dialog title and as the title of
	 * the license confirmation.
	 */
	private static final String MENU_NAME = "XML妥当性検査1";
	/** エラー・警告文字列配列 */
	private ArrayList arrayListError;
	// 「XML妥当性検査1」ダイアログ
	private JPGISCheckValidity1Dialog jpgisCheckValidity1Dialog;

	/**
	 * コンストラクタ
	 * @param menuEnabled メニュー使用可否(aTrue 使用可, aFalse 使用不可)
	 * @param anAppMediator アプリ調停者クラス
	 */
	public JPGISCheckValidity1Action(boolean menuEnabled, AppMediator anAppMediator) {
		super(MENU_NAME, menuEnabled, anAppMediator);
	}

	/**
	 * 本クラス用ライセンス問合せ
	 * <BR>hasLicenseを設定する。
	 * <BR>aFalse=解除なし、aTrue=解除あり
	 */
	private void processCheckLicense() {
		// Either check is enough to set hasLicense; nothing here resets it to false, so once set
		// it stays set for later calls on this instance.
		if (OptOpt.option_kk_grp_jp_20201018()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * ダイアログ表示
	 * <BR>「XML妥当性検査1」ダイアログを表示する。
	 *
	 * @return aTrue=進行する, aFalse=進行しない
	 */
	public boolean processDialog() {
		// ライセンスを問い合わせる
		processCheckLicense();

		// Without a license the user must accept that some files will be skipped; declining
		// returns false, so the caller does not proceed.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(
					MENU_NAME
					,"ライセンスが設定されていないので、一部のファイルの検査をスキップします")) {
				return false;
			}
		}

		final String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built once and reused; only the first call packs it and centers it on the
		// main frame, and later calls just run initialize again.
		if (jpgisCheckValidity1Dialog == null) {
			jpgisCheckValidity1Dialog = new JPGISCheckValidity1Dialog(
					MENU_NAME		// タイトル
					,className		// iniファイルの名前
					,null			// バッチ処理対象
					,appMediator	// アプリ調停者
					);
			jpgisCheckValidity1Dialog.initialize();
			// コンポーネントの配置を確定する
			jpgisCheckValidity1Dialog.pack();
			jpgisCheckValidity1Dialog.setLocationToCenter(landFrame);
		} else {
			jpgisCheckValidity1Dialog.initialize();
		}
		// モーダルなので、ここで表示と制御
		jpgisCheckValidity1Dialog.setVisible(true);

		// 「OK」ボタンを押さなかった
		if (!jpgisCheckValidity1Dialog.isOK()) {
			// Any way of closing the modal dialog other than OK returns false.
			return false;
		}
		return true;
	}

	/**
	 * ダイアログ準備 - バッチ
	 * <BR>「XML妥当性検査1」ダイアログを表示せずに準備する。
	 *
	 * @param batAdapterFile バッチ処理対象ファイル
	 * @param batAdapterReport バッチ用レポートインターフェース
	 */
	public void processDialogForBatch(final File batAdapterFile
		,final Reportable batAdapterReport)
	{
		// ライセンスを問い合わせる
		processCheckLicense();

		// Unlike processDialog, this asks for no confirmation when the license is missing, so a
		// batch run goes on with files skipped.
		final String className = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();
		if (jpgisCheckValidity1Dialog == null) {
			jpgisCheckValidity1Dialog = new JPGISCheckValidity1Dialog(
				MENU_NAME		// タイトル
				,className		// iniファイルの名前
				,batAdapterFile	// バッチ処理対象
				,appMediator			// アプリ調停者
				);
			jpgisCheckValidity1Dialog.initialize();
			// コンポーネントの配置を確定する
			jpgisCheckValidity1Dialog.pack();
			jpgisCheckValidity1Dialog.setLocationToCenter(landFrame);
		} else {
			// A dialog built earlier still holds the batch target it was created with, so the new
			// batch file is handed over with updateIni before initialize runs.
			jpgisCheckValidity1Dialog.updateIni(true, batAdapterFile);
			jpgisCheckValidity1Dialog.initialize();
		}
	}

	/**
	 * 実チェック(バッチ・ダイアログで識別せず用)
	 * <BR>ライセンス未設定の場合はエラーを報告し、一部のファイルをスキップして実行する。
	 * @param anCheckInfo チェック単位引数
	 * @param aTempCoachInfo チェック単位一時引数
	 * @param target チェック矩形
	 * @return 常にaTrue
	 */
	public boolean process00(final CheckInfo anCheckInfo, final CheckInfo aTempCoachInfo, final Rect3d target) {
		process01(anCheckInfo, aTempCoachInfo);
		// The result is true whatever the check finds; the outcomes go only to the report and the
		// CheckInfo.
		return true;
	}

	/**
	 * （1）実チェック
	 * <BR>ライセンス未設定の場合はエラーを報告し、一部のファイルをスキップして実行する。
	 * @param anCheckInfo チェック単位引数
	 * @param aTempCoachInfo チェック単位一時引数
	 */
	private void process01(final CheckInfo anCheckInfo, final CheckInfo aTempCoachInfo) {
		// The license warning is given once per run, before any file is read.
		if (!hasLicense) {
			landReport.report(
					Reportable.WARNING
					, menuName + " - ライセンスが設定されていません");
		}

		// The finally drops the error list even when the check throws, so messages from one run
		// are not kept alive for the next.
		try {
			process02(anCheckInfo, aTempCoachInfo);
		} finally {
			// チェックエラー文字列配列破棄
			this.arrayListError = null;
		}
	}

	/**
	 * （2）ダイアログの設定内容をログ出力
	 * <BR>拡張子 = xml, gml
	 * <BR>入力のファイル指定あるいはフォルダ指定 = ファイル, フォルダ
	 * <BR>スキーマ = DTD .dtd, XML Schema .xsd
	 *
	 * @param anCheckInfo 検証結果及び設定項目及びチェック方法
	 * @param aTempCoachInfo チェック途中引数
	 */
	private void process02(final CheckInfo anCheckInfo, final CheckInfo aTempCoachInfo) {
		final boolean isExtensionXml = jpgisCheckValidity1Dialog.isExtensionXml();
		final boolean isExtensionGml = jpgisCheckValidity1Dialog.isExtensionGml();
		// xml is tested before gml, so if the dialog reports both, the run is treated as xml, the
		// same order process03 uses to list files.
		if (isExtensionXml) {
			landReport.report(
				Reportable.REPORT	,"拡張子 = xml");
		} else if (isExtensionGml) {
			landReport.report(
				Reportable.REPORT	,"拡張子 = gml");
		} else {
			// With neither extension, the run ends after a line in ErrorLog only; nothing goes to
			// the report and no file is checked.
			ErrorLog.println("JPGISCheckValidity1Action::process02 unknown extension");
			return;
		}
		final boolean isFileOrFolderFile = jpgisCheckValidity1Dialog.isFileOrFolderFile();
		jpgisCheckValidity1Dialog.isFileOrFolderFolder();
		final boolean isChildFolder = jpgisCheckValidity1Dialog.isChildFolder();
		if (isFileOrFolderFile) {
			landReport.report(
				Reportable.REPORT	,"入力のファイル指定あるいはフォルダ指定 = ファイル");
		} else {
			landReport.report(
				Reportable.REPORT	,"入力のファイル指定あるいはフォルダ指定 = フォルダ");
			landReport.report(
				Reportable.REPORT	,"子フォルダ、孫フォルダも = " + isChildFolder);
		}
		final boolean isSchemaDtd = jpgisCheckValidity1Dialog.isSchemaDtd();
		final boolean isSchemaXsd = jpgisCheckValidity1Dialog.isSchemaXsd();
		// DTD takes precedence over XSD, matching the order in which process04 configures the
		// parser.
		if (isSchemaDtd) {
			landReport.report(
				Reportable.REPORT	,"スキーマ = DTD .dtd");
		} else if (isSchemaXsd) {
			landReport.report(
				Reportable.REPORT	,"スキーマ = XML Schema .xsd");
		} else {
			ErrorLog.println("JPGISCheckValidity1Action::process02 unknown schema");
			return;
		}

		process03(anCheckInfo, aTempCoachInfo);
	}

	/**
	 * （3）指定ファイル、あるいは指定フォルダ内のファイルを検査する
	 *  @param anCheckInfo 検証結果及び設定項目及びチェック方法
	 *  @param aTempCoachInfo チェック途中引数
	 */
	private void process03(final CheckInfo anCheckInfo, final CheckInfo aTempCoachInfo) {

		// The folder branch validates the path, lists the matching files and runs process04 on
		// each; the other branch checks a single file.
		if (!jpgisCheckValidity1Dialog.isFileOrFolderFile()) {
			// フォルダ指定
			final String openFolderName  = jpgisCheckValidity1Dialog.getOpenXml();
			// An empty path ends the run silently, without a report line.
			if (openFolderName == null || openFolderName.length() == 0) {
				return;
			}
			final File folderFile  = new File(openFolderName);
			if (!folderFile.exists()) {
				landReport.report(
					Reportable.WARNING
					,openFolderName + " フォルダがありません");
				return;
			}
			if (!folderFile.isDirectory()) {
				landReport.report(
				Reportable.WARNING
					,openFolderName + " はフォルダではありません");
				return;
			}

			// フォルダのファイルリストアップ
			final File[] folderFiles = folderFile.listFiles();
			// listFiles returns null when the folder cannot be read; that case and an empty folder
			// both end the run with a warning.
			if (folderFiles == null || folderFiles.length == 0) {
				landReport.report(
					Reportable.WARNING
					,openFolderName + " フォルダにファイルがありません");
				return;
			}
			final boolean isChildFolder = jpgisCheckValidity1Dialog.isChildFolder();
			File[] lastFiles = null;
			if (jpgisCheckValidity1Dialog.isExtensionXml()) {
				// With isChildFolder set, the nested listing methods search the subfolders as
				// well; otherwise only the folder itself is searched.
				if (isChildFolder) {
					lastFiles
					= XMLFileUtil.listupXmlFilesNest(folderFile, landReport);
				} else {
					// 指定フォルダから検索して格納
					lastFiles
					= XMLUtil.listXmlFiles(folderFile, landReport);
				}
			} else if (jpgisCheckValidity1Dialog.isExtensionGml()) {
				if (isChildFolder) {
					lastFiles
					= GMLFileUtil.listupGmlFilesNest(folderFile, landReport);
				} else {
					// 指定フォルダから検索して格納
					lastFiles
					= GMLFileUtil.listupGmlFiles(folderFile, landReport);
				}
			}

			if (lastFiles == null) {
				return;
			}

			// ファイルを並べ替える
			final File[] sortFiles
				= FileFileUtil.sortFile(lastFiles);

			//------------------------------------
			// 保存ルート
			File saveFolder = null;
			final String saveFolderName  = jpgisCheckValidity1Dialog.getSaveCsv();
			// A save folder that is given must already exist, or the run stops before any file is
			// parsed; with no entry, saveFolder stays null.
			if (saveFolderName != null && saveFolderName.length() > 0) {
				saveFolder = new File(saveFolderName);
				if (!saveFolder.exists()) {
					landReport.report(
						Reportable.WARNING
						,saveFolderName + " フォルダがありません");
					return;
				}
			}
			//------------------------------------
			// 進行状況バーサイズ
			measureCountAll = sortFiles.length;
			// 計測回数まで繰り返す
			for (int i = 0; i < sortFiles.length; i++) {
				// 現在の計測回数
				measureCountCurrent = i;
				// Progress label; for example, the third of 40 files, named a.xml, gives "3/40
				// a.xml".
				measureString0 = (i + 1) + "/" + sortFiles.length + " " + sortFiles[i].getName();
				if (!hasLicense) {
					// ライセンス未設定で、
					// ２０個ごとに７、１１、１３、１７、１９番目をスキップ
					boolean isTrue = false;
					// Indices whose remainder by 20 is 7, 11, 13, 17 or 19 are skipped, 5 of every
					// 20. With 25 files, indices 7, 11, 13, 17 and 19 are skipped and 20 are
					// checked. Index 0 is never skipped, so the first file always gets the parser
					// report in process04.
					switch (i % 20) {
					case 7:
						isTrue = true;
						break;
					case 11:
						isTrue = true;
						break;
					case 13:
						isTrue = true;
						break;
					case 17:
						isTrue = true;
						break;
					case 19:
						isTrue = true;
						break;
					default:
						break;
					}

					if (isTrue) {
						continue;
					}
				}
				// 「ファイル...の処理がはじまります」と出力
				landReport.reportOpen(sortFiles[i]);
				// 最終行にスクロール
				appMediator.showReportLastRow();

				// CSVファイル出力(保存フォルダ未指定の場合はカレントフォルダ)
				final String saveFileName = StringUtil.getBodyName(sortFiles[i].getName());
				// When saveFolder is null, File(null, name) gives a relative name resolved against
				// the current folder. The CSV takes the body name plus .csv. In folder mode
				// csvFile is therefore never null, so a CSV is written for each file that has
				// messages.
				File csvFile = new File(saveFolder, saveFileName + ".csv");

				// 1つのファイル
				final boolean isLoop = process04(i, sortFiles[i], csvFile, anCheckInfo);

				// 最終行にスクロール
				appMediator.showReportLastRow();
				// メモリステータス更新
				appMediator.updateMemoryStatus();

				// Cancellation is checked only after a file finishes, so the current file is
				// always completed; a false result from process04 also ends the loop.
				if (this.measureCanceled) {
					break;
				}
				if (!isLoop) {
					break;
				}
			}
		} else {
			// ファイル一つ指定

			final String openFileName  = jpgisCheckValidity1Dialog.getOpenXml();
			if (openFileName == null || openFileName.length() == 0) {
				return;
			}
			final File openFile = new File(openFileName);
			if (!openFile.exists()) {
				landReport.report(
					Reportable.WARNING
					,openFile + " ファイルがありません");
				return;
			}

			// CSVファイル出力
			File csvFile = null;
			final String saveFolderName  = jpgisCheckValidity1Dialog.getSaveCsv();
			if (saveFolderName != null && saveFolderName.length() > 0) {
				final String saveFileName;
				// Here the save entry is a file path, not a folder. A name that already has the
				// csv extension is kept and any other gets .csv appended, so "out" becomes
				// "out.csv". With no entry csvFile stays null and messages go only to CheckInfo.
				if (StringUtil.isSameExtension(saveFolderName, "csv")) {
					saveFileName = saveFolderName;
				} else {
					saveFileName = saveFolderName + ".csv";
				}
				csvFile = new File(saveFileName);
			}

			// 最終行にスクロール
			appMediator.showReportLastRow();
			// 1つのファイル
			process04(0, openFile, csvFile, anCheckInfo);
		}
	}

	/**
	 * （4）パーサー作成・実行・記録
	 * @param index XMLファイルのループ内番号
	 * @param xmlFile XMLファイル
	 * @param csvFile CSVファイル(null=書き出ししない)
	 * @param anCheckInfo 検証結果及び設定項目及びチェック方法
	 * @return aTrue=進む, false=止める
	 */
	private boolean process04(final int index, final File xmlFile, final File csvFile, final CheckInfo anCheckInfo) {
		// A fresh list for each file. ParseErrorHandler fills it during parse, and process05 and
		// process06 read it before the finally below clears it, so those methods work only while
		// process04 is running.
		arrayListError = new ArrayList(1000);
		try {
			// SAXパーサーファクトリをインスタンス化する
			final SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			if (saxParserFactory == null) {
				ErrorLog.println("JPGISCheckValidity1Action::process04 saxParserFactory is null");
				return false;
			}
			// 外部実体を展開しない
			saxParserFactory.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
			// Together with the previous call, this leaves external general and parameter entities
			// unexpanded; XInclude is also not processed.
			saxParserFactory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);
			saxParserFactory.setXIncludeAware(false);

			// 妥当性検証を利用する
			if (jpgisCheckValidity1Dialog.isSchemaDtd()) {
				// setValidating(true) makes the parser validate against the document's DTD, and it
				// reports violations through the handler's error method.
				saxParserFactory.setValidating(true);
				saxParserFactory.setNamespaceAware(true);
			} else if (jpgisCheckValidity1Dialog.isSchemaXsd()) {
				// DTD validation is off in this branch and the schema below validates instead;
				// newSchema() with no arguments builds a schema that takes its grammars from the
				// schema location hints in each document.
				saxParserFactory.setValidating(false);
				saxParserFactory.setNamespaceAware(true);
				// W3C XML Schema
				saxParserFactory.setSchema(
				SchemaFactory.newInstance(
					"http://www.w3.org/2001/XMLSchema").newSchema());
			} else {
				ErrorLog.println("JPGISCheckValidity1Action::process04 unknown");
				return false;
			}

			// SAXパーサーを作成する
			final SAXParser saxParser = saxParserFactory.newSAXParser();
			if (saxParser == null) {
				ErrorLog.println("JPGISCheckValidity1Action::process04 saxParser is null");
				return false;
			}

			// The parser name and the XSD locations are reported only for index 0, the first file,
			// which the folder loop never skips. For example,
			// "com.sun.org.apache.xerces.internal.jaxp.SAXParserImpl@182a0010" is cut at "@" to
			// its class name.
			if (index == 0) {
				// SAXパーサー名報告
				// 例: com.sun.org.apache.xerces.internal.jaxp.SAXParserImpl@182a0010
				String parserName = saxParser.toString();
				if (parserName != null && parserName.length() > 0) {
					// "@"以降をカット
					int atmark = parserName.indexOf("@");
					// The check atmark > 0 leaves a name unchanged when it has no "@" or starts
					// with one.
					if (atmark > 0) {
						parserName = parserName.substring(0, atmark);
					}
					landReport.report(
					Reportable.REPORT	," SAXパーサー名 = " + parserName);
				}

				// XSDロケーション報告
				XSDLocationUtil.reportXsdFile(xmlFile, landReport);
				// 最終行にスクロール
				appMediator.showReportLastRow();
			}

			// 指定したファイルを解析する
			saxParser.parse(xmlFile, new ParseErrorHandler());
			// An empty list means the handler received no error, fatal error or warning.
			if (arrayListError.isEmpty()) {
				landReport.report(
					Reportable.GOODNEWS
					,xmlFile.getName() + " エラー・警告無し");
			} else {
				landReport.report(
					Reportable.WARNING
					,xmlFile.getName() + " エラー・警告有り");
				// エラーレポート
				process05(xmlFile, csvFile, anCheckInfo);
			}
		} catch (SAXException e) {
			// 構文エラー
			e.printStackTrace();
			// Errors recorded by the handler are reported and saved, and the folder loop in
			// process03 goes on with the remaining files.
			if (!arrayListError.isEmpty()) {
				landReport.report(
					Reportable.WARNING
					,xmlFile.getName() + " エラー・警告有り");
				process05(xmlFile, csvFile, anCheckInfo);
				return true;
			}
			// Any other SAXException, e.g. from the parser setup, makes the folder loop in
			// process03 stop at this file.
			return false;
		} catch (ParserConfigurationException e) {
			// パーサー設定エラー
			e.printStackTrace();
			// Returning false here ends the folder loop in process03.
			return false;
		} catch (IOException e) {
			// 入出力エラー
			e.printStackTrace();
			landReport.report(
				Reportable.WARNING
				,xmlFile.getName() + " 読み込みエラー: " + e.getMessage());
			// Read errors are reported per file and return true, so the folder loop moves on to
			// the next file.
			return true;
		} finally {
			// チェックエラー文字列配列破棄
			this.arrayListError = null;
		}
		// Reached after a parse that completes, whether or not messages were found.
		return true;
	}

	/**
	 * （5）記録分岐
	 * <BR>エラー・警告がある場合に呼ばれる。
	 *  @param xmlFile XMLファイル
	 *  @param csvFile CSVファイル(null=書き出ししない)
	 *  @param anCheckInfo 検証結果及び設定項目及びチェック方法
	 */
	private void process05(final File xmlFile, final File csvFile, final CheckInfo anCheckInfo){

		// The file stream overwrites any existing file; closing the PrintStream flushes the buffer
		// and closes the streams it wraps.
		if (csvFile != null) {
			final String csvFileName = csvFile.getAbsolutePath();
			try {
				// 保存ファイル
				final FileOutputStream outputStream = new FileOutputStream(csvFile);
				final BufferedOutputStream bufferdOutputStream
					= new java.io.BufferedOutputStream(outputStream);
				final java.io.PrintStream printStream
					= new java.io.PrintStream(bufferdOutputStream);

				// 記録
				process06(xmlFile, printStream, anCheckInfo);

				printStream.close();

				// reportSave and the folder record run only after a successful write, because any
				// exception jumps straight to the handlers below.
				landReport.reportSave(csvFile);

				// 出力フォルダ名を設定・記録・保存
				LastFolder.setFolderName(
							new File(csvFileName)
							,289
							,"csv");
			} catch (FileNotFoundException e) {
				// Save failures appear both in the report and in a warning dialog; process04 still
				// treats the file as done, so the loop goes on.
				landReport.report(
					Reportable.WARNING
					,csvFileName + "の保存でFileNotFoundExceptionが発生しました");
				appMediator.showWarningDialog(csvFileName + "の保存でFileNotFoundExceptionが発生しました");
				return;
			} catch (Exception e) {
				landReport.report(
					Reportable.WARNING
					,csvFileName + "の保存で何らかのエラーが発生しました");
				appMediator.showWarningDialog(csvFileName + "の保存で何らかのエラーが発生しました");
				return;
			}
		} else {
			// 記録
			process06(xmlFile, null, anCheckInfo);
		}
	}

	/**
	 * （6）記録
	 * <BR>エラー・警告配列をCSVファイルとチェック情報に書き込む。
	 *  @param xmlFile XMLファイル
	 *  @param printStream 出力ストリーム(null=書き出ししない)
	 *  @param anCheckInfo 検証結果及び設定項目及びチェック方法
	 */
	private void process06(final File xmlFile, final java.io.PrintStream printStream, final CheckInfo anCheckInfo){

		// 配列無し
		if (arrayListError.isEmpty()) {
			return;
		}

		// Each entry is a string built by ParseErrorHandler, in the order the parser reported it.
		final Object[] objectArrayErrorString = arrayListError.toArray();
		final String xmlFileName = xmlFile.getName();
		//-----------------------------------------------------
		// エラー・警告の開始
		for (int i = 0; i < objectArrayErrorString.length; i++) {
			final String errorString = (String)objectArrayErrorString[i];

			if (printStream != null) {
				// Each CSV row is the file name followed by the handler's text, for example
				// a.xml,ERROR,[12行5桁],"message".
				printStream.println(xmlFileName + "," + errorString);
			}
			if (anCheckInfo != null) {
			    // 対象ファイル名とエラー文字列を空白で区切って連結
				anCheckInfo.addInfo(i + 1, xmlFileName + " " + errorString,null,null);
			}
		}
	}

	// プライベートクラス -----------------------------------------------------
	/**
	 * エラーハンドラー
	 * <BR>エラー・警告を文字列配列に登録する。
	 */
	private class ParseErrorHandler extends DefaultHandler {

		/**
		 * エラー
		 * <BR>"ERROR,[n行m桁],"メッセージ""の文字列を配列に登録。
		 *
		 * @param e 構文例外
		 */
		public void error(final SAXParseException e) throws SAXException {
			// Builds, for example, ERROR,[12行5桁],"message" from the exception's line and column
			// and appends it to the shared list. It does not throw, so parsing continues after
			// recoverable validation errors.
			final StringBuffer sb = new StringBuffer();
			sb.append("ERROR,");
			sb.append("[");
			sb.append(e.getLineNumber() + "行");
			sb.append(e.getColumnNumber() + "桁");
			sb.append("],");
			sb.append("\"");
			sb.append(e.getLocalizedMessage());
			sb.append("\"");

			// 登録
			arrayListError.add(sb.toString());
		}

		/**
		 * 致命的エラー
		 * <BR>"FATAL ERROR,[n行m桁],"メッセージ""の文字列を配列に登録。
		 *
		 * @param e 構文例外
		 */
		public void fatalError(final SAXParseException e) throws SAXException {
			// Records the message in the same layout with a FATAL ERROR prefix and does not throw.
			// If the parser then ends the parse with a SAXException, the catch in process04
			// reports and saves the recorded entries and returns true.
			final StringBuffer sb = new StringBuffer();
			sb.append("FATAL ERROR,");
			sb.append("[");
			sb.append(e.getLineNumber() + "行");
			sb.append(e.getColumnNumber() + "桁");
			sb.append("],");
			sb.append("\"");
			sb.append(e.getMessage());
			sb.append("\"");

			// 登録
			arrayListError.add(sb.toString());
		}

		/**
		 * 警告
		 * <BR>"WARNING,[n行m桁],"メッセージ""の文字列を配列に登録。
		 *
		 * @param e 構文例外
		 */
		public void warning(final SAXParseException e) throws SAXException {
			// Warnings use the same layout with a WARNING prefix. They also make the list
			// non-empty, so a file with only warnings is still reported as having errors or
			// warnings.
			final StringBuffer sb = new StringBuffer();
			sb.append("WARNING,");
			sb.append("[");
			sb.append(e.getLineNumber() + "行");
			sb.append(e.getColumnNumber() + "桁");
			sb.append("],");
			sb.append("\"");
			sb.append(e.getMessage());
			sb.append("\"");

			// 登録
			arrayListError.add(sb.toString());
		}
	}
}
