/*
 * Sets the chosen attribute columns of every live record in one loaded shapefile to null, and
 * registers the change for undo. actionPerformed builds the list of file names, shows a dialog
 * that is reused across calls, and on OK starts a background thread. process0 wraps the work in a
 * wait cursor and out-of-memory handling, process1 sets up reporting, results and the undo edit,
 * and process2 validates, confirms and edits. The dialog is the shared state: process2 reads the
 * file and attribute indices from it after it closes, and processFileName fills its attribute list
 * with the selected file's DBF field names.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

/** 
 シェープファイルの指定した属性値を空白(null)にする処理。*/
public class SHPBlankAttrAction extends MeasurableAction {
//***********************************************************************
//								定数      							 *
//***********************************************************************
//***********************************************************************
//								変数      							 *
//***********************************************************************
	static final String MENU_NAME = "属性値を空白にする";

	/**
	 * Source of the loaded data, the frame, the report log, the undo stack and the redraw calls.
	 */
	private AppMediator appMediator;			//	親

	/**
	 * Created on the first action and reused afterwards; later calls re-initialize it with the
	 * current file names, so files loaded since the last call appear.
	 */
	private SHPBlankAttrDialog shpBlankAttrDialog;
	
	public SHPBlankAttrAction(AppMediator appMediator) {
		super("属性値を空白にする...");
		this.appMediator = appMediator;
	}
	
	/**
	 * isOK is read right after show(), so this path depends on show() returning only after the
	 * user has closed the dialog.
	 */
	public void actionPerformed(ActionEvent evt){
		measureInitialize();

		//	読み込まれたシェープファイルのファイル名
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		if(shpDataArray == null){
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		// File names stay index-aligned with shpDataArray, so the dialog's selected index maps
		// straight back to an SHPData in process2 and processFileName.
		String[] fileNames = new String[shpDataArray.length];
		for(int i = 0; i < shpDataArray.length; i++){
			fileNames[i] = shpDataArray[i].getFileName();
		}

		//	コントロールダイアログ
		LandFrame landFrame = appMediator.getLandFrame();
		//	ListDialog
		if(shpBlankAttrDialog == null){
			shpBlankAttrDialog = new SHPBlankAttrDialog(MENU_NAME, this);
			shpBlankAttrDialog.initialize(fileNames);
			shpBlankAttrDialog.pack();
			shpBlankAttrDialog.setLocationToCenter(landFrame);
		}
		else{
			shpBlankAttrDialog.initialize(fileNames);
		}
		shpBlankAttrDialog.show();
		if(shpBlankAttrDialog.isOK() == false){
			return;
		}

		appMediator.messageToStatusbar(null);

		appMediator.popReportPanel();

		//	新しいスレッドで処理する
		spawn();
	}
		
	/** 別スレッドで処理する
	*/
	private void spawn(){
		// The edit runs off the event thread, which keeps the UI responsive; process0 signals the
		// end through measureProcessDone.
		Runnable runnable = new Runnable(){
			public void run(){
				process0();
			}	
		};
		
		//		スレッド開始
		Thread thread = new Thread(runnable);
		thread.start();		
	}

	/**
	 * The cursor restore and the measureProcessDone flag sit in finally, so they happen on
	 * success, on OutOfMemoryError and on any other throwable; only OutOfMemoryError is reported,
	 * and other errors propagate after finally.
	 */
	private void process0(){
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursorOld = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try{
			process1();
		}catch(OutOfMemoryError e){
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため属性値を空白にするが実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}finally{
			landFrame.setCursor(cursorOld);
			measureProcessDone = true;	//	処理が終了したことを通知
		}
	}
	
	/** 別スレッドで処理する
	*/
	private void process1(){
		// Created first so that the timing reported at the end covers the whole run.
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, "属性値を空白にする開始...");
		appMediator.messageToStatusbar("属性値を空白にする開始...");
		
		//	チェック結果
		CheckInfo checkInfo = new CheckInfo(100);	//	作業領域
		// The undo edit is built on a state holder tied to the current offset vector, and process2
		// stores each record's prior state into it.
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);

		//	取り消し編集
		GeoStateEdit undoableEdit = new GeoStateEdit(geoStateInfo, "属性値を空白にする");

		//	1. チェック実行
		process2(checkInfo, undoableEdit);
		// Cancelling only adds a report line; the summary, the undo registration and the redraw
		// still run.
		if(measureCanceled == true){
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}
		
