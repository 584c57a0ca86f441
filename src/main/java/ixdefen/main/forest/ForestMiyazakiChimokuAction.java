/*
 * Adds a 地目名称 text field to each chosen shape layer and fills it from that layer's 現況地目 field,
 * using a few fixed short names. actionPerformed runs on the calling thread: it checks that shape
 * data exists, shows the dialog, asks for confirmation and picks the chosen layers. It then hands
 * them to a new thread. process0 sets the wait cursor and handles out-of-memory errors. process1
 * wraps reporting and redraw around process2, which calls process3 once per layer. The loops poll
 * the inherited measureCanceled flag and update the inherited progress fields.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.file.lf2.LF2Info;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

/**
 * 地籍に地目名称を付加するアクション　<br>
 *
 */
public class ForestMiyazakiChimokuAction extends MeasurableAction {

	/**
	 * Used as the dialog title and as the prefix of report and status messages; the menu label
	 * adds "..." to it.
	 */
	private final static String MENU_NAME = 
			"地籍に地目名称を付加";
	private final static String NAME_GENKYOU_CHIMOKU = "現況地目";
	private final static String NAME_CHIMOKU_MEISYOU = "地目名称";

	private AppMediator appMediator;
	/**
	 * Created on the first run and kept, so later runs only re-initialize it with the current file
	 * names.
	 */
	private ForestMiyazakiChimokuDialog forestMiyazakiChimokuDialog;

	/**
	 * コンストラクタ
	 * 
	 * @param appMediator
	 */
	public ForestMiyazakiChimokuAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * Action実行処理
	 */
	public void actionPerformed(ActionEvent event) {

		super.measureInitialize();
			
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		if (shpDataArray == null) {
			appMediator.showWarningDialog(
				MENU_NAME, "シェープデータがありません");
			return;
		}
		
		String[] fileNames = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; i++) {
			fileNames[i] = shpDataArray[i].getFileName();
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
			
		// Packing and centering happen only on creation, so a reused dialog stays where it was
		// left.
		if (forestMiyazakiChimokuDialog == null) {
			forestMiyazakiChimokuDialog =
				new ForestMiyazakiChimokuDialog(MENU_NAME, appMediator);
			
			forestMiyazakiChimokuDialog.initialize(fileNames);
			forestMiyazakiChimokuDialog.pack();
			forestMiyazakiChimokuDialog.setLocationToCenter(landFrame);
		}
		else {
			forestMiyazakiChimokuDialog.initialize(fileNames);
		}
			
		forestMiyazakiChimokuDialog.show();
		if (!forestMiyazakiChimokuDialog.isOK())
			return;
		
		// 処理取り消し不可メッセージ
		if (!appMediator.showConfirmDialog(
			MENU_NAME, "この処理は取り消しできません")) {
				return;
		}
			
			
		// fileNames was built in shpDataArray order, so these indexes point straight into it; for
		// example {0, 2} selects the first and third layers.
		final int[] indexChiseki =
			forestMiyazakiChimokuDialog.getIndexChiseki();
			
		final SHPData[] datas = new SHPData[indexChiseki.length];
		for (int i = 0; i < indexChiseki.length; i++) {
			datas[i] = shpDataArray[indexChiseki[i]];
		}
			
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();
			
		// ここまでGUIの操作に関するもの
		// 以下、別スレッドを起動して処理を開始
		spawn(datas);
	}
		
	// EDT以外のスレッドを起動
	private void spawn(final SHPData[] datas) {
		Runnable runnable = new Runnable() {
			public void run() {
				process0(datas);
			}
		};
		
		// The work runs off the calling thread, so actionPerformed returns as soon as the thread
		// starts.
		Thread thread = new Thread(runnable);
		thread.start();
	}
		
		
	private void process0(SHPData[] datas) {
			
		LandFrame landFrame = appMediator.getLandFrame();
		// The previous cursor is saved so the finally block can restore it, whether processing
		// ends normally or with an OutOfMemoryError.
		Cursor currCursor = landFrame.getCursor();
		landFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			process1(datas);
		}
		catch (OutOfMemoryError e) {
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(
				Reportable.WARNING,
				"メモリ不足のため" + MENU_NAME + "が実行できませんでした");

			landReport.report(Reportable.SEPARATOR, null);
			
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally {
			landFrame.setCursor(currCursor);
			// Set in finally, so processing is marked done even when it is cut short by lack of
			// memory.
			measureProcessDone = true;
		}
	}
		
