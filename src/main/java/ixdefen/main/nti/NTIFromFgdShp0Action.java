/*
 * Converts a folder of base map shapefiles into one shapefile per feature name, adding the NTI
 * attribute fields from a set of CSV tables. actionPerformed checks the license and shows the
 * reused settings dialog, and on OK it starts a worker thread. On that thread process0 through
 * process4 run as a chain: process2 loads the input list and four CSV tables, process3 builds one
 * output per feature name from every input whose file name starts with that name, and process4
 * copies each shape element into a new output record. The dialog field is read throughout the
 * worker run, and progress is published through the inherited measure fields.
 */
package ixdefen.main.nti;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.jpgis.JPGISUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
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
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * The inherited measure fields set below describe progress, cancellation and completion; process0
 * hands this action itself to a MonitorMulti.
 */
public class NTIFromFgdShp0Action extends MeasurableAction
{
	/**
	 * Used with "..." as the action text, as the dialog title, and as the prefix of report and
	 * status bar messages.
	 */
	private static final String MENU_NAME
		= "基盤地図情報SHPにNTIのフィールドを付加";
	
	/**
	 * Output DBF field names that process4 sets by name on each new record; the output fields come
	 * from the definition CSV rows, so the values are looked up there.
	 */
	private static final String FIELD_CLASS_CODE = "区分コード";
	private static final String FIELD_DATE = "日付";
	private static final String FIELD_PRECISE_LEVEL = "精度レベル";
	private static final String FIELD_DRAW_ORDER = "描画順";
	private static final String FIELD_FIGURE_CODE = "図式コード";
	private static final String FIELD_KIND = "種別";
	
	/**
	 * Prefix for the names of the three extra fields that createShpData appends after the
	 * definition rows; a char plus a String concatenates as text, giving '+' followed by the name.
	 */
	final static char ATTR_NAME_PREFIX = '+';
	//元の種別を残す付加フィールド
	private static final String ATTR_NAME_KIND = ATTR_NAME_PREFIX+FIELD_KIND;
	//元の存在期間自を残す付加フィールド
	private static final String ATTR_EXIST_DATE = ATTR_NAME_PREFIX+"存在期間";
	//元の情報レベルを残す付加フィールド
	private static final String ATTR_MAP_LEVEL = ATTR_NAME_PREFIX+"情報レベ";
	
	private static final String CLASS_HK = "HK";
	/**
	 * Class code written when the figure type code is 2; codes 3 and 1 get the literals NA and PT
	 * in process4.
	 */
	private static final String CLASS_LA = "LA";
	
	private AppMediator appMediator;
	/**
	 * Built on the first run and reused afterwards; the worker thread reads folders, CSV paths and
	 * options from it.
	 */
	private NTIFromFgdShp0Dialog ntiFromFgdShp0Dialog;
	
	public NTIFromFgdShp0Action(AppMediator appMediator_)
	{
		super(MENU_NAME+"...");
		appMediator = appMediator_;
	}
	
	/**
	 * Runs on the event thread. It resets the measure state and, when no license is set, asks for
	 * confirmation: declining cancels, accepting marks the run unlicensed. It then shows the
	 * settings dialog, and only an OK answer leads to the worker thread.
	 */
	public void actionPerformed(ActionEvent e)
	{	
		super.measureInitialize();
		boolean unlicensed = false;
		if (!AppOpt.isLicenseOK()) {
			boolean ok = appMediator.showConfirmDialog(MENU_NAME
				, "ライセンスが設定されていないので、一部のデータしか保存しません");
			if (!ok) return;
			unlicensed = true;
		}
		
		LandFrame landFrame =appMediator.getLandFrame();
		// The first run builds, packs and centers the dialog; later runs only re-initialize it, so
		// its size and position carry over.
		if (ntiFromFgdShp0Dialog == null) {
			ntiFromFgdShp0Dialog = new NTIFromFgdShp0Dialog(MENU_NAME, appMediator);
			ntiFromFgdShp0Dialog.initialize();
			ntiFromFgdShp0Dialog.pack();  
			ntiFromFgdShp0Dialog.setLocationToCenter(landFrame);
		}
		else {
			ntiFromFgdShp0Dialog.initialize();
		}
		ntiFromFgdShp0Dialog.show();
		if (!ntiFromFgdShp0Dialog.isOK()) {
			return;
		}
		// レポートパネルを表示
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

		//処理はスレッドを起動して非同期で行う
		spawn(unlicensed);
	}
	
