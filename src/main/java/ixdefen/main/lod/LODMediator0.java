/*
 * Coordinates a list of LODMediator1 objects and forwards each display, memory, section, painting,
 * altitude, picking and TIN request to every entry in list order, combining results where needed.
 * A 3D display request from processDisplay0 runs processDisplay1 on a new thread. The volatile
 * loading flag, shared by the calling and loading threads, lets only one load run at a time. The
 * LOD detail ratio, kept here, goes to each mediator when loading and painting. Static factory
 * methods build the Swing menus whose actions use the same AppMediator.
 */
package ixdefen.main.lod;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.ArrayList;

import javax.swing.JMenu;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.ContourCreateSaveAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dem.DEMDiffElevFromDemAction;
import ixdefen.main.dm.DMDiffPoint2LodAction;
import ixdefen.main.dm.DMDiffPoly2LodAction;
import ixdefen.main.fgd.FGDBldADemToShpAction;
import ixdefen.main.shp.SHPBillboardAction;
import ixdefen.main.shp.SHPQueryValueAction;
import ixdefen.main.shp.SHPTo3DAction;
import ixdefen.swing.ColorSetting2D;
import ixdefen.swing.ScrollViewToWorld;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.MemoryUtil;
import ixdefen.util.OptOpt;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Point3d;

public class LODMediator0 {
    // ////////////////////////////////////////////////////////////
    // // Fields
    // ////////////////////////////////////////////////////////////
    static final String LOD_FOLDER_PREFIX = "LEVEL-";
    static final String EXTENSION_GC1 = "gc1";
    static final String EXTENSION_GC2 = "gc2";
    private static final double LOD_DETAIL_BASE = 100.;
    private static final int DECIMAL_PLACE = 3;
    /**
     * Holds LODMediator1 instances only (raw list, cast on every read); insertion order is the
     * order in which mediators are loaded, painted and queried, and decides which result wins in
     * processTinTinBoundary.
     */
    private ArrayList arrayListLodMediator1 = new ArrayList(10);
    /**
     * Starts at 30, but setLodDetail replaces it with a power of two; the value is passed
     * unchanged to LODMediator1.processDisplay and processPaint2D.
     */
    private double ratioLodDetail = 30.;
    /**
     * Volatile so the unsynchronized check in processDisplay0 sees a value written by the
     * background loading thread; set to true only inside the synchronized block of processDisplay1
     * and cleared in its finally block.
     */
    private volatile boolean loading;
    private AppMediator appMediator;
    /** LODSectionProcess が3Dに一時表示している断面線 */
    private BranchGroup sectionGroup;

    // ////////////////////////////////////////////////////////////
    // // Constructor
    // ////////////////////////////////////////////////////////////
    public LODMediator0(AppMediator appMediator) {
        this.appMediator = appMediator;
    }

    // ////////////////////////////////////////////////////////////
    // // Instance method
    // ////////////////////////////////////////////////////////////
    void addLodMediator1(LODMediator1 lodMediator1) {
        arrayListLodMediator1.add(lodMediator1);
    }

    /**
     * Returns without loading when the view is not 3D, a load is already running or no mediator is
     * registered; each call that passes these checks starts a new thread, so the caller never
     * waits for the load.
     */
    public void processDisplay0(final Point3d point3d) {
        if (!appMediator.isView3D()) return;

        if (loading) return;
        if (arrayListLodMediator1.isEmpty()) return;

        // load on a background thread
        Runnable r = new Runnable() {
            public void run() {
                processDisplay1(point3d);
            }
        };
        new Thread(r).start();
    }

