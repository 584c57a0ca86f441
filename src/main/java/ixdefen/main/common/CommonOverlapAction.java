/*
 * Checks the loaded shape data for overlapping lines, with options taken from a reusable dialog,
 * and runs synchronously on the calling thread. checkOverlapShp chooses which class codes to
 * check: contour codes grouped by blocks of 1000, by blocks of 100, one code at a time, or every
 * line with no filter. Each group goes to checkOverlapBoth, which sizes a HoriChecker from the
 * combined extent and vertex count of all data, feeds it the matching 2D and 3D lines, and runs
 * its check. Results, messages and details gather in shared lists that are passed to the mediator,
 * optionally copied to the report, and counted from the growth of the message list.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.check.HoriChecker;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPMediator;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

public class CommonOverlapAction extends AbstractAction
{
	/**
	 * Class codes are treated as 0..9999; both flag arrays use this size, and in filtered modes
	 * lines with codes outside it are never sent to the checker.
	 */
	private static final int CLASS_CODE_COUNT = 10000;

	public static final String menuName = "線の重複チェック";

	private AppMediator appMediator;
	private CommonOverlapDialog commonOverlapDialog;
	
	public CommonOverlapAction(AppMediator appMediator)
	{
		super(menuName + "...");
		this.appMediator = appMediator;
	}


	public void actionPerformed(ActionEvent ae)
	{
		ArrayList<SHPMediator> shpMediatorList = appMediator.getShpMediatorList();
		int shps = shpMediatorList.size();
		
		if(shpMediatorList==null || shpMediatorList.size()<=0){
			appMediator.showWarningDialog(menuName, "データがありません");
			return;
		}

		// リポートパネルをポップアップ
		appMediator.popReportPanel();
		
		// 重複チェックダイアログ
		LandFrame appFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later runs just reinitialize
		// it, so its position carries over.
		if(commonOverlapDialog == null){
			commonOverlapDialog = new CommonOverlapDialog(menuName);
			commonOverlapDialog.initialize();
			commonOverlapDialog.pack();
			commonOverlapDialog.setLocationToCenter(appFrame);
		}
		else {
			commonOverlapDialog.initialize();
		}
		
		commonOverlapDialog.show();
		// Cancelling returns before any report or status message is written.
		if(!commonOverlapDialog.isOK()){ return; }

		appMediator.messageToStatusbar(null);

		Cursor cursor = appFrame.getCursor();
		appFrame.setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));

		try
		{
			checkData();
		}
		catch(OutOfMemoryError oome)
		{
			System.gc();
			
			LandReport reporter = appMediator.getLandReport();
			reporter.report(Reportable.WARNING, "メモリ不足のため" + menuName + "が実行できませんでした");
			reporter.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally
		{
			appFrame.setCursor(cursor);
		}
	}
	
	private void checkData()
	{
		LandReport reporter = appMediator.getLandReport();
		
		reporter.report(Reportable.REPORT, menuName + "開始...");
		appMediator.messageToStatusbar(menuName + "開始...");
		
		// 結果作成
		ArrayList<Object> resultList = new ArrayList<Object>(1000);
		ArrayList<Object> messages = new ArrayList<Object>(1000);
		ArrayList<Object> details = new ArrayList<Object>(1000);

		// チェックをする
		CheckInfo check = new CheckInfo(1000);
		
		// The three lists are filled by the checks and then handed to the mediator unchanged.
		checkOverlapShp(resultList, messages, details);
		appMediator.setResultGeneral(resultList, messages, details, null);

		// リポートにバインド
		boolean enableReport = commonOverlapDialog.isReport();
		// Messages reach the report only when the dialog's report option is set; null entries are
		// skipped.
		if(enableReport) {
			int sizes = messages.size();
			for(int i=0; i<sizes; i++){
				String message = (String)messages.get(i);
				if(message == null){ continue; }
				
				reporter.report(Reportable.REPORT, message);
			}
		}
		
		reporter.report(Reportable.REPORT, menuName + "終了");
		reporter.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar(menuName + "終了");


		if(check.size() > 0){
			// 確認モード
			appMediator.popCoordListPanelConfirm();
			appMediator.getSelectManager().updateInfo();
		}
		else if(resultList.size() > 0){
			// 訂正モード
			appMediator.popCoordListPanelChecked();
		}

		appMediator.showReportLastRow();
	}
	
	private void checkOverlapShp(ArrayList<Object> resultList, ArrayList<Object> messages, ArrayList<Object> details)
	{
		// The message count is taken before checking so the number of overlaps is the growth. For
		// example, 0 before and 5 after reports 5 overlaps.
		int sizes = messages.size();
		
		// 等高線コードかどうか
		int[] contours = new int[CLASS_CODE_COUNT];
		
		ArrayList<SHPMediator> shpMediatorList = appMediator.getShpMediatorList();
		int shpMediatorSize = shpMediatorList.size();
		for(int i=0; i<shpMediatorSize; i++){
			(shpMediatorList.get(i)).getShpData();
		}

		for(int i=0; i<CLASS_CODE_COUNT; i++){
			// Marks with 1 each code that CommonUtil.isContour accepts; only these codes can be
			// flagged in the three grouped modes.
			if(CommonUtil.isContour(i)){ contours[i]=1; }
		}
		
		// チェックコード配列
		boolean[] checkCodes = new boolean[CLASS_CODE_COUNT];
		
		// 大分類ごと
		if(commonOverlapDialog.isSameSegBig()) {
			// Walks the blocks 0-999, 1000-1999, up to 9000-9999. A block with contour codes gets
			// one check titled by DMInfo.getBigName of its first code, and its flags are cleared
			// afterwards so blocks stay independent. Blocks without contour codes cause no check.
			int beginCode = 0;
			int endCode = 1000;

			while(beginCode < CLASS_CODE_COUNT) {
				// チェック用コードを設定
				boolean found = false;
				for(int i=beginCode; i<endCode; i++){
					if(contours[i] > 0) {
						checkCodes[i] = true;
						found = true;
					}
				}

				if(found){
					checkOverlapBoth(checkCodes, DMInfo.getBigName(beginCode, true), resultList, messages, details);

					for(int i=beginCode; i<endCode; i++){
						checkCodes[i] = false;
					}
				}

				beginCode += 1000;
				endCode += 1000;
			}
		}

		// 小分類ごと
		else if(commonOverlapDialog.isSameSegSmall()) {
			// The same walk in blocks of 100, such as 2300-2399, titled by DMInfo.getSmallName;
			// this gives 100 possible groups.
			int beginCode = 0;
			int endCode = 100;

			while(beginCode < CLASS_CODE_COUNT) {
				// チェック用コードを設定
				boolean found = false;
				for(int i=beginCode; i<endCode; i++){
					if(contours[i] > 0) {
						checkCodes[i] = true;
						found = true;
					}
				}

				if(found){
					checkOverlapBoth(checkCodes, DMInfo.getSmallName(beginCode, true), resultList, messages, details);

					for(int i=beginCode; i<endCode; i++){
						checkCodes[i] = false;
					}
				}

				beginCode += 100;
				endCode += 100;
			}
		}
		
		// コードごと
		else if(commonOverlapDialog.isSameSegCode()){
			// Each contour code is checked alone: its flag is set, checked under its code name,
			// then cleared before the next code.
			for(int i=0; i<CLASS_CODE_COUNT; i++){
				if(contours[i] != 0) {
					checkCodes[i] = true;
					checkOverlapBoth(checkCodes, CommonUtil.getCodeName(i), resultList, messages, details);
					checkCodes[i] = false;
				}
			}
		}
		
		// 全体
		else {
			// A null code array disables filtering, so every line, contour or not, goes into a
			// single check.
			checkOverlapBoth(null, null, resultList, messages, details);
		}

		// 重なり件数を調べる
		LandReport reporter = appMediator.getLandReport();
		int newMessageSize = messages.size();
		if(sizes==newMessageSize){
			reporter.report(Reportable.GOODNEWS, "線の重なりはありません");
		}
		else{
			reporter.report(Reportable.REPORT, (newMessageSize-sizes) + "個の線の重なりを検出しました");
		}
		
	}

	private void checkOverlapBoth(boolean[] checkCodes, String title, ArrayList<Object> resultList, ArrayList<Object> messages, ArrayList<Object> details)
	{
		Rect3d boundingBox = new Rect3d();
		int sizes = 0;

		// 全データの範囲と頂点数を求める
		ArrayList<SHPMediator> shpMediatorList = appMediator.getShpMediatorList();
		int shpMediatorSize = shpMediatorList.size();
		
		for(int i=0; i<shpMediatorSize; i++){
			SHPData shpData = shpMediatorList.get(i).getShpData();
			boundingBox.union(shpData.getBoundingBox());
			sizes += shpData.getVertexCount();
		}
		// The extent and vertex total cover all data, not just the selected codes; with fewer than
		// 4 vertices in total, nothing is checked or added.
		if(sizes < 4){ return; }

		Rect2d boundingBox2d = new Rect2d(boundingBox.minX, boundingBox.minY, boundingBox.maxX, boundingBox.maxY);

		// メモリ上で水平チェック処理
		HoriChecker checker = new HoriChecker(boundingBox2d, sizes, false);
		
		// チェックオプション
		boolean checkKind = false;
		boolean checkHojyo = false;
		boolean only3D = false;
		boolean diffZ = false;

		if(commonOverlapDialog.isSameSeg99()){
		}
		if(commonOverlapDialog.isSameSegKind()){
			checkKind = true;
		}
		if(commonOverlapDialog.isSameSegHouse()){
			checkHojyo = true;
		}
		if(commonOverlapDialog.isSameSegOnly3D()) {
			// 3D線のみの重なり
			only3D = true;
		}

		if(commonOverlapDialog.isSameSegHidden()) {
		}

		// 高さ違いの重なり
		if(commonOverlapDialog.isOnlyDiffElev()) {
			diffZ = true;
		}
		
		// 線をチェッカーへ送る (チェックコード配列があれば、その区分コードの線だけ)
		PolylineProcessable processor = (checkCodes == null) ? checker : (polyline3d, obj) -> {
			int code = CommonUtil.getClassCode((SHPElem)obj);
			if(0 <= code && code < CLASS_CODE_COUNT && checkCodes[code]){ checker.addPolyline(polyline3d, obj); }
		};
		for(int i=0; i<shpMediatorList.size(); i++){
			SHPData shpData = shpMediatorList.get(i).getShpData();
			// In 3D-only mode, 2D lines are never sent; 3D lines are sent in every mode.
			if(!only3D){
				shpData.send2DPolylineToProcessor(processor);
			}
			shpData.send3DPolylineToProcessor(processor);
		}
		
		// チェック
		checker.doCheck(
			checkKind,		// 種別が同じ時のみチェック
			false,
			false,
			checkHojyo,
			diffZ,			// 高さ違いの線のみ重なりをチェック
			title,
			resultList, messages, details);
	}

}
