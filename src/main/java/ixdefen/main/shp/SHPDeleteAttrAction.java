/*
 * Menu action that lets the user pick one loaded shapefile and some of its attribute fields,
 * confirms the choice, and deletes those fields. actionPerformed runs on the caller's thread: it
 * gathers the file names, builds or refreshes the dialog, and reads the dialog's OK result right
 * after show(). On OK, spawn starts a new thread that runs process, then processAll, then
 * deleteAttributes. The dialog field is shared state: deleteAttributes reads the selected file and
 * field indexes from it on the worker thread, and the package-private processFileName refills the
 * dialog's field list for the selected file index.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

public class SHPDeleteAttrAction extends MeasurableAction
{
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME_ATTR = "属性削除";
	public static final String MENU_NAME_FIELD = "フィールド削除";

	/**
	 * Used as the dialog title and in the report and status messages; the action label adds an
	 * ellipsis to it.
	 */
	private String menuName;
	private AppMediator appMediator;
	/**
	 * Created on the first run and then reused; later runs only reinitialise it with the current
	 * file names.
	 */
	private SHPDeleteAttrDialog shpDeleteAttrDialog;

	/**-----------------------
	 * [コンストラクタ]
	 * @param menuName メニュー名
	 * @param appMediator
	 -----------------------*/
	public SHPDeleteAttrAction(String menuName, AppMediator appMediator)
	{
		super(menuName+"...");
		this.menuName = menuName;
		this.appMediator = appMediator;
	}

	/**-----------------------
	 * アクションが実行された時に呼ばれるメソッドです。
	 * @param e
	 -----------------------*/
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Resets the inherited measurement state, including the measureCanceled and
		// measureProcessDone flags used later.
		super.measureInitialize();
		LandFrame landFrame = appMediator.getLandFrame();

		SHPData[] shpDataArray = appMediator.getShpDataArray();
		// With no shape data, a message is shown and the dialog is never opened.
		if (shpDataArray == null) {
			OkHelpDialog.showDialog(menuName, "シェープデータがありません", "SHPDeleteAttrDialog", landFrame);
			return;
		}
		String[] fileNames = new String[shpDataArray.length];
		for (int i=0; i<shpDataArray.length; i++) {
			fileNames[i] = shpDataArray[i].getFileName();
		}

		// Only the first run packs and centres the dialog, so later runs keep its position.
		if (shpDeleteAttrDialog == null) {
			shpDeleteAttrDialog = new SHPDeleteAttrDialog(menuName, this);
			shpDeleteAttrDialog.initialize(fileNames);
			shpDeleteAttrDialog.pack();
			shpDeleteAttrDialog.setLocationToCenter(landFrame);
		}
		else {
			shpDeleteAttrDialog.initialize(fileNames);
		}
		shpDeleteAttrDialog.show();
		// Cancelling leaves the data untouched and starts no thread.
		if (!shpDeleteAttrDialog.isOK()) {
			return;
		}

		// Clears the status bar and brings the report panel forward before the worker starts.
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();
		spawn();
	}

	/**-----------------------
	 * 非同期で処理します。
	 -----------------------*/
	private void spawn()
	{
		Runnable task = new Runnable() {
			@Override
			public void run() {
				process();
			}
		};
		// The work runs on a new thread, so actionPerformed returns without waiting for the
		// deletion.
		new Thread(task).start();
	}

	/**-----------------------
	 * 属性削除処理をします。
	 * 呼び出し元：spawn()<br>
	 * 呼び出し先：processAll()
	 -----------------------*/
	private void process()
	{
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is saved first and restored in finally, even if the work fails.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try
		{
			processAll();
		}
		catch (OutOfMemoryError oome) {
			System.gc();
			LandReport lr = appMediator.getLandReport();
			lr.report(Reportable.WARNING, "メモリ不足のため" + menuName + "が実行できませんでした");
			lr.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally
		{
			landFrame.setCursor(cursor);
			// Set in finally, so the run is marked done on every path.
			measureProcessDone = true;
		}
	}

	/**-----------------------
	 * 属性削除処理をします。
	 -----------------------*/
	private void processAll()
	{
		Performance pf = new Performance();
		LandReport lr = appMediator.getLandReport();

		lr.report(Reportable.REPORT, menuName+"開始...");
		appMediator.messageToStatusbar(menuName+"開始...");

		CheckInfo checkInfo = new CheckInfo(100);
		deleteAttributes(checkInfo);

		if (measureCanceled) {
			lr.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}
		pf.report(lr);
		lr.report(Reportable.REPORT, menuName+"終了");
		lr.report(Reportable.SEPARATOR, pf.getMemoryInformation(true));
      	appMediator.messageToStatusbar(menuName+"終了");

		// The check results are handed over only when the run was not cancelled, and the
		// coordinate list panel opens only if there are entries.
		if (!measureCanceled)
		{
			appMediator.setCheckInfoChecked(checkInfo, menuName);
			if (checkInfo.size() > 0) {
				appMediator.popCoordListPanelChecked();
			}			
		}
		appMediator.showReportLastRow();
		appMediator.draw2D();
		appMediator.updateDraw();
	}

	/**-----------------------
	 * 確認の上、選択された属性を削除します。<br>
	 * 呼び出し元：processAll()
	 -----------------------*/
	private void deleteAttributes(CheckInfo checkInfo)
	{
		LandReport lr = appMediator.getLandReport();

		// Each failed guard writes a diagnostic line and deletes nothing.
		int indexFileName = shpDeleteAttrDialog.getIndexFileName();
		if (indexFileName < 0) {
			Chk.wrt("SHPDeleteAttrAction::process2 indexFileName="+indexFileName);
			return;
		}
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		if (shpDataArray == null) {
			Chk.wrt("SHPDeleteAttrAction::process2 null shpDataArray");
			return;
		}
		if (indexFileName >= shpDataArray.length) {
			Chk.wrt("SHPDeleteAttrAction::process2 indexFileName="+indexFileName+" shpDataArray.length="+shpDataArray.length);
			return;
		}

		SHPData shpData = shpDataArray[indexFileName];
		DBFData dbfData = shpData.getDbfData();

		int[] indexAttrName = shpDeleteAttrDialog.getIndexAttrName();
		if (indexAttrName == null || indexAttrName.length == 0) {
			Chk.wrt("SHPDeleteAttrAction::process2 null coloum");
			return;
		}
		// Ascending order is needed by the backward delete loop below. The sort works in place on
		// the array the dialog returned.
		Arrays.sort(indexAttrName);	// sort ASC

		// 属性を削除して良いか確認する
		String msg = shpData.getFileName()+"の以下の属性を削除します";
		// For example, 3 fields give one name per line, while 45 fields give lines that start at
		// positions 0, 20 and 40, holding 20, 20 and 5 names separated by two spaces.
		if (indexAttrName.length < 20)
		{// 1属性ごとに改行して表示する
			for (int i=0; i<indexAttrName.length; i++) {
				String attrName = dbfData.getFieldName(indexAttrName[i]);
				msg += "\n "+attrName;
			}
		}
		else
		{// 20属性ごとに改行して表示する
			for (int i=0; i<indexAttrName.length; i++) {
				String attrName = dbfData.getFieldName(indexAttrName[i]);
				if (i%20 == 0) {
					msg += "\n "+attrName;
				}
				else {
					msg += "  "+attrName;
				}				
			}
		}
		msg += "\n元に戻すことはできません";
		// If the user declines, the method returns before anything is reported or deleted.
		if (!appMediator.showConfirmDialog(menuName, msg)) {
			return;
		}

		// Names are read and logged before any deletion, because the indexes point at other fields
		// afterwards.
		for (int i=0; i<indexAttrName.length; i++) {
			String attrName = dbfData.getFieldName(indexAttrName[i]);
			lr.report(Reportable.REPORT, shpData.getFileName()+"の属性["+attrName+"]を削除しました");
		}
		// 属性を削除する（インデックスがずれないよう後ろから）
		for (int i=indexAttrName.length-1; i>=0; i--) {
			shpData.deleteAttrbute(indexAttrName[i]);
		}
		// The edit count goes up once per run, however many fields were removed.
		shpData.incrementEditCount();
		appMediator.updateEditStatus();
		appMediator.getSelectManager().updateInfo();
	}

	/**
	 * 選択された shapefile に合わせて、属性名リストを更新します。
	 */
	void processFileName()
	{
		int indexFileName = shpDeleteAttrDialog.getIndexFileName();
		if (indexFileName < 0) {
			Chk.wrt("SHPDeleteAttrAction::processFileName indexFileName="+indexFileName);
			return;
		}

		SHPData[] shpDataArray = appMediator.getShpDataArray();
		if (shpDataArray == null) {
			Chk.wrt("SHPDeleteAttrAction::processFileName null shpDataArray");
			return;
		}
		if (indexFileName >= shpDataArray.length) {
			Chk.wrt("SHPDeleteAttrAction::processFileName indexFileName="+indexFileName+" shpDataArray.length="+shpDataArray.length);
			return;
		}

		// These guards match the ones in deleteAttributes, so a bad index leaves the dialog's list
		// unchanged.
		String[] fieldNames = shpDataArray[indexFileName].getDbfData().getFieldNames();
		shpDeleteAttrDialog.setAttrName(fieldNames);
	}
}
