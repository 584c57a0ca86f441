package ixdefen.main;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.util.ArrayList;
import ixdefen.file.dm.DMIndexRec;
import ixdefen.file.shp.SHPData;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.FieldOfView;
import ixdefen.j3d.node.OffScreenCanvas3D;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.dxf.DXFMediator;
import ixdefen.main.gik.GIKMediator;
import ixdefen.main.helmert.HelmertOperatePanel;
import ixdefen.main.image.ImageMediator;
import ixdefen.main.imgt.IMGTMediator;
import ixdefen.main.jpgis.JPGISMediator;
import ixdefen.main.lod.LODMediator0;
import ixdefen.main.shp.SHPMediator;
import ixdefen.main.sim.SIMMediator;
import ixdefen.swing.ColorSetting2D;
import ixdefen.swing.DrawUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.MemoryStatable;
import ixdefen.util.ReferPointable;
import ixdefen.util.ZoomMediatable;
import org.jogamp.java3d.utils.behaviors.mouse.MouseBehaviorCallback;
import org.jogamp.vecmath.Point3d;

/**
 * Mediator between the two 2D map panels, the 3D scene and the loaded data sets. Every two-element
 * array here is indexed by panel, 0 or 1, so any index passed in must be 0 or 1. Each list holds
 * the mediators of one data format, in load order, and is cast back to that type when drawn.
 */
public class AppMediator implements ZoomMediatable, ReferPointable, MouseBehaviorCallback, MemoryStatable {
    
    private Map2DPanel[] map2DPanel = new Map2DPanel[2];
    private Map2DOperate[] map2DOperate = new Map2DOperate[2];
    
    private GeoToolBarView[] geoToolBarView = new GeoToolBarView[2];
    private GeoToolBarShow[] geoToolBarShow = new GeoToolBarShow[2];
    
    private LandFrame landFrame;
    private SelectManager selectManager; 
    private CheckedPanel checkedPanel;
    private CoordList coordListChecked;
    private CoordList coordListConfirm;
    private DMIndexRec dmIndexRec;
    private HelmertOperatePanel helmertOperatePanel;
    private LF2TcpPanel lf2TcpPanel;
    private LF2AtrPanel lf2AtrPanel;
    private LF2SegmentKindPanel lf2SegmentKindPanel;
    private LF2MapPanel lf2MapPanel;
    private LF2UndPanel lf2UndPanel;
    private LF2LinPanel lf2LinPanel;
    
    /**
     * Holds SIMMediator elements. The other lists hold their own mediator type in the same way, as
     * draw2D casts them.
     */
    private ArrayList listSim = new ArrayList(5);
    private ArrayList listShp = new ArrayList(5);
    private ArrayList listJpgis = new ArrayList(5);
    private ArrayList listLf2 = new ArrayList(5);
    private ArrayList listNif = new ArrayList(5);
    private ArrayList listDm = new ArrayList(5);
    private ArrayList listTin0 = new ArrayList(5);
    private ArrayList listDxf = new ArrayList(5);
    private ArrayList listGik = new ArrayList(2);
    private ArrayList listImage0 = new ArrayList(5);
    private ArrayList listImage1 = new ArrayList(5);
    private ArrayList listImage2 = new ArrayList(5);
    
    private LODMediator0 lodMediator0 = null;
    
    private TrunkScene trunkScene;
    private OffScreenCanvas3D offScreenCanvas3D;
    private PickProcess pickProcess;
    /**
     * Reference point per panel. The LOD height colouring in draw2D reads only index 0, whichever
     * panel is being drawn.
     */
    private Point3d[] referencePoint = new Point3d[2];
    private boolean showReferencePoint = true;
    
    private GeoToolBarMain geoToolBarMain;
    
    private boolean[] isShowMap = {true, true};
    private boolean[] isShowShape = {true, true};
    private boolean[] isShowSim = {true, true};
    private boolean[] isShowNif = {true, true};
    private boolean[] isShowJpgis = {true, true};
    private boolean[] isShowLf2 = {true, true};
    private boolean[] isShowLotNumber = {true, true};
    private boolean[] isShowGik = {true, true};
    private boolean[] isShowDm = {true, true};
    private boolean[] isShowDxf = {true, true};
    private boolean[] isShowImage = {true, true};
    private boolean isShowLod2D = true;
    
