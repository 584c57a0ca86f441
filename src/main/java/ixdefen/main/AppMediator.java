package ixdefen.main;
import java.util.ArrayList;
import java.util.HashMap;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.tree.DefaultTreeModel;
import ixdefen.file.dm.DMIndexRec;
import ixdefen.file.dxf.SymbolDxfReader;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.shp.SHPData;
import ixdefen.j3d.node.OffScreenCanvas3D;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.dm.DMElemPanel;
import ixdefen.main.dxf.DXFMediator;
import ixdefen.main.gc5.GC5Mediator0;
import ixdefen.main.gc6.GC6Mediator0;
import ixdefen.main.gik.GIKMediator;
import ixdefen.main.helmert.HelmertOperatePanel;
import ixdefen.main.image.ImageFileConfirmDrawPanel;
import ixdefen.main.image.ImageMediator;
import ixdefen.main.jpgis.JPGISMediator;
import ixdefen.main.lem.LEMLOD0Mediator0;
import ixdefen.main.lf2.LF2ChangeDataPanel;
import ixdefen.main.lod.LODMediator0;
import ixdefen.main.mem.MEMMediator;
import ixdefen.main.shp.SHPFileTablePanel;
import ixdefen.main.shp.SHPMediator;
import ixdefen.main.shp.SHPRecordTable0Panel;
import ixdefen.main.sim.SIMMediator;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.MemoryStatable;
import ixdefen.util.ReferPointable;
import ixdefen.util.ZoomMediatable;
import org.jogamp.java3d.utils.behaviors.mouse.MouseBehaviorCallback;
import org.jogamp.vecmath.Point3d;

/**
 * 全般を司り、すべての格納先となるメディエータークラス。
 */
