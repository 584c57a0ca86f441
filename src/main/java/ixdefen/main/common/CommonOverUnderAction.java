/*
 * Lists problem lower-edge and upper-edge lines (CD_HOJYO 12 and 11) in every loaded polygon-type
 * shape file that has the ID, CD_KUBUN and CD_HOJYO attributes. After the user confirms, the work
 * runs on a new thread with a wait cursor shown. For each file, process3 first flags closed lower
 * lines with non-negative signed area and builds an ID-to-pair map. Two ascending scans over that
 * map then report lower lines with no upper line and, through process4, upper lines that lie on
 * their lower line but run the opposite way. Findings go into one CheckInfo, and per-file counts
 * go to the report.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 *
 * 共通アクション
 * 「下端線と上端線」メニュー
 * 属性ID,CD_KUBUN,CD_HOJYOを持つファイルについて以下のパートをリストアップ
 * (1)左回りの閉じた下端線
 * (2)同じIDの上端線がない閉じた下端線
 * (3)閉じた下端線と同じIDで点列の方向が異なる上端線
 *
 */
public class CommonOverUnderAction extends AbstractAction
{
	/**
	 * Used both as the action label (with "...") and as the title for dialogs and the start and
	 * end status messages.
	 */
	static final String MENU_NAME = "下端線と上端線";

	private AppMediator appMediator;
	/**
	 * Running finding counter for the current pass, shared by process3 and process4. It is reset
	 * before each of the three passes, gives the 1-based number in each message, and is reported
	 * as that pass's total.
	 */
	private int consecutive;
	
	public CommonOverUnderAction(AppMediator appMediator)
	{
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}


	public void actionPerformed(ActionEvent ae)
	{
		// A null result means there is nothing to check, so the user is warned and no confirmation
		// or thread follows.
		String[] fileNames = CommonUtil.getFileNames(false, true, true, MENU_NAME, null, appMediator);
		if(fileNames == null){
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		
		// メッセージ表示
		boolean yes = appMediator.showConfirmDialog(MENU_NAME,
			"属性ID,CD_KUBUN,CD_HOJYOを持つファイルについて以下のパートをリストアップします\n" +
			" (1)左回りの閉じた下端線\n" +
			" (2)同じIDの上端線がない閉じた下端線\n" +
			" (3)閉じた下端線と同じIDで点列の方向が異なる上端線"
		);
		if(!yes){ return; }

		// Runs only after the user confirms; the scan then happens off the calling thread.
		spawn();
	}
	
	private void spawn()
	{
		Runnable runner = new Runnable()
		{
			public void run()
			{
				process0();
			}
		};
	
		Thread t = new Thread(runner);
		t.start();
	}
	
	private void process0()
	{
		LandFrame appFrame = appMediator.getLandFrame();
		java.awt.Cursor cursor = appFrame.getCursor();
		// The previous cursor is saved first so the finally block can restore it after normal
		// completion, an out-of-memory error, or any other exception.
		appFrame.setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));

		try
		{
			process1();
		}
		catch(OutOfMemoryError oome)
		{
			// Only OutOfMemoryError is handled here, with a report entry and a dialog; other
			// throwables propagate after the cursor is restored.
			System.gc();

			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため下端線と上端線が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally
		{
			appFrame.setCursor(cursor);
		}
	}


	private void process1()
	{
		Performance perf = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, "下端線と上端線開始...");

		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// Collects every finding from all files; after drawing and reporting it goes to the
		// mediator, and the coordinate list panel opens only when it holds at least one entry.
		CheckInfo check = new CheckInfo(100);
		process2(check);

		appMediator.updateDraw();
		appMediator.draw2D();

		perf.report(landReport);

		landReport.report(Reportable.REPORT, "下端線と上端線終了");
		landReport.report(Reportable.SEPARATOR, perf.getMemoryInformation(true));
		
		appMediator.messageToStatusbar(MENU_NAME + "終了");

