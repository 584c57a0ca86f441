/*
 * Checks the upper and lower edge lines of projection features in DM data, class code by class
 * code, and writes each finding into CheckInfo lists. processDialog or initializeDialog first
 * counts polylines per class code and builds the option dialog. process00 then hands control down
 * through process01, process02 and process03, which runs each check the dialog enables in a fixed
 * order. Most checks build temporary NetWork, PointChecker or CheckSegmentTile indexes from lines
 * of one figure-kind pair, and may also skip endpoints that lie on class code 9999 lines. The
 * counters consecutiveChecked and consecutiveConfirm are shared by many methods and reset only at
 * set points. The direction check can reverse polylines in place after saving their prior state in
 * a GeoStateEdit.
 */
package ixdefen.main.dm;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.check.TextPlacing;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMNetworkUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3i;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.TINMediator;
import ixdefen.net.NetLink;
import ixdefen.net.NetLinkUtil;
import ixdefen.net.NetNode;
import ixdefen.net.NetPath;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetUtil;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Counter;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

//###########################################################
//  Public class
//###########################################################
public class DMProjectionCheckAction extends WelraTroAction {
    private static final long serialVersionUID = 1L;
 
    /**
     * Serves as the action name given to the superclass, as the dialog title and as the title of
     * the no-data message.
     */
    public  static final String MENU_NAME = "射影部チェック";

    /**
     * Built on first use and then reused, so its settings and window position last between runs.
     * process02 and process03 read it without a null check, so processDialog or initializeDialog
     * must have run before the process chain.
     */
    private DMProjectionCheckDialog dmProjectionCheckDialog;

//###########################################################
//  Public constructor
//###########################################################
    public DMProjectionCheckAction(AppMediator appMediator){
        // Registers the menu name and the shared mediator with the superclass; every other method
        // reaches the data, dialogs and report panel through appMediator.
        super(MENU_NAME, appMediator); 
    }


//###########################################################
//  Public method
//###########################################################

    @Override
    public boolean processDialog(){
        // Returns true only when DM data exist and the user confirms the dialog; it returns false
        // on cancel or when there is no data. The superclass measureInitialize runs before
        // anything else, as it also does in initializeDialog.
        super.measureInitialize();
        ArrayList dmMediatorListForCheck =
                                    appMediator.getDmMediatorListForCheck();
        // A null list and an empty list are treated alike and lead to the message dialog in the
        // else branch.
        if(dmMediatorListForCheck != null && dmMediatorListForCheck.size() > 0){
            // The report panel is brought forward before the dialog opens, so the results of the
            // run that follows are in view.
            appMediator.popReportPanel();

            // Each array has one slot per class code from 0 to 9999; countClassCode fills them
            // with polyline counts so the dialog can show which codes occur in the 2D and 3D data.
            int[] countClassCode2d = new int[10000];
            int[] countClassCode3d = new int[10000];

            //初期化
            countClassCode(countClassCode2d, countClassCode3d);

            LandFrame landFrame = appMediator.getLandFrame();
            boolean isExtendDm  = appMediator.isExtendDm();
            // On the first call the dialog is built with no setup file, packed and centred on the
            // main frame. Later calls only reload the fresh counts, so the user's earlier choices
            // and the window position stay.
            if(dmProjectionCheckDialog == null){
                dmProjectionCheckDialog
                    = new DMProjectionCheckDialog(
                                     MENU_NAME,
                                     countClassCode2d,
                                     countClassCode3d,
                                     isExtendDm,
                                     null,              //setupFile
                                     landFrame,
                                     appMediator);
                // The same count arrays go to both the constructor and initialize, so a new dialog
                // gets the same setup that a reused one gets in the else branch.
                dmProjectionCheckDialog.initialize(countClassCode2d,
                                                   countClassCode3d,
                                                   isExtendDm);
                dmProjectionCheckDialog.pack();
                dmProjectionCheckDialog.setLocationToCenter(landFrame);
            }else{
                dmProjectionCheckDialog.initialize(countClassCode2d,
                                                   countClassCode3d,
                                                   isExtendDm);
            }
            // isOK is read as soon as show returns, so the dialog is expected to block until the
            // user closes it.
            dmProjectionCheckDialog.show();
            if(! dmProjectionCheckDialog.isOK()){
                return false;
            }
            // Clears the status bar with null once the user has confirmed, before the checks run.
            appMediator.messageToStatusbar(null);
            return true;
        }else{
            // When no DM data are loaded, the user gets a message dialog with a help key instead
            // of the option dialog, and the action ends with false.
            String title   = MENU_NAME;
            String message = "DMデータがありません";
            OkHelpDialog.showDialog(title,
                                    message,
                                    "DMProjectionCheckDialog",
                                    appMediator.getLandFrame());
            return false;
        }
    }

/**
 * 設定ファイルを指定してダイアログオブジェクトを初期化
 */
void initializeDialog(File setupFile, Reportable reportable){
    // Prepares the same dialog as processDialog but takes its settings from a setup file, and
    // never shows it. With no DM data it returns quietly, without the message that processDialog
    // shows.
    super.measureInitialize();
    ArrayList dmMediatorListForCheck =
                                appMediator.getDmMediatorListForCheck();
    if(dmMediatorListForCheck == null || dmMediatorListForCheck.size() <= 0){
        return;
    }
    int[] countClassCode2d = new int[10000];
    int[] countClassCode3d = new int[10000];
    // Counts must be fresh before the dialog is built or initialised, because both steps take the
    // per-class arrays.
    countClassCode(countClassCode2d, countClassCode3d);
    boolean isExtendDm  = appMediator.isExtendDm();
    // A first-time dialog gets the setup file in its constructor. An existing one is
    // re-initialised and then told through updateIni to reload its settings from the given file.
    if(dmProjectionCheckDialog == null){
        LandFrame landFrame = appMediator.getLandFrame();
        dmProjectionCheckDialog
            = new DMProjectionCheckDialog(
                             MENU_NAME,
                             countClassCode2d,
                             countClassCode3d,
                             isExtendDm,
                             setupFile,
                             landFrame,
                             appMediator);
        dmProjectionCheckDialog.initialize(countClassCode2d,
                                          countClassCode3d,
                                          isExtendDm);
        dmProjectionCheckDialog.pack();
        dmProjectionCheckDialog.setLocationToCenter(landFrame);
    }else{
        dmProjectionCheckDialog.initialize(countClassCode2d,
                                          countClassCode3d,
                                          isExtendDm);
        // updateIni runs after initialize, so values read from the file take the place of whatever
        // initialize has just set.
        dmProjectionCheckDialog.updateIni(true,
                                                 setupFile);
    }
}

//***********************************************************
//  Public method override from checkAction
//***********************************************************
    @Override
    public boolean process00(CheckInfo checkInfoFile,
                             CheckInfo checkInfoLayer,
                             CheckInfo originalCheckInfo,
                             Rect3d boundingBox,
                             GeoStateEdit geoStateEdit){
        // The file-level CheckInfo is the collector for findings and the layer-level one for
        // warnings. The result is always true, whatever the checks find.
        process01(checkInfoFile,
                  checkInfoLayer,
                  originalCheckInfo,
                  geoStateEdit);
        return true;
    }

//-----------------------------------------------------------
//  For DM check
    public void process01(CheckInfo infomation,
                          CheckInfo warning,
                          CheckInfo originalCheckInfo,
                          GeoStateEdit geoStateEdit){
        // Passes the same four arguments on unchanged; the public entry point stays separate from
        // the private work in process02.
        process02(infomation,
                  warning,
                  originalCheckInfo,
                  geoStateEdit);
    }

//***********************************************************
//  Private method
//***********************************************************
//-----------------------------------------------------------
    private void process02(CheckInfo infomation,
                           CheckInfo warning,
                           CheckInfo originalCheckInfo,
                           GeoStateEdit geoStateEdit){
        // Runs every enabled check first, so that appendStatusOK can then add status lines built
        // from the dialog's OK-list CSV into the information and warning collectors.
        process03(infomation,
                  originalCheckInfo,
                  geoStateEdit);
        CheckedReadAction.appendStatusOK(infomation,
                dmProjectionCheckDialog.getOkListCsv(), 
                warning,
                appMediator);
    }

//-------------------------------------------------------------------
//  For DM check
    private void process03(CheckInfo result,
                           CheckInfo originalCheckInfo,
                           GeoStateEdit geoStateEdit){
        // Every check reads this same array, taken once here from the mediator; without data
        // nothing is checked, and process02 still adds its status lines.
        DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
        if(dmDataArray == null){
            return;
        }

        // The defaults 11 and 12 serve as the upper and lower figure kinds, and are replaced by
        // the dialog's values only when it reports that the figure kind is not normal.
        int figureKindUp   = 11;
        int figureKindDown = 12;
        if(! dmProjectionCheckDialog.isFigureKindIsNormal()){
            figureKindUp   = dmProjectionCheckDialog.getFigureKindUp();
            figureKindDown = dmProjectionCheckDialog.getFigureKindDown();
        }
        // The class code 9999 tile is built only when the dialog asks to skip boundaries.
        // Otherwise the checks receive null, and only the sheet rectangle excuses an endpoint.
        CheckSegmentTile checkSegmentTile9999 = null;
        if(dmProjectionCheckDialog.isSkipBoundary()){
            checkSegmentTile9999 =
                    createCheckSegmentTile9999();
        }

        // The order below matters: the TIN display comes first, and the direction check can
        // reverse polylines in place, so every check after it sees the reversed geometry.
        if(dmProjectionCheckDialog.isShowTin()){
            processShowTin0(figureKindUp,
                            figureKindDown,
                            dmDataArray,
                            result,
                            originalCheckInfo,
                            geoStateEdit);
        }

        //  For DM, network checking
        if(dmProjectionCheckDialog.isCheckConnect()){
            // The connection check writes its findings into result, the file-level information
            // collector.
            processConnectNetwork0(figureKindUp,
                                   figureKindDown,
                                   dmDataArray,
                                   checkSegmentTile9999,
                                   result);
        }

        if(dmProjectionCheckDialog.isCheckClosed()){
            processClosed0(figureKindUp,
                           figureKindDown,
                           dmDataArray,
                           checkSegmentTile9999,
                           result);
        }

        //  For DM, polygon checking
        if(dmProjectionCheckDialog.isCheckRotation()){
            // Rotation findings go to result, while any reversal records go to originalCheckInfo,
            // and geoStateEdit collects the pre-reversal state of every line it changes.
            processRotation0(figureKindUp,
                             figureKindDown,
                             dmDataArray,
                             dmProjectionCheckDialog.isListupUnknown(),
                             dmProjectionCheckDialog.isReverseDirection(),
                             result,
                             originalCheckInfo,
                             geoStateEdit);
        }

        //  For DM, segment checking
        if(dmProjectionCheckDialog.isCheckOverlapTriple()){
            // The overlap check takes result as its work list and originalCheckInfo as the list it
            // actually writes to.
            processOverlapTriple0(figureKindUp,
                                  figureKindDown,
                                  dmDataArray,
                                  result,
                                  originalCheckInfo);
        }

        if(dmProjectionCheckDialog.isCheckSameTerminal()){
            // Arguments go in the same order as for the overlap check, so closed polylines are
            // reported into originalCheckInfo.
            processSameTerminal0(figureKindUp,
                                 figureKindDown,
                                 dmDataArray,
                                 result,
                                 originalCheckInfo);
        }

        if(dmProjectionCheckDialog.isCheckLowerTouchUpper()){
            // This check and the next one put their findings straight into result and receive the
            // shared boundary tile.
            processCheckLowerTouchUpper0(figureKindUp,
                                         figureKindDown,
                                         dmDataArray,
                                         checkSegmentTile9999,
                                         result);
        }

        if(dmProjectionCheckDialog.isCheckUpperAlone()){
            processCheckUpperAlone0(figureKindUp,
                                    figureKindDown,
                                    dmDataArray,
                                    checkSegmentTile9999,
                                    result);
        }

    }

//***********************************************************
//  上端線・下端線の端点が相手側の線上にあるかを調べる
//***********************************************************
    private void processConnectNetwork0(int figureKindUp,
                                        int figureKindDown,
                                        DMData[] dmDataArray,
                                        CheckSegmentTile checkSegmentTile9999,
                                        CheckInfo checkInfo){
        // The dialog fills one flag per class code. For each flagged code every DMData is checked
        // alone, so endpoints are only compared with lines in the same data set.
        boolean[] isCheckCodeArray = new boolean[10000];
        dmProjectionCheckDialog.getCheckConnectCode(isCheckCodeArray);
        for(int k=0; k<isCheckCodeArray.length; k++){
            if(!isCheckCodeArray[k]){
                continue;
            }
            for(int ii=0; ii<dmDataArray.length; ii++){
                processConnectNetwork1(figureKindUp,
                                       figureKindDown,
                                       dmDataArray[ii],
                                       k,
                                       checkSegmentTile9999,
                                       checkInfo);
            }
        }
    }

