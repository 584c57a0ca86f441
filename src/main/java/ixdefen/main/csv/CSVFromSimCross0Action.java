/*
 * Builds tables of cross-section area by water level from the cross sections in a folder of SIMA
 * (.sim) files. processDialog gathers the folders and the top, bottom and pitch levels in a dialog
 * that must be accepted before process00 runs, because the later steps read their settings back
 * from that dialog. process01 checks the folders and passes each .sim file to process02, which
 * writes one CSV per file and hands each cross section to process03. process03 closes the ground
 * profile into a polygon and clips it with a horizontal band for each water level. It writes the
 * piece areas in left-to-right order, and can also write them as shapefile records and confirm
 * entries.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.sim.SIMCross;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMFileUtil;
import ixdefen.file.sim.SIMReadUtil;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * SIMAの横断から水位別断面積CSV
 *
 */
public class CSVFromSimCross0Action extends WelraTroAction
{
    private static final long serialVersionUID = 1L;

    /**
     * Menu label, also used as the title of every dialog and warning this action shows.
     */
    private static final String MENU_NAME = "SIMAの横断から水位別断面積CSV"; //$NON-NLS-1$

    /**
     * Decimal places for elevations in the CSV rows, the confirm text and the max/min shapefile
     * fields.
     */
    private static final int DECIMAL_PLACE_DIST = 3;

    /**
     * Decimal places for areas in the CSV rows, the confirm text and the area shapefile field.
     */
    private static final int DECIMAL_PLACE_AREA = 4;

    /**
     * Shapefile attribute names; createShpData declares the fields under these strings and
     * addRecord fills them by the same strings, so both must agree.
     */
    private static final String FIELD_NAME_MAX = "max"; //$NON-NLS-1$

    private static final String FIELD_NAME_MIN = "min"; //$NON-NLS-1$

    private static final String FIELD_NAME_PART = "part"; //$NON-NLS-1$

    private static final String FIELD_NAME_AREA = "area"; //$NON-NLS-1$

    /**
     * Created on the first processDialog call and kept afterwards; process01 and process03 read
     * paths and levels from it, so it must exist before process00 runs.
     */
    private CSVFromSimCross0Dialog csvFromSimCross0Dialog;

    /**
     * The hasLicense value given here can still be raised to true in processDialog.
     */
    public CSVFromSimCross0Action(boolean hasLicense,
                                  AppMediator appMediator)
    {
        super(
                MENU_NAME,
                appMediator);
        this.hasLicense = hasLicense;
    }

    @Override
    public boolean processDialog()
    {
        // Either of the two checks below sets the license, overriding a false value from the
        // constructor.
        if (OptOpt.option_takasaki_co_jp_20200430())
        {
            hasLicense = true;
        }
        if (AppOpt.isLicenseOK())
        {
            hasLicense = true;
        }
        // Without a license the user is warned that output will be incomplete; declining cancels
        // the action before the settings dialog opens.
        if (!hasLicense)
        {
            if (!appMediator.showConfirmDialog(
                        MENU_NAME,
                        "ライセンスが設定されていないので、出力データが欠けたりします")) //$NON-NLS-1$
            {
                return false;
            }
        }

        // 横断から断面積を生成
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once; later calls just reinitialize it, so
        // it keeps its size and position.
        if (csvFromSimCross0Dialog == null)
        {
            csvFromSimCross0Dialog = new CSVFromSimCross0Dialog(
                MENU_NAME,
                appMediator);
            csvFromSimCross0Dialog.initialize();
            csvFromSimCross0Dialog.pack();
            csvFromSimCross0Dialog.setLocationToCenter(landFrame);
        }
        else
        {
            csvFromSimCross0Dialog.initialize();
        }
        csvFromSimCross0Dialog.setVisible(true);
        // Cancelling the dialog returns false, so no processing follows.
        if (!csvFromSimCross0Dialog.isOK())
        {
            return false;
        }

        // ログパネルをポップ
        this.appMediator.popReportPanel();

        // 支援する時点ではOKとする
        return true;
    }

