/*
 * A Swing menu action that copies every live record of one loaded shapefile into another loaded
 * shapefile of the same feature type. actionPerformed checks that the target has a nonzero feature
 * type code and finds exactly one other loaded data with that code. It then asks for confirmation
 * in a reused dialog, requires identical field definitions, and runs the copy on a new thread. The
 * dialog's options steer the copy: undo history, sequential or offset IDs, and an optional listing
 * of copied shapes. The record and shape counters are instance fields that mergeRecords resets at
 * the start of each copy and that are updated during it.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class CommonFileMergeAction extends AbstractAction{
	static final String MENU_NAME = "ファイル合併(同一地物)";
	
	private AppMediator appMediator;
	private SHPData shpDataTarget;
	private CommonFileMergeDialog commonFileMergeDialog;
	/**
	 * Records processed in the current copy; reset by mergeRecords and reported when the copy
	 * ends.
	 */
	private int consecutiveRec;
	/**
	 * Shapes copied so far, counting every element of each cloned record; it numbers the listing
	 * entries and decides whether the copy counts as successful.
	 */
	private int consecutiveElm;
	
	public CommonFileMergeAction( SHPData shpDataTarget, AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.shpDataTarget = shpDataTarget;
		this.appMediator = appMediator;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		int targetFeatureTypeCode = shpDataTarget.getFeatureTypeCode();
		// A zero code means the target's feature type is not determined, so there is nothing to
		// match against.
		if(targetFeatureTypeCode == 0) {
			appMediator.showWarningDialog(MENU_NAME, shpDataTarget.getFileName() + 
					"は地物型が特定されていません");
			return;
		}
		
		//同一地物型の元ファイルを探す
		SHPData originalShpData = null;
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		// Exactly one match is required: a second match stops the action with a warning instead of
		// choosing one.
		for(int i = 0; i < shpDataArray.length; i++) {
			//もとファイル自身ならパス
			if(shpDataArray[i] == shpDataTarget)
				continue;
			//同じ地物型が別にあるか？
			if(shpDataArray[i].getFeatureTypeCode() == targetFeatureTypeCode) {
				//同一地物型が複数ある場合
				if(originalShpData != null) {
					appMediator.showWarningDialog(MENU_NAME, shpDataTarget.getFileName() + 
						"以外に同じ地物型のファイルが複数あります");
					return;
				}
				originalShpData = shpDataArray[i];
			}
		}
		if(originalShpData == null) {
			appMediator.showWarningDialog(MENU_NAME, shpDataTarget.getFileName() + 
					"以外に同じ地物型のファイルがありません");
			return;
		}
		
		String message = originalShpData.getFileName() + "のレコードをすべて" + shpDataTarget.getFileName() + "にコピーします";
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, sized and centred on first use only; later uses just set the new
		// message.
		if(commonFileMergeDialog == null) {
			commonFileMergeDialog = new CommonFileMergeDialog(MENU_NAME);
			commonFileMergeDialog.initialize(message);
			commonFileMergeDialog.pack();
			commonFileMergeDialog.setLocationToCenter(landFrame);
		}else {
			commonFileMergeDialog.initialize(message);
		}
		commonFileMergeDialog.show();
		
		if(!commonFileMergeDialog.isOK())
			return;
		
		//SHAPファイルのフィールド定義が同一か？
		String diff = originalShpData.getDbfData().isSameFieldDefinition(shpDataTarget.getDbfData(), true);
		if(diff != null) {
			appMediator.showWarningDialog(MENU_NAME, "以下の理由でレコードがコピーできません\n" + diff);
			return;
		}

		//処理実行
		spawn(originalShpData);

	}

	private void spawn(SHPData originalShpData) {
		Runnable doAction = new Runnable() {
			public void run() {
				runMerge(originalShpData);
			}
		};
		// The copy runs on its own thread, and nothing here waits for it.
		new Thread(doAction).start();
	}
	
	private void runMerge(SHPData originalShpData) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is restored in finally, whether the copy ends normally or by running
		// out of memory.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		try {
			mergeInternal(originalShpData);
		} catch(OutOfMemoryError err) {
            System.gc();
            //メモリ例外＞＞＞実行中断
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + 
            		"が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
		}finally {
			landFrame.setCursor(cursor);
		}
	}
	
	private void mergeInternal(SHPData originalShpData) {
		Performance perf = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		
		CheckInfo checkInfo = null;
		// Entries are collected only when the dialog asks for a listing; otherwise checkInfo stays
		// null and copyRecord skips them.
		if(commonFileMergeDialog.isListup()) {
			checkInfo = new CheckInfo(1000);
		}
		
		//処理実行
		mergeWithEdit(originalShpData, checkInfo);
		
		//再描画/更新
		appMediator.updateDraw();
		appMediator.draw2D();

		//終了報告
		perf.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME +"終了");
		landReport.report(Reportable.SEPARATOR, perf.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		
		//リストアップに選択されている場合,結果をリストアップする
		if(checkInfo != null) {
			// The list panel opens only when at least one entry was collected.
			appMediator.setCheckInfoConfirm(checkInfo);
			if(checkInfo.size() > 0)
				appMediator.popCoordListPanelConfirm();
		}
		appMediator.showReportLastRow();
	}

	private void mergeWithEdit(SHPData originalShpData, CheckInfo checkInfo) {
		GeoStateEdit geoStateEdit = null;
		// Without undo, geoStateEdit stays null and copyRecord stores no pre-states.
		if( commonFileMergeDialog.isUndoRedo() ) {
			//履歴情報をつける
			Vector3d offsetVector = appMediator.getOffsetVector();
			GeoStateInfo stateInfo =  new GeoStateInfo(offsetVector);
			geoStateEdit = new GeoStateEdit(stateInfo, MENU_NAME);
		}
		
		boolean errorFree = mergeRecords(originalShpData, checkInfo, geoStateEdit);

		if(geoStateEdit != null) {
			//履歴情報を終了し,UNDO,REDOに登録
			geoStateEdit.end();

			//UNDO,REDOに登録
			appMediator.addUndoableEdit(geoStateEdit, false);
		}else if(errorFree) {
			// With no history edit, the target's edit count is raised directly, but only when at
			// least one shape was copied.
			shpDataTarget.incrementEditCount();
			//編集状態の表示を更新
			appMediator.updateEditStatus();
		}
	}

	/*
	 * レコード合併コア
	 */
		
	private boolean mergeRecords(SHPData originalShpData, CheckInfo checkInfo, GeoStateEdit geoStateEdit) {
		LandReport landReport = appMediator.getLandReport();
		// 削除されたSHPRecordを除くレコード配列を取り出す
		SHPRecord[] recordArrayAlive = originalShpData.getRecordArrayAlive();
		// A null alive-record array ends the copy with a warning, no changes, and a false result.
		if(recordArrayAlive == null) {
			appMediator.showWarningDialog(MENU_NAME, shpDataTarget.getFileName() + 
					"に参照するレコードがなく、レコードを作ることができませんでした");
			return false;
		}

		/*
		 * SHPデータからDBFデータを取り出す
		 */
		DBFData dbfData = shpDataTarget.getDbfData();

		//ID連番、IDオフセットの設定情報を取得
		boolean sequentialID = commonFileMergeDialog.isIDSequence();
		boolean offsetID = commonFileMergeDialog.isIDOffset();
		
		/*
		 * IDフィールドをもつかチェック
		 */
		int iIDcolumn = -1;
		int maxIdOfrigin = -1;
		int newRecordID = -1;
		// IDs are rewritten only when an ID option is chosen and the target has an ID field;
		// otherwise iIDcolumn stays -1 and each record keeps its ID.
		if(sequentialID || offsetID) {
			if(dbfData.hasFieldName("ID")) {
				iIDcolumn = dbfData.getColumnIndex("ID");
				// The base is the largest ID already in the target, so the new IDs start above it.
				maxIdOfrigin = shpDataTarget.getMaxInteger("ID");
				newRecordID = maxIdOfrigin + 1;
				landReport.report(Reportable.REPORT, 
						originalShpData.getFileName() + "の合併前のIDの最大値は" + maxIdOfrigin + "です");
			}
		}
		
		consecutiveRec = 0;
		consecutiveElm = 0;
		
		for(int i = 0; i < recordArrayAlive.length; i++) {
			consecutiveRec++;
			
			copyRecord(recordArrayAlive[i], 
				iIDcolumn, sequentialID, offsetID, maxIdOfrigin, newRecordID, 
				originalShpData.getFileName(), checkInfo, geoStateEdit);
			
			// Advances once per record, so with sequential IDs and a target maximum of 120 the
			// records get 121, 122, 123 in order.
			newRecordID++;
		}
		
		//結果をレポート
		landReport.report(Reportable.REPORT, 
				originalShpData.getFileName() + "のレコードを" + consecutiveRec + 
				"個" + shpDataTarget.getFileName() + "にコピーしました");
		landReport.report(Reportable.REPORT, 
				originalShpData.getFileName() + "のシェープを" + consecutiveElm + 
				"個" + shpDataTarget.getFileName() + "にコピーしました");

		// True only when at least one shape was copied.
		return (consecutiveElm > 0)? true: false;
	}
	//end mergeRecords
	
	private void copyRecord(SHPRecord orig, 
			int iIDcolumn, boolean sequentialID, boolean offsetID, 
			int maxIdOfrigin, int newRecordID,
			String originalFileName, CheckInfo checkInfo, GeoStateEdit geoStateEdit) {
		
		// The clone is added to the target and the source record is left in place.
		SHPRecord newRecord = (SHPRecord)orig.clone();
		int oldIDservice = 0;
		int newIDservice = 0;
		
		//IDフィールドをもつなら新しいIDを設定
		if(iIDcolumn >= 0) {
			oldIDservice = orig.getAttributeInt(iIDcolumn);
			// Sequential numbering wins when both options are set. Offset numbering adds the old
			// ID to the target maximum, so old ID 5 with a maximum of 120 becomes 125.
			if(sequentialID) {
				newIDservice = newRecordID;
			}else {
				newIDservice = maxIdOfrigin + oldIDservice;
			}
			newRecord.setAttributeInt(iIDcolumn, newIDservice);
		}
		
		//新しいレコードを追加
		shpDataTarget.addRecord(newRecord);
		
		//新レコードのSHPDataを設定
		newRecord.setShpData(shpDataTarget);
		
		SHPElem[] shpElems = newRecord.getShpElems();
		for(int i = 0; i < shpElems.length; i++) {
			// Each live shape is stored as deleted so undo removes the copies and redo restores
			// them; shapes already deleted get no history entry but are still counted.
			if(geoStateEdit != null && !shpElems[i].isDeleted()) {
				shpElems[i].setDeleted(true);
				shpElems[i].storeState(geoStateEdit.getPreState());
				shpElems[i].setDeleted(false);
			}
			consecutiveElm++;
			if(checkInfo != null) {
				Point3d referPoint = shpElems[i].getReferPoint();
				// The entry shows the running shape number and the ID change, or notes that the ID
				// is unchanged when there is no ID column.
				String info = "(" + consecutiveElm + ") " + originalFileName +
						"から" + shpDataTarget.getFileName() + "へコピー " +
						((iIDcolumn >= 0)?" ID " + oldIDservice + " ⇒ " +newIDservice: "ID変更なし");
				checkInfo.addInfo(info, shpElems[i], referPoint);
			}
		}//シェープのループ
		
	}//end copyRecord
	
	
}//end class
