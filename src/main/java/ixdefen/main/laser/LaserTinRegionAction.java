/*
 * Measures terrain inside DXF polygons. For each layer of closed DXF polylines, it counts the TIN
 * triangles read from sheet-named text files whose centers fall inside that layer's polygons. It
 * then reports the 2D and 3D area, their ratio and a slope histogram, and can write the matching
 * triangles to one shapefile per layer. actionPerformed shows a modal dialog, then process1 starts
 * a worker thread that runs process2 through process6 in order: validating input, building
 * DataSets from the DXF, finding map sheets over the overall extent, matching each sheet to a TIN
 * file and accumulating its triangles. The DataSet array is the state shared across all sheets,
 * and reporting and shapefile saving run only after the sheet loop ends.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Progress fields inherited from MeasurableAction are written here for the monitor;
 * measureCanceled is read to stop the sheet loop early.
 */
public class LaserTinRegionAction extends MeasurableAction {

    private static final String MENU_NAME = "TINの範囲別処理";
    private static final int POINT_PER_TILE = 30;
    private static final String NAME_COLOR = "COLOR";
    /**
     * Decimal places of the ANGLE attribute field in the shapefiles written by createShpData.
     */
    private static final int DECIMAL_PLACE = 3;
    /**
     * Created on the first invocation and reused afterwards; later invocations only call
     * initialize on it.
     */
    private LaserTinRegionDialog laserTinRegionDialog;
    private AppMediator appMediator;
    /**
     * One entry per DXF layer that has at least one usable closed polyline; its totals grow across
     * every sheet processed. compareTo orders entries by layer name ascending, which Arrays.sort
     * in createDataSet relies on.
     */
    private class DataSet implements Comparable {
        String layerName;
        TriPointTile triPointTile;
        Rect2d rect2d;
        SHPData shpData;
        long countTri;
        double area2D;
        double area3D;
        /**
         * Bin i counts triangles whose slope, truncated to whole degrees, is i; slopes of 90 or
         * more land in the last bin, 89.
         */
        int[] countSlope = new int[90];
        public int compareTo(Object anObjectB) {
            String layerA = this.layerName;
            String layerB = ((DataSet)anObjectB).layerName;
            int ret = layerA.compareTo(layerB);	// 昇順
            return ret;
        }
    }
    /**
     * Running number for the sheet entries added to CheckInfo; reset to 0 at the start of each
     * sheet loop in process4.
     */
    private int consecutive;
    private ArrayList arrayListWork = new ArrayList(100);

    /** コンストラクタ **/
    public LaserTinRegionAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /** ダイアログを開いて処理を開始 **/
    public void actionPerformed(ActionEvent e) {
        // Measurement state is reset before the dialog opens, so a canceled run does not leak its
        // state into the next one.
        super.measureInitialize();
        LandFrame landFrame = appMediator.getLandFrame();
        if (laserTinRegionDialog == null) {
            laserTinRegionDialog = new LaserTinRegionDialog(MENU_NAME, appMediator);
            laserTinRegionDialog.initialize();
            laserTinRegionDialog.pack();
            laserTinRegionDialog.setLocationToCenter(landFrame);
        } else {
            laserTinRegionDialog.initialize();
        }
        // Because the dialog is modal, show blocks until it closes; only then can isOK be read.
        laserTinRegionDialog.show();    // モーダル
        // Closing the dialog without OK ends the action before any thread is started.
        if (laserTinRegionDialog.isOK() == false) {
            return;
        }
        process1();
    }

