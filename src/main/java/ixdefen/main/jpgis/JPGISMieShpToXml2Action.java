/*
 * Converts every shapefile in a chosen folder into XML files, one per feature and type, or several
 * for contour-like features. actionPerformed checks the license and the dialog's folders on the
 * calling thread, then spawn hands the work to a new thread. That thread runs a chain: process00
 * handles the cursor, progress and errors; process01 collects check info; process02 loads the two
 * CSV tables and two XSD schemas and walks the .shp files; process03 derives names from each file
 * name; process04 reads the shapefile and opens writers. process05 through process07 and the print
 * helpers emit the XML text. The dialog field is read on both threads for encoding, id prefix,
 * split size and the "jps:" prefix choice, and the inherited measure fields carry progress and
 * cancel state.
 */
package ixdefen.main.jpgis;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.csv.CSVShpXmlTable0;
import ixdefen.file.csv.CSVShpXmlTable1;
import ixdefen.file.shp.DBFData;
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
 *   フォルダ内のシェープファイルをJPGIS形式のXMLファイルに変換する
 */
public class JPGISMieShpToXml2Action extends MeasurableAction {

	//---------------------- 定数 ------------------------------

	private static final String MENU_NAME	= "シェープファイルからXMLへ変換";

	/**
	 * Port kinds chosen in process06 from the shapefile name suffix. UNKNOWN stops the port
	 * section with a warning, after the dataset block has already been written.
	 */
	private static final int PORT_TYPE_UNKNOWN	= 0;	//	データ属性の種類　不明
	private static final int PORT_TYPE_TXT		= 1;	//	ラベル（注記）
	private static final int PORT_TYPE_DIR		= 2;	//	矢印・方向

	//	座標値の小数部の桁数
	private static final int DECIMAL_PLACE	= 3;

	/**
	 * Attribute column that process07Surface reads to keep only polygon records whose class code
	 * matches the polygon table row.
	 */
	private static final String FIELD_NAME_DM_CODE	= "DM_CODE";

	/**
	 * Sentinel compared with the polygon table's class code in process07Surface; when the row
	 * holds this value, no record is filtered out.
	 */
	private static final int CLASS_CODE_ANY	= -1;//	すべての分類コードに適用

	/**
	 * Passed to PointChecker as its per-tile capacity in createPointChecker; createNetWork passes
	 * the literal 30 in the same position.
	 */
	private static final int POINT_PER_TILE	= 30;

	//---------------------- フィールド ------------------------------

	private AppMediator	appMediator;

	/**
	 * Built on the first run and reused afterwards. The background methods keep reading settings
	 * from it while writing, so its values must not change until the run ends.
	 */
	private JPGISMieShpToXml2Dialog	jpgisMieShpToXml2Dialog;

	//-------------------------------------------------------------------
	/** コンストラクタ */
	public JPGISMieShpToXml2Action(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator	= appMediator;
	}