    /**
     * Delegates everything to process01 and always returns true; problems are reported through
     * dialogs or the report panel, not through the return value.
     */
    @Override
    public boolean process00(CheckInfo checkInfo,
                             CheckInfo confirmInfo,
                             Rect3d rect3d)
    {
        process01(
                  checkInfo,
                  confirmInfo,
                  rect3d);
        return true;
    }

    private void process01(CheckInfo checkInfo,
                           CheckInfo confirmInfo,
                           Rect3d rect3d)
    {
        // Every folder is checked before anything is written. A missing input folder, an input
        // that is not a folder, no .sim files or a missing CSV folder each stops the run with a
        // warning.
        String openSim = csvFromSimCross0Dialog.getOpenSim();
        File simDir = new File(openSim);
        if (!simDir.exists())
        {
            appMediator.showWarningDialog(
                MENU_NAME,
                openSim + "がありません"); //$NON-NLS-1$
            return;
        }
        if (!simDir.isDirectory())
        {
            appMediator.showWarningDialog(
                MENU_NAME,
                openSim + "はフォルダではありません"); //$NON-NLS-1$
            return;
        }
        File[] simFileArray = SIMFileUtil.listupSimFiles(
                                                         simDir,
                                                         landReport);
        if (simFileArray == null)
        {
            appMediator.showWarningDialog(
                MENU_NAME,
                simDir.getAbsolutePath() + "には.simファイルがありません"); //$NON-NLS-1$
            return;
        }
        String saveCsv = csvFromSimCross0Dialog.getSaveCsv();
        File csvDir = new File(saveCsv);
        if (!csvDir.exists())
        {
            appMediator.showWarningDialog(
                                          MENU_NAME,
                                          csvDir.getAbsolutePath() + "がありません"); //$NON-NLS-1$
            return;
        }
        // shpDir stays null when the shapefile path is null or empty, and that null turns off
        // shapefile output in process03.
        File shpDir = null;
        String saveShp = csvFromSimCross0Dialog.getSaveShp();
        if (saveShp != null && saveShp.length() > 0)
        {
            shpDir = new File(saveShp);
            if (!shpDir.exists())
            {
                appMediator.showWarningDialog(
                    MENU_NAME,
                    shpDir.getAbsolutePath() + "がありません"); //$NON-NLS-1$
                return;
            }
        }
        // These values are only reported here; process03 reads them again from the dialog for each
        // cross section.
        double maxElevation = csvFromSimCross0Dialog.getElevationMax();
        double minElevation = csvFromSimCross0Dialog.getElevationMin();
        double pitchElevation = csvFromSimCross0Dialog.getElevationPitch();

        ////////////////////////////////////////////////////////////////////////
        landReport.report(
                          Reportable.REPORT,
                          "入力フォルダ = " //$NON-NLS-1$
                                  + simDir.getAbsolutePath());
        landReport.report(
                          Reportable.REPORT,
                          "出力フォルダ= " //$NON-NLS-1$
                                  + csvDir.getAbsolutePath());
        landReport.report(
                          Reportable.REPORT,
                          "上限水位 = " + maxElevation); //$NON-NLS-1$
        landReport.report(
                          Reportable.REPORT,
                          "下限水位 = " + minElevation); //$NON-NLS-1$
        landReport.report(
                          Reportable.REPORT,
                          "水位ピッチ = " + pitchElevation); //$NON-NLS-1$

        ////////////////////////////////////////////////////////////////////////
        for (int simCnt = 0; simCnt < simFileArray.length; simCnt++)
        {
            // Progress text for the current file, for example "2 / 5 a.sim" for the second of five
            // files.
            measureString0 = (simCnt + 1) + " / " + simFileArray.length + " " + simFileArray[simCnt].getName(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            process02(
                      simFileArray[simCnt],
                      csvDir,
                      shpDir,
                      checkInfo,
                      confirmInfo,
                      rect3d);
        }
    }

    /**
     * Reads one .sim file and writes its CSV in csvDir, named after the file's base name, with one
     * block of rows per cross section. A file that cannot be read is skipped silently; a file with
     * no cross sections is skipped with a warning.
     */
    private void process02(File simFile,
                           File csvDir,
                           File shpDir,
                           CheckInfo checkInfo,
                           CheckInfo confirmInfo,
                           Rect3d rect3d)
    {
        SIMData simData;
        SIMCross[] simCrossArray;
        String bodyName;
        File csvFile;
        FileOutputStream fileOutputStream;
        BufferedOutputStream bufferedOutputStream;
        PrintStream printStream;
        String crossName;

        ////////////////////////////////////////////////////////////////////////
        simData = SIMReadUtil.readSimFile(
                                          simFile,
                                          appMediator.getLandFrame(),
                                          landReport);
        if (simData == null)
        {
            return;
        }
        if (!simData.hasCross())
        {
            landReport.report(
                              Reportable.WARNING,
                              simFile.getAbsolutePath()
                                      + "には横断成果がありません"); //$NON-NLS-1$
            return;
        }
        simCrossArray = simData.getSimCrossArray();
        landReport.report(
                          Reportable.REPORT,
                          simFile.getAbsolutePath()
                                  + " 横断成果の数 = " + simCrossArray.length); //$NON-NLS-1$

        ////////////////////////////////////////////////////////////////////////
        bodyName = StringUtil.getBodyName(simFile.getName());
        csvFile = new File(
                           csvDir,
                           bodyName + ".csv"); //$NON-NLS-1$
        try
        {
            fileOutputStream = new FileOutputStream(csvFile);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            printStream = new PrintStream(bufferedOutputStream);
            // Counters are reset for each file, so progress and confirm entry numbers restart at
            // every .sim file.
            consecutiveChecked = 0;
            consecutiveConfirm = 0;
            measureCountAll = simCrossArray.length;
            for (int crossCnt = 0; crossCnt < simCrossArray.length; crossCnt++)
            {
                crossName = simCrossArray[crossCnt].getCrossName();
                // A missing name becomes empty, so the progress text shows no null.
                if (crossName == null)
                {
                    crossName = ""; //$NON-NLS-1$
                }
                measureString1 = (crossCnt + 1) + " / " + simCrossArray.length + " " + crossName; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                measureCountCurrent = crossCnt;
                process03(
                          simFile,
                          simCrossArray[crossCnt],
                          printStream,
                          shpDir,
                          checkInfo,
                          confirmInfo,
                          rect3d);
            }
            // Closing flushes the buffered stream, and the saved message is reported only after
            // that.
            printStream.close();
            landReport.report(
                              Reportable.REPORT,
                              csvFile.getAbsolutePath()
                                      + "を保存しました"); //$NON-NLS-1$
        }
        catch (FileNotFoundException e)
        {
            // Reached when the CSV cannot be opened for writing, for example when another program
            // holds it open; this file is skipped and process01 continues with the next one.
            landReport.report(
                              Reportable.WARNING,
                              "保存しようとしているファイルが開かれていませんか?"); //$NON-NLS-1$
            Chk.wrt(
                    "CSVFromSimCross0Action::process02 FileNotFoundException" //$NON-NLS-1$
                            + " [" + csvFile.getAbsolutePath() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Pairs a clipped water piece with the x centre of its bounding box, so the pieces can be
     * sorted along the section.
     */
    private class DataSet implements Comparable
    {
        Polyline3d polyline3d;

        double centerX;

        DataSet(Polyline3d polyline3d)
        {
            Rect3d rect3d;

            this.polyline3d = polyline3d;
            rect3d = new Rect3d();
            rect3d.expand(
                          polyline3d,
                          false);
            // Midpoint of the smallest and largest x; for x running from 2 to 8 it is 5.
            this.centerX = (rect3d.minX + rect3d.maxX) / 2d;
        }

        /**
         * Orders by centerX ascending. Equal centres compare as 0, and Arrays.sort keeps such
         * pieces in the order getIntersection returned them.
         */
        @Override
        public int compareTo(Object arg0)
        {
            DataSet other;

            other = (DataSet)arg0;
            if (this.centerX < other.centerX)
            {
                return -1;
            }
            if (this.centerX > other.centerX)
            {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Writes the area table of one cross section, one row per water level from the top level down
     * in pitch steps. When shpDir is set it also writes one shapefile for the section.
     */
    private void process03(File simFile,
                           SIMCross simCross,
                           PrintStream printStream,
                           File shpDir,
                           CheckInfo checkInfo,
                           CheckInfo confirmInfo,
                           Rect3d rect3d)
    {
        String crossName;
        Polyline3d polyline3d;
        int size;
        double[] x;
        double[] y;
        double[] z;
        double minElevation;
        double maxElevation;
        double pitchElevation;
        Rect3d polyline3dRect;
        Polyline3d closedPolyline;
        double currentMaxElevation;
        double currentMinElevation;
        Polyline3d elevationRectLine;
        Polyline3d[] intersectionPolylineArray;
        double area;
        DataSet[] dataSetArray;
        SHPData shpData;
        String bodyName;
        Point3d point;
        Rect3d intersectionRect;
        double addDistance;
        String addDistanceStr;

        ////////////////////////////////////////////////////////////////////////
        crossName = simCross.getCrossName();
        if (crossName == null)
        {
            crossName = ""; //$NON-NLS-1$
        }
        // An empty or missing added distance counts as 0; it is used only to place the confirm
        // geometry.
        addDistanceStr = simCross.getAddDistance();
        addDistance = 0d;
        if (addDistanceStr != null && addDistanceStr.length() > 0)
        {
            addDistance = StringUtil.parseDouble(addDistanceStr);
        }
        landReport.report(
                          Reportable.REPORT,
                          "断面名 = 「" + crossName //$NON-NLS-1$
                                  + "」 追加距離=「" + addDistanceStr + "」・・"); //$NON-NLS-1$ //$NON-NLS-2$

        ////////////////////////////////////////////////////////////////////////
        shpData = null;
        if (shpDir != null)
        {
            bodyName = StringUtil.getBodyName(simFile.getName());
            shpData = createShpData(new File(
                    shpDir,
                    bodyName + "_" + crossName + ".shp")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        ////////////////////////////////////////////////////////////////////////
        polyline3d = simCross.getPolyline3d();
        // A section without geometry produces no CSV rows, not even its header.
        if (polyline3d == null)
        {
            return;
        }

        ////////////////////////////////////////////////////////////////////////
        size = polyline3d.size();
        x = polyline3d.getX();
        y = polyline3d.getY();
        z = polyline3d.getZ();
        polyline3dRect = new Rect3d();
        // The bounding box gives the lowest and highest ground, which are used for the range
        // checks, the height of the polygon walls and the width of the clip band.
        polyline3d.getRectangle(polyline3dRect);

        ////////////////////////////////////////////////////////////////////////
        minElevation = csvFromSimCross0Dialog.getElevationMin();
        maxElevation = csvFromSimCross0Dialog.getElevationMax();
        pitchElevation = csvFromSimCross0Dialog.getElevationPitch();
        // Ground lying entirely at or above the top level holds no water at any level, so the
        // section is skipped; the next check skips ground lying entirely at or below the bottom
        // level.
        if (polyline3dRect.minZ >= maxElevation)
        {
            landReport.report(
                              Reportable.WARNING,
                              "断面名「" + crossName //$NON-NLS-1$
                                      + "」の地盤高の最低値=" + polyline3dRect.minZ //$NON-NLS-1$
                                      + "は上限数位より高い"); //$NON-NLS-1$
            return;
        }
        if (polyline3dRect.maxZ <= minElevation)
        {
            landReport
                    .report(
                            Reportable.WARNING,
                            "断面名「" + crossName + "」の地盤高の最高値=" + polyline3dRect.maxZ + "は下限数位より低い"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return;
        }
        // An end point lower than the top level only raises a warning. The areas are still
        // computed, bounded by the vertical walls added at both ends below.
        if (maxElevation > z[0])
        {
            landReport
                    .report(
                            Reportable.WARNING,
                            "断面名「" + crossName + "」の始点の値=" + z[0] + "が上限水位をこえてこえています"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        if (maxElevation > z[size - 1])
        {
            landReport
                    .report(
                            Reportable.WARNING,
                            "断面名「" + crossName + "」の終点の値=" + z[size - 1] + "が上限水位をこえています"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        ////////////////////////////////////////////////////////////////////////
        closedPolyline = new Polyline3d(size + 3);
        for (int zCnt = 0; zCnt < size; zCnt++)
        {
            closedPolyline.add(
                               x[zCnt],
                               z[zCnt],
                               0d);
        }
        closedPolyline.add(
                           x[size - 1],
                           polyline3dRect.maxZ,
                           0d);
        closedPolyline.add(
                           x[0],
                           polyline3dRect.maxZ,
                           0d);
        closedPolyline.add(
                           x[0],
                           z[0],
                           0d);
        // Drops repeated points, such as the closing point in the example above, which equals the
        // top-left corner when the start is the highest ground.
        closedPolyline.removeSamePoint();
        // Orientation is normalised so the polygon's signed area is not negative before clipping.
        if (closedPolyline.getArea2D() < 0d)
        {
            closedPolyline.reverse();
        }

        ////////////////////////////////////////////////////////////////////////
        printStream.println(crossName + "," + "," + "断面積1,断面積2,断面積3,断面積4,断面積5"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // With top 10, bottom 5 and pitch 2, the rows are for levels 10, 8 and 6, and the loop
        // stops at 4. A zero or negative pitch never reaches the bottom, so the 10000 cap ends the
        // loop.
        for (int loopCnt = 0; loopCnt < 10000; loopCnt++)
        {
            currentMaxElevation = maxElevation - pitchElevation
                    * (double)loopCnt;
            // The band always reaches down to the bottom level, so each row holds the whole wetted
            // area below the current level, not a slice one pitch thick.
            currentMinElevation = minElevation;
            if (currentMaxElevation <= minElevation)
            {
                break;
            }
            // Without a license, every fifth level (loopCnt 4, 9, 14, ...) is left out of the CSV,
            // the shapefile and the confirm list.
            if (!this.hasLicense)
            {
                if (loopCnt % 5 == 4)
                {
                    continue;
                }
            }
            printStream.print(Fmt.fmt(currentMaxElevation, DECIMAL_PLACE_DIST)
                    + "," + Fmt.fmt(currentMinElevation, DECIMAL_PLACE_DIST)); //$NON-NLS-1$

            // 上下
            elevationRectLine = new Polyline3d(5);
            elevationRectLine.add(
                                  polyline3dRect.minX - 1d,
                                  currentMinElevation,
                                  0d);
            elevationRectLine.add(
                                  polyline3dRect.maxX + 1d,
                                  currentMinElevation,
                                  0d);
            elevationRectLine.add(
                                  polyline3dRect.maxX + 1d,
                                  currentMaxElevation,
                                  0d);
            elevationRectLine.add(
                                  polyline3dRect.minX - 1d,
                                  currentMaxElevation,
                                  0d);
            elevationRectLine.add(
                                  polyline3dRect.minX - 1d,
                                  currentMinElevation,
                                  0d);
            // Each polyline returned by the clip is handled as one water piece; separate pieces
            // get separate columns.
            intersectionPolylineArray = Area2Util.getIntersection(
                                                                  closedPolyline.size(),
                                                                  closedPolyline.getX(),
                                                                  closedPolyline.getY(),
                                                                  elevationRectLine.size(),
                                                                  elevationRectLine.getX(),
                                                                  elevationRectLine.getY());

            // A null result writes a row with only the two levels.
            if (intersectionPolylineArray != null)
            {
                ////////////////////////////////////////////////////////////////
                dataSetArray = new DataSet[intersectionPolylineArray.length];
                for (int dataSetCnt = 0; dataSetCnt < intersectionPolylineArray.length; dataSetCnt++)
                {
                    dataSetArray[dataSetCnt] = new DataSet(
                            intersectionPolylineArray[dataSetCnt]);
                }
                // Sorting by centre x puts the area columns in order of increasing x along the
                // section.
                Arrays.sort(dataSetArray);

                ////////////////////////////////////////////////////////////////
                for (int areaCnt = 0; areaCnt < intersectionPolylineArray.length; areaCnt++)
                {
                    Polyline3d sortedPolyline = dataSetArray[areaCnt].polyline3d;
                    area = sortedPolyline.getArea2D();
                    printStream.print("," + Fmt.fmt(area, DECIMAL_PLACE_AREA)); //$NON-NLS-1$
                    if (shpData != null)
                    {
                        // The part attribute is the piece's position among the level's pieces, for
                        // example "2/3" for the second of three.
                        addRecord(
                                  currentMaxElevation,
                                  currentMinElevation,
                                  (areaCnt + 1) + "/" + intersectionPolylineArray.length, //$NON-NLS-1$
                                  area,
                                  sortedPolyline,
                                  shpData);
                    }
                    // Confirm entries are collected only when the caller supplies confirmInfo.
                    if (confirmInfo != null)
                    {
                        int pointCount = sortedPolyline.size();
                        double[] sortedX = sortedPolyline.getX();
                        double[] sortedY = sortedPolyline.getY();

                        // 断面座標を追加距離の位置に立てる
                        Polyline3d tempPolyline = new Polyline3d(pointCount);
                        for (int p = 0; p < pointCount; p++)
                        {
                            tempPolyline.add(sortedX[p], addDistance, sortedY[p]);
                        }

                        intersectionRect = new Rect3d();
                        intersectionRect.expand(tempPolyline, false);
                        // The marker point is the centre of the placed piece's bounding box.
                        point = new Point3d(
                                ( (intersectionRect.minX + intersectionRect.maxX) / 2d),
                                ( (intersectionRect.minY + intersectionRect.maxY) / 2d),
                                ( (intersectionRect.minZ + intersectionRect.maxZ) / 2d));
                        // Numbering continues across levels and sections, and restarts for each
                        // file in process02.
                        ++this.consecutiveConfirm;
                        confirmInfo.addInfo(this.consecutiveConfirm
                                , crossName + " "
                                        + Fmt.fmt(currentMaxElevation, DECIMAL_PLACE_DIST) + ","
                                        + Fmt.fmt(currentMinElevation, DECIMAL_PLACE_DIST) + " "
                                        + (areaCnt + 1) + "/" + intersectionPolylineArray.length + " "
                                        + Fmt.fmt(area, DECIMAL_PLACE_AREA)
                                , tempPolyline, point, tempPolyline);
                    }
                }
            }
            printStream.println();
        }

        // The shapefile is written once, after records for all levels of the section have been
        // added.
        if (shpData != null)
        {
            // An unlicensed run passes singleMode as true to the writer.
            boolean singleMode = !this.hasLicense;
            SHPWriteUtil.writeShpPoly(
                                      shpData.getFullName(),
                                      shpData,
                                      0,
                                      -1,
                                      false,
                                      landReport,
                                      singleMode);
            landReport.report(
                              Reportable.REPORT,
                              shpData.getFullName()
                                      + "を保存しました レコード数=" + shpData.getRecordSize()); //$NON-NLS-1$
        }
    }

    /**
     * Defines the attribute table: max and min are numbers of width 12 with DECIMAL_PLACE_DIST
     * decimals, part is text of width 8, and area is a number of width 12 with DECIMAL_PLACE_AREA
     * decimals. The data is marked editable before process03 adds records.
     */
    private SHPData createShpData(File file)
    {
        SHPData shpData;
        String[] fieldNameArray;
        char[] fieldTypeArray;
        int[] fieldLengthArray;
        int[] fieldDecimalCountArray;
        int[] fieldEncodingArray = null;
        int[] MDVRelationshipArray = null;

        ////////////////////////////////////////////////////////////////////////
        fieldNameArray = new String[4];
        fieldTypeArray = new char[4];
        fieldLengthArray = new int[4];
        fieldDecimalCountArray = new int[4];
        fieldNameArray[0] = FIELD_NAME_MAX;
        fieldTypeArray[0] = 'N';
        fieldLengthArray[0] = 12;
        fieldDecimalCountArray[0] = DECIMAL_PLACE_DIST;
        fieldNameArray[1] = FIELD_NAME_MIN;
        fieldTypeArray[1] = 'N';
        fieldLengthArray[1] = 12;
        fieldDecimalCountArray[1] = DECIMAL_PLACE_DIST;
        fieldNameArray[2] = FIELD_NAME_PART;
        fieldTypeArray[2] = 'C';
        fieldLengthArray[2] = 8;
        fieldDecimalCountArray[2] = DECIMAL_PLACE_DIST;
        fieldNameArray[3] = FIELD_NAME_AREA;
        fieldTypeArray[3] = 'N';
        fieldLengthArray[3] = 12;
        fieldDecimalCountArray[3] = DECIMAL_PLACE_AREA;

        ////////////////////////////////////////////////////////////////////////
        shpData = new SHPData(
                              5,
                              file.getName(),
                              file.getAbsolutePath(),
                              fieldNameArray,
                              fieldTypeArray,
                              fieldLengthArray,
                              fieldDecimalCountArray,
                              fieldEncodingArray,
                              MDVRelationshipArray,
                              landReport);
        shpData.setEditable();

        ////////////////////////////////////////////////////////////////////////
        return shpData;
    }

    /**
     * Appends one record for one water piece at one level.
     */
    private void addRecord(double maxElevation,
                           double minElevation,
                           String part,
                           double area,
                           Polyline3d polyline3d,
                           SHPData shpData)
    {
        SHPRecord shpRecord;
        Polyline3d reversePolyline3d;

        ////////////////////////////////////////////////////////////////////////
        shpRecord = shpData.createNewRecord();
        shpRecord.setAttributeDouble(
                                     FIELD_NAME_MAX,
                                     maxElevation);
        shpRecord.setAttributeDouble(
                                     FIELD_NAME_MIN,
                                     minElevation);
        shpRecord.setAttributeString(
                                     FIELD_NAME_PART,
                                     part);
        // The area is stored as text formatted to DECIMAL_PLACE_AREA places, matching the CSV
        // value.
        shpRecord.setAttributeString(
                                     FIELD_NAME_AREA,
                                     Fmt.fmt(
                                             area,
                                             DECIMAL_PLACE_AREA));
        // The ring is rebuilt from the piece's coordinates and reversed when its signed area is
        // positive, so stored rings have non-positive signed area, the opposite sign to
        // closedPolyline.
        reversePolyline3d = new Polyline3d(
                polyline3d.size(),
                polyline3d.getX(),
                polyline3d.getY(),
                polyline3d.getZ());
        if (reversePolyline3d.getArea2D() > 0d)
        {
            reversePolyline3d.reverse();
        }

        shpRecord.addElement(new SHPPolyline(
                reversePolyline3d, false, false, shpRecord));
        shpData.addRecord(shpRecord);
        // The record number is taken from shpData.size() after the add, so it counts the new
        // record itself.
        shpRecord.setRecordNumber(shpData.size());
    }
}
