/*
 * Cuts LEM elevation grids down to the area enclosed by closed polylines from a DXF file.
 * processDialog shows a shared dialog and checks that the input LEM, the DXF and the output folder
 * exist; process00 then runs the work using the same dialog's values. The closed polylines are
 * flattened to Z=0, turned into polygons, triangulated and merged into one TriPointTile. Each LEM
 * file's cell centres are tested against it: outside cells get -1111 and valid inside cells are
 * counted. A file is written to the output folder only if at least one inside cell counted.
 * Progress and cancellation use the measure fields inherited from WelraTroAction.
 */
package ixdefen.main.lem;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.TextPlacing;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMReadUtil;
import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/*
LEM一部取り出し
DXFの閉じたポリラインで囲まれた範囲内の格子点だけを残してLEMを出力する
*/

public class LEMGetPartInPolygonAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "ポリゴンによる一部取り出し";
	/**
	 * Created on the first processDialog call and reused after that. The processing methods read
	 * their parameters from it, so processDialog must succeed before process00 runs.
	 */
	private LEMGetPartInPolygonDialog lemGetPartInPolygonDialog; // ダイアログオブジェクト
	
	public LEMGetPartInPolygonAction(AppMediator appMediator0) {
		super(MENU_NAME, appMediator0);
	}
	
	@Override
	public boolean processDialog() {
		// A missing license only produces a warning; the dialog and processing still go ahead.
		if(! AppOpt.isLicenseOK()) {
			appMediator.showWarningDialog(
					MENU_NAME,
					"ライセンスが設定されていないので、一部のデータを改変します");
		}
		super.measureInitialize();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first time, pack must run before setLocationToCenter, because centering uses the
		// packed size. Later calls only reset isOK and keep the position and field values.
		if(lemGetPartInPolygonDialog == null) {
			lemGetPartInPolygonDialog = new LEMGetPartInPolygonDialog(MENU_NAME, appMediator);
			lemGetPartInPolygonDialog.initialize();
			lemGetPartInPolygonDialog.pack();
			lemGetPartInPolygonDialog.setLocationToCenter(landFrame);
		}else{
			lemGetPartInPolygonDialog.initialize();
		}
		lemGetPartInPolygonDialog.setVisible(true);
		
		// キャンセルまたは×ボタン
		if(! lemGetPartInPolygonDialog.isOK()) {
			return false;
		}
		
		// 入力フォルダ存在しない
		String openLem = lemGetPartInPolygonDialog.getOpenLem();
		if(openLem == null || openLem.length() == 0) {
			appMediator.showWarningDialog("LEM入力ファイルが指定されていません");
			return false;
		}
		// LEM入力が存在しない
		if(! (new File(openLem)).exists()) {
			appMediator.showWarningDialog("ファイル[" + openLem + "]がありません");
			return false;
		}
		
		// DXFファイル存在しない
		String openDxf = lemGetPartInPolygonDialog.getOpenDxf();
		if(openDxf == null || openDxf.length() == 0) {
			appMediator.showWarningDialog("DXF入力ファイルが指定されていません");
			return false;
		}
		if(! (new File(openDxf)).exists()) {
			appMediator.showWarningDialog("ファイル[" + openDxf + "]がありません");
			return false;
		}
		
		// LEM保存フォルダ存在しない
		String saveLem = lemGetPartInPolygonDialog.getSaveLem();
		if(saveLem == null || saveLem.length() == 0) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return false;
		}
		// The output folder must already exist and be a directory; it is never created here.
		File folder = new File(saveLem);
		if(! folder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + saveLem + "]がありません");
			return false;
		}
		if(! folder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + saveLem +"]はフォルダではありません");
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo tileInfo, GeoStateEdit stateEdit) {
		processWithDialog(checkInfo, tileInfo);
		return true;
	}

	// 処理本体（ダイアログから）
		private void processWithDialog(CheckInfo checkInfo, CheckInfo tileInfo) {
			// パラメータ取り出し
			String openLem = lemGetPartInPolygonDialog.getOpenLem();
			File fileLem = new File(openLem);
			String openDxf = lemGetPartInPolygonDialog.getOpenDxf();
			File fileDxf = new File(openDxf);
			String saveLem = lemGetPartInPolygonDialog.getSaveLem();
			File saveDirLem = new File(saveLem);
			// 処理本体
			processLemFiles(fileLem, fileDxf, saveDirLem, checkInfo, tileInfo);
		}

		
		// ルーチン処理本体
			// DXFの範囲から作成したTINの外にあるLEMの格子点を-1111にする
		// ファイル対応
	private void processLemFiles(File fileLem, File fileDxf, File saveDirLem, CheckInfo checkInfo, CheckInfo tileInfo) {
		Chk.wrt("LEMGetPartInPolygonAction::process02 start");
		LandFrame landFrame = appMediator.getLandFrame();
		// fileLemがディレクトリならLemファイル一覧を取得
		File[] fileLems = LEMFileUtil.listupLemFiles(fileLem, landReport);
		if(fileLems == null || fileLems.length == 0) {
			Chk.wrt("LEMGetPartInPolygonAction::process02 null fileLem");
			return;
		}
		// DXF読み出し
		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(fileDxf, appMediator);
		if(dxfData == null) {
			return;
		}
		// dxfDataからPolygonOutsideを取得(Zによらない)しTINに変換
		String layerStr = lemGetPartInPolygonDialog.getLayerName();
		// tileInfo is passed in the checkInfo slot, so the DXF outlines are added to tileInfo for
		// display.
		TriPointTile editTin = createTriPointTile(dxfData, layerStr, tileInfo);
		if(editTin == null) {
			landReport.report(
					Reportable.WARNING,
					fileDxf.getName() + "から作成範囲を示すTINが作成できませんでした");
			return;
		}
		// measureCountCurrent is the zero-based index and measureString0 reads like "3 / 10 name".
		// Cancellation is checked only after a file finishes, so the current file is always
		// completed first.
		measureCountAll = fileLems.length; // 処理しなれけばならないファイル数を確認
		for(int i=0; i < fileLems.length; i++) {
			measureCountCurrent = i;
			measureString0 = (i + 1)+ " / " + fileLems.length + " " + fileLems[i].getName();
			String lemSheetName = fileLems[i].getName();
			processOneLemFile(fileLems[i], editTin, saveDirLem, checkInfo, tileInfo);
			if(measureCanceled) {
				return;
			}
		}
	}
	
		// ルーチン処理最終
		// LEMファイル1つ分の取り出しと出力
	private void processOneLemFile(File fileLem, TriPointTile editTin, File desFolderLem, CheckInfo checkInfo, CheckInfo tileInfo) {
		// LEMファイル読み込み
		RectGridXY rectGridXY = LEMReadUtil.readLemFileToRectGridXY(
				fileLem, true, true, true, 0.0, 0.0, landReport);
		// A read failure skips only this file; the loop moves on to the next one.
		if(rectGridXY == null) {
			return;
		}
		// GridSize読み出し
		// 格子点がTINの面上にあるかを判断を行い、あるなら取り出し、ないなら-1111値とする
		
		double gridSize = LEMFileUtil.getGridSize(fileLem);
		// Starting half a cell in puts each sample at a cell centre; for minX=0, maxX=10,
		// gridSize=2, x takes 1, 3, 5, 7, 9 and stops at 11.
		double tenths = gridSize / 2.0;
		Rect2d lemRect = LEMFileUtil.getSheetRect(fileLem, landReport);
		
		// 格子の中心点から取り出し
		final double MISSING_VALUE_RESET_AP = 0.001;
		String lemSheetName = LEMFileUtil.getSheetName(fileLem);
		Point3d pointBuf = new Point3d(); // 汎用ワーク
		int countIn = 0;
		for(double x=lemRect.minX+tenths; x<lemRect.maxX; x+=gridSize) {
			for(double y=lemRect.minY+tenths; y<lemRect.maxY; y+=gridSize) {
				
				// Inside cells keep their altitude. They count only when getAltitudeJust returns
				// true and z is more than 0.001 away from -111.1. Outside cells are written as
				// -1111.0.
				if(editTin.isInTriangle(x, y)) {
					// 範囲内で有効な標高を持つ点を数える
					pointBuf.x = x;
					pointBuf.y = y;
					if(rectGridXY.getAltitudeJust(pointBuf)
							&& !(Math.abs(pointBuf.z - (-111.1)) <= MISSING_VALUE_RESET_AP)) {
						countIn++;
					}
				}else{
					// 範囲外なら-1111を記入
					rectGridXY.addPoint(x, y, -1111.0, null);
				}
			}
		}
		Chk.wrt("LEMGetPartInPolygonAction::process03　countIn=" + countIn + " " + fileLem.getName());
		landReport.report(
				Reportable.REPORT,
				fileLem.getName() + " 有効な点数=" + countIn);
		// With no counted cell, nothing is written and only the report line above remains.
		if(countIn == 0) {
			return; // 一つも含まないなら出力しない
		}
		
		// 書き込み
		LEMSaveUtil.saveLem0(
				// 図葉名
				lemSheetName,
				// 図葉の範囲
				lemRect,
				// 格子点間隔
				gridSize,
				// 測量年
				lemGetPartInPolygonDialog.getSurveyDate(),
				// 修正年
				lemGetPartInPolygonDialog.getModifyDate(),
				null, null, null,
				rectGridXY,
				true, null, null,
				0.0,
				// 出力フォルダ
				desFolderLem, appMediator.getLandReport());
		
		// 表示
		appMediator.showReportLastRow();
	}
	
	// TriPointTile作成（Zはない考え）
	private TriPointTile createTriPointTile(DXFData dxfData, String layerStr, CheckInfo checkInfo) {

		// ポリラインを得る
		DXFPolyline[] polylines0 = null;
		// レイヤが空ならすべてのポリライン
		if(layerStr != null && layerStr.length() <= 0) {
			polylines0 = dxfData.getPolylineArray();
			if(polylines0 == null) {
				landReport.report(
						Reportable.WARNING,
						dxfData.getFileName() + "にはポリラインがありません");
				return null;
			}
		}else{
			// レイヤ指定あり
			polylines0 = dxfData.getPolylineArray(layerStr);
			if(polylines0 == null) {
				landReport.report(
						Reportable.WARNING,
						dxfData.getFileName() + "のレイヤ「" + layerStr + "」にはポリラインがありません");
				return null;
			}
		}
		
		// Polyline閉じているかチェック
		ArrayList<DXFPolyline> listPolylines1 = new ArrayList<DXFPolyline>(polylines0.length);
		for(int i=0; i < polylines0.length; i++) {
			if(polylines0[i].isClosed()) {
				listPolylines1.add(polylines0[i]);
			}
		}
		if(listPolylines1.isEmpty()) {
			landReport.report(
					Reportable.WARNING, dxfData.getFileName() + "には閉じたポリラインがありません");
			return null;
		}
		DXFPolyline[] polylines1 = listPolylines1.toArray(
				new DXFPolyline[listPolylines1.size()]);
		
		// その情報を使いPolygonOutsideArrayを作成
		Polyline3d[] polylines2 = new Polyline3d[polylines1.length];
		// Each polyline is converted twice: the copy flattened to Z=0 builds the polygon, and a
		// separate unflattened copy, with a point chosen inside it, is added to checkInfo for
		// display.
		for(int i=0; i < polylines2.length; i++) {
			polylines2[i] = polylines1[i].createPolyline3d();
			
			// 高さによらない
			polylines2[i].setZ(0.0);
			
			// 画面表示（Zはそのまま）
			if(checkInfo != null) {
				Polyline3d polyline3d = polylines1[i].createPolyline3d();
				Point3d insidePoint = TextPlacing.getInsidePoint(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ());
				checkInfo.addInfo("DXFでの範囲 点数=" + polyline3d.size(), polyline3d, insidePoint, polyline3d);
			}
		}
		// A null result aborts with an error log entry and no user-facing report.
		PolygonOutside[] polygonOutsides = PolygonCheckerUtil.createPolylgonOutside(polylines2);
		if(polygonOutsides == null) {
			ErrorLog.println("LEMGetPartInPolygonAction::createTriPointTile null polygonOutside");
			return null;
		}
		
		// 各PolygonOutsideからTriPointTileを作成
		TriPointTile[] triPointTile0 = new TriPointTile[polygonOutsides.length];
		for(int i=0; i < polygonOutsides.length; i++) {
			triPointTile0[i] = polygonOutsides[i].createTriPointTile();
		}
		Chk.wrt("LEMGetPartInPolygonAction::createTriPointTile triPointTile0.length=" + triPointTile0.length);
		
		// 結合
		TriPointTile merged = TriPointTile.createMerged(triPointTile0);
		Chk.wrt("LEMGetPartInPolygonAction::createTriPointTile triPointTile1.size()=" + merged.size());
		return merged;
	}
}