    private void processConnectNetwork1(int figureKindUp,
                                        int figureKindDown,
                                        DMData dmData,
                                        int classCode,
                                        CheckSegmentTile checkSegmentTile,
                                        CheckInfo checkInfo){
        // A data set without polylines adds nothing, and the other data sets are still checked for
        // this class code.
        DMPolyline[] dmPolylineArray   = dmData.getDmPolylineArray();
        if(dmPolylineArray == null){
            return;
        }
        Rect2d sheetRect               = dmData.getSheetRect();
        int vertexCount = dmData.getVertexCount(false);
        // Two networks are built for the same sheet, one from upper lines and one from lower
        // lines. Each gets its own clone of the sheet rectangle, sized by the data's vertex count.
        NetWork netWorkUp   = new NetWork((Rect2d)sheetRect.clone(),vertexCount);
        NetWork netWorkDown = new NetWork((Rect2d)sheetRect.clone(),vertexCount);
        for(int ii=0; ii<dmPolylineArray.length; ii++){

            // Lines of other class codes, and lines of this code whose figure kind is neither
            // upper nor lower, never enter either network.
            if(dmPolylineArray[ii].getClassCode() != classCode){
                continue;
            }

            int fig = dmPolylineArray[ii].getFigureKind();
            if(fig == figureKindUp){
                // Each polyline is added with its own DMPolyline as source, so a terminal node can
                // later be traced back to the line it came from.
                netWorkUp.addLink(dmPolylineArray[ii].getCount(),
                                  dmPolylineArray[ii].getX(),
                                  dmPolylineArray[ii].getY(),
                                  dmPolylineArray[ii].getZ(),
                                  dmPolylineArray[ii]);
            }else if(fig == figureKindDown){
                netWorkDown.addLink(dmPolylineArray[ii].getCount(),
                                    dmPolylineArray[ii].getX(),
                                    dmPolylineArray[ii].getY(),
                                    dmPolylineArray[ii].getZ(),
                                    dmPolylineArray[ii]);
            }
        }

        // Numbering of findings starts again for every pairing of data set and class code, so
        // entries from the upper and lower loops below share one series starting at 1.
        consecutiveChecked = 0;
        consecutiveConfirm = 0;

        //上端線の端点で、下端線上にも図郭上にも境界線上にもないもの
        NetNode[] terminalNodeUp = netWorkUp.getTerminalNode();
        // An upper endpoint is accepted when it lies on any lower link, on the sheet rectangle
        // edge, or on a class code 9999 line when that tile exists. Any other endpoint is
        // reported.
        if(terminalNodeUp != null){
            for(int ii=0; ii<terminalNodeUp.length; ii++){
                if(netWorkDown.isOnLink(terminalNodeUp[ii].getCoordX(),
                                      terminalNodeUp[ii].getCoordY())){
                    continue;
                }
                if(sheetRect.isOn(   terminalNodeUp[ii].getCoordX(),
                                     terminalNodeUp[ii].getCoordY())){
                    continue;
                }
                if(checkSegmentTile != null 
                           && checkSegmentTile.isOnSegment(
                                     terminalNodeUp[ii].getCoordX(),
                                     terminalNodeUp[ii].getCoordY())){
                    continue;
                }
                // hide is decided from the count before the increment, and addInfo gets the count
                // after it, so the first finding is numbered 1 and is judged with 0.
                boolean hide = AppOpt.hide(consecutiveChecked++);
                // The node source is the DMPolyline given to addLink above, which is why the cast
                // holds.
                DMPolyline sourcePolyline
                            = (DMPolyline)terminalNodeUp[ii].getSource();
                Point3d point3d = new Point3d(
                                terminalNodeUp[ii].getCoordX(),
                                terminalNodeUp[ii].getCoordY(),
                                terminalNodeUp[ii].getCoordZ());
                Polyline3d polyline3d = sourcePolyline.createPolyline3d();
                // The message joins the file name, a fixed phrase, the line's DMInfo description
                // and the coordinate, which Fmt formats according to hide.
                String msg = dmData.getFileName()
                            + " 射影部の下端上にない上端の端点 "
                            + DMInfo.getMessage(sourcePolyline,false)
                            + " "
                            + Fmt.getCoord(point3d, hide); 
                // When hide is true only the message is kept; the polyline, point and outline are
                // passed as null.
                checkInfo.addInfo(consecutiveChecked,
                                  msg,
                                  hide ? null : sourcePolyline, 
                                  hide ? null : point3d,
                                  hide ? null : polyline3d);
            }
        }

        //下端線の端点で、上端線上にも図郭上にも境界線上にもないもの
        NetNode[] terminalNodeDown = netWorkDown.getTerminalNode();
        // Mirrors the upper pass: lower endpoints are checked against the upper network, with the
        // same sheet-edge and boundary exemptions, and keep counting from where the upper pass
        // stopped.
        if(terminalNodeDown != null){
            for(int ii=0; ii<terminalNodeDown.length; ii++){
                if(netWorkUp.isOnLink(terminalNodeDown[ii].getCoordX(),
                                      terminalNodeDown[ii].getCoordY())){
                    continue;
                }
                if(sheetRect.isOn(   terminalNodeDown[ii].getCoordX(),
                                     terminalNodeDown[ii].getCoordY())){
                    continue;
                }
                if(checkSegmentTile != null 
                           && checkSegmentTile.isOnSegment(
                                     terminalNodeDown[ii].getCoordX(),
                                     terminalNodeDown[ii].getCoordY())){
                    continue;
                }
                boolean hide = AppOpt.hide(consecutiveChecked++);
                DMPolyline sourcePolyline
                         = (DMPolyline)terminalNodeDown[ii].getSource();
                Point3d point3d = new Point3d(
                              terminalNodeDown[ii].getCoordX(),
                              terminalNodeDown[ii].getCoordY(),
                              terminalNodeDown[ii].getCoordZ());
                Polyline3d polyline3d = sourcePolyline.createPolyline3d();
                String msg = dmData.getFileName()
                            + " 射影部の上端上にない下端の端点 "
                            + DMInfo.getMessage(sourcePolyline,false)
                            + " "
                            + Fmt.getCoord(point3d, hide); 
                checkInfo.addInfo(consecutiveChecked,
                                  msg,
                                  hide ? null : sourcePolyline, 
                                  hide ? null : point3d,
                                  hide ? null : polyline3d);
            }
        }

    }
//***********************************************************
    private void processClosed0(int figureKindUp,
                                int figureKindDown,
                                DMData[] dmDataArray,
                                CheckSegmentTile checkSegmentTile9999,
                                CheckInfo checkInfo){
        // The closed-area selection from the dialog drives this check, again one class code and
        // one DMData at a time.
        boolean[] isCheckCodeArray = new boolean[10000];
        dmProjectionCheckDialog.getCheckClosedCode(isCheckCodeArray);
        for(int k=0; k<isCheckCodeArray.length; k++){
            if(!isCheckCodeArray[k]){
                continue;
            }
            for(int ii=0; ii<dmDataArray.length; ii++){
                processClosed1(figureKindUp,
                               figureKindDown,
                               dmDataArray[ii],
                               k,
                               checkSegmentTile9999,
                               checkInfo);
            }
        }
    }

