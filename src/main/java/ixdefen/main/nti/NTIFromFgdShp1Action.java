/*
 * Merges split shapefiles. The user picks two folders of .shp files, a code table CSV, two
 * field-definition CSVs and an output folder. For each feature name in the code table, every .shp
 * whose file name starts with that name is combined into one new shapefile. actionPerformed checks
 * the license and shows the dialog. spawn then starts a worker thread that runs runProcess,
 * processAll, processFolders, processFeature and appendRecords in that order. The dialog is cached
 * in a field and read by every later step, so it must be confirmed before the worker starts.
 * Progress and cancellation go through the measure fields inherited from MeasurableAction.
 */
package ixdefen.main.nti;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFData;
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
 * 基盤地図情報モデルSHPデータから電子国土地図での指定コードに合った
 * 地図情報SHPデータを再度、生成する。複数ファイル分割になっているSHPを結合する処理
 */
public class NTIFromFgdShp1Action extends MeasurableAction {
	/**
	 * Used as the menu label, the dialog title and the prefix of every report and status-bar
	 * message.
	 */
	private static final String MENU_NAME = "基盤地図情報を電子国土地図情報にはめ込む";
	/**
	 * Supplies the frame, report panel, dialogs and redraw calls used throughout the run.
	 */
	private AppMediator appMediator = null;
	/**
	 * Created lazily on the first menu selection and reused afterwards, so later steps read the
	 * settings from the most recent confirmation.
	 */
	private NTIFromFgdShp1Dialog ntiFromFgdShp1Dialog = null;
	/**
	 * コンストラクタ。
	 * @param appMediator AppMediator
	 */
	public NTIFromFgdShp1Action(AppMediator appMediator) {
		// The trailing ellipsis in the menu text marks that a dialog follows.
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}
	
	/**
	 * メニューが選択されたときに呼び出される
	 * @param e ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		// Resets the inherited progress and cancel state before each run so a previous run's
		// values do not carry over.
		super.measureInitialize();//計測クラス初期化
		boolean partialSave = false;
		
		//ライセンスが設定されているかチェックする
		if( AppOpt.isLicenseOK() == false ) {
			// Without a license the user may still continue after confirming; declining ends the
			// action before the dialog opens.
			String message = "ライセンスが設定されていないので、一部のデータしか保存しません";
			if( appMediator.showConfirmDialog(MENU_NAME, message) == false ) return;
			partialSave = true;
		}
		
		//ダイアログで設定
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog; later calls only re-initialize it,
		// so it keeps its size and position.
		if( ntiFromFgdShp1Dialog == null ) {
			ntiFromFgdShp1Dialog = new NTIFromFgdShp1Dialog(MENU_NAME, appMediator);
			ntiFromFgdShp1Dialog.initialize();
			ntiFromFgdShp1Dialog.pack();
			ntiFromFgdShp1Dialog.setLocationToCenter(landFrame);
		}
		else ntiFromFgdShp1Dialog.initialize();
		ntiFromFgdShp1Dialog.show();
		// Cancelling the dialog returns before any thread is started or report output is written.
		if( ! ntiFromFgdShp1Dialog.isOK() ) return;
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);//メッセージクリア
		
		// The heavy work runs off the event thread so the frame and the monitor stay responsive.
		spawn(partialSave);
	}
	
	/**
	 * 独立なスレッドにする(モニタしたい)
	 * @param partialSave boolean
	 */
	private void spawn(final boolean partialSave) {
		// Captures partialSave as a final value so the anonymous Runnable can pass it on to the
		// worker.
		Runnable processJpgMesh = new Runnable() {
			public void run() {
				runProcess(partialSave);
			}
		};
		new Thread(processJpgMesh).start();
	}
	