    private void process1() {
        Runnable runnable = new Runnable() {
            public void run() {
                process2();
            }
        };
        // The work runs off the event thread so the progress monitor and the frame stay responsive
        // while large TIN files are read.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    private void process2() {
        Performance perform = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.SEPARATOR, perform.getMemoryInformation(false));
        LandStatusBar landStatusBar = appMediator.getLandStatusBar();
        landStatusBar.message(MENU_NAME + "開始...");
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor0 = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            // The monitor is spawned before process3 so it can poll the measure fields while the
            // work runs.
            MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
            monitor.spawn(appMediator.getLandFrame());
            process3();
        } catch (OutOfMemoryError e) {
            // An out-of-memory error ends the run with a warning in the report and a dialog; any
            // other exception is only printed.
            System.gc();
            landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            landFrame.setCursor(cursor0);
            perform.report(landReport);
            landReport.report(Reportable.REPORT, MENU_NAME + "終了");
            landReport.report(Reportable.SEPARATOR, perform.getMemoryInformation(true));
            landStatusBar.message(MENU_NAME + "終了");
            appMediator.showReportLastRow();
            measureProcessDone = true;
        }
    }

    private void process3() {
        LandReport landReport = appMediator.getLandReport();
        CheckInfo checkInfo = new CheckInfo(1000);
        process4(checkInfo);       // ここで処理本体
        // Runs even when process4 returned early on a validation failure, in which case checkInfo
        // holds no entries.
        appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
        appMediator.popCoordListPanelChecked(); // 選択状態のCoordListPanelを開く
    }

    /** 処理本体 **/
    private void process4(CheckInfo checkInfo) {
        LandReport landReport = appMediator.getLandReport();
        // Inputs are checked in order: the TIN folder is set, exists, is a directory and lists
        // files, then the shapefile folder exists and is a directory. The first failure shows a
        // warning and stops the run.
        String folderTIN = laserTinRegionDialog.getFolder1();
        if (folderTIN == null || folderTIN.length() == 0) {
            appMediator.showWarningDialog("TINファイルのフォルダが指定されていません");
            return;
        }
        File folderTinFile = new File(folderTIN);
        if (folderTinFile.exists() == false) {
            appMediator.showWarningDialog("フォルダ[" + folderTIN + "]がありません");
            return;
        }
        if (folderTinFile.isDirectory() == false) {
            appMediator.showWarningDialog("フォルダ[" + folderTIN + "]はフォルダではありません");
            return;
        }
        // listFiles returns null when the path cannot be listed, which is treated the same as an
        // empty folder.
        File[] tinFileArray = folderTinFile.listFiles();
        if (tinFileArray == null || tinFileArray.length == 0) {
            appMediator.showWarningDialog("フォルダ[" + folderTIN + "]にファイルがありません");
            return;
        }
        // The shapefile folder is validated even when shape saving is turned off in the dialog.
        File folderShp = new File(laserTinRegionDialog.getSaveShp());
        if (folderShp.exists() == false) {
            appMediator.showWarningDialog("フォルダ[" + folderShp.getAbsolutePath() + "]がありません");
            return;
        }
        if (folderShp.isDirectory() == false) {
            appMediator.showWarningDialog("フォルダ[" + folderShp.getAbsolutePath() + "]はフォルダではありません");
            return;
        }
        DataSet[] dataSetArray = createDataSet(laserTinRegionDialog.getOpenDxfArea());
        if (dataSetArray == null) {
            return;	// createDataSetで警告表示
        }
        // Shapefile containers are created before any sheet is read so that process6 can append
        // records while it counts; when saving is off, shpData stays null and no records are
        // added.
        if (laserTinRegionDialog.isSaveShape()) {
            for (int idxDataSet = 0; idxDataSet < dataSetArray.length; idxDataSet++) {
                dataSetArray[idxDataSet].shpData = createShpData(folderShp, dataSetArray[idxDataSet].layerName);
            }
        }
        // Selects the sheet scale from the dialog's radio choices; only the 2500 four-section
        // choice sets isFourSection, and 2500 is the default.
        int mapLevel = 2500;
        boolean isFourSection = false;
        if (laserTinRegionDialog.isScale500()) {
            mapLevel = 500;
        } else if (laserTinRegionDialog.isScale1000()) {
            mapLevel = 1000;
        } else if (laserTinRegionDialog.isScale2500Four()) {
            mapLevel = 2500;
            isFourSection = true;
        } else if (laserTinRegionDialog.isScale2500Whole()) {
            mapLevel = 2500;
        } else {	// あり得ない
            ErrorLog.println("LaserTinRegionAction::process4 unknown map level");
        }
        // Union of every layer's bounding rectangle. Only sheets overlapping it are read, and only
        // triangles centered inside it are examined.
        Rect2d rect2dWhole = new Rect2d();
        for (int idxDataSet = 0; idxDataSet < dataSetArray.length; idxDataSet++) {
            rect2dWhole.expand(dataSetArray[idxDataSet].rect2d);
        }
        // Closed outline of the overall rectangle, whose fifth point repeats the first; every
        // vertex uses z -999.0.
        Polyline3d polylineWhole = new Polyline3d(5);
        polylineWhole.add(rect2dWhole.minX, rect2dWhole.minY, -999.0);
        polylineWhole.add(rect2dWhole.maxX, rect2dWhole.minY, -999.0);
        polylineWhole.add(rect2dWhole.maxX, rect2dWhole.maxY, -999.0);
        polylineWhole.add(rect2dWhole.minX, rect2dWhole.maxY, -999.0);
        polylineWhole.add(rect2dWhole.minX, rect2dWhole.minY, -999.0);
        checkInfo.addInfo("全体の範囲", polylineWhole,
                          new Point3d(rect2dWhole.minX, rect2dWhole.minY, -999.0), polylineWhole);
        // The Y range is printed under the 測量X label and the X range under 測量Y.
        landReport.report(Reportable.REPORT, "全体の範囲 測量X " + rect2dWhole.minY + " " + rect2dWhole.maxY);
        landReport.report(Reportable.REPORT, "全体の範囲 測量Y" + rect2dWhole.minX + " " + rect2dWhole.maxX);
        ArrayList sheetNameList = new ArrayList(10);
        ArrayList rect2dList = new ArrayList(10);
        // Fills sheetNameList and rect2dList in parallel, so index i of each refers to the same
        // sheet; a count of 0 means no sheet covers the rectangle.
        int count = SheetUtil.calcSheetRect(0, mapLevel, isFourSection,
                                            false, rect2dWhole.minX, rect2dWhole.minY, rect2dWhole.maxX, rect2dWhole.maxY,
                                            sheetNameList, rect2dList, landReport);
        if (count == 0) {
            ErrorLog.println("LaserTinRegionAction::process4 fail nameList " + rect2dWhole);
            return;
        }
        consecutive = 0;
        Object[] array = sheetNameList.toArray();
        for (int idxSheetName = 0; idxSheetName < array.length; idxSheetName++) {
            // Progress text such as "name 3/12", the sheet name followed by its position in the
            // list.
            measureString0 = ((String)array[idxSheetName]) + " " + (idxSheetName + 1) + "/" + array.length;
            int lengthSheetName = ((String)array[idxSheetName]).length();
            File fileCorrespond = null;
            // Picks the first regular .txt file whose base name ends with the sheet name, ignoring
            // case. For example, sheet AB12 matches tin_ab12.txt, since the last four characters
            // of tin_ab12 are ab12. Sheets with no matching file are skipped silently.
            for (int idxTinFile = 0; idxTinFile < tinFileArray.length; idxTinFile++) {
                if (tinFileArray[idxTinFile].isFile() == false) {
                    continue;
                }
                String fileNameTin = tinFileArray[idxTinFile].getName();
                if (StringUtil.isSameExtension(fileNameTin, ".txt") == false) {
                    continue;
                }
                String nameBindTin = StringUtil.getBodyName(fileNameTin);
                int lengthBindTin = nameBindTin.length();
                if (lengthBindTin < lengthSheetName) {
                    continue;
                }
                String subString = nameBindTin.substring(lengthBindTin - lengthSheetName, lengthBindTin);
                if (subString.compareToIgnoreCase((String)array[idxSheetName]) == 0) {
                    fileCorrespond = tinFileArray[idxTinFile];
                    break;
                }
            }
            if (fileCorrespond != null) {	// 見つかった
                process5(fileCorrespond, rect2dWhole, (Rect2d)rect2dList.get(idxSheetName),
                         (String)array[idxSheetName], dataSetArray, checkInfo);
                // Cancellation is checked only after a sheet that had a matching file has been
                // processed.
                if (measureCanceled) {
                    break;
                }
            }
        }
        // Reporting and saving also run after a cancel, using the totals gathered up to that
        // point.
        reportAreaRatio(dataSetArray);
        if (laserTinRegionDialog.isSaveShape()) {
            for (int idxDataSet = 0; idxDataSet < dataSetArray.length; idxDataSet++) {
                saveShpFile(dataSetArray[idxDataSet].shpData);
            }
        }
    }

    private void process5(File fileTin, Rect2d rect2dWhole, Rect2d rect2dSheet,
    String nameSheet, DataSet[] dataSetArray, CheckInfo checkInfo) {
        // Only the part of the sheet overlapping the overall rectangle is recorded; a null
        // intersection means the sheet lies outside it.
        Rect2d rect2dInt = rect2dWhole.getIntersection(rect2dSheet);
        if (rect2dInt == null) {
            Chk.wrt("LaserTinRegionAction::process5 null rect2dInt " + nameSheet);
            return;
        }
        Polyline3d polyline = new Polyline3d(5);
        polyline.add(rect2dInt.minX, rect2dInt.minY, -999.0);
        polyline.add(rect2dInt.maxX, rect2dInt.minY, -999.0);
        polyline.add(rect2dInt.maxX, rect2dInt.maxY, -999.0);
        polyline.add(rect2dInt.minX, rect2dInt.maxY, -999.0);
        polyline.add(rect2dInt.minX, rect2dInt.minY, -999.0);
        Point3d point3d = new Point3d(rect2dInt.minX, rect2dInt.minY, -999.0);
        // Pre-increment numbers the entries from 1. The entry is added before the file is read, so
        // a sheet whose file fails to read is still numbered.
        checkInfo.addInfo(++this.consecutive, nameSheet, polyline, point3d, polyline);
        // The read phase is shown to the monitor as a single step; process6 later resets the count
        // to the number of triangles.
        measureCountAll = 1;
        measureCountCurrent = 0;
        measureString1 = "read " + fileTin.getAbsolutePath();
        TriPointTile triPointTile = readTinTxt(fileTin);
        if (triPointTile == null) {
            return;
        }
        process6(triPointTile, rect2dWhole, dataSetArray, fileTin.getName());
    }

    private void process6(TriPointTile triPointTile, Rect2d rect2dWhole,
                          DataSet[] dataSetArray, String fileTinName) {
        if (triPointTile.size() < 2) {
            return;
        }
        Rect3d rect3d = new Rect3d();
        triPointTile.getRect3d(rect3d);
        Rect2d rect2dTri = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
        Object[] array = triPointTile.getTriPointList().toArray();
        Point3d pointCenter = new Point3d();
        measureString1 = null;
        measureCountAll = array.length;
        for (int idxTri = 0; idxTri < array.length; idxTri++) {
            measureCountCurrent = idxTri;
            TriPoint triPoint = (TriPoint)array[idxTri];
            // A single Point3d is reused for every triangle center instead of allocating one per
            // triangle.
            triPoint.getCenter(pointCenter);
            // Cheap rejection against the overall rectangle before any per-layer tests are made.
            if (rect2dWhole.isInside(pointCenter.x, pointCenter.y) == false) {
                continue;
            }
            // Truncation toward zero sets the bin, so 12.9 degrees goes to bin 12, which the
            // report labels as under 13 degrees. Out-of-range values are clamped to 0 through 89.
            int slopeAngle = (int)Math.toDegrees(triPoint.getSlopeAngle());
            if (slopeAngle < 0) {
                slopeAngle = 0;	// 負は0度に丸める
            }
            if (slopeAngle >= dataSetArray[0].countSlope.length) {
                slopeAngle = dataSetArray[0].countSlope.length - 1;	// 上限で丸める
            }
            // Each triangle is counted whole or not at all, depending only on where its center
            // lies. A layer is tested against its bounding box first, then against its merged
            // polygon TIN. A center inside several layers is counted in each of them.
            for (int idxDataSet = 0; idxDataSet < dataSetArray.length; idxDataSet++) {
                if (dataSetArray[idxDataSet].rect2d.isInside(pointCenter.x, pointCenter.y) == false) {
                    continue;
                }
                if (dataSetArray[idxDataSet].triPointTile.isInTriangle(pointCenter.x, pointCenter.y) == false) {
                    continue;
                }
                dataSetArray[idxDataSet].countTri++;
                dataSetArray[idxDataSet].area2D += triPoint.getArea2D();
                dataSetArray[idxDataSet].area3D += triPoint.getArea3D();
                dataSetArray[idxDataSet].countSlope[slopeAngle]++;
                if (dataSetArray[idxDataSet].shpData != null) {
                    addRecord(triPoint, dataSetArray[idxDataSet].shpData);
                }
            }
        }
    }

    private void reportAreaRatio(DataSet[] dataSetArray) {
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.SEPARATOR, "");
        landReport.report(Reportable.REPORT, "レイヤ名,ポリゴン数,面積(2D),面積(3D),面積比(3D/2D),勾配(度)");
        for (int idxDataSet = 0; idxDataSet < dataSetArray.length; idxDataSet++) {
            // A layer with no triangles or zero 2D area gets empty value columns, which avoids
            // dividing by zero.
            if (dataSetArray[idxDataSet].countTri <= 0 || dataSetArray[idxDataSet].area2D == 0.0) {
                landReport.report(Reportable.REPORT, dataSetArray[idxDataSet].layerName + ","  + dataSetArray[idxDataSet].countTri
                                  + ",,,");
            } else {
                // For a plane tilted by angle t, the 3D area equals the 2D area divided by cos t,
                // so t = acos(2D/3D). For example, a 2D area of 100 and a 3D area of 115.47 give a
                // ratio of 1.1547 and acos(0.8660), which is 30.00 degrees.
                double areaRatio = dataSetArray[idxDataSet].area3D / dataSetArray[idxDataSet].area2D;
                landReport.report(Reportable.REPORT, dataSetArray[idxDataSet].layerName + ","  + dataSetArray[idxDataSet].countTri
                                  + "," + Fmt.fmt(dataSetArray[idxDataSet].area2D, 1)
                                  + "," + Fmt.fmt(dataSetArray[idxDataSet].area3D, 1)
                                  + "," + Fmt.fmt(areaRatio, 5)
                                  + "," + Fmt.fmt(Math.toDegrees(Math.acos(1.0/areaRatio)), 2));
            }
        }
        landReport.report(Reportable.SEPARATOR, "");
        // Header columns read 1度未満 through 90度未満; column k shows bin k-1, and the last column also
        // holds clamped slopes of 90 or more.
        String line = "レイヤ名";
        for (int slope = 0; slope < dataSetArray[0].countSlope.length; slope++) {
            line += "," + (slope + 1) + "度未満";
        }
        landReport.report(Reportable.REPORT, line);
        for (int idxDataSet = 0; idxDataSet < dataSetArray.length; idxDataSet++) {
            // Sums the bins to get the layer's triangle count, so each row's percentages add up to
            // about 100. A layer with no triangles prints only its name.
            int countTriAll = 0;
            for (int slope = 0; slope < dataSetArray[idxDataSet].countSlope.length; slope++) {
                countTriAll += dataSetArray[idxDataSet].countSlope[slope];
            }
            line = dataSetArray[idxDataSet].layerName;
            if (countTriAll > 0) {
                for (int slope = 0; slope < dataSetArray[idxDataSet].countSlope.length; slope++) {
                    line += "," + Fmt.fmt((double)dataSetArray[idxDataSet].countSlope[slope] * 100.0 / (double)countTriAll, 5);
                }
            }
            landReport.report(Reportable.REPORT, line);
        }
        landReport.report(Reportable.SEPARATOR, "");
    }

    /**
     * Builds one DataSet per DXF layer. Closed polylines with nonzero area are oriented to
     * positive signed area, triangulated with createLoopTIN and merged into one TIN per layer. The
     * bounding rectangle covers only the polylines that triangulated. An empty file name returns
     * null, as do the failures that show a warning.
     */
    private DataSet[] createDataSet(String fileNameDXF) {
        if (fileNameDXF == null || fileNameDXF.length() == 0) {
            return null;
        }
        File fileDXF = new File(fileNameDXF);
        if (fileDXF.exists() == false) {
            appMediator.showWarningDialog(fileDXF.getAbsolutePath() + "がありません");
            return null;
        }
        DXFData dxfData = DXFReadAction.process4(fileDXF, true, 5.0, false, false, false, null,
                                                 -9, true, true, 0.0, true, false, true, true,
                                                 MENU_NAME, appMediator);
        if (dxfData == null) {
            appMediator.showWarningDialog(fileDXF.getAbsolutePath() + "のリードに失敗しました");
            return null;
        }
        DXFLayer[] dxfLayerArray = dxfData.getDxfLayer();
        if (dxfLayerArray == null) {
            appMediator.showWarningDialog(fileDXF.getAbsolutePath() + "にはレイヤがありません");
            return null;
        }
        ArrayList arrayList = new ArrayList(dxfLayerArray.length);
        for (int idxDxfLayer = 0; idxDxfLayer < dxfLayerArray.length; idxDxfLayer++) {
            DXFPolyline[] dxfPolylineArray = dxfLayerArray[idxDxfLayer].getPolylineArray();
            if (dxfPolylineArray == null) {
                continue;
            }
            // Collects the per-polyline TINs of this layer, which createMerged joins after the
            // loop.
            ArrayList dataSetArray = new ArrayList(dxfPolylineArray.length);
            Rect2d rect2d = new Rect2d();
            for (int idxDxfPolyline = 0; idxDxfPolyline < dxfPolylineArray.length; idxDxfPolyline++) {
                if (dxfPolylineArray[idxDxfPolyline].isClosed() == false) {
                    continue;
                }
                Polyline3d polylineTemplate = (Polyline3d)dxfPolylineArray[idxDxfPolyline].getPolyline3d().clone();
                double area2D = polylineTemplate.getArea2D();
                // Degenerate loops with zero area cannot enclose any triangle center and are
                // dropped.
                if (area2D == 0.0) {
                    continue;
                }
                // A negative signed area is reversed so that every loop passed to createLoopTIN
                // has the same, positive orientation.
                if (area2D < 0.0) {
                    polylineTemplate.reverse();
                }
                TriPointTile triPointTile = TINUtil.createLoopTIN(polylineTemplate.size(), polylineTemplate.getX(),
                                                                  polylineTemplate.getY(), null, null, 0.0);
                if (triPointTile != null) {
                    dataSetArray.add(triPointTile);
                    rect2d.expand(polylineTemplate);
                }
            }
            // Layers whose polylines are all open, degenerate or untriangulated produce no
            // DataSet.
            if (dataSetArray.isEmpty()) {
                continue;
            }
            DataSet dataSet = new DataSet();
            dataSet.layerName = dxfLayerArray[idxDxfLayer].getLayerName();
            dataSet.triPointTile = TriPointTile.createMerged(dataSetArray);
            dataSet.rect2d = rect2d;
            arrayList.add(dataSet);
        }
        if (arrayList.isEmpty()) {
            appMediator.showWarningDialog(fileDXF.getAbsolutePath() + "には閉じたポリラインがありません");
            return null;
        }
        Object[] array = arrayList.toArray();
        DataSet[] dataSetArray = new DataSet[array.length];
        System.arraycopy(array, 0, dataSetArray, 0, array.length);
        Arrays.sort(dataSetArray);
        return dataSetArray;
    }

    /**
     * Writes one triangle as a closed ring in the order apex0, apex2, apex1, apex0, storing its
     * slope in degrees in attribute 0, which is the ANGLE field defined in createShpData.
     */
    private void addRecord(TriPoint triPoint, SHPData shpData) {
        if (shpData == null) {
            return;
        }
        Polyline3d polyline = new Polyline3d(2);
        polyline.add(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z);
        polyline.add(triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z);
        polyline.add(triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z);
        polyline.add(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z);
        double slope = Math.toDegrees(triPoint.getSlopeAngle());
        SHPRecord rec = shpData.createNewRecord();
        rec.setAttributeDouble(0, slope);
        SHPPolyline element = new SHPPolyline(polyline, true, false, rec);
        rec.addElement(element);
        shpData.addRecord(rec);
    }

    /** TINファイルリード **/
    private TriPointTile readTinTxt(File fileTin) {
        LandReport landReport = appMediator.getLandReport();
        TINTxtReader tinTxtReader = new TINTxtReader();
        if (tinTxtReader.readTxtFile(fileTin.getAbsolutePath(), true, landReport) == false) {
            Chk.wrt("LaserTinRegionAction::readTinTxt fail " + fileTin.getAbsolutePath());
            return null;
        }
        if (tinTxtReader.getCount() <= 0) {
            Chk.wrt("LaserTinRegionAction::readTinTxt empty " + fileTin.getAbsolutePath());
            return null;
        }
        return tinTxtReader.createTriPointTile();
    }

    /** SHP作成 **/
    private SHPData createShpData(File folderShp, String layerName) {
        LandReport landReport = appMediator.getLandReport();
        File fileToWrite = new File(folderShp, layerName + ".shp");
        String[] labelNameArray = new String[1];
        char[] typeArray = new char[1];
        int[] lengthArray = new int[1];
        int[] decimalArray = new int[1];
        int[] countSlopeArray = null;
        int[] countAreaArray = null;
        labelNameArray[0] = "ANGLE";
        typeArray[0] = 'N';	// 数値
        lengthArray[0] = 10;
        decimalArray[0] = DECIMAL_PLACE;
        SHPData shpData = new SHPData(13, fileToWrite.getName(), fileToWrite.getAbsolutePath(),
                                      labelNameArray, typeArray, lengthArray, decimalArray,
                                      countSlopeArray, countAreaArray, landReport);
        // Made editable so addRecord can append records during the sheet loop.
        shpData.setEditable();
        return shpData;
    }

    /**
     * Does nothing when saving was off (shpData is null). A layer that collected no triangles
     * writes no file and is logged instead.
     */
    private void saveShpFile(SHPData shpData) {
        LandReport landReport = appMediator.getLandReport();
        if (shpData == null) {
            return;
        }
        if (shpData.size() == 0) {
            Chk.wrt("LaserTinRegionAction::saveShpFile empty " + shpData.getFullName());
            return;
        }
        // Progress is reset to a single step labeled as shapefile saving while the file is
        // written.
        measureCountAll = 1;
        measureCountCurrent = 0;
        measureString0 = "シェープファイル保存";
        measureString1 = null;
        SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 3, -1,
                                  false, landReport, false);
        landReport.report(Reportable.REPORT, shpData.getFullName() + "を保存しました レコード数=" + shpData.getRecordSize());
    }
}
