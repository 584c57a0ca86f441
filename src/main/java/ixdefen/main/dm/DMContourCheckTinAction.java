/*
 * Checks DM contour lines against contours traced from a TIN, reporting places where the TIN
 * implies a contour that the DM data lacks. processDialog confirms that both DM data and the
 * group-0 TIN exist, then shows the option dialog; process00 runs the check through process01,
 * which loads an optional index file via openDmiFile and, when the closed-contour option is set,
 * calls process20. process20 steps through elevations at the main contour interval over the TIN's
 * Z range, and process21 handles one elevation at a time. Each reported item is numbered by the
 * inherited consecutiveChecked counter, which process20 resets at the start of every run. The
 * dialog field must already be set before process01 runs, because the index file name and the
 * option flag are read from it.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.contour.ContourCreatorUtil;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFormatException;
import ixdefen.file.dm.DMIndexRec;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.file.dm.DMReader;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.net.NetWorkUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

//-----------------------------------------------------------------------------------
//●特定のDMに対する不備検出メニュー
public class DMContourCheckTinAction extends WelraTroAction
{
    /**
     * Serialization version for this action, which is serializable through its superclass.
     */
    private static final long serialVersionUID = 1L;

	/**
	 * Used as the action's menu label and as the title of every dialog and warning that this class
	 * shows.
	 */
	private final static String MENU_NAME = "等高線チェック(TIN参照)";
    /**
     * Both the existence test in processDialog and the lookup in process01 use this group, so the
     * check always reads the same TIN that was tested for.
     */
    private static final int TIN_GROUP_ID = 0;

    /**
     * Created on first use and then kept, so later invocations re-initialize the same dialog
     * instead of building a new one.
     */
    private DMContourCheckTinDialog dmContourCheckTinDialog;
    
    //----------------------------------------------------------------------
    public DMContourCheckTinAction(AppMediator appMediator)
    {
        super(MENU_NAME, appMediator);
    }
    //----------------------------------------------------------------------
    //●ダイアログを表示し、OKが押されたかを返す
    @Override
    public boolean processDialog()
    {
        // The check needs both inputs, so a missing DM array or a missing group-0 TIN ends here
        // with a help message and no dialog.
        DMData[] dmDataArray = appMediator.getDmDataArray();
        boolean tinExists = appMediator.hasTriPointTile(TIN_GROUP_ID);
        
        if (dmDataArray == null || !tinExists) {
            OkHelpDialog.showDialog(MENU_NAME, "DMデータと、DMから作成したTINが表示されている状態で、このメニューを起動してください", "DMContourCheckTinDialog", appMediator.getLandFrame());
            return false;
        }

        appMediator.isExtendDm();
        LandFrame landFrame = appMediator.getLandFrame();

        // The first call builds, sizes and centres the dialog; later calls only reset its
        // contents, so its size and position are kept.
        if (dmContourCheckTinDialog == null) {
        	dmContourCheckTinDialog = new DMContourCheckTinDialog(null, landFrame, MENU_NAME, appMediator);
        	dmContourCheckTinDialog.initialize();
        	dmContourCheckTinDialog.pack();
        	dmContourCheckTinDialog.setLocationToCenter(landFrame);
        }
        else {
        	dmContourCheckTinDialog.initialize();
        }
        dmContourCheckTinDialog.setVisible(true);

        // The caller proceeds to process00 only when this returns true, that is, when the user
        // confirmed the dialog.
        if (!dmContourCheckTinDialog.isOK()) {
            return false;
        }
        return true;

    }
    //----------------------------------------------------------------------
    //●ダイアログ初期化
    void initializeDialog(File file, Reportable reportable)
    {
        // Measurement state is reset before anything else, even if the method then returns early
        // because no DM data is loaded.
        super.measureInitialize();

        if (appMediator.getDmDataArray() == null) {
            appMediator.showWarningDialog(MENU_NAME, "DMデータがありません");
            return;
        }
        
        appMediator.isExtendDm();
        LandFrame landFrame = appMediator.getLandFrame();

        // Unlike processDialog, this passes the given file into the dialog, and on reuse it also
        // calls updateIni with that file so the settings follow it.
        if (dmContourCheckTinDialog == null) {
        	dmContourCheckTinDialog = new DMContourCheckTinDialog(file, landFrame, MENU_NAME, appMediator);
        	dmContourCheckTinDialog.initialize();
        	dmContourCheckTinDialog.pack();
        	dmContourCheckTinDialog.setLocationToCenter(landFrame);
        }
        else {
        	dmContourCheckTinDialog.initialize();
        	dmContourCheckTinDialog.updateIni(true, file);
        }
    }
    //----------------------------------------------------------------------
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, GeoStateEdit geoStateEdit)
    {
        // Always returns true, even when process01 stops early with a warning; those problems
        // appear only in the report.
        process01(checkInfo, checkInfo2, geoStateEdit);
        return true;
    }
    //----------------------------------------------------------------------
    private void process01(CheckInfo checkInfo, CheckInfo checkInfo2, GeoStateEdit geoStateEdit)
    {
        // The same inputs are checked again here because the loaded data can change after the
        // dialog closed; problems are written to the report instead of shown in a dialog.
        DMData[] dmDataArray = appMediator.getDmDataArray();
        if (dmDataArray == null) {
            landReport.report(Reportable.WARNING, "DMがありません");
            return;
        }
        
        TriPointTile triPointTile = appMediator.getTriPointTile(TIN_GROUP_ID);
        if (triPointTile == null) {
            landReport.report(Reportable.WARNING, "TINがありません");
            return;
        }
        
        // A null result means class codes are used unchanged as standard codes in the contour test
        // further down.
        DMIndexRec dmIndexRec = openDmiFile();   //構造化標準コードのとき設定される

        //---------------------------------------閉塞チェックを行う
        if (dmContourCheckTinDialog.isMissingClosedContour()) {
            // Only the closed-contour check is run from here; when the option is off, nothing is
            // checked or reported.
            process20(dmDataArray, triPointTile, dmIndexRec, checkInfo, checkInfo2);
        }

    }
    
    //---------------------------------------------------------------------------
    //●等高線矛盾チェック(TINを完成であることが条件)
    private void process10(DMData[] dmDataArray, TriPointTile triPointTile, DMIndexRec dmIndexRec, CheckInfo checkInfo)
    {
        //---------------------------------------------------------
        //等高線ステップを求める。
        int mapLevel = dmDataArray[0].getMapLevel();
        Chk.wrt("DMContourCheckTinAction::process10 mapLevel=" + mapLevel);
        int contourStepMain = DMInfo.getContourStepMain(mapLevel);          //等高線間隔
        Chk.wrt("DMContourCheckTinAction::process10 contourStepMain=" + contourStepMain);

        //---------------------------------------------------------
        Rect3d rect3d = (Rect3d)triPointTile.getRect3d().clone();
        // Widens the Z range by the contour interval so that the loop below starts and ends on
        // whole contour levels around the TIN's heights.
        rect3d.expandRoundZ(contourStepMain);  //TIN範囲より少し大きくする
        Chk.wrt("DMContourCheckTinAction::process10 rect3d1.minZ=" + rect3d.minZ);
        Chk.wrt("DMContourCheckTinAction::process10 rect3d1.maxZ=" + rect3d.maxZ);
        TriPoint[] triPointArray = triPointTile.getTriPointArray();
        // Reset so that the items reported in this run are numbered from 1.
        consecutiveChecked = 0;         //修正候補エラー番号を設定します。
        //---------------------------------------------------------
        for (int ii = 0;; ii++) {     //下端に近いほうから等高線データを検索する
            // Elevations are computed as start plus a multiple of the interval instead of being
            // summed up step by step, so rounding errors do not build up. For example, with minZ
            // 100, maxZ 135 and interval 10, the loop visits 100, 110, 120 and 130, and stops at
            // 140.
            double elevation = rect3d.minZ + contourStepMain * ii;  //標高値は等高線ステップの整数倍
            if (elevation > rect3d.maxZ) {          //最大値を超えたら終了
                break;
            }
            process11(dmDataArray, triPointTile, triPointArray, dmIndexRec, elevation, checkInfo);
        }
    }

    //---------------------------------------------------------------------------
    //●等高線矛盾チェック(TINを完成であることが条件)
    private void process11(DMData[] dmDataArray, TriPointTile triPointTile, 
    				TriPoint[] triPoints, DMIndexRec dmIndexRec, double elevation, CheckInfo checkInfo)
    {
        //---------------------------------------------------------
        //指定された標高値に一致する等高線データの集まりを求める。
    	ArrayList list = new ArrayList(10000);
        // Gathers every contour polyline that is not deleted and whose first Z equals this
        // elevation exactly, across all loaded DM sheets; sheets with no polyline array are
        // skipped.
        for (int jj = 0; jj < dmDataArray.length; jj++) {
            DMPolyline[] dmPolylines = dmDataArray[jj].getDmPolylineArray();
            if (dmPolylines == null) {
                continue;
            }
                //---------------------------------------------------------
                //DMデータ内で該当するデータを検索する
            for (int kk = 0; kk < dmPolylines.length; kk++) {
                DMPolyline dmPolyline = dmPolylines[kk];
                if (dmPolyline.isDeleted()) {
                    continue;
                }
                int classCode = dmPolyline.getClassCode();
                // With an index record, the sheet's class code is mapped to a standard code before
                // the contour test; without one, the raw class code is tested directly.
                int standardCode = (dmIndexRec != null)  //インデックスファイルがあるとき
                        ? DMIndexRec.getStandardCode(classCode, dmIndexRec, landReport)
                        : classCode;
                if (DMInfo.isContour(standardCode) == false) {
                    continue;
                }
                if (dmPolyline.getFirstZ() != elevation) {
                    continue;
                }
                list.add(dmPolyline);
            }
        }
        // With no DM contour at this level, no comparison is made, so no gap can be reported for
        // it.
        if (list.size() == 0) {
            return;
        }
        //---------------------------------------------------------
        Object[] objectArray = list.toArray();
        DMPolyline[] dmPolylineArray = new DMPolyline[objectArray.length];
        // The raw list is copied into a typed array because Object[] cannot be cast to
        // DMPolyline[]; every element is a DMPolyline, so the copy succeeds.
        System.arraycopy(objectArray, 0, dmPolylineArray, 0, objectArray.length);

        //---------------------------------------------------------
        //存在するデータを領域別に分割して、線分検索エンジンを構築します。
        CheckSegmentTile checkSegmentTile = DMPolylineUtil.createCheckSegmentTile(dmPolylineArray);
        //---------------------------------------------------------
        //TINから等高線候補を求める
        Polyline3d[] polyline3dArray = ContourCreatorUtil.createContour0(triPoints, elevation);
    	// A null result from the contour tracer means no TIN contour exists at this elevation, so
    	// there is nothing to compare.
    	if (polyline3dArray == null) {
    		Chk.wrt("DMContourCheckTinAction::process11 elevation=" + elevation + " null polyline3d");
    		return;
    	}
        //---------------------------------------------------------
        //存在する等高線候補を登録リストを作ります。
        ArrayList arrayList2 = new ArrayList();
        for (int ii2 = 0; ii2 < polyline3dArray.length; ii2++) {
        	int polyline3dSize = polyline3dArray[ii2].size();
        	double[] polyX = polyline3dArray[ii2].getX();
        	double[] polyY = polyline3dArray[ii2].getY();
        	double[] polyZ = polyline3dArray[ii2].getZ();
        	// Walks consecutive vertex pairs, so a polyline of n vertices gives n-1 segments and
        	// one with fewer than two vertices gives none.
        	for (int jj = 0, kk = 1; kk < polyline3dSize; jj++, kk++) {
        		if (checkSegmentTile.hasSameSegment(polyX[jj], polyY[jj], polyZ[jj], polyX[kk], polyY[kk], polyZ[kk], false) == false) {
            		// Unmatched segments whose midpoint lies on a valley line, or at a valley
            		// line's start or end point, are left out and not reported.
            		if (triPointTile.isOnValley((polyX[jj] + polyX[kk]) / 2.0, (polyY[jj] + polyY[kk]) / 2.0, true)) {  //谷線上のとき
            			Chk.wrt("DMContourCheckTinAction::process11 elevation=" + elevation + " isOnValley");
            			continue;
            			}
            		if (triPointTile.isAtValley((polyX[jj] + polyX[kk]) / 2.0, (polyY[jj] + polyY[kk]) / 2.0, true)) {  //谷線の始点か終点のとき
            			Chk.wrt("DMContourCheckTinAction::process11 elevation=" + elevation + " isAtValley");
            			continue;
            		}
        			arrayList2.add(new Segment3d(polyX[jj], polyY[jj], polyZ[jj], polyX[kk], polyY[kk], polyZ[kk]));
        		}
        	}
        }
        // If every traced segment matched the DM data or was left out, this elevation has no gap.
        if (arrayList2.isEmpty()) {
            return;
        }

        Object[] objectArray3 = arrayList2.toArray();
        Segment3d[] segment3darray = new Segment3d[objectArray3.length];
        System.arraycopy(objectArray3, 0, segment3darray, 0, objectArray3.length);
        // Joins the remaining unmatched segments into connected paths so that each gap is reported
        // once, not segment by segment.
        NetWork netWork = NetWorkUtil.createNetWork(segment3darray);
        NetPath[] netPath = netWork.getNetPath();
        Chk.wrt("DMContourCheckTinAction::process11 elevation=" + elevation + " netPath.length=" + netPath.length);
        for (int ii2 = 0; ii2 < netPath.length; ii2++) {
            Polyline3d polyline3d = netPath[ii2].createPolyline3d();
            // Paths of only two vertices, that is single unmatched segments, are not reported.
            if (polyline3d.size() > 2) {  //頂点が3点以上
                Point3d middlePoint = polyline3d.getMiddlePoint();
                String info01 = "等高線がない(TINから判定)　標高値=" + elevation;
                String info02 = info01 + " 頂点数=" + polyline3d.size();
                consecutiveChecked++;
                //---------------------------------------------------------
                //チェッキング情報に追加する
                checkInfo.addInfo(consecutiveChecked, info02, polyline3d, middlePoint, polyline3d);
            }
        }
    }
    //---------------------------------------------------------------------------
    //●等高線閉塞チェック(TINを完成であることが条件)
    private void process20(DMData[] dmDataArray, TriPointTile triPointTile, DMIndexRec dmIndexRec, 
    						CheckInfo checkInfo, CheckInfo checkInfo2)
    {
        //---------------------------------------------------------
        //等高線ステップを求める。
        int mapLevel = dmDataArray[0].getMapLevel();
        Chk.wrt("DMContourCheckTinAction::process20 mapLevel=" + mapLevel);
        int contourStepMain = DMInfo.getContourStepMain(mapLevel);          //等高線間隔
        Chk.wrt("DMContourCheckTinAction::process20 contourStepMain=" + contourStepMain);

        //---------------------------------------------------------
        Rect3d rect3d = (Rect3d)triPointTile.getRect3d().clone();
        rect3d.expandRoundZ(contourStepMain);  //TIN範囲より少し大きくする
        Chk.wrt("DMContourCheckTinAction::process20 rect3d1.minZ=" + rect3d.minZ);
        Chk.wrt("DMContourCheckTinAction::process20 rect3d1.maxZ=" + rect3d.maxZ);
        TriPoint[] triPointArray = triPointTile.getTriPointArray();
        // Both counters are reset per run; only consecutiveChecked is incremented in process21.
        consecutiveChecked = 0;
        consecutiveConfirm = 0;
        //---------------------------------------------------------
        for (int ii3 = 0;; ii3++) {     //下端に近いほうから等高線データを検索する
            double elevation = rect3d.minZ + contourStepMain * ii3;  //標高値は等高線ステップの整数倍
            if (elevation > rect3d.maxZ) {          //最大値を超えたら終了
                break;
            }
            process21(dmDataArray, triPointTile, triPointArray, dmIndexRec, elevation, checkInfo, checkInfo2);
        }
    }

    //---------------------------------------------------------------------------
    //●等高線閉塞チェック(TINを完成であることが条件)
    private void process21(DMData[] dmDataArray, TriPointTile triPointTile, 
    				TriPoint[] triPoints, DMIndexRec dmIndexRec, double elevation, 
    				CheckInfo checkInfo, CheckInfo checkInfo2)
    {
        //---------------------------------------------------------
        //指定された標高値に一致する等高線データの集まりを求める。
    	ArrayList list = new ArrayList(10000);
        for (int jj = 0; jj < dmDataArray.length; jj++) {
            DMPolyline[] dmPolylines = dmDataArray[jj].getDmPolylineArray();
            if (dmPolylines == null) {
                continue;
            }
                //---------------------------------------------------------
                //DMデータ内で該当するデータを検索する
            for (int kk = 0; kk < dmPolylines.length; kk++) {
                DMPolyline dmPolyline = dmPolylines[kk];
                if (dmPolyline.isDeleted()) {
                    continue;
                }
                int classCode = dmPolyline.getClassCode();
                int standardCode = (dmIndexRec != null)  //インデックスファイルがあるとき
                        ? DMIndexRec.getStandardCode(classCode, dmIndexRec, landReport)
                        : classCode;
                if (DMInfo.isContour(standardCode) == false) {
                    continue;
                }
                if (dmPolyline.getFirstZ() != elevation) {
                    continue;
                }
                list.add(dmPolyline);
            }
        }
        if (list.size() == 0) {
            return;
        }
        //---------------------------------------------------------
        Object[] objectArray = list.toArray();
        DMPolyline[] dmPolylineArray = new DMPolyline[objectArray.length];
        System.arraycopy(objectArray, 0, dmPolylineArray, 0, objectArray.length);

        //---------------------------------------------------------
        //存在するデータを領域別に分割して、線分検索エンジンを構築します。
        CheckSegmentTile checkSegmentTile = DMPolylineUtil.createCheckSegmentTile(dmPolylineArray);
        //---------------------------------------------------------
        //TINから等高線候補を求める
        Polyline3d[] polyline3dArray = 
                    ContourCreatorUtil.createContour0(triPoints, elevation);
    	if (polyline3dArray == null) {
    		Chk.wrt("DMContourCheckTinAction::process21 elevation=" + elevation + " null polyline3d0");
    		return;
    	}
        // The network is pruned by these three calls before its paths are read, so only the paths
        // that remain are tested for closure.
        NetWork netWork = NetWorkUtil.createNetWork(polyline3dArray);
    	netWork.deleteLinkBetweenBranch();
    	netWork.deleteShorterPath(true);
    	netWork.deleteShorterPath(false);

        NetPath[] netPath = netWork.getNetPath();
        for (int ii3 = 0; ii3 < netPath.length; ii3++) {
        	Polyline3d polyline3d = netPath[ii3].createPolyline3d();
            // Only closed TIN contours, such as rings around a hill or a hollow, are candidates;
            // open paths are ignored by this check.
            if (polyline3d.isClosed() == false) {
                continue;   //閉じた候補のみ対象
            }
            Chk.wrt("DMContourCheckTinAction::process21 elevation=" + elevation + " ii=" + ii3 + " closed");
         	int polyline3dSize = polyline3d.size();
        	double[] polyX = polyline3d.getX();
        	double[] polyY = polyline3d.getY();
        	double[] polyZ = polyline3d.getZ();
        	boolean isOK = false;
        	// A single segment that matches the DM data counts the whole ring as existing. A ring
        	// is reported only when none of its segments match.
        	for (int jj = 0, kk = 1; kk < polyline3dSize; jj++, kk++) {
        		if (checkSegmentTile.hasSameSegment(polyX[jj], polyY[jj], polyZ[jj], polyX[kk], polyY[kk], polyZ[kk], false)) {
        			isOK = true;   //１本も一致しなければ、エラーとする
        			break;
        		}
        	}
            if (isOK == false) {    //１本も現存する線に一致するものはない
            	// The report is built from a fresh polyline from the same path, and its middle
            	// point marks the ring's position.
            	Polyline3d polyline3d2 = netPath[ii3].createPolyline3d();
                Point3d middlePoint = polyline3d2.getMiddlePoint();
                String info01 = "等高線がない(TINから判定)　標高値=" + elevation;
                String info02 = info01 + " 頂点数=" + polyline3d2.size();
                consecutiveChecked++;
                //---------------------------------------------------------
                //チェッキング情報に追加する
                checkInfo.addInfo(consecutiveChecked, info02, polyline3d2, middlePoint, polyline3d2);
            }
        }
    }
    //-----------------------------------------------------------------------------------
    private DMIndexRec openDmiFile()
    {
        // Returns the parsed index record for structured standard codes, or null when no file is
        // named, the file does not exist, or it cannot be read.
        LandReport report = appMediator.getLandReport();
        String dmiFileName = dmContourCheckTinDialog.getOpenDmi();  //構造化標準コードのとき設定される
        // An empty name is treated the same as no name: the check runs on raw class codes.
        if (dmiFileName == null || dmiFileName.length() == 0) {
            return null;
        }
        //-------------------------------------------
        File dmiFile = new File(dmiFileName);
        // A missing file produces a warning, but the check still goes on without the index.
        if (dmiFile.exists() == false) {
            appMediator.showWarningDialog(dmiFile.getAbsolutePath() + "がありません");
            return null;
        }
        //-------------------------------------------
        DMReader dmReader = new DMReader();
        try {
            return dmReader.readIndexFile(dmiFile.getAbsolutePath(), report);
        }
        catch (DMFormatException e) {
            appMediator.showWarningDialog(dmiFile.getAbsolutePath() + "のリードに失敗しました");
            e.printStackTrace();
            return null;
        }
    }
}