    private void processDisplay1(Point3d point3d) {
        // Two threads can both pass the unlocked check in processDisplay0; this test-and-set under
        // the lock lets only the first one load. The early return sits before the try, so the
        // losing thread does not run the finally block and cannot clear the flag owned by the
        // running load.
        synchronized (this) {
            if (loading) return;
            loading = true;
        }
        try {
            LandFrame landFrame = appMediator.getLandFrame();
            Transform3D worldToScreen = appMediator.getTrunkScene().getWorldToScreen();
            landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            appMediator.messageToStatusbar("loading...");

            int size = arrayListLodMediator1.size();
            // When memory is low every mediator frees data first with freeMemory(false), so the
            // following loads have room; the three loops run in order free, load for the current
            // viewpoint, then freeMemory(true) on all mediators.
            if (!MemoryUtil.hasEnoughMemory()) {
                for (int i = 0; i < size; ++i) {
                    LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
                    lodMediator1.freeMemory(false);
                }
            }

            for (int i = 0; i < size; ++i) {
                LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
                lodMediator1.processDisplay(point3d, worldToScreen, ratioLodDetail);
            }

            for (int i = 0; i < size; ++i) {
                LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
                lodMediator1.freeMemory(true);
            }

            // Each mediator adds its counts into this shared array, one slot per level (slot i is
            // reported as level i+1), so the totals cover all mediators together.
            int[] loadCount = new int[100];
            StringBuffer buff = new StringBuffer("load ");
            for (int i = 0; i < size; ++i) {
                LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
                lodMediator1.getLoadCount(loadCount);
                // gc1 load status
                LODDataGc1 lodDataGc1 = lodMediator1.getLodDataGc1();
                // gc1 load status strings are appended directly after "load ", before the level
                // summary.
                if (lodDataGc1 != null) buff.append(lodDataGc1.getLoadStatus());
            }
            StringBuffer res = new StringBuffer();
            int total = 0;
            // Stops at the first zero slot, so levels after a gap are neither listed nor summed;
            // for counts {5,3,0,2} the result is " sum=8,1=5,2=3".
            for (int i = 0; i < loadCount.length; ++i) {
                if (loadCount[i] != 0) {
                    res.append("," + (i + 1) + "=" + loadCount[i]);
                    total += loadCount[i];
                } else {
                    break;
                }
            }
            // The sum is known only after the loop, so it is inserted in front of the per-level
            // list.
            res.insert(0, " sum=" + total);
            buff.append(res);

            // memory status
            Runtime runtime = Runtime.getRuntime();
            // Dividing by 1.048576E06 (1024 × 1024) turns bytes into megabytes; the used figure is
            // total minus free, truncated to an int.
            double total_f = runtime.totalMemory() / 1.048576E06;
            double total_free = runtime.freeMemory() / 1.048576E06;
            buff.append(" memory use=" + (int)(total_f - total_free) + " free=" + (int)total_free + " total=" + (int)total_f + " max="
                    + (int)(runtime.maxMemory() / 1.048576E06) + " MB");

            appMediator.messageToStatusbar(buff.toString());
            appMediator.updateMemoryStatus();
        } catch (OutOfMemoryError e) {
            ErrorLog.println("LODMediator0::processDisplay1 OutOfMemoryError");

            // free memory
            int size = arrayListLodMediator1.size();
            for (int i = 0; i < size; ++i) {
                LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
                lodMediator1.freeMemory(false);
                LODDataGc1 lodDataGc1 = lodMediator1.getLodDataGc1();
                if (lodDataGc1 != null) lodDataGc1.freeMemory();
            }
        } finally {
            // Runs after success or error, so the wait cursor is always restored and the loading
            // flag is always cleared by the thread that set it.
            appMediator.getLandFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            loading = false;
        }
    }

    /**
     * Releases both the mediator data and its gc1 data for every mediator, the same cleanup used
     * after an OutOfMemoryError.
     */
    public void freeMemory() {
        int size = arrayListLodMediator1.size();
        for (int i = 0; i < size; ++i) {
            LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
            lodMediator1.freeMemory(false);
            LODDataGc1 lodDataGc1 = lodMediator1.getLodDataGc1();
            if (lodDataGc1 != null) lodDataGc1.freeMemory();
        }
    }

    /**
     * Each mediator widens the given box in place, so the caller gets the union of all data
     * extents.
     */
    public void expandDataBox(Rect3d dataBox) {
        int size = arrayListLodMediator1.size();
        for (int i = 0; i < size; ++i) {
            LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
            lodMediator1.expandDataBox(dataBox);
        }
    }

    public int size() {
        return arrayListLodMediator1.size();
    }

    BranchGroup getSectionGroup() {
        return sectionGroup;
    }

    void setSectionGroup(BranchGroup sectionGroup) {
        this.sectionGroup = sectionGroup;
    }

    void closeLodDataGc1(LODDataGc1 lodDataGc1) {
        Chk.wrt("LODMediator0::closeLodDataGc1 invoked");
    }

    /**
     * detail is used as a base-2 exponent: detail 5 gives a ratio of 32. An unchanged ratio
     * returns before any redraw. In 3D the reload goes through processDisplay0 and is skipped if a
     * load is already running; otherwise the 2D view is redrawn.
     */
    public void setLodDetail(int detail) {
        double ratio = Math.pow(2., detail);
        if (ratio == ratioLodDetail) return;
        ratioLodDetail = ratio;

        if (appMediator.isView3D()) {
            Point3d viewPosition = appMediator.getReferencePoint(0);
            processDisplay0(viewPosition);
        } else {
            appMediator.draw2D();
        }
    }

