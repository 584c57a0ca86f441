package ixdefen.main;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.dm.DMContourTo3DAction;
import ixdefen.main.dm.To3DBatchAction;
import ixdefen.main.dm.To3DSelectAction;
import ixdefen.main.dxf.DXFMediator;
import ixdefen.main.gc5.GC5Mediator0;
import ixdefen.main.gc6.GC6Mediator0;
import ixdefen.main.jpgis.JPGISMediator;
import ixdefen.main.lem.LEMLOD0Mediator0;
import ixdefen.main.lod.LODMediator0;
import ixdefen.main.shp.SHPDividePolygonAction;
import ixdefen.main.shp.SHPMediator;
import ixdefen.main.shp.SHPPolygonUnion2Action;
import ixdefen.main.shp.SHPPolygonUnionAction;
import ixdefen.main.sim.SIMMediator;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Lang;
import ixdefen.util.MemoryStatable;
import ixdefen.util.ReferPointable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.ZoomMediatable;
import org.jogamp.java3d.utils.behaviors.mouse.MouseBehaviorCallback;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * アプリケーションのメディエータ
 *
 */
public class AppMediator 
             implements ZoomMediatable, ReferPointable,
                             MouseBehaviorCallback, MemoryStatable{


    /** 2D表示のパネル */
    private Map2DPanel[] map2DPanel = new Map2DPanel[2];

    /** ツールバーの表示設定 */
    private GeoToolBarView[] geoToolBarView = new GeoToolBarView[2];

    /** 標高色分け表示、グレー表示などのツールバー */
    private GeoToolBarShow[] geoToolBarShow = new GeoToolBarShow[2];

    /** 戻る動作 */
    private UndoLastAction undoLastAction;

    /** やり直す動作 */
    private RedoLastAction redoLastAction;

    /** アプリケーションフレーム */
    private LandFrame landFrame;
    
    /** 範囲選択を担当するオブジェクト*/
    private SelectManager selectManager;

    /** 現地確認点登録作業画面 */
    private CheckedPanel checkedPanel;

    /** チェックレポート画面 */
    private LandReport landReport;

    /** チェック点のデータテーブル */
    private CoordList coordListChecked;

    /** 成果水準点のデータテーブル */
    private CoordList coordListConfirm;

    /** SIMデータのメディエータリスト */
    private ArrayList listSim = new ArrayList(5);
    
    /** Shapeデータのメディエータリスト */
    private ArrayList listShp = new ArrayList(5);

    /** JPGISデータのメディエータリスト */
    private ArrayList listJpgis = new ArrayList(5);
    
    /** LOD0 */
    private LODMediator0 lodMediator0 = null;

    /** GC5 */
    private GC5Mediator0 gc5Mediator0 = null;

    /** GC6 */
    private GC6Mediator0 gc6Mediator0 = null;
    
    /** LEM LOD0 */
    private LEMLOD0Mediator0 lemLod0Mediator0 = null;

    /** アクションを保存するマップ */
    private HashMap hashMap = new HashMap();

    /** シーンツリー */
    private TrunkScene trunkScene;

    /** ピッキング処理 */
    private PickProcess pickProcess;

    /** 基準点 */
    private Point3d[] referencePoint = new Point3d[2];

    /** 基準点クロスのオン、オフ */
    private boolean showReferencePoint = true;

    /** マップ表示指定(View/ShowWholeMap) */
    private boolean[] isShowMap = {true, true};

    /** 図郭表示指定(View/ShowWholeShape) */
    private boolean[] isShowShape = {true, true};
    
    /** SIMデータの表示指定 */
    private boolean[] isShowSim = {true, true};
    
    /** JPGISデータの表示指定 */
    private boolean[] isShowJpgis = {true, true};

    /** 基準点更新処理フラグ */
    private boolean nowUpdateRefCoord = false;

    /** 方位算出ウィンドウ */
    private AzimuthPanel azimuthPanel;

     /**
     * TrunkScene オブジェクトをセットします.
     * @param trunkScene TrunkScene
     */
    void setTrunkScene(TrunkScene trunkScene){
        this.trunkScene = trunkScene;
    }

     /**
     * 読み込んだレポートがあればtrueを返します．<br>
     * @return レポートがあればtrue
     */
    public boolean hasLandReport() {
        if(landReport != null) {
            return true;
        }
        return false;
    }

     /**
     * チェックレポート画面を返します.
     * @return landReport
     */
    public LandReport getLandReport() {
        // A missing report is logged, but null is still returned. Callers must check the result or
        // call hasLandReport first.
        if(landReport == null) {
            ErrorLog.println("AppMediator::getLanReport "
                                                       + "null landReport");
        }
        return landReport;
    }


  /**
     * 表に情報を表示します.
     *
     */
    public void showReportLastRow() {
        // Without a report this only logs and returns, so calling it before a report is read has
        // no visible effect.
        if(landReport == null) {
            ErrorLog.println("AppMediator::showReportLastRow"
                                                          + " null landReport");
            return;
        }
        landReport.showLastRow();
    }

    /**
     * アクションの初期化をします.
     */
    private void initializeActionMap() {
        // 共通
        ScaleBarAction scaleBarAction = new ScaleBarAction(this);
        // Actions are stored under their simple class name, and getAction looks them up by that
        // string; updateRefCoord uses "ScaleBarAction". Renaming an action class changes its key.
        hashMap.put(scaleBarAction.getClass().getSimpleName(), scaleBarAction);
        // オプションキーの種別ごとのアクション
        switch(AppOpt.getOptKeyType()) {
            case 13:
                DMContourTo3DAction dmContourTo3DAction
                                                = new DMContourTo3DAction(this);
                dmContourTo3DAction.putValue("ToolTipText"
                                                               , "等高線３次元化");
                hashMap.put(dmContourTo3DAction.getClass().getSimpleName()
                                                        , dmContourTo3DAction);
                break;
            case 43:
                S57ReadAction s57ReadAction = new S57ReadAction(this);
                s57ReadAction.putValue("ToolTipText"
                                                      , "参照：S-57");
                hashMap.put(s57ReadAction.getClass().getSimpleName()
                                                    , s57ReadAction);
                break;
            case 44 :
                SHPPolygonUnionAction unionAction
                                        = new SHPPolygonUnionAction(this);
                unionAction.putValue("ToolTipText"
                                                    , "ポリゴン結合");
                hashMap.put(unionAction.getClass().getSimpleName()
                                            , unionAction);
                SHPPolygonUnion2Action unionAction2
                                        = new SHPPolygonUnion2Action(this);
                unionAction2.putValue("ToolTipText"
                                                    , "ポリゴン結合2");
                hashMap.put(unionAction2.getClass().getSimpleName()
                                           , unionAction2);
                SHPDividePolygonAction  dividePolygonActionEach
                             = new SHPDividePolygonAction("ポリゴン分割(別レコード)", 0, this);
                dividePolygonActionEach.putValue("ToolTipText"
                                                     , "ポリゴン分割(別レコード)");
                // Both divide actions share one class, so they get explicit keys. Keyed by class
                // name, the second would replace the first in the map.
                hashMap.put("SHPDividePolygonActionEach", dividePolygonActionEach);
                SHPDividePolygonAction  dividePolygonActionSame
                             = new SHPDividePolygonAction("ポリゴン分割(同レコード)", 1, this);
                dividePolygonActionSame.putValue("ToolTipText"
                                                     , "ポリゴン分割(同レコード)");
                hashMap.put("SHPDividePolygonActionSame", dividePolygonActionSame);
                break;
             // This group is the last one and has no break. A case added after it would fall
             // through into these registrations.
             case 53 :
             case 54 :
             case 55 :
             case 59 :
             case 62 :
                SHPPolygonUnionAction unionAction3
                                        = new SHPPolygonUnionAction(this);
                unionAction3.putValue("ToolTipText", "ポリゴン結合");
                hashMap.put(unionAction3.getClass().getSimpleName()
                                            , unionAction3);
                SHPPolygonUnion2Action unionAction4
                                        = new SHPPolygonUnion2Action(this);
                unionAction4.putValue("ToolTipText"
                                                    , "ポリゴン結合2");
                hashMap.put(unionAction4.getClass().getSimpleName()
                                           , unionAction4);
                SHPDividePolygonAction  dividePolygonActionEach2
                             = new SHPDividePolygonAction("ポリゴン分割(別レコード)", 0, this);
                dividePolygonActionEach2.putValue("ToolTipText"
                                                     , "ポリゴン分割(別レコード)");
                hashMap.put("SHPDividePolygonActionEach", dividePolygonActionEach2);
                SHPDividePolygonAction  dividePolygonActionSame2
                             = new SHPDividePolygonAction("ポリゴン分割(同レコード)", 1, this);
                dividePolygonActionSame2.putValue("ToolTipText"
                                                     , "ポリゴン分割(同レコード)");
                hashMap.put("SHPDividePolygonActionSame", dividePolygonActionSame2);
         }
         // 国土地理院数値地図2500
         GsiReadAction gsiReadAction = new GsiReadAction(this);
         gsiReadAction.putValue("ToolTipText"
                                                     , "参照：国土地理院数値地図2500");
         hashMap.put(gsiReadAction.getClass().getSimpleName()
                                                     , gsiReadAction);
                 
        // 地形チェック
        DataCheckAction dataCheckAction
                                = new DataCheckAction(this);
        dataCheckAction.putValue("ToolTipText", "地形チェック");
        hashMap.put(dataCheckAction.getClass().getSimpleName(), dataCheckAction);
        
        // 3Dチェック
        VertCheckAction vertCheckAction
                                = new VertCheckAction(this);
        vertCheckAction.putValue("ToolTipText", "3Dチェック");
        hashMap.put(vertCheckAction.getClass().getSimpleName(), vertCheckAction);

        // TIN作成
        TINCreateAction tINCreateAction
                = new  TINCreateAction(this);
        tINCreateAction.putValue("ToolTipText", "TIN作成");
        hashMap.put(tINCreateAction.getClass().getSimpleName(), tINCreateAction);
                                                         
        // ベクトルマッピング
        VectorMappingAction vectorMappingAction
                = new  VectorMappingAction(this);
        vectorMappingAction.putValue("ToolTipText"
                                                          , "ベクトルマッピング");
        hashMap.put(vectorMappingAction.getClass().getSimpleName()
                                                               , vectorMappingAction);

        // 地番配置
        SIMPlaceAction simPlaceAction = new SIMPlaceAction(
                Lang.select("地番テキスト配置", "Lot Number Text Placing")
                                                                 , this);
        simPlaceAction.putValue("ToolTipText"
                                                          , "地番テキスト配置");
        hashMap.put(simPlaceAction.getClass().getSimpleName()
                                                               , simPlaceAction);
        // 交点(ノード)挿入
        To3DPriorityAction to3DPriorityAction = new To3DPriorityAction(this);
        to3DPriorityAction.putValue("ToolTipText"
                                                , "交点(ノード)挿入");
        hashMap.put(to3DPriorityAction.getClass().getSimpleName()
                                                , to3DPriorityAction);
        // ３次元化(道路・河川)
        To3DRouteAction to3DRouteAction = new To3DRouteAction(
                              "３次元化(道路・河川)", this);
        to3DRouteAction.putValue("ToolTipText"
                                                , "３次元化(道路・河川)");
        hashMap.put(to3DRouteAction.getClass().getSimpleName()
                                                , to3DRouteAction);

        // ３次元化(一括：面・線)
        To3DBatchAction to3DBatchAction = new To3DBatchAction(this);
        to3DBatchAction.putValue("ToolTipText"
                                                , "３次元化(一括：面・線)");
        hashMap.put(to3DBatchAction.getClass().getSimpleName()
                                                , to3DBatchAction);

        // ３次元化(一括:点)
        To3DPointAction to3DPointAction = new To3DPointAction(this);
        to3DPointAction.putValue("ToolTipText"
                                                , "３次元化(一括:点)");
        hashMap.put(to3DPointAction.getClass().getSimpleName()
                                                , to3DPointAction);

        To3DSelectAction to3DSelectAction = new To3DSelectAction(this);
        to3DSelectAction.putValue("ToolTipText"
                                                , "３次元化(選択：面・線)");
        hashMap.put(to3DSelectAction.getClass().getSimpleName()
                                                , to3DSelectAction);
        // ２次元化(選択)
        To2DSelectAction to2DSelectAction = new To2DSelectAction(this);
        to2DSelectAction.putValue("ToolTipText"
                                                , "２次元化(選択)");
        hashMap.put(to2DSelectAction.getClass().getSimpleName()
                                                , to2DSelectAction);

        // 戻す
        undoLastAction = new UndoLastAction(this);
        undoLastAction.putValue("ToolTipText"
                                   , Lang.select("元に戻す", "Undo"));
        hashMap.put(undoLastAction.getClass().getSimpleName(), undoLastAction);

        // やり直し
        redoLastAction = new RedoLastAction(this);
        redoLastAction.putValue("ToolTipText"
                                   , Lang.select("再実行", "Redo"));
        hashMap.put(redoLastAction.getClass().getSimpleName(), redoLastAction);

    }
      /** 基準点を返します.
     * @param  panelIndex パネル番号
     * @return 基準点
     */
    public Point3d getReferencePoint(int panelIndex){
        // panelIndex must be 0 or 1, since the array holds two panels. The result is null until
        // updateRefCoord has set that panel.
        return referencePoint[panelIndex];
    }

    /** 確認ダイアログを表示します
     * @param  title タイトル 
     * @param  message メッセージ.
     * @return OKボタンが選択されたときはtrue
     */
    public boolean showConfirmDialog(String title, String message){
        // Cancel and closing the dialog with its window button both return false; only OK returns
        // true.
        if (JOptionPane.showConfirmDialog(
                        landFrame,
                        message,
                        title,
                        JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION){
            return true;
        }else{
            return false;
        }
    }

/** 一覧を表示する確認ダイアログ
     * @param  title タイトル 
     * @param  message メッセージ.
     * @return OKボタンが選択されたときはtrue
     */
    public boolean showConfirmDialogList(String title, String[] message){
        // The list is disabled, so it only shows the items. The scroll pane keeps a long list
        // scrollable inside the dialog.
        JList jList = new JList(message);
        JScrollPane scrollPane = new JScrollPane(jList);
        jList.setEnabled(false);
        if (JOptionPane.showConfirmDialog(
                        landFrame,  // parentComponent
                        scrollPane,
                        title,
                        JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION){
            return true;
        }else{
            return false;
        }
    }

    /** 警告ダイアログを表示します
     * @param title タイトル
     * @param message メッセージ.
     */
    public void showWarningDialog(String title, String message){
        JOptionPane.showMessageDialog(
                        landFrame,
                        message,
                        title,
                        JOptionPane.WARNING_MESSAGE);
    }

    /** 警告ダイアログを表示します
     * @param message メッセージ.
     */
    public void showWarningDialog(String message){
        // The application name becomes the dialog title.
        JOptionPane.showMessageDialog(landFrame,
                        message,
                        RunEnvironment.getApplicationName(),
                        JOptionPane.WARNING_MESSAGE);
    }

    /** 基準点表示または消去を行います.
     * @param flag 表示するときはtrue
     */
    void switchRefPointCross(boolean flag){
        // The flag is stored before the pick process and the 2D map are refreshed. pickProcess
        // must already be set when this runs.
        this.showReferencePoint = flag;
        pickProcess.switchRefPointCross(flag);
        this.draw2D();
    }
    
    /** 基準点の座標値が更新されたときに呼ばれるメソッドです.
     * @param x X座標
     * @param y Y座標
     * @param z Z座標
     */
    @Override
    public void moveReferPoint(double x, double y, double z){
        // Moves reported through ReferPointable count as source 0, for the panel returned by
        // getPanelIndex(-1).
        int panelIndex = getPanelIndex(-1);
        Point3d point3d
                = new Point3d(x, y, z);
        updateRefCoord(point3d, 0, panelIndex);
    }

    /** 基準点の座標値を変更します.
     * @param point3d 基準点
     * @param from 送り元
     * @param panelIndex パネル番号
     */
    public void updateRefCoord(Point3d point3d, int from
                                                , int panelIndex){
        // Without a surveyed elevation, the origin is set with elevation 0.0.
        updateRefCoord(point3d, 0.0d, from, panelIndex);
    }

    /** 基準点の座標値を変更します.
     * @param point3d 基準点
     * @param elevation 現地標高
     * @param from 送り元
     * @param panelIndex パネル番号
     */
    public void updateRefCoord(Point3d point3d, double elevation
                                                , int from, int panelIndex){
        if(point3d == null) {
            Chk.wrt("AppMediator::updateRefCoord null point");
            return;
        }
        // A call that arrives while an update is already running returns at once with no effect.
        // If the toolbar, scale bar, scene or mediators notified below call back here, this stops
        // a second nested pass from starting.
        if(nowUpdateRefCoord) {
            return;  // 2度処理を避ける
        }
        try{
            // The flag is set inside the try, so the finally block always clears it. If a listener
            // throws, later updates are not blocked for good.
            nowUpdateRefCoord = true;
            // The data box is read before any listener is notified. It is used only for the origin
            // highlight below, which is skipped when the box is null.
            Rect3d totalDataBox = getTotalDataBox();  // 全データの範囲
            int areaIndex = getPanelIndex(panelIndex);
            // Each panel's point is created once and then changed field by field, so the Point3d
            // returned by getReferencePoint follows later updates. The caller's point is copied
            // rather than stored, so changing it afterwards does not move the reference point.
            if(referencePoint[areaIndex] == null){
                referencePoint[areaIndex] = new Point3d(point3d.x
                                               , point3d.y, point3d.z);
            }else{
                referencePoint[areaIndex].x = point3d.x;
                referencePoint[areaIndex].y = point3d.y;
                referencePoint[areaIndex].z = point3d.z;
            }
            // Source 2 leaves the toolbar coordinate fields untouched. Sources 0, 1 and 3 to 7
            // push the new point to the view toolbar of the resolved panel. Any other value is
            // logged, and the rest of the update still runs.
            switch(from){
                case 0:
                case 1:
                    geoToolBarView[areaIndex].updateRefCoord(point3d);
                    break;
                case 2:
                    break;
                case 3:
                    geoToolBarView[areaIndex].updateRefCoord(point3d);
                    break;
                case 4:
                    geoToolBarView[areaIndex].updateRefCoord(point3d);
                    break;
                case 5:
                    geoToolBarView[areaIndex].updateRefCoord(point3d);
                    break;
                case 6:
                    geoToolBarView[areaIndex].updateRefCoord(point3d);
                    break;
                case 7:
                    geoToolBarView[areaIndex].updateRefCoord(point3d);
                    break;
                default:
                        ErrorLog.println(
                               "AppMediator::updateRefCoord from="+from);
                    break;
            }
            ScaleBarAction scaleBarAction
                =  (ScaleBarAction)getAction("ScaleBarAction");
            // The scale bar is told about the new point only when its action was registered.
            if(scaleBarAction != null){
               scaleBarAction.updateRefCoord(point3d);
            }
            // The scene origin moves only when a scene exists and already has an offset vector.
            if(trunkScene != null){
                if(trunkScene.getOffsetVector()!=null){
                    trunkScene.setOrigin(point3d.x, point3d.y,
                                                      point3d.z, elevation);
                    // Source 7 keeps the current scene translation; every other source resets it
                    // after the origin moves.
                    switch(from){
                        case 7:
                            break;
                        default:
                            trunkScene.resetTranslate();
                            break;
                    }
                }
            }
             // 視点変更
             switch(AppOpt.getOptKeyType()){
                  case 8 :
                      double horizontal = trunkScene.getCameraEyesHorizontal();
                      trunkScene.setCameraEyesHorizontal(horizontal);
                      break;
                  default :
                      break;
            }
            
            if(pickProcess != null){
                if(totalDataBox != null){
                    pickProcess.highlightOrigin(point3d, totalDataBox); // 基準点を強調表示
                }
            }
            if(map2DPanel[areaIndex] != null){
                // The 2D map scrolls to the new point only for a panel that exists and already has
                // map data.
                if(map2DPanel[areaIndex].isMapDataSet()){
                    map2DPanel[areaIndex].scrollToCenter(
                                                     point3d.x, point3d.y);
                }
            }
            
            // This update is not tied to a panel index; every reference point change reaches it.
            SheetViewManager.updateRefCoord(point3d);

            // Each of these mediators is null until it is assigned. Only the assigned ones redraw
            // for the new point.
            if(lodMediator0 != null) {
                lodMediator0.processDisplay0(point3d);
            }
            if(gc5Mediator0 != null) {
                gc5Mediator0.processDisplay0(point3d);
            }
            if(gc6Mediator0 != null) {
                gc6Mediator0.processDisplay0(point3d);
            }
            if(lemLod0Mediator0 != null) {
                lemLod0Mediator0.processDisplay0(point3d);
            }
            
            if(azimuthPanel != null) {
                azimuthPanel.repaint();
            }
            
        }finally{
            nowUpdateRefCoord = false;
        }
    }

     /** 再描画します.
     */
    public void redraw() {
        // Without a scene set, this and the two repaint methods below do nothing.
        if(trunkScene != null) {
            trunkScene.redraw();
        }
     }


    /** Canvas3D0を再描画します。*/
    public void repaintCanvas3d0() {
        if(trunkScene != null) {
            trunkScene.repaintCanvas3d0();
        }
    }

     /** Canvas3D1を再描画します.*/
    public void repaintCanvas3d1() {
        if(trunkScene != null) {
            trunkScene.repaintCanvas3d1();
        }
    }


    void setSelectManager(SelectManager selectManager) {
        this.selectManager = selectManager;
    }
    
    public SelectManager getSelectManager() {
        return selectManager;
    }

    
    public void updateDraw() {

        ArrayList listDm   = getDmMediatorList();
        ArrayList listNif   = getNifMediatorList();
        ArrayList listLf2   = getLf2MediatorList();
        ArrayList listShp   = getShpMediatorList();
        ArrayList listDxf   = getDxfMediatorList();
        ArrayList listJpgis = getJpgisMediatorList();

        
        int sizeDm = listDm.size();
        int sizeNif = listNif.size();
        int sizeLf2 = listLf2.size();
        int sizeShp = listShp.size();
        int sizeDxf = listDxf.size();
        int sizeJpgis = listJpgis.size();
        // With nothing loaded, the method returns before getOffsetVector is called. Otherwise the
        // offset is fetched once and shared by every mediator in every list.
        if (sizeDm == 0 && sizeNif == 0 && sizeLf2 == 0 && sizeShp == 0 && sizeDxf == 0 && sizeJpgis == 0) {
            return;
        }
        Vector3d offset = getOffsetVector();
        for (int i = 0; i < sizeDm; ++i) {
            DMMediator meditor = (DMMediator) listDm.get(i);
            meditor.updateDraw(offset);
        }
        for (int i = 0; i < sizeNif; ++i) {
            NIFMediator meditor = (NIFMediator) listNif.get(i);
            meditor.updateDraw(offset);
        }
        for (int i = 0; i < sizeLf2; ++i) {
            LF2Mediator meditor = (LF2Mediator) listLf2.get(i);
            meditor.updateDraw(offset);
        }
        for (int i = 0; i < sizeShp; ++i) {
            SHPMediator meditor = (SHPMediator) listShp.get(i);
            meditor.updateDraw(offset);
        }
        for (int i = 0; i < sizeDxf; ++i) {
            DXFMediator meditor = (DXFMediator) listDxf.get(i);
            meditor.updateDraw(offset);
        }
        for (int i = 0; i < sizeJpgis; ++i) {
            JPGISMediator meditor = (JPGISMediator) listJpgis.get(i);
            meditor.updateDraw(offset);
        }

    }


     /** 上方シフトされていれば、解除します.
     */
    void clearUpShift() {  // upShiftの解除

        // Every loaded data set has its upward shift cleared first. The 3D and 2D views are then
        // redrawn once at the end, not once per data set.
        ArrayList listDm   = getDmMediatorList();
        int sizeDm = listDm.size();
        for (int i = 0; i < sizeDm; ++i) {
            DMMediator meditor = (DMMediator) listDm.get(i);
            meditor.getDmData().clearUpShift();
        }
        ArrayList listShp   = getShpMediatorList();
        int sizeShp = listShp.size();
        for (int i = 0; i < sizeShp; ++i) {
            SHPMediator meditor = (SHPMediator) listShp.get(i);
            meditor.getShpData().clearUpShift();
        }
        ArrayList listJpgis   = getJpgisMediatorList();
        int sizeJpgis = listJpgis.size();
        for (int i = 0; i < sizeJpgis; ++i) {
            JPGISMediator meditor = (JPGISMediator) listJpgis.get(i);
            meditor.getJpgisData().clearUpShift();
        }
        ArrayList listDxf   = getDxfMediatorList();
        int sizeDxf = listDxf.size();
        for (int i = 0; i < sizeDxf; ++i) {
            DXFMediator meditor = (DXFMediator) listDxf.get(i);
            meditor.getDxfData().clearUpShift();
        }
        ArrayList listNif   = getNifMediatorList();
        int sizeNif = listNif.size();
        for (int i = 0; i < sizeNif; ++i) {
            NIFMediator meditor = (NIFMediator) listNif.get(i);
            meditor.getNifData().clearUpShift();
        }
        updateDraw();
        draw2D();
    }

 /** チェック点を表示または消去します.
     * @param flag 表示するときはtrue
     * @param from 送り元 0:ツールバーのチェックボックス
     *                    1:コンテクストメニュー
     */
    void updateShowCheckedPoints(boolean flag, int from){
        // from 0 sets both check boxes from flag: on the view toolbar and, if the panel has one,
        // on the show toolbar. The 3D visibility is then read back from the view toolbar's
        // selection. from 1 sets the scene, the table and the checked panel directly and redraws
        // 2D, leaving the toolbars as they are. Any other from value does nothing.
        int panelIndex = getPanelIndex(-1);
        switch(from){
            case 0: // ツールバー
                if(flag){
                    geoToolBarView[panelIndex]
                            .updateShowCheckedPoints(true, true);
                    if(geoToolBarShow[panelIndex] != null){
                        geoToolBarShow[panelIndex]
                            .updateShowCheckedPoints(true, true);
                    }
                }else{
                    geoToolBarView[panelIndex]
                            .updateShowCheckedPoints(false, false);
                    if(geoToolBarShow[panelIndex] != null){
                        geoToolBarShow[panelIndex]
                                .updateShowCheckedPoints(false, false);
                    }    
                }
                // The scene follows the view toolbar's selected state rather than flag itself.
                if( trunkScene != null) {
                    trunkScene.setCheckedPointsVisible(
                            geoToolBarView[panelIndex].isShowCheckedSelected());
                }
                break;
            case 1:  // コンテクストメニュー
                if(trunkScene != null) {
                    trunkScene.setCheckedPointsVisible(flag);
                }
                if(coordListChecked != null) {
                    coordListChecked.setVisbleTinScene(flag);
                }
                if(checkedPanel != null) {
                    checkedPanel.setVisbleTinScene(flag);
                }
                draw2D();
                break;
        }
    }

    /** 成果水準点を表示または消去します
     * @param flag 表示するときはtrue
     * @param from  送り元 0:ツールバーのチェックボックス 
     *                     1:コンテクストメニュー
     */
    void updateShowConfirmPoints(boolean flag, int from){
        // Same pattern as for checked points. from 0 drives the toolbars and then the scene from
        // the view toolbar. from 1 sets the scene and the table and redraws 2D. Other values do
        // nothing.
        int panelIndex = getPanelIndex(-1);
        switch(from){
            case 0: // ツールバー
                if(flag){
                    geoToolBarView[panelIndex]
                            .updateShowConfirmPoints(true, true);
                    if(geoToolBarShow[panelIndex] != null){
                        geoToolBarShow[panelIndex]
                            .updateShowConfirmPoints(true, true);
                    }
                }else{
                    geoToolBarView[panelIndex]
                            .updateShowConfirmPoints(false, false);
                    if(geoToolBarShow[panelIndex] != null){
                        geoToolBarShow[panelIndex]
                                .updateShowConfirmPoints(false, false);
                    }    
                }
                if( trunkScene != null) {
                    trunkScene.setConfirmPointsVisible(
                            geoToolBarView[panelIndex].isShowConfirmSelected());
                }
                break;
            case 1:  // コンテクストメニュー
                if(trunkScene != null) {
                    trunkScene.setConfirmPointsVisible(flag);
                }
                if(coordListConfirm != null) {
                    coordListConfirm.setVisbleTinScene(flag);
                }
                draw2D();
                break;
        }
    }

    /** “Whole Map”が選択されたときに呼ばれます.
     * @param panelIndex  パネル番号
     * @param flag 表示するときはtrue
     */
    void updateShowWholeMap(int panelIndex, boolean flag){
        // Map visibility in the 3D scene is shared, but the stored flag and the 2D redraw apply
        // only to the given panel. panelIndex must be 0 or 1.
        if(trunkScene != null){
            trunkScene.setMapVisible(flag);
        }
        isShowMap[panelIndex] = flag;
        draw2D(panelIndex);
    }

    /** XMLデータの全体表示が選択されたときに呼ばれます.
     * @param  panelIndex  パネル番号
     * @param  flag 表示するときはtrue
     */
    void updateShowWholeXml(int panelIndex, boolean flag){
        // Mediators change only while a scene exists, but the flag is stored and the panel redrawn
        // either way. This method and updateShowWholeJpgis both write isShowJpgis, and both toggle
        // every JPGIS mediator whatever the panel.
        if(trunkScene != null){
            int listSize =  listJpgis.size();
            for(int i=0; i<listSize; i++){
                ((JPGISMediator)listJpgis.get(i)).showWhole(flag);
            }
        }
        isShowJpgis[panelIndex] = flag;
        draw2D(panelIndex);
    }

    /** “Whole JPGIS”が選択されたときに呼ばれます.
     * @param panelIndex  パネル番号
     * @param flag 表示するときはtrue
     */
    void updateShowWholeJpgis(int panelIndex, boolean flag){
        // Every JPGIS mediator is toggled, while the stored flag is kept per panel. panelIndex
        // must be 0 or 1.
        if(trunkScene != null){
            int listSize =  listJpgis.size();
            for(int i=0; i<listSize; i++){
                ((JPGISMediator)listJpgis.get(i)).showWhole(flag);
            }
        }
        isShowJpgis[panelIndex] = flag;
        draw2D(panelIndex);
    }
    
    /** “Whole Shape”が選択されたときに呼ばれます.
     * @param panelIndex  パネル番号
     * @param flag 表示するときはtrue
     */
    void updateShowWholeShape(int panelIndex, boolean flag){
        // Every Shape mediator is toggled while a scene exists. The per-panel flag and the 2D
        // redraw apply even without a scene.
        if(trunkScene != null){
            int listSize =  listShp.size();
            for(int i=0; i<listSize; i++){
                ((SHPMediator)listShp.get(i)).showWhole(flag);
            }
        }
        isShowShape[panelIndex] = flag;
        draw2D(panelIndex);
    }

    /** SIMデータの全体表示が選択されたときに呼ばれます.
     * @param panelIndex  パネル番号
     * @param flag 表示するときはtrue
     */
    void updateShowWholeSim(int panelIndex, boolean flag){
        // Every SIM mediator is toggled while a scene exists. The per-panel flag and the 2D redraw
        // apply even without a scene.
        if(trunkScene != null){
            int listSize =  listSim.size();
            for(int i=0; i<listSize; i++){
                ((SIMMediator)listSim.get(i)).showWhole(flag);
            }
        }
        isShowSim[panelIndex] = flag;
        draw2D(panelIndex);
    }
}