		performance.report(landReport);
		landReport.report(Reportable.REPORT, "属性値を空白にする終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar("属性値を空白にする終了");

		// Check results are handed to the mediator only for a completed run, and the coordinate
		// list panel is opened only if there is at least one entry.
		if(measureCanceled == false){
			//	結果のポイントリスト
			appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);

			//	チェック結果ポイントリスト処理
			if(checkInfo.size() > 0){
				appMediator.popCoordListPanelChecked();
			}
		}

		appMediator.showReportLastRow();

		// The edit is closed with end() and pushed only when non-empty; the early returns in
		// process2 store no state.
		if(!undoableEdit.isEmpty()){
			undoableEdit.end();
			appMediator.addUndoableEdit(undoableEdit, false);
		}
		
		appMediator.draw2D();
		appMediator.updateDraw();
	}

	/** 選択された属性の値を空白にする
	*/
	private void process2(CheckInfo checkInfo, GeoStateEdit undoableEdit){
		// Index and array guards log through Chk.wrt and return silently. The data array is read
		// again from the mediator, so the index is checked against its current length.
		LandReport landReport = appMediator.getLandReport();
		int indexFileName = shpBlankAttrDialog.getIndexFileName();
		if(indexFileName < 0){
			Chk.wrt("SHPBlankAttrAction::process2 indexFileName=" + indexFileName);
			return;
		}
		
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		if(shpDataArray == null){
			Chk.wrt("SHPBlankAttrAction::process2 null shpDataArray");
			return;
		}
		if(indexFileName >= shpDataArray.length){
			Chk.wrt("SHPBlankAttrAction::process2 indexFileName=" + indexFileName + " shpDataArray.length=" + shpDataArray.length);
			return;
		}

		SHPData shpData = shpDataArray[indexFileName];
		// Only live records are snapshotted and edited; a null result stops the run with a
		// warning.
		SHPRecord[] records = shpData.getRecordArrayAlive();
		if(records == null){
			appMediator.showWarningDialog(MENU_NAME, shpData.getFileName() + "にはレコードがありません");
			return;
		}

		DBFData dBFData = shpData.getDbfData();

		//	属性の値を空白にする
		int[] indexAttrNameArray = shpBlankAttrDialog.getIndexAttrName();
		if(indexAttrNameArray == null || indexAttrNameArray.length == 0){
			Chk.wrt("SHPBlankAttrAction::process2 null coloum");
			return;
		}

		//(1)確認ダイアログ
		Arrays.sort(indexAttrNameArray);
		String messageDialog = shpData.getFileName() + "の以下の属性の値を空白にします";
		for(int i = 0; i < indexAttrNameArray.length; i++){
			messageDialog = messageDialog + "\n " + dBFData.getFieldName(indexAttrNameArray[i]);
		}
		if(appMediator.showConfirmDialog(MENU_NAME, messageDialog) == false){
			return;
		}
		
		//	(2)変更前の状態を保存して属性値を空白にする
		for(int i = 0; i < records.length; i++){
			records[i].storeState(undoableEdit.getPreState());
			for(int j = 0; j < indexAttrNameArray.length; j++){
				records[i].setAttributeMisc(indexAttrNameArray[j], null, landReport);
			}
		}
		
		for(int i = 0; i < indexAttrNameArray.length; i++){
			String fieldName = dBFData.getFieldName(indexAttrNameArray[i]);
			landReport.report(Reportable.REPORT, shpData.getFileName() + "の属性[" + fieldName + "]の値を空白にしました");
		}
		
		//	(3)選択情報の更新
		appMediator.getSelectManager().updateInfo();

		//	(4)編集回数
		shpData.incrementEditCount();
		//	(5)メニュー状態
		appMediator.updateEditStatus();
	}
	
	/** シェープファイルが選択された
	* DBFのフィールド名取得
	*/
	void processFileName(){
		// Uses the same index and array guards as process2; on a bad index the dialog's attribute
		// list is left unchanged.
		int indexFileName = shpBlankAttrDialog.getIndexFileName();
		if(indexFileName < 0){
			Chk.wrt("SHPBlankAttrAction::processFileName indexFileName=" + indexFileName);
			return;
		}
		
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		if(shpDataArray == null){
			Chk.wrt("SHPBlankAttrAction::processFileName null shpDataArray");
			return;
		}
		if(indexFileName >= shpDataArray.length){
			Chk.wrt("SHPBlankAttrAction::processFileName indexFileName=" + indexFileName + " shpDataArray.length=" + shpDataArray.length);
			return;
		}
	
		String[] fieldNames = shpDataArray[indexFileName].getDbfData().getFieldNames();
		shpBlankAttrDialog.setAttrName(fieldNames);
	}

	
} //SHPBlankAttrAction