    // 断面処理
    public int processSection(int count, double[] startPointArray, double[] endPointArray, PolylineProcessable polylineProcessable){
        int sectionCount = 0;
        int size = arrayListLodMediator1.size();
        for(int i=0;i<size;++i){
            LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
            int senctionCnt = lodMediator1.processSection(count, startPointArray, endPointArray, polylineProcessable);
            sectionCount += senctionCnt;
        }
        return sectionCount;
    }

    /**
     * The fixed tool entries come first; each optional group, chosen by an OptOpt flag or hasSim,
     * is preceded by a separator. menu2d is not read here.
     */
    public static JMenu createMenuTool(boolean menu2d, AppMediator appMediator, boolean hasSim) {
        JMenu menuTool = new JMenu("ツール");
        menuTool.add(new SHPQueryValueAction("シェープ 地物リストアップ", appMediator));
        menuTool.add(new SHPBillboardAction(true, "シェープ ラベル表示", appMediator));

        menuTool.addSeparator();
        menuTool.add(new LODDataNodeAction("参照点の傾斜と標高差", appMediator));
        menuTool.add(new LODDataNodeAction("ポリラインによる断面", appMediator));
        menuTool.add(new LODPolygonVolume1Action(appMediator));
        menuTool.add(new LODDataNodeAction("ポリゴン内の堆積・侵食", appMediator));

        if (OptOpt.optionSaveSection()){
            menuTool.addSeparator();
            menuTool.add(new LODSectionSaveAction(true, appMediator));
        }

        if (OptOpt.optionCecnetCoJp()) {
            menuTool.addSeparator();
            menuTool.add(new LODVisibleCheckAction(true, appMediator));
            menuTool.add(new LODVisibleCheck2Action(appMediator));
        }

        if (OptOpt.optionHokkaiJp()) {
            menuTool.addSeparator();
            menuTool.add(new DEMDiffElevFromDemAction(appMediator));
            menuTool.add(new FGDBldADemToShpAction(true, appMediator));
        }

        if (hasSim) {
            menuTool.addSeparator();
            menuTool.add(new ContourCreateSaveAction(appMediator));
            menuTool.add(new DMDiffPoint2LodAction(appMediator));
            menuTool.add(new DMDiffPoly2LodAction(appMediator));
        }
        return menuTool;
    }

    public static JMenu createMenuCreate(AppMediator appMediator) {
        JMenu menuCreate = new JMenu("LODデータ作成");
        menuCreate.add(new LODConvertPoint2SimAction(true, appMediator));
        menuCreate.add(new LODConvertSheet2PntAction(true, appMediator));
        menuCreate.add(new LODConvertPnt2LodAction(true, appMediator));
        menuCreate.add(new LODConvertLod2DiffAction(appMediator));
        return menuCreate;
    }
    
    public static JMenu createMenuAnalyze(AppMediator appMediator) {
        JMenu menuAnalyze = new JMenu("LODデータ解析");
        menuAnalyze.add(new LODDataNodeAction("点の密度(矩形別)", appMediator));
        menuAnalyze.add(new LODDataNodeAction("点の密度(ポリゴン内)", appMediator));
        menuAnalyze.add(new LODSimDifferenceAction(appMediator));
        return menuAnalyze;
    }
    
    public static JMenu createMenuFile3D(AppMediator appMediator) {
        JMenu menuFile3D = new JMenu("ファイル3次元化");
        menuFile3D.add(new SHPTo3DAction(appMediator));
        return menuFile3D;
    }

    /**
     * Returns null rather than an empty array when no mediator is registered, so callers must
     * check for null; the array is a snapshot and later additions do not appear in it.
     */
    public LODMediator1[] getLodMediator1() {
        int size = arrayListLodMediator1.size();
        if (size == 0) return null;

        LODMediator1[] lodMediator1 = new LODMediator1[size];
        for (int i = 0; i < size; ++i) {
            lodMediator1[i] = (LODMediator1)arrayListLodMediator1.get(i);
        }
        return lodMediator1;
    }

    public void processAltitudeDifference(Point3d viewPoint3d) {
        LODDataNodeAction.processAltitudeDifference(viewPoint3d, this, appMediator);
    }

    /**
     * Removes only the first mediator whose node name equals name (compareTo returns 0). It tears
     * down that mediator with the data manager's tree model before removing it from the list and
     * returns at once, so the index shift after removal does not matter. It logs when the list is
     * empty or no name matches.
     */
    public void deleteLodMediator1(String name) {
        int size = arrayListLodMediator1.size();
        if (size == 0) {
            ErrorLog.println("LODMediator0::deleteLodMediator1 zero size");
            return;
        }

        for (int i = 0; i < size; ++i) {
            LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
            if (lodMediator1.getNodeName().compareTo(name) == 0) {
                lodMediator1.tearDown(appMediator.getDataManager().getDefaultTreeModel());
                arrayListLodMediator1.remove(i);
                return;
            }
        }
        // not found
        ErrorLog.println("LODMediator0::deleteLodMediator1 fail");
    }

