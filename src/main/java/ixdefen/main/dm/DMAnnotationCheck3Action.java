/*
 * Finds every annotation whose text exactly equals a string taken from the dialog, across the DM
 * data sets queued for checking, and either lists each one or replaces its text. actionPerformed
 * checks that the queue is not empty, shows the dialog and, once it is accepted, starts a thread
 * in which process0 keeps a wait cursor around process1. process1 creates the result lists and an
 * undo edit, and process2 runs the search in process3 only when the dialog's isListupString option
 * is on. Replaced annotations go to checkInfoConfirm, with their earlier state stored in the undo
 * edit; matches that are only listed go to checkInfoChecked1. Timing, memory use and the lists are
 * then reported and handed to appMediator.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 注記チェック3の処理
 */
public class DMAnnotationCheck3Action extends AbstractAction
{
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * メニューの文字列
	 */
	public static final String MENU_NAME = "注記チェック3";
	
	/**
	 * 親クラス
	 */
	private AppMediator appMediator;
	
	/**
	 * ダイアログ
	 */
	private DMAnnotationCheck3Dialog dmAnnotationCheck3Dialog;
	
	/**
	 * コンストラクタ
	 */
	public DMAnnotationCheck3Action(AppMediator appMediator)
	{
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}
	
	/**
	 * メニューの文字列を返す
	 * @return メニューの文字列
	 */
	String getMenuName()
	{
		return MENU_NAME;
	}
	
	/**
	 * ダイアログを初期化する
	 * @param currentDirectory 現在の（カレント）ディレクトリ
	 * @param reportable report機能
	 */
	void initializeDialog(File currentDirectory, Reportable reportable)
	{
		// When there is no queue at all, the dialog is left untouched; an empty queue still goes
		// ahead here.
		ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
		if(dmMediatorListForCheck == null){
			return;
		}

		appMediator.isExtendDm();
		
		// The dialog is built, packed and centred only on first use; later calls reinitialise it
		// and refresh its settings from the given directory.
		if(dmAnnotationCheck3Dialog == null){
			LandFrame landFrame = appMediator.getLandFrame();
			dmAnnotationCheck3Dialog = new DMAnnotationCheck3Dialog(landFrame, MENU_NAME, appMediator);
			dmAnnotationCheck3Dialog.initialize();
			dmAnnotationCheck3Dialog.pack();
			dmAnnotationCheck3Dialog.setLocationToCenter(landFrame);
		} else {
			dmAnnotationCheck3Dialog.initialize();
			dmAnnotationCheck3Dialog.updateIni(true, currentDirectory);
		}
	}
	
	/**
	 * チェックの実行
	 * @param event イベント
	 */
	public void actionPerformed(ActionEvent event)
	{
		ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
		// A null queue and an empty queue give the same message, so the later code always has at
		// least one data set.
		if(dmMediatorListForCheck == null
		|| dmMediatorListForCheck.size() == 0){
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMAnnotationCheck3Dialog", appMediator.getLandFrame());
			return;
		}

		LandFrame landFrame = appMediator.getLandFrame();
		if(dmAnnotationCheck3Dialog == null){
			dmAnnotationCheck3Dialog = new DMAnnotationCheck3Dialog(landFrame, MENU_NAME, appMediator);
			dmAnnotationCheck3Dialog.initialize();
			dmAnnotationCheck3Dialog.pack();
			dmAnnotationCheck3Dialog.setLocationToCenter(landFrame);
		} else {
			dmAnnotationCheck3Dialog.initialize();
		}
		
		dmAnnotationCheck3Dialog.setVisible(true);
		// isOK is read as soon as the dialog has been shown; if it is false, nothing further runs,
		// not even the report panel.
		if(dmAnnotationCheck3Dialog.isOK() == false){
			return;
		}
		
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();
		
		// The search and any text changes run on a new thread, so this handler returns at once.
		Runnable r = new Runnable(){
			public void run()
			{
				process0();
			}
		};
		new Thread(r).start();
	}
	
	/**
	 * 処理0
	 */
	void process0()
	{
		LandFrame landFrame = appMediator.getLandFrame();
		// The earlier cursor is saved so the finally block can restore it however process1 ends.
		Cursor c = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try{
			process1();
			
		} catch(OutOfMemoryError e){
			// Only OutOfMemoryError is handled, with a report warning, a separator and a dialog;
			// the cursor is restored in any case.
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} finally {
			landFrame.setCursor(c);
		}
	}
	
	/**
	 * 処理1
	 */
	private void process1()
	{
		// Performance is created before any work, so its report covers the whole run, and its
		// memory information becomes the separator text.
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		
		Vector3d offVect = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(offVect);
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);
		
		CheckInfo checkInfoChecked1 = new CheckInfo(1000);
		// checkInfoChecked2 receives no entries and is passed to appMediator empty.
		CheckInfo checkInfoChecked2 = new CheckInfo(1000);
		CheckInfo checkInfoConfirm = new CheckInfo(1000);
		