    private void processClosed1(int figureKindUp,
                                int figureKindDown,
                                DMData dmData,
                                int classCode,
                                CheckSegmentTile checkSegmentTile9999,
                                CheckInfo checkInfo){
        // Builds point indexes of the first and last points of upper and lower lines. Each upper
        // line must then have both ends near the ends of one and the same lower line, and each
        // lower line both ends near one upper line.
        DMPolyline[] dmPolylineArray   = dmData.getDmPolylineArray();
        if(dmPolylineArray == null){
            return;
        }
        Rect2d sheetRect               = dmData.getSheetRect();

        int vertexCount = dmData.getVertexCount(false);
        // Each checker gets its own clone of the sheet rectangle and is sized by the data's vertex
        // count.
        PointChecker pointCheckerUp
                = new PointChecker((Rect2d)sheetRect.clone(), vertexCount);
        PointChecker pointCheckerDown
                = new PointChecker((Rect2d)sheetRect.clone(), vertexCount);
        // Two Point3d buffers are reused for every line; getFirst and getLast overwrite them, so
        // their values only hold until the next call.
        Point3d pointFirst = new Point3d();
        Point3d pointLast  = new Point3d();
        for(int ii=0; ii<dmPolylineArray.length; ii++){

            if(dmPolylineArray[ii].getClassCode() != classCode){
                continue;
            }

            int fig = dmPolylineArray[ii].getFigureKind();
            if(fig == figureKindUp){
                dmPolylineArray[ii].getFirst(pointFirst);
                dmPolylineArray[ii].getLast(pointLast);
                // Both endpoints are stored with the polyline as source, which is what the overlap
                // test later compares by reference.
                pointCheckerUp.addPoint(pointFirst.x,
                                        pointFirst.y,
                                        pointFirst.z,
                                        dmPolylineArray[ii],
                                        true);
                pointCheckerUp.addPoint(pointLast.x,
                                        pointLast.y,
                                        pointLast.z,
                                        dmPolylineArray[ii],
                                        true);
            }else if(fig == figureKindDown){
                dmPolylineArray[ii].getFirst(pointFirst);
                dmPolylineArray[ii].getLast(pointLast);
                pointCheckerDown.addPoint(pointFirst.x,
                                          pointFirst.y,
                                          pointFirst.z,
                                          dmPolylineArray[ii],
                                          true);
                pointCheckerDown.addPoint(pointLast.x,
                                          pointLast.y,
                                          pointLast.z,
                                          dmPolylineArray[ii],
                                          true);
            }
        }

        // The counter is reset once here and not between the two loops, so upper and lower
        // findings of one data set and class code share one numbering.
        consecutiveChecked = 0;
        // The two lists are reused for every line; only the first count1 and count2 entries are
        // read after each search.
        ArrayList pointList1 = new ArrayList(10);
        ArrayList pointList2 = new ArrayList(10);

        for(int ii=0; ii<dmPolylineArray.length; ii++){
            if(dmPolylineArray[ii].getClassCode() != classCode){
                continue;
            }
            if(dmPolylineArray[ii].getFigureKind() != figureKindUp){
                continue;
            }
            dmPolylineArray[ii].getFirst(pointFirst);
            dmPolylineArray[ii].getLast(pointLast);
            // count1 and count2 are the numbers of lower-line endpoints found within the
            // Geom2d.getMapTolerance049 distance of this upper line's start and end.
            int count1
                = pointCheckerDown.listNearPoint2D(pointFirst.x,
                                                   pointFirst.y,
                                                   Geom2d.getMapTolerance049(),
                                                   pointList1);
            int count2
                = pointCheckerDown.listNearPoint2D(pointLast.x,
                                                   pointLast.y,
                                                   Geom2d.getMapTolerance049(),
                                                   pointList2);

            // 始点と終点が同じ下端線に接していれば閉じている
            boolean hasOverlap = false;
            // The line is closed when some lower line has one endpoint near the start and one near
            // the end. For example, upper line A–B with lower line D ending near A and near B
            // gives a match on D, and A–B is skipped.
            for(int iii=0; iii<count1; iii++){
                Point3s point3s = (Point3s)pointList1.get(iii);
                for(int jj=0; jj<count2; jj++){
                    Point3s point3j = (Point3s)pointList2.get(jj);
                    if(point3s.getSource() == point3j.getSource()){
                        hasOverlap = true;
                        break;
                    }
                }
                if(hasOverlap){
                    break;
                }
            }
            if(hasOverlap){
                continue;
            }

            //片側だけ接している場合、離れた端点が図郭上か境界線上なら飛ばす
            if(count1 == 0 && count2 > 0){
                if(sheetRect.isOn(pointFirst.x, pointFirst.y)){
                    continue;
                }
                if(checkSegmentTile9999 != null 
                      && checkSegmentTile9999.isOnSegment(pointFirst.x,pointFirst.y)){
                    continue;
                }
            }
            if(count2 == 0 && count1 > 0){
                if(sheetRect.isOn(pointLast.x, pointLast.y)){
                    continue;
                }
                if(checkSegmentTile9999 != null 
                      && checkSegmentTile9999.isOnSegment(pointLast.x,pointLast.y)){
                    continue;
                }
            }

            boolean hide = AppOpt.hide(consecutiveChecked++);

            // The reported point is the unmatched start, or else the unmatched end. When both ends
            // touch different lower lines, the polyline's own reference point is used.
            Point3d referPoint;
            if(count1 == 0){
                referPoint = (Point3d)pointFirst.clone();
            }else if(count2 == 0){
                referPoint = (Point3d)pointLast.clone();
            }else{
                referPoint = dmPolylineArray[ii].getReferPoint(true);
            }

            Polyline3d polyline3d
                       = dmPolylineArray[ii].createPolyline3d();

            // The message names the file, marks the line as an upper edge that does not form a
            // closed area, and adds the line description and the chosen point.
            String msg = dmData.getFileName()
                     + " 閉領域になっていない射影部の上端 "
                     + DMInfo.getMessage(dmPolylineArray[ii],false)
                     + " "
                     + Fmt.getCoord(referPoint, hide);
            checkInfo.addInfo(consecutiveChecked,
                              msg,
                              hide ? null : dmPolylineArray[ii],
                              hide ? null : referPoint,
                              hide ? null : polyline3d);
        }

        // Mirrors the upper loop: each lower line's ends are searched among upper endpoints, with
        // the same exemptions and the same choice of reported point.
        for(int ii=0; ii<dmPolylineArray.length; ii++){
            if(dmPolylineArray[ii].getClassCode() != classCode){
                continue;
            }
            if(dmPolylineArray[ii].getFigureKind() != figureKindDown){
                continue;
            }
            dmPolylineArray[ii].getFirst(pointFirst);
            dmPolylineArray[ii].getLast(pointLast);
            int count1
                = pointCheckerUp.listNearPoint2D(pointFirst.x,
                                                 pointFirst.y,
                                                 Geom2d.getMapTolerance049(),
                                                 pointList1);
            int count2
                = pointCheckerUp.listNearPoint2D(pointLast.x,
                                                 pointLast.y,
                                                 Geom2d.getMapTolerance049(),
                                                 pointList2);

            // 始点と終点が同じ上端線に接していれば閉じている
            boolean hasOverlap = false;
            for(int iii=0; iii<count1; iii++){
                Point3s point3s = (Point3s)pointList1.get(iii);
                for(int jj=0; jj<count2; jj++){
                    Point3s point3j = (Point3s)pointList2.get(jj);
                    if(point3s.getSource() == point3j.getSource()){
                        hasOverlap = true;
                        break;
                    }
                }
                if(hasOverlap){
                    break;
                }
            }
            if(hasOverlap){
                continue;
            }

            //片側だけ接している場合、離れた端点が図郭上か境界線上なら飛ばす
            if(count1 == 0 && count2 > 0){
                if(sheetRect.isOn(pointFirst.x, pointFirst.y)){
                    continue;
                }
                if(checkSegmentTile9999 != null 
                      && checkSegmentTile9999.isOnSegment(pointFirst.x,pointFirst.y)){
                    continue;
                }
            }
            if(count2 == 0 && count1 > 0){
                if(sheetRect.isOn(pointLast.x, pointLast.y)){
                    continue;
                }
                if(checkSegmentTile9999 != null 
                      && checkSegmentTile9999.isOnSegment(pointLast.x,pointLast.y)){
                    continue;
                }
            }

            boolean hide = AppOpt.hide(consecutiveChecked++);

            Point3d referPoint;
            if(count1 == 0){
                referPoint = (Point3d)pointFirst.clone();
            }else if(count2 == 0){
                referPoint = (Point3d)pointLast.clone();
            }else{
                referPoint = dmPolylineArray[ii].getReferPoint(true);
            }

            Polyline3d polyline3d
                       = dmPolylineArray[ii].createPolyline3d();

            String msg = dmData.getFileName()
                     + " 閉領域になっていない射影部の下端 "
                     + DMInfo.getMessage(dmPolylineArray[ii],false)
                     + " "
                     + Fmt.getCoord(referPoint, hide);
            checkInfo.addInfo(consecutiveChecked,
                              msg,
                              hide ? null : dmPolylineArray[ii],
                              hide ? null : referPoint,
                              hide ? null : polyline3d);
        }

    }

//***********************************************************
//  For check polygon
//***********************************************************
    private void countClassCode(int[] countClassCode2d,
                                int[] countClassCode3d){
        // Adds one count per polyline to the 2D or 3D array at its class code, chosen by is3D.
        // Lines of figure kind 0 or 99 are not counted, and each class code must lie in 0 to 9999
        // because it indexes the arrays directly.
        DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
        if(dmDataArray == null){
            return;
        }
        for(int ii=0; ii<dmDataArray.length; ii++){
            DMPolyline[] dmPolylineArray = dmDataArray[ii].getDmPolylineArray();
            // A data set without a polyline array adds nothing to the counts.
            if(dmPolylineArray == null){
                continue;
            }
            for(int jj=0; jj<dmPolylineArray.length; jj++){

                int figureKind = dmPolylineArray[jj].getFigureKind();
                if(figureKind == 0
                    || figureKind == 99){
                    continue;
                }

                if(dmPolylineArray[jj].is3D()){
                    ++countClassCode3d[dmPolylineArray[jj].getClassCode()];
                }else{
                    ++countClassCode2d[dmPolylineArray[jj].getClassCode()];
                }
            }
        }
    }

//***********************************************************
// 分類コード9999の線を集めたセグメントタイルを作成する
    private CheckSegmentTile createCheckSegmentTile9999(){
        // Collects every class code 9999 polyline of all data into one segment tile, which the
        // checks use to excuse endpoints lying on those lines. Without data it returns null, and
        // callers then test only the sheet rectangle.
        DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
        if(dmDataArray == null){
            return null;
        }
        // The tile covers the union of all data bounding boxes, reduced to its x and y extent, and
        // is sized by the total vertex count taken with getVertexCount(true).
        Rect3d rect3d = new Rect3d();
        int  vertexCount = 0;
        for(int ii=0; ii<dmDataArray.length; ii++){
            rect3d.union(dmDataArray[ii].getBoundingBox());
            int  vertexCountCur
                    = dmDataArray[ii].getVertexCount(true);
            vertexCount += vertexCountCur;
        }
        Rect2d rect2d
            = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
        CheckSegmentTile checkSegmentTile9999
                                = new CheckSegmentTile(rect2d, vertexCount);
        for(int ii=0; ii<dmDataArray.length; ii++){
            DMPolyline[] dmPolylineArray = dmDataArray[ii].getDmPolylineArray();
            if(dmPolylineArray == null){
                continue;
            }
            for(int jj=0; jj<dmPolylineArray.length; jj++){
                // Only class code 9999 is added, whatever its figure kind, with the polyline kept
                // as each segment's source.
                if(dmPolylineArray[jj].getClassCode() != 9999){
                    continue;
                }
                checkSegmentTile9999.addPolyline(
                                   dmPolylineArray[jj].getCount(),
                                   dmPolylineArray[jj].getX(),
                                   dmPolylineArray[jj].getY(),
                                   dmPolylineArray[jj].getZ(),
                                   dmPolylineArray[jj]);
           }
        }
        return checkSegmentTile9999;
    }

//***********************************************************
    private void processRotation0(int figureKindUp,
                                  int figureKindDown,
                                  DMData[] dmDataArray,
                                  boolean listupUnknown,
                                  boolean reverseDirection,
                                  CheckInfo resultChekInfo,
                                  CheckInfo originalCheckInfo,
                                  GeoStateEdit geoStateEdit){
        // A first pass finds class codes that the dialog selected and that occur on at least one
        // upper or lower line; codes outside 0 to 9999 are skipped before indexing.
        boolean[] isCheckCodeArray = new boolean[10000];
        dmProjectionCheckDialog.getCheckRotationCode(isCheckCodeArray);
        // 対象分類コードが、一つでもあるか調べる
        boolean hasTargetClassCode = false;
        boolean[] isTargetCodeArray = new boolean[10000];
        for(int ii=0; ii<dmDataArray.length; ii++){
            ArrayList dmPolylineList = dmDataArray[ii].getPolylineList();
            int lengthDmPolylineList = dmPolylineList.size();
            if(lengthDmPolylineList > 0){
                Object[] dmPolylineArray = dmPolylineList.toArray();
                for(int jj=0; jj<lengthDmPolylineList; jj++){
                    DMPolyline dmPolyline = (DMPolyline)dmPolylineArray[jj];
                    int classCodeCur = dmPolyline.getClassCode();
                    if(classCodeCur < 0 || 10000 <= classCodeCur){
                        continue;
                    }
                    if(! isCheckCodeArray[classCodeCur]){
                        continue;
                    }
                    int figureKind = dmPolyline.getFigureKind();
                    if(figureKind == figureKindUp
                        || figureKind == figureKindDown){
                        isTargetCodeArray[classCodeCur] = true;
                        hasTargetClassCode = true;
                    }
                }
            }
        }
        LandReport landReport = appMediator.getLandReport();
        // When no data line matches, one report line says so and the direction check stops without
        // touching any polyline.
        if(! hasTargetClassCode){
            String message
              = "射影部の上下端線の方向チェックで該当する要素はありませんでした";
            landReport.report(Reportable.REPORT, message);
            return;
        }
        boolean isExtendDm = appMediator.isExtendDm();
        // Each target code gets one report line with its number and the name from DMInfo, using
        // the extended-DM setting.
        for(int k=0; k<isTargetCodeArray.length; k++){
            if(! isTargetCodeArray[k]){
                continue;
            }
            String message
                = "射影部の上下端線の方向 "
                  + "対象分類コード "
                  + k
                  + "("
                  + DMInfo.getCodeName(k, false, isExtendDm)
                  + ")";
            landReport.report(Reportable.REPORT, message);
        }


        // Each kind of finding gets its own collector, so the merged output is grouped:
        // undetermined and reversed lines first, then closed lines, broken ends and lines with no
        // direction.
        CheckInfo checkInfoNoDirection = new CheckInfo(10);
        CheckInfo checkInfoBrokenEnd   = new CheckInfo(10);
        CheckInfo checkInfoUndetermined = new CheckInfo(10);
        CheckInfo checkInfoClosed       = new CheckInfo(10);

        // Reset once before all codes, so reversal records are numbered in one series across every
        // target class code.
        consecutiveConfirm = 0;
        for(int k=0; k<isTargetCodeArray.length; k++){
            if(! isTargetCodeArray[k]){
                continue;
            }
            processRotation1(k,
                             figureKindUp,
                             figureKindDown,
                             dmDataArray,
                             listupUnknown,
                             reverseDirection,
                             checkInfoNoDirection,
                             checkInfoBrokenEnd,
                             checkInfoUndetermined,
                             checkInfoClosed,
                             originalCheckInfo,
                             geoStateEdit);
        }
        resultChekInfo.merge(checkInfoUndetermined);
        resultChekInfo.merge(checkInfoClosed);
        resultChekInfo.merge(checkInfoBrokenEnd);
        resultChekInfo.merge(checkInfoNoDirection);
    }

    private void processRotation1(int  targetClassCode,
                                  int  figureKindUp,
                                  int  figureKindDown,
                                  DMData[] dmDataArray,
                                  boolean   listupUnknown,
                                  boolean   reverseDirection,
                                  CheckInfo checkInfoNoDirection,
                                  CheckInfo checkInfoBrokenEnd,
                                  CheckInfo checkInfoUndetermined,
                                  CheckInfo checkInfoClosed,
                                  CheckInfo resultChekInfo,
                                  GeoStateEdit geoStateEdit){
        // One network is built per class code from the upper and lower lines of all data together,
        // so the direction test sees polygons that cross data sets. A null network only writes a
        // debug line and skips the code.
        NetWork netWork = DMNetworkUtil.createNetWorkUpDown(
                                     dmDataArray,
                                     targetClassCode,
                                     figureKindUp,
                                     figureKindDown,
                                     true);
        if(netWork == null){
            Chk.wrt("DMProjectionCheckAction::processRotation1"
                                     + " null netWork"
                                     + " for classCode=" 
                                     + targetClassCode);
            return;
        }

        for(int ii=0; ii<dmDataArray.length; ii++){
            DMPolyline[] dmPolylineArray
                         = dmDataArray[ii].getDmPolylineArray();
            if(dmPolylineArray == null){
                continue;
            }
            for(int jj=0; jj<dmPolylineArray.length; jj++){
                // Deleted polylines are skipped; only live upper or lower lines of the target code
                // are judged.
                if(dmPolylineArray[jj].isDeleted()){
                    continue;
                }
                if(dmPolylineArray[jj].getClassCode() != targetClassCode){
                    continue;
                }
                int targetFigureKind = dmPolylineArray[jj].getFigureKind();
                if(targetFigureKind != figureKindUp
                   && targetFigureKind != figureKindDown){
                    continue;
                }
                processRotation2(
                    dmPolylineArray[jj],
                    targetClassCode,
                    figureKindUp,
                    figureKindDown,
                    listupUnknown,
                    reverseDirection,
                    netWork,
                    checkInfoNoDirection,
                    checkInfoBrokenEnd,
                    checkInfoUndetermined,
                    checkInfoClosed,
                    resultChekInfo,
                    geoStateEdit);
            }
        }
    }