    private boolean isDrawFieldOfView2D = false;
    
    public void setLf2TcpPanel(LF2TcpPanel lf2TcpPanel){
        this.lf2TcpPanel = lf2TcpPanel;
    }
    public LF2TcpPanel getLf2TcpPanel(){
        return this.lf2TcpPanel;
    }
    
    public void setLf2AtrPanel(LF2AtrPanel lf2AtrPanel){
        this.lf2AtrPanel = lf2AtrPanel;
    }
    public LF2AtrPanel getLf2AtrPanel(){
        return this.lf2AtrPanel;
    }
    
    public void setLf2SegmentKindPanel(LF2SegmentKindPanel lf2SegmentKindPanel){
        this.lf2SegmentKindPanel = lf2SegmentKindPanel;
    }
    public LF2SegmentKindPanel getLf2SegmentKindPanel(){
        return this.lf2SegmentKindPanel;
    }
    public void setLf2MapPanel(LF2MapPanel lf2MapPanel){
        this.lf2MapPanel = lf2MapPanel;
    }
    public LF2MapPanel getLf2MapPanel(){
        return this.lf2MapPanel;
    }
    public void setLf2UndPanel(LF2UndPanel lf2UndPanel){
        this.lf2UndPanel = lf2UndPanel;
    }
    public LF2UndPanel getLf2UndPanel(){
       return this.lf2UndPanel; 
    }
    public void setLf2LinPanel(LF2LinPanel lf2LinPanel){
        this.lf2LinPanel = lf2LinPanel;
    }
    public LF2LinPanel getLf2LinPanel(){
        return this.lf2LinPanel;
    }
    /**
     * Map records of every LF2 data set are pickable only while the LF2MapPanel tab is selected. A
     * null selection returns early and leaves pickability as it was.
     */
    void processTabbedComponentSelected(Component selected){
        if(selected == null){
            return;
        }
        int size = listLf2.size();
        LF2Mediator lf2Mediator;
        for(int ii=0; ii<size; ii++){
            lf2Mediator = (LF2Mediator)listLf2.get(ii);
            if(selected instanceof LF2MapPanel){
                lf2Mediator.setPickableMapRec(true);
            }else{
                lf2Mediator.setPickableMapRec(false);
            }
        }
    }
    DMIndexRec getDmIndexRec(){
        return this.dmIndexRec;
    }
    void setDmIndexRec(DMIndexRec dmIndexRec){
        this.dmIndexRec = dmIndexRec;
    }
    public void requestFocusToCanvas3D(){
        if(trunkScene != null){
            trunkScene.requestFocus();
        }
    }
    /**
     * Only modes 0 to 4 reach the 3D scene. Any other value is logged and ignored. Nothing happens
     * while no scene is attached.
     */
    public final void setOperationMode(int mode){
        switch(mode){
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                if(trunkScene != null){
                    trunkScene.setOperationMode(mode);
                }
                break;
            default:
                ErrorLog.println("AppMediator::setOperationMode mode=" + mode);
        }
    }
    /**
     * The answer comes from the first DM data set alone. An empty list gives false.
     */
    public boolean isExtendDm(){
        if(listDm == null){
            return false;
        }
        if(listDm.size() == 0){
            return false;
        }
        DMMediator mediator;
        mediator = (DMMediator)listDm.get(0);
        return mediator.getDmData().isFromExtendDm();
    }
    void setOffScreenCanvas3D(OffScreenCanvas3D offScreenCanvas3D){
        this.offScreenCanvas3D = offScreenCanvas3D;
    }

    public OffScreenCanvas3D getOffScreenCanvas3D(){
        return offScreenCanvas3D;
    }
    void setGeoToolBarMain(GeoToolBarMain geoToolBarMain){
        this.geoToolBarMain = geoToolBarMain;
    }

    public void setToolbarStatus(String status){
        if(geoToolBarMain != null){
            geoToolBarMain.setStatusString(status);
        }
    }
    /**
     * map2DOperate must not be null, because its panel is read from it at once.
     */
    public void setMap2DOperate(int index, Map2DOperate map2DOperate){
        this.map2DOperate[index] = map2DOperate;
        this.map2DPanel[index] = map2DOperate.getMap2DPanel();
    }


    public Map2DPanel getMap2DPanel(){
        int index = getPanelIndex(-1);
        return map2DPanel[index];
    }

