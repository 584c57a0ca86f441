/*
 * Detects overlapping link lines in opened shapefile data and records each overlap into the check
 * info passed to process00. processDialog shows a reused options dialog. Its choices then drive
 * process01, which runs up to three passes in turn: per link data type, per polyline/polygon file,
 * and across all polyline/polygon files together. The first two passes, and the segment mode of
 * the third, build a HoriChecker over the group and call processCheck for every polyline. The
 * third pass can instead compare whole polylines through a PolylineChecker in process31.
 * consecutiveChecked is reset at the start of each group, and the inherited measure fields report
 * progress.
 */
package jp.co.welratro.application.highway;

import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.check.HoriChecker;
import ixdefen.check.PolylineChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPPolylineUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 <PRE>
 リンクの重複チェック
 </PRE>
 */
public class HWCheckShpLinkOverlap0Action extends WelraTroAction{
	//{{ Serial Version UID(シリアルバージョンUID)
	private static final long serialVersionUID = 1L;
	//}} Serial Version UID(シリアルバージョンUID)
	
	/** メニュー名 */
	private static final String MENU_NAME = "リンクの重複検査";
	
	/** フィールド名:OBJECTID */
	private static final String FIELD_NAME_OBJECTID = "OBJECTID";
	/** フィールド名:COM_LINE_C */
	private static final String FIELD_NAME_COM_LINE_C = "COM_LINE_C";
	/** フィールド値:COM_LINE_C = 0(仮想線) */
	private static final int FIELD_VALUE_COM_LINK_C_0 = 0;
	
	/** ダイアログ */
	private HWCheckShpLinkOverlap0Dialog hwCheckShpLinkOverlap0Dialog;
	
	
	
	/**
	 コンストラクター
	 @param hasLicense ライセンスがあるか?
	 @param appMediator アプリケーションメディエータ
	 */
	public HWCheckShpLinkOverlap0Action(boolean hasLicense, AppMediator appMediator){
		super(MENU_NAME, hasLicense, appMediator);
		// hasLicense is overwritten with true whatever the constructor argument was, so the
		// no-license confirmation in processDialog is not shown for this action.
		boolean someFunction = true;	// 一部機能か?
		this.hasLicense = someFunction;
	}
	
	
	