    private void processRotation2(
                    DMPolyline dmPolyline,
                    int  targetClassCode,
                    int  figureKindUp,
                    int  figureKindDown,
                    boolean   listupUnknown,
                    boolean   reverseDirection,
                    NetWork netWork,
                    CheckInfo checkInfoNoDirection,
                    CheckInfo checkInfoBrokenEnd,
                    CheckInfo checkInfoUndetermined,
                    CheckInfo checkInfoClosed,
                    CheckInfo resultChekInfo,
                    GeoStateEdit geoStateEdit){
        // Decides the direction of one upper or lower line from the polygons of the network on
        // either side of its segments. A line with fewer than two points has no segment and is
        // skipped silently.
        int    count      = dmPolyline.getCount();
        if(count < 2){
            return;
        }
        double[] x         = dmPolyline.getX();
        double[] y         = dmPolyline.getY();
        double[] z         = dmPolyline.getZ();
        int      figure    = dmPolyline.getFigureKind();
        String   sourceFileName = dmPolyline.getFileName();

        Point3d unknown = null;
        // A closed line cannot be judged. With listupUnknown it is reported at the middle of its
        // first segment, and in every case the method returns here.
        if(dmPolyline.isClosed()){

            if(listupUnknown){
                unknown =
                    new Point3d(
                            (x[0] + x[1])/2.,
                            (y[0] + y[1])/2.,
                            (z[0] + z[1])/2.);
                // The new entry is numbered size+1 while hide is judged from size, so with three
                // entries already stored the next one gets number 4.
                int size = checkInfoClosed.size();
                boolean hide = AppOpt.hide(size);
                StringBuffer msg = new StringBuffer(sourceFileName + " : ");
                msg.append("閉じているため判定できません"); 
                if(!hide){
                    msg.append(DMInfo.getCodeName(dmPolyline)
                                + " "
                                + (DMInfo.getFigureName(figure))
                                + " "
                                );
                }
                msg.append(Fmt.getCoord(unknown, hide));
                Polyline3d polyline3d = dmPolyline.createPolyline3d();
                checkInfoClosed.addInfo(
                                 ++size,
                                 msg.toString(),
                                 hide ? null : dmPolyline,
                                 hide ? null : unknown,
                                 hide ? null : polyline3d);
            }
            return;
        }

        // 逆向きの線分を持つポリゴンがある間は進み、
        // それがない最初の線分で向きを判定する
        Point3d postion = null;
        int      positive = 0;
        boolean  reversed = true;
        // Segments are walked in order with ii always one behind jj. A segment is passed over
        // while a network polygon holds it in the reverse direction, and positive counts those
        // that also have one in the forward direction. The first segment without a reverse polygon
        // gives the midpoint and sets reversed to whether a forward polygon holds it.
        for(int ii=0, jj=1; jj<count; jj++){
            if(netWork.hasSameSegmentPolygon(x[jj],y[jj],x[ii],y[ii],true)){
                if(netWork.hasSameSegmentPolygon(x[ii],y[ii],x[jj],y[jj],true)){
                    ++positive;
                }
                ++ii;
            }else{
                postion = new Point3d(
                                    (x[ii] + x[jj])/2.,
                                    (y[ii] + y[jj])/2.,
                                    (z[ii] + z[jj])/2.);
                reversed = netWork.hasSameSegmentPolygon(x[ii],y[ii],x[jj],y[jj],true);
                break;
            }
        }

        // positive equals count-1 only when every segment had polygons in both directions, so the
        // line lies between polygons and its direction cannot be told. For example, four points
        // with all three segments two-sided give positive 3.
        if(positive == count-1){
            if(listupUnknown){
                unknown =
                    new Point3d(
                          (x[0] + x[1])/2.,
                          (y[0] + y[1])/2.,
                          (z[0] + z[1])/2.);
                int size = checkInfoNoDirection.size();
                boolean hide = AppOpt.hide(size);
                StringBuffer msg = new StringBuffer(sourceFileName + " : ");
                msg.append("射影部の上下端線からなるポリゴンにはさまれて、"
                                + "取得方向判定できません ");
                if(!hide){
                    msg.append(DMInfo.getCodeName(dmPolyline)
                                + " "
                                + (DMInfo.getFigureName(figure))
                                + " "
                                );
                }
                msg.append(Fmt.getCoord(unknown, hide));
                Polyline3d polyline3d = dmPolyline.createPolyline3d();
                checkInfoNoDirection.addInfo(
                                 ++size,
                                 msg.toString(),
                                 hide ? null : dmPolyline,
                                 hide ? null : unknown,
                                 hide ? null : polyline3d);
            }
            return;
        }

        // postion stays null when every segment had a reverse polygon but not every one also had a
        // forward one; such a line is not reported.
        if(postion == null){
            // 判定に使える線分がない
            return;
        }


        double xInit = x[0];
        double yInit = y[0];
        double xTerm = x[count-1];
        double yTerm = y[count-1];

        boolean handled = false;

        //始点が他のリンクに続いていない
        int linkCountInit = netWork.getLinkCount(xInit, yInit);
        if(linkCountInit < 2){
            if(listupUnknown){
                int size = checkInfoBrokenEnd.size();
                boolean hide = AppOpt.hide(size);
                StringBuffer msg = new StringBuffer(sourceFileName + " : ");
                // The upper-end wording is chosen when the figure kind equals figureKindUp; every
                // other kind gets the lower-end wording.
                if(figure == figureKindUp){
                    msg.append("射影部の上端が途切れて、取得方向判定できません ");
                }else{
                    msg.append("射影部の下端が途切れて、取得方向判定できません ");
                }
                if(!hide){
                    msg.append(DMInfo.getCodeName(dmPolyline)
                                + " "
                                + (DMInfo.getFigureName(figure))
                                + " "
                                );
                }
                msg.append(Fmt.getCoord(x[0], y[0], z[0], hide));
                Polyline3d polyline3d = dmPolyline.createPolyline3d();
                checkInfoBrokenEnd.addInfo(
                                 ++size,
                                 msg.toString(),
                                 hide ? null : dmPolyline,
                                 hide ? null : new Point3d(x[0], y[0], z[0]),
                                 hide ? null : polyline3d);
            }
            handled = true;
        }

        //終点が他のリンクに続いていない
        int linkCountTerm = netWork.getLinkCount(xTerm, yTerm);
        // The end check repeats the start check on the last vertex, reporting it at that point.
        if(linkCountTerm < 2){
            if(listupUnknown){
                int size = checkInfoBrokenEnd.size();
                boolean hide = AppOpt.hide(size);
                StringBuffer msg = new StringBuffer(sourceFileName + " : ");
                if(figure == figureKindUp){
                    msg.append("射影部の上端が途切れて、取得方向判定できません ");
                }else{
                    msg.append("射影部の下端が途切れて、取得方向判定できません ");
                }
                int lastIndex = count-1;
                if(!hide){
                    msg.append(DMInfo.getCodeName(dmPolyline)
                                + " "
                                + (DMInfo.getFigureName(figure))
                                + " "
                                );
                }
                msg.append(Fmt.getCoord(x[lastIndex], y[lastIndex], z[lastIndex], hide));
                Polyline3d polyline3d = dmPolyline.createPolyline3d();
                checkInfoBrokenEnd.addInfo(
                                 ++size,
                                 msg.toString(),
                                 hide ? null : dmPolyline,
                                 hide ? null : new Point3d(x[lastIndex], y[lastIndex], z[lastIndex]),
                                 hide ? null : polyline3d);
            }
            handled = true;
        }

        if(handled){
            return;
        }

        // Only lines with both ends joined reach this point. A reversed line is always reported. A
        // line judged not reversed is reported as undecidable only when listupUnknown is set, and
        // is otherwise accepted silently.
        int size = checkInfoUndetermined.size();
        boolean hide = AppOpt.hide(size);
        StringBuffer msg = new StringBuffer(sourceFileName + " : ");
        if(reversed){
            if(figure == figureKindUp){
                msg.append("射影部の上端の取得方向が反転しています ");
            }else{
                msg.append("射影部の下端の取得方向が反転しています ");
            }
            // The state is stored in the edit's pre-state before reversePolyline changes the line,
            // so the change can be undone. The reversal is then recorded in the separate
            // collector, numbered by consecutiveConfirm.
            if(reverseDirection){
                dmPolyline.storeState(geoStateEdit.getPreState());
                dmPolyline.reversePolyline();
                consecutiveConfirm++;
                Polyline3d polyline3d = dmPolyline.createPolyline3d();
                resultChekInfo.addInfo(
                               consecutiveConfirm,
                               "方向を反転"
                               + " "
                               + sourceFileName
                               + " : "
                               + DMInfo.getCodeName(dmPolyline)
                               + " "
                               + DMInfo.getFigureName(figure)
                               + " ",
                               hide ? null : dmPolyline,
                               hide ? null : dmPolyline.getReferPoint(true),
                               hide ? null : polyline3d);
            }
        }else if(listupUnknown){
            msg.append("射影部の上下端線が閉じたポリゴンになっていないので判定できません");
        }else{
            return;
        }
        if(!hide){
            msg.append(" " 
                        + DMInfo.getCodeName(dmPolyline)
                        + " "
                        + (DMInfo.getFigureName(figure))
                        + " "
                        );
        }
        // The reported point is the midpoint of the first segment that decided the direction, not
        // the line's start.
        msg.append(Fmt.getCoord(postion, hide));

        Polyline3d polyline3d = dmPolyline.createPolyline3d();
        checkInfoUndetermined.addInfo(
                         ++size,
                         msg.toString(),
                         hide ? null : dmPolyline,
                         hide ? null : postion,
                         hide ? null : polyline3d);
        return;
    }

//***********************************************************
//  旧方式の取得方向チェック(分類コードごとにネットワークを作成する)
//***********************************************************
    private void processRotation_version_0(
                                    int  figureKindUp,
                                    int  figureKindDown,
                                    DMData[] dmDataArray,
                                    boolean   listupUnknown,
                                    boolean   reverseDirection,
                                    CheckInfo resultChekInfo,
                                    CheckInfo originalCheckInfo,
                                    GeoStateEdit geoStateEdit){
        // Performs the same direction judgment as processRotation2, but builds its networks here,
        // one per target class code, with polygons created directly. Reversals go to
        // originalCheckInfo with a local count.
        boolean[] isCheckCodeArray = new boolean[10000];
        // 対象分類コードの取り出し
        dmProjectionCheckDialog.getCheckRotationCode(isCheckCodeArray);

        // 対象分類コードが、一つでもあるか調べる
        boolean hasTargetClassCode = false;
        boolean[] isTargetCodeArray = new boolean[10000];
        for(int ii=0; ii<dmDataArray.length; ii++){
            ArrayList dmPolylineList = dmDataArray[ii].getPolylineList();
            int lengthDmPolylineList = dmPolylineList.size();
            if(lengthDmPolylineList > 0){
                Object[] dmPolylineArray = dmPolylineList.toArray();
                for(int jj=0; jj<lengthDmPolylineList; jj++){
                    DMPolyline dmPolyline = (DMPolyline)dmPolylineArray[jj];
                    int classCodeCur = dmPolyline.getClassCode();
                    if(classCodeCur < 0 || 10000 <= classCodeCur){
                        continue;
                    }
                    if(! isCheckCodeArray[classCodeCur]){
                        continue;
                    }
                    int figureKind = dmPolyline.getFigureKind();
                    if(figureKind == figureKindUp || figureKind == figureKindDown){
                        isTargetCodeArray[classCodeCur] = true;
                        hasTargetClassCode = true;
                    }
                }
            }
        }

        LandReport landReport = appMediator.getLandReport();
        if(! hasTargetClassCode){
            String message
              = "射影部の上下端線の方向チェックで該当する要素はありませんでした";
            landReport.report(Reportable.REPORT, message);
            return;
        }
        boolean isExtendDm = appMediator.isExtendDm();
        for(int k=0; k<isTargetCodeArray.length; k++){
            if(! isTargetCodeArray[k]){
                continue;
            }
            String message
                = "射影部の上下端線の方向 "
                  + "対象分類コード "
                  + k
                  + "("
                  + DMInfo.getCodeName(k, false, isExtendDm)
                  + ")";
            landReport.report(Reportable.REPORT, message);
        }

        // All networks share one rectangle, the x and y extent of the union of data bounding
        // boxes, and one size from the total vertex count taken with getVertexCount(false).
        Rect3d rect3d = new Rect3d();
        int  vertexCount = 0;
        for(int ii=0; ii<dmDataArray.length; ii++){
            rect3d.union(dmDataArray[ii].getBoundingBox());
            int  vertexCountCur
                    = dmDataArray[ii].getVertexCount(false);
            vertexCount += vertexCountCur;
        }
        Rect2d rect2d
            = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
        // Networks are created lazily, only for codes that actually have upper or lower lines; the
        // class code indexes the array directly, so it must lie in 0 to 9999.
        NetWork[] netWorkArray = new NetWork[10000];
        for(int ii=0; ii<dmDataArray.length; ii++){
            ArrayList dmPolylineList = dmDataArray[ii].getPolylineList();
            int lengthDmPolylineList = dmPolylineList.size();
            if(lengthDmPolylineList > 0){
                Object[] dmPolylineArray = dmPolylineList.toArray();
                for(int jj=0; jj<lengthDmPolylineList; jj++){
                    DMPolyline dmPolyline = (DMPolyline)dmPolylineArray[jj];
                    int figureKind  = dmPolyline.getFigureKind();
                    if(figureKind != figureKindUp && figureKind != figureKindDown){
                        continue;
                    }
                    int classCodeCur = dmPolyline.getClassCode();
                    if(isTargetCodeArray[classCodeCur]){
                        int    count = dmPolyline.getCount();
                        double[] x = dmPolyline.getX();
                        double[] y = dmPolyline.getY();
                        double[] z = dmPolyline.getZ();
                        if(netWorkArray[classCodeCur] == null){
                            netWorkArray[classCodeCur]
                              = new NetWork(rect2d,vertexCount);
                        }
                        netWorkArray[classCodeCur].addLink(
                            count,x,y,z,dmPolyline);
                    }
                }
            }
        }
        // Terminal links are inserted and polygons created for each network before any
        // hasSameSegmentPolygon query, which needs the polygons to exist.
        for(int ii=0; ii<10000; ii++){
            if(netWorkArray[ii] == null){
                continue;
            }
            netWorkArray[ii].insertTerminalLink();
            netWorkArray[ii].createPolygon(false,
                                           null,
                                           null);
        }

        CheckInfo checkInfoNoDirection = new CheckInfo(10);
        CheckInfo checkInfoBrokenEnd   = new CheckInfo(10);
        CheckInfo checkInfoUndetermined = new CheckInfo(10);
        CheckInfo checkInfoClosed       = new CheckInfo(10);

        // Reversal records here are numbered by this local count, which starts at 0 on every call.
        int      countReversed = 0;

        for(int ii=0; ii<dmDataArray.length; ii++){
            String sourceFileName = dmDataArray[ii].getFileName();
            ArrayList dmPolylineList = dmDataArray[ii].getPolylineList();
            int lengthDmPolylineList = dmPolylineList.size();
            if(lengthDmPolylineList <= 0){
                continue;
            }
            Object[] dmPolylineArray = dmPolylineList.toArray();
            // Every entry is marked as visited before it is examined, one flag array per data set.
            boolean[] checkedArray = new boolean[lengthDmPolylineList];
            for(int jj=0; jj<lengthDmPolylineList; jj++){
                if(checkedArray[jj]){
                    continue;
                }
                checkedArray[jj] = true;
                DMPolyline dmPolyline = (DMPolyline)dmPolylineArray[jj];

                int figure = dmPolyline.getFigureKind();
                if(figure != figureKindUp && figure != figureKindDown){
                    continue;
                }
                int count = dmPolyline.getCount();
                if(count <= 1){
                    continue;
                }
                int classCodeCur = dmPolyline.getClassCode();
                if(! isTargetCodeArray[classCodeCur]){
                    continue;
                }
                double[] x = dmPolyline.getX();
                double[] y = dmPolyline.getY();
                double[] z = dmPolyline.getZ();

                Point3d unknown = null;
                if(!dmPolyline.isClosed()){
                    int      present = 0;
                    boolean  reversed = true;
                    // The same walk as in processRotation2: ii trails jj by one, two-sided
                    // segments are counted in present, and the first segment without a reverse
                    // polygon sets the point and reversed.
                    for(int i=0, j=1; j<count; j++){
                        if(netWorkArray[classCodeCur].hasSameSegmentPolygon(x[j],y[j],x[i],y[i],true)){
                            if(netWorkArray[classCodeCur].hasSameSegmentPolygon(x[i],y[i],x[j],y[j],true)){
                                ++present;
                            }
                            ++i;
                        }else{
                            unknown =
                                new Point3d(
                                        (x[i] + x[j])/2.,
                                        (y[i] + y[j])/2.,
                                        (z[i] + z[j])/2.);
                            reversed = netWorkArray[classCodeCur].hasSameSegmentPolygon(x[i],y[i],x[j],y[j],true);
                            break;
                        }
                    }

                    // present equal to count-1 means every segment had polygons on both sides, so
                    // no direction can be told.
                    if(present == count-1){
                        if(listupUnknown){
                            unknown =
                                new Point3d(
                                        (x[0] + x[1])/2.,
                                        (y[0] + y[1])/2.,
                                        (z[0] + z[1])/2.);
                            int size = checkInfoNoDirection.size();
                            boolean hide = AppOpt.hide(size);
                            StringBuffer msg = new StringBuffer(sourceFileName + " : ");
                            msg.append("射影部の上下端線からなるポリゴンにはさまれて、"
                                            + "取得方向判定できません ");
                            if(!hide){
                                msg.append(DMInfo.getCodeName(dmPolyline)
                                            + " "
                                            + (DMInfo.getFigureName(figure))
                                            + " "
                                            );
                            }
                            msg.append(Fmt.getCoord(unknown, hide));
                            Polyline3d polyline3d = dmPolyline.createPolyline3d();
                            checkInfoNoDirection.addInfo(
                                             ++size,
                                             msg.toString(),
                                             hide ? null : dmPolyline,
                                             hide ? null : unknown,
                                             hide ? null : polyline3d);
                        }
                        continue;
                    }
                    if(unknown == null){
                        // 判定に使える線分がない
                        continue;
                    }
                    double xInit = x[0];
                    double yInit = y[0];
                    double xTerm = x[count-1];
                    double yTerm = y[count-1];
                    boolean handled = false;

                    //始点が他のリンクに続いていない
                    int linkCountInit = netWorkArray[classCodeCur].getLinkCount(xInit, yInit);
                    if(linkCountInit < 2){
                        handled = true;
                        if(listupUnknown){
                            int size = checkInfoBrokenEnd.size();
                            boolean hide = AppOpt.hide(size);
                            StringBuffer msg = new StringBuffer(sourceFileName + " : ");
                            // The upper-end wording here depends on the literal figure kind 11,
                            // not on figureKindUp, so custom figure kinds get the lower-end text.
                            if(figure == 11){
                                msg.append("射影部の上端が途切れて、取得方向判定できません ");
                            }else{
                                msg.append("射影部の下端が途切れて、取得方向判定できません ");
                            }
                            if(!hide){
                                msg.append(DMInfo.getCodeName(dmPolyline)
                                            + " "
                                            + (DMInfo.getFigureName(figure))
                                            + " "
                                            );
                            }
                            msg.append(Fmt.getCoord(x[0], y[0], z[0], hide));
                            Polyline3d polyline3d = dmPolyline.createPolyline3d();
                            checkInfoBrokenEnd.addInfo(
                                             ++size,
                                             msg.toString(),
                                             hide ? null : dmPolyline,
                                             hide ? null : new Point3d(x[0], y[0], z[0]),
                                             hide ? null : polyline3d);
                        }
                    }

                    //終点が他のリンクに続いていない
                    int linkCountTerm = netWorkArray[classCodeCur].getLinkCount(xTerm, yTerm);
                    if(linkCountTerm < 2){
                        handled = true;
                        if(listupUnknown){
                            int size = checkInfoBrokenEnd.size();
                            boolean hide = AppOpt.hide(size);
                            StringBuffer msg = new StringBuffer(sourceFileName + " : ");
                            if(figure == 11){
                                msg.append("射影部の上端が途切れて、取得方向判定できません ");
                            }else{
                                msg.append("射影部の下端が途切れて、取得方向判定できません ");
                            }
                            int lastIndex = count-1;
                            if(!hide){
                                msg.append(DMInfo.getCodeName(dmPolyline)
                                            + " "
                                            + (DMInfo.getFigureName(figure))
                                            + " "
                                            );
                            }
                            msg.append(Fmt.getCoord(x[lastIndex], y[lastIndex], z[lastIndex], hide));
                            Polyline3d polyline3d = dmPolyline.createPolyline3d();
                            checkInfoBrokenEnd.addInfo(
                                             ++size,
                                             msg.toString(),
                                             hide ? null : dmPolyline,
                                             hide ? null
                                                  : new Point3d(x[lastIndex], y[lastIndex], z[lastIndex]),
                                             hide ? null : polyline3d);
                        }
                    }
                    if(handled){
                        continue;
                    }
                    int size = checkInfoUndetermined.size();
                    boolean hide = AppOpt.hide(size);
                    StringBuffer msg = new StringBuffer(sourceFileName + " : ");
                    if(reversed){
                        if(figure == 11){
                            msg.append("射影部の上端の取得方向が反転しています ");
                        }else{
                            msg.append("射影部の下端の取得方向が反転しています ");
                        }
                        // The prior state is stored before the in-place reversal, and the record
                        // goes to originalCheckInfo, numbered by countReversed.
                        if(reverseDirection){
                            dmPolyline.storeState(geoStateEdit.getPreState());
                            dmPolyline.reversePolyline();
                            Polyline3d polyline3d = dmPolyline.createPolyline3d();
                            originalCheckInfo.addInfo(
                                           ++countReversed,
                                           "方向を反転"
                                           + " "
                                           + sourceFileName
                                           + " : "
                                           + DMInfo.getCodeName(dmPolyline)
                                           + " "
                                           + DMInfo.getFigureName(figure)
                                           + " ",
                                           hide ? null : dmPolyline,
                                           hide ? null : dmPolyline.getReferPoint(true),
                                           hide ? null : polyline3d);
                        }
                    }else if(listupUnknown){
                        msg.append("射影部の上下端線が閉じたポリゴンになっていないので判定できません");
                    }else{
                        continue;
                    }
                    if(!hide){
                        msg.append(" " 
                                    + DMInfo.getCodeName(dmPolyline)
                                    + " "
                                    + (DMInfo.getFigureName(figure))
                                    + " "
                                    );
                    }
                    msg.append(Fmt.getCoord(unknown, hide));

                    Polyline3d polyline3d = dmPolyline.createPolyline3d();
                    checkInfoUndetermined.addInfo(
                                     ++size,
                                     msg.toString(),
                                     hide ? null : dmPolyline,
                                     hide ? null : unknown,
                                     hide ? null : polyline3d);
                }else if(listupUnknown){
                    // A closed line is reported only when listupUnknown is set, at the midpoint of
                    // its first segment.
                    unknown =
                        new Point3d(
                                (x[0] + x[1])/2.,
                                (y[0] + y[1])/2.,
                                (z[0] + z[1])/2.);
                    int size = checkInfoClosed.size();
                    boolean hide = AppOpt.hide(size);
                    StringBuffer msg = new StringBuffer(sourceFileName + " : ");
                    msg.append("閉じているため判定できません");
                    if(!hide){
                        msg.append(DMInfo.getCodeName(dmPolyline)
                                    + " "
                                    + (DMInfo.getFigureName(figure))
                                    + " "
                                    );
                    }
                    msg.append(Fmt.getCoord(unknown, hide));
                    Polyline3d polyline3d = dmPolyline.createPolyline3d();
                    checkInfoClosed.addInfo(
                                     ++size,
                                     msg.toString(),
                                     hide ? null : dmPolyline,
                                     hide ? null : unknown,
                                     hide ? null : polyline3d);
                }
            }
        }
    // Merged in the same grouping order as processRotation0, so both forms give the same layout of
    // results.
    resultChekInfo.merge(checkInfoUndetermined);
    resultChekInfo.merge(checkInfoClosed);
    resultChekInfo.merge(checkInfoBrokenEnd);
    resultChekInfo.merge(checkInfoNoDirection);
    }

private void processExcess00(
                    int figureKindUp,
                    int figureKindDown,
                    DMData[] dmDataArray,
                    CheckSegmentTile checkSegmentTile9999,
                    CheckInfo originalCheckInfo,
                    CheckInfo result){
// Writes a debug line and then runs processExcess01 for each class code selected for the overlap
// check, once per DMData.
Chk.wrt("DMProjectionCheckAction::processExcess00 called"
+ " called"
+ " called");
    boolean[] isCheckCodeArray = new boolean[10000]; 
    dmProjectionCheckDialog.getCheckOverlapTripleCode(isCheckCodeArray);
    for(int k=0; k<isCheckCodeArray.length; k++){
        if(! isCheckCodeArray[k]){
            continue;
        }
        for(int ii=0; ii<dmDataArray.length; ii++){
            processExcess01(
                        figureKindUp,
                        figureKindDown,
                        dmDataArray[ii],
                        k,
                        checkSegmentTile9999,
                        originalCheckInfo,
                        result);
        }
    }
}

private void processExcess01(
                    int figureKindUp,
                    int figureKindDown,
                    DMData dmData,
                    int classCode,
                    CheckSegmentTile checkSegmentTile,
                    CheckInfo originalCheckInfo,
                    CheckInfo result){
Chk.wrt("DMProjectionCheckAction::processExcess01 dm=" + dmData.getFileName()
+ " classCode=" + classCode );

    // Builds polygons from the upper and lower lines of one class code in one data set and shows
    // them for review. It then marks polygons that contain a figure kind 99 line and, only when
    // none is marked, looks for redundant segments.
    DMPolyline[] dmPolylineArray   = dmData.getDmPolylineArray();
    if(dmPolylineArray == null){
        return;
    }
    Rect2d sheetRect               = dmData.getSheetRect();
    ArrayList dmPolylineList = new ArrayList(1000);
    for(int ii=0; ii<dmPolylineArray.length; ii++){
        if(dmPolylineArray[ii].getClassCode() != classCode){
            continue;
        }
        int figureKind = dmPolylineArray[ii].getFigureKind();
        if(figureKind == figureKindUp || figureKind == figureKindDown){
            dmPolylineList.add(dmPolylineArray[ii]);
        }
    }
    // Nothing is done when the class code has no upper or lower line in this data set.
    if(dmPolylineList.isEmpty()){
        return;
    }
    Object[] objectArray =  dmPolylineList.toArray();
    // DataSetLength sorts the lines by 2D length, longest first, so longer lines claim shared
    // segments before shorter ones.
    DataSetLength[] dataSetLength
                  = new DataSetLength[objectArray.length];
    for(int ii=0; ii<objectArray.length; ii++){
        dataSetLength[ii] = new DataSetLength((DMPolyline)objectArray[ii]);
    }
    Arrays.sort(dataSetLength);
Chk.wrt("DMProjectionCheckAction::processExcess01 dataSetLength.length=" + dataSetLength.length );

    //セグメントタイルに重複しないセグメントを追加
    int countSegment = 0;
    for(int ii=0; ii<dataSetLength.length; ii++){
        countSegment += dataSetLength[ii].dmPolyline.getCount()-1;
    }
    // The tile is sized by the total segment count, the sum of count-1 over all lines; for example
    // lines of 5 and 3 points give 4+2=6.
    CheckSegmentTile segmentTile
        = new CheckSegmentTile(sheetRect,countSegment);
    int countSeme = 0;
    for(int ii=0; ii<dataSetLength.length; ii++){
        DMPolyline dmPolyline = dataSetLength[ii].dmPolyline;
        int count = dmPolyline.getCount();
        double[] x = dmPolyline.getX();
        double[] y = dmPolyline.getY();
        double[] z = dmPolyline.getZ();
        int kk = 0;
        for(int ll=1; ll<count; ll++){
            // A segment already in the tile is only counted in countSeme, which is written to the
            // debug log; new segments are stored with their polyline as source.
            if(segmentTile.hasSameSegment(x[kk],y[kk],x[ll],y[ll],false)){
                ++countSeme;
            }else{
                segmentTile.addSegment(x[kk],y[kk],z[kk],x[ll],y[ll],z[ll],dmPolyline);
            }
            ++kk;
        }
    }
Chk.wrt("DMProjectionCheckAction::processExcess01 countSeme=" + countSeme );
    // The network holds every upper and lower line plus links along the sheet rectangle, so areas
    // cut off by the sheet edge also close into polygons.
    NetWork netWork = new NetWork(sheetRect,countSegment);
    for(int ii=0; ii<dataSetLength.length; ii++){
        DMPolyline dmPolyline = dataSetLength[ii].dmPolyline;
        netWork.addLink(
            dmPolyline.getCount(),
            dmPolyline.getX(),
            dmPolyline.getY(),
            dmPolyline.getZ(),
            dmPolyline);
    }
    NetUtil.appendLinkOnRectangle(netWork, sheetRect);
    // Near terminal links are inserted before createPolygon, since polygons are formed from the
    // completed link set.
    netWork.insertTerminalLinkNear(null);
    netWork.createPolygon(false,
                          null,
                          "");
    NetPolygon[] polygonArray = netWork.getNetPolygon();
    if(polygonArray == null){
        Chk.wrt("DMProjectionCheckAction::processExcess01 null netPolygon");
        return;
    }
    Chk.wrt("DMProjectionCheckAction::processExcess01 netPolygon.length=" + polygonArray.length);
    ArrayList triPointTileArray = new ArrayList();
    for(int ii=0; ii<polygonArray.length; ii++){
        Polyline3d polyline3d = polygonArray[ii].createPolyline3d();
        // Each polygon is added to result as a review entry numbered from 1, with its text point
        // placed inside the outline by TextPlacing.
        result.addInfo(
                ii+1,
                "ポリゴンの確認用",
                polyline3d,
                TextPlacing.getInsidePoint(
                            polyline3d.size(),
                            polyline3d.getX(),
                            polyline3d.getY(),
                            polyline3d.getZ()),
                polyline3d);
        // Each polygon outline is triangulated on its own. Tiles that TINUtil returns as null are
        // left out, and the rest are merged into one green scene graph.
        TriPointTile triPointTile = TINUtil.createLoopTIN(
                        polyline3d.size(),
                        polyline3d.getX(),
                        polyline3d.getY(),
                        null,
                        null,
                        0.);
        if(triPointTile != null){
            triPointTileArray.add(triPointTile);
        }
    }
    if(! triPointTileArray.isEmpty()){
        TINMediator.addSceneGraph(
                    0,
                    TriPointTile.createMerged(triPointTileArray),
                    6,
                    Color.GREEN,
                    "ポリゴン確認用",
                    appMediator);
    }
    netWork.makePolygonTIN();

    // Polygon sources are cleared so that, below, a non-null source means the polygon contains a
    // figure kind 99 line; the polygon itself is used as the marker.
    for(int ii=0; ii<polygonArray.length; ii++){
        polygonArray[ii].setSource(null);
    }
    // ケバ(図形区分99)ごとに対応するポリゴンへ印をつける
    int countNoPolygon = 0;
    for(int ii=0; ii<dmPolylineArray.length; ii++){
        if(dmPolylineArray[ii].getClassCode() != classCode){
            continue;
        }
        if(dmPolylineArray[ii].getFigureKind() != 99){
            continue;
        }
        if(dmPolylineArray[ii].getCount() < 2){
            continue;
        }
        double[] x = dmPolylineArray[ii].getX();
        double[] y = dmPolylineArray[ii].getY();
        double[] z = dmPolylineArray[ii].getZ();
        // The midpoint of the first segment of each figure kind 99 line picks the smallest polygon
        // that contains it. A line whose midpoint falls in no polygon is reported with its own
        // numbering.
        double middleX = (x[0] + x[1])/2.;
        double middleY = (y[0] + y[1])/2.;
        double middleZ = (z[0] + z[1])/2.;
        NetPolygon netPolygon
                = netWork.searchMinPolygon(middleX, middleY);
        if(netPolygon != null){
            netPolygon.setSource(netPolygon);
        }else{
            ++countNoPolygon;
            Point3d point3d = new Point3d(middleX, middleY, middleZ);
            Polyline3d polyline3d = dmPolylineArray[ii].createPolyline3d();
            originalCheckInfo.addInfo(
                            countNoPolygon,
                            "ケバに対応するポリゴンなし",
                            dmPolylineArray[ii],
                            point3d,
                            polyline3d);
        }
    }
    int countExistPolygon = 0;
    for(int ii=0; ii<polygonArray.length; ii++){
        if(polygonArray[ii].getSource() != null){
            ++countExistPolygon;
        }
    }
Chk.wrt("DMProjectionCheckAction::processExcess01 countValid=" + countExistPolygon
+ " else=" + (polygonArray.length - countExistPolygon));
    // If any polygon was marked, the method returns here and the redundant-segment search below
    // never runs.
    if(countExistPolygon > 0){
        Chk.wrt("DMProjectionCheckAction::processExcess01 return return return ... ");
        return;
    }

    // Each polygon becomes a Polyline3i whose per-vertex flags start at 0, meaning that the edge
    // from that vertex has not yet been claimed by a line segment.
    Polyline3i[] polyline3iArray  = new Polyline3i[polygonArray.length];
    for(int ii=0; ii<polygonArray.length; ii++){
        int length = polygonArray[ii].size();
        double[] x = polygonArray[ii].getX();
        double[] y = polygonArray[ii].getY();
        double[] z = polygonArray[ii].getZ();
        int[]  outside = new int[length];
        polyline3iArray[ii] = new Polyline3i(length,x,y,z,outside);
    }
    // Lines are passed on longest first, so longer lines claim polygon edges before shorter ones.
    consecutiveChecked = 0;
    for(int ii=0; ii<dataSetLength.length; ii++){
        processExcess10(dataSetLength[ii].dmPolyline,
                        polyline3iArray,
                        sheetRect,
                        originalCheckInfo);
    }
}

private void processExcess10(DMPolyline dmPolyline,
                             Polyline3i[] polyline3iArray,
                             Rect2d sheetRect,
                             CheckInfo originalCheckInfo){
    // Lines with fewer than two points, and lines with either end on the sheet rectangle, are
    // never examined; the rest have every segment matched against polygon edges.
    int count = dmPolyline.getCount();
    if(count < 2){
        return;
    }
    double[] x = dmPolyline.getX();
    double[] y = dmPolyline.getY();
    double[] z = dmPolyline.getZ();
    if(sheetRect.isOn(x[0], y[0])){
        return;
    }
    if(sheetRect.isOn(x[count-1], y[count-1])){
        return;
    }
    int kk = 0;
    for(int ll=1; ll<count; ll++){
        processExcess11(x[kk],y[kk],z[kk],x[ll],y[ll],z[ll],
                        dmPolyline,
                        polyline3iArray,
                        originalCheckInfo);
        ++kk;
    }
}

// ポリゴンの辺として未使用の同じ線分があれば使用済みにし、
// すべて使用済みなら余分な線分として報告する
private void processExcess11(double x0, double y0, double z0,
                             double x1, double y1, double z1,
                             DMPolyline dmPolyline,
                             Polyline3i[] polyline3iArray,
                             CheckInfo originalCheckInfo){
    // Compares the segment, in either direction and by exact coordinate equality, with every
    // polygon edge. The first unclaimed match is flagged 1 and ends the search. If matches exist
    // but are all claimed, the segment is reported; if none exists, nothing is reported.
    boolean found = false;
    for(int ii=0; ii<polyline3iArray.length; ii++){
        int size = polyline3iArray[ii].size();
        double[] x = polyline3iArray[ii].getX();
        double[] y = polyline3iArray[ii].getY();
        int[] w = polyline3iArray[ii].getW();
        int kk = 0;
        for(int ll=1; ll<size; ll++){
            boolean same = false;
            if(x[kk] == x0 && y[kk] == y0 && x[ll] == x1 && y[ll] == y1){
                same = true;
            }else if(x[kk] == x1 && y[kk] == y1 && x[ll] == x0 && y[ll] == y0){
                same = true;
            }
            if(same){
                found = true;
                if(w[kk] == 0){
                    polyline3iArray[ii].setW(kk, 1);
                    return;
                }
            }
            ++kk;
        }
    }
    // For example, an edge shared by two polygons can be claimed twice; a third line with the same
    // segment finds both claimed and is reported at the segment midpoint.
    if(found){
        DMData dmData = dmPolyline.getDmData();
        Point3d point3d = new Point3d((x0 + x1)/2.,
                                      (y0 + y1)/2.,
                                      (z0 + z1)/2.);
        Polyline3d polyline3d = dmPolyline.createPolyline3d();
        boolean hide = AppOpt.hide(consecutiveChecked++);
        originalCheckInfo.addInfo(
                consecutiveChecked,
                dmData.getFileName()
                + " 他の線分と重複している余分な線分 "
                + DMInfo.getMessage(dmPolyline,false)
                + " " + Fmt.getCoord(point3d, hide),
                hide ? null : dmPolyline,
                hide ? null : point3d,
                hide ? null : polyline3d);
    }
}

