/*
 * Finds sharp horizontal bends in lane, compartment and border link polylines, and records each
 * vertex whose angle falls below that type's threshold. After processDialog confirms the dialog,
 * process01 can run two passes. The object pass (process10 to process12) measures every
 * three-vertex window inside each shapefile record. The network pass (process20 to process22)
 * builds a network from all polylines of a type and measures along each network path. Both passes
 * share degreeMin and degreeMax to report an angle range per group, and use the inherited counter
 * consecutiveChecked to number findings. Only the object pass can filter lane links by maximum
 * speed code.
 */
package jp.co.welratro.application.highway;

import ixdefen.file.shp.SHPAttributeNote;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPNetworkUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * HW リンクの水平角度のチェック0
 */
public class HWCheckShpLinkHorizontalAngle0Action extends WelraTroAction{
	// ------------------------------------------------------------------
	/**
	 * コンストラクタ
	 */
	public HWCheckShpLinkHorizontalAngle0Action(boolean hasLicense,AppMediator appMediator){
		super(MENU_NAME,hasLicense,appMediator);
		// hasLicense is forced to true whatever the argument, so the license confirmation in
		// processDialog is skipped while it stays true.
		this.hasLicense = true;
	}
	/**
	 * ダイアログを開いて、各種の設定、スレッドの動作も決める
	 */
	@Override
	public boolean processDialog(){
		if(hasLicense == false){
			if(hasLicense == false){
				boolean ok = appMediator.showConfirmDialog(MENU_NAME,"ライセンスが設定されていないので、一部機能しません");
				if(ok == false){
					return false;
				}
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, packed and centered once and then reused. Its thresholds and
		// options are read later by process10 and process20.
		if(hwCheckShpLinkHorizontalAngle0Dialog == null){
			hwCheckShpLinkHorizontalAngle0Dialog = new HWCheckShpLinkHorizontalAngle0Dialog(MENU_NAME,appMediator);
			hwCheckShpLinkHorizontalAngle0Dialog.initialize();
			hwCheckShpLinkHorizontalAngle0Dialog.pack();
			hwCheckShpLinkHorizontalAngle0Dialog.setLocationToCenter(landFrame);
		}else{
			hwCheckShpLinkHorizontalAngle0Dialog.initialize(); // ダイアログを再表示する場合、初期化を行う
		}
		hwCheckShpLinkHorizontalAngle0Dialog.setVisible(true);
		if(hwCheckShpLinkHorizontalAngle0Dialog.isOK() != true){
			return false;
		}
		return true;
	}
	@Override
	public boolean process00(CheckInfo checkInfo,CheckInfo paramInfo,Rect3d checkRect){
		
		// checkRect is not used.
		process01(checkInfo,paramInfo);
		
		return true;
	}
	// ------------------------------------------------------------------
	private void process01(CheckInfo checkInfo,CheckInfo paramInfo){

		final SHPData[] shpDatas = appMediator.getShpDataArray();
		// Both passes are stopped here when no shapefile array is open, including the network
		// pass, which fetches its data through HWCheckShpUtil.
		if(shpDatas == null){
			appMediator.showWarningDialog("シェープファイルが開かれていません");
			return;
		}

		if(hwCheckShpLinkHorizontalAngle0Dialog.isProcessObject()){ // オブジェクトを処理する
			process10(shpDatas,checkInfo);
		}
		
		if(hwCheckShpLinkHorizontalAngle0Dialog.isProcessNetwork()){ // 計算で求めたネットワークを処理する
			process20(checkInfo);
		}
	}
	private void process10(SHPData[] shpDatas,CheckInfo checkInfo){
		if(hwCheckShpLinkHorizontalAngle0Dialog.isCheckLaneLink()){ // 車線リンクを処理する
			final double laneThreshold = hwCheckShpLinkHorizontalAngle0Dialog.getThresholdLaneLink();
			landReport.report(Reportable.REPORT,"車線リンク 角度閾値（度） = "+laneThreshold);
			for(int i=0;i<shpDatas.length;i++){
				// The type code comes from the file name. The three loops select codes 0, 2 and 4
				// for lane, compartment and border files, and skip every other file.
				final int csvDatyType = HWDefine.getCsvDataTypeShp(shpDatas[i].getFileName());
				if(csvDatyType != 0){
					continue;
				}
				landReport.report(Reportable.REPORT,"車線リンク "+shpDatas[i].getFileName());
				process11(csvDatyType,shpDatas[i],laneThreshold,checkInfo);
			}
		}
		if(hwCheckShpLinkHorizontalAngle0Dialog.isCheckCompartmentLink()){ // 区画線リンクを処理する
			final double compartmentThreshold = hwCheckShpLinkHorizontalAngle0Dialog.getThresholdCompartmentLink();
			landReport.report(Reportable.REPORT,"区画線リンク 角度閾値（度） = "+compartmentThreshold);
			for(int i=0;i<shpDatas.length;i++){
				final int csvDatyType = HWDefine.getCsvDataTypeShp(shpDatas[i].getFileName());
				if(csvDatyType != 2){
					continue;
				}
				landReport.report(Reportable.REPORT,"区画線リンク "+shpDatas[i].getFileName());
				process11(csvDatyType,shpDatas[i],compartmentThreshold,checkInfo);
			}
		}
		if(hwCheckShpLinkHorizontalAngle0Dialog.isCheckBorderLink()){ // 境界線リンクを処理する
			final double borderThreshold = hwCheckShpLinkHorizontalAngle0Dialog.getThresholdBorderLink();
			landReport.report(Reportable.REPORT,"境界線リンク 角度閾値（度） = "+borderThreshold);
			for(int i=0;i<shpDatas.length;i++){
				final int csvDatyType = HWDefine.getCsvDataTypeShp(shpDatas[i].getFileName());
				if(csvDatyType != 4){
					continue;
				}
				landReport.report(Reportable.REPORT,"境界線リンク "+shpDatas[i].getFileName());
				process11(csvDatyType,shpDatas[i],borderThreshold,checkInfo);
			}
		}
	}
	private void process11(int csvDatyType,SHPData shpData,double threshold,CheckInfo checkInfo){
		Chk.wrt("HWCheckShpLinkHorizontalAngle0Action::process03 called");
		// A file without polylines returns early and reports no angle range.
		final SHPPolyline[] shpPolylines = shpData.getPolylineArray();
		if(shpPolylines == null){
			Chk.wrt("HWCheckShpLinkHorizontalAngle0Action::process10 shpPolyline is null");
			return;
		}
		// The counter and the angle range are reset per shapefile. If no record has three points,
		// the report prints the infinite starting values.
		consecutiveChecked = 0;
		degreeMin = Double.POSITIVE_INFINITY;
		degreeMax = Double.NEGATIVE_INFINITY;
		for(int i=0;i<shpPolylines.length;i++){
			measureCountCurrent = i;
			process12(csvDatyType,shpPolylines[i],threshold,checkInfo);
		}
		landReport.report(Reportable.REPORT,"  最小の角度="+Fmt.fmt(degreeMin,3));
		landReport.report(Reportable.REPORT,"  最大の角度="+Fmt.fmt(degreeMax,3));
	}
	/**
	 * ポリラインからポイントを取り出して、連続する2つの線分が成す角度を求め、閾値未満の場合はログする
	 * @param csvDatyType データの種類
	 * @param shpPolyline ポリライン
	 * @param threshold 角度の閾値（度）
	 * @param checkInfo チェック情報を格納する
	 */
	private void process12(int csvDatyType,SHPPolyline shpPolyline,double threshold,CheckInfo checkInfo){
		final int count = shpPolyline.getCount();
		final double[] xx = shpPolyline.getX();
		final double[] yy = shpPolyline.getY();
		final double[] zz = shpPolyline.getZ();
		// Each window i, j, k measures the angle at the middle vertex j. A polyline with fewer
		// than three points yields no window and adds nothing to the range.
		for(int i=0,j=1,k=2;k<count;i++,j++,k++){
			double degree = 
				Math.toDegrees(Geom2d.getAngle(xx[i],yy[i],xx[j],yy[j],xx[k],yy[k]));
			// Angles over 180 are folded into the range 0 to 180; for example, 270 becomes 90.
			if(degree > 180){
				degree = 360 - degree;
			}
			// The range tracks every measured angle, whether it is reported or not.
			if(degree < degreeMin){
				degreeMin = degree;
			}
			if(degree > degreeMax){
				degreeMax = degree;
			}
			if(degree < threshold){
				
				// The speed filter applies only to lane links with the option on. A code inside
				// the selection array is reported only when its flag is set: for example,
				// MAX_SPD_C 3 with maxSpeedCode[3] false is skipped. A code outside the array's
				// range is logged and still reported.
				if(csvDatyType == 0){ // 車線リンクの場合に限る
					boolean isSelectMaxSpeedCode = hwCheckShpLinkHorizontalAngle0Dialog.isSelectMaxSpeedCode();
					if(isSelectMaxSpeedCode){
						int maxSpdC = shpPolyline.getAttributeInt(FIELD_NAME_MAX_SPD_C);
						boolean[] maxSpeedCode = null;
						if(isSelectMaxSpeedCode){
							maxSpeedCode = hwCheckShpLinkHorizontalAngle0Dialog.getMaxSpeedCode();
						}
						if(maxSpdC >= 0 && maxSpdC < maxSpeedCode.length){
							if(maxSpeedCode[maxSpdC] != true){
								continue;
							}
						}else{
							Chk.wrt("HWCheckShpLinkHorizontalAngle0Action::process12 unknown code="+maxSpdC);
						}
					}
				}
				
				// The label carries the file name and OBJECTID. For lane links it adds the
				// MAX_SPD_C code, followed by its note in brackets when one is found.
				String pathInfo = shpPolyline.getFileName()+" OBJECTID="+shpPolyline.getAttributeString(FIELD_NAME_OBJECTID);
				if(csvDatyType == 0){
					String maxSpdC = shpPolyline.getAttributeString(FIELD_NAME_MAX_SPD_C);
					String maxSpdNote = SHPAttributeNote.getAttributeNote(shpPolyline.getShpRecord(),FIELD_NAME_MAX_SPD_C,maxSpdC);
					pathInfo += " MAX_SPD_C="+maxSpdC;
					if(maxSpdNote != null){
						pathInfo += "["+maxSpdNote+"]";
					}
				}
				pathInfo += " 角度="+Fmt.fmt(degree,3);
				// The finding is anchored at the middle vertex and drawn as the three-point
				// window, while the source record is passed as the checked object.
				Point3d centerPoint = new Point3d(xx[j],yy[j],zz[j]);
				Polyline3d polyline3 = new Polyline3d(3);
				polyline3.add(xx[i],yy[i],zz[i]);
				polyline3.add(xx[j],yy[j],zz[j]);
				polyline3.add(xx[k],yy[k],zz[k]);
				consecutiveChecked ++;
				checkInfo.addInfo(consecutiveChecked, pathInfo, shpPolyline, centerPoint, polyline3);
			}
		} // end of i,j,k
	}
	// ------------------------------------------------------------------
	private void process20(CheckInfo checkInfo){
		if(hwCheckShpLinkHorizontalAngle0Dialog.isCheckLaneLink()){ // 車線リンクを処理する
			// Type codes match the object pass: 0 lane, 2 compartment, 4 border. A type with no
			// data is skipped along with its threshold report.
			SHPData[] shpDatas = HWCheckShpUtil.getShpData(0,appMediator);
			if(shpDatas != null){
				final double laneThreshold = hwCheckShpLinkHorizontalAngle0Dialog.getThresholdLaneLink();
				landReport.report(Reportable.REPORT,"車線リンク 角度閾値（度） = "+laneThreshold);
				process21("車線リンク",shpDatas,laneThreshold,checkInfo);
			}
		}
		if(hwCheckShpLinkHorizontalAngle0Dialog.isCheckCompartmentLink()){ // 区画線リンクを処理する
			SHPData[] shpDatas = HWCheckShpUtil.getShpData(2,appMediator);
			if(shpDatas != null){
				final double compartmentThreshold = hwCheckShpLinkHorizontalAngle0Dialog.getThresholdCompartmentLink();
				landReport.report(Reportable.REPORT,"区画線リンク 角度閾値（度） = "+compartmentThreshold);
				process21("区画線リンク",shpDatas,compartmentThreshold,checkInfo);
			}
		}
		if(hwCheckShpLinkHorizontalAngle0Dialog.isCheckBorderLink()){ // 境界線リンクを処理する
			SHPData[] shpDatas = HWCheckShpUtil.getShpData(4,appMediator);
			if(shpDatas != null){
				final double borderThreshold = hwCheckShpLinkHorizontalAngle0Dialog.getThresholdBorderLink();
				landReport.report(Reportable.REPORT,"境界線リンク 角度閾値（度） = "+borderThreshold);
				process21("境界線リンク",shpDatas,borderThreshold,checkInfo);
			}
		}
	}
	private void process21(String linkName,SHPData[] shpDatas,double threshold,CheckInfo checkInfo){
		// All polylines of the type go into one network, so angles are measured along each network
		// path's polyline rather than per record.
		SHPPolyline[] shpPolylines = SHPDataUtil.getShpPolylineArray(shpDatas);
		if(shpPolylines == null){
			return;
		}
		NetPath[] netPaths = SHPNetworkUtil.createNetWork(shpPolylines).getNetPath();
		Chk.wrt("HWCheckShpLinkHorizontalAngle0Action::process21 netPath="+netPaths.length);
		// The angle range is reset per link type here, but consecutiveChecked is not. Network
		// findings therefore continue the numbering left by earlier findings.
		degreeMin = Double.POSITIVE_INFINITY;
		degreeMax = Double.NEGATIVE_INFINITY;
		for(int i=0;i<netPaths.length;i++){
			Polyline3d polyline3 = netPaths[i].createPolyline3d();
			process22(linkName,polyline3,threshold,checkInfo);
		}
		landReport.report(Reportable.REPORT,"  最小の角度="+Fmt.fmt(degreeMin,3));
		landReport.report(Reportable.REPORT,"  最大の角度="+Fmt.fmt(degreeMax,3));
	}
	private void process22(String linkName,Polyline3d polyline3,double threshold,CheckInfo checkInfo){
		final int count = polyline3.size();
		final double[] xx = polyline3.getX();
		final double[] yy = polyline3.getY();
		final double[] zz = polyline3.getZ();
		// Uses the same window and folding as process12, without the speed filter. With no source
		// record, the three-point window also serves as the checked object.
		for(int i=0,j=1,k=2;k<count;i++,j++,k++){
			double degree = 
				Math.toDegrees(Geom2d.getAngle(xx[i],yy[i],xx[j],yy[j],xx[k],yy[k]));
			if(degree > 180){
				degree = 360 - degree;
			}
			if(degree < degreeMin){
				degreeMin = degree;
			}
			if(degree > degreeMax){
				degreeMax = degree;
			}
			if(degree < threshold){
				String pathInfo = linkName+" 角度="+Fmt.fmt(degree,3);
				Point3d centerPoint = new Point3d(xx[j],yy[j],zz[j]);
				Polyline3d polyline3f = new Polyline3d(3);
				polyline3f.add(xx[i],yy[i],zz[i]);
				polyline3f.add(xx[j],yy[j],zz[j]);
				polyline3f.add(xx[k],yy[k],zz[k]);
				consecutiveChecked ++;
				checkInfo.addInfo(consecutiveChecked, pathInfo, polyline3f, centerPoint, polyline3f);
			}
		} // end of i,j,k
	}
	// ------------------------------------------------------------------
	private double degreeMin;
	/**
	 * Together with degreeMin, holds the smallest and largest folded angle since the last reset by
	 * process11 or process21.
	 */
	private double degreeMax;
	private HWCheckShpLinkHorizontalAngle0Dialog hwCheckShpLinkHorizontalAngle0Dialog;
	// ------------------------------------------------------------------
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "リンクの水平角度検査";
	/**
	 * Attribute field names read from each record. The MAX_SPD_C value indexes the dialog's
	 * speed-code selection array.
	 */
	private static final String FIELD_NAME_OBJECTID = "OBJECTID";
	private static final String FIELD_NAME_MAX_SPD_C = "MAX_SPD_C";
} // HWCheckShpLinkHorizontalAngle0Action
