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
import javax.swing.AbstractAction;
import ixdefen.file.dem.DEMData;
import ixdefen.file.dm.DMData;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.imgt.IMGTMediator;
import ixdefen.util.Lang;
import java.awt.Color;
import java.util.Arrays;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.lf2.LF2Data;
import ixdefen.file.nif.NIFData;
import ixdefen.file.sim.SIMData;
import ixdefen.file.slm.SLMData;
import ixdefen.util.Chk;
import org.jogamp.vecmath.Vector3d;
import java.awt.Component;
import ixdefen.main.section.SectionMediator;
import javax.swing.JList;
import javax.swing.JOptionPane;
import ixdefen.main.dm.DMContourTo3DAction;
import ixdefen.main.dm.To3DBatchAction;
import ixdefen.main.dm.To3DSelectAction;
import ixdefen.main.shp.SHPDividePolygonAction;
import ixdefen.main.shp.SHPPolygonUnion2Action;
import ixdefen.main.shp.SHPPolygonUnionAction;
import ixdefen.util.RunEnvironment;
import java.io.File;
import java.io.PrintStream;
import javax.swing.JFileChooser;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.AppInfo;
import ixdefen.util.LastFolder;
import java.awt.Graphics2D;
import ixdefen.geometry.Geom2d;
import ixdefen.j3d.node.FieldOfView;
import ixdefen.swing.ColorSetting2D;
import ixdefen.swing.DrawUtil;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMElem;
import ixdefen.file.jpgis.JPGISDataUtil;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.sim.SIMDataUtil;
import ixdefen.main.lod.LODMediator1;
import ixdefen.main.shp.SHPGeneralEdit0Action;
import ixdefen.main.shp.SHPGeneralEdit1Action;
import ixdefen.main.shp.SHPQualityDefList;
import ixdefen.util.StringUtil;
import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point4d;
import java.awt.Cursor;
import javax.swing.JMenu;
import ixdefen.file.dlg.DLGData;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * 全般を司り、すべての格納先となるメディエータークラス。
 * <p>
 * Holds every loaded data set's mediator in per-format lists, plus the undo manager and check
 * panels. The delete methods keep each list and the data tree in step.
 * <p>
 * アプリケーション中央制御.
 * <p>
 * アプリケーションのメディエータ
 * <p>
 * Central mediator that holds the loaded data layers, the per-panel display flags, the DXF symbol
 * readers and the boundary-point sources, and propagates display changes to the 2D panels and the
 * 3D scene.
 * <p>
 * Mediator between the two 2D map panels, the 3D scene and the loaded data sets. Every two-element
 * array here is indexed by panel, 0 or 1, so any index passed in must be 0 or 1. Each list holds
 * the mediators of one data format, in load order, and is cast back to that type when drawn.
 * <p>
 * オブジェクト間のやりとりを管理
 * <p>
 * Central mediator between the main frame, the 2D map views, the DLG panel and the LOD, GC5, GC6
 * and LEM mediators; each mediator field stays null until that kind of data exists.
 */