	/**
	 * Moves the work off the event thread; the flag is final so the anonymous Runnable can capture
	 * it.
	 */
	private void spawn(final boolean unlicensed)
	{
		final Runnable task = new Runnable() {
			public void run() {
				//処理はスレッドを起動して非同期で行う
				process0(unlicensed);
			}
		};
		(new Thread(task)).start();
	}
	
	/**
	 * Shows a wait cursor and a progress monitor around process1. Running out of memory is
	 * reported as a warning and a dialog instead of ending the thread. The finally block restores
	 * the cursor and sets measureProcessDone on every exit path, including errors.
	 */
	private void process0(boolean unlicensed)
	{
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursorOld = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			MonitorMulti monitor = new MonitorMulti(this
				,MENU_NAME);
			monitor.spawn(appMediator.getLandFrame());
			process1(unlicensed);
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING,
				"メモリ不足のため"+MENU_NAME+"が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally {
			landFrame.setCursor(cursorOld);
			measureProcessDone = true;
		}
	}
	
	/**
	 * Brackets process2 with start and end reports, timing and memory figures. The views are
	 * redrawn even when process2 returned early or was canceled.
	 */
	private void process1(boolean unlicensed)
	{
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT,
			MENU_NAME+"開始...");
		appMediator.messageToStatusbar(MENU_NAME+"開始...");
		CheckInfo checkInfo = new CheckInfo(1000);
		
		process2(checkInfo,unlicensed);
		
		if (measureCanceled) {
			landReport.report(Reportable.REPORT,
				"処理を途中でキャンセルしました");
		}
		//データの全体の範囲を更新
		appMediator.updateDraw();
		appMediator.draw2D();
		performance.report(landReport);
		landReport.report(Reportable.REPORT,
			MENU_NAME+"終了");
		landReport.report(Reportable.SEPARATOR,
			performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME+"終了");
		appMediator.showReportLastRow();
	}

	/**
	 * Each check reports a warning and returns, so nothing is written unless every input loads:
	 * the input folder and its .shp files, the output folder, the kind-to-figure table (Csv0), the
	 * polyline and point definitions (Csv1, Csv2) and the figure-to-shape table (Csv3).
	 * readShpDefCsv reports its own problems. Each feature name in the Csv0 table then yields one
	 * output file.
	 */
	private void process2(CheckInfo checkInfo,boolean unlicensed)
	{
		LandReport landReport = appMediator.getLandReport();
		//基盤地図情報フォルダのフォルダ選択
		File inputShpFolder = new File(ntiFromFgdShp0Dialog.getInputFolderShp());
		if (!inputShpFolder.exists()) {
			landReport.report(Reportable.WARNING
				,"フォルダ「"+inputShpFolder.getAbsolutePath()+"]がありません");
			return;
		}
		File[] inputShpFile0 = inputShpFolder.listFiles();
		// File.listFiles returns null when the path is not a directory or cannot be read.
		if (inputShpFile0 == null) {
			landReport.report(Reportable.WARNING
				,"フォルダ「"+inputShpFolder.getAbsolutePath()+"]にファイルがありません");
			return;
		}
		ArrayList inputShpList = new ArrayList(inputShpFile0.length);
		for (int i = 0; i < inputShpFile0.length; i++) {
			if (StringUtil.isSameExtension(inputShpFile0[i].getName(),"shp")) {
				inputShpList.add(inputShpFile0[i]);
			}
		}
		if (inputShpList.isEmpty()) {
			landReport.report(Reportable.WARNING
				,"フォルダ「"+inputShpFolder.getAbsolutePath()+"]に.shpファイルがありません");
			return;
		}
		// Converts the raw list into a File array by copying its object array.
		File[] inputShpFile = new File[inputShpList.size()];
		Object[] inpObj = inputShpList.toArray();
		System.arraycopy(inpObj,0,inputShpFile,0,inpObj.length);
		
		//シェープファイル保存フォルダ
		File outputFolder = new File(ntiFromFgdShp0Dialog.getOutputFolderName());
		if (!outputFolder.exists()) {
			landReport.report(Reportable.WARNING
				,"シェープファイル保存フォルダ"+outputFolder.getAbsolutePath()
					+"がありません");
			return;
		}
		
		//地物の種別→移行後図式の対応表
		NTIFromFgdTable ntiFromFgdTable = NTIFromFgdTable.readCsvFile(
			ntiFromFgdShp0Dialog.getInputCsv0(), landReport);
		if (ntiFromFgdTable == null) {
			landReport.report(Reportable.WARNING
				,ntiFromFgdShp0Dialog.getInputCsv0()+"の読み込みで問題が発生しました");
			return;
		}
		String[] featureNames = ntiFromFgdTable.getFgdFeatureName();
		if (featureNames == null) {
			landReport.report(Reportable.WARNING
				,ntiFromFgdShp0Dialog.getInputCsv0()+"には有効な設定がありません");
			return;
		}
		//ポリラインのシェープファイル定義
		CSVData polyDef = readShpDefCsv(true);
		if (polyDef == null) return;
		//ポイントのシェープファイル定義
		CSVData pointDef = readShpDefCsv(false);
		if (pointDef == null) return;
		//移行後図式→シェープ
		NTIToShpTable ntiToShpTable = NTIToShpTable.readCsvFile(
			ntiFromFgdShp0Dialog.getInputCsv3(), landReport);
		if (ntiToShpTable == null) return;
		
		// The counter is 0-based but the label is 1-based: the second of five names shows "2 / 5"
		// followed by the name.
		measureCountAll = featureNames.length;
		for (int nameId = 0; nameId < featureNames.length; nameId++) {
			measureCountCurrent = nameId;
			measureString0 = (nameId+1) + " / " + featureNames.length
					+ " " +  featureNames[nameId];
			HashMap kind2GraphicTable = ntiFromFgdTable.getHashMapKind2Graphic(
				featureNames[nameId]);
			// A feature name without a kind map is skipped and produces no output file.
			if (kind2GraphicTable == null) continue;
			process3(featureNames[nameId],kind2GraphicTable,
				polyDef,pointDef,ntiToShpTable,inputShpFile,outputFolder);
		}
	}

	/**
	 * Builds an empty output for the feature, lets process4 append records from every matching
	 * input, and then writes the file once.
	 */
	private void process3(String featureName,HashMap kind2GraphicTable
			,CSVData polyDef,CSVData pointDef,NTIToShpTable ntiToShpTable
			,File[] inputShpFile,File outputFolder)
	{
		LandReport landReport = appMediator.getLandReport();
		SHPData shpDataOutput = createShpData(featureName,polyDef,pointDef
			,outputFolder);
		for (int i = 0; i < inputShpFile.length; i++) {
			// Only files whose names start with the feature name are merged: for 等高線, a file named
			// 等高線_1.shp matches, while one with the name later in the string gives a non-zero
			// index and is skipped.
			if (inputShpFile[i].getName().indexOf(featureName) != 0) {
				continue;
			}
			process4(featureName,kind2GraphicTable,ntiToShpTable
				,inputShpFile[i],shpDataOutput);
		}
		// Nothing is written when no alive shape was added. The writer is chosen by the output's
		// shape type, and a .prj file is added only when the dialog asks for plane XY coordinates,
		// using its coordinate system number.
		if (shpDataOutput.hasAliveShape()) {
			if (shpDataOutput.isPoly()) {
				SHPWriteUtil.writeShpPoly(shpDataOutput.getFullName(),shpDataOutput,
					0,-1,false,landReport,false);
			}
			else {
				SHPWriteUtil.writeShpPoint(shpDataOutput.getFullName(),shpDataOutput,
					0,-1,false,landReport,false);
			}
			//平面直角座標のデータ(.prj ファイルの作成)
			if (ntiFromFgdShp0Dialog.isTransXY()) {
				int coordNumber = ntiFromFgdShp0Dialog.getCoordNumber();
				PRJWriter.writePrjFile(shpDataOutput.getFullName(),coordNumber,landReport);
			}
		}
		else {
			landReport.report(Reportable.WARNING
				,shpDataOutput.getFileName()+"から保存するデータはありません");
		}
	}

	/**
	 * Appends to shpDataOutput one record per alive element of each alive input record that passes
	 * the filters, mapping the kind value to a figure code and filling the class code, date,
	 * precision level, draw order and extra fields.
	 */
	private void process4(String featureName,HashMap kind2GraphicTable
			,NTIToShpTable ntiToShpTable
			,File inputShp,SHPData shpDataOutput)
	{
		LandReport landReport = appMediator.getLandReport();
		SHPData shpDataInput = SHPReadAction.readShpFile(inputShp
							,false,appMediator);
		if (shpDataInput == null) return;
		SHPRecord[] shpRecordInput = shpDataInput.getRecordArrayAlive();
		if (shpRecordInput == null) return;
		
		// The kind column is required. The date, level, visibility and height columns are
		// optional; a missing column gives a negative index and its value falls back or is left
		// out.
		int id_kind = shpDataInput.getDbfData().getColumnIndex(FIELD_KIND);
		if (id_kind < 0) {
			landReport.report(Reportable.WARNING
				,inputShp.getAbsolutePath()+"にはフィールド「種別」がありません");
			return;
		}

		int id_date = shpDataInput.getDbfData().getColumnIndex("存在期間自");
		int id_level = shpDataInput.getDbfData().getColumnIndex("情報レベル");
		
		//不可視のデータを無視するか?
		int id_unvisible = (ntiFromFgdShp0Dialog.isOptionIgnoreUnvisible())?
			shpDataInput.getDbfData().getColumnIndex("可視フラグ")
			: -1;
		int id_height = -1;
		if (featureName.compareTo("標高点") == 0
			|| featureName.compareTo("等高線") == 0)
		{
			id_height = shpDataInput.getDbfData().getColumnIndex("標高値");
		}
		//標高値の保存フィールド幅
		int maxAttr01Length = shpDataOutput.getDbfData().getFieldLength("属性01");
		boolean poly = shpDataOutput.isPoly();
		for (int recordId = 0; recordId < shpRecordInput.length; recordId++) {
			if (id_unvisible >= 0) {
				int visible = shpRecordInput[recordId].getAttributeInt(id_unvisible);
				if (visible == 0) continue;
			}
			String kind = shpRecordInput[recordId].getAttributeString(id_kind);
			if (kind == null || kind.length() == 0) {
				landReport.report(Reportable.WARNING
					,inputShp.getAbsolutePath()+"のフィールド「種別」が空白です");
				continue;
			}
			// The map is keyed by the kind string and gives the figure code as an Integer; kinds
			// without an entry are skipped, with only a debug trace.
			Integer typeG = (Integer)kind2GraphicTable.get(kind);
			if (typeG == null) {
				//1対1対応がないので保存スキップ
				Chk.wrt("NTIFromFgdShp0Action::process4 skip save for ["
					+kind+"] shpDataOutput="+shpDataOutput.getFileName());
				continue;
			}
			int typeGInt = typeG.intValue();
			int typeCode = ntiToShpTable.getGraphicTypeInt(typeGInt);
			
			String existDate8601 = null;//ATTR_EXIST_DATE
			String occurrenceDate8601 = null;
			// The date is normalized to yyyymmdd: if toDate8601 returns "2010-03-15", the
			// substrings give "20100315". This needs at least ten characters in that layout. When
			// the column is missing or empty, or the conversion returns null, the dialog's date is
			// used.
			if (id_date >= 0) {
				existDate8601 = shpRecordInput[recordId].getAttributeString(id_date);
				if (existDate8601 != null && existDate8601.length() > 0) {
					String date = JPGISUtil.toDate8601(existDate8601);
					if (date != null) {
						occurrenceDate8601 = date.substring(0,4)
							+ date.substring(5,7)
							+ date.substring(8,10);
					}
				}
			}
			if (occurrenceDate8601 == null) {
				occurrenceDate8601 = ntiFromFgdShp0Dialog.getOccurDate();
			}
			String occurrencePreciseLevel = null;
			String mapLevel = null;//ATTR_MAP_LEVEL
			// The raw level is also kept in mapLevel for the +情報レベ field; the dialog fallback
			// below changes only the precision level field.
			if (id_level > 0) {
				occurrencePreciseLevel = shpRecordInput[recordId].getAttributeString(id_level);
				mapLevel = occurrencePreciseLevel;//ATTR_MAP_LEVEL
			}
			if (occurrencePreciseLevel == null || occurrencePreciseLevel.length() == 0) {
				occurrencePreciseLevel = ntiFromFgdShp0Dialog.getPreciseLevel();
			}
			
			String heightDataStr = null;
			if (id_height >= 0) {
				heightDataStr = shpRecordInput[recordId].getAttributeString(id_height);
			}
			
			// Each element becomes its own output record with the same attributes, so an input
			// record with three alive elements yields three output records.
			SHPElem[] shpElemInputs = shpRecordInput[recordId].getShpElemsAlive();
			if (shpElemInputs == null) continue;
			for (int elem = 0; elem < shpElemInputs.length; elem++) {
				SHPRecord shpRecordOutput = shpDataOutput.createNewRecord();
				// The class code follows the figure-to-shape table: 2 gives LA, 3 gives NA and 1
				// gives PT. Any other code leaves the field unset and writes a debug trace.
				if (typeCode == 2) {
					shpRecordOutput.setAttributeString(FIELD_CLASS_CODE,
						CLASS_LA);
				}
				else if (typeCode == 3) {
					shpRecordOutput.setAttributeString(FIELD_CLASS_CODE,
						"NA");
				}
				else if (typeCode == 1) {
					shpRecordOutput.setAttributeString(FIELD_CLASS_CODE,
						"PT");
				}
				else {
					Chk.wrt("NTIFromFgdShp0Action::process4 unknown typeCode="+typeCode);
				}
				if (occurrenceDate8601 != null && occurrenceDate8601.length() > 0) {
					shpRecordOutput.setAttributeMisc(FIELD_DATE,occurrenceDate8601,landReport);
				}
				if (occurrencePreciseLevel != null && occurrencePreciseLevel.length() > 0) {
					shpRecordOutput.setAttributeMisc(FIELD_PRECISE_LEVEL,occurrencePreciseLevel,landReport);
				}
				
				// For polylines the draw order starts at 0 and is raised only for listed figure
				// codes of two features. For example, 建築物の外周線 with 5102 gets 2, and 水涯線 with 3121
				// gets 1; 道路縁 and every other feature keep 0.
				if (poly) {
					shpRecordOutput.setAttributeInt(FIELD_DRAW_ORDER,0);
					if (featureName.compareTo("道路縁") == 0) {
						//0
					}
					else if (featureName.compareTo("水涯線") == 0) {
						if (typeGInt == 3121
							|| typeGInt == 3132)
						{
							shpRecordOutput.setAttributeInt(FIELD_DRAW_ORDER,1);
						}
					}
					else if (featureName.compareTo("建築物の外周線") == 0) {
						if (typeGInt == 5101) {
							shpRecordOutput.setAttributeInt(FIELD_DRAW_ORDER,1);
						}
						else if (typeGInt == 5102) {
							shpRecordOutput.setAttributeInt(FIELD_DRAW_ORDER,2);
						}
						else if (typeGInt == 5103) {
							shpRecordOutput.setAttributeInt(FIELD_DRAW_ORDER,3);
						}
						else if (typeGInt == 5111
							|| typeGInt == 5112)
						{
							shpRecordOutput.setAttributeInt(FIELD_DRAW_ORDER,10);
						}
						else if (typeGInt == 5121
							|| typeGInt == 5122
							|| typeGInt == 5123)
						{
							shpRecordOutput.setAttributeInt(FIELD_DRAW_ORDER,20);
						}
					}
				}
				
				shpRecordOutput.setAttributeInt(FIELD_FIGURE_CODE,typeG);
				shpRecordOutput.setAttributeMisc(ATTR_NAME_KIND,kind,landReport);
				// The existence date is stored as read, not normalized, in the 10-byte extra
				// field.
				if (existDate8601 != null) {
					shpRecordOutput.setAttributeMisc(ATTR_EXIST_DATE,existDate8601,landReport);
				}
				if (mapLevel != null) {
					shpRecordOutput.setAttributeMisc(ATTR_MAP_LEVEL,mapLevel,landReport);
				}
				// String.getBytes uses the platform default charset, so the byte count depends on
				// it. An overlong value is reported but still passed on.
				if (heightDataStr != null && heightDataStr.length() > 0) {
					byte[] byte6 = heightDataStr.getBytes();
					if (byte6.length > maxAttr01Length) {
						landReport.report(Reportable.WARNING
							,shpRecordOutput.getFileName()+"の「属性01」に出力する文字列「"
							+heightDataStr + "」のバイト数は"+byte6.length
							+"でフィールド長"+maxAttr01Length+"を超えています");
					}
					shpRecordOutput.setAttributeMisc("属性01",heightDataStr,landReport);
				}
				
				if (poly) {
					// The cast requires the input element to be a polyline, so the input file's
					// geometry must match the shape type createShpData chose from the feature
					// name.
					Polyline3d polyline3d = ((SHPPolyline)shpElemInputs[elem]).createPolyline3d();
					SHPElem shpElem = new SHPPolyline(polyline3d,
										false,//modify
										false,//invertXShape
										shpRecordOutput //record
										);
					shpRecordOutput.addElement(shpElem);
					
				}
				else {
					// Point coordinates, including Z, are copied into a new point owned by the
					// output record.
					SHPPoint shpPointInput = (SHPPoint)shpElemInputs[elem];
					SHPElem shpElem
						= new SHPPoint(shpPointInput.getCoordX()
										,shpPointInput.getCoordY()
										,shpPointInput.getCoordZ()
										,false,//modify
										false,//invertXShape
										shpRecordOutput //record
										);
					shpRecordOutput.addElement(shpElem);
					
				}
				shpDataOutput.addRecord(shpRecordOutput);
			}
		}
	}

	/**
	 * Chooses the geometry and field definition from the feature name and creates an empty output
	 * at outputFolder/featureName.shp.
	 */
	private SHPData createShpData(String featureName,CSVData polyDef
			,CSVData pointDef,File outputFolder)
	{
		LandReport landReport = appMediator.getLandReport();
		
		CSVData defCsv = null;
		int shapeType = 3;//ポリライン
		// Shape type 3 is PolyLine and 1 is Point in the ESRI shapefile format. Any unlisted name
		// is warned about, logged, and treated as a polyline.
		if (featureName.compareTo("水涯線") == 0
			|| featureName.compareTo("海岸線") == 0
			|| featureName.compareTo("道路縁") == 0
			|| featureName.compareTo("軌道の中心線") == 0
			|| featureName.compareTo("建築物の外周線") == 0
			|| featureName.compareTo("道路構成線") == 0
			|| featureName.compareTo("等高線") == 0)
		{
			shapeType = 3;//ポリラインのみ
			defCsv = polyDef;
		}
		else if (featureName.compareTo("標高点") == 0) {
			shapeType = 1;//ポイント
			defCsv = pointDef;
		}
		else {
			//対応していない
			landReport.report(Reportable.WARNING
				,"変換で「"+featureName+"」には対応していません。"
					+"ポリラインのシェープとします");
			ErrorLog.println("NTIFromFgdShp0Action::createShpData"
				+" featureName=["+featureName+"]");
			shapeType = 3;
			defCsv = polyDef;
		}
		//フィールド定義(定義行の後に付加フィールド3つ)
		int rowSize = defCsv.getRowCount();
		String[] fieldName = new String[rowSize+3];
		char[] fieldType = new char[rowSize+3];
		int[] fieldLength = new int[rowSize+3];
		int[] fieldDecimalCount = new int[rowSize+3];
		int[] dbfFieldOffset = new int[rowSize+3];
		int[] columnId = new int[rowSize+3];
		
		/*	0	フィールド名
			1	型
			2	長さ
		 */
		for (int rowId = 0; rowId < rowSize; rowId++) {
			fieldName[rowId] = defCsv.getString(rowId,0);
			fieldType[rowId] = defCsv.getString(rowId,1).charAt(0);
			fieldLength[rowId] = StringUtil.parseInt(defCsv.getString(rowId,2));
			fieldDecimalCount[rowId] = 0;
		}
		int id_rec = rowSize;
		
		fieldName[id_rec] = ATTR_MAP_LEVEL;
		fieldType[id_rec] = 'C';
		fieldLength[id_rec] = 5;
		fieldDecimalCount[id_rec] = 0;
		id_rec++;
		
		fieldName[id_rec] = ATTR_EXIST_DATE;
		fieldType[id_rec] = 'C';
		fieldLength[id_rec] = 10;
		fieldDecimalCount[id_rec] = 0;
		id_rec++;
		
		fieldName[id_rec] = ATTR_NAME_KIND;
		fieldType[id_rec] = 'C';
		fieldLength[id_rec] = 30;
		fieldDecimalCount[id_rec] = 0;
		
		File outputFile = new File(outputFolder,featureName+".shp");
		return new SHPData(shapeType,
						outputFile.getName(),
						outputFile.getAbsolutePath(),
						fieldName,
						fieldType,
						fieldLength,
						fieldDecimalCount,
						dbfFieldOffset,
						columnId,
						landReport);
	}
	
	/**
	 * Reads the polyline (Csv1) or point (Csv2) field definition. The row count must be 32 or 40
	 * for polylines and 36 for points. Rows from index 1 are then validated, and every failing row
	 * is reported before null is returned, so one run lists all problems. Row numbers in the
	 * messages are 1-based.
	 */
	private CSVData readShpDefCsv(boolean isPolyDef)
	{
		LandReport landReport = appMediator.getLandReport();
		//シェープファイル定義
		String path;
		if (isPolyDef) path = ntiFromFgdShp0Dialog.getInputCsv1();
		else path = ntiFromFgdShp0Dialog.getInputCsv2();
		
		File inputCsv = new File(path);
		CSVData csv = new CSVData();
		if (!csv.readCsvFile(inputCsv.getAbsolutePath(),inputCsv.getName(),landReport)) {
			return null;
		}
		
		if (isPolyDef) {
			if (csv.getRowCount() != 32
				&& csv.getRowCount() != 40)
			{
				landReport.report(Reportable.WARNING,
					path+"は32あるいは40行になっている必要があります");
				return null;
			}
		}
		else {
			if (csv.getRowCount() != 36) {
				landReport.report(Reportable.WARNING,
					path+"は36行になっている必要があります");
				return null;
			}
		}
		boolean valid = true;
		for (int rowId = 1; rowId < csv.getRowCount();rowId++) {
			if (csv.getColumnCount(rowId) < 3) {
				landReport.report(Reportable.WARNING
					,path+"の"+(rowId+1)+"行が3行ありません");
				valid = false;
				continue;
			}
			String fieldName = csv.getString(rowId,0);
			String fieldType = csv.getString(rowId,1);
			String fieldByteLength8601 = csv.getString(rowId,2);
			if (fieldName == null || fieldName.length() == 0) {
				landReport.report(Reportable.WARNING
					,path+"の"+(rowId+1)+"行1列目が空白です");
				valid = false;
			}
			byte[] byteField = fieldName.getBytes();
			// The byte count uses the default charset, so multibyte names reach the 11-byte limit
			// sooner.
			if (byteField.length > 11) {
				landReport.report(Reportable.WARNING
					,path+"の"+(rowId+1)+"行1列目の["+fieldName+"]"
					+"のバイト数が"+byteField.length+"で11バイト以上です");
				valid = false;
			}
			if (fieldType == null || fieldType.length() == 0) {
				landReport.report(Reportable.WARNING
					,path+"の"+(rowId+1)+"行2列目が空白です");
				valid = false;
			}
			else {
				char type = fieldType.charAt(0);
				if (type != 'C' && type != 'N' && type != 'F') {
					landReport.report(Reportable.WARNING
						,path+"の"+(rowId+1)+"行2列目の文字がC,N,F以外です");
					valid = false;
				}
			}
			if (fieldByteLength8601 == null || fieldByteLength8601.length() == 0) {
				landReport.report(Reportable.WARNING
					,path+"の"+(rowId+1)+"行3列目が空白です");
				valid = false;
			}
			if (!StringUtil.isIntegerNumber(fieldByteLength8601)) {
				landReport.report(Reportable.WARNING
					,path+"の"+(rowId+1)+"行3列目の["+fieldByteLength8601+"]"
						+"が整数ではありません");
				valid = false;
			}
			else {
				int byteLength = StringUtil.parseInt(fieldByteLength8601);
				// Field lengths must fall between 1 and 255 inclusive; 0 or 256 is rejected.
				if (1 > byteLength || byteLength > 255) {
					landReport.report(Reportable.WARNING
						,path+"の"+(rowId+1)+"行3列目の["+fieldByteLength8601+"]"
						+"は1から255の間にしてください");
					valid = false;
				}
			}
		}
		if (!valid) return null;
		return csv;
	}
}
