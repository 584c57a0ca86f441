/*
 * Copies the acquisition year-month from an old DM tile onto the matching elements of a new DM
 * tile that has the same file name, for use when both DMs cover the same area. processDialog
 * gathers the folders and options in a dialog and checks that the folders exist. process00 then
 * runs process01, process02, process03 and process04 in turn, reading each pair of tiles,
 * comparing points and then polylines, and reporting counts. New tiles come either from a folder
 * of dm/kih files, with optional saving to an output folder, or from the DM data already open in
 * the application, which is only changed in memory. The counter consecutiveConfirm is shared by
 * processTuple and processPolyline0 and is reset for each tile pair.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 新DMに対する取得年月を更新。新旧DMとも同一地域時に使用する。
 */
public class DMOldNewGetDateAction extends WelraTroAction{

    private static final long serialVersionUID = 1L;
    private final static String MENU_NAME = "新DMの取得年月を更新";

    /**
     * Passed as the per-tile count to both PointChecker and CheckSegmentTile when the search
     * structures for the reference DM are built.
     */
    private final static int POINT_PER_TILE = 30;

    /** 新DMの取得年月を更新 */
    private DMOldNewGetDateDialog dmOldNewGetDateDialog;

    /**
     * Only forwards the menu name, license flag and mediator to the base action; the dialog is
     * created later, on first use in processDialog.
     */
    public DMOldNewGetDateAction(boolean hasLicense, AppMediator appMediator) {
        super(MENU_NAME, hasLicense, appMediator);
        
    }