public class AppMediator
    implements
    ZoomMediatable, ReferPointable, MouseBehaviorCallback, MemoryStatable {

    /**
     * Handed to the GeoUndoManager built at field initialisation, so it is fixed for the life of
     * this mediator and cannot be changed later without rebuilding the manager.
     */
    private static final int UNDO_LIMIT = 10;

    /**
     * Sizes the map panel, operate and toolbar arrays. referencePoint and the isShow flag arrays
     * are written with two elements independently, so all of them must change together if a third
     * panel is ever added.
     */
    private static final int MULTI_SIZE = 2;

    /**
     * The DLG arrays have a single slot; setDlg2DOperate and setDlg2DToolBarView reject any index
     * other than 0, and setDlgData checks against this length.
     */
    private static final int MULTI_SIZE_DLG2D = 1;

    /**
     * Index 0 and 1 select the main or sub view, matching currentMainSub.
     * 2D表示のパネル
     * Two field-of-view slots, 0 and 1, paired by index with referencePoint.
     */
    // 2D表示パネル
    private Map2DPanel[] map2DPanel = new Map2DPanel[MULTI_SIZE];
    /**
     * Filled together with map2DPanel by setMap2DOperate; zoom2DPlus, zoom2DMinus, zoom2DRect and
     * selectInRectangle skip a slot that is still null.
     */
    private Map2DOperate[] map2DOperate = new Map2DOperate[MULTI_SIZE];
    /**
     * ツールバーの表示設定
     * One toolbar per 2D panel, indexed by panelIndex 0 and 1.
     */
    private GeoToolBarView[] geoToolBarView = new GeoToolBarView[MULTI_SIZE];
    /**
     * 標高色分け表示、グレー表示などのツールバー
     */
    private GeoToolBarShow[] geoToolBarShow = new GeoToolBarShow[MULTI_SIZE];

    /**
     * Set only through setDlg2DOperate; setDlg2DArea and setBlToDlg2DPanel log and return when
     * slot 0 is empty, while setDlgData dereferences the slot directly.
     */
    private Dlg2DPanel[] dlg2DPanel = new Dlg2DPanel[MULTI_SIZE_DLG2D];
    private Dlg2DOperate[] dlg2DOperate = new Dlg2DOperate[MULTI_SIZE_DLG2D];
    private Dlg2DToolBarView[] dlg2DToolBarView =
        new Dlg2DToolBarView[MULTI_SIZE_DLG2D];

    /**
     * Shared by addUndoableEdit, processUndo, processRedo and the DM and LF2 delete paths; after
     * each change to it both undoLastAction and redoLastAction are updated so their enabled state
     * follows the manager.
     */
    private GeoUndoManager geoUndoManager = new GeoUndoManager(UNDO_LIMIT);
    /**
     * 戻る動作
     */
    private UndoLastAction undoLastAction;
    /**
     * やり直す動作
     */
    private RedoLastAction redoLastAction;

    /**
     * 2Dビューの表示用の標高値
     */
    // 2次元表示の基準標高
    private double elevation2D = -999.0; // 基準標高なし

    // DXFシンボル
    private SymbolDxfReader symbolDxfReader2500; // 2,500分の1 用
    /**
     * Each scale reader stays null until readDmSymbol first asks for that scale, and is then kept
     * for the rest of the run; only 500 and 1000 are matched exactly, any other map level uses the
     * 2500 reader.
     */
    private SymbolDxfReader symbolDxfReader1000; // 1,000分の1 用
    private SymbolDxfReader symbolDxfReader500; // 500分の1 用

    /**
     * アプリケーションフレーム
     */
    private LandFrame landFrame;
    /**
     * appendMainManu calls this without a null check, so setLandMenuBar must run before any menu
     * is appended.
     */
    private LandMenuBar landMenuBar;
    /**
     * Every delete method and addDmNode, addNifNode and updateEditStatus use this without a null
     * check, so setDataManager must be called before any data is loaded or closed.
     */
    private DataManager dataManager;
    /**
     * 範囲選択を担当するオブジェクト
     */
    private SelectManager selectManager; // 選択パネル
    /**
     * Optional; setZoomScale checks it for null before forwarding the zoom, so a frame without a
     * tablet toolbar simply leaves it unset.
     */
    private GeoToolBarTablet geoToolBarTablet = null;
    /**
     * updateMemoryStatus forwards only when this is set.
     */
    private GeoToolBarMemory geoToolBarMemory;

    private JTabbedPane treeTabbedPane;
    /**
     * The pop*Panel methods and selectTextTab read the selected component from this pane without a
     * null check, so setTextTabbedPane must run before any of them.
     */
    private JTabbedPane jTabbedPaneBottom;
    /**
     * popReportPanel switches to this tab only when it has been set.
     */
    private JScrollPane reportScroll; // レポートパネル
    /**
     * Target of popCoordListPanelChecked2 and the fallback tab of popCoordListPanelChecked.
     */
    private ListPanel listPanelChecked; // 間断リスト(結線検査)パネル
    private ListPanel listPanelConfirm; // 間断リスト(接合検査)パネル
    /**
     * 現地確認点登録作業画面
     */
    private CheckedPanel checkedPanel; // チェック中用結果表示領域
    /**
     * チェックレポート画面
     */
    private LandReport landReport; // レポートリーダ
    /**
     * addAnnotation uses this without a check, while clearAnnotation and the delete methods skip
     * it when null; annotations are removed per file name when data is closed.
     */
    private AnnotationList annotationList; // 注釈編集用クラス
    /**
     * Filled by addPoiName and cleared wholesale by the DM, SHP, SIM, JPGIS and DXF delete paths
     * rather than per file.
     */
    private AnnotationList poiNameList; // POI名称ラベルリーダ
    /**
     * チェック点のデータテーブル
     */
    private CoordList coordListChecked; // チェック中用座標値編集クラス
    /**
     * 成果水準点のデータテーブル
     */
    private CoordList coordListConfirm; // 確定版用座標値編集クラス(点検用)
    /**
     * After undo or redo of an operation whose name matches one of the fixed substrings in
     * processAfterUndoRedo, this panel's element info is rebuilt; resetDmElemPanelFigureKind
     * re-initialises its combo box.
     */
    private DMElemPanel dmElemPanel; // 接続表示の制御用
    private DMIndexRec dmIndexRec;

    /**
     * addDmMediator re-enables its element info after each DM load; isShowMostSlope falls back to
     * false when this is unset.
     */
    private LandSectionPanel landSectionPanel;
    /**
     * Re-evaluates its enabled state whenever an LF2 mediator is added, draws its own overlay in
     * draw2D, and gets an after-undo call for option types 22, 25 and 35.
     */
    private HelmertOperatePanel helmertOperatePanel;
    /**
     * lf2PntPanel, lf2TcpPanel, lf2SegmentKindPanel, lf2UndPanel and lf2LinPanel are each
     * refreshed in processAfterUndoRedo when the undone or redone operation name contains one of
     * their fixed substrings; the other LF2 panels here are only stored and returned.
     */
    private LF2PntPanel lf2PntPanel; // 現況地形の種別表示
    private LF2TcpPanel lf2TcpPanel;
    private LF2AtrPanel lf2AtrPanel;
    private LF2SegmentKindPanel lf2SegmentKindPanel;
    private LF2MapPanel lf2MapPanel;
    private LF2UndPanel lf2UndPanel;
    private LF2LinPanel lf2LinPanel;
    /**
     * deleteSHP calls update on it after the closed files are removed, and updateShpFileTablePanel
     * does the same on demand.
     */
    private SHPFileTablePanel shpFileTablePanel; // シェープファイルテーブルパネル
    private ImageFileConfirmDrawPanel imageFileConfirmDrawPanel;
    private CoordSnapShotPanel coordSnapShotPanel;

    /**
     * messageToStatusbar uses this without a null check, so setLandStatusBar must run before any
     * status message.
     */
    private LandStatusBar landStatusBar;
    /**
     * Each list holds mediators of one kind and is cast on read, so adding another type causes a
     * ClassCastException later.
     * SIMデータのメディエータリスト
     * Holds SIMMediator elements. The other lists hold their own mediator type in the same way, as
     * draw2D casts them.
     */
    // SIM
    private ArrayList listSim = new ArrayList(5);//共通フォーマット
    /**
     * listS57 and listSlm contribute to the total data box but, unlike most formats, have no
     * delete method and no pass in draw2D.
     */
    private ArrayList listS57 = new ArrayList(5);//S-57
    private ArrayList listSlm = new ArrayList(5);//SLM
    /**
     * The lists hold raw elements; getShowRect casts each one to the mediator class that its list
     * is meant to hold.
     * Shapeデータのメディエータリスト
     * The order of listShp is the display order that changeDisplayOrderShp swaps.
     */
    private ArrayList listShp = new ArrayList(5);//SHP
    /**
     * JPGISデータのメディエータリスト
     */
    private ArrayList listJpgis = new ArrayList(5);//JPGIS
    /**
     * Counted in getTotalDataBoxWithoutCheck but has no drawing pass in draw2D and no delete
     * method.
     */
    private ArrayList listPoi = new ArrayList(5);//POI

    /**
     * Raw lists whose elements are cast back to each mediator type. Adding a different type here
     * breaks the update loops.
     */
    // LF2 地籍フォーマット2000
    private ArrayList listLf2 = new ArrayList(5); // 現況地形
    // NIF
    private ArrayList listNif = new ArrayList(5); // 街区レベル位置参照情報

    // DM
    private ArrayList listDm = new ArrayList(5); // 都市計画基本図（現況・計画）
    // MEM
    private ArrayList listMem = new ArrayList(5);
    // DEM
    private ArrayList listDem = new ArrayList(5); // ＤＥＭ
    // GSI
    private ArrayList listGsi = new ArrayList(5);

    /**
     * TIN のグループ数(listTin0～listTin2)
     */
    public static final int TIN_GROUP_NUMBER = 3;

    /**
     * One list per TIN group, TIN_GROUP_NUMBER in all. Adding or removing a group means changing
     * that constant, these lists and the matching cache fields together.
     * listTin0 to listTin2 hold TINMediator objects for TIN groups 0, 1 and 2.
     */
    // TIN
    private ArrayList listTin0 = new ArrayList(5);
    /**
     * Groups 1 and 2 are handled like group 0 by the group-indexed methods, but
     * getTinMediatorLast, getTriPointTileCount and getElevaionOnTin look only at listTin0.
     */
    private ArrayList listTin1 = new ArrayList(5);
    private ArrayList listTin2 = new ArrayList(5);
    /**
     * One merged-tile cache per TIN group 0 to 2, filled lazily by getTriPointTile.
     * One cache per TIN group, set back to null whenever that group's list grows.
     */
    // TINグループごとのキャッシュ
    private TriPointTile triPointTileCache0 = null;
    /**
     * Any of these caches is valid only until its group's list changes; addTinMediator and
     * deleteTIN reset it, but code that edits the list returned by getTinMediatorList does not.
     */
    private TriPointTile triPointTileCache1 = null;
    private TriPointTile triPointTileCache2 = null;

    // DXF
    private ArrayList listDxf = new ArrayList(5); // ＤＸＦ
    // GIK
    private ArrayList listGik = new ArrayList(2);
    /**
     * One list per image group, matching the IDs 0 to 2 accepted by addImageMediator.
     */
    // 画像
    private ArrayList listImage0 = new ArrayList(5);
    /**
     * listImage0 is painted on both 2D panels; for option types 22, 24, 25 and 64 listImage1 is
     * painted only on panel 0 and listImage2 only on panel 1, and getTotalDataBoxWithoutCheck uses
     * them as the extent for groups 1 and 2.
     */
    private ArrayList listImage1 = new ArrayList(5);
    private ArrayList listImage2 = new ArrayList(5);

    /**
     * LOD0
     */
    // LOD等
    private LODMediator0 lodMediator0 = null; // 地理院LOD対応。その先頭オブジェクト
    /**
     * GC5
     */
    private GC5Mediator0 gc5Mediator0 = null; // GC5ノード対応。その先頭オブジェクト
    /**
     * GC6
     */
    private GC6Mediator0 gc6Mediator0 = null; // GC6ノード対応。その先頭オブジェクト
    /**
     * LEM LOD0
     */
    private LEMLOD0Mediator0 lemLod0Mediator0 = null; // LEMノード対応。その先頭オブジェクト

    /**
     * Maps action names to actions. getAction reads it and logs when a name has no entry.
     * アクションを保存するマップ
     */
    private HashMap hashMap = new HashMap();
    /**
     * シーンツリー
     */
    // 3Dビュー関連
    private TrunkScene trunkScene;
    /**
     * Only stored and returned here; this class never draws to it.
     */
    private OffScreenCanvas3D offScreenCanvas3D;
    /**
     * ピッキング処理
     */
    private PickProcess pickProcess;

    private LF2ChangeDataPanel lf2DChangeDataPanel;

    /**
     * One reference point per view mode, used as the centre when the LOD chains are redisplayed
     * after a zoom.
     * 基準点
     * Reference point per panel. The LOD height colouring in draw2D reads only index 0, whichever
     * panel is being drawn.
     * Only element 0 is passed on in transformChanged.
     * 表示フィールドビューの基準点座標
     */
    private Point3d[] referencePoint = new Point3d[2];

    /**
     * 参照点を表示するか(オプション61では表示しない)
     * 基準点クロスのオン、オフ
     */
    private boolean showReferencePoint = true;

    /**
     * Package-private, so classes in the same package can read and set these three values without
     * an accessor.
     */
    int textPlacingMapScale = 0;
    double textPlacingTextHeight = 0.0;
    double textPlacingTextWidth = 0.0;

    /**
     * setToolbarStatus forwards only when this has been set.
     */
    private GeoToolBarMain geoToolBarMain;
    /**
     * マップ表示指定(View/ShowWholeMap)
     * Each flag array holds one entry per 2D panel. A panelIndex outside 0..1 throws
     * ArrayIndexOutOfBoundsException in the isShow getters.
     */
    private boolean[] isShowMap = {true, true};
    /**
     * 図郭表示指定(View/ShowWholeShape)
     */
    private boolean[] isShowShape = {true, true}; // SHPを表示する
    /**
     * SIMデータの表示指定
     */
    private boolean[] isShowSim = {true, true}; //SIMA共通フォーマットデータ
    // 表示設定 アプリケーションレベル
    private boolean[] isShowNif = {true, true}; // NIFを表示する
    /**
     * JPGISデータの表示指定
     */
    private boolean[] isShowJpgis = {true, true}; //JPGIS-XML
    /**
     * Controls the LF2 drawing pass, while isShowLotNumber is passed into that pass separately, so
     * lot numbers can be hidden while the LF2 figures stay visible.
     */
    private boolean[] isShowLf2 = {true, true}; // LFを表示する(LM/LL/LE)
    private boolean[] isShowLotNumber = {true, true}; // 地番
    /**
     * A single flag gates the GIK pass in draw2D; updateShowWholeGik only flips it and repaints,
     * with nothing sent to the 3D scene.
     */
    private boolean[] isShowGik = {true, true}; // GIK,M410,LEMを表示する
    private boolean[] isShowDm = {true, true}; //DMデータ
    /**
     * Used only in getShowRect; draw2D has no DEM pass.
     */
    private boolean[] isShowDem = {true, true}; // DEMを表示する
    private boolean[] isShowDxf = {true, true}; //DXFデータ
    /**
     * Gates every image pass in draw2D for the panel and is also passed to the option 23 drawing.
     */
    private boolean[] isShowImage = {true, true}; // イメージ画像
    /**
     * One flag shared by both panels, unlike the per-panel arrays; it gates the LOD painting in
     * draw2D and is set by updateShowWholeTin.
     */
    private boolean isShowLod2D = true; // ＴＩＮ

    /**
     * Only set to true by setCrossSectionTrue; nothing here sets it back to false.
     */
    private boolean hasCrossSectionPanel = false; // 地形断面図をオープンしているか

    /**
     * 基準点更新処理フラグ
     */
    private boolean nowUpdateRefCoord = false;

    /**
     * 方位算出ウィンドウ
     */
    private AzimuthPanel azimuthPanel;

    /**
     * When null the attribute tab is considered absent and popNodeAttributePanel does nothing.
     */
    private JScrollPane jScrollPaneShpPoint = null; // null非可視
    private SHPRecordTable0Panel shpRecordTable0Panel = null;

    /**
     * Even when true, the eye point and view cone are drawn only for option types 8, 44 and 45 and
     * only when a 3D scene exists.
     */
    private boolean isDrawFieldOfView2D = false;

    /**
     * オプションキーの種類に応じて必要なメディエーターを生成する
     */
    AppMediator(LandFrame landFrame) {

        // Stored before initializeActionMap runs, since actions are built with this mediator and
        // the dialog methods need the frame as their parent.
        this.landFrame = landFrame;

        // Must run first: it creates undoLastAction and redoLastAction, which addUndoableEdit,
        // processUndo and processRedo update without null checks.
        initializeActionMap();

        // Decides once which container mediators exist; every user of lodMediator0, gc5Mediator0,
        // gc6Mediator0 and lemLod0Mediator0 checks for null, so option types that create none
        // simply skip those paths.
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

            // Option 18 combines LEM, LOD and GC5 containers, option 19 LEM and GC6, and option 44
            // creates all four.
            case 18:
                lemLod0Mediator0 = new LEMLOD0Mediator0(this);
                lodMediator0 = new LODMediator0(this);
                gc5Mediator0 = new GC5Mediator0(this);
                break;

            case 19:
                lemLod0Mediator0 = new LEMLOD0Mediator0(this);
                gc6Mediator0 = new GC6Mediator0(this);
                break;

            // Starts with a base elevation of 0.0 instead of the -999.0 default; no container
            // mediators are created for this option.
            case 43:
                elevation2D = 0.0;
                break;

            case 44:
                lemLod0Mediator0 = new LEMLOD0Mediator0(this);
                lodMediator0 = new LODMediator0(this);
                gc5Mediator0 = new GC5Mediator0(this);
                gc6Mediator0 = new GC6Mediator0(this);
                break;

            // Hides the reference cross; draw2D then skips it on both panels until
            // switchRefPointCross turns it back on.
            case 61:
                showReferencePoint = false;
                break;

            default:
                break;
        }

        // Has only a default branch, so it changes nothing for any option type.
        switch (AppOpt.getOptKeyType()) {

            default:
                break;
        }

    }

    /**
     * Only appends; no tree node, redraw or 2D area update happens here, and the same holds for
     * the other plain add methods below.
     */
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

    /**
     * After the append, an existing Helmert panel re-evaluates its enabled state so it reflects
     * the new LF2 list.
     */
    public void addLf2Mediator(LF2Mediator lf2Mediator) {
        listLf2.add(lf2Mediator);

        if (helmertOperatePanel != null) {
            helmertOperatePanel.updateEnabled();
        }
    }

    public void addNifMediator(NIFMediator nifMediator) {
        listNif.add(nifMediator);
    }

    /**
     * An existing land section panel re-enables its element info after each DM load.
     */
    public void addDmMediator(DMMediator dmMediator) {
        listDm.add(dmMediator);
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

        // An ID outside 0 to 2 is logged and the mediator is dropped, so it appears in no list.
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

    /**
     * Delegates straight to the data manager, which must already be set.
     */
    public void addDmNode(String title, DMMediator dmMediator, boolean isAdvanced) {
        dataManager.addDmNode(title, dmMediator, /**/ isAdvanced);
    }

    public void addNifNode(String title, NIFMediator nifMediator) {
        dataManager.addNifNode(title, nifMediator);
    }

    public void addAnnotation(Point3d p3d,
                              String fileName, String layerName, int pixel, Object obj) {
        // Unlike clearAnnotation, this calls the list without a null check, so setAnnotationList
        // must have run.
        annotationList.addAnnotation(p3d, fileName, layerName, pixel, obj);
    }

    public void clearAnnotation() {
        if (annotationList != null) {
            annotationList.clear();
        }
    }

    void addPoiName(Point3d p3d, String titleName, String comment, Object obj) {
        // POI names go into their own list with a pixel value of 0; the comment string takes the
        // layer-name position.
        poiNameList.addAnnotation(p3d, titleName, comment, 0, obj);
    }

    public void addUndoableEdit(GeoStateEdit geoStateEdit, /**/ boolean hasConfirm) {
        // With hasConfirm the edit first writes its state into a fresh CheckInfo, which is shown
        // in the confirm coordinate list before the edit is recorded.
        if (hasConfirm) {
            CheckInfo checkInfo = new CheckInfo(1000);
            geoStateEdit.confirmState(checkInfo);
            setCheckInfoConfirm(checkInfo);
        }

        // The edit is added before the two actions update, so their enabled state and labels
        // reflect it; updateEditStatus then lets SHP and DM mediators refresh their edit markers.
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
        // No break: every SHP and then every DM mediator must update its own status, and one tree
        // repaint follows if any of them reported a change.
        for (int i = 0; i < size0; i++) {
            SHPMediator shpMediator = (SHPMediator) listShp.get(i);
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

        // An empty list returns before any dialog or clearing, so closing with nothing loaded has
        // no side effects.
        if (listDm.size() == 0) {
            return;
        }

        DMMediator[] dmMediatorX = dmMediator;
        // A null argument means every DM; the array is filled from listDm before anything is
        // removed, so the removals below do not disturb it.
        if (dmMediatorX == null) { //全 DM ファイル削除のため
            int size = listDm.size();
            dmMediatorX = new DMMediator[size];
            for (int i = 0; i < size; i++) {
                dmMediatorX[i] = (DMMediator) listDm.get(i);
            }
        }

        int sizeX = dmMediatorX.length;

        // Captured before anything changes, so the history is discarded below only if there was
        // something to undo or redo.
        boolean canUndo = geoUndoManager.canUndoOrRedo();

        if (hasConfirm) {
            String[] fileNames = new String[sizeX];
            for (int i = 0; i < sizeX; i++) {
                fileNames[i] = dmMediatorX[i].getDmData().getFileName();
            }
            // Cancelling leaves data, selection and history untouched.
            if (showConfirmDialogList("DMデータを閉じます", fileNames) == false) {
                return;
            }

        }

        // The checked, confirm and check-panel results and the selection are cleared before
        // tearDown, so none of them still show results from data about to be closed.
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
                annotationList.clear(dmMediatorX[i].getDmData().getFileName());
            }
        }
        if (poiNameList != null) {
            poiNameList.clear();
        }

        // Closing DM data throws away the whole undo and redo history, and both actions are
        // refreshed to match.
        if (canUndo) {
            geoUndoManager.discardAllEdits();
            undoLastAction.update(geoUndoManager);
            redoLastAction.update(geoUndoManager);
        }

        DefaultTreeModel defaultTreeModel = dataManager.getDefaultTreeModel();
        for (int i = 0; i < sizeX; i++) {
            // tearDown receives the tree model before the list removal; every element passed in
            // must be in listDm, since indexOf returns -1 otherwise and ArrayList.remove(-1)
            // throws IndexOutOfBoundsException.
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

        NIFMediator[] nifMediatorX = nifMediator;

        // A null argument closes every NIF data set, copied from the list before any removal.
        if (nifMediatorX == null) {

            int size = listNif.size();
            nifMediatorX = new NIFMediator[size];
            for (int i = 0; i < size; i++) {
                nifMediatorX[i] = (NIFMediator) listNif.get(i);
            }
        }

        int sizeX = nifMediatorX.length;

        geoUndoManager.canUndoOrRedo();

        // Unlike the DM path, check lists, POI names and undo history are left as they are, and no
        // repaint follows the removal.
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

    /**
     * Follows the DM close sequence, but the undo history is kept and the SHP file table is
     * refreshed at the end.
     */
    void deleteSHP(SHPMediator[] shpMediator, boolean hasConfirm) {

        if (listShp.size() == 0) {
            return;
        }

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
                // A file with unsaved edits is flagged in the list, so a.shp with three edits
                // appears as a.shp followed by the changed marker.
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
            listShp.remove(listShp.indexOf(shpMediatorX[i]));
        }

        draw2D();

        // Refreshed after the list removals, so the table no longer lists the closed files.
        if (shpFileTablePanel != null) {
            shpFileTablePanel.update();
        }
    }

    void deleteSIM(SIMMediator[] simMediator, boolean hasConfirm) {

        if (listSim.size() == 0) {
            return;
        }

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
            // SIM names are joined with newlines into one message string, so closing a.sim and
            // b.sim shows "a.sim", a line break, then "b.sim" with the closing suffix, instead of
            // the scrolling list used for DM and SHP.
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
                // Edited JPGIS data is flagged the same way as edited SHP files in the
                // confirmation list.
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

    /**
     * Closes DXF data without a confirmation dialog, whatever hasConfirm holds.
     */
    void deleteDXF(DXFMediator[] dxfMediator, boolean hasConfirm) {

        if (listDxf.size() == 0) {
            return;
        }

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



	/**
	 * 指定したMEMメディエータを削除 null=すべて
	 * @param deleteMEMMediators 削除するMEMメディエータ
	 */
	void deleteMEM(MEMMediator[] deleteMEMMediators, boolean isImportNG) {

		if (listMem.size() == 0) {
			return;
		}
		// A null array is replaced by every MEM mediator in list order before any removal.
		if (deleteMEMMediators == null) { // すべて閉じる
			int size = listMem.size();
			deleteMEMMediators = new MEMMediator[size];
			for (int i = 0; i < size; i++) {
				deleteMEMMediators[i] = (MEMMediator)listMem.get(i);
			}
    	}

		int length = deleteMEMMediators.length;
	    geoUndoManager.canUndoOrRedo();

		// チェック・確定・選択解除等、チェック中の処理を破棄
	    if(coordListChecked != null)
	    	coordListChecked.setCheckInfo(null,null);	// チェック中の点をクリア
	    if(coordListConfirm != null)
	    	coordListConfirm.setCheckInfo(null,null);	// 確定点をクリア
		if (checkedPanel != null)
			checkedPanel.setCheckInfo(null,null); // チェック中をクリア

		selectManager.setSelectedObject(null, null, false);

		// MEM annotations are cleared per file name; POI names and undo history stay.
		if (annotationList != null) // 注釈編集用クラス更新
			for (int i = 0; i < length; i++)
				annotationList.clear(deleteMEMMediators[i].getMemData().getFileName());

		// 削除実行
		DefaultTreeModel treeModel = dataManager.getDefaultTreeModel();
		for (int i = 0; i < length; i++) {
	    	deleteMEMMediators[i].tearDown(treeModel, this);
	    	listMem.remove(listMem.indexOf(deleteMEMMediators[i]));
		}

		draw2D();

	}

	/**
	 * 指定したDEMメディエータを削除 null=すべて
	 * @param deleteDEMMediators 削除するDEMメディエータ
	 */
	void deleteDEM(DEMMediator[] deleteDEMMediators, boolean isImportNG) {

		if (listDem.size() == 0) {
			return;
		}
		// A null array is replaced by every DEM mediator before any removal.
		if (deleteDEMMediators == null) { // すべて閉じる
			int size = listDem.size();
			deleteDEMMediators = new DEMMediator[size];
			for (int i = 0; i < size; i++) {
				deleteDEMMediators[i] = (DEMMediator)listDem.get(i);
			}
    	}

		int length = deleteDEMMediators.length;
	    geoUndoManager.canUndoOrRedo();

		// チェック・確定・選択解除等、チェック中の処理を破棄
	    if(coordListChecked != null)
	    	coordListChecked.setCheckInfo(null,null);	// チェック中の点をクリア
	    if(coordListConfirm != null)
	    	coordListConfirm.setCheckInfo(null,null);	// 確定点をクリア
		if (checkedPanel != null)
			checkedPanel.setCheckInfo(null,null); // チェック中をクリア

		// DEM closing clears checks and selection but leaves annotations, POI names and undo
		// history.
		selectManager.setSelectedObject(null, null, false);

		// 削除実行
		DefaultTreeModel treeModel = dataManager.getDefaultTreeModel();
		for (int i = 0; i < length; i++) {
			deleteDEMMediators[i].tearDown(treeModel, this);
	    	listDem.remove(listDem.indexOf(deleteDEMMediators[i]));
		}

		draw2D();

	}

	/**
	 * 指定したTINメディエータを削除
	 * null の場合、sourceType=0 ならすべて、それ以外は該当する1件
	 * @param deleteTINMediators 削除するTINメディエータ
	 */
	public void deleteTIN(int tinGroupID, TINMediator[] deleteTINMediators, int sourceType) {

		ArrayList listTin;
		// An unknown group ID is logged and nothing is deleted.
		switch(tinGroupID) {
		case 0:
			listTin = listTin0;
			break;
		case 1:
			listTin = listTin1;
			break;
		case 2:
			listTin = listTin2;
			break;
		default:
			ErrorLog.println("AppMediator::deleteTIN tinGroupID=" + tinGroupID);
			return;
		}
		if (listTin.size() == 0) {
			return;
		}

		if (deleteTINMediators == null) {
			// With no array given, source type 0 closes the whole group after a confirmation, and
			// cancelling returns without change.
			if(sourceType == 0) { // すべて閉じる
				if (!this.showConfirmDialog("TIN 全て閉じる", "すべてのTINデータを閉じます"))
					return;
				int size = listTin.size();
				deleteTINMediators = new TINMediator[size];
				for (int i = 0; i < size; i++) {
					deleteTINMediators[i] = (TINMediator)(listTin.get(i));
				}
			} else { //逐次1データ
				// Any other listed source type closes only the first mediator of that type, so
				// with types [1, 5, 1] and sourceType 1 only the element at index 0 goes; a type
				// missing from the list returns without change.
				switch(sourceType) {
				case 1:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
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
					// 種別が一致する最初の1件だけ
					for (int i = 0; i < listTin.size(); i++) {
						TINMediator tinMediator = (TINMediator) listTin.get(i);
						if(tinMediator.getSourceType() == sourceType) {
							deleteTINMediators = new TINMediator[1];
							deleteTINMediators[0] = tinMediator;
							break;
						}
					}
					if(deleteTINMediators == null)
						return;
					break;
				default:
					ErrorLog.println("AppMediator::deleteTIN support sourceType=" + sourceType);
					return;
				}

			}
    	}

		// 削除実行
		DefaultTreeModel treeModel = dataManager.getDefaultTreeModel();
		int length = deleteTINMediators.length;
		for (int i = 0; i < length; i++) {
			// TIN tearDown takes only the tree model; every array element must still be in the
			// group's list or remove(-1) throws.
			deleteTINMediators[i].tearDown(treeModel);
			listTin.remove(listTin.indexOf(deleteTINMediators[i]));
		}

		// The group's merged tile may contain the removed TIN, so its cache is dropped and
		// getTriPointTile rebuilds it on the next call.
		switch(tinGroupID) {
		case 0:
			triPointTileCache0 = null;
		break;
		case 1:
			triPointTileCache1 = null;
		break;
		case 2:
			triPointTileCache2 = null;
		break;
		}

	}

	/**
	 * 指定した画像メディエータを削除 null=すべて
	 * @param deleteImageMediators 削除する画像メディエータ
	 */
	public void deleteImage(int imageGroupID, ImageMediator[] deleteImageMediators, boolean isImportNG) {

		ArrayList listImage;
		// Image group IDs follow the same 0 to 2 mapping as addImageMediator; any other value is
		// logged and ignored.
		switch(imageGroupID) {
		case 0:
			listImage = listImage0;
			break;
		case 1:
			listImage = listImage1;
			break;
		case 2:
			listImage = listImage2;
			break;
		default:
			ErrorLog.println("AppMediator::deleteImage imageGroupID=" + imageGroupID);
			return;
		}
		if (listImage.size() == 0) {
			return;
		}
		if (deleteImageMediators == null) { // すべて閉じる
			int size = listImage.size();
			deleteImageMediators = new ImageMediator[size];
			for (int i = 0; i < size; i++) {
				deleteImageMediators[i] = (ImageMediator)(listImage.get(i));
			}
    	}

		// 選択解除
		selectManager.setSelectedObject(null, null, false);

		// 削除実行
		DefaultTreeModel treeModel = dataManager.getDefaultTreeModel();
		int length = deleteImageMediators.length;
		for (int i = 0; i < length; i++) {
			deleteImageMediators[i].tearDown(treeModel, this);
			listImage.remove(listImage.indexOf(deleteImageMediators[i]));
		}

		draw2D();

	}

	/**
	 * 指定したLF2メディエータを削除 null=すべて
	 * @param deleteLF2Mediators 削除するLF2メディエータ
	 * @param isConfirm true なら確認メッセージを表示
	 */
	void deleteLF2(LF2Mediator[] deleteLF2Mediators, boolean isConfirm) {

		if (listLf2.size() == 0) {
			return;
		}
		if (deleteLF2Mediators == null) { // すべて閉じる
			int size = listLf2.size();
			deleteLF2Mediators = new LF2Mediator[size];
			for (int i = 0; i < size; i++) {
				deleteLF2Mediators[i] = (LF2Mediator)(listLf2.get(i));
			}
    	}

		int length = deleteLF2Mediators.length;

		// capture boolean of canUndo
	    boolean isDiscard = geoUndoManager.canUndoOrRedo();

        if (isConfirm) {
    		// 確認メッセージを表示
    		StringBuffer sbText = new StringBuffer();;
    		for(int i = 0; i < length; i++) {
    			if(i != 0)
    				sbText.append("\n");
    			sbText.append(deleteLF2Mediators[i].getLf2Data().getFileName());
    		}
    		// Title and text come from Lang.select, so the dialog follows the chosen language; the
    		// history warning line is added only when there is undo or redo history.
    		boolean isOk = showConfirmDialog(
    				Lang.select("地籍フォーマット2000データを閉じる",
							"Close Chiseki format 2000 data"),
    				(sbText.toString())
					+ Lang.select("を閉じます。", " close")
					// UNDO関連メッセージ追加
					+ ((isDiscard) ? Lang.select("\nまた、編集メニューの[元に戻す]と[再実行]のため記録を削除します",
							"\n And delete undo-redo record") : ""));
    		if(!isOk)
    			return;
        }

		// チェック・確定・選択解除等、チェック中の処理を破棄
	    if(coordListChecked != null)
	    	coordListChecked.setCheckInfo(null,null);	// チェック中の点をクリア
	    if(coordListConfirm != null)
	    	coordListConfirm.setCheckInfo(null,null);	// 確定点をクリア
		if (checkedPanel != null)
			checkedPanel.setCheckInfo(null,null); // チェック中をクリア
		selectManager.setSelectedObject(null, null, false);

		if (annotationList != null) // 注釈編集用クラス更新
			for (int i = 0; i < length; i++)
				annotationList.clear(deleteLF2Mediators[i].getLf2Data().getFileName());
		// Discarding happens after the confirmation and before tearDown, so cancelling keeps the
		// undo history intact.
		if(isDiscard) { // capture boolean of canUndo
            geoUndoManager.discardAllEdits(); // Undoを破棄
			// オブジェクトの状態を更新
			undoLastAction.update(geoUndoManager);
			redoLastAction.update(geoUndoManager);
		}

		// 削除実行
		DefaultTreeModel treeModel = dataManager.getDefaultTreeModel();
		for (int i = 0; i < length; i++) {
	    	deleteLF2Mediators[i].tearDown(treeModel, this);
	    	listLf2.remove(listLf2.indexOf(deleteLF2Mediators[i]));
		}

		draw2D();

	}

	/**
	 * 指定したGIKメディエータを削除 null=すべて
	 * @param deleteGIKMediators GIK
	 */
	void deleteGIK(GIKMediator[] deleteGIKMediators, boolean isImportNG) {

		if (listGik.size() == 0) {
			return;
		}
		// A null array closes every GIK data set, copied before any removal.
		if (deleteGIKMediators == null) { // すべて閉じる
			int size = listGik.size();
			deleteGIKMediators = new GIKMediator[size];
			for (int i = 0; i < size; i++) {
				deleteGIKMediators[i] = (GIKMediator)(listGik.get(i));
			}
    	}

		int length = deleteGIKMediators.length;
	    geoUndoManager.canUndoOrRedo();

		// チェック・確定・選択解除等、チェック中の処理を破棄
	    if(coordListChecked != null)
	    	coordListChecked.setCheckInfo(null,null);	// チェック中の点をクリア
	    if(coordListConfirm != null)
	    	coordListConfirm.setCheckInfo(null,null);	// 確定点をクリア
		if (checkedPanel != null)
			checkedPanel.setCheckInfo(null,null); // チェック中をクリア
		selectManager.setSelectedObject(null, null, false);

		if (annotationList != null) // 注釈編集用クラス更新
			for (int i = 0; i < length; i++)
				annotationList.clear(deleteGIKMediators[i].getGikData().getFileName());

		// 削除実行
		DefaultTreeModel treeModel = dataManager.getDefaultTreeModel();
		for (int i = 0; i < length; i++) {
	    	deleteGIKMediators[i].tearDown(treeModel, this);
	    	listGik.remove(listGik.indexOf(deleteGIKMediators[i]));
		}

		draw2D();

	}

	public AbstractAction getAction(String s) {
		// Actions are keyed by the names given in initializeActionMap; a missing key returns null
		// after logging, so callers must check the result.
		AbstractAction action = (AbstractAction) hashMap.get(s);
		if (action == null)
			ErrorLog.println("AppMediator::getAction null action for " + s);
		return action;
	}

	public Rect3d getTotalDataBox() {
		return getTotalDataBox(0);
	}

	public Rect3d getTotalDataBox(int tinGroupID) {
		// Filters the raw union: a missing or invalid box becomes null, so callers get either a
		// usable box or null.
		Rect3d rect3d = getTotalDataBoxWithoutCheck(tinGroupID);
		if (rect3d == null)
			return null;
		else if (rect3d.isValid())
			return rect3d;
		else
			return null;
	}

	public Rect3d getTotalDataBoxWithoutCheck(int tinGroupID) {

		Rect3d boundingBox = new Rect3d();

		// For option types 22, 24, 25 and 64, groups 1 and 2 use only their image boxes when these
		// give a valid result; group 0, or an invalid image box, falls through to the general
		// union below.
		switch (AppOpt.getOptKeyType()) {
		case 22:
		case 24:
		case 25:
		case 64:
			// 画像グループの範囲が有効ならそれを返す
			int size;
			ImageMediator imageMediator;
			switch (tinGroupID) {
			case 1:
				size = this.listImage1.size();
				for (int i = 0; i < size; i++) {
					imageMediator = (ImageMediator)this.listImage1.get(i);
					Rect3d boundingBox3d = imageMediator.getBoundingBox();
					if(boundingBox3d != null)
						boundingBox.union(boundingBox3d);
				}
			break;
			case 2:
				size = this.listImage2.size();
				for (int i = 0; i < size; i++) {
					imageMediator = (ImageMediator)this.listImage2.get(i);
					Rect3d boundingBox3d = imageMediator.getBoundingBox();
					if(boundingBox3d != null)
						boundingBox.union(boundingBox3d);
				}
			break;
			}

			if(boundingBox.isValid())
				return boundingBox;
			break;

		case 23:
			// Option 23 takes its extent from the image tool's 2D rectangle with z fixed at 0.0,
			// or returns null when that rectangle is missing.
			Rect2d rect2d = IMGTMediator.getRect2dReal();
			if (rect2d != null) {
				boundingBox = new Rect3d(rect2d.minX, rect2d.minY, 0.0, rect2d.maxX, rect2d.maxY, 0.0);
				return boundingBox;
			} else {
				return null;
			}
		}

		Rect3d box_panel = null;
		Rect3d box_checked = null;
		Rect3d box_confirm = null;
		if (checkedPanel != null)
			box_panel = checkedPanel.getRect3d();
		if (coordListChecked != null)
			box_checked = coordListChecked.getRect3d();
		if (coordListConfirm != null)
			box_confirm = coordListConfirm.getRect3d();

		int size0 = this.listSim.size();
		int size1 = this.listS57.size();
		int size2 = this.listSlm.size();
		int size3 = this.listShp.size();
		int size4 = this.listJpgis.size();
		int size5 = this.listDxf.size();
		int size6 = this.listPoi.size();
		int size7 = this.listLf2.size();
		int size8 = this.listNif.size();
		int size9 = this.listDm.size();
		int size10 = this.listGik.size();

		int size11 = this.listMem.size();
		int size12 = this.listDem.size();
		int size13 = this.listGsi.size();
		int capacity_tins = this.listTin0.size() + this.listTin1.size() + this.listTin2.size();
		int capacity_images = this.listImage0.size();

		// Returns null when no panel, list or container holds anything; only listImage0 counts
		// among the image lists here.
		if (box_panel == null && box_checked == null && box_confirm == null && size0 == 0 && size1 == 0 && size9 == 0
				    && size11 == 0 && size12 == 0 && size13 == 0
				    && size7 == 0 && size8 == 0 && capacity_tins == 0
				    && size2 == 0 && size3 == 0 && size6 == 0 && size5 == 0 && size10 == 0
				    && size4 == 0 && capacity_images == 0
				    && (lodMediator0 == null || lodMediator0.size() == 0)
				    && (gc5Mediator0 == null || gc5Mediator0.size() == 0)
				    && (gc6Mediator0 == null || gc6Mediator0.size() == 0)
				    && (lemLod0Mediator0 == null || lemLod0Mediator0.size() == 0)) {
			return null;
		}
		// Check panel boxes are added with expand and data boxes with union, each through Rect3d's
		// own method.
		if (box_panel != null)
			boundingBox.expand(box_panel);
		if (box_checked != null)
			boundingBox.expand(box_checked);
		if (box_confirm != null)
			boundingBox.expand(box_confirm);
		for (int i = 0; i < size0; i++)
			boundingBox.union((((SIMMediator)(listSim.get(i))).getSimData().getBoundingBox()));
		for (int i = 0; i < size1; i++)
			boundingBox.union(((S57Mediator)(listS57.get(i))).getBoundingBox());
		for (int i = 0; i < size2; i++)
			boundingBox.union(((SLMMediator)(listSlm.get(i))).getBoundingBox());
		for (int i = 0; i < size3; i++)
			boundingBox.union(((SHPMediator)(listShp.get(i))).getBoundingBox());
		for (int i = 0; i < size4; i++)
			boundingBox.union(((JPGISMediator)(listJpgis.get(i))).getBoundingBox());
		for (int i = 0; i < size5; i++)
			boundingBox.union(((DXFMediator)(listDxf.get(i))).getBoundingBox());
		for (int i = 0; i < size6; i++)
			boundingBox.union(((POIMediator)(listPoi.get(i))).getBoundingBox());
		for (int i = 0; i < size7; i++)
			boundingBox.union((((LF2Mediator)(listLf2.get(i))).getLf2Data().getBoundingBox()));
		for (int i = 0; i < size8; i++)
			boundingBox.union((((NIFMediator)(listNif.get(i))).getNifData().getBoundingBox()));
		for (int i = 0; i < size9; i++)
			boundingBox.union((((DMMediator)(listDm.get(i))).getDmData().getBoundingBox()));
		for (int i = 0; i < size10; i++)
			boundingBox.union((((GIKMediator)(listGik.get(i))).getGikData().getBoundingBox()));

		// MEM
		for (int i = 0; i < size11; i++)
			boundingBox.union((((MEMMediator)(listMem.get(i))).getMemData().getBoundingBoxXY()));
		// DEM
		for (int i = 0; i < size12; i++) {
			DEMData demData = (((DEMMediator)(listDem.get(i))).getDemData());
			if(demData != null)
				boundingBox.union(demData.getBoundingBox());
		}
		for (int i = 0; i < size13; i++)
			boundingBox.union((((GsiMediator)(listGsi.get(i))).getGsiData().getRect3d()));

		// TIN
		int size = this.listTin0.size();
		// The second bound re-reads the list size on each pass, so the loop stops early if the
		// list shrinks while it runs.
		for (int i = 0; i < size && i < this.listTin0.size(); i++) {
			Rect3d boundingBox_mem = ((TINMediator)this.listTin0.get(i)).getBoundingBox();
			if(boundingBox_mem != null)
				boundingBox.union(boundingBox_mem);
		}
		size = this.listTin1.size();
		for (int i = 0; i < size && i < this.listTin1.size(); i++) {
			Rect3d boundingBox_mem = ((TINMediator)this.listTin1.get(i)).getBoundingBox();
			if(boundingBox_mem != null)
				boundingBox.union(boundingBox_mem);
		}
		size = this.listTin2.size();
		for (int i = 0; i < size && i < this.listTin2.size(); i++) {
			Rect3d boundingBox_mem = ((TINMediator)this.listTin2.get(i)).getBoundingBox();
			if(boundingBox_mem != null)
				boundingBox.union(boundingBox_mem);
		}
		for (int i = 0; i < capacity_images; i++) {
			Rect3d boundingBox_mem = ((ImageMediator)this.listImage0.get(i)).getBoundingBox();
			if(boundingBox_mem != null)
				boundingBox.union(boundingBox_mem);
		}
		// Each container mediator grows the box with its own data; the result can still be
		// invalid, which getTotalDataBox filters out.
		if (lodMediator0 != null)
			lodMediator0.expandDataBox(boundingBox);
		if (gc5Mediator0 != null)
			gc5Mediator0.expandDataBox(boundingBox);
		if (gc6Mediator0 != null)
			gc6Mediator0.expandDataBox(boundingBox);
		if (lemLod0Mediator0 != null)
			lemLod0Mediator0.expandDataBox(boundingBox);
		return boundingBox;

	}

	public LandFrame getLandFrame() {
		return landFrame;
	}

	public DataManager getDataManager() {
		return dataManager;
	}

	public LandStatusBar getLandStatusBar() {
		return landStatusBar;
	}

	public ArrayList getTinMediatorList(int tinGroupID) {
		// Returns the live list, not a copy; adding or removing through it bypasses the tile cache
		// reset done by addTinMediator and deleteTIN.
		switch(tinGroupID) {
		case 0:
			return listTin0;
		case 1:
			return listTin1;
		case 2:
			return listTin2;
		}
		ErrorLog.println("AppMediator::getTinMediatorList tinGroupID=" + tinGroupID);
		return null;
	}

	/**
	 * グループ0の最後のTINを返す
	 */
	public TINMediator getTinMediatorLast() {

		// Looks only at group 0 and returns the most recently added mediator there, or null when
		// the group is empty.
		ArrayList listTin = listTin0;
		TINMediator tinMediator;
		int length = listTin.size();
		if (length > 0) {
			tinMediator = (TINMediator)listTin.get(length - 1);
			return tinMediator;
		}
		return null;
	}

	public ArrayList getDmMediatorList() {
		return listDm;
	}

	// チェック対象外を除外
	public ArrayList getDmMediatorListForCheck() {
		// Returns null both for no DM data and when every file is flagged as not subject to
		// checks; otherwise a new list in listDm order.
		int size = this.listDm.size();
		if(size == 0) {
			return null;
		}

		ArrayList listDmWork = new ArrayList(size);
		for(int i = 0; i < size; i++) {
			DMMediator dmMediator = (DMMediator)this.listDm.get(i);
			// チェック対象外を除外
			if(dmMediator.getDmData().isNotCheckSubject() == false)
				listDmWork.add(dmMediator);
		}
		if(listDmWork.size() == 0) {
			return null;
		}

		return listDmWork;
	}

	public DMData[] getDmDataArray() {
		int size = this.listDm.size();
		if(size == 0) {
			return null;
		}
		DMData[] dataArray = new DMData[size];
		for(int i = 0; i < size; i++) {
			DMMediator dmMediator = (DMMediator)this.listDm.get(i);
			dataArray[i] = dmMediator.getDmData();
		}

		return dataArray;
	}

	public DMData[] getDmDataArrayForCheck() {

		// Returns null in the same two cases as getDmMediatorListForCheck, otherwise an array of
		// the DM data still subject to checks.
		ArrayList listDmWork = getDmMediatorListForCheck();
		if(listDmWork == null) {
			return null;
		}
		int size = listDmWork.size();
		if(size == 0) {
			return null;
		}
		DMData[] dataArray = new DMData[size];
		for(int i = 0; i < size; i++) {
			DMMediator dmMediator = (DMMediator)listDmWork.get(i);
			dataArray[i] = dmMediator.getDmData();
		}

		return dataArray;
	}

	public ArrayList getMemMediatorList() {
		return listMem;
	}

	public ArrayList getDemMediatorList() {
		return listDem;
	}

	/**
	 * DEMメディエータの配列 空ならnull
	 */
	DEMMediator[] getDemMediatorArray() {

		if(this.listDem.isEmpty() == true) {
			return null;
		}

		int size = this.listDem.size();
		DEMMediator[] mediators = new DEMMediator[size];
		for(int i = 0; i < size; i++) {
			mediators[i] = (DEMMediator)this.listDem.get(i);
		}

		return mediators;
	}


	/**
	 * 全体表示中のDEMDataを返す.
	 */
	public DEMData[]	getDemDataDisplyed(){
		// Only DEM mediators currently shown whole are collected; null means none loaded or none
		// shown.
		if( listDem.isEmpty() ){
			return null;
		}
		int	demMediatorCount;	demMediatorCount = listDem.size();
		ArrayList	demDatas;	demDatas = new ArrayList( demMediatorCount );
		for( int i=0 ; i<demMediatorCount ; i++ ){
			DEMMediator	dem;	dem = (DEMMediator)listDem.get( i );
			if( dem.isShowWhole() ){
				DEMData	demData;
				demData = dem.getDemData();
				demDatas.add( demData );
			}
		}
		if( demDatas.isEmpty() ){
			return null;
		}
		Object[]	demObject;
		demObject = demDatas.toArray();
		int	demObjectCount;	demObjectCount = demObject.length;
		DEMData[]	datas;
		datas = new DEMData[ demObjectCount ];
		System.arraycopy( demObject, 0, datas, 0, demObjectCount );
		return datas;
	}


	public ArrayList	getGsiMediatorList(){
		return listGsi;
	}


	public ArrayList getSimMediatorList(){
		return listSim;
	}

	public SIMData[]	getSimDataArray(){
		int	simMediatorCount;	simMediatorCount = listSim.size();
		if( simMediatorCount == 0 ){
			return null;
		}
		SIMData[]	simDatas;	simDatas = new SIMData[ simMediatorCount ];
		for( int i=0 ; i<simMediatorCount ; i++ ){
			SIMMediator simMediator;	simMediator = (SIMMediator)listSim.get( i );
			simDatas[i] = simMediator.getSimData();
		}
		return simDatas;
	}


	ArrayList	getS57MediatorList(){
		return listS57;
	}


	public ArrayList getSlmMediatorList(){
		return listSlm;
	}

	public SLMData[]	getSlmDataArray(){
		int	slmMediatorCount;	slmMediatorCount = listSlm.size();
		if( slmMediatorCount == 0 ){
			return null;
		}
		SLMData[]	slmDatas;	slmDatas = new SLMData[ slmMediatorCount ];
		for( int i=0 ; i<slmMediatorCount ; i++ ){
			SLMMediator	slmMediator;
			slmMediator = (SLMMediator)listSlm.get( i );
			slmDatas[i] = slmMediator.getSlmData();
		}
		return slmDatas;
	}



	public ArrayList	getShpMediatorList(){
		return listShp;
	}

	SHPMediator[]	getShpMediatorArray(){
		if( listShp.isEmpty() ){
			return null;
		}
		int	shpMediatorCount;	shpMediatorCount = listShp.size();
		SHPMediator[]	shpMediators;
		shpMediators = new SHPMediator[ shpMediatorCount ];
		for( int i=0 ; i<shpMediatorCount ; i++ ){
			SHPMediator	shpMediator;
			shpMediator = (SHPMediator)listShp.get( i );
			shpMediators[i] = shpMediator;
		}
		return shpMediators;
	}


	public SHPData[]	getShpDataArray(){
		return	getShpDataArray( true );
	}


	public SHPData[]	getShpDataArray( boolean rowOrder ){
		int shpMediatorCount;	shpMediatorCount = listShp.size();
		if( shpMediatorCount == 0 ){
			return null;
		}
		SHPData[]	shpDatas;	shpDatas = new SHPData[ shpMediatorCount ];
		for( int i=0 ; i<shpMediatorCount ; i++ ){
			SHPMediator shpMediator;
			shpMediator = (SHPMediator)listShp.get( i );
			shpDatas[i] = shpMediator.getShpData();
		}
		// Sorting relies on SHPData's natural ordering, so the no-argument overload returns the
		// data in that order rather than load order; callers that need the display order must pass
		// false.
		if( rowOrder ){
			Arrays.sort( shpDatas );
		}
		return shpDatas;
	}


	/**
	 * Two passes, first counting polygon data then filling an array of exactly that size, keep the
	 * array free of empty slots; null when no SHP or no polygon data is loaded.
	 */
	public SHPData[]	getShpDataArrayPolygon(){
		int shpMediatorCount;	shpMediatorCount = listShp.size();
		if( shpMediatorCount == 0 ){
			return null;
		}
		int	polygonCount;	polygonCount = 0;
		for( int i=0 ; i<shpMediatorCount ; i++ ){
			SHPData shpData;
			shpData = ((SHPMediator)listShp.get( i )).getShpData();
			if( shpData.isPolygon() ){
				polygonCount++;
			}
		}
		if( polygonCount == 0 ){
			return null;
		}
		SHPData[]	shpDatas;	shpDatas = new SHPData[ polygonCount ];
		int	dataCount;	dataCount = 0;
		for( int i=0 ; i<shpMediatorCount ; i++ ){
			SHPMediator shpMediator;
			shpMediator = (SHPMediator)listShp.get( i );
			SHPData shpData;
			shpData = shpMediator.getShpData();
			if( shpData.isPolygon() ){
				shpDatas[ dataCount ] = shpMediator.getShpData();
				dataCount++;
			}
		}
		return shpDatas;
	}


	public SHPMediator getShpMediator( SHPData shpData ){
		if( listShp == null || listShp.isEmpty() ){
			ErrorLog.println( "AppMediator::getShpMediator empty list" );
			return null;
		}
		int shpMediatorCount;	shpMediatorCount = listShp.size();
		for( int i=0 ; i<shpMediatorCount ; i++ ){
			SHPMediator shpMediator;
			shpMediator = (SHPMediator)listShp.get( i );
			// Matches by identity, so an equal but separate SHPData object is not found and null
			// is returned after logging.
			if( shpMediator.getShpData() == shpData ){
				return shpMediator;
			}
		}
		ErrorLog.println( "AppMediator::getShpMediator return null" );
		return null;
	}


	public ArrayList	getJpgisMediatorList(){
		return listJpgis;
	}

	public JPGISData[] getJpgisDataArray(){
		int jpgisMediatorCount;	jpgisMediatorCount = listJpgis.size();
		if( jpgisMediatorCount == 0 ){
			return null;
		}
		JPGISData[]	jpgisDatas;	jpgisDatas = new JPGISData[ jpgisMediatorCount ];
		for( int i=0 ; i<jpgisMediatorCount ; i++ ){
			JPGISMediator jpgisMediator;
			jpgisMediator = (JPGISMediator)listJpgis.get( i );
			jpgisDatas[i] = jpgisMediator.getJpgisData();
		}
		return jpgisDatas;
	}



	ArrayList getPoiMediatorList(){
		return listPoi;
	}


	public ArrayList	getLf2MediatorList(){
		return listLf2;
	}

	public LF2Data[]	getLf2DataArray(){
		int	lf2MediatorCount;	lf2MediatorCount = listLf2.size();
		if( lf2MediatorCount == 0 ){
			return null;
		}
		LF2Data[]	lfDatas;	lfDatas = new LF2Data[ lf2MediatorCount ];
		for( int i=0 ; i<lf2MediatorCount ; i++ ){
			LF2Mediator lf2Mediator = (LF2Mediator)listLf2.get( i );
			lfDatas[i] = lf2Mediator.getLf2Data();
		}
		return lfDatas;
	}


	public ArrayList	getNifMediatorList(){
		return listNif;
	}

	public NIFData[]	getNifDataArray(){
		return	getNifDataArray( true );
	}

	public NIFData[]	getNifDataArray( boolean rowOrder ){
		int nifMediatorCount;	nifMediatorCount = listNif.size();
		if( nifMediatorCount == 0 ){
			return null;
		}
		NIFData[]	nifDatas;   nifDatas = new NIFData[ nifMediatorCount ];
		for( int i=0 ; i<nifMediatorCount ; i++ ){
			NIFMediator	nifMediator;
			nifMediator = (NIFMediator)listNif.get( i );
			nifDatas[i] = nifMediator.getNifData();
		}
		// Sorting depends on NIFData's natural ordering; pass false to keep load order.
		if( rowOrder ){
			Arrays.sort( nifDatas );
		}
		return nifDatas;
	}


	public ArrayList	getDxfMediatorList(){
		return listDxf;
	}

	public DXFData[]	getDxfDataArray(){
		int	dxfMediatorCount;	dxfMediatorCount = listDxf.size();
		if( dxfMediatorCount == 0 ){
			return null;
		}
		DXFData[]	dxfDatas;	dxfDatas = new DXFData[ dxfMediatorCount ];
		for( int i=0 ; i<dxfMediatorCount ; i++ ){
			DXFMediator dxfMediator;	dxfMediator = (DXFMediator)listDxf.get( i );
			dxfDatas[i] = dxfMediator.getDxfData();
		}
		return dxfDatas;
	}



	public ArrayList	getGikMediatorList(){
		return listGik;
	}



	public ImageMediator[]	getImageMediatorArray( int imageGroup ){
		ArrayList	imagesTmp;
		imagesTmp = getImageMediatorList( imageGroup );
		if( imagesTmp == null || imagesTmp.isEmpty() ){
			return null;
		}
		Object[]	imageObject;
		// Copies the group's list into a typed array; null for an unknown group or an empty list.
		imageObject = imagesTmp.toArray();
		ImageMediator[]	imageMediators;
		imageMediators = new ImageMediator[ imageObject.length ];
		System.arraycopy( imageObject, 0, imageMediators, 0, imageObject.length );
		return imageMediators;
	}


	public ArrayList	getImageMediatorList( int imageGroup ){
		switch( imageGroup ){
		case 0:
			return listImage0;
		case 1:
			return listImage1;
		case 2:
			return listImage2;
		default:
			ErrorLog.println( "AppMediator::getImageMediatorList imageGroupID=" + imageGroup );
			return null;
		}
	}


	public int	getTriPoint( ArrayList triPointSum ){
		return	getTriPoint( 0, triPointSum );
	}

	public  int	getTriPoint( int tinGroup, ArrayList triPointSum ){
		ArrayList	listTin;
		switch( tinGroup ){
		case 0:
			listTin = listTin0;
			break;
		case 1:
			listTin = listTin1;
			break;
		case 2:
			listTin = listTin2;
			break;
		default:
			ErrorLog.println( "AppMediator::getTriPoint tinGroupID=" + tinGroup );
			return 0;
		}
		int tinMediatorCount;    tinMediatorCount = listTin.size();
		if( tinMediatorCount == 0 ){
			return 0;
		}
		int	listAddedCount;    listAddedCount = 0;
		for( int i=0 ; i<tinMediatorCount ; i++ ){
			boolean	loadTin;	loadTin = false;
			TINMediator tinMediator;	tinMediator = (TINMediator)listTin.get( i );
			//	ソース種別 1, 2 のみ三角点を集める
			switch( tinMediator.getSourceType() ){
			case 1:
			case 2:
				loadTin = true;
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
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
				break;
			default:
				Chk.wrt( "AppMediator::getTriPoint unknown" );
				break;
			}
			if( loadTin ){
				// Returns the sum of the counts that each tile reports adding to triPointSum.
				listAddedCount += tinMediator.getTriPointTile().getTriPoint( triPointSum );
			}
		}
		return	listAddedCount;
	}


	public	int	getTriPointTileCount(){
		// Counts group 0 only, and counts every mediator whose source type is outside the listed
		// set, including unknown types.
		int	loadCount;	loadCount = 0;
		int	tinCount;
		tinCount = listTin0.size();
		if( tinCount == 0 ){
			return loadCount;
		}
		for( int i=0 ; i<tinCount ; i++ ){
			TINMediator tinMediator;
			tinMediator = (TINMediator)listTin0.get( i );
			int	fileType;	fileType = tinMediator.getSourceType();
			//	ソース種別 3～10, 20～29 は数えない
			switch( fileType ){
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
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
				break;
			default:
				loadCount++;
				break;
			}
		}
		return loadCount;
	}


	public boolean	hasTriPointTile( int tinGroup ){
		// True when the group has any mediator at all, whatever its source type.
		switch( tinGroup ){
		case 0:
			if( listTin0 == null || listTin0.isEmpty() ){
				return false;
			}
			return true;
		case 1:
			if( listTin1 == null || listTin1.isEmpty() ){
				return false;
			}
			return true;
		case 2:
			if( listTin2 == null || listTin2.isEmpty() ){
				return false;
			}
			return true;
		default:
			return false;
		}
	}



	public	TriPointTile	getTriPointTile( int tinGroup ){
		ArrayList	listTin;
		switch( tinGroup ){
			case 0:
				listTin = listTin0;
				break;
			case 1:
				listTin = listTin1;
				break;
			case 2:
				listTin = listTin2;
				break;
			default:
				ErrorLog.println( "AppMediator::getTriPointTile tinGroupID=" + tinGroup );
				return null;
		}
		int	tinCount;
		tinCount = listTin.size();
		if( tinCount == 0 ){
			return null; 
		}
		// A lone mediator is returned directly unless its source type is in the excluded set, in
		// which case the group yields null.
		if( tinCount == 1 ){
			TINMediator tinMediator;
			tinMediator = (TINMediator)listTin.get( 0 );
			int	fileType;
			fileType = tinMediator.getSourceType();
			switch( fileType ){
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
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
				return null;
			default:
				return tinMediator.getTriPointTile();
			}
		}
		// The first pass counts eligible mediators so the tile array below has exactly that size.
		int	loadExist;	loadExist = 0;
		for( int i=0 ; i<tinCount ; i++ ){
			TINMediator tinMediator;	tinMediator = (TINMediator)listTin.get( i );
			int	fileType;	fileType = tinMediator.getSourceType();
			switch( fileType ){
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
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
				break;
			default:
				loadExist++;
				break;
			}
		}
		if( loadExist == 0 ){
			return null;
		}

		TriPointTile[]	tins;	tins = new TriPointTile[ loadExist ];
		int	tinExist;	tinExist = 0;
		for( int j=0 ; j<tinCount ; j++ ){
			TINMediator tinMediator;	tinMediator = (TINMediator)listTin.get( j );
			int	fileType;	fileType = tinMediator.getSourceType();
			switch( fileType ){
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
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
				break;
			default:
				tins[ tinExist ] = tinMediator.getTriPointTile();
				tinExist++;
				break;
			}
		}
		// With one eligible tile it is returned directly; with more they are merged and cached.
		// For group 0 holding types 1, 5 and 2 the two tiles of types 1 and 2 are merged into
		// triPointTileCache0, and later calls return that cache until the group changes.
		if( tinExist == 1 ){
			return tins[ 0 ];
		}
		//	複数ある場合は結合したものをグループごとにキャッシュする
		switch( tinGroup ){
			case 0:
				if( triPointTileCache0 == null ){
					triPointTileCache0 = TriPointTile.createMerged( tins );
				}
				return triPointTileCache0;
			case 1:
				if( triPointTileCache1 == null ){
					triPointTileCache1 = TriPointTile.createMerged( tins );
				}
				return triPointTileCache1;
			case 2:
				if( triPointTileCache2 == null ){
					triPointTileCache2 = TriPointTile.createMerged( tins );
				}
				return triPointTileCache2;
			default:
				ErrorLog.println( "AppMediator::getTriPointTile tinGroupID=" + tinGroup );
				return null;
		}
	}



	public	TriPointTile[]	getTriPointTileEach(){
		int	loadExist;	loadExist = 0;
		int	groupCount;	groupCount = 3;
		// Counts eligible tiles across all three groups, then fills the array in group order
		// without merging, so one group's tiles stay separate from the others'.
		for( int i=0 ; i<groupCount ; i++ ){
			ArrayList	listWork;	listWork = null;
			switch( i ){
				case 0:
					listWork = listTin0;
					break;
				case 1:
					listWork = listTin1;
					break;
				case 2:
					listWork = listTin2;
					break;
			}
			int	tinCount;	tinCount = listWork.size();
			for( int j=0 ; j<tinCount ; j++ ){
				TINMediator tinMediator;	tinMediator = (TINMediator)listWork.get( j );
				int	fileType;		fileType = tinMediator.getSourceType();
				switch( fileType ){
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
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
					break;
				default:
					loadExist++;
					break;
				}
			}
		}
		if( loadExist == 0 ){
			return null;
		}
		TriPointTile[]	tins;	tins = new TriPointTile[ loadExist ];
		loadExist = 0;
		for( int i=0 ; i<groupCount ; i++ ){
			ArrayList	listWork;	listWork = null;
			switch( i ){
				case 0:
					listWork = listTin0;
					break;
				case 1:
					listWork = listTin1;
					break;
				case 2:
					listWork = listTin2;
					break;
			}
			int	tinCount;	tinCount = listWork.size();
			for( int j=0 ; j<tinCount ; j++ ){
				TINMediator tinMediator;	tinMediator = (TINMediator)listWork.get( j );
				int	fileType;		fileType = tinMediator.getSourceType();
				switch( fileType ){
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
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
					break;
				default:
					tins[ loadExist ] = tinMediator.getTriPointTile();
					loadExist++;
					break;
				}
			}
		}
		return	tins;
	}


	public	TriPointTile	getTriPointTile( int tinGroup, int triPointType ){
		ArrayList	listTin;
		switch( tinGroup ){
			case 0:
				listTin = listTin0;
				break;
			case 1:
				listTin = listTin1;
				break;
			case 2:
				listTin = listTin2;
				break;
			default:
				ErrorLog.println( "AppMediator::getTriPointTile tinGroupID=" + tinGroup );
				return null;
		}
		// Only the listed types are accepted, and type 1 is not among them; the first mediator of
		// exactly that type with a non-empty tile is returned, otherwise null.
		switch( triPointType ){
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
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
				int	tinCount;
				tinCount = listTin.size();
				if( tinCount == 0 ){
					return null;
				}
				for( int i=0 ; i<tinCount ; i++ ){
					TINMediator tinMediator;
					tinMediator = (TINMediator)listTin.get( i );
					int	fileType;
					fileType = tinMediator.getSourceType();
					if( triPointType != fileType ){
						continue;
					}
					TriPointTile	triPointNumber;
					triPointNumber = tinMediator.getTriPointTile();
					if( triPointNumber.size() > 0 ){
						return triPointNumber;
					}
				}
				return null;
			default:
				ErrorLog.println( "AppMediator::getTriPointTile type=" + triPointType );
				return null;
		}
	}


	/**
	 * Map用.
	 */
	public boolean	hasMapTin( int tinGroup ){
		ArrayList	listTin;
		switch( tinGroup )
		{
			case 0:
				listTin = listTin0;
				break;
			case 1:
				listTin = listTin1;
				break;
			case 2:
				listTin = listTin2;
				break;
			default:
				ErrorLog.println( "AppMediator::hasMapTin tinGroupID=" + tinGroup );
				return false;
		}
		int	tinMediatorCount;
		tinMediatorCount = listTin.size();
		// Returns true as soon as one mediator's source type is outside the listed set.
		for( int i=0 ; i<tinMediatorCount ; i++ ){
			TINMediator tinMediator;
			tinMediator = (TINMediator)listTin.get( i );
			switch( tinMediator.getSourceType() ){
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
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
					break;
				default:
					return true;
			}
		}
		return false;
	}


	public	boolean	hasLodTin(){
		// False whenever no LOD container exists for the current option type.
		if( !( lodMediator0 == null ) ){
			return	lodMediator0.hasTin();
		}
		return false;
	}




	void	setTinColorDefaultSlope( int tinGroup, boolean colorDefaultSlope ){
		ArrayList	listTin;
		switch( tinGroup ){
			case 0:
				listTin = listTin0;
				break;
			case 1:
				listTin = listTin1;
				break;
			case 2:
				listTin = listTin2;
				break;
			default:
				ErrorLog.println( "AppMediator::setTinColorDefaultSlope not support tinGroupID=" + tinGroup );
				return;
		}
		// An empty group is noted and skipped; otherwise only mediators outside the listed source
		// types get the slope colouring.
		if( listTin == null || listTin.isEmpty() ){
			Chk.wrt( "AppMediator::setTinColorDefaultSlope empty listTinTmp for tinGroupID=" + tinGroup );
			return;
		}
		int	tinMediatorCount;	tinMediatorCount = listTin.size();
		for( int i=0 ; i<tinMediatorCount ; i++ ){
			TINMediator	tinMediator;
			tinMediator = (TINMediator)listTin.get( i );
			switch( tinMediator.getSourceType() )
			{
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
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
				break;
			default:
				tinMediator.setColorDefaultSlope( colorDefaultSlope );
				break;
			}
		}
		return;
	}


	void	setVisibleDm( boolean visible ){
		// Changes DM visibility and repaints both 2D panels.
		int	dmMediatorCount;	dmMediatorCount = listDm.size();
		for( int i=0 ; i<dmMediatorCount ; i++ ){
			((DMMediator)listDm.get( i )).setVisible( visible );
		}
		draw2D();
	}


	void	setVisibleTin( int tinGroup, boolean visible ){
		ArrayList	listTin;
		switch( tinGroup ){
			case 0:
				listTin = listTin0;
				break;
			case 1:
				listTin = listTin1;
				break;
			case 2:
				listTin = listTin2;
				break;
			default:
				ErrorLog.println( "AppMediator::setVisibleTin tinGroupID=" + tinGroup );
				return;
		}
		// Sets visibility on every TIN in the group; no 2D repaint follows here.
		int	tinMediatorCount;	tinMediatorCount = listTin.size();
		for( int i=0 ; i<tinMediatorCount ; i++ ){
			((TINMediator)listTin.get( i )).setVisible( visible );
		}
		return;
	}


	void	setPickingTin( int tinGroup, boolean trueOrFalse ){
		ArrayList	listTin;
		switch( tinGroup ){
			case 0:
				listTin = listTin0;
				break;
			case 1:
				listTin = listTin1;
				break;
			case 2:
				listTin = listTin2;
				break;
			default:
				ErrorLog.println( "AppMediator::setPickingTin tinGroupID=" + tinGroup );
				return;
		}
		int	tinMediatorCount;	tinMediatorCount = listTin.size();
		for( int i=0 ; i<tinMediatorCount ; i++ ){
			((TINMediator)listTin.get( i )).setPicking( trueOrFalse );
		}
		return;
	}


	public	TrunkScene	getTrunkScene(){
		return	trunkScene;
	}

	public	Vector3d getOffsetVector(){
		// Null when no 3D scene exists; updateDraw passes this value on as it is.
		if( !( trunkScene == null ) ){
			return trunkScene.getOffsetVector();
		}
		return null;
	}


	public	void	messageToStatusbar( String message ){
		// No null check, so setLandStatusBar must have run.
		landStatusBar.message( message );
	}


	public void	messageToStatusbar( String message, Color color ){
		landStatusBar.message( message, color );
	}


	/**
	 * 回転リセット.
	 */
	void	resetRotation(){
		if( !( trunkScene == null ) ){
			trunkScene.resetRotation();
		}
	}


	void	resetViewDefault( int currentMainSub ){
		if( !( trunkScene == null ) ){
			Point3d	worldCenter;
			//	特定のキー種別では固定の中心点を使う
			switch( AppOpt.getOptKeyType() ){
				case 6:
					worldCenter = new Point3d( -86335.778, -100341.421, 13.167 );
					break;
				case 8:
					worldCenter = new Point3d( -85635.179, -226388.896, 30.000 );
					break;
				default:
					worldCenter = trunkScene.getCenter();
					break;
			}
			// A null centre returns from the whole method, so the 2D reset below is skipped as
			// well.
			if( worldCenter == null ){
				return;
			}
			// Source 0 updates the toolbar and resets the translation in updateRefCoord before the
			// scene position and zoom slider are reinitialised.
			updateRefCoord( worldCenter, 0, currentMainSub );
			trunkScene.initPosition();
			geoToolBarView[currentMainSub].initZoomSlider();
		}
		if( !( map2DPanel[ currentMainSub ] == null ) ){
			// The listed option types zoom to the visible data extent from getShowRect and fall
			// back to the whole map when it is empty; every other type shows the whole map.
			switch( AppOpt.getOptKeyType() ){
			case 19:
			case 20:
			case 22:
			case 24:
			case 25:
			case 35:
			case 44:
			case 45:
			case 53:
			case 54:
			case 55:
			case 57:
			case 58:
			case 59:
			case 61:
			case 62:
			case 63:
			case 64:
				Rect2d	rect2d;
				rect2d = getShowRect( currentMainSub );
				if( rect2d != null ){
					double	spanX;
					spanX = rect2d.maxX - rect2d.minX;
					double	spanY;
					spanY = rect2d.maxY - rect2d.minY;
					map2DPanel[ currentMainSub ].rectZoom( rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, landReport );
				} else {
					map2DPanel[ currentMainSub ].zoomWhole();
				}
				break;
			default:
				map2DPanel[ currentMainSub ].zoomWhole();
				break;
			}
		}
	}

//==============================================================================
//---------------------------------------------- データ矩形

//------------------------------------------------ データ矩形 - 2D

	// 2D表示のデータ矩形を取得する
	private Rect2d getShowRect(int viewMode) {

		// Unions the extents of the formats shown on this panel: DXF, DM, DEM, SHP, SIM, NIF,
		// JPGIS, GIK and LF2. Images and TINs are left out, and null comes back when nothing valid
		// remains.
		Rect2d dataRect = new Rect2d();
		int n, i;

		if(isShowDxf[viewMode] == true) {
			n = listDxf.size();
			for(i=0; i<n; i++) {
				DXFMediator dxfMediator = (DXFMediator)listDxf.get(i);
				Rect3d rect = dxfMediator.getDxfData().getDataRect();
				dataRect.expand(rect);
			}
		}

		if(isShowDm[viewMode] == true) {
			n = listDm.size();
			for(i=0; i<n; i++) {
				DMMediator dmMediator = (DMMediator)listDm.get(i);
				dataRect.expand(dmMediator.getDmData().getBoundingBox());
			}
		}

		if(isShowDem[viewMode] == true) {
			n = listDem.size();
			for(i=0; i<n; i++) {
				DEMMediator demMediator = (DEMMediator)listDem.get(i);
				Rect3d rect = demMediator.getDemData().getBoundingBox();
				// DEM contributes only its XY corners, so its heights do not enter this 2D
				// rectangle.
				dataRect.expand(rect.minX, rect.minY, rect.maxX, rect.maxY);
			}
		}

		if(isShowShape[viewMode] == true) {
			n = listShp.size();
			for(i=0; i<n; i++) {
				SHPMediator shpMediator = (SHPMediator)listShp.get(i);
				Rect3d rect = shpMediator.getShpData().getBoundingBox();
				dataRect.expand(rect);
			}
		}

		if(isShowSim[viewMode] == true) {
			n = listSim.size();
			for(i=0; i<n; i++) {
				SIMMediator simMediator = (SIMMediator)listSim.get(i);
				Rect3d rect = simMediator.getSimData().getBoundingBox();
				dataRect.expand(rect);
			}
		}

		if(isShowNif[viewMode] == true) {
			n = listNif.size();
			for(i=0; i<n; i++) {
				NIFMediator nifMediator = (NIFMediator)listNif.get(i);
				Rect3d rect = nifMediator.getNifData().getBoundingBox();
				dataRect.expand(rect);
			}
		}

		if(isShowJpgis[viewMode] == true) {
			n = listJpgis.size();
			for(i=0; i<n; i++) {
				JPGISMediator jpgisMediator = (JPGISMediator)listJpgis.get(i);
				Rect3d rect = jpgisMediator.getJpgisData().getBoundingBox();
				dataRect.expand(rect);
			}
		}

		if(isShowGik[viewMode] == true) {
			n = listGik.size();
			for(i=0; i<n; i++) {
				GIKMediator gikMediator = (GIKMediator)listGik.get(i);
				Rect3d rect = gikMediator.getGikData().getBoundingBox();
				dataRect.expand(rect);
			}
		}

		if(isShowLf2[viewMode] == true) {
			n = listLf2.size();
			for(i=0; i<n; i++) {
				LF2Mediator lf2Mediator = (LF2Mediator)listLf2.get(i);
				Rect3d rect = lf2Mediator.getLf2Data().getBoundingBox();
				dataRect.expand(rect);
			}
		}

		if(dataRect.isValid() == true) {
			return dataRect;
		}
		else {
			return null;
		}
	}

//==============================================================================
//---------------------------------------------- テキストパネル表示

	public void selectTextTab(Component tabCom) {

		// Switching only when needed avoids firing a tab change when the tab is already selected.
		if(jTabbedPaneBottom.getSelectedComponent() != tabCom) {
			jTabbedPaneBottom.setSelectedComponent(tabCom);
		}
	}

	public void popReportPanel() {

		// アラートレポート タブ(c0)
		if(reportScroll != null) {
			if(jTabbedPaneBottom.getSelectedComponent() != reportScroll) {
				jTabbedPaneBottom.setSelectedComponent(reportScroll);
			}
		}
	}

	// 検査パネルへ切り替えたときはtrueを返す
	public boolean popCoordListPanelChecked1() {

		if(checkedPanel != null) {
			// Returns true only when this call actually switched to the check panel; already
			// selected or no panel gives false.
			if(jTabbedPaneBottom.getSelectedComponent() != checkedPanel) {
				jTabbedPaneBottom.setSelectedComponent(checkedPanel);
				return true;
			}
		}

		return false;
	}

	public void popCoordListPanelChecked2() {

		// 結線検査 タブ(c1)
		if(listPanelChecked != null) {
			if(jTabbedPaneBottom.getSelectedComponent() != listPanelChecked) {
				jTabbedPaneBottom.setSelectedComponent(listPanelChecked);
			}
		}
	}

	public void popCoordListPanelChecked() {

		// When the check panel was missing or already showing, this moves to the line check tab
		// instead, so a second call switches away from the check panel.
		if(popCoordListPanelChecked1() == false) {

			// 結線検査 タブ(c1)
			if(listPanelChecked != null) {
				if(jTabbedPaneBottom.getSelectedComponent() != listPanelChecked) {
					jTabbedPaneBottom.setSelectedComponent(listPanelChecked);
				}
			}
		}
	}

	public void popCoordListPanelConfirm() {

		// 接合検査 タブ(c2)
		if(listPanelConfirm != null) {
			if(jTabbedPaneBottom.getSelectedComponent() != listPanelConfirm) {
				jTabbedPaneBottom.setSelectedComponent(listPanelConfirm);
			}
		}
	}

	// シェープ属性タブ
	void setScrollPaneShpPoint(JScrollPane jScrollPaneShpPoint) {
		this.jScrollPaneShpPoint = jScrollPaneShpPoint;
	}

	public void popNodeAttributePanel() {
		if(jScrollPaneShpPoint != null) {
			if(jTabbedPaneBottom.getSelectedComponent() != jScrollPaneShpPoint) {
				jTabbedPaneBottom.setSelectedComponent(jScrollPaneShpPoint);
			}
		}
	}

	// SHP属性テーブルタブ
	void setShpRecordTable0Panel(SHPRecordTable0Panel shpRecordTable0Panel) {
		this.shpRecordTable0Panel = shpRecordTable0Panel;
	}

	public void popShpRecordTable0Panel() {
		if(shpRecordTable0Panel != null) {
			if(jTabbedPaneBottom.getSelectedComponent() != shpRecordTable0Panel) {
				jTabbedPaneBottom.setSelectedComponent(shpRecordTable0Panel);
			}
		}
	}

	// 地図データのすべての属性を表示する
	public void listAttributeAll(SHPData shpData) {
		if(shpRecordTable0Panel != null) {
			// Reloads the attribute table with every attribute of the given data, then brings its
			// tab to the front; nothing happens when the table panel is unset.
			shpRecordTable0Panel.initailize(shpData, this);
			popShpRecordTable0Panel();
		}
	}

//==============================================================================
// アンドゥリドゥ

	// prev <<

	void processUndo() {

		if(geoUndoManager.canUndo() == true) {
			// The name is read before undo because afterwards the manager names the next undoable
			// step, not the one just undone.
			String undoName = geoUndoManager.getUndoPresentationName();
			geoUndoManager.isLumpUpdateUndo();
			geoUndoManager.undo();

			// 3D geometry is rebuilt from the data first, then both 2D panels repaint, then
			// actions, selection info and the panels matched by name are refreshed.
			updateDraw();
			draw2D();

			undoLastAction.update(geoUndoManager);
			redoLastAction.update(geoUndoManager);

			selectManager.updateInfo();

			processAfterUndoRedo(undoName);

			updateEditStatus();
		}
	}

	// next >>

	void processRedo() {

		if(geoUndoManager.canRedo() == true) {
			String redoName = geoUndoManager.getRedoPresentationName();
			// Read before redo; when set, updateDraw runs once more in addition to the regular
			// call below.
			boolean isLumpUpdate = geoUndoManager.isLumpUpdateRedo();
			geoUndoManager.redo();

			if(isLumpUpdate == true) {
				updateDraw();
			}
			updateDraw();
			draw2D();

			undoLastAction.update(geoUndoManager);
			redoLastAction.update(geoUndoManager);

			selectManager.updateInfo();

			processAfterUndoRedo(redoName);

			updateEditStatus();
		}
	}

//------------------------------------------------------------------------------

	private void processAfterUndoRedo(String opName) {
		// A null or empty name skips every panel refresh; matching below is by substring, so one
		// name can refresh several panels.
		if(opName == null || opName.length() == 0) {
			return;
		}

//------------------------------------------------ 主題図、DEM

		if(dmElemPanel != null) {
			// Compares against fixed operation-name substrings; an edit whose name contains none
			// of them leaves the DM element panel as it is.
			if(opName.indexOf("\u5206\u985e\u30b3\u30fc\u30c9\u306e\u5909\u66f4") >= 0
			|| opName.indexOf("\u56f3\u5f62\u533a\u5206\u306e\u5909\u66f4") >= 0
			|| opName.indexOf("\u9593\u65ad\u533a\u5206\u306e\u5909\u66f4") >= 0
			|| opName.indexOf("\u70b9\u3092\u65b9\u5411\u306b\u5909\u66f4") >= 0
			|| opName.indexOf("\u7dda\u3092\u65b9\u5411\u306b\u5909\u66f4") >= 0
			|| opName.indexOf("\u8981\u7d20\u30ea\u30b9\u30c8\u30a2\u30c3\u30d7") >= 0
			|| opName.indexOf("DM \u8981\u7d20\u30ea\u30b9\u30c8\u30a2\u30c3\u30d7") >= 0) {

				dmElemPanel.initializeElemInfo();
			}
		}

//------------------------------------------------ LFパネル

//--------- 大規模筆界点

		if(lf2PntPanel != null) {
			if(opName.indexOf("\u7b46\u754c\u70b9\u306e\u5909\u66f4") >= 0) {

				lf2PntPanel.initializePntInfo();
			}
		}

//--------- 図根点

		if(lf2TcpPanel != null) {
			if(opName.indexOf("\u56f3\u6839\u70b9\u306e\u5909\u66f4") >= 0
			|| opName.indexOf("\u56f3\u6839\u70b9\u306e\u524a\u9664") >= 0) {

				lf2TcpPanel.initializeTcpInfo();
			}
		}

//--------- 線分種別表

		if(lf2SegmentKindPanel != null) {
			if(opName.indexOf("\u7dda\u5206\u7a2e\u5225\u306e\u5909\u66f4(\u7dda\u5206)") >= 0
			|| opName.indexOf("\u7dda\u5206\u7a2e\u5225\u306e\u5909\u66f4(\u5916\u5468)") >= 0) {

				lf2SegmentKindPanel.updateSegmentKindDraw();
			}
		}

//--------- 筆界未定構成筆

		if(lf2UndPanel != null) {
			if(opName.indexOf("\u7b46\u754c\u672a\u5b9a\u69cb\u6210\u7b46\u5c5e\u6027\u306e\u8ffd\u52a0") >= 0
			|| opName.indexOf("\u7b46\u754c\u672a\u5b9a\u69cb\u6210\u7b46\u5c5e\u6027\u306e\u5909\u66f4") >= 0
			|| opName.indexOf("\u7b46\u754c\u672a\u5b9a\u69cb\u6210\u7b46\u5c5e\u6027\u306e\u524a\u9664") >= 0) {

				lf2UndPanel.initializeUndInfo();
			}
			else if(opName.indexOf("\u7b46\u754c\u672a\u5b9a\u69cb\u6210\u7b46\u5c5e\u6027\u306e\u7b46\u5c5e\u6027\u8ffd\u52a0") >= 0
			|| opName.indexOf("\u7b46\u754c\u672a\u5b9a\u69cb\u6210\u7b46\u5c5e\u6027\u306e\u7b46\u5c5e\u6027\u5909\u66f4") >= 0
			|| opName.indexOf("\u7b46\u754c\u672a\u5b9a\u69cb\u6210\u7b46\u5c5e\u6027\u306e\u7b46\u5c5e\u6027\u524a\u9664") >= 0) {

				lf2UndPanel.initializeAtrInfo();
			}
		}

//--------- 仮行政界

		if(lf2LinPanel != null) {
			if(opName.indexOf("\u4eee\u884c\u653f\u754c\u7dda\u306e\u8ffd\u52a0") >= 0
			|| opName.indexOf("\u4eee\u884c\u653f\u754c\u7dda\u306e\u5909\u66f4") >= 0
			|| opName.indexOf("\u4eee\u884c\u653f\u754c\u7dda\u306e\u524a\u9664") >= 0) {

				lf2LinPanel.initializeLinInfo();
			}
			else if(opName.indexOf("\u4eee\u884c\u653f\u754c\u7dda\u306e\u70b9\u540d\u79f0\u8ffd\u52a0") >= 0
			|| opName.indexOf("\u4eee\u884c\u653f\u754c\u7dda\u306e\u70b9\u540d\u79f0\u633f\u5165") >= 0
			|| opName.indexOf("\u4eee\u884c\u653f\u754c\u7dda\u306e\u70b9\u540d\u79f0\u524a\u9664") >= 0) {

				lf2LinPanel.initializePointInfo();
			}
		}

//------------------------------------------------ 表示種別毎

		switch(AppOpt.getOptKeyType()) {
		case 22:
		case 25:
		case 35:

			if(helmertOperatePanel != null) {
				helmertOperatePanel.processAfterUndoRedo();
			}

			break;

		case 23:

			IMGTMediator.processAfterUndoRedo();

			break;

		case 51:
		case 52:

			SectionMediator.processAfterUndoRedo(opName);

			break;

		default: break;
		}
	}

//==============================================================================
//---------------------------------------------- スケール

//--------- 高さ倍率

	void setElevationScale(
		double elevScale, int viewMode, boolean isFrom3D) {

		// A zero or negative scale is logged and ignored.
		if(elevScale <= 0.0) {
			ErrorLog.println("AppMediator::setElevationScale"
				+ " scale=" + elevScale);
			return;
		}

		// When the flag is true the scale goes to the 3D scene; otherwise it goes to the toolbar's
		// vertical scale.
		if(isFrom3D == true) {

			if(trunkScene != null) {
				trunkScene.setElevationScale(elevScale);
			}
		}
		else {
			geoToolBarView[viewMode].setVerticalScale(elevScale);
		}
	}

//--------- 画面内倍率

	@Override // ZoomMediatable
	public void setZoomScale(
		double scale, int source, int viewMode) {

		if(scale <= 0.0) {
			ErrorLog.println("AppMediator::setZoomScale"
				+ " scale=" + scale);
			return;
		}

		// The source picks which views to update: 1 updates the toolbar slider, 3D scale and
		// tablet slider; 2 only the 3D scale and tablet; 3 the toolbar and 3D scale; 4 the toolbar
		// and tablet. An unknown source returns before the LOD refresh.
		switch(source) {
		case 1:
			geoToolBarView[viewMode].updateZoomSlider(scale);

			if(trunkScene != null) {
				trunkScene.setScale(scale);
			}
			if(geoToolBarTablet != null) {
				geoToolBarTablet.updateZoomSlider(scale);
			}

			break;

		case 2:

			if(trunkScene != null) {
				trunkScene.setScale(scale);
			}
			if(geoToolBarTablet != null) {
				geoToolBarTablet.updateZoomSlider(scale);
			}

			break;

		case 3:
			geoToolBarView[viewMode].updateZoomSlider(scale);

			if(trunkScene != null) {
				trunkScene.setScale(scale);
			}

			break;

		case 4:
			geoToolBarView[viewMode].updateZoomSlider(scale);
			if(geoToolBarTablet != null) {
				geoToolBarTablet.updateZoomSlider(scale);
			}

			break;

		default:
			ErrorLog.println("AppMediator::setZoomScale"
				+ " source=" + source);
			return;
		}

		// LOD

		if(lodMediator0 != null) {
			// After a zoom the container mediators redisplay around this panel's reference point,
			// which is null until updateRefCoord or sameToNextView has set it.
			lodMediator0.processDisplay0(referencePoint[viewMode]);
		}
		if(gc5Mediator0 != null) {
			gc5Mediator0.processDisplay0(referencePoint[viewMode]);
		}
		if(gc6Mediator0 != null) {
			gc6Mediator0.processDisplay0(referencePoint[viewMode]);
		}
		if(lemLod0Mediator0 != null) {
			lemLod0Mediator0.processDisplay0(referencePoint[viewMode]);
		}
	}

//----------------------------------------------

	void setAnnotationList(AnnotationList list) {
		this.annotationList = list;
	}

	AnnotationList getAnnotationList() {
		return annotationList;
	}

	void setPoiNameList(AnnotationList list) {
		this.poiNameList = list;
	}

	void setCoordListCheck(CoordList list) {
		this.coordListChecked = list;
	}

	void setCoordListConfirm(CoordList list) {
		this.coordListConfirm = list;
	}

	void setLandSectionPanel(LandSectionPanel panel) {
		this.landSectionPanel = panel;
	}

	boolean isShowMostSlope() {
		if(landSectionPanel != null) {
			return landSectionPanel.isShowMostSlope();
		}
		else {
			return false;
		}
	}

//==============================================================================
//---------------------------------------------- 間断リスト更新

	void setDataManager(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	void setCheckResult(
		ArrayList checkedList, ArrayList existList) {

		if(coordListChecked != null) {
			coordListChecked.setCheckResult(checkedList, existList);
		}
	}

	public void setResultGeneral(
		ArrayList checkedList, ArrayList existList,
		ArrayList checkListList, ArrayList modeList) {

		if(coordListChecked != null) {
			coordListChecked.setResultGeneral(
				checkedList, existList,
				checkListList, modeList);
		}
	}

	public boolean hasCheckedPanel() {
		return checkedPanel != null;
	}

//---------------------------------------------- 検査パネル更新

	public void setCheckInfoChecked1(
		CheckInfo checkInfo, Rect3d rect, String color) {

		// The rectangle is outlined in 3D only when it is valid and a scene exists; the check info
		// itself is always passed on.
		if(rect != null && rect.isValid() == true && trunkScene != null) {
			trunkScene.addMapRectangle(rect, false);
		}

		setCheckInfoChecked1(checkInfo, color);
	}

	public void setCheckInfoChecked1(CheckInfo checkInfo, String color) {

		// The check panel is preferred; the checked coordinate list receives the info only when no
		// check panel exists.
		if(checkedPanel != null) {
			checkedPanel.setCheckInfo(checkInfo, color);
		}

		// 以下、checkedPanelが生成されていないとき
		else if(coordListChecked != null) {
			coordListChecked.setCheckInfo(checkInfo, null);
		}
	}

	public void setCheckInfoChecked2(
		CheckInfo checkInfo) {

		if(coordListChecked != null) {
			coordListChecked.setCheckInfo(checkInfo, null);
		}
	}

	public void setCheckInfoChecked(
		CheckInfo checkInfo, String color) {

		if(checkedPanel != null) {
			checkedPanel.setCheckInfo(checkInfo, color);
		}
		// 以下、checkedPanelが生成されていないとき
		else if(coordListChecked != null) {
			coordListChecked.setCheckInfo(checkInfo, null);
		}
		else {
			// Neither destination exists, so the info is dropped after a debug note.
			Chk.wrt("AppMediator::setCheckInfoChecked"
				+ " no destination");
		}
	}

	public void setCheckInfoChecked(
		CheckInfo checkInfo, ArrayList coordList) {

		if(coordListChecked != null) {
			coordListChecked.setCheckInfo(checkInfo, coordList);
		}
	}

//---

	public void setCheckInfoConfirm(
		CheckInfo checkInfo, Rect3d mapRect) {

		// Same rule as the checked variant: a valid rectangle is outlined in 3D first.
		if(mapRect != null && mapRect.isValid() == true && trunkScene != null) {
			trunkScene.addMapRectangle(mapRect, false);
		}

		setCheckInfoConfirm(checkInfo);
	}

	public void setCheckInfoConfirm(CheckInfo checkInfo) {

		if(coordListConfirm != null) {
			coordListConfirm.setCheckInfo(checkInfo, null);
		}
	}

	public void setTinResult(
		ArrayList checkedList, ArrayList existList,
		ArrayList checkListList, ArrayList modeList) {

		if(coordListChecked != null) {
			coordListChecked.setTinResult(
				checkedList, existList,
				checkListList, modeList);
		}
	}

//==============================================================================
//---------------------------------------------- 設定

//--------- セット

	JTabbedPane getTreeTabbedPane() {
		return treeTabbedPane;
	}

	void setLandReport(LandReport landReport) {
		this.landReport = landReport;
		// initializeActionMap で先に作ったアクションにも渡す
		for (Object action : hashMap.values()) {
			if (action instanceof WelraTroAction) ((WelraTroAction) action).landReport = landReport;
		}
	}

	void setLandStatusBar(LandStatusBar landStatusBar) {
		this.landStatusBar = landStatusBar;
	}

	public void setGeoToolBarView(int viewMode, GeoToolBarView geoToolBarView) {
		// viewMode must be 0 or 1, or the array store throws.
		this.geoToolBarView[viewMode] = geoToolBarView;
	}

	void setGeoToolBarShow(int viewMode, GeoToolBarShow geoToolBarShow) {
		this.geoToolBarShow[viewMode] = geoToolBarShow;
	}

	void setGeoToolBarMemory(GeoToolBarMemory geoToolBarMemory) {
		this.geoToolBarMemory = geoToolBarMemory;
	}

	void setReportScroll(JScrollPane reportScroll) {
		this.reportScroll = reportScroll;
	}

	void setListPanelChecked(ListPanel listPanelChecked) {
		this.listPanelChecked = listPanelChecked;
	}

	void setListPanelConfirm(ListPanel listPanelConfirm) {
		this.listPanelConfirm = listPanelConfirm;
	}

	void setCheckedPanel(CheckedPanel checkedPanel) {
		this.checkedPanel = checkedPanel;
	}

	public CheckedPanel getCheckedPanel1() {
		return checkedPanel;
	}

	void setPickProcess(PickProcess pickProcess) {
		this.pickProcess = pickProcess;
	}

	public PickProcess getPickProcess() {
		return pickProcess;
	}

	void updateSectionDraw(ArrayList pointList) {
		// Uses pickProcess without a null check, so setPickProcess must have run.
		pickProcess.updateSectionDraw(pointList);
	}

//--------- 出力

	void setTextTabbedPane(JTabbedPane tabbedPane) {
		this.jTabbedPaneBottom = tabbedPane;
	}

	void setTreeTabbedPane(JTabbedPane tabbedPane) {
		this.treeTabbedPane = tabbedPane;
	}

//==============================================================================
//---------------------------------------------- リスト

	public void addTinMediator(int tinGroupID, TINMediator tinMediator) {

		// Each add drops its group's merged tile, because the cached merge no longer contains
		// every tile.
		switch(tinGroupID) {
		case 0:
			listTin0.add(tinMediator);
			triPointTileCache0 = null;
			break;
		case 1:
			listTin1.add(tinMediator);
			triPointTileCache1 = null;
			break;
		case 2:
			listTin2.add(tinMediator);
			triPointTileCache2 = null;
			break;
		default:
			// An unknown group is logged and the mediator is not stored.
			ErrorLog.println("AppMediator::addTinMediator"
				+ " tinGroupID=" + tinGroupID);
			break;
		}
	}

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
        // True only after setLandReport has supplied a report.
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
        // Returns null after logging when no report is set, so callers must still check.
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
        // Logs and returns when no report exists, rather than failing.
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
        // Keys are the simple class names, which getAction and updateRefCoord use to look actions
        // up.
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
                // Both divide actions share one class, so they are stored under explicit keys
                // instead of the class name, which would make the second overwrite the first.
                hashMap.put("SHPDividePolygonActionEach", dividePolygonActionEach);
                SHPDividePolygonAction  dividePolygonActionSame
                             = new SHPDividePolygonAction("ポリゴン分割(同レコード)", 1, this);
                dividePolygonActionSame.putValue("ToolTipText"
                                                     , "ポリゴン分割(同レコード)");
                hashMap.put("SHPDividePolygonActionSame", dividePolygonActionSame);
                break;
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
        DMTinCheckAction dataCheckAction
                                = new DMTinCheckAction(this);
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
        // Returns the live Point3d, which updateRefCoord and sameToNextView change in place; null
        // until one of them has set this panel's point.
        return referencePoint[panelIndex];
    }

    /** 確認ダイアログを表示します
     * @param  title タイトル 
     * @param  message メッセージ.
     * @return OKボタンが選択されたときはtrue
     */
    public boolean showConfirmDialog(String title, String message){
        // Closing the dialog counts as cancel, since only OK_OPTION gives true.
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
        // The list is disabled so the file names can be read and scrolled but not selected.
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
        // Same as the two-argument form with the application name as title.
        JOptionPane.showMessageDialog(landFrame,
                        message,
                        RunEnvironment.getApplicationName(),
                        JOptionPane.WARNING_MESSAGE);
    }

    /** 基準点表示または消去を行います.
     * @param flag 表示するときはtrue
     */
    void switchRefPointCross(boolean flag){
        this.showReferencePoint = flag;
        // pickProcess is used without a null check, so setPickProcess must have run.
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
        // -1 resolves to whichever panel's toolbar is selected, falling back to panel 0.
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
        // The flag is cleared in the finally block, so an exception during an update does not
        // block later updates.
        if(nowUpdateRefCoord) {
            return;  // 2度処理を避ける
        }
        try{
            nowUpdateRefCoord = true;
            // Computed before the point changes and used only for the highlight below.
            Rect3d totalDataBox = getTotalDataBox();  // 全データの範囲
            int areaIndex = getPanelIndex(panelIndex);
            // The existing Point3d is reused so anyone holding the object from getReferencePoint
            // sees the new coordinates.
            if(referencePoint[areaIndex] == null){
                referencePoint[areaIndex] = new Point3d(point3d.x
                                               , point3d.y, point3d.z);
            }else{
                referencePoint[areaIndex].x = point3d.x;
                referencePoint[areaIndex].y = point3d.y;
                referencePoint[areaIndex].z = point3d.z;
            }
            // Every known source except 2 refreshes the toolbar coordinates; an unknown source is
            // logged and processing continues.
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
            if(scaleBarAction != null){
               scaleBarAction.updateRefCoord(point3d);
            }
            if(trunkScene != null){
                // The scene origin moves only once the scene has an offset vector; source 7 keeps
                // the current translation, every other source resets it.
                if(trunkScene.getOffsetVector()!=null){
                    trunkScene.setOrigin(point3d.x, point3d.y,
                                                      point3d.z, elevation);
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
                      // For option type 8 the horizontal camera eye value is read back and set
                      // again after the origin moved; trunkScene is used here without a null
                      // check.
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
                // The 2D panel scrolls only when it has map data, so an empty panel keeps its
                // view.
                if(map2DPanel[areaIndex].isMapDataSet()){
                    map2DPanel[areaIndex].scrollToCenter(
                                                     point3d.x, point3d.y);
                }
            }
            
            SheetViewManager.updateRefCoord(point3d);

            // Each container mediator redisplays around the new point, just as after a zoom.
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

        // These locals hold the same list objects as the fields they shadow.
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
        // Nothing to rebuild when none of the six vector formats is loaded.
        if (sizeDm == 0 && sizeNif == 0 && sizeLf2 == 0 && sizeShp == 0 && sizeDxf == 0 && sizeJpgis == 0) {
            return;
        }
        // Every mediator rebuilds its 3D geometry with the same offset, which is null when no
        // scene exists.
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

        // Up-shift is cleared for DM, SHP, JPGIS, DXF and NIF data, then the 3D geometry is
        // rebuilt and both 2D panels repaint.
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
        int panelIndex = getPanelIndex(-1);
        // From the toolbar, the check boxes are set and the 3D visibility is read back from the
        // view toolbar's state; from the context menu the flag goes straight to the scene and
        // lists, then both 2D panels repaint. Any other source does nothing.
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
        int panelIndex = getPanelIndex(-1);
        // Same routing as updateShowCheckedPoints, but without a check panel.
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
        if(trunkScene != null){
            trunkScene.setMapVisible(flag);
        }
        // The 3D map visibility is shared by both panels, while this flag is per panel.
        isShowMap[panelIndex] = flag;
        draw2D(panelIndex);
    }

    /** XMLデータの全体表示が選択されたときに呼ばれます.
     * @param  panelIndex  パネル番号
     * @param  flag 表示するときはtrue
     */
    void updateShowWholeXml(int panelIndex, boolean flag){
        if(trunkScene != null){
            // updateShowWholeXml and updateShowWholeJpgis do the same work: JPGIS mediators change
            // whole display only when a scene exists, and the panel flag is always set.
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
        if(trunkScene != null){
            int listSize =  listShp.size();
            for(int i=0; i<listSize; i++){
                ((SHPMediator)listShp.get(i)).showWhole(flag);
            }
        }
        // The SHP whole-display change is sent to the mediators only with a scene, while the panel
        // flag and repaint always follow.
        isShowShape[panelIndex] = flag;
        draw2D(panelIndex);
    }

    /** SIMデータの全体表示が選択されたときに呼ばれます.
     * @param panelIndex  パネル番号
     * @param flag 表示するときはtrue
     */
    void updateShowWholeSim(int panelIndex, boolean flag){
        if(trunkScene != null){
            int listSize =  listSim.size();
            for(int i=0; i<listSize; i++){
                ((SIMMediator)listSim.get(i)).showWhole(flag);
            }
        }
        isShowSim[panelIndex] = flag;
        draw2D(panelIndex);
    }

	void updateShowWholeNif(int dispType, boolean value) {
		if(this.trunkScene != null) {
			int size = listNif.size();
			for(int i = 0; i < size; i++) {
				((NIFMediator)listNif.get(i)).showWhole(value);
			}
		}
		isShowNif[dispType] = value;
		draw2D(dispType);
	}

	void updateShowWholeLf2(int dispType, boolean value) {
		// Unlike the other formats, the LF2 mediators change whole display even when no 3D scene
		// exists.
		int size = listLf2.size();
		for(int i = 0; i < size; i++) {
			((LF2Mediator)listLf2.get(i)).showWhole(value);
		}
		isShowLf2[dispType] = value;
		draw2D(dispType);
	}

	void updateShowWholeLotNumber(int dispType, boolean value) {
		isShowLotNumber[dispType] = value;
		draw2D(dispType);
	}

	void updateShowWholeGik(int dispType, boolean value) {
		isShowGik[dispType] = value;
		draw2D(dispType);
	}

	void updateShowWholeDm(int dispType, boolean value) {
		if(this.trunkScene != null) {
			int size = listDm.size();
			for(int i = 0; i < size; i++) {
				((DMMediator)listDm.get(i)).setVisible(value);
			}
		}
		isShowDm[dispType] = value;
		draw2D(dispType);
	}

	void updateShowWholeDem(int dispType, boolean value) {
		if(this.trunkScene != null) {
			int size = listDem.size();
			for(int i = 0; i < size; i++) {
				((DEMMediator)listDem.get(i)).showNodeWhole(value);
			}
		}
		this.isShowDem[dispType] = value;
		draw2D(dispType);
	}

	void updateShowWholeDxf(int dispType, boolean value) {
		if(this.trunkScene != null) {
			int size = listDxf.size();
			for(int i = 0; i < size; i++) {
				((DXFMediator)listDxf.get(i)).showNode(1, value);
			}
		}
		isShowDxf[dispType] = value;
		draw2D(dispType);
	}

	// イメージ画像全体の表示・非表示に対応
	void updateShowWholeImage(int dispType, boolean value) {
		this.isShowImage[dispType] = value;
		draw2D(dispType);
	}

	// TIN全体の表示・非表示に対応
	void updateShowWholeTin(boolean value) {
		Chk.wrt("AppMediator::updateShowWholeTin value = " + value);

		// The 3D TIN visibility, the sheet view and the shared 2D flag are all set, and both 2D
		// panels repaint directly.
		if(this.trunkScene != null)
			this.trunkScene.setTinVisible(value);
		SheetViewManager.setShowTin(value);

		this.isShowLod2D = value;

		if(map2DPanel != null) {
			for(int i = 0; i < map2DPanel.length; i++) {
				if(map2DPanel[i] != null)
					map2DPanel[i].repaint();
			}
		}
	}

	public double getElevation2D() {
		return this.elevation2D;
	}

	// 2次元表示の基準標高
	void updateElevation2D(double value) {
		this.elevation2D = value;

		// The new base elevation goes to the DM, NIF and SHP scenes only, then selection info
		// refreshes; selectManager must be set.
		ArrayList array = getDmMediatorList();
		int size = array.size();
		for(int i = 0; i < size; i++) {
			((DMMediator)array.get(i)).getDmScene().setElevation2D(this.elevation2D);
		}
		array = getNifMediatorList();
		size = array.size();
		for(int i = 0; i < size; i++) {
			((NIFMediator)array.get(i)).getNifScene().setElevation2D(this.elevation2D);
		}
		array = getShpMediatorList();
		size = array.size();
		for(int i = 0; i < size; i++) {
			((SHPMediator)array.get(i)).getShpScene().setElevation2D(this.elevation2D);
		}
		selectManager.updateInfo();
	}

	/**
	 * @param currentFolder	選択されたフォルダー
	 * @param chooserType	file chooser のタイプ
	 * @param fileName		選択されたファイル名
	 * 最後に呼び出したフォルダーを保存
	 */
	public void setDirectory(File currentFolder, int chooserType, String fileName) {
		LastFolder.setFolderName(currentFolder, chooserType, fileName);
	}

	/**
	 * 最後に呼び出したフォルダを JFileChooser に設定する
	 * @param fc
	 * @param 	chooserType	ファイルのタイプ
	 * @return	最後に選択されたファイル名
	 */
	public String updateCurrentDirectory(JFileChooser fc, int chooserType) {
		LastFolder lastFolder = new LastFolder(chooserType);
		File currentFolder = lastFolder.getFolderFile();
		String fileName = lastFolder.getExtension();

		// With a stored folder and no stored file name, a chooser that accepts files and folders
		// gets the folder preselected; otherwise the folder becomes the current directory. Without
		// a stored folder the working directory is used.
		if(currentFolder != null) {
			if(fileName == null && fc.getFileSelectionMode() == JFileChooser.FILES_AND_DIRECTORIES) {
				fc.setSelectedFile(currentFolder);
			}
			else {
				fc.setCurrentDirectory(currentFolder);
			}
		}
		else {
			// 現在のファイルパスを採用 
			File dir = new File(System.getProperty("user.dir"));
			fc.setCurrentDirectory(dir);
		}
		// Returns the last folder's stored extension, which is null when none was saved.
		return fileName;
	}

	/**
	 * 変更のあるシェープファイル名一覧を返す
	 */
	private String getEditFileName() {
		String ret = null;
		SHPData[] shpData = getShpDataArray();

		if(shpData != null) {
			// Joins the names of SHP data with edits, one per line in getShpDataArray's sorted
			// order; edited a.shp and c.shp give "a.shp", a line break, "c.shp", and null comes
			// back when nothing is edited.
			for(int i = 0; i < shpData.length; i++) {
				if(shpData[i].getEditCount() != 0) {
					if(ret == null)
						ret = shpData[i].getFileName();
					else
						ret += "\n" + shpData[i].getFileName();
				}
			}
		}
		return ret;
	}

	// 終了
	void exitApplication() {
		// ダイアログ表示用
		String ret = null;
		// ダイアログ表示する編集のあるファイル名
		String sa = null;

		// アプリケーションタイプごとのタイトルバー名を取得
		switch(AppOpt.getOptKeyType()) {
		// Picks the name shown in the exit question by option type; option types 53, 54 and 55
		// also collect edited SHP file names, and an unknown type is logged and uses an empty
		// name.
		case 2:
			ret = "肝属川堤防高";
			break;
		case 3:
			ret = "CSVツール";
			break;
		case 4:
			ret = "DEM作成";
			break;
		case 5:
			ret = "DEM三次元ビューF";
			break;
		case 6:
			ret = "伊豆縦貫自動車道衛星写真３Ｄビューア";
			break;
		case 7:
			ret = AppInfo.getApplicationName();
			break;
		case 8:
			ret = "市街地大規模災害避難訓練シミュレータ";
			break;
		case 9:
			ret = "拡張DMエディタ";
			break;
		case 10:
			ret = "DM三次元ビューF";
			break;
		case 11:
			ret = "WelraTro3D";
			break;
		case 12:
			ret = "DM三次元チェックS";
			break;
		case 13:
			ret = "浸水想定区域XY";
			break;
		case 14:
			ret = "DXF三次元ビューF";
			break;
		case 15:
			ret = "縦横断ツール";
			break;
		case 16:
			ret = "DXFツール";
			break;
		case 17:
			ret = "基盤地図情報作成検査ツール";
			break;
		case 18:
			ret = "基盤地図情報メッシュ変換";
			break;
		case 19:
		case 20:
			ret = RunEnvironment.getApplicationName();
			break;
		case 21:
			ret = "豊橋市共用空間GML作成";
			break;
		case 22:
			ret = "森林画像処理";
			break;
		case 23:
			ret = "トンネル画像処理";
			break;
		case 24:
			ret = "ファルコンCV";
			break;
		case 25:
			ret = "航空２Ｄ・写真システム";
			break;
		case 26:
			ret = "JPGIS-XML変換";
			break;
		case 27:
			ret = "JPGIS-XMLビューF";
			break;
		case 28:
			ret = "三重県XML作成";
			break;
		case 29:
			ret = "砂防指定地XML作成";
			break;
		case 30:
			ret = "JPGIS-XMLツール";
			break;
		case 31:
			ret = "Las3DView";
			break;
		case 32:
			ret = "LEM三次元ビューF";
			break;
		case 33:
			ret = "LEMツール";
			break;
		case 34:
			ret = "地籍フォーマット2000ビューF";
			break;
		case 35:
			ret = Lang.select("公図標定Ｐ", "CF2Trans");
			break;
		case 36:
			ret = "地籍フォーマット2000エディタ";
			break;
		case 37:
			ret = "地籍フォーマット2000テキスト配置";
			break;
		case 38:
			ret = "航空レーザ測量データ処理";
			break;
		case 39:
			ret = AppInfo.getApplicationName();
			break;
		case 40:
			ret = "NIF2三次元ビューF";
			break;
		case 41:
			ret = "NIF2-地籍フォーマット2000コンバーター";
			break;
		case 42:
			ret = "NTS道路中心線";
			break;
		case 43:
			ret = "S57-3D-Free";
			break;
		case 44:
			ret = "WelraTroSE";
			break;
		case 45:
			ret = "疑似オルソ変換ツール";
			break;
		case 46:
			ret = "SIMA三次元ビュー06";
			break;
		case 47:
			ret = "SIMA三次元ビューF";
			break;
		case 48:
			ret = "SIMA-地籍フォーマット2000コンバーター";
			break;
		case 49:
			ret = "SIMA三次元チェックS";
			break;
		case 50:
			ret = "SIMA地番テキスト配置";
			break;
		case 51:
		case 52:
			ret = "砂防整備堆砂量算定";
			break;
		case 53:
			sa  = getEditFileName();
			ret = "共有空間シェープエディタ";
			break;
		case 54:
			sa  = getEditFileName();
			ret = "林小班図作成";
			break;
		case 55:
			sa  = getEditFileName();
			ret = "シェープファイルチェッカー";
			break;
		case 56:
			ret = "シェープ三次元ビューF";
			break;
		case 57:
			ret = "道路照明施設点検試行";
			break;
		case 58:
			ret = "道路照明施設点検試行";
			break;
		case 59:
			ret = "高精度道路NWツール";
			break;
		case 61:
			ret = "シェープポリゴン分割";
			break;
		case 62:
			ret = "SHPツール";
			break;
		case 63:
			ret = "浸水想定区域BL";
			break;
		case 64:
			ret = "TIFツール";
			break;
		default:
			ErrorLog.println("AppMediator::exitApplication unknown");
			ret = "";
			break;
		}

		// ダイアログ表示する編集のあるファイル名
		String msg = "";
		// With edited files the question starts with a header line and the names, followed by the
		// application name and the end question.
		if(sa != null) {
			msg = "以下のファイルが変更されています\n" + sa + "\n";
		}

		// ダイアログ表示
		if(!showConfirmDialog("終了", msg + ret + Lang.select("を終了しますか", " end ?")))
			return;

		// 終了処理
		switch(AppOpt.getOptKeyType()) {
		case 6:
		case 8:
			// ＤＸＦのデータの範囲を更新
			DXFData[] dxfData = getDxfDataArray();
			if(dxfData != null) {
				for(int i = 0; i < dxfData.length; i++) {
					String s     = dxfData[i].getFileName();
					String sFull = dxfData[i].getFullName();
					if(s != null && sFull != null && s.compareTo("1テキスト.dxf") == 0) {
						dxfData[i].updateDataRect();					// データの範囲を更新 
						dxfData[i].writeToFile(sFull, null, false, landReport);
					}
				}
			}
			break;
		default:
			break;
		}
		// Ends the JVM with status 0; no other shutdown happens here.
		System.exit(0);
	}

	/**
	 * 街区レベル・都市計画図のシンボルを読み込む
	 * @param mapLevel
	 */
	public void readDmSymbol(int mapLevel) {
		// 500 and 1000 get their own readers and any other value is treated as 2500; a reader
		// already present returns at once, so each scale is read once.
		switch(mapLevel) {
		case 500:
			if(this.symbolDxfReader500 != null)
				return;
			this.symbolDxfReader500 = new SymbolDxfReader();
			this.symbolDxfReader500.readDxfSymbol(500, this.landReport);
			break;
		case 1000:
			if(this.symbolDxfReader1000 != null)
				return;
			this.symbolDxfReader1000 = new SymbolDxfReader();
			this.symbolDxfReader1000.readDxfSymbol(1000, this.landReport);
			break;
		default:
			if(this.symbolDxfReader2500 != null)
				return;
			this.symbolDxfReader2500 = new SymbolDxfReader();
			this.symbolDxfReader2500.readDxfSymbol(2500, this.landReport);
			break;
		}
	}

	public ArrayList[][] getSymbolList(int mapLevel) {
		switch(mapLevel) {
		case 500:
			// Reads the symbols on first use, so callers need not call readDmSymbol beforehand.
			if(this.symbolDxfReader500 == null)
				readDmSymbol(500);
			return this.symbolDxfReader500.getSymbolList();
		case 1000:
			if(this.symbolDxfReader1000 == null)
				readDmSymbol(1000);
			return this.symbolDxfReader1000.getSymbolList();
		default:
			if(this.symbolDxfReader2500 == null)
				readDmSymbol(2500);
			return this.symbolDxfReader2500.getSymbolList();
		}
	}

	public boolean hasMapSymbol(int mapLevel, int pointType, int dataInfo) {
		switch(mapLevel) {
		case 500:
			// Like getSymbolList, this loads the scale's symbols on first use before asking for a
			// symbol.
			if(this.symbolDxfReader500 == null) {
				readDmSymbol(500);
			}
			return this.symbolDxfReader500.hasSymbol(pointType,dataInfo);
		case 1000:
			if(this.symbolDxfReader1000 == null) {
				readDmSymbol(1000);
			}
			return this.symbolDxfReader1000.hasSymbol(pointType,dataInfo);
		default:
			if(this.symbolDxfReader2500 == null) {
				readDmSymbol(2500);
			}
			return this.symbolDxfReader2500.hasSymbol(pointType,dataInfo);
		}
	}

	/**
	 * 筆界点簿に保持しているデータがあるか
	 */
	public boolean hasCheckedItemChecked() {
		// A check panel with items answers true; otherwise the checked coordinate list decides,
		// and with neither the result is false.
		if(checkedPanel != null && checkedPanel.hasListItem(true) == true)		// 筆界点簿リストに保持しているデータがある
			return true;
		if(this.coordListChecked != null) {				// 座標リストに保持しているデータがある
			return this.coordListChecked.hasItem();
		}
		return false;
	}

	/**
	 * 筆界点簿に保持データがあるとき、シェープファイルを伴わないデータがあるかを調べる
	 */
	public boolean hasCheckedItemCheckedWithoutOk() {
		if(checkedPanel != null) {
			if(checkedPanel.hasWithoutOkItem() == true)	// シェープファイルを伴わないデータがある
				return true;
		}
		if(this.coordListChecked != null) {				// 座標リストに保持しているデータがある
			return this.coordListChecked.hasItem();
		}
		return false;
	}

	/**
	 * 既存点簿に保持しているデータがあるか
	 */
	public boolean hasCheckedItemConfirm() {
		if(this.coordListConfirm != null) {				// 座標リストに保持しているデータがある
			return this.coordListConfirm.hasItem();
		}
		return false;
	}

	boolean hasCheckedOK() {
		if(checkedPanel != null) {
			return checkedPanel.hasOkItem();
		}
		return false;
	}

	/**
	 * @param mustOkFlag	シェープを伴ったデータのみ返す
	 */
	public Point3s[] getCheckedPoints(boolean mustOkFlag) {
		Point3s[] array = null;
		// The check panel is tried first with the flag; the coordinate list is asked only when
		// that gives null, and it ignores mustOkFlag.
		if(checkedPanel != null) {
			array = checkedPanel.getPoints(mustOkFlag);
			if(array != null) {
				return array;
			}
		}
		if(this.coordListChecked != null) {				// 座標リストに保持しているデータがある
			array = this.coordListChecked.getPoints();
			if(array != null)
				return array;
		}
		return null;
	}

	/**
	 * 既存点簿からＯＫ（シェープ表示対応）のポリライン３Ｄを取得
	 * 座標リストから（シェープ表示の有無に関わらず）ポリライン３ｄを取得する
	 * @param mustOkFlag
	 */
	public Polyline3d[] getCheckedPolylines(boolean mustOkFlag) {
		Polyline3d[] ret = null;

		// The check panel wins when it returns polylines; otherwise the coordinate list gives all
		// of its polylines.
		if(checkedPanel != null) {								// 既存点簿
			ret = checkedPanel.getPolyline3d(mustOkFlag);
			if(ret != null) {
				return ret;
			}
		}
		if(this.coordListChecked != null) {
			ret = this.coordListChecked.getPolylines();			// 座標リスト 全てのデータ
		}
		return ret;
	}

	public Point3s[] getConfirmPoints() {
		if(this.coordListConfirm == null) return null;
		return this.coordListConfirm.getPoints();
	}

	public Polyline3d[] getConfirmPolylines() {
		if(this.coordListConfirm == null) return null;
		return this.coordListConfirm.getPolylines();
	}

	public CheckInfo getCheckInfoChecked() {
		// A check panel without check info falls back to the checked coordinate list.
		if(checkedPanel != null) {
			CheckInfo ci = checkedPanel.getCheckInfo();
			if(ci != null)
				return ci;
		}
		if(this.coordListChecked != null) {
			return this.coordListChecked.getCheckInfo();
		}
		return null;
	}

	CheckInfo getCheckInfoConfirm() {
		if(this.coordListConfirm != null) {
			return this.coordListConfirm.getCheckInfo();
		}
		return null;
	}

	void printItemsTxtChecked(PrintStream printStream) {
		if(checkedPanel != null) {
			// When the check panel reports that it printed, the coordinate list is not printed as
			// well.
			if(checkedPanel.printItemsTxt(true,printStream) == true)
				return;
		}
		if(this.coordListChecked != null) {
			this.coordListChecked.printItemsTxt(printStream);
		}
	}

	/**
	 * csvファイルをアウトプットストリームに出力する。
	 * @param impTitle
	 * @param noFile
	 * @param isOK
	 * @param mode2
	 * @param printStreamPnt
	 */
	void printItemsCsvChecked(boolean impTitle, boolean noFile, boolean isOK, boolean mode2, PrintStream printStreamPnt) {
		if(checkedPanel != null) {
			// mode2 reaches only the check panel; the coordinate list fallback takes the other
			// three flags.
			if(checkedPanel.printItemsCsv(true,impTitle,noFile,isOK,mode2,printStreamPnt) == true)
				return;
		}
		if(this.coordListChecked != null) {
			this.coordListChecked.printItemsCsv(impTitle,noFile,isOK,printStreamPnt);
		}
	}

	/**
	 * csvファイルをアウトプットストリームに出力する。
	 * @param impTitle	タイトル行出力
	 * @param noFile	ファイルデータが全てないとき出力しない
	 * @param isOK		ＯＫでないとき出力しない
	 * @param mode2
	 * @param printStreamPnt
	 */
	void printItemsCsvConfirm(boolean impTitle, boolean noFile, boolean isOK, boolean mode2, PrintStream printStreamPnt) {
		if(this.coordListConfirm != null) {
			this.coordListConfirm.printItemsCsv(impTitle,noFile,isOK,printStreamPnt);
		}
	}

	/**
	 * 最も近い点を検索する
	 * @param dist	距離
	 * @param pX
	 * @param pY
	 * @param rangeX0
	 * @param rangeX1
	 * @param rangeY0
	 * @param rangeY1
	 * @param rangeZ0
	 * @param rangeZ1
	 */
	Point3d searchNearestPointChecked(double dist, double pX, double pY,
			double rangeX0, double rangeX1, double rangeY0, double rangeY1,
			double rangeZ0, double rangeZ1) {
		Point3d p3d = null;
		// The check panel is searched first and the coordinate list only when the panel finds no
		// point.
		if(checkedPanel != null) {
			p3d = checkedPanel.searchNearestPoint(dist, pX, pY,
					rangeX0, rangeX1, rangeY0, rangeY1, rangeZ0, rangeZ1);
			if(p3d != null) {
				return p3d;
			}
		}
		if(this.coordListChecked != null) {
			p3d = this.coordListChecked.searchNearestPoint(dist, pX, pY,
					rangeX0, rangeX1, rangeY0, rangeY1, rangeZ0, rangeZ1);
			if(p3d != null) {
				return p3d;
			}
		}
		return null;
	}

	/**
	 * 選択された図面情報の縮尺を求める
	 */
	public int getMapScale() {
		// The first DM's map level wins, then the first NIF's scale, then a fixed 500 when LF2
		// data exists, else 0.
		if(listDm.size() > 0) {
			return ((DMMediator)listDm.get(0)).getDmData().getMapLevel();
		}
		else if(listNif.size() > 0) {
			return ((NIFMediator)listNif.get(0)).getNifData().getScale();
		}
		else if(listLf2.size() > 0) {
			return 500;
		}
		return 0;	// なし
	}

	public void setDmElemPanel(DMElemPanel o) {
		this.dmElemPanel = o;
	}

	public DMElemPanel getDmElemPanel() {
		return this.dmElemPanel;
	}

	public void setLf2PntPanel(LF2PntPanel o) {
		this.lf2PntPanel = o; 
	}

	public LF2PntPanel getLf2PntPanel() {
		return this.lf2PntPanel;
	}
    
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

    void processTabbedComponentSelected(Component selected){
        if(selected == null){
            return;
        }
        int size = listLf2.size();
        LF2Mediator lf2Mediator;
        // Map records become pickable only while the LF2 map panel tab is selected; any other tab
        // makes them unpickable.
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

    public final void setOperationMode(int mode){
        // Only modes 0 to 4 reach the scene; anything else is logged.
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

    public boolean isExtendDm(){
        if(listDm == null){
            return false;
        }
        if(listDm.size() == 0){
            return false;
        }
        DMMediator mediator;
        // Only the first DM file decides the result.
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

    public void setMap2DOperate(int index, Map2DOperate map2DOperate){
        this.map2DOperate[index] = map2DOperate;
        // The 2D panel is always taken from the operate object, keeping both arrays paired by
        // index.
        this.map2DPanel[index] = map2DOperate.getMap2DPanel();
    }


    public Map2DPanel getMap2DPanel(){
        // Resolves the selected panel through getPanelIndex(-1), falling back to panel 0.
        int index = getPanelIndex(-1);
        return map2DPanel[index];
    }

    public Map2DPanel getMap2DPanel(int index){
        return map2DPanel[index];
    }

    Map2DPanel[] getMap2DPanelAll(){
        return map2DPanel;
    }

    public boolean update2DArea(boolean isAwtThread){
        if(map2DPanel[0] == null && map2DPanel[1] == null){
            return false;
        }
        // Both panels get the group 0 extent, but the return value comes only from panel 0's
        // setDataRectangle.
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
        // Group 0 sets both panels, group 1 only panel 0 and group 2 only panel 1, matching where
        // draw2D paints each image group.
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
    
    public void set2DArea(Rect2d rect){
        if(map2DPanel[0] == null && map2DPanel[1] == null){
            return;
        }
        if(map2DPanel[0] != null){
            // Each panel gets its own copy of the rectangle, and the update is flagged as coming
            // from the AWT thread.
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
        // panelIndex must be 0 or 1, or the array access throws.
        if(map2DPanel[panelIndex] != null){
            map2DPanel[panelIndex].repaint();
        }
    }
    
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

        // Passes paint in a fixed order with later layers on top: images, option-specific layers,
        // DXF, DM, SHP, SIM, NIF, JPGIS, GIK, LF2, the Helmert overlay, picks, the field of view,
        // check results, the selection and last the reference cross.
        if(isShowImage[panelIndex]){
            ImageMediator mediator;
            size = listImage0.size();
            for(int ii=0; ii<size; ii++){
                mediator = (ImageMediator)listImage0.get(ii);
                mediator.getImageData().paint(g, false, map2DPanel[panelIndex].getScrollViewToWorld(), landFrame);
            }
        }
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
        
        switch(AppOpt.getOptKeyType()){
            case 23:
                // Option 23 draws through the image tool and returns, so no vector layer, pick or
                // overlay is painted for it.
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
                        // Height colouring is relative to panel 0's reference height, or -999 when
                        // no reference point is set.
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

        
        boolean isSmallView = false;
        // A view narrower than 300 world units counts as small; a rect from x 1000 to 1250 is 250
        // wide and is drawn in small-view mode.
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
            // Option 54 draws SHP in list order; elsewhere every polygon file is drawn before any
            // other file, each pass in the order changeDisplayOrderShp keeps.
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
        
        // pickProcess is used without a null check, so setPickProcess must run before the first
        // repaint.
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
                            // When eye and reference coincide only the eye point is drawn, since
                            // there is no direction to draw the view along.
                            if((eyePoint.x != refPoint.x) || (eyePoint.y != refPoint.y)){
                                // line of sight and the two edges of the field of view
                                DrawUtil.drawLine(eyePoint.x, eyePoint.y, refPoint.x, refPoint.y, fmat, g);
                                double dx = refPoint.x - eyePoint.x;
                                double dy = refPoint.y - eyePoint.y;
                                double length = Math.sqrt(dx * dx + dy * dy);
                                double th = Geom2d.getAngle(dx, dy);
                                double angle = FieldOfView.getFieldOfView();
                                double thMax = th + angle / 2.0;
                                double thMin = th - angle / 2.0;
                                // The cone edges are drawn ten times the eye-to-reference distance
                                // long, so with the reference 100 units away each edge is 1000
                                // units.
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
        // Resolution 1 leaves out check results, the selection and the reference cross; otherwise
        // the show toolbar's check box decides, and the view toolbar is used only when there is no
        // show toolbar.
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
            // The cross needs both the global flag and a reference point for this panel.
            if(referencePoint[panelIndex] != null){    
                if(resolution != 1){
                    DrawUtil.drawReference(referencePoint[panelIndex].x, referencePoint[panelIndex].y, rect, fmat, g);
                }
            }
        }
    }
    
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

	/** ポイント追加処理0 クリックされた点に追加 */
	public void processObjectNew0(int panelIndex) {
		// The last single tap on the panel gives the location; none means a warning and no record.
		Point2d point2d = pickProcess.getPoint2dSingleTap();
		if (point2d == null) {
			showWarningDialog("クリックされた点がありません");
			return;
		}
		SHPData[] aShpData = getShpDataArray();
		if ((aShpData == null) || (aShpData.length == 0)) {
			showWarningDialog("シェープファイルが開かれていません");
			return;
		}
		SHPData newData = null; // エンティティを追加するファイルの選択
		// Picks the first SHP data in getShpDataArray's sorted order that has the target field.
		for (int i = 0; i < aShpData.length; i++) {
			if (aShpData[i].hasFieldName("街路灯番号")) {
				newData = aShpData[i];
				break;
			}
		}
		if (newData == null) {
			showWarningDialog("フィールド「街路灯番号」を持つシェープファイルデータがありません");
			return;
		}
		// The new point gets -999.0 as its height, and the record is added to the data before the
		// edit dialog opens.
		Point3d point3d = new Point3d(point2d.x, point2d.y, -999.0);
		SHPRecord shpRecord = newData.createNewRecord();
		SHPPoint shpPoint = new SHPPoint(point3d.x, point3d.y, point3d.z, false, true, shpRecord);
		shpRecord.addElement(shpPoint);
		newData.addRecord(shpRecord);
		selectManager.setSelectedObject(shpPoint, point3d, false);
		SHPGeneralEdit0Action shpGeneralEdit0Action = new SHPGeneralEdit0Action(this);
		shpGeneralEdit0Action.changeManuName("道路照明施設");
		boolean ret = shpGeneralEdit0Action.actionPerformed();
		// A cancelled edit marks the point deleted instead of removing the record, so it stays in
		// memory but is not written.
		if (!ret) {
			shpPoint.setDeleted(true); // 後でファイル書き込みしない用
		}
		draw2D();
	}

	/** ポイント追加処理1 シェープファイルの中心に追加 */
	public void processObjectNew1(int panelIndex) {
		SHPData[] aShpData = getShpDataArray();
		if ((aShpData == null) || (aShpData.length == 0)) {
			showWarningDialog("シェープファイルが開かれていません");
			return;
		}
		SHPData newData = null; // エンティティを追加するファイルの選択
		for (int i = 0; i < aShpData.length; i++) {
			if (aShpData[i].hasFieldName("街路灯番号")) {
				newData = aShpData[i];
				break;
			}
		}
		if (newData == null) {
			showWarningDialog("フィールド「街路灯番号」を持つシェープファイルデータがありません");
			return;
		}
		Rect2d rect = newData.getFileRect();
		// The point is placed at the centre of the file rectangle; a rectangle from (0,0) to
		// (100,50) gives (50,25).
		Point3d point3d = new Point3d((rect.minX + rect.maxX) / 2.0,
				(rect.minY + rect.maxY) / 2.0, -999.0);
		SHPRecord shpRecord = newData.createNewRecord();
		SHPPoint shpPoint = new SHPPoint(point3d.x, point3d.y, point3d.z, false, true, shpRecord);
		shpRecord.addElement(shpPoint);
		newData.addRecord(shpRecord);
		selectManager.setSelectedObject(shpPoint, point3d, false);
		SHPGeneralEdit1Action shpGeneralEdit1Action = new SHPGeneralEdit1Action(this);
		shpGeneralEdit1Action.changeManuName("道路照明施設");
		boolean ret = shpGeneralEdit1Action.actionPerformed();
		if (!ret) {
			shpPoint.setDeleted(true); // 後でファイル書き込みしない用
		}
		draw2D();
	}

	/** オブジェクトのアトリビュート編集 */
	void processObjectEdit(int panelIndex) {
		Chk.wrt("AppMediator::processObjectEdit called");
		Object object = selectManager.getSelectedObject();
		if (object == null) {
			Chk.wrt("AppMediator::processObjectEdit　null object");
			showWarningDialog("オブジェクトが選択されたいません");
			return;
		}
		// Only SHP points are edited, and only those with the target field; any other selection
		// gets a warning.
		if (!(object instanceof SHPPoint)) {
			Chk.wrt("AppMediator::processObjectEdit not SHPPoint");
			showWarningDialog("未サポートのオブジェクトが選択されたいません");
			return;
		}
		SHPPoint shpPoint = (SHPPoint) object;
		// 対象としているのは「街路灯」のオブジェクトのみ
		if (shpPoint.hasFieldName("街路灯番号")) {
			SHPGeneralEdit0Action shpGeneralEdit0Action = new SHPGeneralEdit0Action(this);
			shpGeneralEdit0Action.changeManuName("道路照明施設");
			shpGeneralEdit0Action.actionPerformed((ActionEvent) null);
		} else {
			Chk.wrt("AppMediator::processObjectEdit shp not have match field name");
			showWarningDialog("対象外のオブジェクトが選択されたいません");
		}
	}

	/** オブジェクトの上書き保存 */
	void processObjectSave(int panelIndex) {
		Chk.wrt("AppMediator::processObjectSave called");
		SHPData[] aShpData = getShpDataArray();
		if ((aShpData == null) || (aShpData.length == 0)) {
			showWarningDialog("シェープファイルが開かれていません");
			return;
		}
		SHPData newData = null; // 保存するファイルの選択
		for (int i = 0; i < aShpData.length; i++) {
			if (aShpData[i].hasFieldName("街路灯番号")) {
				newData = aShpData[i];
				break;
			}
		}
		if (newData == null) {
			showWarningDialog("フィールド「街路灯番号」を持つシェープファイルデータがありません");
			return;
		}
		// Overwrites the file at its full path after confirmation, then shows the last report row.
		if (!showConfirmDialog("", newData.getFullName() + "を上書き保存しますか？")) {
			return;
		}
		SHPWriteUtil.writeShpPoint(newData.getFullName(), newData, 0,
				-1, false, landReport, false);
		showReportLastRow();
	}

	/** CoordList パネルのポイントサイズを変更する */
	void setCheckedConfirmPointSize(boolean isChecked, float size) {
		if (isChecked) {
			if (checkedPanel != null) {
				checkedPanel.setPointRadius(size);
			}
			if (coordListChecked != null) {
				coordListChecked.setPointRadius(size);
			}
		} else {
			// The confirm branch uses coordListConfirm without a null check.
			coordListConfirm.setPointRadius(size);
		}
		draw2D();
	}

	/** SHPファイルテーブルパネルオブジェクト設定 */
	void setShpFileTablePanel(SHPFileTablePanel shpFileTablePanel) {
		this.shpFileTablePanel = shpFileTablePanel;
	}

	/** SHPファイルテーブルパネルのテーブルを更新する */
	public void updateShpFileTablePanel() {
		if (shpFileTablePanel != null) {
			shpFileTablePanel.update();
		}
	}

	/** 処理報告用 */
	public void reportReport(String string) {
		// landReport is used without a null check.
		landReport.report(Reportable.REPORT, string);
	}

	boolean isShowWholeShape(int panelIndex) {
		return isShowShape[panelIndex];
	}

	boolean isShowWholeSim(int panelIndex) {
		return isShowSim[panelIndex];

	}

	boolean isShowWholeNif(int panelIndex) {
		return isShowNif[panelIndex];

	}

	boolean isShowWholeJpgis(int panelIndex) {
		return isShowJpgis[panelIndex];
	}

	boolean isShowWholeLf2(int panelIndex) {
		return isShowLf2[panelIndex];
	}

	boolean isShowWholeLotNumber(int panelIndex) {
		return isShowLotNumber[panelIndex];
	}

	boolean isShowWholeGik(int panelIndex) {
		return isShowGik[panelIndex];
	}

	boolean isShowWholeDm(int panelIndex) {
		return isShowDm[panelIndex];
	}

	boolean isShowWholeDem(int panelIndex) {
		return isShowDem[panelIndex];
	}

	boolean isShowWholeDxf(int panelIndex) {
		return isShowDxf[panelIndex];
	}

	void setHelmertOperatePanel(HelmertOperatePanel helmertOperatePanel) {
		this.helmertOperatePanel = helmertOperatePanel;
	}

	public HelmertOperatePanel getHelmertOperatePanel() {
		return helmertOperatePanel;
	}

	void selectMap2dPanel(int panelIndex, boolean isSelected) {
		// Selecting one panel clears the other toolbar's selection and deselecting it selects the
		// other, so exactly one stays selected; both toolbars must be set.
		if (panelIndex == 0) {
			if (isSelected) {
				geoToolBarView[1].setPanelSelected(false);
			} else {
				geoToolBarView[1].setPanelSelected(true);
			}
		} else {
			if (isSelected) {
				geoToolBarView[0].setPanelSelected(false);
			} else {
				geoToolBarView[0].setPanelSelected(true);
			}
		}
	}

	public int getPanelIndex(int panelIndex) {
		// 0 and 1 pass through unchanged; any other value resolves to the selected toolbar's
		// panel, so -1 with panel 1 selected gives 1, and with neither selected the result is 0.
		switch (panelIndex) {
		case 0:
		case 1:
			return panelIndex;
		default:
			break;
		}
		if ((geoToolBarView[0] != null) && (geoToolBarView[0].isPanelSelected())) {
			return 0;
		} else if ((geoToolBarView[1] != null) && (geoToolBarView[1].isPanelSelected())) {
			return 1;
		}
		Chk.wrt("AppMediator::getPanelIndex panelIndex=" + panelIndex);
		return 0;
	}

	void setLF2ChangeDataPanel(LF2ChangeDataPanel lf2DChangeDataPanel) {
		this.lf2DChangeDataPanel = lf2DChangeDataPanel;
	}

	public LF2ChangeDataPanel getLF2ChangeDataPanel() {
		return lf2DChangeDataPanel;
	}

	/** 全DMのピッキング可否を設定 */
	void setPickableWholeDm(boolean isPickable) {
		int size = listDm.size();
		for (int i = 0; i < size; i++) {
			((DMMediator) listDm.get(i)).setPickable(isPickable);
		}
	}

	public boolean isView3D() {
		return landFrame.isView3D();
	}

	/** 3D表示の地形断面パネル設置 */
	void setCrossSectionTrue() {
		hasCrossSectionPanel = true;
	}

	/** 3D表示の地形断面パネルの存在有無 */
	public boolean hasCrossSectionPanel() {
		return hasCrossSectionPanel;
	}

	/** 2D表示DM図形のON/OFF */
	void showDmFigure(boolean isShow) {
		int size = listDm.size();
		for (int i = 0; i < size; i++) {
			((DMMediator) listDm.get(i)).showFigure(isShow);
		}
		draw2D();
	}

	/** 2D表示DMアノテーションのON/OFF */
	void showDmAnnotation(boolean isShow) {
		int size = listDm.size();
		for (int i = 0; i < size; i++) {
			((DMMediator) listDm.get(i)).showAnnotation(isShow);
		}
		draw2D();
	}

	/**
	 * 現時点の 点（緯度、経度）が TIN上に存在するか (第１TINのみ）
	 */
	boolean getElevaionOnTin(Point3d point3d) {
		int size = listTin0.size();
		if (size == 0) {
			return false;
		}
		// Searches group 0 from the newest TIN back to the oldest and stops at the first tile that
		// reports the point on its surface.
		for (int i = size - 1; i >= 0; i--) {
			if (i < listTin0.size()) {
				TriPointTile triPointTile = ((TINMediator) listTin0.get(i)).getTriPointTile();
				if (triPointTile != null) {
					if (triPointTile.getElevationOnTin(point3d)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** ベクトルデータから標高値を取得 */
	public Point4d getAltitudeFromVector(double x, double y) {
		Point4d point4d = null;
		Point4d point4dNew = null;
		// dm 取得
		DMData dmData[] = getDmDataArray();
		if (dmData != null) {
			point4dNew = DMDataUtil.getAltitudeFromVector(x, y, dmData);
			if (point4dNew != null) {
				if (point4d == null) {
					point4d = point4dNew;
				} else {
					if (point4dNew.w < point4d.w) {
						point4d = point4dNew;
					}
				}
			}
		}
		// shp 取得
		SHPData[] shpData = getShpDataArray();
		if ((shpData != null) && (shpData.length > 0)) {
			point4dNew = SHPDataUtil.getAltitudeFromVector(x, y, shpData);
			if (point4dNew != null) {
				if (point4d == null) {
					point4d = point4dNew;
				} else {
					if (point4dNew.w < point4d.w) {
						point4d = point4dNew;
					}
				}
			}
		}
		// jpgis 取得
		JPGISData[] jpgisData = getJpgisDataArray();
		if ((jpgisData != null) && (jpgisData.length > 0)) {
			Chk.wrt("AppMediator::getAltitudeFromVector jpgisData length = " + jpgisData.length);
			point4dNew = JPGISDataUtil.getAltitudeFromVector(x, y, jpgisData);
			if (point4dNew != null) {
				if (point4d == null) {
					point4d = point4dNew;
				} else {
					if (point4dNew.w < point4d.w) {
						point4d = point4dNew;
					}
				}
			}
		}
		// sim 取得
		SIMData[] simData = getSimDataArray();
		if ((simData != null) && (simData.length > 0)) {
			Chk.wrt("AppMediator::getAltitudeFromVector simData length = " + simData.length);
			point4dNew = SIMDataUtil.getAltitudeFromVector(x, y, simData);
			if (point4dNew != null) {
				if (point4d == null) {
					point4d = point4dNew;
				} else {
					if (point4dNew.w < point4d.w) {
						point4d = point4dNew;
					}
				}
			}
		}
		return point4d;
	}

	/**
	 * 指定された緯度経度位置からTINに従って、高度を計算して返す
	 */
	public boolean getAltitudeFormTin(Point3d point3d, boolean onlyVisible) {
		// Of the lod, gc5 and gc6 mediators, the last one that finds a height sets point3d2.z. A
		// mediator that finds none leaves point3d2.z, and ret, as they were before it.
		boolean ret = false;
		Point3d point3d2 = new Point3d(point3d.x, point3d.y, -999.0);
		// lod
		if (lodMediator0 != null) {
			ret = lodMediator0.getAltitude(point3d2, onlyVisible);
		}
		// gc5
		if (gc5Mediator0 != null) {
			ret = gc5Mediator0.getAltitude(point3d2, onlyVisible) || ret;
		}
		// gc6
		if (gc6Mediator0 != null) {
			ret = gc6Mediator0.getAltitude(point3d2, onlyVisible) || ret;
		}

		TINMediator tinMediator = null;
		ArrayList tinArrayList = null;
		// TIN groups 0 to 2 are then tried, skipping hidden TINs when onlyVisible is set; when a
		// height already exists the higher one is kept, so 10 from LOD and 12 from a TIN give 12.
		for (int i = 0; i < 3; i++) {
			switch (i) {
			case 0:
				tinArrayList = listTin0;
				break;
			case 1:
				tinArrayList = listTin1;
				break;
			case 2:
				tinArrayList = listTin2;
				break;
			}
			if ((tinArrayList == null) || (tinArrayList.isEmpty())) {
				continue;
			}
			int size = tinArrayList.size();
			for (int m = 0; m < size; m++) {
				tinMediator = (TINMediator) tinArrayList.get(m);
				if (onlyVisible) {
					if (!tinMediator.isVisible()) {
						continue;
					}
				}
				TriPointTile triPointTile = tinMediator.getTriPointTile();
				if (triPointTile != null) {
					Point3d point3d3 = new Point3d(point3d.x, point3d.y, -999.0);
					if (triPointTile.getElevationOnTin(point3d3)) {
						// 既に高度が得られていれば高い方を採用
						if (ret) {
							if (point3d3.z > point3d2.z) {
								point3d2.z = point3d3.z;
							}
						} else {
							point3d2.z = point3d3.z;
							ret = true;
						}
					}
				}
			}
		}
		// The caller's point is changed only when some source found a height, otherwise its z
		// stays as it was.
		if (ret) {
			point3d.z = point3d2.z;
		}
		return ret;
	}

	void setAzimuthPanel(AzimuthPanel azimuthPanel) {
		this.azimuthPanel = azimuthPanel;
	}

	// * MouseBehaviorCallback *//
	@Override
	public void transformChanged(int type, Transform3D transform3D) {
		// The type is only logged; the rest runs for every transform change.
		switch (type) {
		case MouseBehaviorCallback.ROTATE:
			Chk.wrt("AppMediator::transformChanged type = " + type + " MouseBehaviorCallback.ROTAT");
			break;
		case MouseBehaviorCallback.TRANSLATE:
			Chk.wrt("AppMediator::transformChanged type = " + type
					+ " MouseBehaviorCallback.TRANSLATE");
			break;
		case MouseBehaviorCallback.ZOOM:
			Chk.wrt("AppMediator::transformChanged type = " + type + " MouseBehaviorCallback.ZOOM");
			break;
		default:
			Chk.wrt("AppMediator::transformChanged type = " + type);
			break;
		}
		// 方位パネル再描画
		if (azimuthPanel != null) {
			azimuthPanel.repaint();
		}
		if (lodMediator0 != null) {
			lodMediator0.processDisplay0(referencePoint[0]);
		}
		if (gc5Mediator0 != null) {
			gc5Mediator0.processDisplay0(referencePoint[0]);
		}
		if (gc6Mediator0 != null) {
			gc6Mediator0.processDisplay0(referencePoint[0]);
		}
		if (lemLod0Mediator0 != null) {
			lemLod0Mediator0.processDisplay0(referencePoint[0]);
		}
	}

	public Dimension getSizePanel3D() {
		return landFrame.getSizePanel3D();
	}

	void resetDmElemPanelFigureKind() {
		if (dmElemPanel != null) {
			dmElemPanel.initComboBox();
		}
	}

	/** 選択オブジェクトまたはポイント（緯度・経度）から DMファイルのボディ名を返す */
	String getFileBodyName(Object pickedOjbect, Point3d mouse3d) {
		if ((pickedOjbect != null) && (!listDm.isEmpty())) {
			// A picked DM element gives its own file's body name; otherwise the first DM whose
			// sheet contains the point is used, and null comes back when neither applies.
			if (pickedOjbect instanceof DMElem) {
				DMData dmData = ((DMElem) pickedOjbect).getDmData();
				if (dmData != null) {
					return StringUtil.getBodyName(dmData.getFileName());
				}
			}
		}
		if ((mouse3d != null) && (!listDm.isEmpty())) {
			DMData[] array = getDmDataArray();
			int size = array.length;
			for (int i = 0; i < size; i++) {
				if (array[i].getSheetRect().isInsideOn(mouse3d.x, mouse3d.y)) {
					return StringUtil.getBodyName(array[i].getFileName());
				}
			}
		}
		return null;
	}

	void processKeyEvent2D(KeyEvent e, int panelIndex) {
		// Only option types 8 and 23 handle 2D keys; panelIndex is not used.
		switch (AppOpt.getOptKeyType()) {
		case 8:
			SelectManagerSub0.processKeyEvent_DEM_Y(e, this);
			break;
		case 23:
			IMGTMediator.processKeyEvent2D(e);
			break;
		default:
			break;
		}
	}

	public boolean isShowMap(int panelIndex) {
		return isShowMap[panelIndex];
	}

	public void setZoomRectEnabled(boolean bln) {
		for (int i = 0; i < geoToolBarView.length; i++) {
			if (geoToolBarView[i] != null) {
				geoToolBarView[i].setZoomRectEnabled(bln);
			}
		}
	}

	public void setFeatureTypeCodeToShpData(SHPQualityDefList shpQualityDefList) {
		int size = listShp.size();
		if (size == 0) {
			return;
		}
		for (int i = 0; i < size; i++) {
			SHPData data = ((SHPMediator) listShp.get(i)).getShpData();
			// Each SHP file gets the feature type code listed for its file name.
			data.setFeatureTypeCode(shpQualityDefList.getFeatureTypeCode0(data.getFileName()));
		}
	}

	public LODMediator0 getLodMediator0() {
		return lodMediator0;
	}

	public LODMediator1[] getLodMediator1() {
		if (lodMediator0 == null) {
			return null;
		}
		return lodMediator0.getLodMediator1();
	}

	public LEMLOD0Mediator0 getLemLod0Mediator0() {
		return lemLod0Mediator0;
	}

	public boolean hasLodMediator0() {
		if (lodMediator0 != null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean hasLodMediator1() {
		if (lodMediator0 == null) {
			return false;
		}
		if (lodMediator0.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean hasGc5Mediator1() {
		if (gc5Mediator0 == null) {
			return false;
		}
		if (gc5Mediator0.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public GC5Mediator0 getGc5Mediator0() {
		return gc5Mediator0;
	}

	public GC6Mediator0 getGc6Mediator0() {
		return gc6Mediator0;
	}

	/**
	 * LODの詳細度が変更された場合に各メディエータへ通知する
	 */
	public void setLodDetail(int detail1, int detail2, int detail3) {
		// Only GC6 receives the minimum and maximum; the other containers get the first value
		// alone.
		Chk.wrt("AppMediator::setLodDetail value=" + detail1 + " minimum=" + detail2 + " maximum=" + detail3);
		if (lodMediator0 != null) {
			lodMediator0.setLodDetail(detail1);
		}
		if (gc5Mediator0 != null) {
			gc5Mediator0.setLodDetail(detail1);
		}
		if (gc6Mediator0 != null) {
			gc6Mediator0.setLodDetail(detail1, detail2, detail3);
		}
		if (lemLod0Mediator0 != null) {
			lemLod0Mediator0.setLodDetail(detail1);
		}
	}

	@Override
	public void updateMemoryStatus() {
		if (geoToolBarMemory != null) {
			geoToolBarMemory.updateMemoryStatus();
		}
	}

	/**
	 * メモリ開放
	 */
	void freeMemory() {
		// Frees LOD, GC5 and GC6 memory; the LEM container is not included.
		if (lodMediator0 != null) {
			lodMediator0.freeMemory();
		}
		if (gc5Mediator0 != null) {
			gc5Mediator0.freeMemory();
		}
		if (gc6Mediator0 != null) {
			gc6Mediator0.freeMemory();
		}
	}

	void processAltitudeDifference(final Point3d xyzBase) {
		if (lodMediator0 != null) {
			lodMediator0.processAltitudeDifference(xyzBase);
		}
	}

	boolean getLodAltitude(final Point3d xyz, boolean isAll) {
		// The first container present answers alone in the order LOD, GC5, GC6, even when it finds
		// no height.
		if (lodMediator0 != null) {
			return lodMediator0.getAltitude(xyz, isAll);
		}
		if (gc5Mediator0 != null) {
			return gc5Mediator0.getAltitude(xyz, isAll);
		}
		if (gc6Mediator0 != null) {
			return gc6Mediator0.getAltitude(xyz, isAll);
		}
		return false;
	}

	/**
	 *  LODのデータが存在する場合FieldOfViewの形状に合わせてデータを取り込む
	 */
	public void getLodSection(int pathType, final double[] xyz0, final double[] xyz1, PolylineProcessable polyline) {
		// Every container present adds its section into the same polyline, in LOD, GC5, GC6 order.
		if (lodMediator0 != null) {
			lodMediator0.processSection(pathType, xyz0, xyz1, polyline);
		}
		if (gc5Mediator0 != null) {
			gc5Mediator0.processSection(pathType, xyz0, xyz1, polyline);
		}
		if (gc6Mediator0 != null) {
			gc6Mediator0.processSection(pathType, xyz0, xyz1, polyline);
		}
	}

	/**
	 * 表示順を移動
	 * @param index　検査対象のインデックス
	 * @param isUp  true＝上に移動する false = 下に移動する
	 * @return true＝移動した false=移動不可
	 */
	public boolean changeDisplayOrderShp(int index, boolean isUp) {

		//list数が１つ以下では移動不可
		int count = listShp.size();
		if (count < 2) {
			return false;
		}

		// Moving the first item up or the last down is refused; other indexes outside the list
		// throw from the array access.
		if (isUp && index == 0) {
			return false;
		}
		if (!isUp && index == count - 1) {
			return false;
		}
		// Swaps with the neighbour and rebuilds the list; [A, B, C] with index 2 moving up becomes
		// [A, C, B], which changes the SHP draw order in draw2D.
		Object[] array = listShp.toArray();
		Object obj = array[index];
		if (isUp) {
			array[index] = array[index - 1];
			array[index - 1] = obj;
		} else {
			array[index] = array[index + 1];
			array[index + 1] = obj;
		}
		listShp.clear();
		for (int i = 0; i < array.length; i++) {
			listShp.add(array[i]);
		}
		return true;
	}

	/**
	 * 画像確認パネルの設定
	 */
	void setImageFileConfirmDrawPanel(ImageFileConfirmDrawPanel imageFileConfirmDrawPanel) {
		this.imageFileConfirmDrawPanel = imageFileConfirmDrawPanel;
	}

	/**
	 * 座標スナップショットパネルの設定
	 */
	void setCoordSnapShotPanel(CoordSnapShotPanel coordSnapShotPanel) {
		this.coordSnapShotPanel = coordSnapShotPanel;
	}

	/**
	 * 画像確認パネルに画像を追加する（処理中は待機カーソルを表示）
	 * @return true＝追加した false=パネルが存在しない
	 */
	public boolean addImageToImageFileConfirmDrawPanel(File file, double d, double d1, double d2) {
		if (imageFileConfirmDrawPanel == null) {
			Chk.wrt("AppMediator::addImageToImageFileConfirmDrawPanel null imageFileConfirmDrawPanel");
			return false;
		}
		// The previous cursor is restored in finally, so a failing addImage does not leave the
		// wait cursor showing.
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			imageFileConfirmDrawPanel.addImage(file, d, d1, d2);
		} finally {
			landFrame.setCursor(cursor);
		}
		return true;
	}

	/**
	 * チェックリストに参照点座標を登録するためのダイアログを表示する。
	 */
	public void addRefCoordToCheckedList() {
		if (referencePoint == null || referencePoint.length == 0) {
			return;
		}
		// Only panel 0's reference point is used.
		if (referencePoint[0] == null) {
			return;
		}
		String defaultText = "";
		switch (AppOpt.getOptKeyType()) {
			case 7:
				// For option 7 the prompt is prefilled with the height to three decimals when it
				// is above -999.0; a cancelled prompt adds nothing.
				if (referencePoint[0].z > -999.0) {
					defaultText = Fmt.fmt(referencePoint[0].z, 3);
				}
				break;
		}
		String s = JOptionPane.showInputDialog("チェックリストに付加する文字列を入力してください", defaultText);
		if (s == null) {
			return;
		}
		CheckInfo checkInfo = new CheckInfo(1);
		Object obj = null;
		// The entry keeps its own copy of the point, so later moves of the reference point do not
		// change it.
		Point3d xyzClicked = new Point3d(referencePoint[0].x, referencePoint[0].y, referencePoint[0].z);
		checkInfo.addInfo("参照点座標 「" + s + "」 " + Fmt.getCoord(xyzClicked, false), obj, xyzClicked);
		if (checkedPanel != null) {
			checkedPanel.appendCheckList(checkInfo);
			popCoordListPanelChecked1();
		} else if (coordListChecked != null) {
			coordListChecked.appendCheckInfo(checkInfo);
			popCoordListPanelChecked();
		} else {
			Chk.wrt("AppMediator::addRefCoordToCheckedList null panel");
		}
	}

	/**
	 * ２つの表示フィールドビューウインドを同期させる
	 * @param number 同期させたい表示フィールドビューのインデックス
	 */
	void sameToNextView(int number) {
		int index;
		// The panel named by number takes its reference point and view from the other panel, so 0
		// copies from 1.
		if (number == 0) {
			index = 1;
		} else {
			index = 0;
		}
		Map2DPanel map2DPanelSrc = map2DPanel[index];
		Map2DPanel map2DPanelDst = map2DPanel[number];

		if (map2DPanelSrc == null) {
			ErrorLog.println("AppMediator::sameToNextView null map2DPanelSrc");
			return;
		}

		if (referencePoint[index] == null) {
			Chk.wrt("AppMediator::sameToNextView not yet ref point");
			return;
		}
		Point3d xyz = referencePoint[index];
		// The reference point is copied even when the destination panel is missing; only the view
		// sync is skipped then.
		if (referencePoint[number] == null) {
			referencePoint[number] = new Point3d(xyz.x, xyz.y, xyz.z);
		} else {
			referencePoint[number].x = xyz.x;
			referencePoint[number].y = xyz.y;
			referencePoint[number].z = xyz.z;
		}

		if (map2DPanelDst == null) {
			ErrorLog.println("AppMediator::sameToNextView null map2DPanelDst");
			return;
		}
		map2DPanelDst.sameToNextView(map2DPanelSrc);
	}

	/**
	 * 対象2Dパネルが存在するか否か
	 * @param panelIndex 表示パネルのインデックス
	 * @return true＝存在する false=存在しない
	 */
	public boolean hasMap2DPanel(int panelIndex) {
		if (panelIndex == 0) {
			if (map2DPanel[0] != null) {
				return true;
			}
			return false;
		}
		if (panelIndex == 1) {
			if (map2DPanel[1] != null) {
				return true;
			}
			return false;
		}
		ErrorLog.println("AppMediator::hasMap2DPanel unknowon index="
				+ panelIndex);
		return false;
	}

	public boolean hasMap2DPanel() {
		if (map2DPanel[0] != null) {
			return true;
		}
		if (map2DPanel[1] != null) {
			return true;
		}
		return false;
	}

	public boolean hasMap3DPanel() {
		if (this.trunkScene != null) {
			return true;
		}
		return false;
	}

	/**
	 * ノード名称を検索して先頭が一致するTriPointTileを取得する
	 */
	public TriPointTile getTriPointTileByNodeName(String nodeName0) {
		if (nodeName0 == null || nodeName0.length() == 0) {
			ErrorLog.println("AppMediator::getTriPointTileByNodeName null nodeName0");
			return null;
		}
		// Searches groups 0 to 2 in order and returns the tile of the first TIN whose node name
		// starts with the given text, whatever its source type.
		for (int i = 0; i < 3; i++) {
			ArrayList list = null;
			switch (i) {
				case 0:
					list = listTin0;
					break;
				case 1:
					list = listTin1;
					break;
				case 2:
					list = listTin2;
					break;
			}

			int c = list.size();
			for (int i1 = 0; i1 < c; i1++) {
				TINMediator tinMediator = (TINMediator) list.get(i1);
				String nodeName1 = tinMediator.getNodeName();
				if (nodeName1.indexOf(nodeName0) == 0) {
					return tinMediator.getTriPointTile();
				}
			}
		}
		Chk.wrt("AppMediator::getTriPointTileByNodeName not match for "
				+ nodeName0);
		return null;
	}

	/**
	 * タブレットツールバーの設定
	 */
	void setGeoToolBarTablet(GeoToolBarTablet geoToolBar) {
		this.geoToolBarTablet = geoToolBar;
	}

	/**
	 * タブレットのツールバー設定を取得
	 */
	GeoToolBarTablet getGeoToolBarTablet() {
		return this.geoToolBarTablet;
	}

	/**
	 * DLG2Dオペレータの設定
	 */
	public void setDlg2DOperate(int panelIndex, Dlg2DOperate dlg2DOperate1) {
		// Only index 0 is accepted because the DLG arrays have one slot.
		if (panelIndex < 0 || panelIndex >= 1) {
			ErrorLog.println("AppMediator::setDlg2DOperate panelIndex="
					+ panelIndex);
			return;
		}
		this.dlg2DOperate[panelIndex] = dlg2DOperate1;
		this.dlg2DPanel[panelIndex] = dlg2DOperate1.getDlg2DPanel();
	}

	/**
	 * DLG2Dオペレータを返す（未設定なら null）
	 */
	Dlg2DOperate getDlg2DOperate(int panelIndex) {
		return dlg2DOperate[panelIndex];
	}

	public void setDlg2DArea(final Rect2d area) {
		if (dlg2DPanel[0] != null) {
			dlg2DPanel[0].setDataRectangle(new Rect2d(area.minX, area.minY,
					area.maxX, area.maxY), true);
		} else {
			ErrorLog
					.println("AppMediator::setDlg2DOperate null dlg2DPanel[0]");
		}
	}

	/**
	 * DLG2Dツールバーの設定
	 */
	public void setDlg2DToolBarView(int panelIndex,
			Dlg2DToolBarView dlg2DToolBarView1) {
		if (panelIndex < 0 || panelIndex >= 1) {
			ErrorLog
					.println("AppMediator::setDlg2DToolBarView panelIndex="
							+ panelIndex);
			return;
		}
		this.dlg2DToolBarView[panelIndex] = dlg2DToolBarView1;
	}

	/**
	 * ＤＬＧデータを表示パネルに設定する
	 * @param panelIndex 表示パネルのインデックス
	 * @param dlgData
	 */
	public void setDlgData(int panelIndex, DLGData dlgData) {
		// The slot must already be filled by setDlg2DOperate, or the call below throws a
		// NullPointerException.
		if (panelIndex < 0 || panelIndex >= dlg2DPanel.length) {
			ErrorLog.println("AppMediator::setDlgData panelIndex=" + panelIndex);
			return;
		}
		this.dlg2DPanel[panelIndex].setDlgData(dlgData);
	}

	/**
	 * 緯度経度をDLG2Dパネルに設定する
	 * @param degreeB 緯度
	 * @param degreeL 経度
	 */
	void setBlToDlg2DPanel(double degreeB, double degreeL) {
		Chk.wrt("AppMediaotr::setBlToDlg2DPanel degreeB=" + degreeB);
		Chk.wrt("AppMediaotr::setBlToDlg2DPanel degreeL=" + degreeL);
		if (dlg2DPanel == null) {
			ErrorLog.println("AppMediaotr::setBlToDlg2DPanel null dl2DPanel");
			return;
		}
		if (dlg2DPanel[0] == null) {
			ErrorLog
					.println("AppMediaotr::setBlToDlg2DPanel null dl2DPanel[0]");
			return;
		}
		// Hands the latitude and longitude to DLG panel 0.
		dlg2DPanel[0].setBlFromMap(degreeB, degreeL);
	}

	/**
	 * LandFrameのメニューバーの設定
	 */
	void setLandMenuBar(LandMenuBar landMenuBar) {
		this.landMenuBar = landMenuBar;
	}

	/**
	 * メインのメニューバーにメニューを追加する
	 */
	public void appendMainManu(JMenu windowMenu) {
		landMenuBar.appendMainManu(windowMenu);
	}

	/**
	 * mediatorsよりDMMediatorをfileNameで検索する
	 * @param fileName 検索するファイルの名称
	 * @return true=存在する; false存在しない
	 */
	public boolean isOpenDm(String fileName) {
		int listCount = listDm.size();
		for (int i = 0; i < listCount; i++) {
			// Compares ignoring case, so "A.DM" finds an open "a.dm".
			if (((DMMediator) listDm.get(i)).getDmData().getFileName()
					.compareToIgnoreCase(fileName) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * TIN同士の境界線を取得する。LODを優先し、次にTINデータセットを順に調べる
	 */
	public Polyline3d[] processTinTinBoundary(TriPointTile targetTile, boolean isLod, boolean isMake) {
		// The LOD container is asked first; otherwise each TIN group's merged tile is tried in
		// order 0 to 2, which may build that group's cache.
		if (lodMediator0 != null) {
			Polyline3d[] polyline3ds = lodMediator0.processTinTinBoundary(targetTile, isLod, isMake);
			if (polyline3ds != null) {
				return polyline3ds;
			}
		}

		for (int i = 0; i < 3; i++) {
			TriPointTile refTile = getTriPointTile(i);
			if (refTile != null) {
				Polyline3d[] drawPolylines = refTile.getTinTinBoundary(targetTile, isLod);
				if (drawPolylines != null) {
					return drawPolylines;
				}
			}
		}
		Chk.wrt("AppMediator::);processTinTinBoundary return null");
		return null;
	}

	/**
	 * LODが存在する場合のみ
	 */
	public void freeTriPointCache() {
		if (lodMediator0 != null) {
			lodMediator0.freeTriPointCache();
		}
	}

	/**
	 * tinGroupIDに存在するTINにPolygonModeを設定する
	 */
	public void setPolygonMode(int tinGroupId, int polygonMode) {
		ArrayList listTin = null;
		switch (tinGroupId) {
			case 0:
				listTin = listTin0;
				break;
			case 1:
				listTin = listTin1;
				break;
			case 2:
				listTin = listTin2;
				break;
			default:
				ErrorLog.println("AppMediator::setPolygonMode tinGroupID="
						+ tinGroupId);
				return;
		}
		// Applies the mode to every TIN in the group, whatever its source type.
		int size = listTin.size();
		for (int i = 0; i < size; i++) {
			TINMediator tinMediator = (TINMediator) listTin.get(i);
			tinMediator.setPolygonMode(polygonMode);
		}
	}

	void setDrawFieldOfView2D(boolean value) {
		isDrawFieldOfView2D = value;
	}

	boolean isDrawFieldOfView2D() {
		return isDrawFieldOfView2D;
	}

	void selectTab2D() {
		// Does nothing when no frame is set.
		if (landFrame != null) {
			landFrame.selectTab2D();
		}
	}
}