public class AppMediator
    implements
    ZoomMediatable, ReferPointable, MouseBehaviorCallback, MemoryStatable {

    private static final int UNDO_LIMIT = 10;

    /**
     * Length of the 2D map panel, operate and toolbar arrays. The isShow flag arrays below are
     * written out with two entries, so keep them the same length if this changes.
     */
    private static final int MULTI_SIZE = 2;

    /**
     * Length of the Dlg2D panel, operate and toolbar arrays.
     */
    private static final int MULTI_SIZE_DLG2D = 1;

    private Map2DPanel[] map2DPanel = new Map2DPanel[MULTI_SIZE];
    private Map2DOperate[] map2DOperate = new Map2DOperate[MULTI_SIZE];
    private GeoToolBarView[] geoToolBarView = new GeoToolBarView[MULTI_SIZE];
    private GeoToolBarShow[] geoToolBarShow = new GeoToolBarShow[MULTI_SIZE];

    private Dlg2DPanel[] dlg2DPanel = new Dlg2DPanel[MULTI_SIZE_DLG2D];
    private Dlg2DOperate[] dlg2DOperate = new Dlg2DOperate[MULTI_SIZE_DLG2D];
    private Dlg2DToolBarView[] dlg2DToolBarView =
        new Dlg2DToolBarView[MULTI_SIZE_DLG2D];

    private GeoUndoManager geoUndoManager = new GeoUndoManager(UNDO_LIMIT);
    private UndoLastAction undoLastAction;
    private RedoLastAction redoLastAction;

    /**
     * 2Dビューの表示用の標高値
     */
    private double elevation2D = -999.0;

    private SymbolDxfReader symbolDxfReader2500;
    private SymbolDxfReader symbolDxfReader1000;
    private SymbolDxfReader symbolDxfReader500;

    private LandFrame landFrame;
    private LandMenuBar landMenuBar;
    private DataManager dataManager;
    private SelectManager selectManager;
    private GeoToolBarTablet geoToolBarTablet = null;
    private GeoToolBarMemory geoToolBarMemory;

    private JTabbedPane treeTabbedPane;
    private JTabbedPane jTabbedPaneBottom;
    private JScrollPane reportScroll;
    private ListPanel listPanelChecked;
    private ListPanel listPanelConfirm;
    private CheckedPanel checkedPanel;
    private LandReport landReport;
    private AnnotationList annotationList;
    private AnnotationList poiNameList;
    private CoordList coordListChecked;
    private CoordList coordListConfirm;
    private DMElemPanel dmElemPanel;
    private DMIndexRec dmIndexRec;

    private LandSectionPanel landSectionPanel;
    private HelmertOperatePanel helmertOperatePanel;
    private LF2PntPanel lf2PntPanel;
    private LF2TcpPanel lf2TcpPanel;
    private LF2AtrPanel lf2AtrPanel;
    private LF2SegmentKindPanel lf2SegmentKindPanel;
    private LF2MapPanel lf2MapPanel;
    private LF2UndPanel lf2UndPanel;
    private LF2LinPanel lf2LinPanel;
    private SHPFileTablePanel shpFileTablePanel;
    private ImageFileConfirmDrawPanel imageFileConfirmDrawPanel;
    private CoordSnapShotPanel coordSnapShotPanel;

    private LandStatusBar landStatusBar;
    private ArrayList listSim = new ArrayList(5);//共通フォーマット
    private ArrayList listS57 = new ArrayList(5);//S-57
    private ArrayList listSlm = new ArrayList(5);//SLM
    private ArrayList listShp = new ArrayList(5);//SHP
    private ArrayList listJpgis = new ArrayList(5);//JPGIS
    private ArrayList listPoi = new ArrayList(5);//POI

    private ArrayList listLf2 = new ArrayList(5);
    private ArrayList listNif = new ArrayList(5);

    private ArrayList listDm = new ArrayList(5);
    private ArrayList listMem = new ArrayList(5);
    private ArrayList listDem = new ArrayList(5);
    private ArrayList listGsi = new ArrayList(5);

    /**
     * TIN のグループ数(listTin0～listTin2)
     */
    public static final int TIN_GROUP_NUMBER = 3;

    /**
     * One list per TIN group, TIN_GROUP_NUMBER in all. Adding or removing a group means changing
     * that constant, these lists and the matching cache fields together.
     */
    private ArrayList listTin0 = new ArrayList(5);
    private ArrayList listTin1 = new ArrayList(5);
    private ArrayList listTin2 = new ArrayList(5);
    private TriPointTile triPointTileCache0 = null;
    private TriPointTile triPointTileCache1 = null;
    private TriPointTile triPointTileCache2 = null;

    private ArrayList listDxf = new ArrayList(5);
    private ArrayList listGik = new ArrayList(2);
    /**
     * One list per image group, matching the IDs 0 to 2 accepted by addImageMediator.
     */
    private ArrayList listImage0 = new ArrayList(5);
    private ArrayList listImage1 = new ArrayList(5);
    private ArrayList listImage2 = new ArrayList(5);

    private LODMediator0 lodMediator0 = null;
    private GC5Mediator0 gc5Mediator0 = null;
    private GC6Mediator0 gc6Mediator0 = null;
    private LEMLOD0Mediator0 lemLod0Mediator0 = null;

    private HashMap hashMap = new HashMap();
    private TrunkScene trunkScene;
    private OffScreenCanvas3D offScreenCanvas3D;
    private PickProcess pickProcess;

    private LF2ChangeDataPanel lf2DChangeDataPanel;

    private Point3d[] referencePoint = new Point3d[2];

    /**
     * 参照点を表示するか(オプション61では表示しない)
     */
    private boolean showReferencePoint = true;

    int textPlacingMapScale = 0;
    double textPlacingTextHeight = 0.0;
    double textPlacingTextWidth = 0.0;

    private GeoToolBarMain geoToolBarMain;
    private boolean[] isShowMap = {true, true};
    private boolean[] isShowShape = {true, true};
    private boolean[] isShowSim = {true, true}; //SIMA共通フォーマットデータ
    private boolean[] isShowNif = {true, true};
    private boolean[] isShowJpgis = {true, true}; //JPGIS-XML
    private boolean[] isShowLf2 = {true, true};
    private boolean[] isShowLotNumber = {true, true};
    private boolean[] isShowGik = {true, true};
    private boolean[] isShowDm = {true, true}; //DMデータ
    private boolean[] isShowDem = {true, true};
    private boolean[] isShowDxf = {true, true}; //DXFデータ
    private boolean[] isShowImage = {true, true};
    private boolean isShowLod2D = true;

    private boolean hasCrossSectionPanel = false;

    private boolean nowUpdateRefCoord = false;

    private AzimuthPanel azimuthPanel;

    private JScrollPane jScrollPaneShpPoint = null;
    private SHPRecordTable0Panel shpRecordTable0Panel = null;

    private boolean isDrawFieldOfView2D = false;

    /**
     * オプションキーの種類に応じて必要なメディエーターを生成する
     */
    AppMediator(LandFrame landFrame) {

        this.landFrame = landFrame;

        initializeActionMap();

        // Each option key type creates only the mediators listed for it. For any other type the
        // LOD, LEMLOD0, GC5 and GC6 mediators stay null, and callers have to allow for that.
        switch (AppOpt.getOptKeyType()) {

            //LOD
            case 2:
            case 3:
            case 5:
            case 7:
            case 38:
            case 39:
                lodMediator0 = new LODMediator0(this);
                break;

                //LEM
            case 4:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 64:
                lemLod0Mediator0 = new LEMLOD0Mediator0(this);
                break;

            // Option 18 creates the LEMLOD0, LOD and GC5 mediators together.
            case 18:
                lemLod0Mediator0 = new LEMLOD0Mediator0(this);
                lodMediator0 = new LODMediator0(this);
                gc5Mediator0 = new GC5Mediator0(this);
                break;

            // Option 19 pairs the LEMLOD0 mediator with the GC6 mediator.
            case 19:
                lemLod0Mediator0 = new LEMLOD0Mediator0(this);
                gc6Mediator0 = new GC6Mediator0(this);
                break;

            // Option 43 creates no mediator. It only moves the 2D display elevation from its
            // -999.0 default to 0.0.
            case 43:
                elevation2D = 0.0;
                break;

            // Option 44 creates all four mediators.
            case 44:
                lemLod0Mediator0 = new LEMLOD0Mediator0(this);
                lodMediator0 = new LODMediator0(this);
                gc5Mediator0 = new GC5Mediator0(this);
                gc6Mediator0 = new GC6Mediator0(this);
                break;

            // Option 61 only hides the reference point, and no mediator is created.
            case 61:
                showReferencePoint = false;
                break;

            default:
                break;
        }

        switch (AppOpt.getOptKeyType()) {

            default:
                break;
        }

    }

    public void addSimMediator(SIMMediator simMediator) {
        listSim.add(simMediator);
    }

    void addS57Mediator(S57Mediator s57Mediator) {
        listS57.add(s57Mediator);
    }

    void addSlmMediator(SLMMediator slmMediator) {
        listSlm.add(slmMediator);
    }

    public void addShpMediator(SHPMediator shpMediator) {
        listShp.add(shpMediator);
    }

    public void addJpgisMediator(JPGISMediator jpgisMediator) {
        listJpgis.add(jpgisMediator);
    }

    void addPoiMediator(POIMediator poiMediator) {
        listPoi.add(poiMediator);
    }

    public void addLf2Mediator(LF2Mediator lf2Mediator) {
        listLf2.add(lf2Mediator);

        // The Helmert panel may not exist yet. When it does, its enabled state is refreshed
        // because the set of LF2 data has just changed.
        if (helmertOperatePanel != null) {
            helmertOperatePanel.updateEnabled();
        }
    }

    public void addNifMediator(NIFMediator nifMediator) {
        listNif.add(nifMediator);
    }

    public void addDmMediator(DMMediator dmMediator) {
        listDm.add(dmMediator);
        // The section panel may not exist yet. When it does, its element-info state is refreshed
        // now that DM data is present.
        if (landSectionPanel != null) {
            landSectionPanel.setElemInfoEnable();
        }
    }

    public void addMemMediator(MEMMediator memMediator) {
        listMem.add(memMediator);
    }

    public void addDemMediator(DEMMediator demMediator) {
        listDem.add(demMediator);
    }

    void addGsiMediator(GsiMediator gsiMediator) {
        listGsi.add(gsiMediator);
    }

    public void addDxfMediator(DXFMediator dxfMediator) {
        listDxf.add(dxfMediator);
    }

    public void addGikMediator(GIKMediator gikMediator) {
        listGik.add(gikMediator);
    }

    /**
     * @param imageGroupID 0～2
     */
    public void addImageMediator(ImageMediator imageMediator, int imageGroupID) {

        // Only groups 0 to 2 are stored. Any other ID is logged and the mediator is dropped, so it
        // never reaches an image list.
        switch (imageGroupID) {

            case 0:
                listImage0.add(imageMediator);
                break;

            case 1:
                listImage1.add(imageMediator);
                break;

            case 2:
                listImage2.add(imageMediator);
                break;

            default:
                ErrorLog.println("AppMediator::addImageMediator imageGroupID=" + imageGroupID);
                break;
        }

    }

    public void addDmNode(String title, DMMediator dmMediator, boolean isAdvanced) {
        dataManager.addDmNode(title, dmMediator, /**/ isAdvanced);
    }

    public void addNifNode(String title, NIFMediator nifMediator) {
        dataManager.addNifNode(title, nifMediator);
    }

    public void addAnnotation(Point3d p3d,
                              String fileName, String layerName, int pixel, Object obj) {
        // Unlike clearAnnotation, this assumes annotationList has already been created.
        annotationList.addAnnotation(p3d, fileName, layerName, pixel, obj);
    }

    public void clearAnnotation() {
        if (annotationList != null) {
            annotationList.clear();
        }
    }

    void addPoiName(Point3d p3d, String titleName, String comment, Object obj) {
        // POI names share the annotation list's method, always with a pixel value of 0.
        poiNameList.addAnnotation(p3d, titleName, comment, 0, obj);
    }

    public void addUndoableEdit(GeoStateEdit geoStateEdit, /**/ boolean hasConfirm) {
        // With hasConfirm, the edit's state is checked into a new CheckInfo and shown before the
        // edit is recorded.
        if (hasConfirm) {
            CheckInfo checkInfo = new CheckInfo(1000);
            geoStateEdit.confirmState(checkInfo);
            setCheckInfoConfirm(checkInfo);
        }

        // The undo and redo actions are refreshed after addEdit, so their state reflects the edit
        // just added.
        geoUndoManager.addEdit(geoStateEdit);
        undoLastAction.update(geoUndoManager);
        redoLastAction.update(geoUndoManager);

        updateEditStatus();

    }

    /**
     * SHP・DM の編集状態を更新し、変化があれば再描画する
     */
    public void updateEditStatus() {

        boolean canRepaint = false;

        int size0 = listShp.size();
        for (int i = 0; i < size0; i++) {
            SHPMediator shpMediator = (SHPMediator) listShp.get(i);
            // There is no early exit: every SHP and DM mediator has its status refreshed even
            // after one reports a change, and the panel repaints at most once.
            if (shpMediator.updateEditStatus()) {
                canRepaint = true;
            }
        }
        int size1 = listDm.size();
        for (int i = 0; i < size1; i++) {
            DMMediator dmMediator = (DMMediator) listDm.get(i);
            if (dmMediator.updateEditStatus()) {
                canRepaint = true;
            }
        }

        if (canRepaint) {
            dataManager.repaint();
        }

    }

    void updateAnnotationListElevation(ArrayList listMem) {
        annotationList.updateAnnotation(listMem);
    }

    /**
     * 複数指定可。null のときは全て閉じる
     * @param dmMediator
     * @param hasConfirm
     */
    void deleteDM(DMMediator[] dmMediator, boolean hasConfirm) {

        // With no DM data loaded this returns at once, even if mediators are passed, and no dialog
        // appears.
        if (listDm.size() == 0) {
            return;
        }

        // When null, every open DM mediator is first copied into an array, because the removal
        // loop below shrinks listDm and walking the live list would skip entries.
        DMMediator[] dmMediatorX = dmMediator;
        if (dmMediatorX == null) { //全 DM ファイル削除のため
            int size = listDm.size();
            dmMediatorX = new DMMediator[size];
            for (int i = 0; i < size; i++) {
                dmMediatorX[i] = (DMMediator) listDm.get(i);
            }
        }

        int sizeX = dmMediatorX.length;

        // Whether any undo or redo entry exists; the history is discarded and the undo/redo
        // actions refreshed only in that case.
        boolean canUndo = geoUndoManager.canUndoOrRedo();

        if (hasConfirm) {
            String[] fileNames = new String[sizeX];
            for (int i = 0; i < sizeX; i++) {
                fileNames[i] = dmMediatorX[i].getDmData().getFileName();
            }
            // Cancelling returns before anything has been changed, so the open data, panels and
            // undo history stay as they were.
            if (showConfirmDialogList("DMデータを閉じます", fileNames) == false) {
                return;
            }

        }

        // Check results, coordinate lists and the selection are reset before teardown, so no panel
        // keeps showing objects of the data being closed.
        if (coordListChecked != null) {
            coordListChecked.setCheckInfo(null, null);
        }
        if (coordListConfirm != null) {
            coordListConfirm.setCheckInfo(null, null);
        }
        if (checkedPanel != null) {
            checkedPanel.setCheckInfo(null, null);
        }
        selectManager.setSelectedObject(null, null, /**/ false);

        if (annotationList != null) {
            // Annotations are cleared only for the closed files' names, while POI names are
            // cleared in full.
            for (int i = 0; i < sizeX; i++) {
                annotationList.clear(dmMediatorX[i].getDmData().getFileName());
            }
        }
        if (poiNameList != null) {
            poiNameList.clear();
        }

        // Closing DM data discards the whole undo history, not only edits made to the closed
        // files, so nothing recorded before the close can be undone or redone afterwards.
        if (canUndo) {
            geoUndoManager.discardAllEdits();
            undoLastAction.update(geoUndoManager);
            redoLastAction.update(geoUndoManager);
        }

        DefaultTreeModel defaultTreeModel = dataManager.getDefaultTreeModel();
        // Each mediator detaches itself from the tree model through tearDown before it leaves
        // listDm; draw2D runs once, after all of them are gone.
        for (int i = 0; i < sizeX; i++) {
            dmMediatorX[i].tearDown(defaultTreeModel, this);
            listDm.remove(listDm.indexOf(dmMediatorX[i]));
        }

        draw2D();
    }

    /**
     * for NIF
     * @param nifMediator NIFMediator[]
     */
    public void deleteNIF(NIFMediator[] nifMediator, boolean hasConfirm) {

        if (listNif.size() == 0) {
            return;
        }

        // When null, all open NIF mediators are copied into an array first, because the loop below
        // removes them from listNif.
        NIFMediator[] nifMediatorX = nifMediator;

        if (nifMediatorX == null) {

            int size = listNif.size();
            nifMediatorX = new NIFMediator[size];
            for (int i = 0; i < size; i++) {
                nifMediatorX[i] = (NIFMediator) listNif.get(i);
            }
        }

        int sizeX = nifMediatorX.length;

        geoUndoManager.canUndoOrRedo();

        selectManager.setSelectedObject(null, null, /**/ false);

        if (annotationList != null) {
            for (int i = 0; i < sizeX; i++) {
                annotationList.clear(nifMediatorX[i].getNifData().getFileName());
            }
        }

        DefaultTreeModel defaultTreeModel = dataManager.getDefaultTreeModel();
        for (int i = 0; i < sizeX; i++) {
            nifMediatorX[i].tearDown(defaultTreeModel, this);
            listNif.remove(listNif.indexOf(nifMediatorX[i]));
        }
    }

    void deleteSHP(SHPMediator[] shpMediator, boolean hasConfirm) {

        if (listShp.size() == 0) {
            return;
        }

        // When null, all open SHP mediators are copied into an array first, because the loop below
        // removes them from listShp.
        SHPMediator[] shpMediatorX = shpMediator;
        if (shpMediatorX == null) { //全shpファイル削除のため

            int size = listShp.size();
            shpMediatorX = new SHPMediator[size];
            for (int i = 0; i < size; i++) {
                shpMediatorX[i] = (SHPMediator) listShp.get(i);
            }
        }

        int sizeX = shpMediatorX.length;

        geoUndoManager.canUndoOrRedo();

        if (hasConfirm) {
            String[] fileNames = new String[sizeX];
            for (int i = 0; i < sizeX; i++) {
                SHPData shpData = shpMediatorX[i].getShpData();
                fileNames[i] = shpData.getFileName();
                // Files with a nonzero edit count are marked in the dialog as changed.
                if (shpData.getEditCount() != 0) {
                    fileNames[i] += "(変更されています)";
                }
            }
            if (showConfirmDialogList("シェープデータを閉じます", fileNames) == false) {
                return;
            }
        }

        if (coordListChecked != null) {
            coordListChecked.setCheckInfo(null, null);
        }
        if (coordListConfirm != null) {
            coordListConfirm.setCheckInfo(null, null);
        }
        if (checkedPanel != null) {
            checkedPanel.setCheckInfo(null, null);
        }

        selectManager.setSelectedObject(null, null, /**/ false);

        if (annotationList != null) {

            for (int i = 0; i < sizeX; i++) {
                annotationList.clear(shpMediatorX[i].getShpData().getFileName());
            }
        }
        if (poiNameList != null) {
            poiNameList.clear();
        }

        DefaultTreeModel defaultTreeModel = dataManager.getDefaultTreeModel();
        for (int i = 0; i < sizeX; i++) {
            shpMediatorX[i].tearDown(defaultTreeModel, /**/ this);
            ArrayList tmpList0 = listShp;
            int tmpInt0 = tmpList0.indexOf(shpMediatorX[i]);
            listShp.remove(tmpInt0);
        }

        draw2D();

        // The SHP file table is refreshed only after listShp has shrunk, so it lists just the
        // files still open.
        if (shpFileTablePanel != null) {
            shpFileTablePanel.update();
        }
    }

    void deleteSIM(SIMMediator[] simMediator, boolean hasConfirm) {

        if (listSim.size() == 0) {
            return;
        }

        // When null, all open SIM mediators are copied into an array first, because the loop below
        // removes them from listSim.
        SIMMediator[] simMediatorX = simMediator;
        if (simMediatorX == null) { //全 SIM ファイル削除のため

            int size = listSim.size();
            simMediatorX = new SIMMediator[size];
            for (int i = 0; i < size; i++) {
                simMediatorX[i] = (SIMMediator) listSim.get(i);
            }
        }

        int sizeX = simMediatorX.length;

        geoUndoManager.canUndoOrRedo();

        if (hasConfirm) {
            // SIM file names are joined with newlines into one message, unlike the list dialog
            // used for the other formats.
            StringBuffer fileNames = new StringBuffer();
            for (int i = 0; i < sizeX; i++) {
                if (i != 0) {
                    fileNames.append("\n");
                }
                fileNames.append(simMediatorX[i].getSimData().getFileName());
            }
            if (showConfirmDialog("SIMA共通フォーマットファイルデータを閉じる",
                                  fileNames.toString() + "を閉じます。") == false) {
                return;
            }
        }

        if (coordListChecked != null) {
            coordListChecked.setCheckInfo(null, null);
        }
        if (coordListConfirm != null) {
            coordListConfirm.setCheckInfo(null, null);
        }
        if (checkedPanel != null) {
            checkedPanel.setCheckInfo(null, null);
        }

        selectManager.setSelectedObject(null, null, /**/ false);

        if (annotationList != null) {
            for (int i = 0; i < sizeX; i++) {
                annotationList.clear(simMediatorX[i].getSimData().getFileName());
            }
        }
        if (poiNameList != null) {
            poiNameList.clear();
        }

        DefaultTreeModel defaultTreeModel = dataManager.getDefaultTreeModel();
        for (int i = 0; i < sizeX; i++) {
            simMediatorX[i].tearDown(defaultTreeModel, this);
            listSim.remove(listSim.indexOf(simMediatorX[i]));
        }

        draw2D();
    }

    void deleteJPGIS(JPGISMediator[] jpgisMediator, boolean hasConfirm) {

        if (listJpgis.size() == 0) {
            return;
        }

        // When null, all open JPGIS mediators are copied into an array first, because the loop
        // below removes them from listJpgis.
        JPGISMediator[] jpgisMediatorX = jpgisMediator;
        if (jpgisMediatorX == null) { //全 JPGIS ファイル削除のため

            int size = listJpgis.size();
            jpgisMediatorX = new JPGISMediator[size];
            for (int i = 0; i < size; i++) {
                jpgisMediatorX[i] = (JPGISMediator) listJpgis.get(i);
            }
        }

        int sizeX = jpgisMediatorX.length;

        geoUndoManager.canUndoOrRedo();

        if (hasConfirm) {
            String[] fileNames = new String[sizeX];
            for (int i = 0; i < sizeX; i++) {
                JPGISData jpgisData = jpgisMediatorX[i].getJpgisData();
                fileNames[i] = jpgisData.getFileName();
                // Files with a nonzero edit count are marked in the dialog as changed.
                if (jpgisData.getEditCount() != 0) {
                    fileNames[i] += "(変更されています)";
                }
            }
            if (showConfirmDialogList("JPGIS-XMLデータを閉じます", fileNames) == false) {
                return;
            }
        }

        if (coordListChecked != null) {
            coordListChecked.setCheckInfo(null, null);
        }
        if (coordListConfirm != null) {
            coordListConfirm.setCheckInfo(null, null);
        }
        if (checkedPanel != null) {
            checkedPanel.setCheckInfo(null, null);
        }

        selectManager.setSelectedObject(null, null, /**/ false);

        if (annotationList != null) {
            for (int i = 0; i < sizeX; i++) {
                annotationList.clear(jpgisMediatorX[i].getJpgisData().getFileName());
            }
        }
        if (poiNameList != null) {
            poiNameList.clear();
        }

        DefaultTreeModel defaultTreeModel = dataManager.getDefaultTreeModel();
        for (int i = 0; i < sizeX; i++) {
            jpgisMediatorX[i].tearDown(defaultTreeModel, this);
            listJpgis.remove(listJpgis.indexOf(jpgisMediatorX[i]));
        }

        draw2D();
    }

    void deleteDXF(DXFMediator[] dxfMediator, boolean hasConfirm) {

        if (listDxf.size() == 0) {
            return;
        }

        // When null, all open DXF mediators are copied into an array first, because the loop below
        // removes them from listDxf.
        DXFMediator[] dxfMediatorX = dxfMediator;
        if (dxfMediatorX == null) { //全 DXF ファイル削除のため

            int size = listDxf.size();
            dxfMediatorX = new DXFMediator[size];
            for (int i = 0; i < size; i++) {
                dxfMediatorX[i] = (DXFMediator) listDxf.get(i);
            }
        }

        int sizeX = dxfMediatorX.length;

        geoUndoManager.canUndoOrRedo();

        if (coordListChecked != null) {
            coordListChecked.setCheckInfo(null, null);
        }
        if (coordListConfirm != null) {
            coordListConfirm.setCheckInfo(null, null);
        }
        if (checkedPanel != null) {
            checkedPanel.setCheckInfo(null, null);
        }

        selectManager.setSelectedObject(null, null, /**/ false);

        if (annotationList != null) {
            for (int i = 0; i < sizeX; i++) {
                annotationList.clear(dxfMediatorX[i].getDxfData().getFileName());
            }
        }
        if (poiNameList != null) {
            poiNameList.clear();
        }

        DefaultTreeModel defaultTreeModel = dataManager.getDefaultTreeModel();
        for (int i = 0; i < sizeX; i++) {
            dxfMediatorX[i].tearDown(defaultTreeModel, this);
            listDxf.remove(listDxf.indexOf(dxfMediatorX[i]));
        }

        draw2D();
    }

}