		// 処理2
		process2(checkInfoChecked1, checkInfoConfirm, geoStateEdit);
		
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");

		appMediator.setCheckInfoChecked2(checkInfoChecked2);
		appMediator.setCheckInfoChecked1(checkInfoChecked1, MENU_NAME);
		appMediator.setCheckInfoConfirm(checkInfoConfirm);
		if(checkInfoConfirm.size() > 0){
			appMediator.popCoordListPanelConfirm();
		} else if(checkInfoChecked1.size() > 0){
			appMediator.popCoordListPanelChecked1();
		}
		
		// The view is redrawn on every run because process3 may have changed text; the edit is
		// closed and registered, and the selection info refreshed, only when some state was stored
		// into it.
		appMediator.updateDraw();
		if(geoStateEdit.isEmpty() == false){
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
			appMediator.getSelectManager().updateInfo();
		}
		appMediator.showReportLastRow();
	}
	
	/**
	 * 処理2 文字列をリストアップする
	 * @param checkInfoChecked1 CheckInfo
	 * @param checkInfoConfirm CheckInfo
	 * @param geoStateEdit GeoStateEdit
	 */
	private void process2(CheckInfo checkInfoChecked1, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit)
	{
		if(dmAnnotationCheck3Dialog.isListupString()){	
			process3(checkInfoChecked1, checkInfoConfirm, geoStateEdit);
		}
	}
	
	/**
	 * 処理3  文字列をリストアップする
	 * @param checkInfoChecked1 CheckInfo
	 */
	private void process3(CheckInfo checkInfoChecked1, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit)
	{
		ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
		if(dmMediatorListForCheck == null){
			return;
		}
		DMData dmData;
		DMAnnotation dmAnnotation;
		Object[] dmAnnotationArray;
		DMMediator dmMediator;
		String annotation;
		Point3d refPoint;
		
		// ***** 文字列を変換する *****
		String changeStringOrg = dmAnnotationCheck3Dialog.getChangeStringOrg();
		boolean isChangeString = dmAnnotationCheck3Dialog.isChangeString();
		String changeStringDst = null;
		if(isChangeString){
			changeStringDst = dmAnnotationCheck3Dialog.getChangeStringDst();
		}
			
		// DMデータの数ループ
		int size = dmMediatorListForCheck.size();
		for(int i = 0; i < size; i++){
			dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
			dmData = dmMediator.getDmData();
			
			// The annotation-only array needs no type filter; a data set that returns null for it
			// is skipped.
			dmAnnotationArray = dmData.getAnnotationArray();
			if(dmAnnotationArray == null){
				continue;
			}
			// count1 numbers the listed matches and count2 the replaced ones; both restart for
			// each data set, and each is incremented after AppOpt.hide reads it, so the first
			// entry is number 1.
			int count1 = 0;
			int count2 = 0;
			
			// DMデータの要素数ループ
			int len = dmAnnotationArray.length;
			for(int j = 0; j < len; j++){
				dmAnnotation = (DMAnnotation)dmAnnotationArray[j];
				annotation = dmAnnotation.getAnnotation();
				if(annotation == null){
					continue;
				}
				
				// A compareTo result of zero means the two strings are identical, character for
				// character, so letter case and surrounding spaces matter.
				if(annotation.compareTo(changeStringOrg) == 0){
					refPoint = dmAnnotation.getReferPoint();
					if(isChangeString){
						// The state is stored into the edit's pre-state before changeAnnotation,
						// so the undo edit receives the annotation as it was before the change.
						dmAnnotation.storeState(geoStateEdit.getPreState());
						dmAnnotation.changeAnnotation(changeStringDst);
						// When AppOpt.hide returns true, the entry keeps its message but drops the
						// annotation and the point.
						boolean isHide = AppOpt.hide(count2++);
						StringBuilder sb = new StringBuilder();
						sb.append(dmData.getFileName());
						sb.append(" 注記の文字列=「");
						sb.append(changeStringOrg);
						sb.append("」を「");
						sb.append(changeStringDst);
						sb.append("」に変更");
						sb.append(" 分類コード=");
						sb.append(dmAnnotation.getClassCode());
						checkInfoConfirm.addInfo(count2, sb.toString(), isHide ? null : dmAnnotation, isHide ? null : refPoint);
					} else {
						boolean isHide = AppOpt.hide(count1++);
						StringBuilder sb = new StringBuilder();
						sb.append(dmData.getFileName());
						sb.append(" 注記の文字列=「");
						sb.append(changeStringOrg);
						sb.append("」");
						sb.append(" 分類コード=");
						sb.append(dmAnnotation.getClassCode());
						checkInfoChecked1.addInfo(count1, sb.toString(), isHide ? null : dmAnnotation, isHide ? null : refPoint);
					}
				}
			}

		} // end of i loop
	}

}   // end of class
