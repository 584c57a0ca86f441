/*
 * Runs a reverse-slope check on river and stream lines in the DM data queued for checking, and
 * reports each point where the elevation trend flips. actionPerformed stops with a message when no
 * DM data is queued, shows the options dialog (built once and reused), and runs process0 under a
 * wait cursor, turning an OutOfMemoryError into a report line and a warning dialog. process0 runs
 * checkRiverSlope into one CheckInfo, passes it with the dialog's OK list to
 * CheckedReadAction.appendStatusOK along with a second CheckInfo, and hands both to the
 * AppMediator. initializeDialog prepares the same dialog from a settings folder instead.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class DMRiverCheckAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "河川チェック";
	
	private AppMediator appMediator;
	
	private DMRiverCheckDialog dmRiverCheckDialog;
	
	public DMRiverCheckAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		
		this.appMediator = appMediator;
	}
	
	/**
	 * メニュー名を取得。
	 * @return メニュー名。
	 */
	String getMenuName() {
		return MENU_NAME;
	}
	
	/**
	 * ダイアログ初期化。
	 * @param iniDir 設定ファイルの場所。
	 * @param reportable レポート。
	 */
	void initializeDialog(File iniDir, Reportable reportable) {
		// On first use the dialog is built with iniDir, packed and centred on the frame; later
		// calls re-initialize it and then reload settings from iniDir through updateIni.
		if(dmRiverCheckDialog == null) {
			LandFrame landFrame = appMediator.getLandFrame();
			
			dmRiverCheckDialog = new DMRiverCheckDialog(MENU_NAME, iniDir, appMediator);
			
			dmRiverCheckDialog.initialize();
			dmRiverCheckDialog.pack();
			dmRiverCheckDialog.setLocationToCenter(landFrame);
		} else {
			dmRiverCheckDialog.initialize();
			dmRiverCheckDialog.updateIni(true, iniDir);
		}
	}
	
	public void actionPerformed(ActionEvent actionEvent) {
		ArrayList<DMMediator> dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
		
		// A null or empty list ends here with a message, before any panel, dialog or cursor
		// change.
		if(dmMediatorListForCheck == null || dmMediatorListForCheck.size() <= 0) {
			OkHelpDialog.showDialog(
					MENU_NAME, "DMデータがありません",
					"DMRiverCheckDialog",
					appMediator.getLandFrame());
			return;
		}
		
		appMediator.popReportPanel();
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is created lazily with no settings folder and kept in the field, so later
		// runs and initializeDialog reuse the same instance.
		if(dmRiverCheckDialog == null) {
			dmRiverCheckDialog = new DMRiverCheckDialog(MENU_NAME, null, appMediator);

			dmRiverCheckDialog.initialize();
			dmRiverCheckDialog.pack();
			dmRiverCheckDialog.setLocationToCenter(landFrame);
		} else {
			dmRiverCheckDialog.initialize();
		}
		
		dmRiverCheckDialog.setVisible(true);
		// Cancelling leaves the report, status bar and cursor untouched.
		if(!dmRiverCheckDialog.isOK()) {
			return;
		}
		
		appMediator.messageToStatusbar((String)null);
		
		Cursor cursorOld = landFrame.getCursor();
		
		// The previous cursor is restored in finally, whether process0 completes or runs out of
		// memory.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		try {
			/*
			 * メイン処理。
			 */
			
			process0();
		} catch(OutOfMemoryError oome) {
			/*
			 * メモリ不足例外発生時の処理。
			 */
			
			System.gc();
			
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING,
					"メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			
			return;
		} finally {
			landFrame.setCursor(cursorOld);
		}
	}
	
	/**
	 * Requires dmRiverCheckDialog to exist, as its options decide whether the slope check and the
	 * detailed report run.
	 */
	void process0() {
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		
		CheckInfo checkInfoChecked1 = new CheckInfo(1000);
		
		boolean isReport = false;
		
		if(dmRiverCheckDialog.isCheckSlope()) {
			checkRiverSlope(checkInfoChecked1);
		}
		
		if(dmRiverCheckDialog.isReport()) {
			isReport = true;
		}
		
		CheckInfo checkInfoChecked2 = new CheckInfo(1000);
		
		// Runs even when the slope check is switched off, in which case checkInfoChecked1 has no
		// findings.
		CheckedReadAction.appendStatusOK(
				checkInfoChecked1,
				dmRiverCheckDialog.getOkListCsv(),
				checkInfoChecked2,
				appMediator);
		
		if(isReport) {
			checkInfoChecked1.report(landReport);
		}
		
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, null);
		
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		
		// Both results are stored on the mediator, and the coordinate list panel is raised only
		// when at least one finding exists.
		appMediator.setCheckInfoChecked2(checkInfoChecked2);
		appMediator.setCheckInfoChecked1(checkInfoChecked1, MENU_NAME);
		
		if(checkInfoChecked1.size() > 0) {
			appMediator.popCoordListPanelChecked1();
		}
		
		appMediator.showReportLastRow();
	}
	
	/**
	 * count numbers findings across every file and polyline, so entry numbers continue from one DM
	 * file to the next; if it stays zero, one good-news line is reported.
	 */
	private void checkRiverSlope(CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();
		
		int count = 0;
		
		ArrayList<DMMediator> dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
		if(dmMediatorListForCheck == null) {
			return;
		}
		
		int sizeDM = dmMediatorListForCheck.size();
		for(int ii=0; ii<sizeDM; ii++) {
			DMMediator dmMediator = dmMediatorListForCheck.get(ii);
			DMData dmData = dmMediator.getDmData();
			String baseName = dmData.getFileName();
			
			ArrayList<DMPolyline> dmPolylineList = dmData.getPolylineList();
			int size = dmPolylineList.size();
			Object[] objs = dmPolylineList.toArray();
			
			for(int jj=0; jj<size; jj++) {
				DMPolyline dmPolyline = (DMPolyline)objs[jj];
				// Lines without Z values are skipped, since the check compares elevations.
				boolean is3d = dmPolyline.is3D();
				if(!is3d) {
					continue;
				}
				
				int classCode = dmPolyline.getClassCode();
				
				switch(classCode) {
				case 5101: // 河川
				case 5102: // 細流
					{
						int count2 = dmPolyline.getCount();
						// With fewer than three points there is only one step, which cannot hold
						// two slopes of different direction.
						if(count2 < 3) {
							break;
						}
						
						double[] xArray = dmPolyline.getX();
						double[] yArray = dmPolyline.getY();
						double[] zArray = dmPolyline.getZ();
						
						int zSlopeStat = 0; // -1:下り傾向 0:未定（傾き無し） 1:上り傾向
						
						// kk is incremented on both the flat and the sloped path, so it always
						// trails ll by one and each step compares neighbouring points.
						int kk = 0;
						for(int ll=1; ll<count2; ll++) {
							double deltaZ = zArray[ll] - zArray[kk];
							
							// Flat steps neither set nor change the trend, so a flat stretch
							// between a descent and a climb still counts as a reversal.
							if(deltaZ == 0.0) {
								kk++;
								continue;
							}
							
							boolean isReverse = false;

							// zSlopeStat starts undecided, the first non-zero step fixes it, and a
							// later step of opposite sign is a reversal, after which the trend
							// follows the new direction. Example: z = 10, 9, 9, 10 flags the
							// fourth point; z = 10, 9, 10, 9 flags the third and the fourth.
							if(deltaZ > 0.0) {
								if(zSlopeStat == 1 || zSlopeStat == 0) {
								} else {
									isReverse = true;
								}
								zSlopeStat = 1;
							} else {
								if(zSlopeStat == -1 || zSlopeStat == 0) {
								} else {
									isReverse = true;
								}
								zSlopeStat = -1;
							}
							
							if(isReverse) {
								// hide is taken from the count before it is incremented; when set,
								// Fmt gets the hide flag and the entry carries no polyline or
								// point.
								boolean hide = AppOpt.hide(count);
								
								// Coordinates are written in (y, x, z) order, and ll+1 gives a
								// 1-based point number.
								String message = baseName + " : "
										+ DMInfo.getCodeName(dmPolyline, true) + " "
										+ (ll+1) + "点目で逆バンク ("
										+ Fmt.fmtX(yArray[ll], hide) + ", "
										+ Fmt.fmtX(xArray[ll], hide) + ", "
										+ Fmt.fmtZ(zArray[ll], hide) + ")"
										;
								++count;
								checkInfo.addInfo(count, message,
										hide ? null : dmPolyline,
												hide ? null : new Point3d(xArray[ll], yArray[ll], zArray[ll]));
							}
							
							++kk;
						}
					}
					break;
				}
			}
		}
		
		if(count == 0) {
			landReport.report(Reportable.GOODNEWS,
					"逆バンクになっている河川、細流はありません");
		}
	}
}
