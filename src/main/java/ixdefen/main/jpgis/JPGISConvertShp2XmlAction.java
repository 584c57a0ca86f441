/*
 * Converts every shapefile in one folder into JPGIS XML, driven by user choices in a dialog and by
 * several input files. actionPerformed checks the license option, shows the dialog and validates
 * the input folder and the output target: either one XML per feature in a folder, or one named XML
 * file. It then hands off to a background thread. That thread reads the geometry schema and an
 * optional portrayal schema, a CSV mapping each shapefile to a feature, a theme CSV and an XML
 * template, then writes geometry records in a first pass and portrayal records in a second.
 * Writers are created on demand in a map shared by both passes and are closed in sorted order at
 * the end.
 */
package ixdefen.main.jpgis;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.swing.ProgressMonitorInputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import ixdefen.file.csv.CSVData;
import ixdefen.file.jpgis.JPGISInfo;
import ixdefen.file.jpgis.JPGISRectifiedGrid;
import ixdefen.file.jpgis.JPGISWriterNetwork;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPInfo;
import ixdefen.file.shp.SHPNetworkUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.xsd.XSDUtil;
import ixdefen.geometry.Geom2d;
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
import ixdefen.util.Util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
  * JPGISシェープファイルからXMLへ変換する
  */
public class JPGISConvertShp2XmlAction extends MeasurableAction{
	//メニュー名
	private static final String MENU_NAME = "シェープファイルからXMLへ変換";
	//要素ローカル名(普通の地物)
	private static final String LOCAL_NAME_ELEMENT = "element";
	//要素ローカル名(コンプレックスタイプ)
	private static final String LOCAL_NAME_COMPLEX_TYPE = "complexType";
	//名前
	private static final String ATTR_NAME_NAME = "name";
	//エンコード
	private static final String ATTR_NAME_ENCODING = "encoding";
	//座標系
	private static final String TEMPLATE_COORDINATE_NUMBER = "TEMPLATE_COORDINATE_NUMBER";
	//地物名
	private static final String TEMPLATE_FEATURE_NAME = "TEMPLATE_FEATURE_NAME";
	//日付
	private static final String TEMPLATE_PROCESS_DATE = "TEMPLATE_PROCESS_DATE";
	//タイムスタンプ
	private static final String TEMPLATE_TIME_STAMP = "TEMPLATE_TIME_STAMP";
	//図形共通開始
	private static final String TEMPLATE_GEOM_BEGIN = "TEMPLATE_GEOM_BEGIN";
	//図形要素
	private static final String TEMPLATE_GEOM_CONTENT = "TEMPLATE_GEOM_CONTENT";
	//図形共通終了
	private static final String TEMPLATE_GEOM_END = "TEMPLATE_GEOM_END";
	//描画共通開始
	private static final String TEMPLATE_PORT_BEGIN = "TEMPLATE_PORT_BEGIN";
	//描画要素
	private static final String TEMPLATE_PORT_CONTENT = "TEMPLATE_PORT_CONTENT";
	//描画共通終了
	private static final String TEMPLATE_PORT_END = "TEMPLATE_PORT_END";
	//アプリケーション中継
	private AppMediator appMediator;
	//ダイアログ
	private JPGISConvertShp2XmlDialog jpgisConvertShp2XmlDialog;
	//連続数
	private int consecutive;

