/*
 * Finds places where highway link polylines cross in plan at nearly the same elevation, and
 * records each one as a check result. process01 pairs link data with itself or with each other
 * link type, using the choices in the settings dialog. process02 builds a segment search tile from
 * one side of the pair and walks the other side's polylines, and process03 tests each segment
 * against that tile. A crossing is dropped when it is only a shared end point, when the elevation
 * gap reaches the tolerance, or when either polyline carries a permitted flag value.
 */
package jp.co.welratro.application.highway;

import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * HW リンクの交差検査0
 */
public class HWCheckShpLinkCross0Action extends WelraTroAction{
	// ------------------------------------------------------------------
	/**
	 * コンストラクタ
	 */
	public HWCheckShpLinkCross0Action(boolean hasLicense,AppMediator appMediator){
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
		// The dialog is built, packed and centered on the main frame only on the first run. The
		// same instance is then reused, and the process methods read its settings during the
		// check.
		if(hwCheckShpLinkCross0Dialog == null){
			hwCheckShpLinkCross0Dialog = new HWCheckShpLinkCross0Dialog(MENU_NAME,appMediator);
			hwCheckShpLinkCross0Dialog.initialize();
			hwCheckShpLinkCross0Dialog.pack();
			hwCheckShpLinkCross0Dialog.setLocationToCenter(landFrame);
		}else{
			hwCheckShpLinkCross0Dialog.initialize(); // ダイアログを再表示する場合、初期化を行う
		}
		hwCheckShpLinkCross0Dialog.setVisible(true);
		if(hwCheckShpLinkCross0Dialog.isOK() != true){
			return false;
		}
		return true;
	}
	@Override
	public boolean process00(CheckInfo checkInfo,CheckInfo paramInfo,Rect3d checkRect){
		
		// paramInfo and checkRect are not used, so the check is not limited to a rectangle.
		process01(checkInfo);
		
		return true;
	}
	// ------------------------------------------------------------------
	private void process01(CheckInfo checkInfo){
		final int[] csvDataTypeOfLinks = HWDefine.getCsvDataTypeOfLink(); // リンク
		
		// The same array is both the polyline source and the search target, so links are checked
		// against links of their own type.
		if(hwCheckShpLinkCross0Dialog.isCheckIntersectionOne()){ // 自身のリンクを対象
			for(int i=0;i<csvDataTypeOfLinks.length;i++){
				SHPData[] shpDatas = HWCheckShpUtil.getShpData(csvDataTypeOfLinks[i],appMediator);
				if(shpDatas != null){
					process02(csvDataTypeOfLinks[i],shpDatas,shpDatas,checkInfo);
				}
			}
		}
		// Every ordered pair of different types is visited. For types i and j, the polylines of i
		// are checked against j's tile, and those of j against i's tile.
		if(hwCheckShpLinkCross0Dialog.isCheckIntersectionAll()){ // 他の種類のリンクを対象
			for(int i=0;i<csvDataTypeOfLinks.length;i++){
				SHPData[] shpDataB = HWCheckShpUtil.getShpData(csvDataTypeOfLinks[i],appMediator);
				if(shpDataB != null){
					for(int j=0;j<csvDataTypeOfLinks.length;j++){
						if(j == i){
							continue;
						}
						SHPData[] shpDataA = HWCheckShpUtil.getShpData(csvDataTypeOfLinks[j],appMediator);
						if(shpDataA != null){
							process02(csvDataTypeOfLinks[i],shpDataB,shpDataA,checkInfo);
						}
					}
				}
			} // end of i
		}
	}
	/**
	 * Polylines come from shpDataB and the search tile from shpDataA. If either cannot be built, a
	 * warning naming B's type is reported and the pair is skipped.
	 */
	private void process02(int csvDataType,SHPData[] shpDataB,SHPData[] shpDataA,CheckInfo checkInfo){
		final SHPPolyline[] shpPolylines = SHPDataUtil.getShpPolylineArray(shpDataB);
		if(shpPolylines == null){
			final String csvDataName = HWDefine.getCsvDataNameJapanese(csvDataType);
			landReport.report(Reportable.WARNING,csvDataName+"にポリラインがありません");
			return;
		}
		final CheckSegmentTile checkSegmentTile = SHPDataUtil.createCheckSegmentTile(shpDataA,landReport);
		if(checkSegmentTile == null){
			final String csvDataName = HWDefine.getCsvDataNameJapanese(csvDataType);
			landReport.report(Reportable.WARNING,csvDataName+"のポリラインの検索構造が作れません");
			return;
		}
		
		final double tolerance = hwCheckShpLinkCross0Dialog.getElevatoinTolerance(); // 標高の許容範囲
		// Result numbering restarts for each B and A pair.
		consecutiveChecked = 0;
		for(int i=0;i<shpPolylines.length;i++){
			process03(shpPolylines[i],checkSegmentTile,tolerance,checkInfo);
		}
	}
	private void process03(SHPPolyline shpPolyline,CheckSegmentTile checkSegmentTile,
		double tolerance,CheckInfo checkInfo){
		int count = shpPolyline.getCount();
		if(count < 2){ // ポイント数が2未満の場合は処理しない
			return;
		}
		final double[] xx = shpPolyline.getX();
		final double[] yy = shpPolyline.getY();
		final double[] zz = shpPolyline.getZ();
		// Only the first resultLength entries returned for the current segment are read from this
		// list.
		final ArrayList<Object> result = new ArrayList<Object>(100);
		for(int i=0,j=1;j<count;i++,j++){
			int resultLength = checkSegmentTile.getAllIntersection1(
				xx[i],yy[i],xx[j],yy[j],shpPolyline,result);
			if(resultLength != 0){
				for(int k=0;k<resultLength;k++){
					Point3s p3s = (Point3s)result.get(k);
					// A hit on the polyline's own first point (first segment) or last point (last
					// segment) is treated as a connection, not a crossing. Such end-point matches
					// on inner segments are still tested.
					if(i == 0 && Geom3d.isSame(p3s.x,p3s.y,p3s.z,xx[i],yy[i],zz[i])){
						continue;
					}
					if(j == count-1 && Geom3d.isSame(p3s.x,p3s.y,p3s.z,xx[j],yy[j],zz[j])){
						continue;
					}
					// 内分しているか、判定する
					if(Geom2d.getParameterOnSegment(xx[i],yy[i],xx[j],yy[j],p3s.x,p3s.y,true,true)){
						double parameterS = Geom2d.parameterS;
						// calcZ is this polyline's elevation at the crossing and diffZ is the gap
						// to the hit's z. For example, calcZ 15.0, hit z 15.3 and tolerance 0.5
						// give diffZ 0.3, which is below the tolerance, so the crossing goes on to
						// be reported.
						double calcZ = Geom3d.calcElevation(zz[i],zz[j],parameterS);
						double diffZ = Math.abs(p3s.z - calcZ);
						if(diffZ >= tolerance){
							Chk.wrt("HWCheckShpLinkCross0Action::process03 OK elevationTolerance="+tolerance+" diffZ="+diffZ);
							continue; 
						}
						Chk.wrt("HWCheckShpLinkCross0Action::process03 NG elevationTolerance="+tolerance+" diffZ="+diffZ);
						// The hit's source is cast to SHPPolyline, so the tile must hold polyline
						// records.
						SHPPolyline origPolyline = (SHPPolyline)p3s.getSource();
						if(isCrossPermit0(shpPolyline,origPolyline)){
							continue;
						}
						// The marker sits at this polyline's height, and the two-point polyline
						// joins it vertically to the other polyline's height to show the gap.
						Point3d crossPoint = new Point3d(p3s.x,p3s.y,calcZ);
						Polyline3d polyline3 = new Polyline3d(2);
						polyline3.add(p3s.x,p3s.y,calcZ);
						polyline3.add(p3s.x,p3s.y,p3s.z);
						consecutiveChecked ++;
						checkInfo.addInfo(consecutiveChecked
							, shpPolyline.getFileName()+" ポリラインの交差　標高差="+Fmt.fmt(diffZ)+" "+Fmt.getCoord(crossPoint,false)
							, polyline3,crossPoint,polyline3);
					}else{
						ErrorLog.println("HWCheckShpLinkCross0Action::process03 cannot get parameter");
					}
				} // end of k
			}
		} // end of i,j
	}
	/**
	 * 交差を許可するか、ポリラインの連続する条件にあるか、の条件で判断する。もとのポリラインに属性を参照して判別する。
	 * @param nowPolyline 現在のポリライン
	 * @param origPolyline nowPolylineと交差しているもとのポリライン
	 * @return 交差してもOKの場合はtrue
	 */
	private boolean isCrossPermit0(SHPPolyline nowPolyline,SHPPolyline origPolyline){
		// Returns true when either polyline alone carries a permitting flag.
		if(isCrossPermit1(nowPolyline)){
			return true;
		}
		if(isCrossPermit1(origPolyline)){
			return true;
		}
		return false;
	}
	/**
	 * 交差を許可するか、ポリラインの連続する条件にあるか、の条件で判断する。
	 * @param polyline ポリライン
	 * @return 交差してもOKの場合はtrue
	 */
	private boolean isCrossPermit1(SHPPolyline polyline){
		// Each flag test needs its option on and the field present, so a missing field never
		// permits. The rubbing test runs before the virtual test, and either match is enough.
		if(hwCheckShpLinkCross0Dialog.isRubbingFlag()){
			final String rubbingFlagName = hwCheckShpLinkCross0Dialog.getRubbingFlagName();
			if(polyline.hasFieldName(rubbingFlagName)){
				final int value = polyline.getAttributeInt(rubbingFlagName);
				final int rubbingFlagValu = hwCheckShpLinkCross0Dialog.getRubbingFlagValu();
				if(value == rubbingFlagValu){
					return true; // 連続の中は交差を許可
				}
			}
		}
		if(hwCheckShpLinkCross0Dialog.isVirtualFlag()){
			final String virtualFlagName = hwCheckShpLinkCross0Dialog.getVirtualFlagName();
			if(polyline.hasFieldName(virtualFlagName)){
				final int value = polyline.getAttributeInt(virtualFlagName);
				final int virtualFlagValu = hwCheckShpLinkCross0Dialog.getVirtualFlagValue();
				if(value == virtualFlagValu){
					return true; // 架空の中は交差を許可
				}
			}
		}
		return false;
	}
	// ------------------------------------------------------------------
	private HWCheckShpLinkCross0Dialog hwCheckShpLinkCross0Dialog;
	// ------------------------------------------------------------------
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "リンクの交差検査";
} // HWCheckShpLinkCross0Action