    public Map2DPanel getMap2DPanel(int index){
        return map2DPanel[index];
    }
    Map2DPanel[] getMap2DPanelAll(){
        return map2DPanel;
    }

    /**
     * Both panels get the box of group 0, and each gets its own Rect2d copy. Only panel 0's result
     * is returned. The result is false when no panel exists, when the box is null or has no valid
     * XY extent, or when panel 0 is missing.
     */
    public boolean update2DArea(boolean isAwtThread){
        if(map2DPanel[0] == null && map2DPanel[1] == null){
            return false;
        }
        Rect3d rect3d = getTotalDataBoxWithoutCheck(0);
        
        boolean isFull = false;
        if(rect3d != null){
            if(rect3d.isValidXY()){
                if(map2DPanel[0] != null){
                    isFull = map2DPanel[0].setDataRectangle(new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY), isAwtThread);
                }
                if(map2DPanel[1] != null){
                    map2DPanel[1].setDataRectangle(new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY), isAwtThread);
                }
            }else{
                Chk.wrt("AppMediator::update2DArea rect3d.isValidXY is false");
            }
        }else{
            Chk.wrt("AppMediator::update2DArea null rect3d");
        }
        return isFull;
    }
    
    /**
     * Group 0 sets both panels, group 1 only panel 0 and group 2 only panel 1. The result comes
     * from the first panel the group sets. A null or invalid box, or an unknown group, gives false
     * without touching any panel.
     */
    public boolean update2DAreaImage(boolean isAwtThread, int imageGroupID){
        if(map2DPanel[0] == null && map2DPanel[1] == null){
            return false;
        }
        Rect3d rect3d = getTotalDataBoxWithoutCheck(imageGroupID);
        if(rect3d == null){
            return false;
        }
        if(!rect3d.isValidXY()){
            Chk.wrt("AppMediator::update2DAreaImage rect3d.isValidXY is false");
            return false;
        }
        boolean isFull = false;
        switch(imageGroupID){
            case 0:
                if(map2DPanel[0] != null){
                    isFull = map2DPanel[0].setDataRectangle(new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY), isAwtThread);
                }
                if(map2DPanel[1] != null){
                    map2DPanel[1].setDataRectangle(new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY), isAwtThread);
                }
                break;
            case 1:
                if(map2DPanel[0] != null){
                    isFull = map2DPanel[0].setDataRectangle(new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY), isAwtThread);
                }
                break;
            case 2:
                 if(map2DPanel[1] != null){
                    isFull = map2DPanel[1].setDataRectangle(new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY), isAwtThread);
                }
                break;
            default:
                ErrorLog.println("AppMediator::update2DAreaImage imageGroupID=" + imageGroupID);
                return false;
        }
        return isFull;
    }
    
    /**
     * Each panel gets its own copy of rect, so a later change to one panel's rectangle cannot
     * reach the other or the caller. This is always treated as running on the AWT thread.
     */
    public void set2DArea(Rect2d rect){
        if(map2DPanel[0] == null && map2DPanel[1] == null){
            return;
        }
        if(map2DPanel[0] != null){
            map2DPanel[0].setDataRectangle(new Rect2d(rect.minX, rect.minY, rect.maxX, rect.maxY), true);
        }
        if(map2DPanel[1] != null){
            map2DPanel[1].setDataRectangle(new Rect2d(rect.minX, rect.minY, rect.maxX, rect.maxY), true);
        }
    }
    
    public void draw2D(){
        if(map2DPanel[0] != null){
            map2DPanel[0].repaint();
        }
        if(map2DPanel[1] != null){
            map2DPanel[1].repaint();
        }
    }
    
    public void draw2D(int panelIndex){
        Chk.wrt("AppMediator::draw2D panelIndex=" + panelIndex);
        if(map2DPanel[panelIndex] != null){
            map2DPanel[panelIndex].repaint();
        }
    }
    
    /**
     * Layers are painted bottom to top in the order below, so moving a block changes what covers
     * what. Images come first. Then come the option-specific layers, then vector data, then pick,
     * field of view, check lists, selection and the reference point. When resolution is 1, the
     * check lists, selection and reference point are left out.
     */
    public void draw2D(int panelIndex, Rect2d rect, int resolution, double[][] fmat, Graphics2D g){
        SIMMediator simMediator;
        SHPMediator shpMediator;
        SHPData shpData;
        NIFMediator nifMediator;
        JPGISMediator jpgisMediator;
        GIKMediator gikMediator;
        LF2Mediator lf2Mediator;
        DXFMediator dxfMediator;
        TINMediator tinMediator;
        DMMediator dmMediator;
        int size;
        Color c;

        // listImage0 is shared by both panels.
        if(isShowImage[panelIndex]){
            ImageMediator mediator;
            size = listImage0.size();
            for(int ii=0; ii<size; ii++){
                mediator = (ImageMediator)listImage0.get(ii);
                mediator.getImageData().paint(g, false, map2DPanel[panelIndex].getScrollViewToWorld(), landFrame);
            }
        }
        // For these option keys, listImage1 is drawn only on panel 0 and listImage2 only on panel
        // 1. Any index other than 0 falls to listImage2.
        switch(AppOpt.getOptKeyType()){
            case 22:
            case 24:
            case 25:
            case 64:
                if(isShowImage[panelIndex]){
                    ImageMediator mediator;
                    if(panelIndex == 0){
                        size = listImage1.size();
                        for(int ii=0; ii<size; ii++){
                            mediator = (ImageMediator)listImage1.get(ii);
                            mediator.getImageData().paint(g, false, map2DPanel[panelIndex].getScrollViewToWorld(), landFrame);
                        }
                    }else{//panelIndex == 1
                        size = listImage2.size();
                        for(int ii=0; ii<size; ii++){
                            mediator = (ImageMediator)listImage2.get(ii);
                            mediator.getImageData().paint(g, false, map2DPanel[panelIndex].getScrollViewToWorld(), landFrame);
                        }
                    }
                }
                break;
        }
        
        // Option key 23 hands all drawing to IMGTMediator and returns. Vector data, pick marks,
        // field of view, check lists, selection and the reference point are then never drawn on
        // this path.
        switch(AppOpt.getOptKeyType()){
            case 23:
                IMGTMediator.draw2D(isShowMap[panelIndex], isShowImage[panelIndex], rect, fmat, g, landFrame);
                return;
        }
        switch(AppOpt.getOptKeyType()){
            case 7:
            case 38:
            case 44:
                if(lodMediator0 != null){
                    if(isShowLod2D){
                        ColorSetting2D colorSetting = new ColorSetting2D();
                        lodMediator0.processPaint2D(true, false, rect, colorSetting, fmat, g, map2DPanel[panelIndex].getScrollViewToWorld(), landFrame);
                    } 
                }
                break;
        }
        switch(AppOpt.getOptKeyType()){
            case 8:
                if(listTin0.isEmpty() == false){
                    size = listTin0.size();
                    for(int ii=0; ii<size; ii++){
                        tinMediator = (TINMediator)listTin0.get(ii);
                        c = tinMediator.getColorDefault();
                        // With no default colour, the colour set by the previous layer or TIN is
                        // kept.
                        if(c != null){
                            g.setColor(c);
                        }else{
                            Chk.wrt("AppMediator::draw2D null color for ii = " + ii);
                        }
                        tinMediator.getTriPointTile().draw2D(rect, fmat, g);
                    }
                }
                break;
        }
        switch(AppOpt.getOptKeyType()){
            case 2:
                if(lodMediator0 != null){
                    if(isShowLod2D){
                        double refZData;
                        // Without a reference point, -999 is given to ColorSetting2D as the
                        // height.
                        if(referencePoint[0] == null){
                            refZData = -999;
                        }else{
                            refZData = referencePoint[0].z;
                        }
                        ColorSetting2D colorSetting = new ColorSetting2D(refZData);
                        lodMediator0.processPaint2D(false, true, rect, colorSetting, fmat, g, map2DPanel[panelIndex].getScrollViewToWorld(), landFrame);
                    }
                }
                break;
        }

        
        // A view narrower than 300 world units in X counts as small. For example, minX 1000 and
        // maxX 1250 give a width of 250, so the view is small. The flag is passed to the DXF, DM,
        // shape, SIM, NIF and JPGIS drawing.
        boolean isSmallView = false;
        if(rect.maxX - rect.minX < 300){
            isSmallView = true;
        }
        
        //Dxf
        if(isShowDxf[panelIndex]){
            g.setColor(Color.darkGray);
            size = listDxf.size();
            for(int ii=0; ii<size; ii++){
                dxfMediator = (DXFMediator)listDxf.get(ii);
                dxfMediator.getDxfData().draw2D(rect, isSmallView, fmat, null, g);
            }
        }
        
        //Dm
        if(isShowDm[panelIndex] && isShowMap[panelIndex]){
            g.setColor(Color.darkGray);
            size = listDm.size();
            for(int ii=0; ii<size; ii++){
                dmMediator = (DMMediator)listDm.get(ii);
                dmMediator.getDmData().draw2D(rect, isSmallView, resolution, fmat, g);
            }
        }
        
        //Shape
        if(isShowShape[panelIndex]){
            g.setColor(Color.gray);
            size = listShp.size();
            // Option key 54 draws shapes in list order. The default draws polygons first, so lines
            // and points from any file are not covered by a polygon loaded after them.
            switch(AppOpt.getOptKeyType()){
                case 54:
                    for(int ii=0; ii<size; ii++){
                        shpMediator = (SHPMediator)listShp.get(ii);
                        shpData = shpMediator.getShpData();
                        shpData.draw2D(rect, isSmallView, fmat, g);
                    }
                    break;
                default:
                    // polygons first, then the other shapes on top
                    for(int ii=0; ii<size; ii++){
                        shpMediator = (SHPMediator)listShp.get(ii);
                        shpData = shpMediator.getShpData();
                        if(shpData.isPolygon()){
                            shpData.draw2D(rect, isSmallView, fmat, g);
                        }
                    }
                    for(int ii=0; ii<size; ii++){
                        shpMediator = (SHPMediator)listShp.get(ii);
                        shpData = shpMediator.getShpData();
                        if(!shpData.isPolygon()){
                            shpData.draw2D(rect, isSmallView, fmat, g);
                        }
                    }
                    break;

            }
           
        }

        //Sim
        if(isShowSim[panelIndex]){
            g.setColor(Color.gray);
            size = listSim.size();
            for(int ii=0; ii<size; ii++){
                simMediator = (SIMMediator)listSim.get(ii);
                simMediator.getSimData().draw2D(rect, isSmallView, fmat, g);
            }
        }

        //Nif
        if(isShowNif[panelIndex]){
            g.setColor(Color.gray);
            size = listNif.size();
            for(int ii=0; ii<size; ii++){
                nifMediator = (NIFMediator)listNif.get(ii);
                nifMediator.getNifData().draw2D(rect, isSmallView, fmat, g);
            }
        }

        //Jpgis
        if(isShowJpgis[panelIndex]){
            g.setColor(Color.gray);
            size = listJpgis.size();
            for(int ii=0; ii<size; ii++){
                jpgisMediator = (JPGISMediator)listJpgis.get(ii);
                jpgisMediator.getJpgisData().draw2D(rect, isSmallView, fmat, g);
            }
        }

        //Gik
        if(isShowGik[panelIndex]){
            size = listGik.size();
            // The colour is set only when there is GIK data, so an empty list leaves g unchanged.
            if(size > 0){
                g.setColor(Color.orange);
                for(int ii=0; ii<size; ii++){
                    gikMediator = (GIKMediator)listGik.get(ii);
                    gikMediator.getGikData().draw2D(rect, fmat, g);
                }
            }
        }

        //Lf2
        if(isShowLf2[panelIndex]){
            g.setColor(Color.darkGray);
            size = listLf2.size();
            for(int ii=0; ii<size; ii++){
                lf2Mediator = (LF2Mediator)listLf2.get(ii);
                lf2Mediator.getLf2Data().draw2D(rect, isShowLotNumber[panelIndex], fmat, g);
            }
        }
        
        //Helmert
        if(helmertOperatePanel != null){
            helmertOperatePanel.draw2D(rect, fmat, g);
        }
        
        pickProcess.draw2D(rect, fmat, g);
        pickProcess.drawSingleTap2D(fmat, g);
        if(isDrawFieldOfView2D){
            switch(AppOpt.getOptKeyType()){
                case 8:
                case 44:
                case 45:
                    if(trunkScene != null){
                        Point3d eyePoint = trunkScene.getEyePoint(); 
                        Point3d refPoint = getReferencePoint(panelIndex);
                        if(eyePoint != null && refPoint != null){
                            g.setColor(Color.RED);
                            DrawUtil.drawPoint(eyePoint.x, eyePoint.y, 0, 1, fmat, g);
                            // When eye and reference coincide in XY, the direction is undefined,
                            // so only the eye point is drawn.
                            if((eyePoint.x != refPoint.x) || (eyePoint.y != refPoint.y)){
                                // line of sight and the two edges of the field of view
                                DrawUtil.drawLine(eyePoint.x, eyePoint.y, refPoint.x, refPoint.y, fmat, g);
                                // The edges are drawn ten times the eye-to-reference distance, so
                                // they run well past the reference. For example, eye (0,0) and
                                // reference (3,4) give a length of 5 and edges 50 units long, at
                                // the sight angle plus and minus half the field of view.
                                double dx = refPoint.x - eyePoint.x;
                                double dy = refPoint.y - eyePoint.y;
                                double length = Math.sqrt(dx * dx + dy * dy);
                                double th = Geom2d.getAngle(dx, dy);
                                double angle = FieldOfView.getFieldOfView();
                                double thMax = th + angle / 2.0;
                                double thMin = th - angle / 2.0;
                                double x1 = eyePoint.x + length * 10.0 * Math.cos(thMax);
                                double y1 = eyePoint.y + length * 10.0 * Math.sin(thMax);
                                double x2 = eyePoint.x + length * 10.0 * Math.cos(thMin);
                                double y2 = eyePoint.y + length * 10.0 * Math.sin(thMin);
                                g.setColor(Color.YELLOW);
                                DrawUtil.drawLine(eyePoint.x, eyePoint.y, x1, y1, fmat, g);
                                DrawUtil.drawLine(eyePoint.x, eyePoint.y, x2, y2, fmat, g);
                            }
                        }
                    }
                    break;
            }
        }
        // The toolbar of a Show panel decides first. The View toolbar is consulted only when that
        // panel has no Show toolbar.
        if(checkedPanel != null && resolution != 1){
            if(geoToolBarShow[panelIndex] != null){
                if(geoToolBarShow[panelIndex].isShowCheckedSelected()){
                    checkedPanel.draw2D(fmat, g);
                }
            }else if(geoToolBarView[panelIndex].isShowCheckedSelected()){
                checkedPanel.draw2D(fmat, g);
            }
        }
        if(coordListChecked != null && resolution != 1){
            if(geoToolBarShow[panelIndex] != null){
                if(geoToolBarShow[panelIndex].isShowCheckedSelected()){
                    coordListChecked.draw2D(fmat, g);
                }
            }else if(geoToolBarView != null && geoToolBarView[panelIndex] != null){
                if(geoToolBarView[panelIndex].isShowCheckedSelected()){
                    coordListChecked.draw2D(fmat, g);
                }
            }
        }
        if(coordListConfirm != null && resolution != 1){
            if(geoToolBarShow[panelIndex] != null){
                if(geoToolBarShow[panelIndex].isShowConfirmSelected()){
                    coordListConfirm.draw2D(fmat, g);
                }
            }else if(geoToolBarView != null && geoToolBarView[panelIndex] != null){
                if(geoToolBarView[panelIndex].isShowConfirmSelected()){
                    coordListConfirm.draw2D(fmat, g);
                }
            }
        }
        if(resolution != 1){
            selectManager.draw2D(rect, fmat, g);
        }
        //reference point
        if(showReferencePoint){
            if(referencePoint[panelIndex] != null){    
                if(resolution != 1){
                    DrawUtil.drawReference(referencePoint[panelIndex].x, referencePoint[panelIndex].y, rect, fmat, g);
                }
            }
        }
    }
    
    /**
     * A panel without an operate object ignores zoom and selection requests.
     */
    void zoom2DPlus(int index){
        if(map2DOperate[index] != null){
            map2DOperate[index].zoomPlus();
        }
    }
    
    void zoom2DMinus(int index){
        if(map2DOperate[index] != null){
           map2DOperate[index].zoomMinus(); 
        }
    }
    
    void zoom2DRect(int index){
        if(map2DOperate[index] != null){
            map2DOperate[index].zoomRect();
        }
    }
    
    void selectInRectangle(int index){
        if(map2DOperate[index] != null){
            map2DOperate[index].selectInRectangle();
        }
    }

}
