/*
 * Builds contour polylines from TIN triangle .txt files and writes them for each map sheet as
 * .dxf, .shp or both, recording each saved sheet's extent in a confirm list. The dialog is created
 * or refreshed by processDialog or processDialogForBatch and must exist before process00, because
 * every later step reads its settings from it. Control runs from process00 to process04, which
 * picks one of two modes. Whole mode (process10/11) reads every triangle, builds contours once and
 * clips them per sheet; sheet mode (process20/21) reads only the matching files for each sheet,
 * then builds and clips. processCreateContour collects lines through the addPolyline callback into
 * a shared list, and the save methods give each line code 7101, 7102, 7105 or 7106.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.contour.ContourCreator;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineClipUtil;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TINTxtRectInfo;
import ixdefen.tin.TINTxtRectInfoUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action that is also the PolylineProcessable sink for contour creation: processCreateContour
 * passes this object to createContour, which hands lines back through addPolyline.
 */
public class TINTxtToContour2Action extends WelraTroAction
    implements PolylineProcessable

{
    private static final long serialVersionUID = 1L;
    /**
     * Passed to the superclass and used as the title of the dialog and of the missing-license
     * warning.
     */
    private final static String MENU_NAME =
        "TIN(.txt)から等高線作成(図郭別)";
    //
    private TINTxtToContour2Dialog tinTxtToContour2Dialog;
    //
    private ArrayList arrayListContour_private;

    //
    private final static String FIELD_NAME_CODE = "分類コード";
    /**
     * Field names shared by the shapefile schema and the setAttribute calls in processSaveShp, so
     * both must use these same constants.
     */
    private final static String FIELD_NAME_ALTI = "標高値";
    //
    private final static int FIELD_CODE_7101 = 7101;
    /**
     * Codes written to the code field: 7101 and 7105 for lines on a main interval, 7102 and 7106
     * for the rest, with 7105 and 7106 used when the line's first point is on the check tile.
     */
    private final static int FIELD_CODE_7102 = 7102;
    private final static int FIELD_CODE_7105 = 7105;
    private final static int FIELD_CODE_7106 = 7106;
    //
    private final static String LAYER_NAME_7101 = "7101";
    /**
     * One DXF layer per code, so a DXF line's layer carries the same classification as the
     * shapefile code field.
     */
    private final static String LAYER_NAME_7102 = "7102";
    private final static String LAYER_NAME_7105 = "7105";
    private final static String LAYER_NAME_7106 = "7106";
    /**
     * Hands the fixed menu name and the check-action flag to the superclass; the dialog is not
     * built here but on first use.
     */
    public TINTxtToContour2Action(boolean isCheckAction, AppMediator appMediator)
    {
        super(MENU_NAME, isCheckAction, appMediator);
    }
    //
    //
    private void processCheckLicense()
    {
        // 汎用的なライセンスチェック
        if (AppOpt.isLicenseOK())
        {
            // Only ever sets the flag; a failed check leaves hasLicense at whatever value it
            // already held.
            hasLicense = true;
        }
    }

    /**
     * Interactive entry point. It checks the license and warns if none is set. On first use it
     * builds the dialog (initialize, pack, center); afterwards it only re-initializes the same
     * instance. It then shows the dialog and returns true only when isOK reports confirmation, so
     * the run continues only in that case.
     */
    @Override
    public boolean processDialog()
    {
        processCheckLicense();
        if (!hasLicense)
        {
            appMediator.showWarningDialog(
                MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
        }
        super.measureInitialize();

        //
        String className = Util.getClassName();
        //
        LandFrame landFrame = appMediator.getLandFrame();
        //
        if (tinTxtToContour2Dialog == null)
        {
            tinTxtToContour2Dialog = new
                TINTxtToContour2Dialog(
                MENU_NAME, className, null, appMediator);
            tinTxtToContour2Dialog.initialize();
            tinTxtToContour2Dialog.pack();
            //
            tinTxtToContour2Dialog.setLocationToCenter(landFrame);
        }
        else
        {
            tinTxtToContour2Dialog.initialize();
        }
        //
        tinTxtToContour2Dialog.setVisible(true);
        //
        if (!tinTxtToContour2Dialog.isOK())
        {
            return false;
        }
        return true;
    }

    /**
     * Batch entry point: prepares the same dialog without showing it or warning about the license.
     * csvFileDefault goes to the constructor on first use, or to updateIni before initialize when
     * the dialog already exists.
     */
    public void processDialogForBatch(File csvFileDefault, Reportable landReport)
    {
        processCheckLicense();
        //
        String className = Util.getClassName();
        //
        LandFrame landFrame = appMediator.getLandFrame();
        //
        if (tinTxtToContour2Dialog == null)
        {
            tinTxtToContour2Dialog = new
                TINTxtToContour2Dialog(
                MENU_NAME, className, csvFileDefault, appMediator);
            tinTxtToContour2Dialog.initialize();
            tinTxtToContour2Dialog.pack();
            //
            tinTxtToContour2Dialog.setLocationToCenter(landFrame);
        }
        else
        {
            tinTxtToContour2Dialog.updateIni(true, csvFileDefault);
            tinTxtToContour2Dialog.initialize();
        }
    }

    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoConfirm, Rect3d rect)
    {
        // Always returns true, so the caller continues even when a later step stopped early with
        // only a warning.
        process01(checkInfo, checkInfoConfirm, rect);
        //処理を継続してもよい場合は、return trueすること
        return true;
    }

    private void process01(CheckInfo checkInfo, CheckInfo checkInfoConfirm, Rect3d rect)
    {
        if (!hasLicense)
        {
            landReport.report(Reportable.WARNING,
                              menuName + " - ライセンスが設定されていません");
        }
        process02(checkInfo, checkInfoConfirm, rect);
    }

    private void process02(CheckInfo checkInfo, CheckInfo checkInfoConfirm, Rect3d rect)
    {
        boolean isProcessWhole = tinTxtToContour2Dialog.isProcessWhole();
        boolean isProcessSheet = tinTxtToContour2Dialog.isProcessSheet();
        landReport.report(Reportable.REPORT, "作成方法 : 全体 = " + isProcessWhole);
        landReport.report(Reportable.REPORT, "作成方法 : 図郭 = " + isProcessSheet);

        //
        double offsetFromSheet = tinTxtToContour2Dialog.getOffsetFromSheet(landReport);
        // A negative offset stops the whole run before any input folder is checked; process21
        // reads the same value again for each sheet.
        if (offsetFromSheet < 0)
        {
            return;
        }
        landReport.report(Reportable.REPORT,
                          "図郭からのオフセット = " + offsetFromSheet);
        //
        double stepDouble = tinTxtToContour2Dialog.getStepDouble();
        landReport.report(Reportable.REPORT,
                          "主曲線の主曲線の間隔 = " + stepDouble);
        //
        int coordSystemNumber = tinTxtToContour2Dialog.getCoordSystemNumber();
        landReport.report(Reportable.REPORT,
                          "平面直角座標系 = " + coordSystemNumber);
        //
        int mapLevel = tinTxtToContour2Dialog.getMapLevel();
        landReport.report(Reportable.REPORT,
                          "地図情報レベル = " + mapLevel);
        //
        process03(checkInfo, checkInfoConfirm, rect);
    }

    private void process03(CheckInfo checkInfo, CheckInfo checkInfoConfirm, Rect3d rect)
    {
        // This holds the input folder of .txt files; it must exist, be a directory and contain at
        // least one .txt file.
        String saveDxf = tinTxtToContour2Dialog.getOpenTxt();
        if (saveDxf == null || saveDxf.length() == 0)
        {
            landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
            return;
        }
        //
        File saveDxfFileDir = new File(saveDxf);
        if (!saveDxfFileDir.exists())
        {
            landReport.report(Reportable.WARNING, saveDxf + "フォルダがありません");
            return;
        }
        //
        if (!saveDxfFileDir.isDirectory())
        {
            landReport.report(Reportable.WARNING, saveDxf + " フォルダではありません");
            return;
        }
        File[] fileArrayTxt = TXTFileUtil.listupTxtFiles(saveDxfFileDir, landReport);
        if (fileArrayTxt == null || fileArrayTxt.length == 0)
        {
            landReport.report(Reportable.WARNING, saveDxf + " フォルダに.txtファイルがありません");
            return;
        }
        //
        File saveDxfDir = null;
        // Each output folder is optional. An empty setting leaves it null, and that format is
        // skipped in process11 and process21. A named folder that does not exist aborts the run.
        // With both settings empty, sheets are still processed and counted but no file is written.
        String saveDxf114 = tinTxtToContour2Dialog.getSaveDxf();
        if (saveDxf114 != null && saveDxf114.length() > 0)
        {
            saveDxfDir = new File(saveDxf114);
            if (!saveDxfDir.exists())
            {
                landReport.report(
                    Reportable.WARNING, saveDxf114 + " DXF出力フォルダがありません");
                return;
            }
        }
        File saveShpDir = null;
        String saveShp115 = tinTxtToContour2Dialog.getSaveShp();
        if (saveShp115 != null && saveShp115.length() > 0)
        {
            saveShpDir = new File(saveShp115);
            if (!saveShpDir.exists())
            {
                landReport.report(
                    Reportable.WARNING, saveShp115 + " DXF出力フォルダがありません");
                return;
            }
        }
        //
        Rect3d rect3d = new Rect3d();
        process04(saveDxfFileDir, fileArrayTxt, saveDxfDir, saveShpDir,
                  checkInfo, checkInfoConfirm, rect3d);
        return;
    }

    private void process04(File saveDxfFileDir, File[] fileArrayTxt,
                           File saveDxfDir, File saveShpDir,
                           CheckInfo checkInfo, CheckInfo checkInfoConfirm,
                           Rect3d rect3d)
    {
        int mainInterval = 0;
        int subInterval = 0;

        // The main interval is always five times the sub interval. For example, the first choice
        // gives 500 and 100. Because the save methods compare elevation times 1000, that means a
        // main line every 0.5 and a sub line every 0.1 elevation units. An unmatched choice falls
        // through to 100000/20000. Keep this chain in step with the one in processCreateContour.
        if (tinTxtToContour2Dialog.isStep00100())
        {
            mainInterval = 500;
            subInterval = 100;
        }
        else
        if (tinTxtToContour2Dialog.isStep00200())
        {
            mainInterval = 1000;
            subInterval = 200;
        }
        else
        if (tinTxtToContour2Dialog.isStep00500())
        {
            mainInterval = 2500;
            subInterval = 500;
        }
        else
        if (tinTxtToContour2Dialog.isStep01000())
        {
            mainInterval = 5000;
            subInterval = 1000;
        }
        else
        if (tinTxtToContour2Dialog.isStep02000())
        {
            mainInterval = 10000;
            subInterval = 2000;
        }
        else
        if (tinTxtToContour2Dialog.isStep05000())
        {
            mainInterval = 25000;
            subInterval = 5000;
        }
        else
        if (tinTxtToContour2Dialog.isStep10000())
        {
            mainInterval = 50000;
            subInterval = 10000;
        }
        else
        {
            mainInterval = 100000;
            subInterval = 20000;
        }
        appMediator.showReportLastRow();
        appMediator.updateMemoryStatus();
        boolean isProcessWhole = tinTxtToContour2Dialog.isProcessWhole();
        boolean isProcessSheet = tinTxtToContour2Dialog.isProcessSheet();
        // Whole mode wins if both flags are set; with neither set only an error line is logged and
        // nothing is processed.
        if (isProcessWhole)
        {
            process10(saveDxfFileDir, fileArrayTxt, mainInterval, subInterval,
                      saveDxfDir, saveShpDir,
                      checkInfo, checkInfoConfirm, rect3d);
        }
        else
        if (isProcessSheet)
        {
            process20(saveDxfFileDir, fileArrayTxt, mainInterval, subInterval,
                      saveDxfDir, saveShpDir,
                      checkInfo, checkInfoConfirm, rect3d);
        }
        else
        {
            ErrorLog.println("TINTxtToContour2Action::process04 unknown");
        }
    }

    private void process10(File saveDxfFileDir, File[] fileArrayTxt,
                          int mainInterval, int subInterval,
                          File saveDxfDir, File saveShpDir,
                          CheckInfo checkInfo, CheckInfo checkInfoConfirm, Rect3d rect)
    {
        measureString0 = "TIN(.txt)全体をリード";
        landReport.report(Reportable.REPORT, "TIN(.txt)の全体をリード...");
        // Loads every triangle from all files into one array, so this mode holds the whole TIN in
        // memory at once.
        TriPoint[] triPointArray = TINTxtReaderUtil.
            createTriPointArray(fileArrayTxt, this, landReport);
        if (triPointArray == null)
        {
            landReport.report(Reportable.WARNING, saveDxfFileDir.getAbsolutePath() + " TINの三角形が取得できません");
            return;
        }
        landReport.report(Reportable.REPORT, "TIN(.txt)の三角形の総数 = " + Fmt.insertComma(triPointArray.length));
        //
        appMediator.showReportLastRow();
        appMediator.updateMemoryStatus();
        //
        super.measureResetStringAndCount();
        measureString0 = "TINの三角形の検索構造を作成 三角形の総数 = " +
            Fmt.insertComma(triPointArray.length);
        //
        TriPointTile triPointTileDem = TriPointTile.
            createTriPointTile(triPointArray);
        //
        appMediator.showReportLastRow();
        appMediator.updateMemoryStatus();
        //
        // TriPointTileから等高線を作成
        CheckSegmentTile[] checkSegmentTileArray = new CheckSegmentTile[1];
        Polyline3d[] polyline3d0 =
            processCreateContour(triPointTileDem, checkSegmentTileArray, checkInfo);
        if (polyline3d0 == null)
        {
            return;
        }
        Chk.wrt("TINTxtToContour2Action::process10 polyline3d0.length = " + Fmt.insertComma(polyline3d0.length));
        //
        Rect3d rect30 = new Rect3d();
        rect30.expand(triPointArray);
        Rect2d rect2d = new Rect2d(
            rect30.minX, rect30.minY,
            rect30.maxX, rect30.maxY);
        //
        int coordSystemNumber = tinTxtToContour2Dialog.getCoordSystemNumber();
        int mapLevel = tinTxtToContour2Dialog.getMapLevel();
        // Detail mode is fixed off here; only the four-split option comes from the dialog.
        boolean mapLevel2500Detail = false;
        boolean mapLevel2500Four = this.tinTxtToContour2Dialog.getMapLevel2500Four();
        //
        ArrayList nameList = new ArrayList(100);
        ArrayList rectList = new ArrayList(100);
        // calcSheetRect fills nameList and rectList in parallel and returns their size, so index
        // ii pairs a sheet name with its rectangle.
        int sheetSize = SheetUtil.calcSheetRect(coordSystemNumber, mapLevel,
            mapLevel2500Four,
            mapLevel2500Detail,
            rect30.minX, rect30.minY, rect30.maxX, rect30.maxY,
            nameList, rectList,
            landReport);
        //
        if (sheetSize == 0)
        {
            landReport.report(Reportable.WARNING, "TINの範囲から平面直角座標系の図郭が特定できません");
            return;
        }
        appMediator.showReportLastRow();
        Chk.wrt("TINTxtToContour2Action::process10 sheet size=" + sheetSize);
        int sheetFileCount = 0;
        this.measureCountAll = sheetSize;
        for (int ii = 0; ii < sheetSize; ii++)
        {
            String sheetName = (String) nameList.get(ii);
            Rect2d sheetRect= (Rect2d) rectList.get(ii);
            // Progress fields of the superclass: current index, total count and a label such as "3
            // / 12 name".
            measureCountCurrent = ii;
            measureString0 = (ii + 1) + " / " + sheetSize + " " + sheetName;
            boolean result = process11(polyline3d0, sheetName, sheetRect,
                mainInterval, subInterval, checkSegmentTileArray[0],
                saveDxfDir, saveShpDir,
                checkInfo, checkInfoConfirm);
            // Cancel is checked after each sheet finishes. A cancelled run returns without
            // reporting the saved-sheet count.
            if (measureCanceled)
            {
                return;
            }
            //
            if (result)
            {
                sheetFileCount++;
            }
            //
            appMediator.showReportLastRow();
            appMediator.updateMemoryStatus();
            // Asks for garbage collection between sheets, since each sheet allocates clipped
            // arrays and file data.
            System.gc();
        }
        landReport.report(Reportable.REPORT, "保存した図郭数 = " + Fmt.insertComma(sheetFileCount));
    }

    /**
     * Clips the shared contours to one sheet rectangle, writes each enabled format named after the
     * sheet, and adds the clipped lines' bounding box to the confirm list. Returns false only when
     * no line lies inside the sheet, so that sheet gets no file and is not counted.
     */
    private boolean process11(Polyline3d[] polyline3dArrayClip, String sheetName, Rect2d sheetRect,
        int mainInterval, int subInterval,
        CheckSegmentTile checkTIN,
        File saveDxfDir, File saveShpDir,
        CheckInfo checkInfo, CheckInfo checkInfoConfirm)
    {
        //
        // 等高線をクリップ
        Polyline3d[] polyline3dArray = PolylineClipUtil.
            getInsidePolyline(polyline3dArrayClip, sheetRect);
        //
        if (polyline3dArray == null || polyline3dArray.length == 0)
        {
            return false;
        }
        Chk.wrt("TINTxtToContour2Action::process11 polyline3d0.length = " + Fmt.insertComma(polyline3dArrayClip.length));
        Chk.wrt("TINTxtToContour2Action::process11 polyline3d1.length = " + Fmt.insertComma(polyline3dArray.length));
        //
        // 図郭内
        //
        // .dxf保存
        if (saveDxfDir != null)
        {
            File saveDxfFile = new File(saveDxfDir, sheetName + ".dxf");
            processSaveDxf(
               saveDxfFile, mainInterval, polyline3dArray, checkTIN);
        }
        // .shp保存
        if (saveShpDir != null)
        {
            File saveShpFile = new File(saveShpDir, sheetName + ".shp");
            processSaveShp(
                saveShpFile, mainInterval, polyline3dArray, checkTIN);
        }
        //
        Rect3d chkContourRect = new Rect3d();
        chkContourRect.expand(polyline3dArray);
        // Box and center point of the clipped lines locate this sheet's confirm entry.
        Polyline3d polyline3dRect = chkContourRect.createPolyline3dBox1();
        Point3d point3dC = chkContourRect.createPoint3d();
        String text = sheetName + " 等高線の本数=" + Fmt.insertComma(polyline3dArray.length);
        consecutiveConfirm++;
        checkInfoConfirm.addInfo(
            consecutiveChecked,
            text, polyline3dRect, point3dC, polyline3dRect);
        return true;
    }

    /**
     * Sheet mode. It first reads only each .txt file's extent, not its triangles, and merges these
     * into one total extent, which is also added into rect. It derives the sheets from that
     * extent, then builds each sheet on its own in process21, reading triangles for one sheet at a
     * time.
     */
    private void process20(File saveDxfFileDir, File[] fileArrayTxt,
                           int mainInterval, int subInterval,
                           File saveDxfDir, File saveShpDir,
                           CheckInfo checkInfo, CheckInfo checkInfoConfirm, Rect3d rect)
    {
        // TIN(.txt)の全体範囲を取得
        measureString0 = "TIN(.txt)全体の範囲を取得";
        landReport.report(Reportable.REPORT, "TIN(.txt)の範囲を調べる...");
        TINTxtRectInfo[] tinTxtRectInfoArray0 = TINTxtReaderUtil.
            createTinTxtReaderInfo(saveDxfFileDir, this,
                                   appMediator.getLandFrame(),
                                   "TIN(.txt)全体の範囲を取得",
                                   landReport, true);
        // Cancel is checked after the extent scan and again after merging, since both can take
        // long on many files.
        if (measureCanceled)
        {
            return;
        }
        if (tinTxtRectInfoArray0 == null)
        {
            return;
        }
        Rect3d rect3d0 = TINTxtRectInfoUtil.getRect3d(tinTxtRectInfoArray0);
        if (measureCanceled)
        {
            return;
        }
        // A null or invalid merged extent stops the run before any sheet is computed.
        if (rect3d0 == null || !rect3d0.isValid())
        {
            landReport.report(Reportable.WARNING, "TIN(.txt)ファイルの三角ポリゴン全体の範囲が取得できません");
            return;
        }
        landReport.report(Reportable.REPORT, "TINの.txt全体の三角ポリゴンの範囲　東西 " + Fmt.fmt(rect3d0.minX, 3) + " , " + Fmt.fmt(rect3d0.maxX, 3));
        landReport.report(Reportable.REPORT, "TINの.txt全体の三角ポリゴンの範囲　南北 " + Fmt.fmt(rect3d0.minY, 3) + " , " + Fmt.fmt(rect3d0.maxY, 3));
        landReport.report(Reportable.REPORT, "TINの.txt全体の三角ポリゴンの範囲　標高 " + Fmt.fmt(rect3d0.minZ, 3) + " , " + Fmt.fmt(rect3d0.maxZ, 3));
        landReport.report(Reportable.REPORT, "TINの.txt全体の三角ポリゴンの範囲　東西 " + Fmt.fmt(rect3d0.maxX - rect3d0.minX, 3));
        landReport.report(Reportable.REPORT, "TINの.txt全体の三角ポリゴンの範囲　南北 " + Fmt.fmt(rect3d0.maxY - rect3d0.minY, 3));
        landReport.report(Reportable.REPORT, "TINの.txt全体の三角ポリゴンの範囲　標高 " + Fmt.fmt(rect3d0.maxZ - rect3d0.minZ, 3));
        appMediator.updateMemoryStatus();
        appMediator.showReportLastRow();
        rect.expand(rect3d0);
        //
        int coordSystemNumber = tinTxtToContour2Dialog.getCoordSystemNumber();
        int mapLevel = tinTxtToContour2Dialog.getMapLevel();
        boolean mapLevel2500Detail = false;
        boolean mapLevel2500Four = this.tinTxtToContour2Dialog.getMapLevel2500Four();
        //
        ArrayList nameList = new ArrayList(100);
        ArrayList rectList = new ArrayList(100);
        int sheetSize = SheetUtil.calcSheetRect(coordSystemNumber, mapLevel,
            mapLevel2500Four,
            mapLevel2500Detail,
            rect3d0.minX, rect3d0.minY, rect3d0.maxX, rect3d0.maxY,
            nameList, rectList,
            landReport);
        //
        if (sheetSize == 0)
        {
            landReport.report(Reportable.WARNING, "TINの範囲から平面直角座標系の図郭が特定できません");
            return;
        }
        appMediator.showReportLastRow();
        Chk.wrt("TINTxtToContour2Action::process20 sheet size=" + sheetSize);
        int sheetFileCount = 0;
        this.measureCountAll = sheetSize;
        for (int ii = 0; ii < sheetSize; ii++)
        {
            String sheetName = (String) nameList.get(ii);
            Rect2d sheetRect= (Rect2d) rectList.get(ii);
            //
            measureCountCurrent = ii;
            measureString0 = (ii + 1) + " / " + sheetSize + " " + sheetName;
            boolean result = process21(fileArrayTxt,
                tinTxtRectInfoArray0,
                sheetName, sheetRect,
                mainInterval, subInterval, saveDxfDir, saveShpDir,
                checkInfo, checkInfoConfirm);
            if (measureCanceled)
            {
                return;
            }
            //
            if (result)
            {
                sheetFileCount++;
            }
            //
            appMediator.showReportLastRow();
            appMediator.updateMemoryStatus();
            System.gc();
        }
        landReport.report(Reportable.REPORT, "保存した図郭数 = " + Fmt.insertComma(sheetFileCount));
    }

    /**
     * Builds one sheet from scratch. Contours are traced over triangles read for the sheet
     * rectangle widened by the offset, then clipped back to the exact sheet, so lines near the
     * edge are computed with triangles beyond it. Returns false when no file is selected, no
     * triangle is read, creation fails or nothing remains after clipping.
     */
    private boolean process21(
        File[] fileArrayTxt, TINTxtRectInfo[] tinTxtRectInfoArray0,
        String sheetName, Rect2d sheetRect,
        int mainInterval, int subInterval, File saveDxfDir, File saveShpDir,
        CheckInfo checkInfo, CheckInfo checkInfoConfirm)
    {
        // リードする 等高線を作成
        double offsetFromSheet = tinTxtToContour2Dialog.getOffsetFromSheet(landReport);
        // 図郭をオフセット分だけ広げた範囲
        Rect2d sheetRectOffset = new Rect2d(
            sheetRect.minX - offsetFromSheet, sheetRect.minY - offsetFromSheet,
            sheetRect.maxX + offsetFromSheet, sheetRect.maxY + offsetFromSheet);
        //
        // 分割されたファイルを選択抽出
        TINTxtRectInfo[] tinTxtRectInfoArray = TINTxtRectInfoUtil
            .selectTinTxtRectInfo(tinTxtRectInfoArray0, sheetRectOffset);
        if (tinTxtRectInfoArray == null)
        {
            return false;
        }
        //
        TriPointTile triPointTileDem = TINTxtReader.createTriPointTile(
            TINTxtRectInfoUtil.getFile(tinTxtRectInfoArray),
            sheetRectOffset, this, landReport);
        if (triPointTileDem == null)
        {
            return false;
        }
        if (triPointTileDem.size() == 0)
        {
            Chk.wrt("TINTxtToContour2Action::process21 zero triPointTile.size()");
            return false;
        }
        Chk.wrt("TINTxtToContour2Action::process21 triPointTileDem size =\u3000" + triPointTileDem.size());

        Rect3d rectTriPointTile = new Rect3d();
        triPointTileDem.getRect3d(rectTriPointTile);
        Polyline3d polyline3dRect = rectTriPointTile.createPolyline3dBox1();
        Point3d point3dC = rectTriPointTile.createPoint3d();
        // Logs this sheet's triangle extent under a new consecutiveChecked id, which the confirm
        // entry below reuses.
        consecutiveChecked++;
        checkInfo.addInfo(consecutiveChecked,
            "TINの範囲(オフセット込み) " + sheetName,
            polyline3dRect, point3dC, polyline3dRect);
        // TriPointTileから等高線を作成
        CheckSegmentTile[] checkSegmentTileArray = new CheckSegmentTile[1];
        Polyline3d[] polyline3dArrayClip = processCreateContour(
            triPointTileDem, checkSegmentTileArray, checkInfo);
        if (polyline3dArrayClip == null)
        {
            return false;
        }
        Chk.wrt("TINTxtToContour2Action::process20 polyline3d0.length = "
            + Fmt.insertComma(polyline3dArrayClip.length));
        //
        // 等高線をクリップ
        Polyline3d[] polyline3dArray = PolylineClipUtil.
            getInsidePolyline(polyline3dArrayClip, sheetRect);
        //
        if (polyline3dArray == null || polyline3dArray.length == 0)
        {
            return false;
        }
        //
        // 図郭内
        //
        // .dxf保存
        if (saveDxfDir != null)
        {
            File saveDxfFile = new File(saveDxfDir, sheetName + ".dxf");
            processSaveDxf(
               saveDxfFile, mainInterval, polyline3dArray, checkSegmentTileArray[0]);
        }
        // .shp保存
        if (saveShpDir != null)
        {
            File saveShpFile = new File(saveShpDir, sheetName + ".shp");
            processSaveShp(
                saveShpFile, mainInterval, polyline3dArray, checkSegmentTileArray[0]);
        }
        //
        Rect3d chkContourRect = new Rect3d();
        chkContourRect.expand(polyline3dArray);
        Polyline3d polyline3dRect1 = chkContourRect.createPolyline3dBox1();
        Point3d point3dC1 = chkContourRect.createPoint3d();
        String text = sheetName + " 等高線の本数=" + Fmt.insertComma(polyline3dArray.length);
        consecutiveConfirm++;
        checkInfoConfirm.addInfo(
            consecutiveChecked,
            text, polyline3dRect1, point3dC1, polyline3dRect1);
        return true;
    }
    //
    @Override
	public void addPolyline(Polyline3d polyline3d, Object obj)
    {
        // Called back during createContour. Lines with fewer than two points are dropped. The
        // target list exists only while processCreateContour runs.
        if (polyline3d.size() < 2)
        {
            return;
        }
        arrayListContour_private.add(polyline3d);
    }

    /**
     * Writes one shapefile record per polyline. The code field is numeric, width 4, no decimals;
     * the elevation field is numeric, width 10, three decimals. A .prj for the dialog's coordinate
     * system is written only when the shapefile write succeeds.
     */
    private void processSaveShp(File saveShpFile,
        int mainInterval,
        Polyline3d[] polyline3dArray,
        CheckSegmentTile checkTIN)
    {
        String[] fieldNameArray = new String[2];
        char[] fieldTypeArray = new char[2];
        int[] fieldLengthArray = new int[2];
        int[] fieldDecimalArray = new int[2];
        //
        int[] widthArray = null;
        int[] alignArray = null;
        //
        int ii = 0;
        //
        fieldNameArray[ii] = FIELD_NAME_CODE;
        // 種類コード
        fieldTypeArray[ii] = 'N';
        fieldLengthArray[ii] = 4;
        fieldDecimalArray[ii] = 0;
        ii++;
        // 「標高値」
        fieldNameArray[ii] = FIELD_NAME_ALTI;
        fieldTypeArray[ii] = 'N';
        fieldLengthArray[ii] = 10;
        fieldDecimalArray[ii] = 3;
        SHPData shpData = new SHPData(
            13, saveShpFile.getName(), saveShpFile.getAbsolutePath(),
                fieldNameArray,
                fieldTypeArray, fieldLengthArray, fieldDecimalArray,
                widthArray, alignArray, landReport);
        shpData.setEditable();

        //
        for (int ix = 0; ix < polyline3dArray.length; ix++)
        {
            Point3d point30 = polyline3dArray[ix].getFirstPoint();
            // Only the line's first point is tested against the check tile built in
            // processCreateContour.
            boolean checkSide = checkTIN.isOnSegment(point30.x, point30.y);

            SHPRecord shpRecord = shpData.createNewRecord();
            // Elevation in thousandths, truncated toward zero by the cast, with the first Z
            // standing for the whole line. For example, z 12.5 gives 12500, and 12500 % 500 == 0
            // marks a main line; z 12.6 gives 12600 with remainder 100, a sub line.
            int altiSen = (int) (polyline3dArray[ix].getFirstZ() * 1000.0);
            if (altiSen % mainInterval == 0)
            {
                if (checkSide)
                {
                    shpRecord.setAttributeInt(FIELD_NAME_CODE, FIELD_CODE_7105);
                }
                else
                {
                    shpRecord.setAttributeInt(FIELD_NAME_CODE, FIELD_CODE_7101);
                }
            }
            else
            {
                if (checkSide)
                {
                    shpRecord.setAttributeInt(FIELD_NAME_CODE, FIELD_CODE_7106);
                }
                else
                {
                    shpRecord.setAttributeInt(FIELD_NAME_CODE, FIELD_CODE_7102);
                }
            }
            // The elevation field stores the first Z unscaled, unlike the thousandths used for the
            // test above.
            shpRecord.setAttributeDouble(FIELD_NAME_ALTI, polyline3dArray[ix].getFirstZ());
            //
            SHPPolyline polyline = new SHPPolyline(polyline3dArray[ix], true, false, shpRecord);
            shpRecord.addElement(polyline);
            shpData.addRecord(shpRecord);
        }
        //
        String message = "等高線の数=" + Fmt.insertComma(
            polyline3dArray.length);
        // addN is true only without a license and is passed to the writer, matching the dialog's
        // warning that some data will be altered.
        boolean addN = false;
        if (!hasLicense)
        {
            addN = true;
        }
        boolean result = SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, landReport,
            message, addN);
        if (result)
        {
            // .prjファイル作成
            int coordSystemNumber = tinTxtToContour2Dialog.getCoordSystemNumber();
            PRJWriter.writePrjFile(
                shpData.getFullName(), coordSystemNumber, landReport);
        }
        return;
    }

    /**
     * Applies the same main/sub and check-tile classification as processSaveShp, expressed as the
     * layer each polyline is added to.
     */
    private void processSaveDxf(File saveDxfFile, int mainInterval,
        Polyline3d[] polyline3dArray,
        CheckSegmentTile checkTIN)
    {
        // Starts from an empty extent; updateDataRect runs only after every polyline has been
        // added.
        Rect3d contourRect = new Rect3d();
        //
        DXFData dxfDataOld = new DXFData(
            contourRect, saveDxfFile.getName(), saveDxfFile.getAbsolutePath());
        // Layer
        dxfDataOld.addLayer(LAYER_NAME_7101, 4, 0);
        dxfDataOld.addLayer(LAYER_NAME_7102, 3, 0);
        dxfDataOld.addLayer(LAYER_NAME_7105, 1, 0);
        dxfDataOld.addLayer(LAYER_NAME_7106, 6, 0);

        for (int ix = 0; ix < polyline3dArray.length; ix++)
        {
            Point3d point30 = polyline3dArray[ix].getFirstPoint();
            boolean checkSide = checkTIN.isOnSegment(point30.x, point30.y);

            int altiSen = (int) (polyline3dArray[ix].getFirstZ() * 1000.0);
            if (altiSen % mainInterval == 0)
            {
                if (checkSide)
                {
                    dxfDataOld.addPolyline(polyline3dArray[ix],
                        LAYER_NAME_7105);
                }
                else
                {
                    dxfDataOld.addPolyline(polyline3dArray[ix],
                        LAYER_NAME_7101);
                }
            }
            else
            {
                if (checkSide)
                {
                    dxfDataOld.addPolyline(polyline3dArray[ix],
                        LAYER_NAME_7106);
                }
                else
                {
                    dxfDataOld.addPolyline(polyline3dArray[ix],
                        LAYER_NAME_7102);
                }
            }
        }
        //
        dxfDataOld.updateDataRect();
        //
        ArrayList[][] contourArrayArray = null;
        boolean addN = false;
        if (!hasLicense)
        {
            addN = true;
        }
        boolean result = dxfDataOld.writeToFile(saveDxfFile.getAbsolutePath(),
            contourArrayArray, addN, landReport);
        if (result)
        {
            // The save is reported only when writeToFile returns true.
            landReport.reportSave(
                saveDxfFile,
                "等高線の数=" + Fmt.insertComma(polyline3dArray.length));
        }
    }

    /**
     * Traces contours over one triangle tile and returns them, or null when creation fails or
     * yields no line. As a second result it stores a check tile in checkSegmentTileArray[0], built
     * from the closed lines whose orientation could be set. The save methods query this tile when
     * they choose codes.
     */
    private Polyline3d[] processCreateContour(
        TriPointTile triPointTileDem, CheckSegmentTile[] checkSegmentTileArray,
        CheckInfo checkInfo)
    {
        // Each step value equals the sub interval that process04 picks for the same dialog choice.
        int stepValue = 0;
        if (tinTxtToContour2Dialog.isStep00100())
        {
            stepValue = 100;
        }
        else
        if (tinTxtToContour2Dialog.isStep00200())
        {
            stepValue = 200;
        }
        else
        if (tinTxtToContour2Dialog.isStep00500())
        {
            stepValue = 500;
        }
        else
        if (tinTxtToContour2Dialog.isStep01000())
        {
            stepValue = 1000;
        }
        else
        if (tinTxtToContour2Dialog.isStep02000())
        {
            stepValue = 2000;
        }
        else
        if (tinTxtToContour2Dialog.isStep05000())
        {
            stepValue = 5000;
        }
        else
        if (tinTxtToContour2Dialog.isStep10000())
        {
            stepValue = 10000;
        }
        else
        {
            stepValue = 20000;
        }

        Rect3d rectTriPointTile = new Rect3d();
        triPointTileDem.getRect3d(rectTriPointTile);
        //
        Rect2d rect2d = new Rect2d(
            rectTriPointTile.minX, rectTriPointTile.minY,
            rectTriPointTile.maxX, rectTriPointTile.maxY);
        ContourCreator contourCreator =
            new ContourCreator(
             0,
             stepValue,
             rectTriPointTile, triPointTileDem.size());
        contourCreator.setDeleteValleysAndRidgelines();
        contourCreator.setDeleteDoubleTrack();
        contourCreator.setDeleteFlagPole();

        // Triangles must be sent to the creator before createContour, and the list must be
        // allocated before it, because addPolyline writes into it.
        triPointTileDem.sendTriPointToProcessable(contourCreator);
        // 等高線を作成
        arrayListContour_private = new ArrayList(1000000);
        boolean result = contourCreator.createContour(
            false, triPointTileDem, this);
        if (!result)
        {
            ErrorLog.println("TINTxtToContour2Action::process21 fail createContour");
            return null;
        }
        Object[] objArrayPolyline = arrayListContour_private.toArray();
        // The list is cleared right after copying so its contents are not kept between sheets.
        arrayListContour_private = null;
        if (objArrayPolyline == null || objArrayPolyline.length == 0)
        {
            return null;
        }
        Polyline3d[] polyline3d0 = new Polyline3d[objArrayPolyline.length];
        // Every element is a Polyline3d, since addPolyline is the only code shown adding to the
        // list, so the copy into the typed array succeeds.
        System.arraycopy(objArrayPolyline, 0, polyline3d0, 0, objArrayPolyline.length);
        // TIN三角形の領域をチェック用の等高線側面のTile情報を作成
        checkSegmentTileArray[0] = new CheckSegmentTile(
            (Rect2d) rect2d.clone(), polyline3d0.length);
        //
        for (int ax = 0; ax < polyline3d0.length; ax++)
        {
            // A result of 1 keeps the direction, and -1 reverses the line in place, so the
            // returned array and the saved files carry the new direction. Any other result leaves
            // the line out of the check tile, though it is still returned.
            int highSide = triPointTileDem.whichSideIsHigh(polyline3d0[ax]);
            boolean test = false;
            if (highSide == 1)
            {
                test = true;
            }
            else
            if (highSide == -1)
            {
                polyline3d0[ax].reverse();
                test = true;
            }
            if (test)
            {
                // Only strictly closed lines whose 2D area is positive after orientation go into
                // the tile.
                if (!polyline3d0[ax].isClosedStrict())
                {
                    continue;
                }
                if (!(polyline3d0[ax].getArea2D() > 0.0))
                {
                    continue;
                }
                checkSegmentTileArray[0].addPolyline(polyline3d0[ax], polyline3d0[ax]);
            }
        }
        return polyline3d0;
    }
}