	//コンストラクタ
	public JPGISConvertShp2XmlAction(AppMediator appMediator){
		// The menu label gets a trailing ellipsis because choosing the action opens a dialog
		// before any work starts.
		super(MENU_NAME + "...");
		// The mediator is the only route this action has to the frame, status bar, report panel
		// and warning dialogs, so every later step depends on it.
		this.appMediator = appMediator;
	}
	/**
	  * 実行
	  */
	public void actionPerformed(ActionEvent e){
		//時間測定
		super.measureInitialize();
		//ライセンス状態
		boolean notLicensed;
		//オプションキーの種類による
		switch(AppOpt.getOptKeyType()){
		// Only option key types 26, 28 and 29 can run unrestricted, and only when the license
		// check also passes. notLicensed is later passed with each record index to
		// Util.isLicense80Output, which decides record by record whether that record is written.
		case 26:
		case 28:
		case 29:
			// With a qualifying key and a valid license, output is unrestricted and no dialog is
			// shown.
			if(AppOpt.isLicenseOK()){
				notLicensed = false;
				break;
			}
			// A qualifying key without a license still runs, but the user is warned first that
			// only part of the data will be saved.
			appMediator.showWarningDialog(
				MENU_NAME,
				"ライセンスが設定されていないので一部のデータしか保存しません"
			);
			// From here on every record goes through the restricted output rule.
			notLicensed = true;
			break;
		// Any other key type is restricted without a warning dialog.
		default:
			notLicensed = true;
			break;
		}
		//ランドメインフレーム
		LandFrame landFrame = appMediator.getLandFrame();
		//ダイアログ
		if(jpgisConvertShp2XmlDialog == null){
			//生成
			jpgisConvertShp2XmlDialog = new JPGISConvertShp2XmlDialog(MENU_NAME, appMediator);
			//初期設定
			jpgisConvertShp2XmlDialog.initialize();
			//パック
			jpgisConvertShp2XmlDialog.pack();
			//中央に表示
			jpgisConvertShp2XmlDialog.setLocationToCenter(landFrame);
		}
		//既にある場合は初期設定のみ
		else{
			// A reused dialog is initialized again on each invocation, so it reflects the current
			// state instead of keeping whatever the last run left behind; pack and centering are
			// done only on first creation.
			jpgisConvertShp2XmlDialog.initialize();
		}
		//表示
		jpgisConvertShp2XmlDialog.show();
		//キャンセルされた場合
		if(! jpgisConvertShp2XmlDialog.isOK()) return;
		//表示中のパネルをポップ
		appMediator.popReportPanel();
		//ステータス欄クリア
		appMediator.messageToStatusbar(null);
		//入力フォルダの指定を得る
		String stringDirInputShp = jpgisConvertShp2XmlDialog.getFolderInputShp();
		//無指定の場合
		if(stringDirInputShp == null || stringDirInputShp.length() == 0){
			//ダイアログ表示
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			//終了
			return;
		}
		//入力フォルダの指定
		File dirInputShp = new File(stringDirInputShp);
		//無い場合
		if(! dirInputShp.exists()){
			//ダイアログ表示
			appMediator.showWarningDialog("フォルダ[" + stringDirInputShp + "]がありません");
			//終了
			return;
		}
		//フォルダでない場合
		if(! dirInputShp.isDirectory()){
			//ダイアログ表示
			appMediator.showWarningDialog("フォルダ[" + stringDirInputShp + "]はフォルダではありません");
			//終了
			return;
		}
		//ファイルが無い場合
		File[] arrayFileShp = dirInputShp.listFiles();
		// listFiles yields null on an I/O problem as well as for a non-directory, so both null and
		// an empty array stop the run here. This check only needs some file to exist; filtering to
		// .shp files happens later in listupShpFiles, on the worker thread.
		if(arrayFileShp == null || arrayFileShp.length == 0){
			//ダイアログ表示
			appMediator.showWarningDialog("フォルダ[" + stringDirInputShp + "]にファイルがありません");
			//終了
			return;
		}
		//出力フォルダ
		File folderOutputXml = null;
		//出力ファイル
		File fileOutputXml = null;
		//個別のファイルに保存する場合
		if(jpgisConvertShp2XmlDialog.isFileStyleEach()){
			//出力フォルダの指定を得る
			String stringFolderOutputXml = jpgisConvertShp2XmlDialog.getFolderOutputXml();
			//指定が無い場合
			if(stringFolderOutputXml == null || stringFolderOutputXml.length() == 0){
				//ダイアログ表示
				appMediator.showWarningDialog("出力フォルダが指定されていません");
				//終了
				return;
			}
			//出力フォルダの指定を得る
			folderOutputXml = new File(stringFolderOutputXml);
			//無い場合
			if(! folderOutputXml.exists()){
				//ダイアログ表示
				appMediator.showWarningDialog("フォルダ[" + stringFolderOutputXml + "]がありません");
				//終了
				return;
			}
			//フォルダでない場合
			if(! folderOutputXml.isDirectory()){
				//ダイアログ表示
				appMediator.showWarningDialog("フォルダ[" + stringFolderOutputXml + "]はフォルダではありません");
				//終了
				return;
			}
		}
		//一個のXMLファイルに保存する場合
		else if(jpgisConvertShp2XmlDialog.isFileStyleOne()){
			//XMLファイル名の指定を得る
			String stringXmlFileName = jpgisConvertShp2XmlDialog.getXmlFileName();
			//名前無指定の場合
			if(stringXmlFileName == null || stringXmlFileName.length() == 0){
				//ダイアログ表示
				appMediator.showWarningDialog("出力XMLファイル名が指定されていません");
				//終了
				return;
			}
			//拡張子正規化
			stringXmlFileName = StringUtil.appendExtension(stringXmlFileName, "xml", true);
			//XMLファイルを得る
			fileOutputXml = new File(stringXmlFileName);
			//親フォルダ(フォルダ無指定の場合はnull)
			File folderParentOut = fileOutputXml.getParentFile();
			//出力親フォルダの無い場合
			if(folderParentOut != null && ! folderParentOut.exists()){
				//ダイアログ表示
				appMediator.showWarningDialog(MENU_NAME, fileOutputXml.getAbsolutePath() + "のフォルダ" + folderParentOut.getAbsolutePath() + "がありません");
				//終了
				return;
			}
		}
		//実行
		spawn(dirInputShp, folderOutputXml, fileOutputXml, notLicensed);
	}
	/**
	  * 実行
	  */
	private void spawn(
		final File dirInputShp,
		final File folderOutputXml,
		final File fileOutputXml,
		final boolean notLicensed
	){
		//シェープファイルからXMLへ変換実行
		Runnable runnable = new Runnable(){
			// Runs on a separate thread so the Swing event thread stays free to paint the wait
			// cursor, the progress monitor and the report panel while the conversion proceeds.
			public void run(){
				// Exactly one of folderOutputXml and fileOutputXml is non-null when one of the two
				// file styles was selected in the dialog; process3 uses that choice to key its
				// writers.
				process0(dirInputShp, folderOutputXml, fileOutputXml, notLicensed);
			}
		};
		// The thread is not joined, so actionPerformed returns at once and completion is signalled
		// only through the report panel and measureProcessDone.
		new Thread(runnable).start();
	}
	/**
	  * 処理0
	  */
	private void process0(
		File dirInputShp,
		File folderOutputXml,
		File fileOutputXml,
		boolean notLicensed
	){
		//ランドレポート
		LandReport landReport = appMediator.getLandReport();
		//メッセージ
		landReport.report(Reportable.REPORT, "シェープファイルからXMLへ変換開始...");
		//ステータス欄に表示
		appMediator.getLandStatusBar().message("シェープファイルからXMLへ変換開始...");
		//ランドメインフレーム
		LandFrame landFrame = appMediator.getLandFrame();
		//カーソル
		Cursor cursorSave = landFrame.getCursor();
		//カーソル設定
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// The finally block restores the saved cursor and sets measureProcessDone whatever
		// happens. An OutOfMemoryError is caught and reported, but any other exception only prints
		// a stack trace, so the report may end with just the closing message.
		try{
			//モニター生成
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			//スレッド起動
			monitorMulti.spawn(appMediator.getLandFrame());
			//処理1
			process1(dirInputShp, folderOutputXml, fileOutputXml, notLicensed, monitorMulti);
		}
		//メモリ不足エラー
		catch(OutOfMemoryError oome){
			//ガーベジコレクション
			System.gc();
			//報告
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			//終了報告
			landReport.report(Reportable.SEPARATOR, null);
			//ダイアログ表示
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		//その他例外時
		catch(Exception e){
			//呼出しトレース表示
			e.printStackTrace();
		}
		//最後
		finally{
			//カーソルを元に戻す
			landFrame.setCursor(cursorSave);
			//メッセージ
			landReport.report(Reportable.REPORT, "シェープファイルからXMLへ変換終了");
			//報告パネル最後行表示
			appMediator.showReportLastRow();
			//時間測定
			measureProcessDone = true;
		}
	}
	/**
	  * 処理1
	  */
	private void process1(
		File dirInputShp,
		File folderOutputXml,
		File fileOutputXml,
		boolean notLicensed,
		MonitorMulti monitorMulti
	){
		//性能測定開始
		Performance performance = new Performance();
		//報告
		LandReport landReport = appMediator.getLandReport();
		//チェック情報
		CheckInfo checkInfo = new CheckInfo(1000);
		//連続数
		consecutive = 0;
		//処理2
		process2(dirInputShp, folderOutputXml, fileOutputXml, checkInfo, notLicensed);
		//未チェック座標情報セット
		appMediator.setCheckInfoChecked2(null);
		//チェック済み座標情報セット
		appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
		//警告がある場合
		if(checkInfo.size() > 0){
			//座標リストパネル表示
			appMediator.popCoordListPanelChecked1();
		}
		//終了時のメモリと経過時間を表示する
		performance.report(landReport);
	}
	/**
	  * 処理2
	  * @param outputXmlDir XMLフォルダ出力方式の場合はnon-null
	  * @param outputXmlFile 一ファイルXML出力方式の場合はnon-null
	  */
	private void process2(
		File dirInputShp,
		File outputXmlDir,
		File outputXmlFile,
		CheckInfo checkInfo,
		boolean notLicensed
	){
		//ランドレポート
		LandReport landReport = appMediator.getLandReport();
		//図形スキーマファイル
		Document documentGeomXsd = readSchemaXsd(true);
		// The geometry schema is mandatory, and without it nothing is converted. The portrayal
		// schema read next may be null, either because no file was named or because reading it
		// failed; both cases mean the portrayal pass is skipped.
		if(documentGeomXsd == null) return;
		//描画スキーマファイル
		Document documentPortXsd = readSchemaXsd(false);
		//シェープファイルと地物の対応
		Code2Feature[] arrayCode2Feature = readCodeFeatureCsv(documentGeomXsd, documentPortXsd);
		// Each CSV row becomes a Code2Feature whose fileName has its .shp extension normalized.
		// The first pass later matches that name exactly against File.getName() of each listed
		// shapefile, so a row whose name differs from the file on disk leaves that file
		// unconverted without any message.
		if(arrayCode2Feature == null) return;
		//JPGISテーマ
		JPGISConvertShp2XmlTheme jpgisConvertShp2XmlTheme =
			JPGISConvertShp2XmlTheme.readCsvFile(jpgisConvertShp2XmlDialog.getThemeValueCsv(), landReport);
		//地物毎の構造
		Feature2Code[] arrayFeature2Code = createFeature2Code(arrayCode2Feature);
		// Grouping by feature name yields one Feature2Code per distinct feature, with every
		// shapefile feeding it. Here the result only lists the mapping in the report and acts as a
		// null check; the write passes below use arrayCode2Feature directly.
		if(arrayFeature2Code == null) return;
		//テンプレートファイル
		String[] arrayLineTemplate = readTemplateXml();
		// readTemplateXml has already parsed the encoding from the first template line and used it
		// to decode the whole file. The first line is parsed again here so that the same encoding
		// name goes to every writer. For a line such as encoding="UTF-8",
		// getEncodingFromTemplateXml skips the word plus two characters and takes the text up to
		// the next double quote, giving UTF-8.
		if(arrayLineTemplate == null) return;
		//エンコーディング
		if(arrayLineTemplate[0].indexOf(ATTR_NAME_ENCODING) < 0){
			//テンプレートファイル
			landReport.report(
				Reportable.WARNING,
				(jpgisConvertShp2XmlDialog.getTemplateXml()) + "の最初の行に「" + ATTR_NAME_ENCODING + "」がありません"
			);
		}
		//テンプレートファイルからエンコーディングを得る
		String encodingTemplate = getEncodingFromTemplateXml(arrayLineTemplate[0]);
		//無い場合
		if(encodingTemplate == null) return;
		//シェープファイル配列
		File[] arrayShpFile = listupShpFiles(dirInputShp);
		//無い場合
		if(arrayShpFile == null) return;
		//トポロジーを作る場合
		JPGISWriterNetwork jpgisWriterNetwork;
		// With topology on, one network is built from all listed shapefiles before any XML is
		// written, and every writer shares it through jpgisWriterNetwork; otherwise the wrapper
		// holds null. The first pass then takes, for each shapefile, the first geometry row naming
		// that file and writes its live records, one by one or as RectifiedGrid rectangles. The
		// second pass does the same for portrayal rows. A false return from any writer call stops
		// both passes and shows the error dialog at the end.
		if(jpgisConvertShp2XmlDialog.isTopology()){
			//ネットワークを作る
			NetWork netWork = SHPNetworkUtil.createNetWork(arrayShpFile, true, landReport);
			//無い場合
			if(netWork == null){
				//呼出しトレース表示
				Chk.wrt("JPGISConvertShp2XmlAction::process2 null netWork");
				//終了
				return;
			}
			//構造体
			jpgisWriterNetwork = new JPGISWriterNetwork(netWork);
		}
		//トポロジーを作らない場合
		else{
			//構造体
			jpgisWriterNetwork = new JPGISWriterNetwork(null);
		}
		//成功の場合true
		boolean beforeFileOpened = true;
		//図形ライター群
		HashMap hashMapWriter = new HashMap(arrayCode2Feature.length);
		//シェープファイル毎に
		for(int indexFile = 0; beforeFileOpened && indexFile < arrayShpFile.length; indexFile ++){
			//地物名
			String featureName = null;
			//シェープ形状
			int shapeType;
			//RectifiedGridの場合
			boolean rectangle = false;
			//コード毎に
			for(int indexCode = 0; indexCode < arrayCode2Feature.length; indexCode ++){
				//対応関係発見時
				if(arrayCode2Feature[indexCode].fileName.compareTo(arrayShpFile[indexFile].getName()) == 0){
					//図形用の場合
					if(arrayCode2Feature[indexCode].dstGeom){
						//地物名
						featureName = arrayCode2Feature[indexCode].featureName;
						//シェープ形状
						shapeType = arrayCode2Feature[indexCode].shapeType;
						//RectifiedGridの場合
						rectangle = arrayCode2Feature[indexCode].isRectifiedGrid();
						//終了
						break;
					}
				}
			}
			//見つかった場合
			if(featureName != null){
				//進捗表示
				measureString0 = "図形 " + (indexFile + 1) + "/" + arrayShpFile.length + " " +  arrayShpFile[indexFile].getName();
				//シェープファイル読み込み
				SHPData shpData = SHPReadAction.readShpFile(arrayShpFile[indexFile], appMediator);
				//ある場合
				if(shpData != null){
					//有効なレコードの配列
					SHPRecord[] arrayRecord = shpData.getRecordArrayAlive();
					//ある場合
					if(arrayRecord != null){
						//RectifiedGridでない場合
						if(! rectangle){
							//全レコード数
							measureCountAll = arrayRecord.length;
							//レコード毎に
							for(int indexRecord = 0; indexRecord < arrayRecord.length; indexRecord ++){
								//表示現在数
								measureCountCurrent = indexRecord;
								//ライセンス状態により出力するか
								if(Util.isLicense80Output(indexRecord, notLicensed)){
									//処理3
									if(
										! process3(
											true, featureName, arrayRecord[indexRecord], arrayCode2Feature,
											jpgisConvertShp2XmlTheme, encodingTemplate, documentGeomXsd, documentPortXsd,
											arrayLineTemplate, documentGeomXsd, hashMapWriter, jpgisWriterNetwork, outputXmlDir, outputXmlFile,
											checkInfo, notLicensed
									)){
										//失敗
										beforeFileOpened = false;
										//ループ終了
										break;
									}
								} 
							}
						}
						//RectifiedGridの場合
						else{
							//ラスターデータ
							if(!
								processRectifiedGrid(
									true, featureName, arrayRecord, arrayCode2Feature,
									jpgisConvertShp2XmlTheme, encodingTemplate, documentGeomXsd, documentPortXsd,
									arrayLineTemplate, documentGeomXsd, hashMapWriter, jpgisWriterNetwork, outputXmlDir, outputXmlFile,
									checkInfo, notLicensed
							)){
								//失敗
								beforeFileOpened = false;
								//ループ終了
								break;
							}
						}
					}
				}
			}
		}
		//成功の場合
		if(beforeFileOpened){
			//描画スキーマありの場合
			if(documentPortXsd != null){
				//シェープファイル毎に
				for(int indexFile = 0; indexFile < arrayShpFile.length; indexFile ++){
					//地物名
					String featureName = null;
					//シェープ形状
					int shapeType;
					//コード毎に
					for(int indexCode = 0; indexCode < arrayCode2Feature.length; indexCode ++){
						//対応関係発見時
						if(arrayCode2Feature[indexCode].fileName.compareTo(arrayShpFile[indexFile].getName()) == 0){
							//描画用の場合
							if(! arrayCode2Feature[indexCode].dstGeom){
								//地物名
								featureName = arrayCode2Feature[indexCode].featureName;
								//シェープ形状
								shapeType = arrayCode2Feature[indexCode].shapeType;
								//終了
								break;
							}
						}
					}
					//見つかった場合
					if(featureName != null){
						//進捗表示
						measureString0 = "描画 " + (indexFile + 1) + "/" + arrayShpFile.length + " " + arrayShpFile[indexFile].getName();
						//シェープファイル読み込み
						SHPData shpData = SHPReadAction.readShpFile(arrayShpFile[indexFile], appMediator);
						//ある場合
						if(shpData != null){
							//有効なレコードの配列
							SHPRecord[] arrayRecord = shpData.getRecordArrayAlive();
							//ある場合
							if(arrayRecord != null){
								//全レコード数
								measureCountAll = arrayRecord.length;
								//レコード毎に
								for(int indexRecord = 0; indexRecord < arrayRecord.length; indexRecord ++){
									//表示現在数
									measureCountCurrent = indexRecord;
									//ライセンス状態により出力するか
									if(Util.isLicense80Output(indexRecord, notLicensed)){
										//処理3
										if(
											! process3(
												false, featureName, arrayRecord[indexRecord], arrayCode2Feature,
												jpgisConvertShp2XmlTheme, encodingTemplate, documentGeomXsd, documentPortXsd,
												arrayLineTemplate, documentPortXsd, hashMapWriter, jpgisWriterNetwork, outputXmlDir, outputXmlFile,
												checkInfo, notLicensed
										)){
											//失敗
											beforeFileOpened = false;
											//ループ終了
											break;
										}
									}
								}
								//ループ終了
								if(! beforeFileOpened) break;
							}
						}
					}
				}
			}
		}
		//ライターが残っていれば後処理
		if(! hashMapWriter.isEmpty()){
			//配列
			Object[] arrayObjWriter = hashMapWriter.values().toArray();
			//並び替え
			Arrays.sort(arrayObjWriter);
			//ライター毎に
			for(int indexWriter = 0; indexWriter < arrayObjWriter.length; indexWriter ++){
				//ライター
				JPGISConvertShp2XmlWriter writerArray0 = (JPGISConvertShp2XmlWriter) arrayObjWriter[indexWriter];
				//クローズ
				writerArray0.close(jpgisWriterNetwork);
				//最後のIDのメッセージ
				landReport.report(Reportable.REPORT, " 最後の地物のID=" + writerArray0.getLastID());
			}
		}
		//エラーで中断の場合
		if(! beforeFileOpened){
			//ダイアログ表示
			appMediator.showWarningDialog(
				"シェープファイルからXMLへ変換",
				"XMLファイル保存でエラーが発生しました。レポートとコマンドプロンプトの内容をお知らせください"
			);
		}
	}
	/**
	  * 処理3
	  */
	private boolean process3(
		boolean dstGeom,
		String featureName,
		SHPRecord shpRecord,
		Code2Feature[] arrayCode2Feature,
		JPGISConvertShp2XmlTheme jpgisConvertShp2XmlTheme,
		String encodingTemplate,
		Document documentGeomXsd,
		Document documentPortXsd,
		String[] arrayLineTemplate,
		Document document,
		HashMap hashMapWriter,
		JPGISWriterNetwork jpgisWriterNetwork,
		File outputXmlDir,
		File outputXmlFile,
		CheckInfo checkInfo,
		boolean notLicensed
	){
		//ランドレポート
		LandReport landReport = appMediator.getLandReport();
		//ファイル名
		String stringFileName;
		//出力ファイルの場合
		if(outputXmlFile != null){
			//出力ファイル名
			stringFileName = (outputXmlFile.getName());
		}
		//出力フォルダの場合
		else{
			//地物名
			stringFileName = featureName;
		}
		//ライターを得る
		JPGISConvertShp2XmlWriter jpgisConvertShp2XmlWriter = (JPGISConvertShp2XmlWriter) hashMapWriter.get(stringFileName);
		//無い場合
		if(jpgisConvertShp2XmlWriter == null){
			//名前空間プレフィックス
			String jpgisNameSpacePrefix = ixdefen.file.jpgis.JPGISUtil.getJpgisNameSpacePrefix(document);
			//図形名前空間プレフィックス
			String geomNameSpacePrefix = null;
			//ある場合
			if(documentGeomXsd != null){
				// Writers are keyed by the output file's name in single-file mode and by the
				// feature name in folder mode. So one file collects every feature in both passes,
				// while folder mode gives each feature its own writer, shared by its geometry and
				// portrayal records. A writer is built and opened on the first record that needs
				// it. The size limit passed to it is the dialog value times 1000 * 1000, so 5
				// becomes 5000000.
				geomNameSpacePrefix = XSDUtil.getTargetNameSpacePrefix(documentGeomXsd);
			}
			//描画名前空間プレフィックス
			String portNameSpacePrefix = null;
			//ある場合
			if(documentPortXsd != null){
				// The portrayal prefix exists only when a portrayal schema was loaded. Every
				// missing prefix is handed to the writer as an empty string rather than null.
				portNameSpacePrefix = XSDUtil.getTargetNameSpacePrefix(documentPortXsd);
			}
			//置換済みテンプレート
			String[] arrayLineReplaced = replaceTemplateXml(arrayLineTemplate, featureName);
			//XML地物作成者
			jpgisConvertShp2XmlWriter = new JPGISConvertShp2XmlWriter(
				featureName,
				encodingTemplate,
				jpgisNameSpacePrefix != null ? jpgisNameSpacePrefix : "",
				geomNameSpacePrefix != null ? geomNameSpacePrefix : "",
				portNameSpacePrefix != null ? portNameSpacePrefix : "",
				arrayLineReplaced,
				jpgisConvertShp2XmlDialog.getBeginID(),
				jpgisConvertShp2XmlDialog.getIdDigit(),
				jpgisConvertShp2XmlDialog.getFileSize() * 1000 * 1000,
				landReport
			);
			//名前マップに蓄積
			hashMapWriter.put((stringFileName), jpgisConvertShp2XmlWriter);
			//ライター開く
			jpgisConvertShp2XmlWriter.open(outputXmlDir, outputXmlFile);
		}
		//処理0
		return jpgisConvertShp2XmlWriter.processFeature0(
			featureName,
			shpRecord,
			dstGeom,
			jpgisConvertShp2XmlTheme,
			document,
			jpgisWriterNetwork
		);
	}
	/**
	  * スキーマファイルを読む
	  * @return non-null=読めた, null=読めなかった
	  */
	private Document readSchemaXsd(boolean dstGeom){
		//ランドレポート
		LandReport landReport = appMediator.getLandReport();
		//ランドメインフレーム
		LandFrame landFrame = appMediator.getLandFrame();
		//スキーマファイル名
		String stringFileSchemaXsd = dstGeom ? jpgisConvertShp2XmlDialog.getSchemaGeom() : jpgisConvertShp2XmlDialog.getSchemaPort();
		//描画スキーマは無指定でもよい
		if(! dstGeom && (stringFileSchemaXsd == null || stringFileSchemaXsd.length() == 0)){
			// A blank portrayal schema name is allowed and returns null with no report. A blank
			// geometry schema name is not special-cased here and goes on to the file read.
			return null;
		}
		//ファイル
		File fileSchemaXsd = new File(stringFileSchemaXsd);
		//メッセージ
		landReport.report(Reportable.REPORT, fileSchemaXsd.getAbsolutePath() + "リード開始");
		// Namespace awareness is needed because the target-namespace prefixes later taken from
		// these documents rely on namespace information in the DOM.
		try{
			//ドキュメントビルダーファクトリ
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			//名前空間認識する
			documentBuilderFactory.setNamespaceAware(true);
			//空白無視
			documentBuilderFactory.setIgnoringElementContentWhitespace(true);
			//外部エンティティを読まない
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Together with the external general entity setting above, these two settings keep the
			// parser from loading external parameter entities or an external DTD referenced by the
			// schema file.
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This feature name is specific to the Apache parser; it is set inside the same try,
			// so a parser that rejects it raises ParserConfigurationException and the schema is
			// reported as unreadable.
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			//ドキュメントビルダー
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			//エラーハンドラ
			ErrorProcess errorProcess = new ErrorProcess(landReport);
			//エラーハンドラ
			documentBuilder.setErrorHandler(errorProcess);
			//ファイル入力
			FileInputStream fileInputStream = new FileInputStream(fileSchemaXsd);
			//プログレスモニター
			ProgressMonitorInputStream progressMonitorInputStream =
				new ProgressMonitorInputStream(
					landFrame,
					"リード" + fileSchemaXsd.getAbsolutePath(),
					fileInputStream
			);
			//バッファ
			BufferedInputStream bufferedInputStream = new BufferedInputStream(progressMonitorInputStream);
			//入力ソース
			InputSource inputSource = new InputSource(bufferedInputStream);
			//システムID
			inputSource.setSystemId(fileSchemaXsd.getAbsolutePath());
			//モニターを取得
			progressMonitorInputStream.getProgressMonitor();
			//XMLドキュメント作成
			Document document = documentBuilder.parse(inputSource);
			//クローズ
			bufferedInputStream.close();
			//ドキュメントがnullの場合
			if(document == null){
				//呼出しトレース表示
				Chk.wrt("JPGISConvertShp2XmlAction::readSchemaXsd null document");
				//null返す
				return null;
			}
			//メッセージ
			landReport.report(Reportable.REPORT, fileSchemaXsd.getAbsolutePath() + "リード終了");
			//ドキュメント返す
			return document;
		}
		//IOExceptionの場合
		catch(IOException ie){
			// Every failure path reports a warning and returns null. For the geometry schema that
			// ends the run in process2; for the portrayal schema the run carries on as if none had
			// been given.
			landReport.report(Reportable.WARNING, fileSchemaXsd.getAbsolutePath() + "のリードでIOExceptionが発生しました");
			//null返す
			return null;
		}
		//パーサコンフィグレイション
		catch(ParserConfigurationException pce){
			// Thrown when the factory cannot supply a builder with the requested features; handled
			// like any other read failure.
			landReport.report(Reportable.WARNING, fileSchemaXsd.getAbsolutePath() + "のリードでParserConfigurationExceptionが発生しました");
			//null返す
			return null;
		}
		//ＳＡＸ例外の場合
		catch(SAXException se){
			// Fatal parse errors reach here as well, because ErrorProcess.fatalError reports them
			// and then rethrows.
			landReport.report(Reportable.WARNING, fileSchemaXsd.getAbsolutePath() + "のリードでSAXExceptionが発生しました");
			//null返す
			return null;
		}
	}
	/**
	  * エラーハンドラ(このクラス内だけで使用)
	  */
	private static class ErrorProcess implements ErrorHandler{
		//報告先
		private Reportable reportable;
		/**
		  * コンストラクタ
		  */
		ErrorProcess(Reportable reportable){
			// The report target receives every parser message; in this class it is the LandReport.
			this.reportable = reportable;
		}
		/**
		  * 警告
		  */
		public void warning(SAXParseException exception) throws SAXException{
			// Warnings are logged at the plain REPORT level and parsing continues.
			report(Reportable.REPORT, "Warning", exception);
		}
		/**
		  * エラー
		  */
		public void error(SAXParseException exception) throws SAXException{
			// Recoverable errors are logged as warnings but not thrown, so parsing still finishes
			// and may return a document.
			report(Reportable.WARNING, "Error", exception);
		}
		/**
		  * 致命的エラー
		  */
		public void fatalError(SAXParseException exception) throws SAXException{
			// A fatal error is logged with its position first, then rethrown so that parse aborts
			// and readSchemaXsd takes its SAXException branch.
			report(Reportable.WARNING, "致命的なエラー", exception);
			// Rethrowing is what stops the parse; returning normally from a fatal error would
			// leave the parser state undefined.
			throw exception;
		}
		/**
		  * 報告
		  */
		private void report(int warningErrorFatal, String string, SAXParseException saxparseexception){
			//カラム番号
			int columnIndex = saxparseexception.getColumnNumber();
			//フレームに表示
			reportable.report(
				warningErrorFatal,
				"[" + string + ":" + saxparseexception.getLineNumber() + "行目" +
					(columnIndex > 0 ? "," + columnIndex + "カラム目]" : "]")
			);
			//フレームに表示
			reportable.report(warningErrorFatal, saxparseexception.getMessage());
		}
	}
	/**
	  * シェープファイル名、シェープ形状、地物名、用途・描画のリード
	  * @return non-null = 読めた, null=エラー発生（エラーレポート表示済み）
	  */
	private Code2Feature[] readCodeFeatureCsv(Document documentGeomXsd, Document documentPortXsd){
		//ランドレポート
		LandReport landReport = appMediator.getLandReport();
		//シェープファイルＣＳＶ
		String stringFileCsv = jpgisConvertShp2XmlDialog.getShapeFeatureCsv();
		//ファイル
		File fileCsv = new File(stringFileCsv);
		//ＣＳＶファイルデータ
		CSVData csvData = new CSVData();
		//リード
		if(! csvData.readCsvFile(fileCsv.getAbsolutePath(), fileCsv.getName(), landReport)){
			return null;
		}
		//メッセージ
		landReport.report(Reportable.REPORT, fileCsv.getAbsolutePath());
		//メッセージ
		landReport.report(Reportable.REPORT, "シェープファイル名,シェープタイプ,XMLの地物名,応用・描画,XSDのタイプ,XSDの図形タイプ");
		//行数
		int csvDataRowCount = csvData.getRowCount();
		//対応構造の配列
		ArrayList arrayListCode2Feature = new ArrayList(csvDataRowCount);
		//第１行は無視（インデクスが１からはじまる）
		for(int indexRow = 1; indexRow < csvDataRowCount; indexRow ++){
			//４列以上あること
			if(csvData.getColumnCount(indexRow) >= 4){
				//ファイル名
				String stringFileName = csvData.getString(indexRow, 0);
				//シェープタイプ(日本語)
				String stringJpShapeType = csvData.getString(indexRow, 1);
				//地物名
				String stringFeatureName = csvData.getString(indexRow, 2);
				//用途・描画
				String strgeomFlag = csvData.getString(indexRow, 3);
				//ファイル名
				String stringFileNameExt = stringFileName;
				//無い場合
				if(stringJpShapeType == null || stringJpShapeType.length() == 0){
					//エラー報告
					landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "の" + (indexRow + 1) + "行2列が空白です");
					//終了
					return null;
				}
				//拡張子正規化
				stringFileNameExt = StringUtil.appendExtension(stringFileNameExt, "shp", true);
				//シェープ形状
				int shapeType;
				//ポリゴンの場合
				if(stringJpShapeType.compareTo("ポリゴン") == 0){
					shapeType = 5;
				}
				//ポリラインの場合
				else if(stringJpShapeType.compareTo("ポリライン") == 0){
					shapeType = 3;
				}
				//ポイントの場合
				else if(stringJpShapeType.compareTo("ポイント") == 0){
					shapeType = 1;
				}
				//エラー
				else{
					//エラー報告
					landReport.report(
						Reportable.WARNING,
						fileCsv.getAbsolutePath() + "の" + (indexRow + 1) + "行2列は「ポリゴン」「ポリライン」「ポイント」以外になっています"
					);
					//終了
					return null;
				}
				//無い場合
				if(stringFeatureName == null || stringFeatureName.length() == 0){
					//エラー報告
					landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "の" + (indexRow + 1) + "行3列が空白です");
					//終了
					return null;
				}
				//用途・描画
				int processGeomInt = StringUtil.parseInt(strgeomFlag);
				//エラーの場合
				if(processGeomInt != 0 && processGeomInt != 1){
					//エラー報告
					landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "の" + (indexRow + 1) + "行4列が「0」「1」ではありません");
					//終了
					return null;
				}
				//整数でない場合
				if(! StringUtil.isIntegerNumber(strgeomFlag)){
					//エラー報告
					landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "の" + (indexRow + 1) + "行4列は整数ではありません");
					//終了
					return null;
				}
				//用途・描画フラグ(0=用途, 1=描画)
				boolean dstGeom = (processGeomInt == 0);
				//図形用か、描画スキーマがある場合
				if(dstGeom || documentPortXsd != null){
					//スキーマ
					Document documentSchemaXsd = dstGeom ? documentGeomXsd : documentPortXsd;
					//メッセージ用
					String stringXsdFilenameJp = dstGeom ? "図形スキーマファイル" : "描画スキーマファイル";
					//地物名
					String stringFeatureNameXsd = stringFeatureName;
					//ドキュメントから名前で検索
					Element elementFeature =
						XSDUtil.searchElementByAttribute(
							documentSchemaXsd.getDocumentElement(),
							LOCAL_NAME_ELEMENT,
							ATTR_NAME_NAME,
							stringFeatureNameXsd
					);
					//無い場合
					if(elementFeature == null){
						//エラー報告
						landReport.report(
							Reportable.WARNING,
							fileCsv.getAbsolutePath() + "の" + (indexRow + 1) + "行3列の地物名[" + stringFeatureNameXsd + "]が" + stringXsdFilenameJp + "にありません"
						);
						//終了
						return null;
					}
					//タイプ名を得る
					String stringTypeName = XSDUtil.getTypeNameFromElement(elementFeature);
					//無い場合
					if(stringTypeName == null){
						//エラー報告
						landReport.report(
							Reportable.WARNING,
							fileCsv.getAbsolutePath() + "の" + (indexRow + 1) + "行3列の地物名[" + stringFeatureNameXsd + "]のタイプ名が" + stringXsdFilenameJp + "にありません"
						);
						//終了
						return null;
					}
					//コンプレックスタイプを得る
					Element elementComplexType =
						XSDUtil.searchElementByAttribute(
							documentSchemaXsd.getDocumentElement(),
							LOCAL_NAME_COMPLEX_TYPE,
							ATTR_NAME_NAME,
							stringTypeName
					);
					//無い場合
					if(elementComplexType == null){
						//エラー報告
						landReport.report(
							Reportable.WARNING,
							fileCsv.getAbsolutePath() + "の" + (indexRow + 1) + "行3列の地物名[" + stringFeatureNameXsd + "]のcomplexTypeが" + stringXsdFilenameJp + "にありません"
						);
						//終了
						return null;
					}
					//構成要素
					Element[] arrayElement = XSDUtil.listupElementFromComplexType(elementComplexType, documentSchemaXsd);
					//無い場合
					if(arrayElement == null){
						//エラー報告
						landReport.report(
							Reportable.WARNING,
							fileCsv.getAbsolutePath() + "の" + (indexRow + 1) + "行3列の地物名[" + stringFeatureNameXsd + "]のcomplexTypeの構成要素がありません"
						);
						//終了
						return null;
					}
					//JPGIS図形タイプコード
					int jpgisGmCode = ixdefen.file.jpgis.JPGISUtil.getGeometryTypeCode(arrayElement);
					//図形タイプ名
					String jpgisGeometryTypeJp = JPGISInfo.getTypeName(jpgisGmCode);
					//メッセージ
					landReport.report(
						Reportable.REPORT,
						stringFileName + "," + stringJpShapeType + "," + stringFeatureName + "," + strgeomFlag + "," + stringTypeName + "," + (jpgisGeometryTypeJp != null ? jpgisGeometryTypeJp : "")
					);
					//蓄積
					arrayListCode2Feature.add(
						new Code2Feature(stringFileNameExt, shapeType, stringFeatureNameXsd, dstGeom, jpgisGmCode, elementFeature, elementComplexType, arrayElement)
					);
				}
			}
		}
		//有効なデータ数
		int countValidData = arrayListCode2Feature.size();
		//１件も無い場合
		if(countValidData == 0){
			//エラー報告
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "に有効なデータはありません");
			//終了
			return null;
		}
		//有効なデータの配列
		Object[] arrayObjCode2Feature = arrayListCode2Feature.toArray();
		//対応構造の配列
		Code2Feature[] arrayCode2Feature = new Code2Feature[countValidData];
		//コピー
		System.arraycopy(arrayObjCode2Feature, 0, arrayCode2Feature, 0, arrayObjCode2Feature.length);
		//メッセージ
		landReport.report(Reportable.REPORT, fileCsv.getAbsolutePath() + "リード");
		//返す
		return arrayCode2Feature;
	}
	/**
	  * 地物毎の構造のセットアップ
	  */
	private Feature2Code[] createFeature2Code(Code2Feature[] arrayCode2Feature){
		//ランドレポート
		LandReport landReport = appMediator.getLandReport();
		//無い場合
		if(arrayCode2Feature == null || arrayCode2Feature.length < 0){
			//呼出しトレース表示
			ErrorLog.println("JPGISConvertShp2XmlAction::createFeature2Code null code2Feature");
			//戻る
			return null;
		}
		//地物名毎の構造
		HashMap hashMapFeature2Code = new HashMap(arrayCode2Feature.length);
		//コード毎に
		for(int indexCode = 0; indexCode < arrayCode2Feature.length; indexCode ++){
			//地物名で検索
			Feature2Code feature2Code = (Feature2Code) hashMapFeature2Code.get(arrayCode2Feature[indexCode].featureName);
			//既にある場合
			if(feature2Code != null){
				//追加
				feature2Code.addCode2Feature(arrayCode2Feature[indexCode]);
			}
			//ない場合
			else{
				//Feature2Code作る
				feature2Code = new Feature2Code(
					arrayCode2Feature[indexCode].featureName,
					arrayCode2Feature[indexCode].jpgisGmCode,
					arrayCode2Feature[indexCode].elementName,
					arrayCode2Feature[indexCode].elementType,
					arrayCode2Feature[indexCode].elementList,
					arrayCode2Feature[indexCode]
				);
				//蓄積
				hashMapFeature2Code.put(arrayCode2Feature[indexCode].featureName, feature2Code);
			}
		}
		//マップの値配列を得る
		Object[] arrayObjFeature2Code = hashMapFeature2Code.values().toArray();
		//地物毎の構造の配列
		Feature2Code[] arrayFeature2Code = new Feature2Code[arrayObjFeature2Code.length];
		//コピー
		System.arraycopy(arrayObjFeature2Code, 0, arrayFeature2Code, 0, arrayObjFeature2Code.length);
		//地物毎に
		for(int indexFeature = 0; indexFeature < arrayFeature2Code.length; indexFeature ++){
			//セットアップ
			arrayFeature2Code[indexFeature].setUp();
		}
		//メッセージ
		landReport.report(Reportable.REPORT, "XMLの地物とシェープデータの対応...");
		//地物毎に
		for(int indexArrayFeature2Code = 0; indexArrayFeature2Code < arrayFeature2Code.length; indexArrayFeature2Code ++){
			//メッセージ
			landReport.report(Reportable.REPORT, (arrayFeature2Code[indexArrayFeature2Code].featureName) + "," +  (JPGISInfo.getTypeName(arrayFeature2Code[indexArrayFeature2Code].jpgisGmCode)));
			//シェープファイル毎に
			for(int indexCode2Feature = 0; indexCode2Feature < arrayFeature2Code[indexArrayFeature2Code].code2Feature.length; indexCode2Feature ++){
				//メッセージ
				landReport.report(
					Reportable.REPORT,
					"," + (arrayFeature2Code[indexArrayFeature2Code].code2Feature[indexCode2Feature].fileName) + "," +
					(SHPInfo.getShapeTypeName(arrayFeature2Code[indexArrayFeature2Code].code2Feature[indexCode2Feature].shapeType))
				);
			}
		}
		//返す
		return arrayFeature2Code;
	}
	/**
	  * テンプレートの置換
	  */
	private String[] replaceTemplateXml(String[] arrayInputLine, String featureName){
		//処理行対象配列
		String[] arrayValueLine = new String[arrayInputLine.length];
		//テンプレートコピー
		System.arraycopy(arrayInputLine, 0, arrayValueLine, 0, arrayInputLine.length);
		// The clock is read once below, so the date and the timestamp put into one writer's header
		// describe the same instant. Each new writer calls this method again and gets its own
		// time. Substitution replaces every occurrence of each tag on every line, in the order
		// date, timestamp, feature name, coordinate system number.
		Runtime.getRuntime();
		//現在時刻
		long currentTimeMillis = System.currentTimeMillis();
		//日付
		Date date = new Date(currentTimeMillis);
		//グレゴリオ暦
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		//日付設定
		gregorianCalendar.setTime(date);
		//表示日付(YYYY-MM-DD)
		String stringYyyyMmDd =
			//年
			"" + gregorianCalendar.get(GregorianCalendar.YEAR) + "-" +
			//月(１月=0なので+1の必要がある)
			Fmt.fmtZero(gregorianCalendar.get(GregorianCalendar.MONTH) + 1, 2) + "-" +
			//日
			Fmt.fmtZero(gregorianCalendar.get(GregorianCalendar.DATE), 2);
		//処理行
		for(int indexLine = 0; indexLine < arrayValueLine.length; indexLine ++){
			//タグがある場合
			if(arrayValueLine[indexLine].indexOf(TEMPLATE_PROCESS_DATE) >= 0){
				//表示日付(YYYY-MM-DD)
				arrayValueLine[indexLine] = arrayValueLine[indexLine].replaceAll(TEMPLATE_PROCESS_DATE, "" + stringYyyyMmDd);
			}
		}
		//タイムスタンプ(YYYY-MM-DDTHH:MM:SS)
		String stringTimeStamp =
			//表示日付(YYYY-MM-DD)
			stringYyyyMmDd + "T" +
			//時
			Fmt.fmtZero(
				gregorianCalendar.get(GregorianCalendar.HOUR) + (gregorianCalendar.get(GregorianCalendar.AM_PM) == GregorianCalendar.PM ? 12 : 0),
				2
			) + ":" +
			//分
			Fmt.fmtZero(
				gregorianCalendar.get(GregorianCalendar.MINUTE),
				2
			) + ":" +
			//秒
			Fmt.fmtZero(
				gregorianCalendar.get(GregorianCalendar.SECOND),
				2
			);
		//処理行
		for(int indexLine = 0; indexLine < arrayValueLine.length; indexLine ++){
			//タグがある場合
			if(arrayValueLine[indexLine].indexOf(TEMPLATE_TIME_STAMP) >= 0){
				//タイムスタンプ(YYYY-MM-DDTHH:MM:SS)
				arrayValueLine[indexLine] = arrayValueLine[indexLine].replaceAll(TEMPLATE_TIME_STAMP, "" + stringTimeStamp);
			}
		}
		//処理行
		for(int indexLine = 0; indexLine < arrayValueLine.length; indexLine ++){
			//タグがある場合
			if(arrayValueLine[indexLine].indexOf(TEMPLATE_FEATURE_NAME) >= 0){
				//地物名
				arrayValueLine[indexLine] = arrayValueLine[indexLine].replaceAll(TEMPLATE_FEATURE_NAME, featureName);
			}
		}
		//座標系
		int systemNumber = jpgisConvertShp2XmlDialog.getSystemNumber();
		//処理行
		for(int indexLine = 0; indexLine < arrayValueLine.length; indexLine ++){
			//タグがある場合
			if(arrayValueLine[indexLine].indexOf(TEMPLATE_COORDINATE_NUMBER) >= 0){
				//座標系
				arrayValueLine[indexLine] = arrayValueLine[indexLine].replaceAll(TEMPLATE_COORDINATE_NUMBER, Integer.toString(systemNumber));
			}
		}
		//配列を返す
		return arrayValueLine;
	}
	/**
	  * テンプレートファイルのリード
	  * @return non-null=リード終了, null=読めなかった
	  */
	private String[] readTemplateXml(){
		//ランドレポート
		LandReport landReport = appMediator.getLandReport();
		//テンプレートファイル
		String stringFileTemplate = jpgisConvertShp2XmlDialog.getTemplateXml();
		//ファイル
		File fileTemplate = new File(stringFileTemplate);
		//ファイルリーダ
		FileReader fileReader;
		//バッファ
		BufferedReader bufferedReader;
		//エンコーディング
		String stringEncoding;
		//最初の行からエンコーディングを得る
		try{
			//ファイルリーダ
			fileReader = new FileReader(fileTemplate);
			//ファイルリーダバッファ
			bufferedReader = new BufferedReader(fileReader);
			//ヘッダ
			String stringHeader = bufferedReader.readLine();
			//ファイルクローズ
			bufferedReader.close();
			//エンコーディング
			stringEncoding = getEncodingFromTemplateXml(stringHeader);
			//無い場合
			if(stringEncoding == null){
				//戻る
				return null;
			}
		}
		//ファイルが無かった場合
		catch(FileNotFoundException fe){
			//エラー報告
			landReport.report(Reportable.WARNING, fileTemplate.getAbsolutePath() + "が見つかりません");
			//戻る
			return null;
		}
		//ＩＯ例外の場合
		catch(IOException ie){
			//エラー報告
			landReport.report(Reportable.WARNING, fileTemplate.getAbsolutePath() + "のリードでエラーが発生しました");
			//戻る
			return null;
		}
		//行の配列
		String[] arrayInputLine = null;
		//エンコーディングを指定して全行を読む
		try{
			//行のリスト
			ArrayList arrayListInputLine = new ArrayList(1000);
			//ファイル入力
			FileInputStream fileInputStream = new FileInputStream(fileTemplate);
			//ファイルリーダ
			InputStreamReader inputStreamReader  = new InputStreamReader(
				fileInputStream, stringEncoding
			);
			//ファイルリーダバッファ
			bufferedReader = new BufferedReader(inputStreamReader);
			//リード
			while(true){
				//ライン
				String stringLine = bufferedReader.readLine();
				//エンドの場合
				if(stringLine == null){
					//ループ終了
					break;
				}
				//配列に蓄積
				arrayListInputLine.add(stringLine);
			}
			//ファイルクローズ
			bufferedReader.close();
			//無い場合
			if(arrayListInputLine.isEmpty()){
				//エラー報告
				landReport.report(Reportable.WARNING, fileTemplate.getAbsolutePath() + "は空白です");
				//戻る
				return null;
			}
			//配列に入れる
			Object[] arrayObjInputLine = arrayListInputLine.toArray();
			//行の配列
			arrayInputLine = new String[arrayObjInputLine.length];
			//コピー
			System.arraycopy(arrayObjInputLine, 0, arrayInputLine, 0, arrayObjInputLine.length);
		}
		//ファイルが無かった場合
		catch(FileNotFoundException fe){
			//エラー報告
			landReport.report(Reportable.WARNING, fileTemplate.getAbsolutePath() + "が見つかりません");
			//戻る
			return null;
		}
		//ＩＯ例外の場合
		catch(IOException ie){
			//エラー報告
			landReport.report(Reportable.WARNING, fileTemplate.getAbsolutePath() + "のリードでエラーが発生しました");
			//戻る
			return null;
		}
		//テンプレートタグ確認
		boolean checkGEOM_BEGIN = false;
		//テンプレートタグ確認
		boolean checkGEOM_CONTENT = false;
		//テンプレートタグ確認
		boolean checkGEOM_END = false;
		//テンプレートタグ確認
		boolean checkPORT_BEGIN = false;
		//テンプレートタグ確認
		boolean checkPORT_CONTENT = false;
		//テンプレートタグ確認
		boolean checkPORT_END = false;
		//処理行
		for(int indexLine = 0; indexLine < arrayInputLine.length; indexLine ++){
			//図形共通開始
			if(
				arrayInputLine[indexLine] != null &&
				arrayInputLine[indexLine].indexOf(TEMPLATE_GEOM_BEGIN) >= 0
			){
				// Each tag may sit on any line and may occur more than once; the scan only records
				// that it occurs somewhere.
				checkGEOM_BEGIN = true;
			}
			//図形要素
			if(
				arrayInputLine[indexLine] != null &&
				arrayInputLine[indexLine].indexOf(TEMPLATE_GEOM_CONTENT) >= 0
			){
				// Geometry content tag found; presence is all that is checked here, not its
				// position relative to the begin and end tags.
				checkGEOM_CONTENT = true;
			}
			//図形共通終了
			if(
				arrayInputLine[indexLine] != null &&
				arrayInputLine[indexLine].indexOf(TEMPLATE_GEOM_END) >= 0
			){
				// Geometry end tag found.
				checkGEOM_END = true;
			}
			//描画共通開始
			if(
				arrayInputLine[indexLine] != null &&
				arrayInputLine[indexLine].indexOf(TEMPLATE_PORT_BEGIN) >= 0
			){
				// The portrayal tags are required even when no portrayal schema is given, so every
				// template must carry all six tags.
				checkPORT_BEGIN = true;
			}
			//描画要素
			if(
				arrayInputLine[indexLine] != null &&
				arrayInputLine[indexLine].indexOf(TEMPLATE_PORT_CONTENT) >= 0
			){
				// Portrayal content tag found.
				checkPORT_CONTENT = true;
			}
			//描画共通終了
			if(
				arrayInputLine[indexLine] != null &&
				arrayInputLine[indexLine].indexOf(TEMPLATE_PORT_END) >= 0
			){
				// Portrayal end tag found; the checks after the loop reject the template at the
				// first tag, in declaration order, that never appeared.
				checkPORT_END = true;
			}
		}
		//テンプレートタグ確認
		if(! checkGEOM_BEGIN){
			//エラー報告
			landReport.report(
				Reportable.WARNING,
				(fileTemplate.getAbsolutePath()) + "の中に「" + TEMPLATE_GEOM_BEGIN + "」の文字がありません"
			);
			//戻る
			return null;
		}
		//テンプレートタグ確認
		if(! checkGEOM_CONTENT){
			//エラー報告
			landReport.report(
				Reportable.WARNING,
				(fileTemplate.getAbsolutePath()) + "の中に「" + TEMPLATE_GEOM_CONTENT + "」の文字がありません"
			);
			//戻る
			return null;
		}
		//テンプレートタグ確認
		if(! checkGEOM_END){
			//エラー報告
			landReport.report(
				Reportable.WARNING,
				(fileTemplate.getAbsolutePath()) + "の中に「" + TEMPLATE_GEOM_END + "」の文字がありません"
			);
			//戻る
			return null;
		}
		//テンプレートタグ確認
		if(! checkPORT_BEGIN){
			//エラー報告
			landReport.report(
				Reportable.WARNING,
				(fileTemplate.getAbsolutePath()) + "の中に「" + TEMPLATE_PORT_BEGIN + "」の文字がありません"
			);
			//戻る
			return null;
		}
		//テンプレートタグ確認
		if(! checkPORT_CONTENT){
			//エラー報告
			landReport.report(
				Reportable.WARNING,
				(fileTemplate.getAbsolutePath()) + "の中に「" + TEMPLATE_PORT_CONTENT + "」の文字がありません"
			);
			//戻る
			return null;
		}
		//テンプレートタグ確認
		if(! checkPORT_END){
			//エラー報告
			landReport.report(
				Reportable.WARNING,
				(fileTemplate.getAbsolutePath()) + "の中に「" + TEMPLATE_PORT_END + "」の文字がありません"
			);
			//戻る
			return null;
		}
		//テンプレートの行を返す
		return arrayInputLine;
	}
	/**
	  * テンプレートファイルの最初の行からエンコーディングを得る
	  */
	private String getEncodingFromTemplateXml(String stringHeader){
		//ランドレポート
		LandReport landReport = appMediator.getLandReport();
		//encoding検出
		int startIndex;
		//encodingの位置
		startIndex = stringHeader.indexOf(ATTR_NAME_ENCODING);
		//ない場合
		if(startIndex < 0){
			//エラー報告
			landReport.report(
				Reportable.WARNING,
				(jpgisConvertShp2XmlDialog.getTemplateXml()) + "の最初の行に[" + ATTR_NAME_ENCODING + "]がありません"
			);
			//戻る
			return null;
		}
		//encoding=" の後を切り出す
		String stringDoubleQuote = stringHeader.substring(startIndex + ATTR_NAME_ENCODING.length() + 2, stringHeader.length());
		//閉じる引用符検出
		int startIndex2 = stringDoubleQuote.indexOf('"');
		//ない場合
		if(startIndex2 < 0){
			//エラー報告
			landReport.report(
				Reportable.WARNING,
				(jpgisConvertShp2XmlDialog.getTemplateXml()) + "の最初の行の[" + ATTR_NAME_ENCODING + "]が解読できません"
			);
			//戻る
			return null;
		}
		//データ切り出し
		String stringEncoding = stringDoubleQuote.substring(0, startIndex2);
		//返す
		return stringEncoding;
	}
	/**
	  * フォルダ内のシェープファイルの一覧
	  * @return non-null=ある, null=無い（エラーレポート表示済み）
	  */
	private File[] listupShpFiles(File dirInputShp){
		//ランドレポート
		LandReport landReport = appMediator.getLandReport();
		//ファイル一覧
		File[] arrayFile = dirInputShp.listFiles();
		//無い場合
		if(arrayFile == null || arrayFile.length == 0){
			//エラー報告
			landReport.report(Reportable.WARNING, dirInputShp + "にファイルがありません");
			//戻る
			return null;
		}
		//シェープファイルのリスト
		ArrayList arrayListShpFile = new ArrayList(arrayFile.length);
		//ファイル毎に
		for(int indexFile = 0; indexFile < arrayFile.length; indexFile ++){
			//拡張子
			String fileExtension = StringUtil.getFileExtension(arrayFile[indexFile].getName());
			//shpの場合
			if(fileExtension != null && fileExtension.compareTo("shp") == 0){
				// Only names whose extension string equals shp are kept, in the order listFiles
				// returned them. That order sets the order of both write passes and of the
				// progress text.
				arrayListShpFile.add(arrayFile[indexFile]);
			}
		}
		//無い場合
		if(arrayListShpFile.isEmpty()){
			//エラー報告
			landReport.report(Reportable.WARNING, dirInputShp + "には拡張子[shp]のファイルがありません");
			//戻る
			return null;
		}
		//配列
		Object[] arrayObjShpFile = arrayListShpFile.toArray();
		//シェープファイルの配列
		File[] arrayShpFile = new File[arrayObjShpFile.length];
		//コピー
		System.arraycopy(arrayObjShpFile, 0, arrayShpFile, 0, arrayObjShpFile.length);
		//返す
		return arrayShpFile;
	}
	/**
	  * 矩形ポリゴンをJP_RectifiedGridとして出力する
	  */
	private boolean processRectifiedGrid(
		boolean dstGeom,
		String featureName,
		SHPRecord[] arrayRecord,
		Code2Feature[] arrayCode2Feature,
		JPGISConvertShp2XmlTheme jpgisConvertShp2XmlTheme,
		String encodingTemplate,
		Document documentGeomXsd,
		Document documentPortXsd,
		String[] arrayLineTemplate,
		Document document,
		HashMap hashMapWriter,
		JPGISWriterNetwork jpgisWriterNetwork,
		File outputXmlDir,
		File outputXmlFile,
		CheckInfo checkInfo,
		boolean notLicensed
	){
		//ランドレポート
		LandReport landReport = appMediator.getLandReport();
		//シェープデータ
		SHPData shpData = arrayRecord[0].getShpData();
		//ポリゴンでない場合
		if(! shpData.isPolygon()){
			//エラー報告
			landReport.report(Reportable.WARNING, shpData.getFullName() + "はポリゴンではないのでJP_RectifiedGridに変換できません");
			//失敗
			return false;
		}
		//成功の場合true
		boolean success = true;
		//データセットの配列
		DataSet[] arrayDataSet = new DataSet[arrayRecord.length];
		//レコード毎に
		for(int indexRecord = 0; indexRecord < arrayRecord.length; indexRecord ++){
			//最初の有効なポリゴン
			SHPPolyline shpPolyline = (SHPPolyline) arrayRecord[indexRecord].getFirstAliveElem();
			//無い場合
			if(shpPolyline == null){
				//エラー報告
				landReport.report(Reportable.WARNING, shpData.getFullName() + "の" + (indexRecord + 1) + "番目のレコードにポリゴンがありません");
				//失敗
				success = false;
			}
			//矩形でない場合
			else if(! Geom2d.isRectangle(shpPolyline.getCount(), shpPolyline.getX(), shpPolyline.getY())){
				//エラー報告
				landReport.report(Reportable.WARNING, shpData.getFullName() + "の" + (indexRecord + 1) + "番目のレコードにポリゴンは矩形ではありません");
				//失敗
				success = false;
			}
			//矩形の場合
			else{
				//外接矩形
				Rect2d rect2d = new Rect2d();
				// The bounding box of a rectangle's vertices is the rectangle itself. A DataSet is
				// created only for records that pass both checks, and the early return after the
				// loop ensures the sort never meets an unfilled slot.
				rect2d.expand(shpPolyline.getCount(), shpPolyline.getX(), shpPolyline.getY());
				//データセット
				arrayDataSet[indexRecord] = new DataSet(arrayRecord[indexRecord], rect2d);
			}
		}
		//失敗の場合
		if(! success) return false;
		//面積の大きい順に並び替え
		Arrays.sort(arrayDataSet);
		//属性名
		String[] fieldNames = shpData.getDbfData().getFieldNames();
		//レコードの名前
		String[] arrayRecordName = new String[fieldNames.length];
		//レコードのタイプコード
		int[] arrayTypeCode = new int[fieldNames.length];
		//属性のインデックス
		int[] arrayFieldIndex = new int[fieldNames.length];
		//レコード項目数
		int countRecordField = 0;
		//属性毎に
		for(int indexField = 0; indexField < fieldNames.length; indexField ++){
			//テーマの行
			int recordAttributeRow = jpgisConvertShp2XmlTheme.getRecordAttributeRow(featureName, fieldNames[indexField]);
			//ある場合
			if(recordAttributeRow >= 0){
				//名前
				arrayRecordName[countRecordField] = jpgisConvertShp2XmlTheme.getCommandString(recordAttributeRow, 1);
				//タイプコード
				arrayTypeCode[countRecordField] = JPGISInfo.getTypeCode(jpgisConvertShp2XmlTheme.getCommandString(recordAttributeRow, 4));
				//有効な場合
				if(arrayRecordName[countRecordField] != null && arrayRecordName[countRecordField].length() > 0 && arrayTypeCode[countRecordField] != 0){
					// arrayFieldIndex maps each compacted position back to the DBF column. With
					// fields A, B and C where only A and C have a theme row, a name in column 1
					// and a non-zero type from column 4, the names fill positions 0 and 1 and the
					// indexes become 0 and 2.
					arrayFieldIndex[countRecordField] = indexField;
					// countRecordField counts only accepted fields, so the three arrays hold
					// meaningful data in their first countRecordField slots only.
					countRecordField ++;
				}
			}
		}
		//無い場合
		if(countRecordField == 0){
			//エラー報告
			landReport.report(Reportable.WARNING, "JP_RectifiedGridのJP_Cellから参照するRecordの定義がありません");
			//失敗
			return false;
		}
		//レコードの名前(空白区切り)
		String recordNames;
		//複数の場合
		if(countRecordField != 1){
			// Several fields are joined with single spaces in field order, for example height and
			// landuse give "height landuse". The values string built for each cell later uses the
			// same order.
			recordNames = arrayRecordName[0];
			// Starts at 1 because the first name seeds the string without a leading space.
			for(int indexField = 1; indexField < countRecordField; indexField ++){
				// Concatenation in a loop is fine here since the field count is small.
				recordNames = recordNames + " " + arrayRecordName[indexField];
			}
			//タイプコードがすべて同じか
			boolean allType1 = true;
			// Each flag starts true and stays true only when every accepted field has that one
			// type code.
			boolean allType4 = true;
			// Cleared by any field whose code is 1, 2 or another value.
			boolean allType2 = true;
			// One pass over the accepted fields settles all three flags together.
			for(int indexField = 0; indexField < countRecordField; indexField ++){
				// Codes 1, 2 and 4 each clear the two other flags; any other code clears all
				// three.
				switch(arrayTypeCode[indexField]){
				// A code 1 field rules out the all-4 and all-2 cases.
				case 1:
					// Cleared by this field.
					allType4 = false;
					// Cleared by this field.
					allType2 = false;
					break;
				// A code 2 field rules out the all-1 and all-4 cases.
				case 2:
					// Cleared by this field.
					allType1 = false;
					// Cleared by this field.
					allType4 = false;
					break;
				// A code 4 field rules out the all-1 and all-2 cases.
				case 4:
					// Cleared by this field.
					allType1 = false;
					// Cleared by this field.
					allType2 = false;
					break;
				// Any other code means no single shared type among the three.
				default:
					// Cleared by this field.
					allType1 = false;
					// Cleared by this field.
					allType4 = false;
					// Cleared by this field.
					allType2 = false;
					break;
				}
			}
		}
		//１個の場合
		else{
			// A single field needs no separator, so its name is the whole record name list.
			recordNames = arrayRecordName[0];
			// Read from the first slot, which holds the only accepted field.
			int typeCode = arrayTypeCode[0];
		}
		//有効な項目数に縮める
		String[] arrayRecordNameValid = Util.changeArraySize(arrayRecordName, countRecordField);
		// Trimmed to countRecordField so the writer receives names, types and column indexes of
		// equal length with no empty tail.
		int[] arrayTypeCodeValid = Util.changeArraySize(arrayTypeCode, countRecordField);
		// These column indexes are what each cell reads its attribute values through.
		int[] arrayFieldIndexValid = Util.changeArraySize(arrayFieldIndex, countRecordField);
		//レコードタイプ
		String recordType = "record_type1";
		//セルの大きさ(最も小さい矩形から)
		double cellWidth = arrayDataSet[arrayDataSet.length - 1].rect2d.maxX - arrayDataSet[arrayDataSet.length - 1].rect2d.minX;
		// After the descending-area sort the last DataSet is the smallest rectangle, and it sets
		// the cell size. cellHeight is minY - maxY, so it is negative for any cell with height:
		// rows count downward from a grid's top edge, maxY. A cell from y 0 to 10 gives -10.
		double cellHeight = arrayDataSet[arrayDataSet.length - 1].rect2d.minY - arrayDataSet[arrayDataSet.length - 1].rect2d.maxY;
		//最も大きい矩形はグリッド
		Rect2d rect2dFirst = arrayDataSet[0].rect2d;
		// The largest rectangle is always a grid, with its origin at its top-left corner (minX,
		// maxY).
		arrayDataSet[0].jpgisRectifiedGrid = new JPGISRectifiedGrid(rect2dFirst.minX, rect2dFirst.maxY, cellWidth, cellHeight);
		//残りの矩形毎に
		for(int indexSet = 1; indexSet < arrayDataSet.length; indexSet ++){
			//矩形
			Rect2d rect2dCell = arrayDataSet[indexSet].rect2d;
			//中心
			double centerX = (rect2dCell.minX + rect2dCell.maxX) / 2.0;
			// A rectangle belongs to a grid when its centre lies inside it. Only earlier entries,
			// which are equal or larger in area, are tried, and the loop does not stop at the
			// first match. A rectangle inside several overlapping grids is therefore added as a
			// cell to each of them.
			double centerY = (rect2dCell.minY + rect2dCell.maxY) / 2.0;
			//セルとして追加されたか
			boolean addedCell = false;
			//先のグリッド毎に
			for(int indexGrid = 0; indexGrid < indexSet; indexGrid ++){
				//グリッド内の場合
				if(arrayDataSet[indexGrid].jpgisRectifiedGrid != null && arrayDataSet[indexGrid].rect2d.isInside(centerX, centerY)){
					//列
					int column = (int) ((centerX - arrayDataSet[indexGrid].rect2d.minX) / cellWidth) + 1;
					//行
					int row = (int) ((centerY - arrayDataSet[indexGrid].rect2d.maxY) / cellHeight) + 1;
					//値(空白区切り)
					String values = null;
					//項目毎に
					for(int indexField = 0; indexField < arrayFieldIndexValid.length; indexField ++){
						//属性値
						String attributeString = arrayDataSet[indexSet].shpRecord.getAttributeString(arrayFieldIndexValid[indexField]);
						//真偽値の場合
						if(arrayTypeCodeValid[indexField] == 5){
							// Type code 5 fields are written as true or false. null, empty, "0",
							// "false", "n" and "f" (the last three ignoring case) become false,
							// and any other text becomes true; "Y" gives true.
							if(
								attributeString != null && attributeString.length() != 0 &&
								attributeString.compareTo("0") != 0 &&
								attributeString.compareToIgnoreCase("false") != 0 &&
								attributeString.compareToIgnoreCase("n") != 0 &&
								attributeString.compareToIgnoreCase("f") != 0
							){
								// Any value not in the false list counts as true.
								attributeString = "true";
							}
							else{
								// Missing or empty values count as false.
								attributeString = "false";
							}
						}
						//連結
						if(values == null){
							// The first field seeds the list. Other types pass through unchanged,
							// so a null attribute appears as the text null.
							values = attributeString;
						}
						else{
							// Values are space-separated in the same order as recordNames. With a
							// grid at minX 100 and maxY 500, cell size 10 by -10, and a centre at
							// (125, 485), the column is (int)(25/10)+1 = 3 and the row is
							// (int)(-15/-10)+1 = 2.
							values = values + " " + attributeString;
						}
					}
					//セル追加
					arrayDataSet[indexGrid].jpgisRectifiedGrid.addChildCell(column, row, recordNames, values, recordType);
					// Set on any match, so the rectangle does not also become a grid of its own.
					addedCell = true;
				}
			}
			//どのグリッドにも入らない場合は新しいグリッド
			if(! addedCell){
				// A rectangle that falls in no earlier grid starts a new grid with the same cell
				// size, and later smaller rectangles can then be placed in it.
				arrayDataSet[indexSet].jpgisRectifiedGrid = new JPGISRectifiedGrid(rect2dCell.minX, rect2dCell.maxY, cellWidth, cellHeight);
			}
		}
		//グリッドのリスト
		ArrayList arrayListGrid = new ArrayList(arrayDataSet.length);
		//保存用の共通カウンタ
		int[] saveCounter0 = new int[1];
		// The four one-element arrays act as mutable counters passed to every setUpForSave call.
		// Numbering therefore runs on across all grids of this call instead of restarting at each
		// grid.
		int[] saveCounter1 = new int[1];
		// Shared the same way as the first counter.
		int[] saveCounter2 = new int[1];
		// Shared the same way as the first counter.
		int[] saveCounter3 = new int[1];
		//データセット毎に
		for(int indexSet = 0; indexSet < arrayDataSet.length; indexSet ++){
			//グリッドの場合
			if(arrayDataSet[indexSet].jpgisRectifiedGrid != null){
				//保存の準備
				arrayDataSet[indexSet].jpgisRectifiedGrid.setUpForSave(saveCounter0, saveCounter1, saveCounter2, saveCounter3);
				//蓄積
				arrayListGrid.add(arrayDataSet[indexSet].jpgisRectifiedGrid);
			}
		}
		//無い場合
		if(arrayListGrid.isEmpty()){
			//呼出しトレース表示
			ErrorLog.println("JPGISConvertShp2XmlAction::processRectifiedGrid empty jpgisRectifiedGrid");
			//失敗
			return false;
		}
		//グリッドの配列
		Object[] arrayObjGrid = arrayListGrid.toArray();
		// A typed array is needed because processJPGISRectifiedGrid0 takes JPGISRectifiedGrid[]
		// rather than Object[].
		JPGISRectifiedGrid[] arrayGrid = new JPGISRectifiedGrid[arrayObjGrid.length];
		// Grids keep the descending-area order of arrayDataSet, so the largest grid is written
		// first.
		System.arraycopy(arrayObjGrid, 0, arrayGrid, 0, arrayObjGrid.length);
		//ファイル名
		String stringFileName;
		//出力ファイルの場合
		if(outputXmlFile != null){
			//出力ファイル名
			stringFileName = outputXmlFile.getName();
		}
		//出力フォルダの場合
		else{
			//地物名
			stringFileName = featureName;
		}
		//ライターを得る
		JPGISConvertShp2XmlWriter jpgisConvertShp2XmlWriter = (JPGISConvertShp2XmlWriter) hashMapWriter.get(stringFileName);
		//無い場合
		if(jpgisConvertShp2XmlWriter == null){
			//名前空間プレフィックス
			String jpgisNameSpacePrefix = ixdefen.file.jpgis.JPGISUtil.getJpgisNameSpacePrefix(document);
			//図形名前空間プレフィックス
			String geomNameSpacePrefix = documentGeomXsd != null ? XSDUtil.getTargetNameSpacePrefix(documentGeomXsd) : null;
			//描画名前空間プレフィックス
			String portNameSpacePrefix = documentPortXsd != null ? XSDUtil.getTargetNameSpacePrefix(documentPortXsd) : null;
			//置換済みテンプレート
			String[] arrayLineReplaced = replaceTemplateXml(arrayLineTemplate, featureName);
			//XML地物作成者
			jpgisConvertShp2XmlWriter = new JPGISConvertShp2XmlWriter(
				featureName,
				encodingTemplate,
				jpgisNameSpacePrefix != null ? jpgisNameSpacePrefix : "",
				geomNameSpacePrefix != null ? geomNameSpacePrefix : "",
				portNameSpacePrefix != null ? portNameSpacePrefix : "",
				arrayLineReplaced,
				jpgisConvertShp2XmlDialog.getBeginID(),
				jpgisConvertShp2XmlDialog.getIdDigit(),
				jpgisConvertShp2XmlDialog.getFileSize() * 1000 * 1000,
				landReport
			);
			//名前マップに蓄積
			hashMapWriter.put(stringFileName, jpgisConvertShp2XmlWriter);
			//ライター開く
			jpgisConvertShp2XmlWriter.open(outputXmlDir, outputXmlFile);
		}
		//グリッド出力
		jpgisConvertShp2XmlWriter.processJPGISRectifiedGrid0(featureName, arrayGrid, arrayRecordNameValid, arrayTypeCodeValid, recordType);
		//成功
		return success;
	}
	/**
	  * 地物毎の構造(このクラス内だけで使用)
	  */
	private class Feature2Code{
		//地物名
		String featureName;
		//JPGIS図形タイプコード
		int jpgisGmCode;
		//要素名
		Element elementName;
		//要素タイプ
		Element elementType;
		//構成要素
		Element[] elementList;
		//シェープファイルとの対応の配列
		Code2Feature[] code2Feature;
		//シェープファイルとの対応のリスト
		private ArrayList arrayList = new ArrayList(10);
		/**
		  * コンストラクタ
		  */
		Feature2Code(
			String featureName,
			int jpgisGmCode,
			Element elementName,
			Element elementType,
			Element[] elementList,
			Code2Feature code2Feature
		){
			//地物名
			this.featureName = featureName;
			//JPGIS図形タイプコード
			this.jpgisGmCode = jpgisGmCode;
			//要素名
			this.elementName = elementName;
			//要素タイプ
			this.elementType = elementType;
			//構成要素
			this.elementList = elementList;
			//追加
			arrayList.add(code2Feature);
		}
		/**
		  * 構造追加
		  */
		void addCode2Feature(Code2Feature codeFeature){
			//追加
			this.arrayList.add(codeFeature);
		}
		/**
		  * セットアップ
		  */
		void setUp(){
			//配列
			Object[] arrayObjCode2Feature = arrayList.toArray();
			//シェープファイルとの対応の配列
			code2Feature = new Code2Feature[arrayObjCode2Feature.length];
			//コピー
			System.arraycopy(arrayObjCode2Feature, 0, code2Feature, 0, arrayObjCode2Feature.length);
			//リスト解除
			arrayList = null;
		}
	}
	/**
	  * シェープファイルと地物の対応(このクラス内だけで使用)
	  */
	private class Code2Feature{
		//ファイル名
		String fileName;
		//シェープ形状
		int shapeType;
		//地物名
		String featureName;
		//図形用ならtrue、描画用ならfalse
		boolean dstGeom;
		//JPGIS図形タイプコード
		final int jpgisGmCode;
		//要素名
		Element elementName;
		//要素タイプ
		Element elementType;
		//構成要素
		Element[] elementList;
		/**
		  * コンストラクタ(１地物辺り１行)
		  */
		Code2Feature(
			String fileName,
			int shapeType,
			String featureName,
			boolean dstGeom,
			int jpgisGmCode,
			Element elementName,
			Element elementType,
			Element[] elementList
		){
			//ファイル名
			this.fileName = fileName;
			//シェープ形状
			this.shapeType = shapeType;
			//地物名
			this.featureName = featureName;
			//図形用ならtrue、描画用ならfalse
			this.dstGeom = dstGeom;
			//JPGIS図形タイプコード
			this.jpgisGmCode = jpgisGmCode;
			//要素名
			this.elementName = elementName;
			//要素タイプ
			this.elementType = elementType;
			//構成要素
			this.elementList = elementList;
		}
		/**
		  * JP_RectifiedGridを含むかのチェック
		  */
		boolean isRectifiedGrid(){
			//構成要素
			if(elementList != null){
				// The match uses getNodeName, which in a namespace-aware DOM includes any prefix,
				// so only a node named exactly JP_RectifiedGrid counts. The first match decides
				// the result.
				for(int indexElement = 0; indexElement < elementList.length; indexElement ++){
					//一致の場合
					if(elementList[indexElement].getNodeName().compareTo("JP_RectifiedGrid") == 0){
						//終了
						return true;
					} 
				}
				//含まない
				return false;
			}
			//構成なし
			else{
				// When no component list is stored, the feature goes through the ordinary
				// per-record path.
				return false;
			}
		}
	}
	/**
	  * RectifiedGrid出力用データセット
	  */
	private class DataSet implements Comparable{
		//シェープレコード
		SHPRecord shpRecord;
		//矩形
		Rect2d rect2d;
		//ポリゴン面積
		double area;
		//ラスターデータ
		JPGISRectifiedGrid jpgisRectifiedGrid;
		/**
		  * コンストラクタ
		  */
		DataSet(SHPRecord shpRecord, Rect2d rect2d){
			//シェープレコード
			this.shpRecord = shpRecord;
			//矩形
			this.rect2d = rect2d;
			//ポリゴン面積
			this.area = shpRecord.getArea2D();
		}
		/**
		  * コンペア(面積の大きい順、上から、左から)
		  */
		public int compareTo(Object object){
			//キャスト
			DataSet dataSet = (DataSet) object;
			//面積大きい場合
			if(area > dataSet.area) return -1;
			//面積小さい場合
			if(area < dataSet.area) return 1;
			//maxが上にある場合
			if(rect2d.maxY > dataSet.rect2d.maxY) return -1;
			//maxが下にある場合
			if(rect2d.maxY < dataSet.rect2d.maxY) return 1;
			//minが左にある場合
			if(rect2d.minX < dataSet.rect2d.minX) return -1;
			//minが右にある場合
			if(rect2d.minX > dataSet.rect2d.minX) return 1;
			//同じ位置
			Chk.wrt("JPGISConvertShp2XmlAction::DataSet::compareTo return 0");
			//戻す
			return 0;
		}
	}
}