	/**
	 * 独立スレッドのスタート
	 * @param partialSave boolean
	 */
	private void runProcess(boolean partialSave) {
		LandFrame landFrame = appMediator.getLandFrame();
		
		//カーソルをウエイトモード(裏で処理中)
		Cursor currentCursor = landFrame.getCursor();
		// The previous cursor is saved first so the finally block can restore it whatever happens.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		try {
			//モニタ
			MonitorMulti monitorMulti = new MonitorMulti(
			  this, MENU_NAME);
			// The monitor is started against this action before processing, so it can follow the
			// measure fields as processFolders updates them.
			monitorMulti.spawn(appMediator.getLandFrame());
			
			//処理
			processAll(partialSave);
		}
		catch(OutOfMemoryError e) {
			e.printStackTrace();
			// Out-of-memory is caught here and reported as a warning, not left to end the thread
			// silently; the gc call tries to free enough memory to show the dialog.
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING,
			  "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);//空白行
			String message = "メモリ不足で処理を中断しました";
			appMediator.showWarningDialog(message);
		}
		finally {
			// Runs on normal completion and after an error alike, so the cursor is always restored
			// and the done flag always set.
			landFrame.setCursor(currentCursor);//カーソルをもとに戻す
			measureProcessDone = true;//計測終了
		}
	}
	
	/**
	 * 処理本体
	 */
	private void processAll(boolean partialSave) {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");//status調整付

		// Cancellation is not reported inside processFolders; its state is checked here after the
		// call returns.
		processFolders(new CheckInfo(1000), partialSave);
		if( measureCanceled ) {
			landReport.report(
			  Reportable.REPORT, "処理を途中でキャンセルしました");
		}
		
		// Redraws the view once after processing, even after a cancel or an early return.
		appMediator.updateDraw();
		appMediator.draw2D();
	   
		//経過時間と、メモリ情報出力
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");//status調整付
		
		appMediator.showReportLastRow();
	}
	
	/**
	 * 複数ファイル分割になっているフォルダに対して結合処理を行う。
	 * @param checkInfo CheckInfo
	 * @param partialSave boolean
	 */
	private void processFolders(CheckInfo checkInfo, boolean partialSave) {
		// Returns early, with a warning, on the first failed check, so nothing is written unless
		// both folders, the output folder and all three CSVs are usable.
		LandReport landReport = appMediator.getLandReport();
		//SHPファイルを置いてあるフォルダを指定
		File shpFolder0 = new File(ntiFromFgdShp1Dialog.getInputFolderShp0());
		if( ! shpFolder0.exists() ) {
			landReport.report(Reportable.WARNING,
			  "フォルダ「" + shpFolder0.getAbsolutePath() + "]がありません");
			return;
		}
		// listFiles returns null when the path is not a directory or cannot be read, which is a
		// different case from an empty folder.
		File[] shpFiles0List = shpFolder0.listFiles();
		if( shpFiles0List == null ) {
			landReport.report(Reportable.WARNING,
			  "フォルダ「" + shpFolder0.getAbsolutePath() + 
			  "]にファイルがありません");
			return;
		}
		ArrayList shpList0 = new ArrayList(shpFiles0List.length);
		for( int i=0; i<shpFiles0List.length; ++i ) {
			String fileName = shpFiles0List[i].getName();
			// Only .shp files are kept; companion files such as .dbf or .shx are reached through
			// the .shp when it is read.
			if( StringUtil.isSameExtension(fileName, "shp") ) {
				shpList0.add(shpFiles0List[i]);
			}
		}
		if( shpList0.isEmpty() ) {
			landReport.report(Reportable.WARNING,
			  "フォルダ「" + shpFolder0.getAbsolutePath() +
			  "]に.shpファイルがありません");
			return;
		}
		// toArray on a raw ArrayList gives Object[], so the elements are copied into a File[] for
		// the typed parameters further down.
		Object[] objs = shpList0.toArray();
		File[] shpFiles0 = new File[objs.length];
		System.arraycopy(objs, 0, shpFiles0, 0, objs.length);
		
		// The second folder gets the same existence, listing and extension checks as the first.
		File shpFolder1 = new File(ntiFromFgdShp1Dialog.getInputFolderShp1());
		if( ! shpFolder1.exists() ) {
			landReport.report(Reportable.WARNING,
			  "フォルダ「" + shpFolder1.getAbsolutePath() + "]がありません");
			return;
		}
		File[] shpFiles1List = shpFolder1.listFiles();
		if( shpFiles1List == null ) {
			landReport.report(Reportable.WARNING,
			  "フォルダ「" + shpFolder1.getAbsolutePath() +
			  "]にファイルがありません");
			return;
		}
		ArrayList shpList1 = new ArrayList(shpFiles1List.length);
		for( int i=0; i<shpFiles1List.length; ++i ) {
			String fileName = shpFiles1List[i].getName();
			if( StringUtil.isSameExtension(fileName, "shp") ) {
				shpList1.add(shpFiles1List[i]);
			}
		}
		if( shpList1.isEmpty() ) {
			landReport.report(Reportable.WARNING,
			  "フォルダ「" + shpFolder1.getAbsolutePath() +
			  "]に.shpファイルがありません");
			return;
		}
		Object[] objs1 = shpList1.toArray();
		File[] shpFiles1 = new File[objs1.length];
		System.arraycopy(objs1, 0, shpFiles1, 0, objs1.length);
		
		//シェープファイル保存フォルダを確認する
		File newFolder = new File(ntiFromFgdShp1Dialog.getOutputFolderName());
		// The output folder must already exist; it is not created here.
		if( ! newFolder.exists() ) {
			landReport.report(Reportable.WARNING,
			  "シェープファイル保存フォルダ" + newFolder.getAbsolutePath() + "がありません");
			return;
		}

		//csvファイル読み込み(電子国土基本情報DS及び、公共用地補助DSコード)
		NTIFromFgdTable fgdTable = NTIFromFgdTable.readCsvFile(
		  ntiFromFgdShp1Dialog.getInputCsv0(), landReport);
		// A null table means reading the code CSV failed.
		if( fgdTable == null ) {
			landReport.report(Reportable.WARNING, 
			  ntiFromFgdShp1Dialog.getInputCsv0() + "の読み込みで問題が発生しました");
			return;
		}
		//csvファイルには連続したfeature名だけがある
		String[] fgdFeatureName = fgdTable.getFgdFeatureName();
		if( fgdFeatureName == null ) {
			landReport.report(Reportable.WARNING,
			  ntiFromFgdShp1Dialog.getInputCsv0() + "には有効な設定がありません");
			return;
		}
		//csvファイル読み込み(電子国土基本情報DS)
		CSVData shpDefCsv1 = readShpDefCsv(true);//shpの構造定義を行うcsvを読み込む
		if( shpDefCsv1 == null ) return;
		
		//csvファイル読み込み(公共用地補助DS)
		CSVData shpDefCsv2 = readShpDefCsv(false);//shpの構造定義を行うcsvを読み込む
		if( shpDefCsv2 == null ) return;
			
		//featureNameを組み合わせる
		measureCountAll = fgdFeatureName.length;
		for( int i=0; i<fgdFeatureName.length; ++i){
			measureCountCurrent = i;
			measureString0 = (i+1) + " / " + fgdFeatureName.length +
			  " " + fgdFeatureName[i];
			HashMap kind2GraphicMap =
			  fgdTable.getHashMapKind2Graphic(fgdFeatureName[i]);
			// A feature name with no kind-to-graphic mapping is skipped without a warning.
			if( kind2GraphicMap == null ) continue;
			processFeature(fgdFeatureName[i], kind2GraphicMap, 
			  shpDefCsv1, shpDefCsv2, shpFiles0, shpFiles1, newFolder);
		}
		return;
	}
	
	/**
	 * 同じfeatureNameを含むshpファイルを結合処理する
	 * @param featureName String
	 * @param kind2Graphic HashMap
	 * @param shpDefCsv1 CSVData
	 * @param shpDefCsv2 CSVData
	 * @param shpFiles0 File[]
	 * @param shpFiles1 File[]
	 * @param newFolder File
	 */
	private void processFeature(String featureName, HashMap kind2Graphic,
	  CSVData shpDefCsv1, CSVData shpDefCsv2, File[] shpFiles0, 
	  File[] shpFiles1, File newFolder) {
		LandReport landReport = appMediator.getLandReport();
		SHPData newShp = null;
		
		// The template comes only from the first folder: the first readable file whose name starts
		// with featureName supplies the DBF fields and shape type. If only the second folder has
		// matches, the feature is skipped with a warning.
		for( int i=0; i<shpFiles0.length; ++i ) {
			if( shpFiles0[i].getName().indexOf(featureName) != 0 ) continue;
			if( newShp != null ) continue;
			SHPData shpData0 = SHPReadAction.readShpFile(
			  shpFiles0[i], false, appMediator);//テキストoff
			if( shpData0 == null ) continue;
			//featureNameからnewShpを生成
			newShp = createShpData(shpDefCsv1, shpDefCsv2, 
			  shpData0.getDbfData(), shpData0.getShapeType(), 
			  featureName + ".shp", newFolder);
			break;
		}
		if( newShp == null ) {
			landReport.report(Reportable.WARNING,
			  "「" + featureName + "」はNTIから変換したシェープファイルのフォルダにありません");
			return;
		}
		
		//shp0の結合
		for( int i=0; i<shpFiles0.length; ++i ) {
			if( shpFiles0[i].getName().indexOf(featureName) != 0 ) continue;
			appendRecords(featureName, kind2Graphic, shpFiles0[i], newShp);
		}
		
		//shp1の結合
		for( int i=0; i<shpFiles1.length; ++i ) {
			if( shpFiles1[i].getName().indexOf(featureName) != 0 ) continue;
			appendRecords(featureName, kind2Graphic, shpFiles1[i], newShp);
		}
		
		//newShpファイルを保存する
		if( newShp.hasAliveShape() ) {
			// Polyline and polygon data go through the poly writer and everything else through the
			// point writer; text and CAD output are off.
			if( newShp.isPoly() )
				SHPWriteUtil.writeShpPoly(newShp.getFullName(), newShp,
				  0, -1, false, landReport, false);//テキストoff,cadoff
			else
				SHPWriteUtil.writeShpPoint(newShp.getFullName(), newShp,
				  0, -1, false, landReport, false);
			
			//投影座標変換ありならprjファイルを保存
			if( ntiFromFgdShp1Dialog.isTransXY() ) {
				// A .prj file is written next to the .shp only when the dialog's coordinate
				// transformation option is on, using its coordinate system number.
				int coordNum = ntiFromFgdShp1Dialog.getCoordNumber();
				PRJWriter.writePrjFile(newShp.getFullName(), coordNum, landReport);
			}
		}
	}
	
	
	/**
	 * shpFileを読み込み、レコードを追加する
	 * @param featureName String
	 * @param kind2Graphic HashMap
	 * @param srcFile File
	 * @param newShp SHPData
	 */
	private void appendRecords(String featureName, HashMap kind2Graphic,
	  File srcFile, SHPData newShp) {
		LandReport landReport = appMediator.getLandReport();
		
		//いま追加しようとしているshpファイルを読み込み
		SHPData srcShp = SHPReadAction.readShpFile(
		  srcFile, false, appMediator);
		if( srcShp == null ) return;
		
		// Only alive records and, below, alive elements are copied.
		SHPRecord[] record = srcShp.getRecordArrayAlive();
		if( record == null ) return;
		for( int i=0; i<record.length; ++i ) {
			// Each element becomes a record of its own, carrying a copy of the source record's
			// attributes, so a source record with 3 polylines gives 3 output records. Element
			// types other than polyline and point are dropped.
			SHPElem[] shpElem = record[i].getShpElemsAlive();
			if( shpElem == null ) continue;
			for( int j=0; j<shpElem.length; ++j ) {
				//shpElemをpolyline型にマップ
				if( shpElem[j] instanceof SHPPolyline ) {
					SHPPolyline shpPolyline = (SHPPolyline)shpElem[j];
					// The geometry is rebuilt through Polyline3d to attach it to the new record
					// rather than to the source record.
					Polyline3d polyline3d = shpPolyline.createPolyline3d();
					//polyline3dをnewShpに追加する
					SHPRecord newRecord = newShp.createNewRecord();
					newRecord.copyAttribute(record[i]);
					SHPPolyline newShpPolyline =
					  new SHPPolyline(polyline3d, false, false, newRecord);
					newRecord.addElement(newShpPolyline);
					newShp.addRecord(newRecord);
				}
				else if( shpElem[j] instanceof SHPPoint ) {
					SHPPoint shpPoint = (SHPPoint)shpElem[j];
					SHPRecord newRecord = newShp.createNewRecord();
					newRecord.copyAttribute(record[i]);
					// The point is rebuilt from its X, Y and Z values and linked to the new
					// record.
					SHPPoint newShpPoint =
					  new SHPPoint(shpPoint.getCoordX(), shpPoint.getCoordY(),
					  shpPoint.getCoordZ(), false, false, newRecord);
					newRecord.addElement(newShpPoint);
					newShp.addRecord(newRecord);
				}
			}
		}
		return;
	}	
	
	
	/**
	 * 変換元shpへのcsvファイルを読み込み、チェックする。
	 * @param isCsv1 boolean
	 * @return CSVData
	 */
	private CSVData readShpDefCsv(boolean isCsv1) {
		LandReport landReport = appMediator.getLandReport();
		// Chooses the path of the first or second definition CSV from the dialog, depending on
		// isCsv1.
		String inputCsvName = "";
		//csvファイルの指定
   	 	if( isCsv1 )
   	 		inputCsvName = ntiFromFgdShp1Dialog.getInputCsv1();
   	 	else
   	 		inputCsvName = ntiFromFgdShp1Dialog.getInputCsv2();
   	 	File inputCsv =
   	 	  new File(inputCsvName);
   	 	
		//csvファイルを読み込む
		CSVData shpDefCsv = new CSVData();
		// A read failure returns null, and processFolders then stops.
		if( shpDefCsv.readCsvFile(inputCsv.getAbsolutePath(),
		  inputCsv.getName(), landReport) == false )
			return null;
				
		//csvファイルの内容をチェックする
		int rowSize = shpDefCsv.getRowCount();
		// The row count is fixed and includes the header row: the first CSV needs 32 or 40 rows,
		// the second exactly 36.
		if( isCsv1 ) {
			if( rowSize != 32 && rowSize != 40 ) {
				landReport.report(Reportable.WARNING, 
				  inputCsvName + "は32あるいは40行になっている必要があります");
				return null;
			}
		}
		else {
			if( rowSize != 36 ) {
				landReport.report(Reportable.WARNING, 
				  inputCsvName + "は36行になっている必要があります");
				return null;
			}
		}
		boolean fOK = true;
		// Row 0 is a header and is skipped. Every remaining row is checked and every problem
		// reported before the method decides, so the user sees all the errors at once.
		for( int i=1; i<rowSize; ++i ) {//1行目を飛ばす
			int colSize = shpDefCsv.getColumnCount(i);//この行の列数
			if( colSize < 3 ) {
				landReport.report(Reportable.WARNING,
				  inputCsvName + "の" + (i+1) + "行が3行ありません");
				fOK = false;
				continue;
			}
			String col0 = shpDefCsv.getString(i, 0);//項目名
			String col1 = shpDefCsv.getString(i, 1);//項目型
			String col2 = shpDefCsv.getString(i, 2);//項目長
			if( col0 == null || col0.length() == 0 ) {
				landReport.report(Reportable.WARNING,
				  inputCsvName + "の" + (i+1) + "行1列目が空白です");
				fOK = false;
			}
			else {
				//項目名は11バイトまで
				byte[] bytes = col0.getBytes();
				if( bytes.length > 11 ) {
					landReport.report(Reportable.WARNING,
					  inputCsvName + "の" + (i+1) + "行1列目の[" + col0 +
					  "]のバイト数が" + bytes.length + "で11バイト以上です");
					fOK = false;
				}
			}
			if( col1 == null || col1.length() == 0 ) {
				landReport.report(Reportable.WARNING,
				  inputCsvName + "の" + (i+1) + "行2列目が空白です");
				fOK = false;
			}
			else {
				// Only the first character is checked: C for character, N for numeric or F for
				// float.
				char type = col1.charAt(0);
				if( type != 'C' && type != 'N' && type != 'F' ) {
					landReport.report(Reportable.WARNING,
					  inputCsvName + "の" + (i+1) + "行2列目の文字がC,N,F以外です");
					fOK = false;
				}
			}
			if( col2 == null || col2.length() == 0 ) {
				landReport.report(Reportable.WARNING,
				  inputCsvName + "の" + (i+1) + "行3列目が空白です");
				fOK = false;
			}
			// The length must be a whole number from 1 to 255. A non-integer value is reported
			// even when the blank check above has already fired.
			if( StringUtil.isIntegerNumber(col2) ) {
				int len = StringUtil.parseInt(col2);
				if( len < 1 || len > 255 ) {
					landReport.report(Reportable.WARNING,
					  inputCsvName + "の" + (i+1) + "行3列目の[" + col2 +
					  "]は1から255の間にしてください");
					fOK = false;
				}
			}
			else {
				landReport.report(Reportable.WARNING,
				  inputCsvName + "の" + (i+1) + "行3列目の[" + col2 +
				  "]が整数ではありません");
				fOK = false;
			}
		}
		if( fOK == false ) return null;
		
		//シェープファイル構造に沿った行ができた
		return shpDefCsv;
	}
	
	/**
	 * 結合後のshpファイルを生成する。
	 * 項目長はshp構造定義を行うcsvファイルから決める
	 * @param shpDefCsv1 CSVData
	 * @param shpDefCsv2 CSVData
	 * @param dbf DBFData
	 * @param shapeType int
	 * @param shpName String
	 * @param shpFolder File
	 * @return SHPData
	 */
	private SHPData createShpData(CSVData shpDefCsv1, CSVData shpDefCsv2, 
	  DBFData dbf, int shapeType, String shpName, File shpFolder) {
		// Chk.wrt writes a trace of the shape type and target name for each file created.
		LandReport landReport = appMediator.getLandReport();
		Chk.wrt("NTIFromFgdShp1Action::createShpData " +
		  "shapeType=" + shapeType + " for " + shpName);
		
		CSVData shpDefCsv = null;
		// Shapefile type 3 is polyline and 1 is point. Any other type is logged and falls back to
		// the polyline definitions.
		if( shapeType == 3 )//ポリライン
			shpDefCsv = shpDefCsv1;
		else if( shapeType == 1 )//ポイント
			shpDefCsv = shpDefCsv2;
		else {
			ErrorLog.println("NTIFromFgdShp1Action::createShpData shapeType=" + shapeType);
			shpDefCsv = shpDefCsv1;
		}
		
		String[] dbfFieldName = dbf.getFieldNames();
		char[] dbfFieldType = dbf.getFieldType();
		int[] dbfFieldLength = dbf.getFieldLength();
		int[] dbfDecimalLength = dbf.getDecimalLength();
		int[] dbfWorkAreaID = dbf.getWorkAreaID();
		int[] dbfMdxFlag = dbf.getMdxField();
		
		String[] fieldName = new String[dbfFieldName.length];
		char[] fieldType = new char[dbfFieldName.length];	
		int[] fieldLength = new int[dbfFieldName.length];
		int[] decimalLength = new int[dbfFieldName.length];
		int[] workAreaID = new int[dbfFieldName.length];
		int[] mdxField = new int[dbfFieldName.length];
		
		//項目名、項目型はDBFそのままでいける
		for( int i=0; i<fieldName.length; ++i ) {
			fieldName[i] = dbfFieldName[i];
			fieldType[i] = dbfFieldType[i];
			fieldLength[i] = getFieldLength(
			  dbfFieldLength[i], dbfFieldName[i], shpDefCsv);//csvの項目長さ
			decimalLength[i] = dbfDecimalLength[i];
			workAreaID[i] = dbfWorkAreaID[i];
			mdxField[i] = dbfMdxFlag[i];
		}
		// Builds the output path as output folder plus featureName.shp, so a second run overwrites
		// the file when it is saved.
		File newShpFile = new File(shpFolder, shpName);//ディレクトリ付
		SHPData newShp = new SHPData(
		  shapeType,
		  newShpFile.getName(),
		  newShpFile.getAbsolutePath(),
		  fieldName, fieldType, fieldLength, decimalLength,
		  workAreaID, mdxField,
		  landReport);
		// The new data must be editable, or the addRecord calls in appendRecords could not add to
		// it.
		newShp.setEditable();//追加や削除を許可
		return newShp;
	}
	
	/**
	 * featureの長さチェックを行う
	 * @param inputLength int
	 * @param fieldName String
	 * @param shpDefCsv CSVData
	 * @return int
	 */
	private int getFieldLength(int inputLength, String fieldName, CSVData shpDefCsv) {
		int rowSize = shpDefCsv.getRowCount();
		// Scans every row, including the header row, and stops at the first row whose first column
		// matches fieldName exactly.
		for( int i=0; i<rowSize; ++i ) {
			int colSize = shpDefCsv.getColumnCount(i);//この行の列数
			if( colSize < 3 ) continue;
			String col0 = shpDefCsv.getString(i, 0);//項目名
			if( col0 == null || col0.length() == 0 ) continue;
			if( fieldName.compareTo(col0) == 0 ) {
				String col2 = shpDefCsv.getString(i, 2); 
				if( col2 != null && col2.length() > 0 &&
				  StringUtil.isIntegerNumber(col2) ) {
					int len = StringUtil.parseInt(col2);//fieldLength
					//csvファイルで16と指定されていても、説明では10(BITRO/RITRO/LIRO)
					//などあるので、長い方を採用する
					if( inputLength > len ) return inputLength;
					return len;
				}
				// A matching row with a length that is blank or not an integer leaves the DBF
				// length unchanged.
				return inputLength;
			}
		}
		//そのままのlenthリターン
		return inputLength;
	}
}