	/**
	 ダイアログ処理すべきか? ダイアログの OK/キャンセル が必要な場合
	 @return true=OK false=キャンセル
	 */
	@Override
	public boolean processDialog(){
		// ライセンスがない場合、一部機能の報知(ライセンスがまだないなら永遠に報知)
		if(!hasLicense){	// ライセンスがあれば表示されない
			if(!hasLicense){	// 何度でも表示
				boolean reslt = appMediator.showConfirmDialog(
						MENU_NAME,	// 確認ダイアログのタイトル
						"ライセンスが設定されていないので、一部機能しません");	// 確認ダイアログのメッセージ
				if(!reslt) return false;	// PROCESS00 を呼ばない.
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is created, sized and centred only on first use; later calls reuse the same
		// instance and re-run initialize before each display.
		if(hwCheckShpLinkOverlap0Dialog == null){
			hwCheckShpLinkOverlap0Dialog = new HWCheckShpLinkOverlap0Dialog(MENU_NAME, appMediator);
			hwCheckShpLinkOverlap0Dialog.initialize();	// ダイアログ表示前に必ず呼ぶ
			hwCheckShpLinkOverlap0Dialog.pack();	// サイズ設定⇒位置を中央に
			hwCheckShpLinkOverlap0Dialog.setLocationToCenter(landFrame);
		}else{
			hwCheckShpLinkOverlap0Dialog.initialize();	// ダイアログ表示前に必ず呼ぶ
		}
		
		hwCheckShpLinkOverlap0Dialog.setVisible(true);
		// The OK state, read after setVisible returns, decides whether process00 runs.
		if(!hwCheckShpLinkOverlap0Dialog.isOK()) return false;
		return true;	// PROCESS00 を呼ぶ
	}
	
	
	
	/**
	 アクション処理
	 @param thrdInfo 対象の面の情報
	 @param viewInfo 表示枠の情報
	 @param viewRect スクリーン矩形座標系、ピクセル
	 @return true=続ける false=中止
	 */
	@Override
	public boolean process00(CheckInfo thrdInfo, CheckInfo viewInfo, Rect3d viewRect){
		// Results are recorded only in thrdInfo; viewInfo and viewRect are not used, and
		// processing always continues.
		process01(thrdInfo);
		return true;	// 途中でfalseに戻すことはない
	}
	
	
	
	/**
	 アクション処理01
	 @param chekInfo チェック情報
	 */
	private void process01(CheckInfo chekInfo){
		// The three options are independent: any combination may run, always in this order, and
		// all write to the same chekInfo. With none selected, nothing is recorded.
		if(hwCheckShpLinkOverlap0Dialog.isCheckEach()) process10(chekInfo);	// 各区画データ別
		if(hwCheckShpLinkOverlap0Dialog.isCheckFile()) process20(chekInfo);	// ポリライン、ポリゴン別
		if(hwCheckShpLinkOverlap0Dialog.isCheckPoly()) process30(chekInfo);	// 全ポリライン、ポリゴン
	}
	
	
	
	/**
	 各区画データ別
	 @param chekInfo チェック情報
	 */
	private void process10(CheckInfo chekInfo){
		// Each link data type is loaded separately. Types with no loaded shape data are skipped,
		// and numbering restarts at 1 for each type.
		int[] dataTypeAry = HWDefine.getCsvDataTypeOfLink();
		
		for(int ii = 0; ii < dataTypeAry.length; ii++){
			SHPData[] shpDataAry = HWCheckShpUtil.getShpData(dataTypeAry[ii], appMediator);
			if(shpDataAry == null) continue;
			consecutiveChecked = 0;	// 0⇒1 チェックした順
			process11(dataTypeAry[ii], shpDataAry, chekInfo);
		}
	}
	
	
	
	/**
	 各区画データ別
	 @param dataType TYPE_CSVFILE_
	 @param shpDataAry SHPデータの配列
	 @param chekInfo チェック情報
	 */
	private void process11(int dataType, SHPData[] shpDataAry, CheckInfo chekInfo){
		String dataTypeName = HWDefine.getCsvDataNameJapanese(dataType);	// 日本語
		landReport.report(Reportable.REPORT, dataTypeName + " ...");
		
		SHPPolyline[] shpPolylineAry = SHPDataUtil.getShpPolylineArray(shpDataAry);	// ポリラインの配列を返す
		if(shpPolylineAry == null){
			landReport.report(Reportable.WARNING, dataTypeName + "にポリラインがありません");
			return;
		}
		
		// One HoriChecker is built over all polylines of this data type, so each segment is
		// compared only against polylines of the same type.
		HoriChecker horiChecker = SHPDataUtil.createHoriChecker(shpDataAry, landReport);	// 本処理時より生成
		
		// measureString0, measureCountAll and measureCountCurrent are not declared here; they are
		// set to report progress, with the current index running from 0 to length-1.
		measureString0 = dataTypeName;
		measureCountAll = shpPolylineAry.length;
		for(int ii = 0; ii < shpPolylineAry.length; ii++){
			measureCountCurrent = ii;
			
			processCheck(dataTypeName, shpPolylineAry[ii], horiChecker, chekInfo);
		}
	}
	
	
	
	/**
	 チェック
	 @param headString ヘッダ文字列
	 @param thisPoly ポリライン
	 @param horiChecker 水平チェッカー
	 @param chekInfo チェック情報
	 */
	private void processCheck(String headString, SHPPolyline thisPoly, HoriChecker horiChecker, CheckInfo chekInfo){
		int pointCount = thisPoly.getCount();	// ポリラインの点数
		// A polyline with fewer than two points has no segment to test and is ignored.
		if(pointCount < 2) return;
		double[] pointXAry = thisPoly.getX();
		double[] pointYAry = thisPoly.getY();
		double[] pointZAry = thisPoly.getZ();
		
		// seg2PntLegth is one reused output object. Each call overwrites it with the start of the
		// overlapping part in x, y, z and the overlap length in w, so it must be read before the
		// next iteration.
		Point4d seg2PntLegth = new Point4d();
		int jj = 0;	// 0->1
		// jj always trails ii by one, so a polyline of 4 points tests segments 0-1, 1-2 and 2-3,
		// three queries in all.
		for(int ii = 1; ii < pointCount; ii++, jj++){	// 1->2 2->3 3->4 ・・・
			Segment3p segment0p = horiChecker.isSegmentOnSegmentPart(
					pointXAry[jj], pointYAry[jj], pointZAry[jj], 
					pointXAry[ii], pointYAry[ii], pointZAry[ii], 
					false, 			// z値は比較しない(水平比較⇒xy値のみ)
					thisPoly, 
					seg2PntLegth);	// 重なる線分の始点と終点。Point4d の w は重なる部分の長さ
			// Every overlapping segment produces its own entry, so one polyline can be reported
			// several times, once per overlapping segment.
			if(segment0p != null){
				int recordNumber = thisPoly.getRecordNumber();
				
				String reportString = headString 
						+ " " + thisPoly.getFileName();
				
				// OBJECTID 出力
				String objectId = thisPoly.getAttributeString("OBJECTID");
				reportString += " OBJECTID=" + objectId;
				
				reportString += " 重複 レコード番号=" + recordNumber;
				reportString += "　重複の長さ=" + seg2PntLegth.w;	// 重なる長さ(w に含まれる)
				
				// 問題箇所(重複部分)
				Point3d markPoint = new Point3d(seg2PntLegth.x, seg2PntLegth.y, seg2PntLegth.z);	// 重複部分の始点
				
				// 重複部分
				Polyline3d markLine = new Polyline3d(2);
				markLine.add(segment0p.getInit());	// 重複部分の始点
				markLine.add(segment0p.getTerm());	// 重複部分の終点
				
				// The counter is incremented before use, so entries are numbered from 1 after each
				// reset.
				consecutiveChecked++;
				chekInfo.addInfo(
						consecutiveChecked,
						reportString,
						thisPoly, 
						markPoint, 	// 問題箇所
						markLine);	// 線分
				
			}
		}
	}
	
	
	
	/**
	 ポリライン、ポリゴン別
	 @param chekInfo チェック情報
	 */
	private void process20(CheckInfo chekInfo){
		// Unlike process10, this works on all opened shape data and keeps only polyline and
		// polygon files, whatever their link type.
		SHPData[] shpDataAry = appMediator.getShpDataArray();
		if(shpDataAry == null) return;
		
		SHPData[] polyShpDataAry = SHPDataUtil.getShpPoly(shpDataAry);	// ポリライン、ポリゴンの配列
		if(polyShpDataAry == null){	// 見つからないことは無い⇒予防
			return;
		}
		// ファイルの数だけ処理する
		for(int ii = 0; ii < polyShpDataAry.length; ii++){
			SHPData thisData = polyShpDataAry[ii];
			
			process21(thisData, chekInfo);
		}
	}
	
	
	
	/**
	 ポリライン、ポリゴン別
	 @param thisData SHPデータ
	 @param chekInfo チェック情報
	 */
	private void process21(SHPData thisData, CheckInfo chekInfo){
		String message = "ポリラインとポリゴンの各ファイル別";
		message += " " + thisData.getFileName();
		message += " ...";
		landReport.report(Reportable.REPORT, message);
		
		
		SHPPolyline[] shpPolylineAry = thisData.getPolylineArray();	// ポリライン⇒シェープのポリラインの配列を返す
		if(shpPolylineAry == null) return;	// 見つからないことは無い⇒予防
		
		// Numbering restarts for each file. The HoriChecker covers only this file's polylines, so
		// this pass does not find overlaps between different files.
		consecutiveChecked = 0;	// 0⇒1 チェックした順
		
		HoriChecker horiChecker = SHPPolylineUtil.createHoriChecker(shpPolylineAry, landReport);	// ポリライン本処理時より生成
		
		measureString0 = "ファイル別 " + thisData.getFileName();
		measureCountAll = shpPolylineAry.length;
		// The file name is the report header for every entry of this file, matching the progress
		// text.
		String headString = thisData.getFileName();
		for(int ii = 0; ii < shpPolylineAry.length; ii++){
			measureCountCurrent = ii;
			processCheck(headString, shpPolylineAry[ii], horiChecker, chekInfo);
		}
	}
	
	
	
	/**
	 ポリライン、ポリゴン全体
	 @param chekInfo チェック情報
	 */
	private void process30(CheckInfo chekInfo){
		
		String message;
		// The skip option is read once and echoed to the report, so the log shows whether virtual
		// lines were excluded.
		boolean skipComLink = hwCheckShpLinkOverlap0Dialog.isSkipComLink();
		
		message = "ポリラインとポリゴン全体";
		message += " ...";
		
		landReport.report(Reportable.REPORT, message);
		
		message = "　区画線リンクの線種別コードが0(仮想線)は対象外";
		message += "=" + skipComLink;
		landReport.report(Reportable.REPORT, message);
		
		
		SHPData[] shpDataAry = appMediator.getShpDataArray();
		if(shpDataAry == null){	// 開いてあるデータ無し
			return;
		}
		
		SHPData[] polyShpDataAry = SHPDataUtil.getShpPoly(shpDataAry);	// ポリライン、ポリゴンの配列
		if(polyShpDataAry == null){	// 見つからないことは無い⇒予防
			return;
		}
		
		// All polylines of all polyline/polygon files are gathered into one array, so the checker
		// compares them across files.
		SHPPolyline[] shpPolylineAry = SHPDataUtil.getShpPolylineArray(polyShpDataAry);	// ポリラインの配列を返す
		if(shpPolylineAry == null){
			String errMessage = "開いてあるシェープにポリライン・ポリゴンがありません";
			landReport.report(Reportable.WARNING, errMessage);
			return;
		}
		
		consecutiveChecked = 0;	// 0⇒1 チェックした順
		
		// If every polyline is filtered out, filterSkipComLink has already reported the warning
		// and nothing is checked.
		if(skipComLink){	// 線種別コードが0(仮想線)を除外する
			SHPPolyline[] filteredAry = filterSkipComLink(shpPolylineAry);
			if(filteredAry == null) return;
			
			shpPolylineAry = filteredAry;
		}
		
		// isComparePolyline selects the mode. False tests each segment for partial overlap, as in
		// the other passes; true looks for whole polylines with the same segments.
		if(!hwCheckShpLinkOverlap0Dialog.isComparePolyline()){	// 線分単位
			HoriChecker horiChecker = SHPPolylineUtil.createHoriChecker(shpPolylineAry, landReport);
			
			measureString0 = "全ポリライン、ポリゴン　線分の重なり";
			measureCountAll = shpPolylineAry.length;
			for(int ii = 0; ii < shpPolylineAry.length; ii++){
				measureCountCurrent = ii;
				
				processCheck("全ポリライン、ポリゴン", shpPolylineAry[ii], horiChecker, chekInfo);
			}
			
		}else{
			process31(shpPolylineAry, chekInfo);	// ポリライン単位
		}
	}
	
	
	
	// -----------------------------------------
	// 線種別コードが0(仮想線)を除外する
	// -----------------------------------------
	/**
	 線種別コードが0(仮想線)を除外する
	 @param shpPolylineAry ポリライン配列
	 @return 除外した配列、全ポリラインが除外された場合は null
	 */
	private SHPPolyline[] filterSkipComLink(SHPPolyline[] shpPolylineAry){
		int skippedCount = 0;	// ポリラインを除外した数
		// Only polylines whose file name maps to data type 2 and whose data has a COM_LINE_C field
		// can be removed; all others are kept regardless of their attributes.
		ArrayList arrayList = new java.util.ArrayList(shpPolylineAry.length);
		for(int ii = 0; ii < shpPolylineAry.length; ii++){
			SHPData thisData = shpPolylineAry[ii].getShpData();	// シェープ
			int dataType = HWDefine.getCsvDataTypeShp(thisData.getFileName());
			if(dataType == 2){	// 区画線リンク
				if(thisData.hasFieldName("COM_LINE_C")){	// フィールド名
					int comLineCode = shpPolylineAry[ii].getAttributeInt("COM_LINE_C");
					// Example: of 10 polylines, 3 in a type-2 file have COM_LINE_C 0. They are
					// dropped, the report shows 3, and 7 are returned.
					if(comLineCode == FIELD_VALUE_COM_LINK_C_0){	// 線種別コードが0(仮想線)を除外する
						Chk.wrt("HWCheckShpLinkOverlap0Action::process30 skip COM_LINE_C ii=" + ii);
						skippedCount++;
						continue;
					}
				}
			}
			// リストに加える
			arrayList.add(shpPolylineAry[ii]);
		}
		String message = "区画線リンクの線種別コードが0(仮想線)で対象外としたポリライン数=" 
				+ Fmt.insertComma(skippedCount);
		landReport.report(Reportable.REPORT, message);
		
		// An empty result is returned as null rather than an empty array, which process30 treats
		// as the signal to stop.
		if(arrayList.isEmpty()){
			String errorMessage = "チェック対象のポリライン・ポリゴンがありません";
			landReport.report(Reportable.WARNING, errorMessage);
			return null;	// 全ポリラインが除外された場合
		}
		
		// 配列を作り直す
		Object[] objectAry = arrayList.toArray();
		SHPPolyline[] filteredAry = new SHPPolyline[objectAry.length];
		System.arraycopy(objectAry, 0, filteredAry, 0, objectAry.length);	// src dst
		
		return filteredAry;
	}
	
	
	
	/**
	 ポリライン単位
	 @param shpPolylineAry ポリライン配列
	 @param chekInfo チェック情報
	 */
	private void process31(SHPPolyline[] shpPolylineAry, CheckInfo chekInfo){
		// クラスPolylineChecker
		PolylineChecker polylineChecker = SHPPolylineUtil.createPolylineChecker(shpPolylineAry, landReport);	// ポリライン本処理時より生成
		
		// hashSet holds every polyline already reported in this pass. A group of matching
		// polylines is therefore reported once, even though each member's query finds the whole
		// group. Example: if A and B share the same segments, the query for A returns A and B and
		// both are reported; the query for B then adds nothing.
		HashSet hashSet = new HashSet();
		
		measureString0 = "全ポリライン、ポリゴン　ポリラインの重なり";
		measureCountAll = shpPolylineAry.length;
		for(int ii = 0; ii < shpPolylineAry.length; ii++){
			measureCountCurrent = ii;
			// Only the point count and x, y coordinates are passed, so the comparison is
			// two-dimensional.
			Polyline3s[] polyline3sAry = polylineChecker.searchSameSegmentPolyline0(
					shpPolylineAry[ii].getCount(), 
					shpPolylineAry[ii].getX(), 
					shpPolylineAry[ii].getY());
			if(polyline3sAry == null){	// 見つからないことは無い⇒予防
				ErrorLog.println("HWCheckShpLinkOverlap0Action::process31 null polyline3s ii=" + ii);
			}else if(polyline3sAry.length != 1){
				Chk.wrt("HWCheckShpLinkOverlap0Action::process31 polyline3s.length = " + polyline3sAry.length);
				for(int jj = 0; jj < polyline3sAry.length; jj++){
					Polyline3s thisPolyline3s = polyline3sAry[jj];	// ポリライン
					// Each entry's source is cast back to SHPPolyline, which relies on the checker
					// having been built from SHPPolyline objects as above.
					SHPPolyline otherPolyline = (SHPPolyline)thisPolyline3s.getSource();
					if(hashSet.contains(otherPolyline)) continue;	// 重複登録を避ける
					hashSet.add(otherPolyline);	// 重複登録を避ける
					
					Chk.wrt("HWCheckShpLinkOverlap0Action::process31 overlap ii=" + ii + " jj=" + jj + "/" + polyline3sAry.length);
					// 全ポリライン、ポリゴン
					String reportString = "全ポリライン、ポリゴンでのポリラインの重複" 
							+ " " + otherPolyline.getFileName()
							+ " OBJECTID=" + otherPolyline.getAttributeString("OBJECTID")
							+ " レコード番号=" + otherPolyline.getRecordNumber()
							+ " ポリラインの長さ(2D)=" + Fmt.fmt(otherPolyline.getLength2D(), 3);
					
					// 問題箇所
					Point3d markPoint = otherPolyline.getFirstPoint();	// 始点
					
					// 重複部分
					Polyline3d markLine = otherPolyline.createPolyline3d();	// 始点~終点
					
					consecutiveChecked++;
					chekInfo.addInfo(
							consecutiveChecked,
							reportString,
							otherPolyline,
							markPoint,	// 問題箇所
							markLine);	// 線分
				}
			}
		}
	}
}