		appMediator.setCheckInfoChecked(check, MENU_NAME);
		if(check.size() > 0){
			appMediator.popCoordListPanelChecked();
		}
		appMediator.showReportLastRow();
	}
	
	private void process2(CheckInfo check)
	{
		SHPData[] shpDatas = appMediator.getShpDataArray();

		for(int i=0; i<shpDatas.length; i++){
			if(shpDatas[i].isPoly()){
				DBFData dbf = shpDatas[i].getDbfData();
				// Files that are not poly type or that lack any of the three columns are skipped
				// silently and produce no report line.
				if(dbf.hasFieldName("ID") && dbf.hasFieldName("CD_KUBUN") && dbf.hasFieldName("CD_HOJYO")){
					process3(shpDatas[i], check);
				}
			}
		}
	}

	private void process3(SHPData shpData, CheckInfo check)
	{
		LandReport landReport = appMediator.getLandReport();
		
		SHPRecord[] polys = shpData.getRecordArrayAlive();
		// A null array leaves this file with no report lines at all, not even zero counts.
		if(polys == null){ return; }

		String fileName = shpData.getFileName();
		final DBFData dbfData = shpData.getDbfData();
		final int idxID = dbfData.getColumnIndex("ID");
		final int idxKubun = dbfData.getColumnIndex("CD_KUBUN");
		final int idxHojyo = dbfData.getColumnIndex("CD_HOJYO");

		// Keyed by ID; each DataSet keeps at most one upper record and one lower record for that
		// ID.
		HashMap<Integer, DataSet> map = new HashMap<Integer, DataSet>(polys.length);
		consecutive = 0;
		int maxID = 0;

		// 下端線、上端線マップに格納 (CD_HOJYO 11:上端線, 12:下端線)
		for(int i=0; i<polys.length; i++){
			int id = polys[i].getAttributeInt(idxID);
			int hojyo = polys[i].getAttributeInt(idxHojyo);
			// Records with any other CD_HOJYO value are neither checked nor put in the map.
			if( hojyo!=11 && hojyo!=12){
				continue;
			}
			
			if(hojyo==12){
				// 左回りの閉じた下端線
				SHPPolyline onlyPolyline = (SHPPolyline)polys[i].getOnlyAliveElem();
				// Lower lines that are not a single alive closed polyline never reach the map
				// either. So every shpRecord12 in the map is closed, which lets the second pass
				// cast and use its polyline without a null check.
				if(onlyPolyline == null || !onlyPolyline.isClosed()){ continue; }
		
				double area2d = onlyPolyline.getArea2D();
				// A non-negative signed area is treated as counter-clockwise. Exactly zero gets
				// its own message but shares the same counter, so the reported count includes
				// zero-area lines.
				if(onlyPolyline.getArea2D() >= 0){
					// 左回り検出
					boolean imaginary = AppOpt.hide(consecutive++);
					Point3d refPoint = onlyPolyline.getReferPoint(true);
					int kubun = polys[i].getAttributeInt(idxKubun);
					String errorHead = "(" + consecutive + ") " + fileName;
					String errorTail = " ID=" + id + " CD_KUBUN=" + kubun+ " " + Fmt.getCoord(refPoint, imaginary);
	
					if(area2d == 0.0){
						// 面積ゼロの閉じた下端線
						String msg = errorHead + " 面積ゼロの閉じた下端線" + errorTail;
						check.addInfo(msg, imaginary? null : onlyPolyline, imaginary? null : refPoint);
					}
					else {
						// 左回りの閉じた下端線
						String msg = errorHead + " 左回りの閉じた下端線" + errorTail;
						check.addInfo(msg, imaginary? null : onlyPolyline, imaginary? null : refPoint);
					}
				}
			}

			// マップに設定
			Integer idObj = new Integer(id);
			DataSet data = map.get(idObj);
			if(data != null){
				// For a duplicate ID, only the first record of each CD_HOJYO value is kept; later
				// ones are ignored.
				if(data.getRecord(hojyo) == null){
					data.setRecord(hojyo, polys[i]);
				}
			}
			else {
				DataSet dataSet = new DataSet(id);
				dataSet.setRecord(hojyo, polys[i]);
				
				map.put(idObj, dataSet);
			}
			
			// maxID bounds the two later scans.
			if(id > maxID){ maxID = id; }
		}
		
		landReport.report(Reportable.REPORT, fileName + " 左回りの閉じた下端線の数=" + consecutive);

		// 同じIDの上端線がない閉じた下端線
		consecutive = 0;
		// Scanning 1..maxID gives findings in ascending ID order but visits only positive IDs. For
		// example, IDs {3, 7} produce seven lookups, five of which find nothing and are skipped.
		for(int i=1; i<=maxID; i++){
			DataSet dataSet = map.get(new Integer(i));
			if(dataSet==null){ continue; }

			// The lower line exists but no upper line with the same ID was stored.
			if(dataSet.shpRecord11==null && dataSet.shpRecord12!=null){
				SHPPolyline onlyPolyline = (SHPPolyline)dataSet.shpRecord12.getOnlyAliveElem();
				boolean imaginary = AppOpt.hide(consecutive++);
				Point3d refPoint = onlyPolyline.getReferPoint(true);
				int kubun = dataSet.shpRecord12.getAttributeInt(idxKubun);
				String errorHead = "(" + consecutive + ") " + fileName;
				String errorTail = " ID=" + dataSet.ID + " CD_KUBUN=" + kubun+ " " + Fmt.getCoord(refPoint, imaginary);

				// パートを追加
				String msg = errorHead + " 同じIDの上端線がない閉じた下端線" + errorTail;
				check.addInfo(msg, imaginary? null : onlyPolyline, imaginary? null : refPoint);
			}
		}

		landReport.report(Reportable.REPORT, fileName + " 同じIDの上端線がない閉じた下端線の数=" + consecutive);

		// 閉じた下端線と同じIDで点列の方向が異なる上端線
		consecutive = 0;
		for(int i=1; i<=maxID; i++){
			DataSet dataSet = map.get(new Integer(i));
			if(dataSet==null){ continue; }

			if(dataSet.shpRecord11==null || dataSet.shpRecord12==null){
				continue;
			}
			
			// process4 increments the shared counter, so the total reported after this loop counts
			// its findings.
			process4(dataSet.shpRecord11, dataSet.shpRecord12, dataSet.ID, idxKubun, fileName, check);
		}
		
		landReport.report(Reportable.REPORT, fileName + " 閉じた下端線と同じIDで方向が異なる上端線の数=" + consecutive);
	}
	
	private void process4(SHPRecord shpRecord11, SHPRecord shpRecord12, int id, int idxKubun, String fileName, CheckInfo check)
	{
		// The upper line's polyline is the one tested, located and attached to the finding.
		SHPPolyline onlyPolyline = (SHPPolyline)shpRecord11.getOnlyAliveElem();
		if(onlyPolyline == null){ return; }
		
		// CD_HOJYO=11の上端線が下端線上にあることを調べる
		boolean onPart = shpRecord12.isOnPolyline(onlyPolyline.getCount(), onlyPolyline.getX(), onlyPolyline.getY(), false, true);
		if(!onPart){ return; }

		// 同じ方向で重なっていないかを調べる
		onPart = shpRecord12.isOnPolyline(onlyPolyline.getCount(), onlyPolyline.getX(), onlyPolyline.getY(), true, true);
		if(onPart){ return; }
		
		// 下端線と同じIDで点列の方向が異なる上端線を検出
		boolean imaginary = AppOpt.hide(consecutive++);
		Point3d refPoint = onlyPolyline.getReferPoint(true);
		int kubun = shpRecord11.getAttributeInt(idxKubun);

		String errorHead = "(" + consecutive + ") " + fileName;
		String errorTail = " ID=" + id + " CD_KUBUN=" + kubun+ " " + Fmt.getCoord(refPoint, imaginary);

		// 下端線の方向が異なる上端線
		String msg = errorHead + " 閉じた下端線と同じIDで方向が異なる上端線" + errorTail;
		check.addInfo(msg, imaginary? null : onlyPolyline, imaginary? null : refPoint);
	}
	
	
	/**
	 * Pairs the upper (11) and lower (12) record found for one ID; compareTo orders instances by
	 * ascending ID.
	 */
	private class DataSet implements Comparable
	{
		SHPRecord shpRecord11;
		SHPRecord shpRecord12;
		int ID;
		
		DataSet(int ID)
		{
			this.ID = ID;
		}

		void setRecord(int hojyo, SHPRecord record)
		{
			// Any other hojyo value is ignored here and yields null from getRecord; process3
			// filters such values out before calling.
			switch(hojyo){
			case 11:
				shpRecord11 = record;
				break;
			case 12:
				shpRecord12 = record;
				break;
			}
		}
		
		SHPRecord getRecord(int hojyo)
		{
			switch(hojyo){
			case 11:
				return shpRecord11;
			case 12:
				return shpRecord12;
			}
			
			return null;
		}


		// Comparable
		public int compareTo(Object obj)
		{
			DataSet ds = (DataSet)obj;
			return ID - ds.ID;
		}
	}
}