    @Override
    public boolean processDialog() {
        // Called before anything else so the base class measurement starts fresh before process02
        // sets measureCountAll, measureCountCurrent and measureString0 for each tile.
        super.measureInitialize();

        // The license option can switch hasLicense on but never off; without a license the run
        // still goes on after the warning, and process04 passes !hasLicense to
        // DMSaveAction.process3 when saving.
        if( AppOpt.isLicenseOK() ) hasLicense = true;
        if(hasLicense == false){
            appMediator.showWarningDialog(MENU_NAME,
                  "ライセンスが設定されていないので一部の情報しか保存しません");
            hasLicense = false;
        }

        appMediator.getLandReport();
        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built, packed and centred only the first time; later runs reuse it and
        // only call initialize again.
        if( dmOldNewGetDateDialog == null){
            dmOldNewGetDateDialog = new DMOldNewGetDateDialog(DMOldNewGetDateAction.MENU_NAME,
                    appMediator );
            dmOldNewGetDateDialog.initialize();
            dmOldNewGetDateDialog.pack();
            dmOldNewGetDateDialog.setLocationToCenter(landFrame);
        }
        else{
            dmOldNewGetDateDialog.initialize();
        }

        dmOldNewGetDateDialog.setVisible(true);

        // Returns false when the dialog was closed without OK, so no folder is checked.
        if( dmOldNewGetDateDialog.isOK() == false) return false;

        /** 開いているチェックはパスする */
        String pathSource = null;
        // When the new DM is already open in the application, its data comes from appMediator, so
        // the source and output folders are neither needed nor checked.
        if( dmOldNewGetDateDialog.isNewIsOpend() == false){
            /** 新DM検査フォルダ */
            pathSource =  dmOldNewGetDateDialog.getInputDmNew();
            File dmDir = new File(pathSource);
            if( dmDir.exists() == false){
                appMediator.showWarningDialog(MENU_NAME,
                    "フォルダ[" + dmDir.getAbsolutePath()  + "]がありません");
                return false;
            }
        }

        /** DM更新の参照フォルダ DMフォルダ*/
        String pathRef = dmOldNewGetDateDialog.getInputDmOld();
        // The old (reference) DM folder is checked in both modes because every new tile is matched
        // against a file in it.
        File dmDir = new File(pathRef);
        if( dmDir.exists() == false){
            appMediator.showWarningDialog(MENU_NAME,
                    "フォルダ[" + dmDir.getAbsolutePath()  + "]がありません");
            return false;
        }

        /** 新DM検査結果保存フォルダ DMフォルダ*/
        if( dmOldNewGetDateDialog.isNewIsOpend() == false){
            String pathDest= dmOldNewGetDateDialog.getOutputDmNew();
            File dmDirTo = new File(pathDest);
            if( dmDirTo.exists() == false){
                appMediator.showWarningDialog(MENU_NAME,
                        "フォルダ[" + dmDirTo.getAbsolutePath()  + "]がありません");
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean process00(CheckInfo checkInfoDummy, CheckInfo checkInfo, GeoStateEdit geoStateEdit) {
        // The first CheckInfo argument is ignored; every change entry goes to the second one, and
        // true is returned however many tiles were updated.
        process01(checkInfo, geoStateEdit);
        return true;
    }

    public void process01(CheckInfo checkInfo, GeoStateEdit geoStateEdit) {

        // Both stay null when the new DM is open; process02 then does not read dmDir, and a null
        // dmDirTo stops process04 from saving.
        File dmDir = null;
        File dmDirTo = null;

        /**
         * 新DMが開いていない場合
         */
        if( dmOldNewGetDateDialog.isNewIsOpend() == false){
            // Same existence checks as in processDialog; a missing folder shows a warning and
            // stops before any tile is read.
            String pathSource = dmOldNewGetDateDialog.getInputDmNew();
            dmDir = new File(pathSource);
            if( dmDir.exists() == false){
                appMediator.showWarningDialog(MENU_NAME,
                    "フォルダ[" + dmDir.getAbsolutePath()  + "]がありません");
                return;
            }
        }

        /** 参照フォルダ DMフォルダ*/
        String pathRef = dmOldNewGetDateDialog.getInputDmOld();
        File dmDirRef = new File(pathRef);
        if( dmDirRef.exists() == false){
            appMediator.showWarningDialog(MENU_NAME,
                    "フォルダ[" + dmDirRef.getAbsolutePath()  + "]がありません");
            return;
        }

        /** 更新済みの保存フォルダ DMフォルダ*/
        if( dmOldNewGetDateDialog.isNewIsOpend() == false){
            String pathDest= dmOldNewGetDateDialog.getOutputDmNew();
            dmDirTo = new File(pathDest);
            if( dmDirTo.exists() == false){
                appMediator.showWarningDialog(MENU_NAME,
                        "フォルダ[" + dmDirTo.getAbsolutePath()  + "]がありません");
                return;
            }
        }

        process02(dmDir, dmDirRef, dmDirTo, checkInfo, geoStateEdit);
    }
    /**
     * 図郭ファイルのリスト取得
     */
    private void process02(File dmDirNew, File dmDirRef, File dmDirTo,
            CheckInfo checkInfo, GeoStateEdit geoStateEdit) {

        LandReport landReport = appMediator.getLandReport();
        if( dmOldNewGetDateDialog.isNewIsOpend() == false){
            // Folder mode: every entry in the new DM folder is visited, but only names with a dm
            // or kih extension are compared.
            File[] fileList = dmDirNew.listFiles();
            if( fileList == null || fileList.length == 0){
                appMediator.showWarningDialog(MENU_NAME,
                    "フォルダ[" + dmDirNew.getAbsolutePath() + "]にはファイルがありません");
                return;
            }

            List<DMData> dmlist = new ArrayList<DMData>(fileList.length);
            // measureCountAll counts every directory entry, not only DM files, so progress runs
            // over the whole listing.
            measureCountAll = fileList.length;
            for(int i = 0; i < fileList.length; i++){
                measureCountCurrent = i;
                String fileName = fileList[i].getName();

                if( StringUtil.isSameExtension(fileName, "dm") ||
                        StringUtil.isSameExtension(fileName, "kih") ){
                    measureString0 = fileName;
                    process03(null, fileList[i], dmDirRef, dmDirTo, checkInfo, geoStateEdit);
                }
            }
        }
        /** 新DMが開いている場合 */
        else{
            // Open mode: each loaded DMData is updated in memory and passed with a null file. A
            // null array ends the run without a warning.
            DMData[] dmDataArray = appMediator.getDmDataArray();
            if(dmDataArray == null){
                return;
            }

            measureCountAll= dmDataArray.length;
            for(int i = 0; i < dmDataArray.length; i++){
                measureCountCurrent = i;
                measureString0 = dmDataArray[i].getFileName();
                process03(dmDataArray[i], null, dmDirRef, dmDirTo, checkInfo, geoStateEdit);
            }
        }
    }

    /**
     * 対象図郭と同じ図郭を探して比較
     */
    private void process03(DMData dmData, File dmFileCur, File dmRef, File dmFileTo,
            CheckInfo checkInfo, GeoStateEdit geoStateEdit){

        LandReport landReport = appMediator.getLandReport();
        // The reference folder is listed again for every new tile, so N new tiles against M
        // reference files cost N listings and up to N×M name comparisons.
        File[] fileListRef = dmRef.listFiles();

        if( fileListRef == null || fileListRef.length  == 0){
            landReport.report(Reportable.WARNING,
                    "フォルダ[" + dmRef.getAbsolutePath() +
                        "]にはファイルがありません");
            return;
        }

        /** 対象図郭を探す */
        String fileNameSource = dmData != null ? dmData.getFileName() : dmFileCur.getName();
        for(int i = 0; i < fileListRef.length; i++){

            /**
             * 図郭ごとに更新
             */
            if( fileListRef[i].getName().compareToIgnoreCase( fileNameSource) == 0){

                process04(dmData, dmFileCur, fileListRef[i], dmFileTo, checkInfo, geoStateEdit);
                return;
            }
        }
        // Reached only when no reference file matched; the tile is skipped with a warning and is
        // not saved.
        landReport.report(Reportable.WARNING,
                "フォルダ[" + dmRef.getAbsolutePath() +
                    "]には" + fileNameSource + "がありません");
    }

    /**
     * 同じ図郭と判定できた場合、新DMのデータを更新。
     */
    private void process04(DMData dataCur, File fileCur, File fileRef,
            File dirTo, CheckInfo checkInfo, GeoStateEdit geoStateEdit){
        LandReport landReport = appMediator.getLandReport();
        DMData dataSource =  dataCur;
        // In folder mode the new tile is read from disk here; if reading yields null the tile is
        // skipped without a report.
        if( dataSource == null){
            dataSource = DMReadAction.createDmData(fileCur, appMediator);
            if( dataSource == null) return;
        }

        /* 参照となる既存の新DMを生成 */
        DMData dataRef = DMReadAction.createDmData(fileRef, appMediator);
        // An unreadable reference tile is skipped the same way, before any element is compared.
        if( dataRef == null ) return;

        // consecutiveConfirm counts the date changes for this tile pair and is also used as the
        // entry number in checkInfo, so numbering restarts at 1 for each tile.
        consecutiveConfirm = 0;

        /* 点と線分を比較 */
        processTuple(dataSource, dataRef, checkInfo, geoStateEdit); //点
        // Runs after the point pass on the same dataSource and shares the counter, so polyline
        // entries continue the numbering after the point entries.
        processPolyline0(dataSource, dataRef, checkInfo, geoStateEdit); //線分

        /* 報告と保存 */
        String name = "対象 " + ((dataCur != null) ? dataCur.getFileName() :  fileCur.getAbsolutePath());
        landReport.report(Reportable.REPORT, name);
        landReport.report(Reportable.REPORT, "参照 " +  fileRef.getAbsolutePath());
        // Reported as GOODNEWS only when at least one date changed, otherwise as a plain report.
        if( consecutiveConfirm == 0 ){
            landReport.report(Reportable.REPORT,
                        " 取得年月を変更した要素の数=" + consecutiveConfirm);
        }
        else{
            landReport.report(Reportable.GOODNEWS,
                        " 取得年月を変更した要素の数=" + consecutiveConfirm);
        }

        // dirTo is non-null only in folder mode, where fileCur is set and gives the output name,
        // e.g. dirTo/AB12.dm. The file is saved if anything changed, or in any case when the
        // save-only-changed option is off.
        if( dirTo != null &&
                ( consecutiveConfirm > 0 || dmOldNewGetDateDialog.isSaveOnlyChanged() == false)){
            /* 変更があるか保存する場合 */
            DMSaveAction.process3(dataSource, new File(dirTo, fileCur.getName()),
                null, !hasLicense, appMediator);
        }
    }

    /**
     * 点要素による比較
     *
     * 更新対象の新DMの点に近い点を参照DMで探す
     */
    private void processTuple(DMData dmDataCur, DMData dmDataRef,
            CheckInfo checkInfo, GeoStateEdit geoStateEdit){

        LandReport landReport = appMediator.getLandReport();
        PointChecker pointChecker = createPointChecker(dmDataRef);
        // Null means the reference tile has no point-type elements; the point pass then does
        // nothing and reports no point counts.
        if( pointChecker == null) return;

        int numAtSame = 0;
        int numAtDiff = 0;

        // The attribute string must match only when this option is set; record type and class code
        // must always match.
        boolean isCheckAttribute = dmOldNewGetDateDialog.isDiffAttribute();
        ArrayList<Point3s> pointList = new ArrayList<>(10);
        Object[] dataCurArray= dmDataCur.getElementArray();

        for(int j = 0; j < dataCurArray.length; j++){
            if( dataCurArray[j] instanceof DMTuple == false) continue;
            DMTuple dmTupleCur = (DMTuple)dataCurArray[j];
            double x= dmTupleCur.getCoordX();
            double y= dmTupleCur.getCoordY();
            double z= dmTupleCur.getCoordZ();
            // Reference points near the current point's coordinates are collected into pointList;
            // num is how many of its entries are candidates.
            int num = pointChecker.pickPoint3dArray(x, y, z, pointList);
            // The first candidate that passes all filters decides the outcome, because both the
            // same-date path and the changed-date path break, so each current point is counted at
            // most once.
            for(int i = 0; i < num; i++){
                // createPointChecker registered each reference DMTuple as the source object of its
                // point, which is what is read back here.
                DMTuple dmTupleRef = (DMTuple)pointList.get(i).getSource();

                if( dmTupleCur.getRecordType() != dmTupleRef.getRecordType() ) continue;
                if(  dmTupleCur.getClassCode() != dmTupleRef.getClassCode() ) continue;

                if( isCheckAttribute == true &&
                        dmTupleCur.getAttributeString().compareTo(dmTupleRef.getAttributeString()) != 0 ) {
                    continue;
                }

                /** 方向・注記の比較 */
                if( dmTupleCur.getRecordType() == 6 &&
                        !((DMDirection)dmTupleCur).isSamePoints((DMDirection)dmTupleRef) ){
                        /* 方向 */
                        continue;
                }
                else if( dmTupleCur.getRecordType() == 7 &&
                        !((DMAnnotation)dmTupleCur).isSame((DMAnnotation)dmTupleRef) ){
                        /* 注記 */
                        continue;
                }
                /** 変更する */
                String dateCur = dmTupleCur.getDateGet();
                String dateRef = dmTupleRef.getDateGet();
                // Dates are compared as strings; identical text counts as already up to date and
                // is only counted.
                if( dateCur.compareTo(dateRef) == 0){
                    /* 同じならチェックをパス */
                    numAtSame ++;
                    break;
                }
                Chk.wrt("DMOldNewGetDate::processTuple find diff [" + dateCur + "] [" + dateRef +"]");

                // With an edit state, the tuple's current state is stored into its pre-state
                // before the date is overwritten, and the tuple is attached to the checkInfo
                // entry; without one the entry carries only the point.
                if( geoStateEdit != null)  dmTupleCur.storeState(geoStateEdit.getPreState());
                dmTupleCur.setDateGet(dateRef);
                this.consecutiveConfirm ++;
                Point3d pick = new Point3d(x, y, z);
                String msg = dmDataCur.getFileName() + " 取得年月を[" + dateCur + "]から[" + dateRef + "]に変更 " + DMInfo.getMessage(dmTupleCur);
                checkInfo.addInfo(this.consecutiveConfirm, msg,
                        geoStateEdit != null ? dmTupleCur : null, pick);
                numAtDiff ++;
                break;
            }
        }

        // Only points that found a matching candidate are counted here; unmatched points appear in
        // none of the three counts.
        landReport.report(Reportable.REPORT, dmDataCur.getFileName() +
                        " 同じと判定した面・線以外の数=" + (numAtSame + numAtDiff));
        landReport.report(Reportable.REPORT, dmDataCur.getFileName() +
                "   取得年月を変更した数=" + numAtDiff);
        landReport.report(Reportable.REPORT, dmDataCur.getFileName() +
                "   取得年月を変更する必要がなかった数=" + numAtSame);
    }

    /**
     * 線分による比較
     */
    private void processPolyline0(DMData dataCur, DMData dataRef,
            CheckInfo checkInfo, GeoStateEdit geoStateEdit ){

        LandReport landReport = appMediator.getLandReport();
        CheckSegmentTile segmentChecker = createCheckSegmentTile(dataRef);

        // Null means the reference has no polylines, so no line is compared.
        if( segmentChecker == null) return;

        // Record type must match only with the E1/E2 option; figure kind, hidden kind and
        // attributes are each optional filters, while class code always applies.
        boolean isCheckTypeE1E2Each = dmOldNewGetDateDialog.isTypeE1E2Each();
        boolean isCheckDiffFigure = dmOldNewGetDateDialog.isDiffFigure();
        boolean isCheckDiffHide = dmOldNewGetDateDialog.isDiffHidden();
        boolean isCheckAttribute = dmOldNewGetDateDialog.isDiffAttribute();

        int numAtSame = 0;
        int numAtDiff = 0;
        ArrayList<DMPolyline> checkSegmentList = new ArrayList<>(10);
        Object[] objectArray = dataCur.getElementArray();

        double delta = 0.00001;
        for(int j = 0; j < objectArray.length; j++){

            if( objectArray[j] instanceof DMPolyline == false) continue;

            DMPolyline segCur = (DMPolyline)objectArray[j];
            // Polylines with fewer than 2 vertices have no first segment to locate and are
            // skipped.
            if( segCur.getCount() < 2) continue;

            double[] x = segCur.getX();
            double[] y = segCur.getY();
            segCur.getZ();
            // The lookup point is the midpoint of the first segment, e.g. vertices (100, 200) and
            // (102, 204) give (101, 202), and the search box extends 0.00001 from it in x and y.
            double xp = (x[0] + x[1]) *0.5;
            double yp = (y[0] + y[1]) *0.5;

            double minx = xp - delta;
            double miny = yp - delta;
            double maxx = xp + delta;
            double maxy = yp + delta;

            // Reference polylines found in the tile table for that box are placed in
            // checkSegmentList; num is how many of them are candidates.
            int num = segmentChecker.pickSource(minx, miny, maxx, maxy, checkSegmentList);

            for(int i = 0; i < num; i++){

                DMPolyline segmentRef = checkSegmentList.get(i);

                if( isCheckTypeE1E2Each == true){
                    if( segCur.getRecordType() !=  segmentRef.getRecordType() ) continue;
                }

                /* 素地線はクラスコードで判断 */
                if( segCur.getClassCode() != segmentRef.getClassCode() ) continue;

                /* 面の有無の比較ON */
                if( isCheckDiffFigure == true &&
                        segCur.getFigureKind() != segmentRef.getFigureKind() ){
                    continue;
                }
                /* 隠の有無と種類の比較ON */
                if( isCheckDiffHide == true &&
                        segCur.getHiddenKind() != segmentRef.getHiddenKind() ){
                    continue;
                }
                /* 属性コード・属性値の比較 */
                if( isCheckAttribute == true &&
                        segCur.getAttributeString().compareTo(segmentRef.getAttributeString()) != 0 ) {
                    continue;
                }

                /*
                 * 点による比較 */
                if( processPolyline1(segCur, segmentRef) == false ) continue;

                /** 変更する */
                String dateCur = segCur.getDateGet();
                String dateRef = segmentRef.getDateGet();
                if( dateCur.compareTo(dateRef) == 0){
                    /* 同じならチェックをパス */
                    numAtSame ++;
                    break;
                }
                // As in processTuple, the prior state is stored only when an edit state is
                // supplied, before the date is replaced.
                if( geoStateEdit != null)  segCur.storeState(geoStateEdit.getPreState());
                segCur.setDateGet(dateRef);
                this.consecutiveConfirm ++;
                String msg = dataCur.getFileName() + " 取得年月を[" + dateCur + "]から[" + dateRef + "]に変更 " + DMInfo.getMessage(segCur);
                // The entry is located at segCur.getReferPoint(true) rather than at the midpoint
                // used for the lookup.
                checkInfo.addInfo(this.consecutiveConfirm, msg,
                        geoStateEdit != null ? segCur : null, segCur.getReferPoint(true));
                numAtDiff ++;
                break;
            }
        }
        landReport.report(Reportable.REPORT,
                dataCur.getFileName() + " 同じと判定した面・線の数=" + (numAtSame + numAtDiff));
        landReport.report(Reportable.REPORT,
                dataCur.getFileName() + "   取得年月を変更した数=" + numAtDiff);
        landReport.report(Reportable.REPORT,
                dataCur.getFileName() + "   取得年月を変更する必要がなかった数=" + numAtSame);
    }

    /**
     * 線分同士が同じ線であるかチェック。
     *
     * 交点のつなぎに移動したときは、同じ点が複数ある場合がある
     *
     * ・点数が同じ
     * ・点の座標をチェック
     *
     * @return true 重なっているか途切れずにつながっている
     */
    private boolean processPolyline1(DMPolyline segCur, DMPolyline segmentRef){

        LandReport landReport = appMediator.getLandReport();

        int cntCur = segCur.getCount();
        int cntRef = segmentRef.getCount();
        // Unequal vertex counts reject the pair at once, e.g. a 5-point line never matches a
        // 6-point line even where they overlap.
        if( cntCur != cntRef) return false;
        // Both vertex counts and coordinate arrays go to Geom3d.isPointOnSegment with both flags
        // true, and its result is returned unchanged.
        return Geom3d.isPointOnSegment(cntCur, segCur.getX(), segCur.getY(), segCur.getZ(),
                cntRef, segmentRef.getX(), segmentRef.getY(), segmentRef.getZ(),
                true, true);
    }
    /**
     * 円による点検索処理作成
     */
    private PointChecker createPointChecker(DMData dmData){

        LandReport landReport = appMediator.getLandReport();
        Object[] objectArray = dmData.getElementArray();

        // The reference tile's sheet rectangle, cloned, sets the region the point search covers.
        Rect2d regionCheck = (Rect2d)dmData.getSheetRect().clone();

        /*
         * 検索の構築
         */
        PointChecker pointChecker = new PointChecker(regionCheck, 1000, POINT_PER_TILE);
        for(int j = 0; j < objectArray.length; j++){
            // Only DMTuple elements are added, each with itself as the source object that
            // processTuple reads back from pointList.
            if( objectArray[j] instanceof DMTuple){
                DMTuple dmTuple = (DMTuple)objectArray[j];
                pointChecker.addPoint(dmTuple.getCoordX(), dmTuple.getCoordY(), dmTuple.getCoordZ(), dmTuple,
                        true);
            }
        }
        // An empty checker is reported with the tile's full name and replaced by null, so
        // processTuple compares nothing.
        if( pointChecker.getPointCount() == 0){
            landReport.report(Reportable.WARNING,
                 dmData.getFullName() + "には円・円弧・点・方向・注記がありません");
            return null;
        }
        return pointChecker;
    }

    /**
     * 　線分の端点同士の重複チェック
     *
     *　テーブルを作成
     */
    private CheckSegmentTile createCheckSegmentTile(DMData dmData){

        LandReport landReport = appMediator.getLandReport();

        Rect2d regionCheck = (Rect2d)dmData.getSheetRect().clone();

        /*
         * 線分同士のつなぎ目をチェック　タイルを構築
         */
        int countSegment = dmData.getVertexCount(false);
        CheckSegmentTile checkSegmentTile = new CheckSegmentTile(
                regionCheck, countSegment, POINT_PER_TILE);

        Object[] segmentArray = dmData.getPolylineArray();
        // The table is built before this check; a null polyline array produces a warning and null,
        // so processPolyline0 compares nothing.
        if( segmentArray == null){
            landReport.report(Reportable.WARNING,
                    dmData.getFullName()  + "には面・線がありません");
            return null;
        }

        for(int i = 0; i < segmentArray.length; i++){
            // Each element is cast to DMPolyline and added with its own coordinate arrays; the
            // polyline itself is the object pickSource later returns.
            DMPolyline dmPolyline = (DMPolyline)segmentArray[i];
            checkSegmentTile.addPolyline(dmPolyline.getCount(),
                    dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),
                    dmPolyline);
        }
        return checkSegmentTile;
    }

}