    // TextureMode
    public void processPaint2D(boolean flagTexture, boolean flagLabel, Rect2d paintRect, ColorSetting2D colorSetting2D, double[][] projection, Graphics2D g2, ScrollViewToWorld sc2w, ImageObserver imgOptr) {
        // The font is set once for all mediators before the loop. A mediator is painted when
        // texture is requested and it has one, or whenever labels are requested.
        if (flagLabel) g2.setFont(new Font("DialogInput", Font.PLAIN, 12));
        LODMediator1 lodMediator1;
        int size = arrayListLodMediator1.size();
        for (int i = 0; i < size; ++i) {
            lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
            if ((flagTexture && lodMediator1.hasTexture()) || flagLabel) {
                lodMediator1.processPaint2D(flagTexture, flagLabel, paintRect, colorSetting2D, projection, ratioLodDetail, g2, sc2w, imgOptr);
            }
        }
    }

    public boolean hasTin() {
        int size = arrayListLodMediator1.size();
        for (int i = 0; i < size; ++i) {
            LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
            if (lodMediator1.hasTin()) { return true; }
        }
        return false;
    }

    /**
     * Writes into point3d.z the highest altitude among mediators that have a TIN (only visible
     * TINs when flagSelected is true), and returns whether any gave one. The first hit sets z and
     * later hits replace it only if higher: hits of 12.5 and 15.0 leave z = 15.0. If none
     * succeeds, z is left as passed in.
     */
    public boolean getAltitude(Point3d point3d, boolean flagSelected) {
        boolean retval = false;
        int size = arrayListLodMediator1.size();
        for (int i = 0; i < size; ++i) {
            LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
            if ((lodMediator1.hasTin()) && (!flagSelected || (flagSelected && lodMediator1.isVisibleTin()))) {
                // A fresh point per mediator, so a failed or partial lookup cannot change the
                // caller's point; -999 is the starting z before the lookup.
                Point3d tmpPoint3d = new Point3d(point3d.x, point3d.y, -999.);
                if (lodMediator1.getAltitude(tmpPoint3d, false)) {
                    if (retval) {
                        if (tmpPoint3d.z > point3d.z) {
                            point3d.z = tmpPoint3d.z; // 最大値に設定
                        }
                    } else {
                        point3d.z = tmpPoint3d.z;
                    }
                    retval = true;
                }
            }
        }
        return retval;
    }
    
    /**
     * Returns null when control is true or no TIN mediator gives an altitude. Otherwise it returns
     * a new point at (x, y) holding the highest altitude found, chosen the same way as in
     * getAltitude but over every TIN regardless of visibility.
     */
    public Point3d processPick(double x, double y, double velocity, boolean control) {
        Point3d pickPoint3D = null;
        if (!control) {
            int size = arrayListLodMediator1.size();
            for (int i = 0; i < size; ++i) {
                LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
                if (lodMediator1.hasTin()) {
                    Point3d tmpPoint3D = new Point3d(x, y, 0.);
                    if (lodMediator1.getAltitude(tmpPoint3D, false)) {
                        if (pickPoint3D == null) {
                            pickPoint3D = tmpPoint3D;
                        } else {
                            if (tmpPoint3D.z > pickPoint3D.z) {                            
                                pickPoint3D = tmpPoint3D;
                            }
                        }
                    }
                }
            }
        }
        return pickPoint3D;
    }

    /**
     * Returns the first non-null result in list order, so later mediators are not asked once one
     * answers; null means no mediator produced a boundary.
     */
    public Polyline3d[] processTinTinBoundary(TriPointTile tp0, boolean onlyBoundary, boolean done2) {
        int size = arrayListLodMediator1.size();
        for (int i = 0; i < size; ++i) {
            LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
            Polyline3d[] polyline3ds = lodMediator1.processTinTinBoundary(tp0, onlyBoundary, done2);
            if (polyline3ds != null) { return polyline3ds; }
        }
        Chk.wrt("LODMediator0::processTinTinBoundary return null");
        return null;
    }

    /**
     * Forwards the cache release to every mediator and writes a trace message first.
     */
    public void freeTriPointCache() {
        Chk.wrt("LODMediator0::freeTriPointCache called");
        int size = arrayListLodMediator1.size();
        for (int i = 0; i < size; ++i) {
            LODMediator1 lodMediator1 = (LODMediator1)arrayListLodMediator1.get(i);
            lodMediator1.freeTriPointCache();
        }
    }
}