	//-------------------------------------------------------------------
	/** アクションが実行された（メニューが選ばれた） */
	public void actionPerformed(ActionEvent e) {

		// The license check comes before the dialog, so without a license nothing is shown but the
		// warning.
		if(!AppOpt.isLicenseOK()) {
			appMediator.showWarningDialog(MENU_NAME,	//	タイトル
											"ライセンスが設定されていないので使えません");
			return;
		}

		// Resets the inherited measurement state at the start of each run, before this run sets
		// any of the measure fields.
		super.measureInitialize();

		LandFrame	landFrame	= appMediator.getLandFrame();

		//		選択ダイアログを用意
		if(jpgisMieShpToXml2Dialog == null) {
			// Created, packed and centred only once; later runs only call initialize() again, so
			// the dialog keeps the position it was given.
			jpgisMieShpToXml2Dialog	=
						new JPGISMieShpToXml2Dialog(MENU_NAME,	//	タイトル
													appMediator);
			jpgisMieShpToXml2Dialog.initialize();
			jpgisMieShpToXml2Dialog.pack();

			//		ダイアログを中央に配置
			jpgisMieShpToXml2Dialog.setLocationToCenter(landFrame);
		}
		else	jpgisMieShpToXml2Dialog.initialize();
		// The result is read directly after show(); any outcome other than OK ends the action with
		// nothing reported.
		jpgisMieShpToXml2Dialog.show();
		if(!jpgisMieShpToXml2Dialog.isOK())	return;	//	未選択やキャンセル

		// The report panel is brought forward and the status bar cleared before validation, so
		// warnings from this run follow any earlier output.
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

		//		シェープファイルフォルダの指定が正しいかチェック
		String	openShp	= jpgisMieShpToXml2Dialog.getOpenShp();
		// A null or empty path is treated the same way: a warning, and no thread is started.
		if(openShp == null || openShp.length() == 0) {
			appMediator.showWarningDialog("シェープファイルフォルダが指定されていません");
			return;
		}
		File	folderShp	= new File(openShp);
		if(!folderShp.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderShp + "]がありません");
			return;
		}
		if(!folderShp.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderShp + "]はフォルダではありません");
			return;
		}
		// listFiles gives null when the path cannot be listed, and an empty array for an empty
		// folder; both stop here. The folder is listed again in process02, where only .shp files
		// are used.
		File[]	files	= folderShp.listFiles();
		if(files == null || files.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + folderShp + "]にファイルがありません");
			return;
		}

		//		保存先のＸＭＬフォルダの指定が正しいかチェック
		String	saveXml = jpgisMieShpToXml2Dialog.getSaveXml();
		if(saveXml == null || saveXml.length() == 0) {
			appMediator.showWarningDialog("XMLフォルダが指定されていません");
			return;
		}
		// The output folder must already exist as a directory. It is not created here, so a
		// missing folder ends the action with a warning.
		File	folderXml	= new File(saveXml);
		if(!folderXml.exists()) {
			appMediator.showWarningDialog("フォルダ[" + saveXml + "]がありません");
			return;
		}
		if(!folderXml.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + saveXml + "]はフォルダではありません");
			return;
		}

		// The conversion starts only after both folders pass every check; the rest runs off the
		// calling thread.
		spawn(folderShp, folderXml);
	}

	//-------------------------------------------------------------------
	/** スレッドを起動する */
	private void spawn(final File folderShp, final File folderXml) {
		// The folder arguments are final so the anonymous Runnable can capture them for the new
		// thread.
		final Runnable runnable =
					new Runnable() {
						public void run() {
							process00(folderShp, folderXml);
						}
					};
		// The thread is started and no reference is kept; completion is signalled only through
		// measureProcessDone, which process00 sets.
		final Thread	thread	= new Thread(runnable);
		thread.start();//	"run"が実行される
	}

	//-------------------------------------------------------------------
	/** スレッドを起動 */
	private void process00(File folderShp, File folderXml) {

		// The start message goes to both the report and the status bar before the wait cursor is
		// set.
		LandReport	landReport	= appMediator.getLandReport();
		landReport.report(Reportable.REPORT,
							MENU_NAME + "開始...");
		appMediator.getLandStatusBar().message(MENU_NAME + "開始...");
		LandFrame	landFrame	= appMediator.getLandFrame();

		Cursor	oldCursor	= landFrame.getCursor();
		// The old cursor is saved first so the finally block can restore it whatever way process01
		// ends.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try{
			//		プログレスバーを開始
			(new MonitorMulti(this, MENU_NAME))
							.spawn(appMediator.getLandFrame());

			// The progress monitor is started before process01 so it is running while the measure
			// fields change during network building.
			process01(folderShp, folderXml);
		}
		catch(OutOfMemoryError ex) {
			// On OutOfMemoryError, a collection is requested before reporting. The separator
			// closes the report section, and a dialog also tells the user, unlike the generic
			// Exception path.
			System.gc();
			landReport.report(Reportable.WARNING,
								"メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		catch(Exception ex) {
			// Any other failure is printed and reported, and the cleanup below still runs.
			ex.printStackTrace();
			landReport.report(Reportable.WARNING,
								"処理中にエラーが発生したため中断しました: " + ex);
		}
		finally {
			// The cursor is restored, the end message reported and measureProcessDone set on
			// success, cancel or failure alike.
			landFrame.setCursor(oldCursor);
			landReport.report(Reportable.REPORT,
								MENU_NAME + "終了");
			appMediator.showReportLastRow();
			measureProcessDone	= true;
		}
	}

	//-------------------------------------------------------------------
	/** シェープファイルを読み込む */
	private void process01(File folderShp, File folderXml) {
		// The Performance object is created before any work, so the closing perform.report covers
		// the whole conversion.
		Performance	perform = new Performance();
		LandReport	landReport	= appMediator.getLandReport();
		// The CheckInfo is created with 1000 as its constructor argument. It is passed down
		// through every step and shown in the check list panel at the end only if it holds
		// entries.
		final CheckInfo	checkInfo	= new CheckInfo(1000);

		process02(folderShp, folderXml, checkInfo);

		// Cancellation is read only after process02 has returned, so the cancel warning comes
		// after whatever files were written.
		if(measureCanceled) {
			appMediator.showWarningDialog(MENU_NAME, "処理を途中でキャンセルしました");
			landReport.report(Reportable.WARNING,
								"処理を途中でキャンセルしました");
		}

		//		チェック情報をセットしてチェック情報リストパネルを表示
		appMediator.setCheckInfoChecked2(null);
		// The second check list is cleared and this run's info set as the first list; the panel
		// pops up only when there is at least one entry.
		appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
		if(checkInfo.size() > 0)	appMediator.popCoordListPanelChecked1();

		perform.report(landReport);
	}

	//-------------------------------------------------------------------
	/** シェープファイルをＸＭＬ形式に変換する */
	private void process02(File folderShp, File folderXml
				, CheckInfo checkInfo) {
		LandReport	landReport	= appMediator.getLandReport();

		XSDData	xsdData0	= null;
		XSDData	xsdData1	= null;

		//	分類コードとＸＭＬ要素名・タイプの対応テーブル
		String	pathCsv0	= jpgisMieShpToXml2Dialog.getOpenCsvDef();
		File	fileCsv0	= new File(pathCsv0);
		if(fileCsv0 == null)	return;

		// A null table from readCsvFile ends the conversion silently here, before any schema is
		// read or any file written; readCsvFile is passed the report and may report there.
		JPGISMieShpToXml2Table[]	jpgisMieShpToXml2Table
					= JPGISMieShpToXml2Table.readCsvFile(pathCsv0, landReport);
		if(jpgisMieShpToXml2Table == null)	return;

		//	サーフェス要素名
		String	pathCsv1	= jpgisMieShpToXml2Dialog.getOpenCsvPoly();
		File	fileCsv1	= new File(pathCsv1);
		if(fileCsv1 == null)	return;

		// The polygon table maps a shapefile name to a companion polygon file and a surface
		// element name, used later in process04 and process07Surface.
		JPGISMieShpToXml2Poly[]	jpgisMieShpToXml2Poly
					= JPGISMieShpToXml2Poly.readCsvFile(pathCsv1, landReport);
		if(jpgisMieShpToXml2Poly == null)	return;


		CSVShpXmlTable0	csvShpXmlTable0	= null;

		String	pathXsd0	= jpgisMieShpToXml2Dialog.getOpenXsdGeom();
		String	pathXsd1	= jpgisMieShpToXml2Dialog.getOpenXsdPort();

		File	fileXsd0	= new File(pathXsd0);
		File	fileXsd1	= new File(pathXsd1);

		// Two schemas are loaded: xsdData0 is searched first for a feature name and xsdData1
		// second, in process03. Both are initialized with a null URL and component and their
		// file's parent folder.
		xsdData0	= new XSDData();
		xsdData1	= new XSDData();
		URL	url	= null;
		Component	component	= null;
		xsdData0.initialize(fileXsd0.getParentFile(), fileXsd0
							, url, component, landReport
							, 0);
		xsdData1.initialize(fileXsd1.getParentFile(), fileXsd1
							, url, component, landReport
							, 0);

		// The folder is listed afresh; a null result is reported as a warning in the report rather
		// than a dialog, because this runs on the worker thread.
		File[]	files	= folderShp.listFiles();
		if(files == null) {
			landReport.report(Reportable.WARNING
						, "フォルダ[" + folderShp.getAbsolutePath() + "]にファイルがありません");
			return;
		}

		// Files are taken in listFiles order and only those with a "shp" extension are converted.
		// A file that fails in process03 or later only adds a warning, and the loop goes on to the
		// next file.
		for(int ii = 0; ii < files.length; ii++) {
			if(StringUtil.isSameExtension( files[ii].getName(), "shp")) {
				process03(files[ii], csvShpXmlTable0, jpgisMieShpToXml2Table
														, jpgisMieShpToXml2Poly
										, xsdData0, xsdData1
										, folderXml, checkInfo);
				// Scrolling after each file keeps the newest report row visible while the run goes
				// on.
				appMediator.showReportLastRow();//	最新のレポートまでスクロール
			}
		}
	}

	//-------------------------------------------------------------------
	/** シェープファイル名から分類コードと日本語名を取り出す */
	private void process03(File fileShp, CSVShpXmlTable0 csvShpXmlTable0
								, JPGISMieShpToXml2Table[] jpgisMieShpToXml2Table
								, JPGISMieShpToXml2Poly[] jpgisMieShpToXml2Poly
				, XSDData xsdData0, XSDData xsdData1
				, File folderXml, CheckInfo checkInfo) {
		LandReport	landReport	= appMediator.getLandReport();
		String	nameShp	= fileShp.getName();

		// The file body is split on "_"; for "12_X_線.shp" this gives ["12", "X", "線"]. Two parts
		// mean the file is skipped without a message, three are used, and any other count is
		// warned about and skipped.
		String[]	partNames	= StringUtil.parseAnyToString(StringUtil.getBodyName(nameShp), "_");
		if(partNames == null) {
			ErrorLog.println("JPGISMieShpToXml2Action::process03 null partName");
			return;
		}
		String	codeClassStr	= null;
		String	nameShpJapanese	= null;
		String	typeShpJapanese	= null;
		switch(partNames.length) {
		case 2:
			//	変換対象外
			return;
		case 3:
			codeClassStr	= partNames[0];
			nameShpJapanese	= partNames[1];
			typeShpJapanese	= partNames[2];
			break;
		default:
			landReport.report(Reportable.WARNING
								, "「" + nameShp + "]から分類コードや地物名、タイプが取得できません");
			return;
		}
		//	地物名と対応したＸＭＬ要素名をＸＳＤから取得
		Element	elementGeomOrPort	= XSDUtil.searchElementByDocumentation(xsdData0.getDocumentElement(), nameShpJapanese);
		if(elementGeomOrPort == null) {
			elementGeomOrPort	= XSDUtil.searchElementByDocumentation(xsdData1.getDocumentElement(), nameShpJapanese);
		}
		if(elementGeomOrPort == null) {
			landReport.report(Reportable.WARNING
								, "シェープファイル名の「" + nameShp + "]からの地物名[" + nameShpJapanese + "]についてXSDでの要素が特定できません");
			return;
		}

		// The element name is the "name" attribute two levels above the matched documentation
		// node. It becomes the XML element name of every feature and part of the output file name.
		String	nameShapeXsd	= ((Element)((Element)elementGeomOrPort.getParentNode()).getParentNode()).getAttribute("name");
		if(nameShapeXsd == null || nameShapeXsd.length() == 0) {
			landReport.report(Reportable.WARNING
								, "「" + nameShp + "]からの地物名[" + partNames[1] + "についてXSDでの要素名が特定できません");
			return;
		}

		//	タイプ種類別のＸＭＬデータのファイル名を作成
		String	typeNameXml	= null;
		// hasGeometry decides in process06 whether the dataset object or the port section gets
		// content: lines and points are geometry, and direction and label files are ports.
		boolean	hasGeometry	= true;
		if(typeShpJapanese.compareTo("線") == 0) {
			typeNameXml	= "lin";
			hasGeometry	= true;
		}
		else if(typeShpJapanese.compareTo("点") == 0) {
			typeNameXml	= "pnt";
			hasGeometry	= true;
		}
		else if(typeShpJapanese.compareTo("方向") == 0) {
			typeNameXml	= "dir";
			hasGeometry	= false;
		}
		else if(typeShpJapanese.compareTo("注記") == 0) {
			typeNameXml	= "txt";
			hasGeometry	= false;
		}
		else {
			Chk.wrt("JPGISMieShpToXml2Action::process03 null typeNameXml for typeNameShp=["
							+ typeShpJapanese + "]");
			landReport.report(Reportable.WARNING
					, "シェープファイル名の「" + nameShp + "」の「" + typeShpJapanese
							+ "」からXMLファイル名の一部が特定できません");
			typeNameXml	= "";
		}

		// typeNameXml is never null here, so "_" is always added. For code "12", element
		// "RoadEdge" and type 線, the name is "12_roadedge_lin.xml"; an unknown type gives
		// "12_roadedge_.xml".
		String	nameXml	= codeClassStr + "_"
							+ nameShapeXsd.toLowerCase()
							+ ( typeNameXml != null? "_" + typeNameXml : "")
							+ ".xml";

		CSVShpXmlTable1	csvShpXmlTable1	= null;

		//	分類コードから対応表を検索
		int	classCode	= StringUtil.parseInt(codeClassStr);
		// The first part of the file name, parsed as an int, selects one row of the definition
		// table. That row's visibility and altitude settings apply to every record of this file.
		JPGISMieShpToXml2Table	jpgisMieShpToXml2TableClass	= JPGISMieShpToXml2Table.getTableForClassCode(jpgisMieShpToXml2Table, classCode);
		if(jpgisMieShpToXml2TableClass == null) {
			landReport.report(Reportable.WARNING
					, "「三重県シェープファイルからXMLへ変換設定.csv」にDMの分類コード=" + classCode + "の定義がありません");
			return;
		}

		// The full output path is built here from the XML folder and the derived name; process04
		// may replace the name when it splits output.
		process04(fileShp, csvShpXmlTable1, jpgisMieShpToXml2TableClass, jpgisMieShpToXml2Poly, xsdData0, xsdData1
						, codeClassStr, nameShapeXsd, hasGeometry, new File(folderXml, nameXml), checkInfo);
	}

	//-------------------------------------------------------------------
	/** シェープファイルを読み込む */
	private void process04(File fileShp
		, CSVShpXmlTable1 csvShpXmlTable1, JPGISMieShpToXml2Table jpgisMieShpToXml2Table
		, JPGISMieShpToXml2Poly[] jpgisMieShpToXml2Poly
		, XSDData xsdData0, XSDData xsdData1
		, String codeClassStr, String nameShapeXsd, boolean hasGeometry
									, File fileXml, CheckInfo checkInfo) {
		LandReport	landReport	= appMediator.getLandReport();
		// A shapefile that cannot be read is reported and skipped; no XML file is created for it.
		SHPData	shpData	= SHPReadAction.readShpFile(fileShp, appMediator);
		if(shpData == null) {
			landReport.report(Reportable.WARNING, fileShp.getAbsolutePath() + "が読み込めません");
			return;
		}

		//	ポリゴンのＳＨＰデータを読み出す
		JPGISMieShpToXml2Poly	jpgisMieShpToXml2PolyShp	= JPGISMieShpToXml2Poly.getTableForClassCode(jpgisMieShpToXml2Poly, shpData.getFileName());

		SHPData	shpDataPolygon	= null;
		if(jpgisMieShpToXml2PolyShp != null) {
			File	filePolygon	= new File(fileShp.getParent(), jpgisMieShpToXml2PolyShp.getNamePolygon());
			if(filePolygon.exists()) {
				shpDataPolygon	= SHPReadAction.readShpFile(filePolygon, appMediator);
				if(shpDataPolygon != null) {
					landReport.report(Reportable.REPORT,
					"  「" + fileShp.getName() + "」に対応するポリゴンの「" + filePolygon.getName() + "」をリードしました");
				}
			}
		}


		{
			// Only alive records are counted, matching getRecordArrayAlive in the writers, so
			// start and end index the same array; the valid range is 0 to shpmax - 1.
			int	shpmax	= shpData.getRecordCountAlive();
			// This encoding name is used for the writer and again for the XML declaration in
			// process05, so the declared and the actual encoding agree.
			String	encording	= jpgisMieShpToXml2Dialog.getEncoding();

			// Features named in this list are written to numbered part files instead of one file;
			// the check compares against the schema element name, not the Japanese name.
			ArrayList	elemNameList	= new ArrayList();
			elemNameList.add("ArtificialSlope");	//　人工斜面
			elemNameList.add("ContourIndex");		//　等高線
			elemNameList.add("ContourInter");
			elemNameList.add("ContourSup");
			elemNameList.add("DepGroundIndex");		//　等深線
			elemNameList.add("DepGroundInter");
			elemNameList.add("DepGroundSup");

			//	これらの地物は複数のファイルに分割して出力
			if(elemNameList.contains(nameShapeXsd)) {
				// The records per part file come from the dialog; each part is a complete XML
				// document with its own header and root element.
				int	multiFileCount	= jpgisMieShpToXml2Dialog.getMultiFileCount();
				int	mm	= 1;

				// Records are cut into inclusive index ranges of multiFileCount. With 500 per file
				// and 1200 records this gives _1 = 0..499, _2 = 500..999 and _3 = 1000..1199, and
				// the loop stops at mm = 4. As many files as needed are written.
				for(mm = 1; mm <= 9 || multiFileCount > 0; mm++) {
					int	start	= multiFileCount * (mm - 1);
					if(start >= shpmax)	break;
					int	end	= multiFileCount * mm - 1;
					if(end >= shpmax)	end	= shpmax - 1;

					// The "_lin" suffix is removed before numbering: "12_contourindex_lin.xml"
					// becomes "12_contourindex_1.xml", "_2.xml" and so on. The index > 0 test
					// leaves a name that starts with "_lin" unchanged.
					String	nameXml	= StringUtil.getBodyName(fileXml.getName());

					//	"_lin"を削る
					int	index	= nameXml.lastIndexOf("_lin");
					if(index > 0)	nameXml	= nameXml.substring(0, index);

					File	splitedXmlFile	= new File(fileXml.getParent(), nameXml + "_" + mm + ".xml");
					try {
						// FileOutputStream throws FileNotFoundException when the file cannot be
						// opened. The OutputStreamWriter constructor throws
						// UnsupportedEncodingException, an IOException, for an unknown encoding
						// name; PrintWriter itself does not throw on later write errors.
						PrintWriter	writer	= new PrintWriter(
									new OutputStreamWriter(
										new DataOutputStream(
												new FileOutputStream(
														splitedXmlFile)),
										encording
									));
						//	ＸＭＬファイル
						process05(shpData, shpDataPolygon, start, end, csvShpXmlTable1, jpgisMieShpToXml2Table, jpgisMieShpToXml2PolyShp
								, xsdData0, xsdData1
									, codeClassStr, nameShapeXsd, hasGeometry, writer, checkInfo);
						// Closing flushes the buffered text; the success message is reported only
						// after close returns.
						writer.close();
						landReport.report(Reportable.GOODNEWS,
											splitedXmlFile.getAbsolutePath()
											+ " 保存しました");
					}
					catch(FileNotFoundException ex) {
						landReport.report(Reportable.WARNING,
											"ファイル" + splitedXmlFile.getAbsolutePath()
											+ "を開くことができません");
					}
					catch(java.io.IOException ex) {
						landReport.report(Reportable.WARNING,
											"ファイル" + splitedXmlFile.getAbsolutePath()
											+ "の書き出しで何らかの問題が発生しました");
					}
				}
				// Returning here keeps the single-file branch below from also writing the unsplit
				// file.
				return;
			}

			//	ＸＭＬファイル
			try {
				PrintWriter	writer	= new PrintWriter(
							new OutputStreamWriter(
								new DataOutputStream(
										new FileOutputStream(
												fileXml)),
								encording
							));
				// Unsplit output covers every alive record, 0 to shpmax - 1. With no records this
				// is 0 to -1, so the record loops in the writers do nothing.
				process05(shpData, shpDataPolygon, 0, shpmax - 1, csvShpXmlTable1, jpgisMieShpToXml2Table, jpgisMieShpToXml2PolyShp
						, xsdData0, xsdData1
						, codeClassStr, nameShapeXsd, hasGeometry, writer, checkInfo);
				writer.close();
				landReport.report(Reportable.GOODNEWS,
									fileXml.getAbsolutePath()
									+ " 保存しました");
			}
			catch(FileNotFoundException ex) {
				landReport.report(Reportable.WARNING,
									"ファイル" + fileXml.getAbsolutePath()
									+ "を開くことができません");
			}
			catch(java.io.IOException ex) {
				landReport.report(Reportable.WARNING,
									"ファイル" + fileXml.getAbsolutePath()
									+ "の書き出しで何らかの問題が発生しました");
			}
		}
	}

	//-------------------------------------------------------------------
	/** ＳＨＰデータからＸＭＬファイルを作成する */
	private void process05(SHPData shpData, SHPData shpDataPolygon, int start, int end
			, CSVShpXmlTable1 csvShpXmlTable1, JPGISMieShpToXml2Table jpgisMieShpToXml2Table, JPGISMieShpToXml2Poly jpgisMieShpToXml2Poly
			, XSDData xsdData0, XSDData xsdData1
									, String codeClassStr, String nameShapeXsd
						, boolean hasGeometry, PrintWriter writer
						, CheckInfo checkInfo) {
		LandReport	landReport	= appMediator.getLandReport();
		//	ヘッダ
		printString(writer, 0,	"<?xml version=\"1.0\" encoding=\""
									+ jpgisMieShpToXml2Dialog.getEncoding() + "\"?>");

		String[]	headers	= new String[9];
		headers[0]	= "mm:MieCommonDigitalMapROOTELEMENT";
		headers[1]	= "xmlns:mm=\"http://www.pref.mie.jp/miecommondigitalmap/schema/miecommondigitalmap-root_2_0\"";
		headers[2]	= "xmlns:ml=\"http://www.pref.mie.jp/miecommondigitalmap/schema/miecommondigitalmap-app_2_0\"";
		headers[3]	= "xmlns:dic=\"http://www.pref.mie.jp/miecommondigitalmap/schema/dictionary_2_0\"";
		headers[4]	= "xmlns:fp=\"http://www.pref.mie.jp/miecommondigitalmap/schema/FeaturePortrayal_2_0\"";
		headers[5]	= "xmlns:jps=\"http://www.pref.mie.jp/miecommondigitalmap/schema/standards_2_1\"";
		headers[6]	= "xmlns:xlink=\"http://www.w3.org/1999/xlink\"";
		headers[7]	= "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
		headers[8]	= "xsi:schemaLocation=\"http://www.pref.mie.jp/miecommondigitalmap/schema/miecommondigitalmap-root_2_0 MieCommonDigitalMapRoot_2_0.xsd\"";
		printString(writer, 0, "<" + headers[0]);
		for(int ii = 1; ii < headers.length; ii++) {
			printString(writer, 1, headers[ii]);
		}
		// The root start tag is closed by a lone ">" on its own line, after the last attribute.
		printString(writer, 1,	">");

		process06(shpData, shpDataPolygon, start, end
							, csvShpXmlTable1, jpgisMieShpToXml2Table, jpgisMieShpToXml2Poly
							, xsdData0, xsdData1
							, codeClassStr, nameShapeXsd, hasGeometry, writer, checkInfo);

		printString(writer, 0, "</" + headers[0] + ">");
	}

	//-------------------------------------------------------------------
	/** ＳＨＰデータからＸＭＬファイルの内容を作成する */
	private void process06(SHPData shpData, SHPData shpDataPolygon, int start, int end
				, CSVShpXmlTable1 csvShpXmlTable1, JPGISMieShpToXml2Table jpgisMieShpToXml2Table, JPGISMieShpToXml2Poly jpgisMieShpToXml2Poly
				, XSDData xsdData0, XSDData xsdData1
				, String codeClassStr, String nameShapeXsd, boolean hasGeometry, PrintWriter writer
				, CheckInfo checkInfo) {
		LandReport	landReport	= appMediator.getLandReport();
			// The dataset wrapper and its crs reference are written for every file. For port files
			// the object block stays empty and the port section follows it.
			printString(writer, 1, "<ml:MieCommonDigitalMapDataset>");
			printString(writer, 2, "<ml:MieCommonDigitalMapDataset.object>");
			if(hasGeometry) {
				// Surfaces from the companion polygon file go before the line or point features,
				// inside the same object block.
				if(shpDataPolygon != null)	process07Surface(shpDataPolygon, start, end, csvShpXmlTable1, jpgisMieShpToXml2Table, jpgisMieShpToXml2Poly, xsdData0, codeClassStr, nameShapeXsd, writer, checkInfo);

				process07Geom(shpData, start, end, csvShpXmlTable1, jpgisMieShpToXml2Table, xsdData0, codeClassStr, nameShapeXsd, writer, checkInfo);
			}
			printString(writer, 2, "</ml:MieCommonDigitalMapDataset.object>");
			printString(writer, 2, "<ml:MieCommonDigitalMapDataset.crs uuidref=\"fguuid:jgd2000tp.pl06h\"/>");
			printString(writer, 1, "</ml:MieCommonDigitalMapDataset>");

			if(!hasGeometry) {
				int	portType	= PORT_TYPE_UNKNOWN;
				// The port kind is taken from the name suffix. indexOf > 0 means the suffix must
				// follow at least one character, which any three-part name meets.
				if(shpData.getFileName().indexOf("_注記.shp") > 0) {
					portType	= PORT_TYPE_TXT;
				}
				if(shpData.getFileName().indexOf("_方向.shp") > 0) {
					portType	= PORT_TYPE_DIR;
				}

				if(portType == PORT_TYPE_UNKNOWN) {
					landReport.report(Reportable.WARNING
						, shpData.getFileName()
							+ "から「注記」「方向」の判定ができないのでPortDatasetの処理ができません");
					return;
				}

				// The port section is opened only after the kind is known, so an unknown kind
				// leaves no empty PortDataset element behind.
				printString(writer, 1, "<fp:PortDataset>");
				printString(writer, 2, "<fp:PortDataset.element>");
				if(shpData.getFileName().indexOf("_注記.shp") > 0) {
					process07PortTxt(shpData, start, end, csvShpXmlTable1, jpgisMieShpToXml2Table, xsdData1, codeClassStr, nameShapeXsd, writer, checkInfo);
				}
				else if(shpData.getFileName().indexOf("_方向.shp") > 0) {
					process07PortDir(shpData, start, end, csvShpXmlTable1, jpgisMieShpToXml2Table, xsdData1, codeClassStr, nameShapeXsd, writer, checkInfo);
				}
				else {
					landReport.report(Reportable.WARNING
						, shpData.getFileName()
							+ "から「注記」「方向」の判定ができないのでPortDatasetの処理ができません");
				}
				printString(writer, 2, "</fp:PortDataset.element>");
				printString(writer, 1, "</fp:PortDataset>");
			}
	}

	//-------------------------------------------------------------------
	/** シェープの幾何形状データを出力 */
	private void process07Geom(SHPData shpData, int start, int end
			, CSVShpXmlTable1 csvShpXmlTable1, JPGISMieShpToXml2Table jpgisMieShpToXml2Table, XSDData xsdData0
			, String codeClassStr, String nameShapeXsd
								, PrintWriter writer, CheckInfo checkInfo) {
		// The alive record array is indexed directly with start..end from process04, so the two
		// must come from the same record set.
		SHPRecord[]	shpRecords	= shpData.getRecordArrayAlive();
		if(shpRecords == null || shpRecords.length == 0)	return;

		PointChecker	pointChecker	= null;
		// A PointChecker is built only for poly data. It collects line endpoints that printCurve
		// turns into references and that are emitted as GM_Point elements after the features.
		if(shpData.isPoly())	pointChecker	= createPointChecker(shpData);

		// Feature ids are the dialog prefix, the class code and the 1-based record position. With
		// prefix "P" and code "12", record 0 gets "P12-1", and part files keep counting from their
		// start.
		String	pp	= jpgisMieShpToXml2Dialog.getPrefixString() + codeClassStr + "-";
		for(int ii = start; ii <= end; ii++) {
			String	idElem	= pp + (ii+1);//	ＩＤは1から

			printString(writer, 2, "<ml:" + nameShapeXsd + " id=\"" + idElem + "\">");
			//	可視性
			if(jpgisMieShpToXml2Table.isVisibility() && shpData.getDbfData().hasFieldName("VISB")) {
				//	該当データがあるなら
				String	visbValue	= shpRecords[ii].getAttributeString("VISB");
				if(visbValue != null && visbValue.length() > 0) {
					String	visbValue1	= fieldToAttribute(visbValue, nameShapeXsd, "visibility");
					if(isToPrint(nameShapeXsd, "visibility", visbValue1)) {
						printString(writer, 3,
									"<ml:visibility>"
									+ visbValue1
									+ "</ml:visibility>"
						);
					}
				}
			}
			if(shpData.isPoint()) {
				// A point record without an alive element is logged, and its element is closed
				// with no geometry, so the output stays well formed and the loop continues.
				SHPPoint	shpPoint	= (SHPPoint)shpRecords[ii].getFirstAliveElem();
				if(shpPoint == null) {
					ErrorLog.println("JPGISMieShpToXml2Action::process07Geom null shpPoint ii=" + ii);
					printString(writer, 2, "</ml:" + nameShapeXsd + ">");
					continue;
				}

				// printPoint is given the record index, so the position id matches the feature's
				// 1-based number.
				printPoint(shpPoint, ii, nameShapeXsd, writer);
			}
			else {
				SHPPolyline	shpPolyline	= (SHPPolyline)shpRecords[ii].getFirstAliveElem();
				if(shpPolyline == null) {
					ErrorLog.println("JPGISMieShpToXml2Action::process07Geom null shpPolyline ii=" + ii);
					printString(writer, 2, "</ml:" + nameShapeXsd + ">");
					continue;
				}

				// printCurve gets the shared checker, so vertices that are collected endpoints are
				// written as references to GM_Point ids instead of coordinates.
				printCurve(shpPolyline, ii, nameShapeXsd, pointChecker, writer);
			}
			// Altitude is written after the geometry, only when the table enables it and an
			// ELEVATION column exists. The value is parsed and formatted by Fmt.fmt with
			// getAltitude() in the place where other calls pass DECIMAL_PLACE.
			if(jpgisMieShpToXml2Table.isAltitude() && shpData.getDbfData().hasFieldName("ELEVATION")) {
				//	該当データがあるなら
				String	altitudeValue	= shpRecords[ii].getAttributeString("ELEVATION");
				if(altitudeValue != null && altitudeValue.length() > 0) {
					String	altitudeValue1	= fieldToAttribute(altitudeValue, nameShapeXsd, "altitude");
					if(isToPrint(nameShapeXsd, "altitude", altitudeValue1)) {
						printString(writer, 3,
									"<ml:altitude>"
									+ Fmt.fmt(StringUtil.parseDouble(altitudeValue1), jpgisMieShpToXml2Table.getAltitude())
									+ "</ml:altitude>"
						);
					}
				}
			}
			printString(writer, 2, "</ml:" + nameShapeXsd + ">");
		}

		//	ＧＭ＿ポイント要素
		if(shpData.isPoint() || pointChecker == null)	return;

		Point3s[]	newPointArray	= pointChecker.getPoint3sArray();
		if(newPointArray == null)	return;
		for(int ii = 0; ii < newPointArray.length; ii++) {
			// Coordinates are written as "y x", the same order as in printPoint and printCurve, so
			// referenced and direct positions agree.
			String	xx	= Fmt.fmt(newPointArray[ii].x, DECIMAL_PLACE);
			String	yy	= Fmt.fmt(newPointArray[ii].y, DECIMAL_PLACE);
			// The source string is the 1-based number set in createPointChecker, so the third
			// point becomes "pt-3-" plus the element name. This matches the idref that printCurve
			// builds through the same createIdPoint.
			String	idPoint	= createIdPoint((String)newPointArray[ii].getSource(),nameShapeXsd);

			// The jps flag changes only the element prefix; both branches write the same structure
			// and values.
			if(jpgisMieShpToXml2Dialog.isPrefixJpsAdd()) {
				printString(writer, 3,
						"<jps:GM_Point id=\"" + idPoint + "\">"
				);
				printString(writer, 4,
						"<jps:GM_Point.position>"
				);
				printString(writer, 5,
						"<jps:DirectPosition>"
				);
				printString(writer, 6,
						"<DirectPosition.coordinate>"
						+ yy + " " + xx
						+ "</DirectPosition.coordinate>"
				);
				printString(writer, 6,
						"<DirectPosition.dimension>2</DirectPosition.dimension>"
				);
				printString(writer, 5,
						"</jps:DirectPosition>"
				);
				printString(writer, 4,
						"</jps:GM_Point.position>"
				);
				printString(writer, 3,
						"</jps:GM_Point>"
				);
			}
			else {
				printString(writer, 3,
						"<GM_Point id=\"" + idPoint + "\">"
				);
				printString(writer, 4,
						"<GM_Point.position>"
				);
				printString(writer, 5,
						"<DirectPosition>"
				);
				printString(writer, 6,
						"<DirectPosition.coordinate>"
						+ yy + " " + xx
						+ "</DirectPosition.coordinate>"
				);
				printString(writer, 6,
						"<DirectPosition.dimension>2</DirectPosition.dimension>"
				);
				printString(writer, 5,
						"</DirectPosition>"
				);
				printString(writer, 4,
						"</GM_Point.position>"
				);
				printString(writer, 3,
						"</GM_Point>"
				);
			}
		}
	}
	//-------------------------------------------------------------------
	/** ポートの「方向」の幾何形状データを出力 */
	private void process07PortDir(SHPData shpData, int start, int end
			, CSVShpXmlTable1 csvShpXmlTable1, JPGISMieShpToXml2Table jpgisMieShpToXml2Table, XSDData xsdData1
			, String codeClassStr, String nameShapeXsd
								, PrintWriter writer, CheckInfo checkInfo) {
		LandReport	landReport	= appMediator.getLandReport();
		// Direction ports need point data; any other shape type is warned about and the port
		// section is left empty.
		if(!shpData.isPoint()) {
			landReport.report(Reportable.WARNING
				, shpData.getFileName()
				+ "はポイントではないのでPortDatasetの処理ができません");
			return;
		}
		SHPRecord[]	shpRecords	= shpData.getRecordArrayAlive();
		if(shpRecords == null || shpRecords.length == 0) {
			landReport.report(Reportable.WARNING
				, shpData.getFileName()
				+ "には有効なレコードがありません");
			return;
		}

		DBFData	dbfData	= shpData.getDbfData();

		// A missing DIRECTION column is warned about once. Records are still written, but without
		// the angle element, because directionIndex stays -1.
		int	directionIndex	= -1;
		if(dbfData.hasFieldName("DIRECTION")) {
			directionIndex	= dbfData.getColumnIndex("DIRECTION");
		}
		else {
			landReport.report(Reportable.WARNING
				, shpData.getFileName()
				+ "にはフィールド「DIRECTION」がありません");
		}

		String	pp	= jpgisMieShpToXml2Dialog.getPrefixString() + codeClassStr + "-";
		for(int ii = start; ii <= end; ii++) {
			SHPPoint	shpPoint	= (SHPPoint)shpRecords[ii].getFirstAliveElem();
			// A record without an alive point ends the whole method, not just the record, so later
			// records of this range are not written.
			if(shpPoint == null) {
				ErrorLog.println("JPGISMieShpToXml2Action::process07PortDir null shpPoint ii=" + ii);
				return;
			}

			double	xx	= shpPoint.getCoordX();
			double	yy	= shpPoint.getCoordY();
			String	x0	= Fmt.fmt(xx, DECIMAL_PLACE);
			String	y0	= Fmt.fmt(yy, DECIMAL_PLACE);
			// Ids use the same prefix, code and 1-based scheme as geometry features, so port and
			// geometry ids from the same class code look alike.
			String	idElem	= pp + (ii+1);//	ＩＤは1から

			printString(writer, 3, "<fp:" + nameShapeXsd + " id=\"" + idElem + "\">");
			printString(writer, 4, "<fp:MapSml.dispPos>");
			printString(writer, 5, "<fp:BsPDisp.insP>");
			printString(writer, 6,	"<DirectPosition.coordinate>"
										+ y0
										+ " "
										+ x0
										+ "</DirectPosition.coordinate>"
			);
			printString(writer, 6,	"<DirectPosition.dimension>2</DirectPosition.dimension>");
			printString(writer, 5, "</fp:BsPDisp.insP>");
			if(directionIndex >= 0) {
				double	direction	= shpPoint.getAttributeDouble(directionIndex);
				// The angle is cut to an integer toward zero after a small push away from zero:
				// 44.99999 gives 45, -44.99999 gives -45, and 44.5 gives 44.
				int	dir0	= direction >= 0? (int)(direction + 0.00001) : (int)(direction - 0.00001);	//	誤差を見込んで整数に切り捨て
				printString(writer, 5, "<fp:BsPDisp.agl>" + dir0 + "</fp:BsPDisp.agl>");
			}
			printString(writer, 4, "</fp:MapSml.dispPos>");
			printString(writer, 3, "</fp:" + nameShapeXsd + ">");
		}
	}
	//-------------------------------------------------------------------
	/** ポートの「ラベル（注記）」の幾何形状データを出力 */
	private void process07PortTxt(SHPData shpData, int start, int end
			, CSVShpXmlTable1 csvShpXmlTable1, JPGISMieShpToXml2Table jpgisMieShpToXml2Table, XSDData xsdData1
			, String codeClassStr, String nameShapeXsd
								, PrintWriter writer, CheckInfo checkInfo) {
		LandReport	landReport	= appMediator.getLandReport();
		// Label ports also need point data, and follow the same column and null-point handling as
		// direction ports.
		if(!shpData.isPoint()) {
			landReport.report(Reportable.WARNING
				, shpData.getFileName()
				+ "はポイントではないのでPortDatasetの処理ができません");
			return;
		}
		SHPRecord[]	shpRecords	= shpData.getRecordArrayAlive();
		if(shpRecords == null || shpRecords.length == 0) {
			landReport.report(Reportable.WARNING
				, shpData.getFileName()
				+ "には有効なレコードがありません");
			return;
		}

		DBFData	dbfData	= shpData.getDbfData();

		// NAME and ANGLE are optional, each warned about once when missing; the matching element
		// is then omitted for every record.
		int	nameIndex	= -1;
		if(dbfData.hasFieldName("NAME")) {
			nameIndex	= dbfData.getColumnIndex("NAME");
		}
		else {
			landReport.report(Reportable.WARNING
				, shpData.getFileName()
				+ "にはフィールド「NAME」がありません");
		}
		int	angleIndex	= -1;
		if(dbfData.hasFieldName("ANGLE")) {
			angleIndex	= dbfData.getColumnIndex("ANGLE");
		}
		else {
			landReport.report(Reportable.WARNING
				, shpData.getFileName()
				+ "にはフィールド「ANGLE」がありません");
		}

		String	pp	= jpgisMieShpToXml2Dialog.getPrefixString() + codeClassStr + "-";
		for(int ii = start; ii <= end; ii++) {
			SHPPoint	shpPoint	= (SHPPoint)shpRecords[ii].getFirstAliveElem();
			if(shpPoint == null) {
				ErrorLog.println("JPGISMieShpToXml2Action::process07PortTxt null shpPoint ii=" + ii);
				return;
			}

			double	xx	= shpPoint.getCoordX();
			double	yy	= shpPoint.getCoordY();
			String	x0	= Fmt.fmt(xx, DECIMAL_PLACE);
			String	y0	= Fmt.fmt(yy, DECIMAL_PLACE);
			String	idElem	= pp + (ii+1);//	ＩＤは1から

			printString(writer, 3, "<fp:" + nameShapeXsd + " id=\"" + idElem + "\">");
			if(nameIndex >= 0) {
				String	nameValue	= shpPoint.getAttributeString(nameIndex);
				// The label text is escaped before writing. An empty or null name is reported with
				// the 1-based record number, and the element is written without a name.
				if(nameValue != null && nameValue.length() > 0) {
					printString(writer, 4, "<fp:MieCommonDigitalmapFtAnnot.name>" + escapeXml(nameValue) + "</fp:MieCommonDigitalmapFtAnnot.name>");
				}
				else {
					landReport.report(Reportable.WARNING
							, shpData.getFileName() + "の" + (ii + 1) + "番目のレコードの「NAME」が空白です");
				}
			}
			// The feature element is closed before the Annot element. Annot is a sibling that
			// points back to the feature through the Annot.st idref with the same idElem.
			printString(writer, 3, "</fp:" + nameShapeXsd + ">");
			printString(writer, 3, "<fp:Annot>");
			printString(writer, 4, "<fp:Annot.stl>");
			printString(writer, 5, "<fp:AnnotStl.bas>");
			printString(writer, 6, "<fp:BsDisp.bsP>");
			printString(writer, 7, "<fp:BsPDisp.insP>");
			printString(writer, 8,	"<DirectPosition.coordinate>"
										+ y0
										+ " "
										+ x0
										+ "</DirectPosition.coordinate>"
			);
			printString(writer, 8,	"<DirectPosition.dimension>2</DirectPosition.dimension>");
			printString(writer, 7, "</fp:BsPDisp.insP>");
			if(angleIndex >= 0) {
				double	direction	= shpPoint.getAttributeDouble(angleIndex);
				// The angle is cut to an integer the same way as in process07PortDir: 90.000001
				// gives 90 and -0.3 gives 0.
				int	dir0	= direction >= 0? (int)(direction + 0.00001) : (int)(direction - 0.00001);	//	誤差を見込んで整数に切り捨て
				printString(writer, 7, "<fp:BsPDisp.agl>" + dir0 + "</fp:BsPDisp.agl>");
			}
			printString(writer, 6, "</fp:BsDisp.bsP>");
			printString(writer, 5, "</fp:AnnotStl.bas>");
			printString(writer, 4, "</fp:Annot.stl>");
			printString(writer, 4, "<fp:Annot.st idref=\"" + idElem + "\"/>");
			printString(writer, 3, "</fp:Annot>");
		}
	}

	//-------------------------------------------------------------------
	/** XMLの要素内容として書けるように特殊文字を置き換える */
	private String escapeXml(String text) {
		// "&" is replaced first so the entities added next are not escaped again: "A&B<C" becomes
		// "A&amp;B&lt;C".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	//-------------------------------------------------------------------
	private String fieldToAttribute(String value, String elemNameXsd
									, String attributeName) {
		// Returns the field value unchanged; callers still pass the result through isToPrint
		// before writing.
		return value;
	}
	private boolean isToPrint(String elemNameXsd, String attributeName
									, String value) {
		// Null or empty values are never printed, and a "lifeSpan" value of "0" is suppressed; any
		// other value is printed.
		if(value == null || value.length() == 0)	return false;

		if(attributeName.compareTo("lifeSpan") == 0) {
			if(value.compareTo("0") == 0)	return false;
		}

		return true;
	}

	//-------------------------------------------------------------------
	private boolean isWriteZeroVisibility(String elemNameXml) {
		if(elemNameXml.compareTo("ContourIndex") == 0
				|| elemNameXml.compareTo("ContourInter") == 0
				|| elemNameXml.compareTo("ContourSup") == 0
				|| elemNameXml.compareTo("DepGroundIndex") == 0
				|| elemNameXml.compareTo("DepGroundInter") == 0
				|| elemNameXml.compareTo("DepGroundSup") == 0) {
			return true;
		}
		if(elemNameXml.compareTo("TriP") == 0) {
			return false;
		}
		else {
			Chk.wrt("JPGISMieShpToXml2Action::isWriteZeroVisibility elemNameXml=["
						+ elemNameXml
						+ "]");
			return false;
		}
	}

	//-------------------------------------------------------------------
	private PointChecker createPointChecker(SHPData shpData) {
		// The network holds every alive polyline and decides which endpoints are left out. With no
		// network or no polylines, no checker is made and printCurve writes every vertex directly.
		NetWork	netWork	= createNetWork(shpData);
		if(netWork == null)	return null;

		SHPPolyline[]	shpPolylines	= shpData.getPolylineArray();
		if(shpPolylines == null)	return null;

		Rect2d	region	= new Rect2d();
		region.expand(shpData.getBoundingBox());

		// The checker covers the shapefile's bounding box, sized by the polyline count and
		// POINT_PER_TILE.
		PointChecker	pointChecker	= new PointChecker(
										region
										, shpPolylines.length
										, POINT_PER_TILE
				);

		// Only the first and last vertex of each polyline are candidates. Each is added unless
		// netWork.isOnTerminalPoint reports it; the source stays null until numbered below.
		for(int ii = 0; ii < shpPolylines.length; ii++) {
			int	np	= shpPolylines[ii].getCount();
			double[]	xx	= shpPolylines[ii].getX();
			double[]	yy	= shpPolylines[ii].getY();
			double[]	zz	= shpPolylines[ii].getZ();
			Object	source0	= null;
			if(!netWork.isOnTerminalPoint(xx[0], yy[0])) {
				pointChecker.addPoint(xx[0], yy[0], zz[0], source0, false);
			}
			if(!netWork.isOnTerminalPoint(xx[np-1], yy[np-1])) {
				pointChecker.addPoint(xx[np-1], yy[np-1], zz[np-1], source0, false);
			}
		}
		// A checker with no points is dropped, so later code sees null rather than an empty
		// checker.
		Point3s[]	newPoints	= pointChecker.getPoint3sArray();
		if(newPoints == null || newPoints.length == 0)	return null;

		// Points are numbered 1..n in array order, and that number becomes the GM_Point id part
		// used by both process07Geom and printCurve.
		for(int ii = 0; ii < newPoints.length; ii++) {
			newPoints[ii].setSource("" + (ii+1));
		}
		return pointChecker;
	}
	//-------------------------------------------------------------------
	private NetWork createNetWork(SHPData shpData) {
		LandReport	landReport	= appMediator.getLandReport();
		Rect2d	region	= new Rect2d();
		region.expand(shpData.getBoundingBox());

		// The shapefile's vertex count and a tile size of 30 are passed to NetWork along with the
		// bounding box.
		int	linkCount	= shpData.getVertexCount();

		NetWork	netWork	= new NetWork(
										region
										, linkCount
										, 30
			);


		SHPRecord[]	shpRecords	= shpData.getRecordArrayAlive();
		if(shpRecords == null)	return null;

		int	count	= 0;

		// Setting the measure fields here reports progress during network building, record by
		// record, under a label that names the file.
		measureString1	= "ネットワーク作成　" + shpData.getFileName();
		measureCountAll	= shpRecords.length;
		for(int ii = 0; ii < shpRecords.length; ii++) {
			measureCountCurrent	= ii;

			SHPElem[]	shpElems	= shpRecords[ii].getShpElemsAlive();
			for(int jj = 0; jj < shpElems.length; jj++) {
				// Deleted elements are skipped, and only polyline elements become links; each link
				// keeps its SHPPolyline as source.
				if(shpElems[jj].isDeleted())	continue;
				if(shpElems[jj] instanceof SHPPolyline) {
					SHPPolyline	shpPolyline	
									= (SHPPolyline)shpElems[jj];

					Polyline3d	polylineOrg
									= shpPolyline.getPolyline3d();

					int	np	= polylineOrg.size();
					double[]	xx	= polylineOrg.getX();
					double[]	yy	= polylineOrg.getY();
					double[]	zz	= polylineOrg.getZ();
					Object	source0	= shpPolyline;

					netWork.addLink(np, xx, yy, zz, source0);
					count++;
				}
			}
		}

		// Returns null when no link was added, so callers treat "no polylines" and "no network"
		// the same way.
		if(count == 0)	return null;

		return netWork;
	}

	//-------------------------------------------------------------------
	private void printPoint(SHPPoint shpPoint, int ii, String elemNameXml, PrintWriter writer) {
		double	xx	= shpPoint.getCoordX();
		double	yy	= shpPoint.getCoordY();
		String	x0	= Fmt.fmt(xx, DECIMAL_PLACE);
		String	y0	= Fmt.fmt(yy, DECIMAL_PLACE);

		// The position id is "pt-" plus the 1-based record number and the element name, so record
		// 0 of "Tree" gives "pt-1-Tree".
		printString(writer, 3, "<ml:pos id=\"" + createIdPoint(ii, elemNameXml) + "\">");
		if(jpgisMieShpToXml2Dialog.isPrefixJpsAdd())	printString(writer, 4, "<jps:position>");
			else	printString(writer, 4, "<position>");
		if(jpgisMieShpToXml2Dialog.isPrefixJpsAdd()) {
			printString(writer, 5, "<jps:coordinate>"
										+ y0
										+ " "
										+ x0
										+ "</jps:coordinate>");
			printString(writer, 5, "<jps:dimension>2</jps:dimension>");
		}
		else {
			printString(writer, 5, "<coordinate>"
										+ y0
										+ " "
										+ x0
										+ "</coordinate>");
			printString(writer, 5, "<dimension>2</dimension>");
		}
		if(jpgisMieShpToXml2Dialog.isPrefixJpsAdd())	printString(writer, 4, "</jps:position>");
			else	printString(writer, 4, "</position>");
		printString(writer, 3, "</ml:pos>");
	}
	//-------------------------------------------------------------------
	private void printCurve(SHPPolyline shpPolyline, int ii, String elemNameXml, PointChecker pointChecker, PrintWriter writer) {
		int	np	= shpPolyline.getCount();
		double[]	xx	= shpPolyline.getX();
		double[]	yy	= shpPolyline.getY();

		boolean	isClosed	= shpPolyline.isClosed();

		// The curve id is "cv-" plus the 1-based record number and the element name. Record 4 of
		// "RoadEdge" gives "cv-5-RoadEdge", and the primitive idref points at that same id.
		String	idCurve	= createIdCurve(ii, elemNameXml);

		printString(writer, 3, "<ml:loc id=\"" + idCurve + "\">");
		if(jpgisMieShpToXml2Dialog.isPrefixJpsAdd())	{
			printString(writer, 4,"<jps:orientation>+</jps:orientation>");
			printString(writer, 5, "<jps:primitive idref=\"" + idCurve + "\"/>");
			printString(writer, 4, "<jps:segment>");
			printString(writer, 5, "<jps:GM_LineString>");
			printString(writer, 6,"<jps:interpolation>linear</jps:interpolation>");
			printString(writer, 6, "<jps:controlPoint>");
		}
		else {
			printString(writer, 4,"<orientation>+</orientation>");
			printString(writer, 5, "<primitive idref=\"" + idCurve + "\"/>");
			printString(writer, 4, "<segment>");
			printString(writer, 5, "<GM_LineString>");
			printString(writer, 6,"<interpolation>linear</interpolation>");
			printString(writer, 6, "<controlPoint>");
		}
		for(int jj = 0; jj < np; jj++) {
			String	x0	= Fmt.fmt(xx[jj], DECIMAL_PLACE);
			String	y0	= Fmt.fmt(yy[jj], DECIMAL_PLACE);

			String	idPoint	= null;
			if(pointChecker != null) {
				// Each vertex is looked up in the checker. A hit means it is a collected endpoint
				// and is written as an indirect reference to that GM_Point's id; a miss writes the
				// coordinate directly.
				Point3s	point3s	= pointChecker
										.searchPoint(xx[jj], yy[jj], null, false);
				if(point3s != null)
					idPoint	= createIdPoint((String)point3s.getSource(), elemNameXml);
			}
			if(jpgisMieShpToXml2Dialog.isPrefixJpsAdd()) {
				printString(writer, 7, "<jps:column>");
				if(idPoint != null) {
					printString(writer, 8, "<jps:GM_Position.indirect>");
					printString(writer, 9,
								"<GM_PointRef.point idref=\""
								+ idPoint
								+ "\"/>");
					printString(writer, 8, "</jps:GM_Position.indirect>");
				}
				else {
					printString(writer, 8, "<jps:direct>");
					printString(writer, 9,
								"<jps:coordinate>"
								+ y0
								+ " "
								+ x0
								+ "</jps:coordinate>");
					printString(writer, 8, "</jps:direct>");
				}
				printString(writer, 7, "</jps:column>");
			}
			else {
				printString(writer, 7, "<column>");
				if(idPoint != null) {
					printString(writer, 8, "<indirect>");
					printString(writer, 9,
								"<point idref=\""
								+ idPoint
								+ "\"/>");
					printString(writer, 8, "</indirect>");
				}
				else {
					printString(writer, 8, "<direct>");
					printString(writer, 9,
								"<coordinate>"
								+ y0
								+ " "
								+ x0
								+ "</coordinate>");
					printString(writer, 8, "</direct>");
				}
				printString(writer, 7, "</column>");
			}
		}
		if(jpgisMieShpToXml2Dialog.isPrefixJpsAdd()) {
			printString(writer, 6, "</jps:controlPoint>");
			printString(writer, 5, "</jps:GM_LineString>");
			printString(writer, 4, "</jps:segment>");
		}
		else {
			printString(writer, 6, "</controlPoint>");
			printString(writer, 5, "</GM_LineString>");
			printString(writer, 4, "</segment>");
		}
		printString(writer, 3, "</ml:loc>");
	}
	//-------------------------------------------------------------------
	private void printCurve_OLD(SHPPolyline shpPolyline, int ii, String elemNameXml, PointChecker pointChecker, PrintWriter writer) {
		int	np	= shpPolyline.getCount();
		double[]	xx	= shpPolyline.getX();
		double[]	yy	= shpPolyline.getY();

		boolean	isClosed	= shpPolyline.isClosed();

		printString(writer, 3, "<jps:GM_Curve id=\"" + createIdPoint(ii, elemNameXml) + "\">");
		printString(writer, 4,"<jps:GM_OrientablePrimitive.orientation>+</jps:GM_OrientablePrimitive.orientation>");
		printString(writer, 4, "<jps:GM_OrientablePrimitive.primitive idref=\"cv-" + (ii+1) + "-" + elemNameXml + "\"/>");
		printString(writer, 4, "<jps:GM_Curve.segment>");
		printString(writer, 5, "<jps:GM_LineString>");
		printString(writer, 6,"<jps:GM_CurveSegment.interpolation>linear</jps:GM_CurveSegment.interpolation>");
		printString(writer, 6, "<jps:GM_LineString.controlPoint>");
		printString(writer, 7, "<jps:GM_PointArray>");
		for(int jj = 0; jj < np; jj++) {
			printString(writer, 8, "<GM_PointArray.column>");

			String	idPoint	= null;
			if(pointChecker != null) {
				Point3s	point3s	= pointChecker
										.searchPoint(xx[jj], yy[jj], null, false);
				if(point3s != null)
					idPoint	= (String)point3s.getSource();
			}
			if(idPoint != null) {
				printString(writer, 8, "<jps:GM_Position.indirect>");
				printString(writer, 9,
							"<GM_PointRef.point idref=\"" + createIdPoint(idPoint,elemNameXml) + "\"/>");
				printString(writer, 8, "</jps:GM_Position.indirect>");
			}
			else {
				printString(writer, 8, "<jps:GM_Position.direct>");
				String	x0	= Fmt.fmt(xx[jj], DECIMAL_PLACE);
				String	y0	= Fmt.fmt(yy[jj], DECIMAL_PLACE);
				printString(writer, 9,	"<DirectPosition.coordinate>"
											+ y0
											+ " "
											+ x0
											+ "</DirectPosition.coordinate>"
				);
				printString(writer, 9,	"<DirectPosition.dimension>2</DirectPosition.dimension>");

				printString(writer, 8, "</jps:GM_Position.direct>");
			}

			printString(writer, 8, "</GM_PointArray.column>");
		}
		printString(writer, 7, "</jps:GM_PointArray>");
		printString(writer, 6, "</jps:GM_LineString.controlPoint>");
		printString(writer, 5, "</jps:GM_LineString>");
		printString(writer, 4, "</jps:GM_Curve.segment>");
		printString(writer, 3, "</jps:GM_Curve>");
	}
	//-------------------------------------------------------------------
	private void printString(PrintWriter writer, int indent, String line) {
		// One tab per indent level, then the text and a line separator; nothing checks that tags
		// are balanced, so callers must pair their opening and closing lines.
		for(int ii = 0; ii < indent; ii++) {
			writer.print("\t");
		}
		writer.println(line);
	}
	//-------------------------------------------------------------------
	private String createIdPoint(int ii, String elemNameXml) {
		// Numeric variant: the id uses the 0-based index plus one.
		return "pt-" + (ii+1) + "-" + elemNameXml;
	}
	//-------------------------------------------------------------------
	private String createIdPoint(String source, String elemNameXml) {
		// String variant: the source string is used as is, for point numbers already counted from
		// 1 in createPointChecker.
		return "pt-" + source + "-" + elemNameXml;
	}
	//-------------------------------------------------------------------
	private String createIdCurve(int ii, String elemNameXml) {
		return "cv-" + (ii+1) + "-" + elemNameXml;
	}
	//-------------------------------------------------------------------
	/** ＳＨＰデータからＸＭＬ要素を作成する */
	private void process07Surface(SHPData shpData, int start, int end
		, CSVShpXmlTable1 csvShpXmlTable1, JPGISMieShpToXml2Table jpgisMieShpToXml2Table, JPGISMieShpToXml2Poly jpgisMieShpToXml2Poly
		, XSDData xsdData0, String codeClassStr, String elemNameShp, PrintWriter writer
		, CheckInfo checkInfo) {
		LandReport	landReport	= appMediator.getLandReport();
		// The companion file must hold polygons; any other shape type is warned about and no
		// surfaces are written.
		if(!shpData.isPolygon()) {
			landReport.report(Reportable.WARNING
				, shpData.getFileName()
				+ "はポリゴンのシェープファイルではありません");
			return;
		}

		if(jpgisMieShpToXml2Poly == null) {
			ErrorLog.println("JPGISMieShpToXml2Action::process07Surface null jpgisMieShpToXml2Poly");
			return;
		}

		//	複数のファイルに分割する場合、サーフェスは最初のファイルにだけ出力する
		if(start > 0)	return;

		// All alive polygon records are scanned here, independent of the line file's record count.
		SHPRecord[]	shpRecords	= shpData.getRecordArrayAlive();
		if(shpRecords == null || shpRecords.length == 0)	return;

		// The surface element name from the polygon table is used for the feature tag, the id
		// suffixes and the surface geometry ids.
		String	elemNameSurface	= jpgisMieShpToXml2Poly.getNameSurface();
		String	pp	= jpgisMieShpToXml2Dialog.getPrefixString();
		String	surfaceSuffix	= "-" + elemNameSurface;
		String	areaSuffix		= "-" + elemNameSurface;

		int	idCount	= 0;
		// idCount counts only the records kept by the class-code filter, so surface ids run 1, 2,
		// 3 with no gaps even when records are skipped. start and end do not select records here:
		// every kept record is written, into the first output file only.
		for(int ii = 0; ii < shpRecords.length; ii++) {

			//	地物によっては分類コードで対象を絞り込む
			if(jpgisMieShpToXml2Poly != null) {
				// A record is skipped only when the row's code is not CLASS_CODE_ANY, the record
				// has a DM_CODE column and its value differs. A record without the column is kept
				// by the empty statement.
				int	code	= jpgisMieShpToXml2Poly.getClassCode();
				if(code != CLASS_CODE_ANY) {
					if(!shpRecords[ii].getDbfData().hasFieldName(FIELD_NAME_DM_CODE))	;
					else {
						int	classCode	= shpRecords[ii].getAttributeInt(FIELD_NAME_DM_CODE);
						if(classCode != jpgisMieShpToXml2Poly.getClassCode()) {
							continue;
						}
					}
				}
			}

			idCount++;

			// Both ids are built from the filtered counter. For count 2 and surface "Area", the
			// area idref is "sf-2-Area", which equals the GM_Surface id that printSurface1 builds
			// from the same count and name.
			String	idSurface	= pp + idCount + surfaceSuffix;
			String	idArea	= "sf-" + idCount + areaSuffix;

			printString(writer, 2, "<ml:" + elemNameSurface + " id=\"" + idSurface + "\">");

			//	可視性
			if(jpgisMieShpToXml2Table.isVisibility() && shpData.getDbfData().hasFieldName("VISB")) {
				//	該当データがあるなら
				String	visbValue	= shpRecords[ii].getAttributeString("VISB");
				if(visbValue != null && visbValue.length() > 0) {
					String	visbValue1	= fieldToAttribute(visbValue, elemNameSurface, "visibility");
					if(isToPrint(elemNameSurface, "visibility", visbValue1)) {
						printString(writer, 3,
									"<ml:visibility>"
									+ visbValue1
									+ "</ml:visibility>"
						);
					}
				}
			}
			// A record without an alive polyline gets a closed element with no area reference. Its
			// counter value is still used up, so the next surface continues from the next number.
			SHPPolyline	shpPolyline	= (SHPPolyline)shpRecords[ii].getFirstAliveElem();
			if(shpPolyline == null) {
				ErrorLog.println("JPGISMieShpToXml2Action::process07Surface null shpPolyline ii=" + ii);
				printString(writer, 2, "</ml:" + elemNameSurface + ">");
				continue;
			}

			printString(writer, 3, "<ml:area idref=\"" + idArea + "\"/>");

			if(jpgisMieShpToXml2Table.isAltitude() && shpData.getDbfData().hasFieldName("ELEVATION")) {
				//	該当データがあるなら
				String	altitudeValue	= shpRecords[ii].getAttributeString("ELEVATION");
				if(altitudeValue != null && altitudeValue.length() > 0) {
					String	altitudeValue1	= fieldToAttribute(altitudeValue, elemNameSurface, "altitude");
					if(isToPrint(elemNameSurface, "altitude", altitudeValue1)) {
						printString(writer, 3,
									"<ml:altitude>"
									+ Fmt.fmt(StringUtil.parseDouble(altitudeValue1), jpgisMieShpToXml2Table.getAltitude())
									+ "</ml:altitude>"
						);
					}
				}
			}

			printString(writer, 2, "</ml:" + elemNameSurface + ">");

			//	サーフェスのＩＤは上のidrefと同じ番号にする
			printSurface1(shpPolyline, idCount, elemNameSurface, idArea, writer);
		}
	}
	//-------------------------------------------------------------------
	private void printSurface0(SHPPolyline shpPolyline, int count, String elemNameXml, String idSurface, PrintWriter writer) {
		int	np	= shpPolyline.getCount();
		double[]	xx	= shpPolyline.getX();
		double[]	yy	= shpPolyline.getY();

		printString(writer, 2, "<jps:GM_Surface id=\"" + idSurface + "\">");
		if(jpgisMieShpToXml2Dialog.isPrefixJpsAdd()) {
			printString(writer, 3, "<jps:orientation>+</jps:orientation>");
			printString(writer, 3, "<jps:primitive idref=\"" + idSurface + "\"/>");
			printString(writer, 3, "<jps:patch>");
			printString(writer, 4, "<jps:GM_Polygon>");
			printString(writer, 5, "<jps:interpolation>planar</jps:interpolation>");
			printString(writer, 5, "<jps:boundary id=\"" + idSurface + "-1\">");
			printString(writer, 6, "<jps:element idref=\"" + idSurface + "-2\"/>");
			printString(writer, 6, "<jps:exterior id=\"" + idSurface + "-2\">");
			printString(writer, 7, "<jps:orientation>+</jps:orientation>");
			printString(writer, 7, "<jps:primitive idref=\"" + idSurface + "-2\"/>");
			printString(writer, 7, "<jps:generator idref=\"" + idSurface + "-3\">");
			printString(writer, 8, "<jps:GM_OrientableCurve id=\"" + idSurface + "-3\">");
			printString(writer, 9, "<jps:orientation>+</jps:orientation>");
			printString(writer, 9, "<jps:primitive idref=\"" + idSurface + "-3\"/>");
			printString(writer, 9, "<jps:segment>");
			printString(writer, 10, "<jps:GM_LineString>");
			printString(writer, 11, "<jps:interpolation>linear</jps:interpolation>");
			printString(writer, 11, "<jps:controlPoint>");
			for(int mm = 0; mm < np; mm++) {
				printString(writer, 12, "<jps:column>");
				printString(writer, 13, "<jps:direct>");
				printString(writer, 14,
									"<jps:coordinate>"
									+ Fmt.fmt(yy[mm], DECIMAL_PLACE)
									+ " "
									+ Fmt.fmt(xx[mm], DECIMAL_PLACE)
									+ "</jps:coordinate>");
				printString(writer, 13, "</jps:direct>");
				printString(writer, 12, "</jps:column>");
			}
			printString(writer, 11, "</jps:controlPoint>");
			printString(writer, 10, "</jps:GM_LineString>");
			printString(writer, 9, "</jps:segment>");
			printString(writer, 8, "</jps:GM_OrientableCurve>");
			printString(writer, 7, "</jps:generator>");
			printString(writer, 6, "</jps:exterior>");
			printString(writer, 5, "</jps:boundary>");

			printString(writer, 4, "</jps:GM_Polygon>");
			printString(writer, 3,"</jps:patch>");
		}
		else {
			printString(writer, 3, "<orientation>+</orientation>");
			printString(writer, 3, "<primitive idref=\"" + idSurface + "\"/>");
			printString(writer, 3, "<patch>");
			printString(writer, 4, "<GM_Polygon>");
			printString(writer, 5, "<interpolation>planar</interpolation>");
			printString(writer, 5, "<boundary id=\"" + idSurface + "-1\">");
			printString(writer, 6, "<element idref=\"" + idSurface + "-2\"/>");
			printString(writer, 6, "<exterior id=\"" + idSurface + "-2\">");
			printString(writer, 7, "<orientation>+</orientation>");
			printString(writer, 7, "<primitive idref=\"" + idSurface + "-2\"/>");
			printString(writer, 7, "<generator idref=\"" + idSurface + "-3\">");
			printString(writer, 8, "<GM_OrientableCurve id=\"" + idSurface + "-3\">");
			printString(writer, 9, "<orientation>+</orientation>");
			printString(writer, 9, "<primitive idref=\"" + idSurface + "-3\"/>");
			printString(writer, 9, "<segment>");
			printString(writer, 10, "<GM_LineString>");
			printString(writer, 11, "<interpolation>linear</interpolation>");
			printString(writer, 11, "<controlPoint>");
			for(int mm = 0; mm < np; mm++) {
				printString(writer, 12, "<column>");
				printString(writer, 13, "<direct>");
				printString(writer, 14, "<coordinate>" + Fmt.fmt(yy[mm], DECIMAL_PLACE) + " " + Fmt.fmt(xx[mm], DECIMAL_PLACE) + "</coordinate>");
				printString(writer, 13, "</direct>");
				printString(writer, 12, "</column>");
			}
			printString(writer, 11, "</controlPoint>");
			printString(writer, 10, "</GM_LineString>");
			printString(writer, 9, "</segment>");
			printString(writer, 8, "</GM_OrientableCurve>");
			printString(writer, 7, "</generator>");
			printString(writer, 6, "</exterior>");
			printString(writer, 5, "</boundary>");

			printString(writer, 4, "</GM_Polygon>");
			printString(writer, 3,"</patch>");
		}
		printString(writer, 2, "</jps:GM_Surface>");
	}

	//-------------------------------------------------------------------
	private void printSurface1(SHPPolyline shpPolyline, int count, String elemNameXml, String idSurface, PrintWriter writer) {
		// An empty prefix writes the same structure without "jps:"; GM_PointArray.column and the
		// DirectPosition elements have no prefix in either mode.
		final String	pp	= jpgisMieShpToXml2Dialog.isPrefixJpsAdd()? "jps:" : "";
		int	np	= shpPolyline.getCount();
		double[]	xx	= shpPolyline.getX();
		double[]	yy	= shpPolyline.getY();

		// All five ids share the counter and the element name. Count 3 and "Area" give
		// "sf-3-Area", "pl-3-Area", "sb-3-Area", "rn-3-1-Area" and "cv-3-1-Area", so they stay
		// unique across surfaces of one file.
		String	idSurface1	= "sf-" + count + "-" + elemNameXml;	//	サーフェス要素自体のＩＤ
		String	idComposite	= "pl-" + count + "-" + elemNameXml;
		String	idBoundary0	= "sb-" + count + "-" + elemNameXml;	//	境界のＩＤ
		String	idRing0	= "rn-" + count + "-1-" + elemNameXml;	//	リングのＩＤ
		String	idCurve0	= "cv-" + count + "-1-" + elemNameXml;	//	カーブのＩＤ

		printString(writer, 2, "<" + pp + "GM_Surface id=\"" + idSurface1 + "\">");
		printString(writer, 3, "<" + pp + "orientation>+</" + pp + "orientation>");
		printString(writer, 3, "<" + pp + "primitive idref=\"" + idSurface1 + "\"/>");
		printString(writer, 3, "<" + pp + "patch>");
		printString(writer, 4, "<" + pp + "GM_Polygon>");
		printString(writer, 5, "<" + pp + "GM_SurfacePatch.interpolation>planar</" + pp + "GM_SurfacePatch.interpolation>");
		printString(writer, 5, "<" + pp + "GM_Polygon.boundary>");
		printString(writer, 6, "<" + pp + "GM_SurfaceBoundary id=\"" + idBoundary0 + "\">");
		printString(writer, 7, "<" + pp + "GM_Complex.element idref=\"" + idRing0 + "\"/>");
		printString(writer, 7, "<" + pp + "GM_SurfaceBoundary.exterior>");
		printString(writer, 8, "<" + pp + "GM_Ring id=\"" + idRing0 + "\">");
		printString(writer, 9, "<" + pp + "GM_OrientablePrimitive.orientation>+</" + pp + "GM_OrientablePrimitive.orientation>");
		printString(writer, 9, "<" + pp + "GM_OrientablePrimitive.primitive idref=\"" + idRing0 + "\"/>");
		// The ring holds only a reference to the curve id; the curve with the vertex coordinates
		// is written after the surface closes.
		printString(writer, 9, "<" + pp + "GM_CompositeCurve.generator idref=\"" + idCurve0 + "\"/>");

		printString(writer, 8, "</" + pp + "GM_Ring>");
		printString(writer, 7, "</" + pp + "GM_SurfaceBoundary.exterior>");
		printString(writer, 6, "</" + pp + "GM_SurfaceBoundary>");
		printString(writer, 5, "</" + pp + "GM_Polygon.boundary>");
		printString(writer, 4, "</" + pp + "GM_Polygon>");
		printString(writer, 3, "</" + pp + "patch>");
		printString(writer, 2, "</" + pp + "GM_Surface>");

		printString(writer, 2, "<" + pp + "GM_Curve id=\"" + idCurve0 + "\">");
		printString(writer, 3,"<" + pp + "GM_OrientablePrimitive.orientation>+</" + pp + "GM_OrientablePrimitive.orientation>");
		printString(writer, 3, "<" + pp + "GM_OrientablePrimitive.primitive idref=\"" + idCurve0 + "\"/>");
		printString(writer, 3, "<" + pp + "GM_Curve.segment>");
		printString(writer, 4, "<" + pp + "GM_LineString>");
		printString(writer, 5,"<" + pp + "GM_CurveSegment.interpolation>linear</" + pp + "GM_CurveSegment.interpolation>");
		printString(writer, 5, "<" + pp + "GM_LineString.controlPoint>");
		printString(writer, 6, "<" + pp + "GM_PointArray>");
		// Every polygon vertex is written as a direct coordinate in "y x" order; surface vertices
		// are not matched against the point checker.
		for(int mm = 0; mm < np; mm++) {
			printString(writer, 7, "<GM_PointArray.column>");
			printString(writer, 8, "<" + pp + "GM_Position.direct>");
			String	x0	= Fmt.fmt(xx[mm], DECIMAL_PLACE);
			String	y0	= Fmt.fmt(yy[mm], DECIMAL_PLACE);
			printString(writer, 9,	"<DirectPosition.coordinate>"
										+ y0
										+ " "
										+ x0
										+ "</DirectPosition.coordinate>"
			);
			printString(writer, 9,	"<DirectPosition.dimension>2</DirectPosition.dimension>");

			printString(writer, 8, "</" + pp + "GM_Position.direct>");
			printString(writer, 7, "</GM_PointArray.column>");
		}
		printString(writer, 6, "</" + pp + "GM_PointArray>");
		printString(writer, 5, "</" + pp + "GM_LineString.controlPoint>");
		printString(writer, 4, "</" + pp + "GM_LineString>");
		printString(writer, 3, "</" + pp + "GM_Curve.segment>");
		printString(writer, 2, "</" + pp + "GM_Curve>");
	}
}