    /**
     * Pairs a polyline with its 2D length taken at construction. compareTo returns -1 for the
     * longer one, so Arrays.sort puts the longest first: lengths 5, 12 and 8 come out as 12, 8, 5.
     */
    private class DataSetLength implements Comparable{ 
        DMPolyline dmPolyline;
        double     length;
        DataSetLength(DMPolyline dmPolyline){
            this.dmPolyline = dmPolyline;
            length          = dmPolyline.getLength2D();
        }   
        @Override
        public int compareTo(Object object){
            DataSetLength target = (DataSetLength)object;
            if(this.length > target.length){
                return -1;
            }
            if(this.length < target.length){
                return 1;
            }
            // Equal lengths compare as 0, and Arrays.sort on objects is stable, so such lines keep
            // the order in which they were collected.
            return 0;
        }
    }

private void processOverlapTriple0(int figureKindUp,
                                   int figureKindDown,
                                   DMData[] dmDataArray,
                                   CheckInfo work,
                                   CheckInfo result){
    // Runs the triple-overlap count for each selected class code and each DMData.
    // consecutiveChecked is not reset here, so numbering continues from the value the earlier
    // checks left.
    boolean[] isCheckCodeArray
                = new boolean[10000]; 
    dmProjectionCheckDialog.getCheckOverlapTripleCode(isCheckCodeArray);
    for(int k=0; k<isCheckCodeArray.length; k++){
        if(! isCheckCodeArray[k]){
            continue;
        }
        for(int ii=0; ii<dmDataArray.length; ii++){
            processOverlapTriple1(
                        figureKindUp,
                        figureKindDown,
                        dmDataArray[ii],
                        k,
                        work,
                        result);
        }
    }
}

private void processOverlapTriple1(int figureKindUp,
                                   int figureKindDown,
                                   DMData dmData,
                                   int classCode,
                                   CheckInfo work,
                                   CheckInfo result){
    // Counts how many times each distinct segment occurs among the upper and lower lines of one
    // class code in one data set, and reports every segment found three or more times.
    DMPolyline[] dmPolylineArray   = dmData.getDmPolylineArray();
    if(dmPolylineArray == null){
        return;
    }
    Rect2d sheetRect               = dmData.getSheetRect();
    ArrayList dmPolylineList = new ArrayList(1000);
    for(int ii=0; ii<dmPolylineArray.length; ii++){
        if(dmPolylineArray[ii].getClassCode() != classCode){
            continue;
        }
        int figureKind = dmPolylineArray[ii].getFigureKind();
        if(figureKind == figureKindUp || figureKind == figureKindDown){
            dmPolylineList.add(dmPolylineArray[ii]);
        }
    }
    if(dmPolylineList.isEmpty()){
        return;
    }
    Object[] objectArray =  dmPolylineList.toArray();
    DataSetLength[] dataSetLength
                  = new DataSetLength[objectArray.length];
    for(int ii=0; ii<objectArray.length; ii++){
        dataSetLength[ii] = new DataSetLength((DMPolyline)objectArray[ii]);
    }
    Arrays.sort(dataSetLength);

    //セグメントタイルに線分ごとの重複数を数える
    int countSegment = 0;
    for(int ii=0; ii<dataSetLength.length; ii++){
        countSegment += dataSetLength[ii].dmPolyline.getCount()-1;
    }
    CheckSegmentTile segmentTile
        = new CheckSegmentTile(sheetRect,countSegment);
    for(int ii=0; ii<dataSetLength.length; ii++){
        DMPolyline dmPolyline = dataSetLength[ii].dmPolyline;
        int count = dmPolyline.getCount();
        double[] x = dmPolyline.getX();
        double[] y = dmPolyline.getY();
        double[] z = dmPolyline.getZ();
        int kk = 0;
        for(int ll=1; ll<count; ll++){
            // Each distinct segment holds a Counter as its user object. A repeat, matched with the
            // false flag, increments it, and the first occurrence adds a counter starting at 1
            // with that segment's coordinates.
            Object userObj = segmentTile.getSameSegment(x[kk],y[kk],x[ll],y[ll],false);
            if(userObj != null){
                Counter counter = (Counter)userObj;
                counter.increment();
            }else{
                Counter counter = new Counter(1);
                segmentTile.addSegment(x[kk],y[kk],z[kk],x[ll],y[ll],z[ll],counter);
            }
            ++kk;
        }
    }
    Segment3p[] segmentArray = segmentTile.referAllSegment3p();
    for(int ii=0; ii<segmentArray.length; ii++){
        Counter counter = (Counter)segmentArray[ii].getSource();
        int count = counter.getCount();
        // Counts of 1 or 2 pass. For example, a segment present in one upper and two lower lines
        // has count 3 and is reported with that number.
        if(count <= 2){
            continue;
        }
        Point3d pointInit = segmentArray[ii].getInit();
        Point3d pointTerm = segmentArray[ii].getTerm();
        Point3d point3d = new Point3d((pointInit.x + pointTerm.x)/2.,
                                      (pointInit.y + pointTerm.y)/2.,
                                      (pointInit.z + pointTerm.z)/2.);
        boolean hide = AppOpt.hide(consecutiveChecked++);
        // The finding carries only the message and the midpoint; no polyline is attached, and the
        // point is null when hide is true.
        result.addInfo(
                consecutiveChecked,
                dmData.getFileName()
                + " 三重以上の線分の重複"
                + " 重複数=" + count
                + " 分類コード=" + classCode
                + " " + Fmt.getCoord(point3d, hide),
                null,
                hide ? null : point3d);
    }
}

private void processOverlapUpDown0(int figureKindUp,
                                   int figureKindDown,
                                   DMData[] dmDataArray,
                                   CheckInfo work,
                                   CheckInfo result){
// Writes a debug line and then, for the overlap selection, looks in each data set for lower
// segments lying on upper segments; numbering starts once at 0 and runs across all codes.
Chk.wrt("DMProjectionCheckAction::processOverlapUpDown00 called"
+ " called"
+ " called");
    boolean[] isCheckCodeArray
                = new boolean[10000]; 
    dmProjectionCheckDialog.getCheckOverlapTripleCode(isCheckCodeArray);
    consecutiveChecked = 0;
    for(int k=0; k<isCheckCodeArray.length; k++){
        if(! isCheckCodeArray[k]){
            continue;
        }
        for(int ii=0; ii<dmDataArray.length; ii++){
            processOverlapUpDown1(
                        figureKindUp,
                        figureKindDown,
                        dmDataArray[ii],
                        k,
                        work,
                        result);
        }
    }
}

private void processOverlapUpDown1(int figureKindUp,
                                   int figureKindDown,
                                   DMData dmData,
                                   int classCode,
                                   CheckInfo work,
                                   CheckInfo result){
Chk.wrt("DMProjectionCheckAction::processOverlapUpDown1 classCode=" + classCode );
    // Stores the distinct upper segments of one class code in a tile, then reports each lower
    // segment that the tile finds lying on them, at its midpoint.
    DMPolyline[] dmPolylineArray   = dmData.getDmPolylineArray();
    if(dmPolylineArray == null){
        return;
    }
    Rect2d sheetRect               = dmData.getSheetRect();
    ArrayList dmPolylineList = new ArrayList(1000);
    for(int ii=0; ii<dmPolylineArray.length; ii++){
        if(dmPolylineArray[ii].getClassCode() != classCode){
            continue;
        }
        int figureKind = dmPolylineArray[ii].getFigureKind();
        if(figureKind == figureKindUp || figureKind == figureKindDown){
            dmPolylineList.add(dmPolylineArray[ii]);
        }
    }
    if(dmPolylineList.isEmpty()){
        return;
    }
    Object[] objectArray =  dmPolylineList.toArray();
    DataSetLength[] dataSetLength
                  = new DataSetLength[objectArray.length];
    for(int ii=0; ii<objectArray.length; ii++){
        dataSetLength[ii] = new DataSetLength((DMPolyline)objectArray[ii]);
    }
    Arrays.sort(dataSetLength);

    //セグメントタイルに上端線のセグメントを追加
    int countSegment = 0;
    for(int ii=0; ii<dataSetLength.length; ii++){
        countSegment += dataSetLength[ii].dmPolyline.getCount()-1;
    }
    CheckSegmentTile segmentTile
        = new CheckSegmentTile(sheetRect,countSegment);
    for(int ii=0; ii<dataSetLength.length; ii++){
        DMPolyline dmPolyline = dataSetLength[ii].dmPolyline;
        int figureKind = dmPolyline.getFigureKind();
        // Only upper lines fill the tile, and a segment already present is not added again.
        if(figureKind != figureKindUp){
            continue;
        }

        int count = dmPolyline.getCount();
        double[] x = dmPolyline.getX();
        double[] y = dmPolyline.getY();
        double[] z = dmPolyline.getZ();
        int kk = 0;
        for(int ll=1; ll<count; ll++){
            if(segmentTile.getSameSegment(x[kk],y[kk],x[ll],y[ll],false) == null){
                segmentTile.addSegment(x[kk],y[kk],z[kk],x[ll],y[ll],z[ll],dmPolyline);
            }
            ++kk;
        }
    }
// With no upper segment nothing can overlap, so the lower lines are not examined.
if(segmentTile.size() == 0){
    return;
}

    for(int ii=0; ii<dataSetLength.length; ii++){
        DMPolyline dmPolyline = dataSetLength[ii].dmPolyline;
        int figureKind = dmPolyline.getFigureKind();
        if(figureKind != figureKindDown){
            continue;
        }
        int count = dmPolyline.getCount();
        double[] x = dmPolyline.getX();
        double[] y = dmPolyline.getY();
        double[] z = dmPolyline.getZ();
        int kk = 0;
        for(int ll=1; ll<count; ll++){
            // isOnSegment is asked with a null fourth argument, and every lower segment it accepts
            // gives one finding.
            boolean find = segmentTile.isOnSegment(x[kk],y[kk],x[ll],y[ll],null);
            if(find){
                double middleX = (x[kk] + x[ll]) / 2.;
                double middleY = (y[kk] + y[ll]) / 2.;
                double middleZ = (z[kk] + z[ll]) / 2.;
                Point3d point3d = new Point3d(middleX,middleY,middleZ);

                boolean hide = AppOpt.hide(consecutiveChecked++);
                result.addInfo(
                        consecutiveChecked,
                        dmData.getFileName()
                        + " 上端線と重なる下端線"
                        + " 分類コード=" + classCode
                        + " " + Fmt.getCoord(point3d, hide),
                        null,
                        hide ? null : point3d);
            }
            ++kk;
        }
    }

}  
//########################################################### 
//  上下端線からなるポリゴンとTINを確認用に表示
//########################################################### 
    private void processShowTin0(
                    int figureKindUp,
                    int figureKindDown,
                    DMData[] dmDataArray,
                    CheckInfo infomationWarning,
                    CheckInfo infomationInfomation,
                    GeoStateEdit geoStateEdit){
        // Shows, for review, the polygons made by upper and lower lines and their TIN. Target
        // codes come from the rotation selection, found and reported exactly as in
        // processRotation0.
        boolean[] isCheckCodeArray = new boolean[10000];
        // 対象分類コードの取り出し
        dmProjectionCheckDialog.getCheckRotationCode(isCheckCodeArray);

        // 対象分類コードが、一つでもあるか調べる
        boolean hasTargetClassCode = false;
        boolean[] isTargetCodeArray = new boolean[10000];
        for(int ii=0; ii<dmDataArray.length; ii++){
            ArrayList dmPolylineList = dmDataArray[ii].getPolylineList();
            int lengthDmPolylineList = dmPolylineList.size();
            if(lengthDmPolylineList > 0){
                Object[] dmPolylineArray = dmPolylineList.toArray();
                for(int jj=0; jj<lengthDmPolylineList; jj++){
                    DMPolyline dmPolyline = (DMPolyline)dmPolylineArray[jj];
                    int classCodeCur = dmPolyline.getClassCode();
                    if(classCodeCur < 0 || 10000 <= classCodeCur){
                        continue;
                    }
                    if(! isCheckCodeArray[classCodeCur]){
                        continue;
                    }
                    int figureKind = dmPolyline.getFigureKind();
                    if(figureKind == figureKindUp
                        || figureKind == figureKindDown){
                        isTargetCodeArray[classCodeCur] = true;
                        hasTargetClassCode = true;
                    }
                }
            }
        }
        LandReport landReport = appMediator.getLandReport();
        if(! hasTargetClassCode){
            String message
              = "射影部の上下端線の方向チェックで該当する要素はありませんでした";
            landReport.report(Reportable.REPORT, message);
            return;
        }
        boolean isExtendDm = appMediator.isExtendDm();
        for(int k=0; k<isTargetCodeArray.length; k++){
            if(! isTargetCodeArray[k]){
                continue;
            }
            String message
                = "射影部の上下端線の方向 "
                  + "対象分類コード "
                  + k
                  + "("
                  + DMInfo.getCodeName(k, false, isExtendDm)
                  + ")";
            landReport.report(Reportable.REPORT, message);
        }
        // One list collects the triangle tiles of all target codes, and is added as a single
        // yellow scene graph after the loop.
        ArrayList triPointTileArray = new ArrayList(100000); 
        for(int k=0; k<isTargetCodeArray.length; k++){
            if(! isTargetCodeArray[k]){
                continue;
            }
            // The measure fields are set per code before processShowTin1, which updates the
            // current count as it goes, so progress reports name the code being processed.
            measureString0 = "射影部のポリゴンとTIN表示(確認用) "
                             + "分類コード=" + k;
            measureCountAll     = 0L;
            measureCountCurrent = 0L;
            processShowTin1(k,
                            figureKindUp,
                            figureKindDown,
                            dmDataArray,
                            triPointTileArray,
                            infomationWarning);
        }
        TINMediator.addSceneGraph(
                        0,
                        triPointTileArray,
                        6,
                        Color.yellow,
                        "射影部",
                        appMediator);
    }

