/*
 * Implements a menu action that raises or lowers, by a chosen amount, every non-deleted element
 * whose class code the user selects, across all loaded DM data sets. actionPerformed totals line
 * and point counts per class code over every data set. It then shows a dialog with those totals
 * and reads back the selected codes and the shift value. process0 wraps the work in report and
 * status messages, process1 walks the selected codes, and process2 shifts the matching elements in
 * every data set. The dialog is created once, kept in a field, and re-initialized with fresh
 * counts on each later use.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.Reportable;

public class DMVerticalShiftAction extends AbstractAction{

	public static final String MENU_NAME = "分類コード指定";

	private AppMediator appMediator;
	/**
	 * Created lazily on the first action and reused afterwards, so its position and state persist
	 * between uses.
	 */
	private DMVerticalShiftDialog dmVerticalShiftDialog;


	public DMVerticalShiftAction(
		AppMediator appMediator)
	{
		super(MENU_NAME + "...");

		this.appMediator = appMediator;
	}


	public void actionPerformed(ActionEvent e) {
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmCount = dmMediatorList.size();

		if(dmMediatorList != null && dmMediatorList.size() > 0){
			appMediator.popReportPanel();

			// The same two arrays are passed to every data set, so the dialog sees totals summed
			// over all of them.
			int countLine[] = new int[10000];
			int countPoint[] = new int[10000];

			for(int iDM = 0; iDM < dmCount; iDM++){
				DMMediator mediator = (DMMediator)dmMediatorList.get(iDM);
				mediator.getDmData().getClassCodeCountPolyline(
					countLine, countPoint, true, true);
			}
			boolean isExtendDM = appMediator.isExtendDm();

			LandFrame landFrame = appMediator.getLandFrame();

			if (dmVerticalShiftDialog == null) {

				dmVerticalShiftDialog = new DMVerticalShiftDialog(
					MENU_NAME,
					countLine,
					countPoint,
					isExtendDM,
					landFrame);

				dmVerticalShiftDialog.initialize(
					countLine, countPoint, isExtendDM);

				dmVerticalShiftDialog.pack();

				dmVerticalShiftDialog.setLocationToCenter(landFrame);

			} else {

				dmVerticalShiftDialog.initialize(
					countLine,
					countPoint,
					isExtendDM);
			}
			// The selection is read only after show returns, and nothing is changed if the user
			// did not confirm.
			dmVerticalShiftDialog.show();

			if(! dmVerticalShiftDialog.isOK()){
				return;
			}

			// The index is the class code, because process1 passes each set index on to process2
			// as classCode. Codes above 9999 therefore cannot be selected.
			boolean[] targetCode = new boolean[10000];

			dmVerticalShiftDialog.getTargetCode(targetCode);

			double upShift = dmVerticalShiftDialog.getShiftValue();

			appMediator.messageToStatusbar(null);

			Cursor cursor = landFrame.getCursor();
			// The previous cursor is saved so the finally block can restore it whether the work
			// ends normally or with an error.
			landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

			try{
				process0(targetCode, upShift);

			}catch(OutOfMemoryError error){
				System.gc();

				LandReport landReport = appMediator.getLandReport();
				landReport.report(Reportable.WARNING, "メモリ不足のため分類コード指定が実行できませんでした");
				landReport.report(Reportable.SEPARATOR, null);

				appMediator.showWarningDialog(
					"メモリ不足で処理を中断しました");

			}finally{
				landFrame.setCursor(cursor);
			}
		}else{
			appMediator.showWarningDialog(
				MENU_NAME,
				"データがありません");
		}
		return;
	}

	private void process0(boolean[] targetCode, double upShift){
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(
			MENU_NAME + "開始...");

		process1(targetCode, upShift);

		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar(
			MENU_NAME + "終了");

		// The view is redrawn once, after all selected codes have been processed.
		appMediator.updateDraw();
		appMediator.showReportLastRow();
	}

	private void process1(boolean[] targetCode, double upShift){
		for(int ii = 0; ii < targetCode.length; ii++){
			if(! targetCode[ii]){
				continue;
			}
			process2(ii, upShift);
		}
	}

	/**
	 * Every element of every data set is scanned once per selected code, so the cost grows with
	 * selected codes times elements.
	 */
	private void process2(int classCode, double upShift){
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int contCount = 0;

		for(int ii = 0, iiC = dmMediatorList.size(); ii < iiC; ii++){
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(ii);
			Object[] array = dmMediator.getDmData().getElementArray();
			int len = array.length;

			for(int jj = 0; jj < len; jj++){
				DMElem elem = (DMElem)array[jj];

				// Deleted elements are skipped even when their class code matches.
				if(elem.isDeleted() || classCode != elem.getClassCode()){
					continue;
				}
				elem.incrementUpShift(upShift);
				contCount++;
			}
		}
		// A report line is written only for codes that matched at least one element. For example,
		// 5 matches with upShift 1.5 report a count of 5 and a shift of 1.5m.
		if(contCount > 0){
			appMediator.getLandReport().report(Reportable.REPORT,
				contCount + "個の"
					+ DMInfo.getCodeName(
						classCode,
						true,
						appMediator.isExtendDm())
					+ "について"
					+ upShift +"m"
					+ "だけ垂直シフト表示しました");
		}
	}
}//public class DMVerticalShiftAction extends AbstractAction{