	private void process1(SHPData[] datas) {
			
		Performance perf= new Performance();
		
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
					
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
			
		CheckInfo checkedInfo = new CheckInfo(1000);
		CheckInfo confirmInfo = new CheckInfo(1000);

		appMediator.getOffsetVector();
			
		// ここから処理本体
		process2(datas, checkedInfo, confirmInfo);

		// 以下、後処理
			
		if (measureCanceled) {
			landReport.report(
				Reportable.REPORT, 
				"処理を途中でキャンセルしました");
		}
			
		appMediator.updateEditStatus();
		appMediator.draw2D(); 
		appMediator.updateDraw();
			
		perf.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(
			Reportable.SEPARATOR, perf.getMemoryInformation(true));
			
		appMediator.messageToStatusbar(MENU_NAME + "終了");
			
		// チェック結果と確認対象
		if (!measureCanceled) {
			// Check results are published only when the run was not canceled, and the confirm
			// panel takes priority over the checked panel.
			appMediator.setCheckInfoChecked(checkedInfo, MENU_NAME);
			appMediator.setCheckInfoConfirm(confirmInfo);
			if (confirmInfo.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
			else if (checkedInfo.size() > 0) {
				appMediator.popCoordListPanelChecked();
			}
		}
		appMediator.showReportLastRow();
	}
		
		
	private void process2(
			SHPData[] datas, 
			CheckInfo checkedInfo, 
			CheckInfo confirmInfo) {
				
		appMediator.getLandReport();

		for (int i = 0; i < datas.length; i++) {
			// Cancel is checked before each layer and again before each record inside process3.
			if (measureCanceled)
				break;
			process3(datas[i], checkedInfo, confirmInfo);
		}
	}
		
	private void process3(
			SHPData data,
			CheckInfo checkedInfo,
			CheckInfo confirmInfo) {
		
		LandReport landReport = appMediator.getLandReport();
	
		DBFData dbfData = data.getDbfData();
		// These three guards run before appendAttribute, so a skipped layer is left unchanged, and
		// a second run does not add the field twice.
		if (dbfData.hasFieldName(NAME_CHIMOKU_MEISYOU)) {
			landReport.report(
				Reportable.WARNING,
				data.getFileName()
				+ "には、すでにフィールド「"
				+ NAME_CHIMOKU_MEISYOU
				+ "」があります");
				
			return;
		}
		
		if (!dbfData.hasFieldName(NAME_GENKYOU_CHIMOKU)) {
			landReport.report(
				Reportable.WARNING,
				data.getFileName()
				+ "にはフィールド「"
				+ NAME_GENKYOU_CHIMOKU
				+ "」がありません");
			
			return;
		}
			
		ArrayList<SHPRecord> recordList = data.getRecordList();
		if (recordList.size() == 0) {
			landReport.report(
				Reportable.WARNING,
				data.getFileName()
				+ "にはレコードがありません");
				
			return;
		}
				
		// 新しいフィールドを作成
		data.appendAttribute(
			NAME_CHIMOKU_MEISYOU, 'C', 10, 0, null);
			
		int count = 0;
		boolean fieldBlank = false;
		HashSet<String> unknownNames = new HashSet<String>();
			
				
		int columnIndex = dbfData.getColumnIndex(
				NAME_GENKYOU_CHIMOKU);
		
		Object[] records = recordList.toArray();
		
		// Progress fields for the monitor: after the record at index 2 of 120 starts,
		// measureString0 reads "2 / 120".
		measureCountAll = records.length;
		for (int i = 0; i < records.length; i++) {
			if (measureCanceled)
				break;
			measureCountCurrent = i;
			measureString0 = i + " / " + records.length;
						
			SHPRecord record = (SHPRecord)records[i];
				
				
			record.getFirstAliveElem();
			
			record.getInsidePoint();
		
			String genkyouChimoku = record.getAttributeString(columnIndex);

			// A null or empty source value gets no new value and is not counted; one report line
			// is written later for all such records.
			if (genkyouChimoku == null
			|| genkyouChimoku.length() == 0) {
				fieldBlank = true;
				continue;
			}
			
			String enkyouChimoku = genkyouChimoku;
			
			// 宮崎県の地目名称略称
			String listStr = enkyouChimoku;
				
			if (0 <= enkyouChimoku.indexOf("雑種地　保安林")) {
				listStr = "保安林";
			} 
			else if (0 <= enkyouChimoku.indexOf("雑種地　公園、遊園地")) {
				listStr = "公園";
			} 
			else if (0 <= enkyouChimoku.indexOf("雑種地　公衆用道路")) {
				listStr = "公衆用道路";
			} 
			else if (0 <= enkyouChimoku.indexOf("雑種地　学校")) {
				listStr = "学校用地";
			} 
			else if (0 <= enkyouChimoku.indexOf("雑種地　用悪水路")) {
				listStr = "用悪水路";
			} 
			else if (0 <= enkyouChimoku.indexOf("雑種地　鉄軌道用地")) {
				listStr = "鉄道用地";
			} 
			else if (0 <= enkyouChimoku.indexOf("その他　境内地")) {
				listStr = "境内地";
			} 
			else if (0 <= enkyouChimoku.indexOf("その他　その他の雑種地")) {
				listStr = "雑種地";
			} 
			else {
				// "原野 荒地"を"原野"にする等
				int delim = listStr.indexOf(" ");
				if (delim > 0)
					listStr = listStr.substring(0, delim);

				// "原野　荒地"を"原野"にする等
				delim = listStr.indexOf("　");
				if (delim > 0)
					listStr = listStr.substring(0, delim);				
			}	
					
			record.setAttributeMisc(
				NAME_CHIMOKU_MEISYOU, listStr, landReport);
			
			++ count;
			// A name for which LF2Info.getLandKindCode returns a negative code goes into a set, so
			// each unknown name is listed only once.
			if (LF2Info.getLandKindCode(listStr) < 0) {
				unknownNames.add(listStr);
			}
		}

		// The edit count goes up once per layer that passed the guards, even if a cancel stopped
		// the loop partway.
		data.incrementEditCount();
			
		landReport.report(
			Reportable.REPORT,
			data.getFileName()
			+ "の"
			+ count
			+ "個のレコードに地目名称をセットしました");
			
		if (fieldBlank) {
			landReport.report(
				Reportable.REPORT,
				data.getFileName()
				+ "のフィールド["
				+ NAME_GENKYOU_CHIMOKU
				+ "]に空白があります");
		}
			
		if (!unknownNames.isEmpty()) {
			Object[] unknownNameArray = unknownNames.toArray();
				
			landReport.report(
				Reportable.REPORT,
				data.getFileName()
				+ "のフィールド["
				+ NAME_GENKYOU_CHIMOKU
				+ "]からの以下の名称はプログラムの定義にありません");
				
			for (int i = 0; i < unknownNameArray.length; i++) {
				landReport.report(
					Reportable.REPORT,
					" " + unknownNameArray[i]);
			}
		}
	}
}