    private void processShowTin1(int targetClassCode,
                                 int figureKindUp,
                                 int figureKindDown,
                                 DMData[] dmDataArray,
                                 ArrayList triPointTileArray,
                                 CheckInfo infomation){
Chk.wrt("DMProjectionCheckAction::processShowTin1 classCode=" + targetClassCode);
        // Builds the same cross-data network as processRotation1. A null network only writes a
        // debug line, and that code then adds nothing to the tile list.
        NetWork netWork = DMNetworkUtil.createNetWorkUpDown(
                                     dmDataArray,
                                     targetClassCode,
                                     figureKindUp,
                                     figureKindDown,
                                     true);
        if(netWork == null){
            Chk.wrt("DMProjectionCheckAction::processShowTin1 null netWork for classCode=" + targetClassCode);
            return;
        }
Chk.wrt("DMProjectionCheckAction::processShowTin1 netWork link count = " + netWork.getLinkCount());

        Polyline3d polyline3d;
        NetPolygon[] netPolygonArray  = netWork.getNetPolygon();
        if(netPolygonArray != null){
// Polygons are sorted by their own ordering, and measureCountAll is set to their number before the
// loop advances measureCountCurrent.
Arrays.sort(netPolygonArray);
            measureCountAll = netPolygonArray.length;
            for(int ii=0; ii<netPolygonArray.length; ii++){
                measureCountCurrent = ii;
                polyline3d = netPolygonArray[ii].createPolyline3d();
                Point3d textPoint
                    = TextPlacing.getInsidePoint(
                                polyline3d.size(),
                                polyline3d.getX(),
                                polyline3d.getY(),
                                polyline3d.getZ());
                String msg = "" 
                    + "上端線と下端線からなるポリゴン"
                    + " 分類コード=" + targetClassCode;
                // Each polygon is listed as an information entry numbered from 1 for this code,
                // with its outline as both the line and the shape and a text point inside it.
                infomation.addInfo(
                    ii+1,                  // serialNumber,
                    msg,
                    polyline3d,        //DmLine,
                    textPoint,         //Point,
                    polyline3d);       //Line
            }
        }else{
Chk.wrt("DMProjectionCheckAction::processShowTin1 netPolygon is null");
        }
        if(triPointTileArray != null){
            // The shared list is handed to the network, which adds the triangle tiles that
            // processShowTin0 later displays.
            netWork.referTriPoint(triPointTileArray);
        }
    }

//***********************************************************
//*******************************************************
    private void processSameTerminal0(int figureKindUp,
                                      int figureKindDown,
                                      DMData[] dmDataArray,
                                      CheckInfo work,
                                      CheckInfo result){
Chk.wrt("DMProjectionCheckAction::processSameTerminal00 called");
        // Reports upper and lower lines whose first and last points coincide, per selected class
        // code and DMData.
        boolean[] isCheckCodeArray = new boolean[10000]; 
        dmProjectionCheckDialog.getCheckSameTerminalCode(isCheckCodeArray);
        for(int k=0; k<isCheckCodeArray.length; k++){
            if(! isCheckCodeArray[k]){
                continue;
            }
            for(int ii=0; ii<dmDataArray.length; ii++){
                processSameTerminal1(
                            figureKindUp,
                            figureKindDown,
                            dmDataArray[ii],
                            k,
                            work,
                            result);
            }
        }
    }

private void processSameTerminal1(int figureKindUp,
                                  int figureKindDown,
                                  DMData dmData,
                                  int classCode,
                                  CheckInfo work,
                                  CheckInfo result){
Chk.wrt("DMProjectionCheckAction::processSameTerminal1 classCode=" +
   classCode );
    DMPolyline[] dmPolylineArray   = dmData.getDmPolylineArray();
    if(dmPolylineArray == null){
        return;
    }
    // Both counters are reset for every pairing of data set and class code, so numbering restarts
    // at 1 each time.
    consecutiveChecked = 0;
    consecutiveConfirm = 0;
    for(int ii=0; ii<dmPolylineArray.length; ii++){
        if(dmPolylineArray[ii].getClassCode() != classCode){
            continue;
        }
        int figureKind = dmPolylineArray[ii].getFigureKind();
        if(! (figureKind == figureKindUp || figureKind == figureKindDown)){
             continue;
        }
        
        // Only polylines that isClosed reports as closed are reported, each at its first point.
        if(! dmPolylineArray[ii].isClosed()){
             continue;
        }
Chk.wrt("DMProjectionCheckAction::processSameTerminal1 find ii=" +
   ii );

        boolean hide = AppOpt.hide(consecutiveChecked++);
        Point3d point3d = new Point3d();
        dmPolylineArray[ii].getFirst(point3d);
        Polyline3d polyline3d = dmPolylineArray[ii].createPolyline3d();
        result.addInfo(
                consecutiveChecked,
                dmData.getFileName()
                + " 始点と終点が同じ面(E1)線(E2) "
                + DMInfo.getMessage(dmPolylineArray[ii],false)
                + " " + Fmt.getCoord(point3d, hide),
                hide ? null : dmPolylineArray[ii],
                hide ? null : point3d,
                hide ? null : polyline3d);
    }
}

//********************************************************************
//********************************************************************
private void processCheckLowerTouchUpper0(
                    int figureKindUp,
                    int figureKindDown,
                    DMData[] dmDataArray,
                    CheckSegmentTile checkSegmentTile9999,
                    CheckInfo originalCheckInfo){
        // Unlike most checks, each class code is checked once across all data together, so a lower
        // line may meet an upper line from another data set.
        boolean[] isCheckCodeArray
                = new boolean[10000]; 
        dmProjectionCheckDialog.getCheckLowerTouchUpper(isCheckCodeArray);
        for(int k=0; k<isCheckCodeArray.length; k++){
            if(! isCheckCodeArray[k]){
                continue;
            }
            processCheckLowerTouchUpper1(
                    figureKindUp,
                    figureKindDown,
                    dmDataArray,
                    k,
                    checkSegmentTile9999,
                    originalCheckInfo);
        }
    }

private void processCheckLowerTouchUpper1(
                            int figureKindUp,
                            int figureKindDown,
                            DMData[] dmDataArray,
                            int targetClassCode,
                            CheckSegmentTile checkSegmentTile9999,
                            CheckInfo originalCheckInfo){
        // Upper and lower lines of the code are gathered from every data set; when either kind is
        // absent the code is skipped without findings.
        DMPolyline[] dmPolylineArrayUpper
                    = DMDataUtil.gatherDmPolyline(
                                dmDataArray,
                                targetClassCode,
                                figureKindUp);
        if(dmPolylineArrayUpper == null){
            return;
        }
        DMPolyline[] dmPolylineArrayDown
                    = DMDataUtil.gatherDmPolyline(
                                dmDataArray,
                                targetClassCode,
                                figureKindDown);
        if(dmPolylineArrayDown == null){
            return;
        }
        // Both point checkers index the terminal points of their lines with the true flag, and
        // serve exact endpoint lookups below.
        PointChecker pointCheckerUpper
                    = DMPolylineUtil.createPointCheckerTerminal(
                                dmPolylineArrayUpper,
                                true);
        PointChecker pointCheckerDown
                    = DMPolylineUtil.createPointCheckerTerminal(
                                dmPolylineArrayDown,
                                true);
        Point3d[] pointXY = new Point3d[2];
        pointXY[0] = new Point3d();
        pointXY[1] = new Point3d();
        ArrayList  itemList = new ArrayList();
        int    countCheck   = 0;
        // Each endpoint of a lower line is accepted when it meets an upper endpoint or an endpoint
        // of another lower line. It is also accepted when it lies on its own data set's sheet edge
        // or on a 9999 line; any other endpoint is reported.
        for(int ii=0; ii<dmPolylineArrayDown.length; ii++){
            dmPolylineArrayDown[ii].getFirst(pointXY[0]);
            dmPolylineArrayDown[ii].getLast(pointXY[1]);
            for(int jj=0; jj<2; jj++){
                Point3s point3s
                    = pointCheckerUpper.searchPoint(pointXY[jj].x,
                                                    pointXY[jj].y,
                                                    pointXY[jj].z);
                if(point3s != null){
                    continue;
                }
                int pickCount
                    = pointCheckerDown.pickPoint3dArray(pointXY[jj].x,
                                                        pointXY[jj].y,
                                                        pointXY[jj].z,
                                                        itemList);
                // Picks that come from this same line are ignored. For example, if only the line's
                // own endpoint is found at P, countFurther stays 0 and P is still suspect.
                int countFurther = 0;
                for(int kk=0; kk<pickCount; kk++){
                    Point3s pickPoint = (Point3s)itemList.get(kk);
                    if(pickPoint.getSource() != dmPolylineArrayDown[ii]){
                        ++countFurther;
                    }
                }
                if(countFurther > 0){
                    continue;
                }
                // 図郭上チェック
                DMData targetDmData = dmPolylineArrayDown[ii].getDmData();
                if(targetDmData.getSheetRect().isOn(pointXY[jj].x, pointXY[jj].y)){
                    continue;

                }
                // 境界線(分類コード9999)上チェック
                if(checkSegmentTile9999 != null
                    && checkSegmentTile9999.isOnSegment(pointXY[jj].x, pointXY[jj].y)){
                    continue;
                }
                Polyline3d polyline3d
                           = dmPolylineArrayDown[ii].createPolyline3d();
                Point3d point3d
                        = new Point3d(
                                pointXY[jj].x,
                                pointXY[jj].y,
                                pointXY[jj].z);
                String message = targetDmData.getFileName()
                                     + " 分類コード="
                                     + dmPolylineArrayDown[ii].getClassCode();
                message += " "
                           + DMInfo.getCodeName(dmPolylineArrayDown[ii]);
                message += " 上端線の端点と一致していない"
                           + "下端線の端点" 
                           + " "
                           + (jj == 0 ? "始点" : "終点");
                // Findings are numbered by a local count that starts at 1 on each call and is
                // independent of the shared counters.
                ++countCheck;
                originalCheckInfo.addInfo(
                                countCheck,
                                message,
                                dmPolylineArrayDown[ii], //DmLine
                                point3d, //Point
                                polyline3d); //Line
            }
        }
    }
//********************************************************************
private void processCheckUpperAlone0(
                    int figureKindUp,
                    int figureKindDown,
                    DMData[] dmDataArray,
                    CheckSegmentTile checkSegmentTile9999,
                    CheckInfo originalCheckInfo){
        // Runs the lone-upper check once per selected class code across all data sets together.
        boolean[] isCheckCodeArray
                = new boolean[10000]; 
        dmProjectionCheckDialog.getCheckUpperAlone(isCheckCodeArray);
        for(int k=0; k<isCheckCodeArray.length; k++){
            if(! isCheckCodeArray[k]){
                continue;
            }
            processCheckUpperAlone1(
                    figureKindUp,
                    figureKindDown,
                    dmDataArray,
                    k,
                    checkSegmentTile9999,
                    originalCheckInfo);
        }
    }

private void processCheckUpperAlone1(
                            int figureKindUp,
                            int figureKindDown,
                            DMData[] dmDataArray,
                            int targetClassCode,
                            CheckSegmentTile checkSegmentTile9999,
                            CheckInfo originalCheckInfo){
        // Splits the upper lines into connected groups and reports every group that no lower-line
        // endpoint touches; when either kind of line is absent nothing is reported.
        DMPolyline[] dmPolylineArrayUpper
                    = DMDataUtil.gatherDmPolyline(
                                dmDataArray,
                                targetClassCode,
                                figureKindUp);
        if(dmPolylineArrayUpper == null){
            return;
        }
        DMPolyline[] dmPolylineArrayDown
                    = DMDataUtil.gatherDmPolyline(
                                dmDataArray,
                                targetClassCode,
                                figureKindDown);
        if(dmPolylineArrayDown == null){
            return;
        }
        NetWork netWorkUpper = DMPolylineUtil.createNetWork(dmPolylineArrayUpper);
        // listupLinkGroup0 gives the connected link groups, and each group becomes its own network
        // so nodes can be searched group by group.
        NetLink[][] netLinkUpper = NetUtil.listupLinkGroup0(netWorkUpper);
Chk.wrt("DMProjectionCheckAction::processCheckUpperAlone1 netLinkUpper.length=" 
           + netLinkUpper.length);
        NetWork[] netWorkArrayUpper = new NetWork[netLinkUpper.length];
        for(int ii=0; ii<netLinkUpper.length; ii++){
            netWorkArrayUpper[ii]
                = NetLinkUtil.createNetWorkFromNetLink(netLinkUpper[ii]);
        }
        boolean[] statusArray = new boolean[netLinkUpper.length];
        // Holds the first and last points of every lower line, two per line in line order.
        Point3d[] downPoint3d = new Point3d[dmPolylineArrayDown.length*2];
        Polyline3d polyline3d;
        int        indexPoint = 0;
        for(int ii=0; ii<dmPolylineArrayDown.length; ii++){
            polyline3d = dmPolylineArrayDown[ii].createPolyline3d();
            downPoint3d[indexPoint] = polyline3d.getFirstPoint();
            ++indexPoint;
            downPoint3d[indexPoint] = polyline3d.getLastPoint();
            ++indexPoint;
        }
        for(int ii=0; ii<downPoint3d.length; ii++){
            for(int jj=0; jj < netWorkArrayUpper.length; jj++){
                // A group already touched is not searched again, since one lower endpoint is
                // enough to clear it.
                if(statusArray[jj]){
                    continue;
                }
                NetNode netNode
                    = netWorkArrayUpper[jj].searchNode(
                        downPoint3d[ii].x, downPoint3d[ii].y);
                if(netNode != null){
                    statusArray[jj] = true;
                }
            }
        }
        int countCheck = 0;
        // Each untouched group gets one number, and every path in it becomes an entry with that
        // same number. For example, with three groups and only groups 0 and 2 touched, group 1's
        // paths are all numbered 1.
        for(int ii=0; ii<statusArray.length; ii++){
            if(statusArray[ii]){
                continue;
            }
            Chk.wrt("DMProjectionCheckAction::processCheckUpperAlone1 status is false ii=" + ii);
            NetPath[] netPathArray  = netWorkArrayUpper[ii].getNetPath();
            ++countCheck;
            for(int jj=0; jj<netPathArray.length; jj++){
                polyline3d
                    = netPathArray[jj].createPolyline3d();
                Point3d point3d = polyline3d.getFirstPoint();

                String message = "";
                // The class code and name are taken from the first upper line, which is valid
                // because every gathered line has the target class code.
                message += " 分類コード="
                           + dmPolylineArrayUpper[0].getClassCode();
                message += " "
                           + DMInfo.getCodeName(dmPolylineArrayUpper[0]);
                message += " 射影部の下端線の端点が接していない上端線";
                message += " 全体の頂点数="
                           + netPathArray[jj].size();

                originalCheckInfo.addInfo(
                                countCheck,
                                message,
                                polyline3d, //DmLine
                                point3d, //Point
                                polyline3d); //Line
            }
        }
    }
//********************************************************************

}
