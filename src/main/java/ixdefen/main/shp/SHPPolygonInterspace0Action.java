/*
 * Finds narrow gaps between different polygons in the selected polygon shapefiles and lists each
 * gap as a check result, shortest first. processDialog gathers the files and the distance limits
 * through a dialog that is created once and reused. process00 then runs the check file by file
 * until the user cancels. For each polygon edge, nearby edges of other polygons are picked from a
 * segment tile, and the gap from one edge endpoint to its nearest point on the other edge is
 * measured. Gaps strictly between the minimum and maximum distance, and not already recorded, are
 * sorted by length and added to the first CheckInfo with 1-based numbers.
 */
package ixdefen.main.shp;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.common.CommonUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class SHPPolygonInterspace0Action extends WelraTroAction{
    private static final long serialVersionUID = 1L;

    final static String MENU_NAME = "ポリゴンの隙間(建物間)";

    /**
     * Squared as TOLERANCE * TOLERANCE when compared with squared distances, and used directly
     * against the gap length; it is in the same units as the coordinates.
     */
    private static final double TOLERANCE = 1e-05;

    /**
     * Kept across runs so the same dialog is reinitialized instead of rebuilt; process01 and
     * process05 read the target files and distance limits from it, so processDialog must have run
     * first.
     */
    private SHPPolygonInterspace0Dialog shpPolygonInterspace0Dialog;

    public SHPPolygonInterspace0Action(AppMediator mediator){
        super(MENU_NAME, mediator);
    }

    public boolean processDialog(){
        // hasLicense is only ever set to true here, never reset, so once a license is seen it
        // stays granted for this action.
        if(AppOpt.isLicenseOK() == true){
            hasLicense = true;
        }
        if(hasLicense == false){
            appMediator.showWarningDialog(
                MENU_NAME,
                "ライセンスが設定されていないので一部の情報しか表示しません");
        }
        String[] fileNames = CommonUtil.getFileNames(
            false, false, true, MENU_NAME, "SHPPolygonInterspace0Dialog", appMediator);
        if(fileNames == null){ return false; }

        LandFrame landFrame = appMediator.getLandFrame();
        // The first call builds, packs and centres the dialog; later calls only reload the file
        // names, keeping the window's position and settings.
        if(shpPolygonInterspace0Dialog == null){
            shpPolygonInterspace0Dialog = new SHPPolygonInterspace0Dialog(
                MENU_NAME, fileNames, landFrame, appMediator);
            shpPolygonInterspace0Dialog.initialize(fileNames);
            shpPolygonInterspace0Dialog.pack();
            shpPolygonInterspace0Dialog.setLocationToCenter(landFrame);
        } else {
            shpPolygonInterspace0Dialog.initialize(fileNames);
        }
        shpPolygonInterspace0Dialog.setVisible(true);
        // Cancelling the dialog ends the run with false and nothing is checked.
        if(shpPolygonInterspace0Dialog.isOK() == false){ return false; }

        //対象リスト
        SHPData[] shpDataArray = CommonUtil.getSelectedShpData(
            shpPolygonInterspace0Dialog.isFileAllTarget(),
            shpPolygonInterspace0Dialog.getSelectedFileNamesTarget(),
            false, false, true, appMediator);
        if(shpDataArray == null){
            appMediator.showWarningDialog(
                MENU_NAME,
                "対象となるポリゴンシェープデータがありません");
            return false;
        }

        return true;
    }

    /**
     * maxExtent is not used, and the result is always true, even when process01 stops early for
     * lack of data.
     */
    public boolean process00(
        CheckInfo r, CheckInfo s, Rect3d maxExtent){

        process01(r, s);
        return true;
    }

    public void process01(
        CheckInfo r, CheckInfo s){

        SHPData[] shpDataArray;
        shpDataArray = CommonUtil.getSelectedShpData(
            shpPolygonInterspace0Dialog.isFileAllTarget(),
            shpPolygonInterspace0Dialog.getSelectedFileNamesTarget(),
            false, false, true, appMediator);
        if(shpDataArray == null){
            appMediator.showWarningDialog(
                MENU_NAME,
                "対象となるポリゴンシェープデータがありません");
            return;
        }
        // The limits are only reported here; process04 and process05 read them from the dialog
        // again for each edge and pair.
        double dMin = shpPolygonInterspace0Dialog.getDistanceMin();
        double dMax = shpPolygonInterspace0Dialog.getDistanceMax();
        landReport.report(Reportable.REPORT,
            "距離の最小値 = " + dMin + " メートル");
        landReport.report(Reportable.REPORT,
            "距離の最大値 = " + dMax + " メートル");

        process02(shpDataArray, r, s);
    }

    private void process02(
        SHPData[] shpDataArray,
        CheckInfo r, CheckInfo s){
        
        // measureString0 shows progress such as "2 / 5 name"; a cancel stops before the next file,
        // so earlier files keep their results in r.
        for(int pass = 0; pass < shpDataArray.length; pass++){
            measureString0 = (pass + 1) + " / " +
                shpDataArray.length + " " + shpDataArray[pass].getFileName();

            process03(shpDataArray[pass], r, s);

            if(measureCanceled == true){
                //キャンセルされたら終了する
                break;
            }
        }
        measureString0 = "[チェック]リスト表示処理中";
        measureString1 = null;
        Chk.wrt("SHPPolygonInterspace0Action::process02 end");
    }        

    private void process03(
        SHPData shpData,
        CheckInfo r, CheckInfo s){

        //線分タイルの作成
        CheckSegmentTile tile = SHPDataUtil.createCheckSegmentTile(
            shpData, landReport);
        // A file with no segment tile is skipped without a report.
        if(tile == null){ return; }

        SHPPolyline[] polylineArray = shpData.getPolylineArray();
        final int polylineCount =
            polylineArray.length;
        Rect3d rect3d = shpData.getBoundingBox();
        //チェック結果格納用
        Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
        CheckSegmentTile tileData = new CheckSegmentTile(
            rect2d, polylineCount);

        // Raw list of DataSet entries, filled by process05 and sorted only after every polygon of
        // the file is done.
        ArrayList arrayList = new ArrayList(10000);
        //カウンターをリセット
        consecutiveChecked = 0;
        consecutiveConfirm = 0;
        //経過表示用
        measureCountAll = polylineCount;
        for(int passPolyline = 0; passPolyline < polylineCount; passPolyline++){

            measureCountCurrent = passPolyline;

            //隙間を調査してエラー情報を追加する
            process04(polylineArray[passPolyline], tile, tileData, arrayList);
        }
        int arrayListSize = arrayList.size();
        if(arrayListSize == 0){
            landReport.report(Reportable.GOODNEWS,
                shpData.getFileName() + " リストアップ数 = 0");
        } else {
            // The raw list is copied into a typed array so Arrays.sort can use DataSet.compareTo,
            // which orders the entries by ascending distance.
            Object[] objectArray= arrayList.toArray();
            DataSet[] dataSetArray = new DataSet[objectArray.length];
            System.arraycopy(objectArray, 0, dataSetArray, 0, objectArray.length);
            Arrays.sort(dataSetArray);

            for(int pass = 0; pass < dataSetArray.length; pass++){
                // The link polyline is passed twice, and the numbering restarts at 1 for each
                // file.
                r.addInfo(pass + 1, dataSetArray[pass].string,
                    dataSetArray[pass].polyline3d,
                    dataSetArray[pass].point3d,
                    dataSetArray[pass].polyline3d);
            }
            landReport.report(Reportable.WARNING,
                shpData.getFileName() + " リストアップ数 = " +
                Fmt.insertComma(dataSetArray.length));
        }
    }

    //対象ポリゴンは最大と最小に関係なくすべて比較して取り込む
    //線と線の小さい方から決定する。面の大小ではない。
    private void process04(
        SHPPolyline shpPolyline,
        CheckSegmentTile segmentTile,
        CheckSegmentTile tileData,
        ArrayList arrayList){

        double dMax = shpPolygonInterspace0Dialog.getDistanceMax();
        // Reused for every edge of this polygon as the output list of pickSegmentByRectangle; only
        // the first count entries are read.
        ArrayList tileList = new ArrayList(100);
        int nodeCount = shpPolyline.getCount();
        double[] xArray = shpPolyline.getX();
        double[] yArray = shpPolyline.getY();
        double[] zArray = shpPolyline.getZ();
        // Walks the edges from node i to node i+1, so a polygon with n nodes gives n-1 edges; with
        // fewer than two nodes the loop does nothing.
        for(int passNode = 0, passNode2 = 1;
            passNode2 < nodeCount;
            passNode++, passNode2++){

            //メインポリゴンXY辺をもとにRectangleを作成
            Rect2d rect2d = new Rect2d();
            rect2d.expand(xArray[passNode], yArray[passNode]);
            rect2d.expand(xArray[passNode2], yArray[passNode2]);
            // Padding the edge's box by dMax on every side ensures that any segment closer than
            // dMax lies at least partly in the search area, e.g. an edge from (0,0) to (10,0) with
            // dMax 0.5 searches (-0.5,-0.5) to (10.5,0.5).
            rect2d.minX -= dMax;
            rect2d.minY -= dMax;
            rect2d.maxX += dMax;
            rect2d.maxY += dMax;

            //タイル領域内に存在する線分を回収
            int count = segmentTile.pickSegmentByRectangle(
                rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, tileList);
            if(count > 0){
                for(int passList = 0; passList < count; passList++){
                    Segment3p segment3p = (Segment3p)tileList.get(passList);

                    SHPPolyline subShpPolyline = (SHPPolyline)segment3p.getSource();

                    // Segments are matched by their source polygon object, so every edge of the
                    // polygon itself is skipped, not just the edge being checked.
                    if(subShpPolyline == shpPolyline){
                        //同一ポリゴンは除外
                        continue;
                    }

                    process05(shpPolyline,
                        xArray[passNode], yArray[passNode], zArray[passNode],
                        xArray[passNode2], yArray[passNode2], zArray[passNode2],
                        segment3p, subShpPolyline, tileData, arrayList);
                }
            } else {
                ErrorLog.println(
                    "SHPPolygonInterspace0Action::process04 count is zero");
            }
        }
    }

    private void process05(
        SHPPolyline shpPolyline,
         double mainInnerX1, double mainInnerY1, double mainInnerZ1,
         double mainInnerX2, double mainInnerY2, double mainInnerZ2,
        Segment3p coworkPolyline, SHPPolyline polyline,
        CheckSegmentTile tile,
        ArrayList arrayList){

        //メイン要素対象辺が子の要素順線上に存在する場合は無視する
        if(Geom2d.isOnLine(mainInnerX1, mainInnerY1, mainInnerX2, mainInnerY2,
            coworkPolyline.getInit().x, coworkPolyline.getInit().y,
            coworkPolyline.getTerm().x, coworkPolyline.getTerm().y,
            true) == true){

            return;
        }

        //子の要素順線とメイン要素対象辺の最短距離を取り出す

        double subInnerX1, subInnerY1;
        double subInnerX2, subInnerY2;
        double dD1, dD2;
        double ddD;
        // Geom2d returns the nearest point through its static fields, so they are read right after
        // each call, before the next call overwrites them.
        Geom2d.getNearestPoint(mainInnerX1, mainInnerY1,
            coworkPolyline.getInit().x, coworkPolyline.getInit().y,
            coworkPolyline.getTerm().x, coworkPolyline.getTerm().y);
        subInnerX1 = Geom2d.intersectionX;
        subInnerY1 = Geom2d.intersectionY;
        dD1 = Geom2d.parameterS;

        Geom2d.getNearestPoint(mainInnerX2, mainInnerY2,
            coworkPolyline.getInit().x, coworkPolyline.getInit().y,
            coworkPolyline.getTerm().x, coworkPolyline.getTerm().y);
        subInnerX2 = Geom2d.intersectionX;
        subInnerY2 = Geom2d.intersectionY;
        dD2 = Geom2d.parameterS;

        //1. mainInner1とsubInner1が一致し、mainInner2とsubInner2が一致する
        //2. 点と交点で距離が短い方で繋がる
        double x1, y1, z1, x2, y2;
        double ddx = subInnerX1 - mainInnerX1;
        double ddy = subInnerY1 - mainInnerY1;
        double ddsq1 = ddx * ddx + ddy * ddy;
        ddx = subInnerX2 - mainInnerX2;
        ddy = subInnerY2 - mainInnerY2;
        double ddsq2 = ddx * ddx + ddy * ddy;

        // Both endpoints touch the other segment, so the edges meet and there is no gap.
        if(ddsq1 < TOLERANCE * TOLERANCE && ddsq2 < TOLERANCE * TOLERANCE){
            return;
        }

        // The gap is taken from whichever endpoint is closer without touching, e.g. ddsq1 = 0.25
        // and ddsq2 = 1.0 picks endpoint 1 (gap 0.5), while ddsq1 = 0 and ddsq2 = 4 picks endpoint
        // 2 (gap 2).
        if(ddsq2 < TOLERANCE * TOLERANCE ||
            (ddsq1 >= TOLERANCE * TOLERANCE && ddsq1 <= ddsq2)){
            //1が垂線
            x1 = mainInnerX1;
            y1 = mainInnerY1;
            z1 = mainInnerZ1;
            x2 = subInnerX1;
            y2 = subInnerY1;
        } else {
            //2が垂線またはsubInner1がない
            x1 = mainInnerX2;
            y1 = mainInnerY2;
            z1 = mainInnerZ2;
            x2 = subInnerX2;
            y2 = subInnerY2;
        }
        ddx = x2 - x1;
        ddy = y2 - y1;
        ddD = Math.sqrt(ddx * ddx + ddy * ddy);

        if(ddD < TOLERANCE){
            Chk.wrt("SHPPolygonInterspace0Action::process05 TOLERANCE return for ddD=" + ddD);
            return;
        }

        double minDistance = shpPolygonInterspace0Dialog.getDistanceMin();
        double maxDistance = shpPolygonInterspace0Dialog.getDistanceMax();

        // Both limits are exclusive: with a minimum of 0.1 and a maximum of 0.5, a gap of exactly
        // 0.1 or 0.5 is dropped.
        if(ddD <= minDistance){ return; }

        if(ddD >= maxDistance){ return; }


        //すでに登録済みの場合は無視
        boolean existCondition = false;
        if(tile.hasSameSegment(x1, y1, x2, y2, existCondition, true) == true){
            return;
        }

        // The gap is recorded before it is listed, so a later edge that finds the same link
        // returns at the hasSameSegment check.
        tile.addSegment(x1, y1, z1, x2, y2, z1, null);

        //線分用Polyline作成
        Polyline3d addPolyline = new Polyline3d(2);
        addPolyline.add(x1, y1, z1);
        addPolyline.add(x2, y2, z1);

        //点データ
        Point3d point3d = new Point3d(x1, y1, z1);

            
	    // The gap is shown in metres and again times 1000 in millimetres, e.g. 0.0123 m also
	    // appears as 12.3 mm.
	    String infoCSV = shpPolyline.getFileName() + " 近接" +
            " 距離=" + Fmt.fmt(ddD, 6) + "m (" +
            Fmt.fmt(ddD * 1000.0, 3) + "mm)";
  
        String line = infoCSV + " " + Fmt.getCoord(x1, y1, z1, false);

        arrayList.add(new DataSet(line, addPolyline, point3d, ddD));
    }

    ////////////////////////////////////////////////////////////////////////

    private class DataSet implements Comparable{
        String string;
        Polyline3d polyline3d;
        Point3d point3d;
        double distance;

        DataSet(String string, Polyline3d polyline3d,
            Point3d point3d, double distance){

            this.string = string;
            this.polyline3d = polyline3d;
            this.point3d = point3d;
            this.distance = distance;
        }

        //distanceが小さい順にソート
        public int compareTo(Object object){
            DataSet target = (DataSet)object;
            if(distance < target.distance){
                return -1;
            }
            else if(distance > target.distance){
                return 1;
            }
            return 0;
        }
    }

}//_class
