/*
 * Builds GC5 terrain output from point files (CSV, DAT or TXT) chosen in a dialog, in two passes
 * over the input. process01 checks the dialog's paths and gathers the input, ortho-image and
 * output locations, then process02 reads every point file once to measure its bounding box and
 * point count. From the rounded overall extent, GC5Creater0 supplies an array of GC5Creater1
 * units, and process03 rereads, for each unit, only the files whose box meets the unit's expanded
 * rectangle, then builds its TIN. Both passes stream points through the shared addPoint callback,
 * which switches on whether rect3dPrivate is set, so those fields must be set or cleared before
 * each pass. Results may be written to a GC5 zip, to info lists and to a KML file sorted by name.
 */
package ixdefen.main.gc5;

import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.gc5.GC5FileFilter;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.file.zip.ZIPMultiOutput;
import ixdefen.file.zip.ZIPUtil;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class GC5CreateFromCsv2Action extends WelraTroAction implements PointProcessable {
    private static final long      serialVersionUID    = 1L;
    private static final String    MENU_NAME           = "CSVからGC5作成";

    /**
     * Rounding step passed to expandRound and expandRoundXy, which widen the overall X and Y
     * extents before the units are created.
     */
    private static final double ROUND_METER = 1.0;

    private GC5CreateFromCsv2Dialog gc5CreateFromCsv2Dialog;

    //中間用　プライベート
    private boolean     processIsMain;
    /**
     * Non-null only during the measuring pass in process02; addPoint grows this box instead of
     * forwarding points while it is set.
     */
    private Rect3d    rect3dPrivate;
    /**
     * Points seen in the current file during the measuring pass; copied into countFiles after each
     * file.
     */
    private int         countPrivate;
    /**
     * Unit that receives points in the loading pass; addPoint dereferences it whenever
     * rect3dPrivate is null, so process03 sets it before any read.
     */
    private GC5Creater1 gc5Creater1Current;
    /**
     * Copy of the current unit's expanded rectangle, used by addPoint to drop points outside the
     * unit.
     */
    private Rect2d    rect2dCurrent;

    public GC5CreateFromCsv2Action(boolean hasLicense, AppMediator appMediator) {
        super(MENU_NAME, appMediator);
        this.hasLicense = hasLicense;
    }

    @Override
    public boolean processDialog() {
        // Without a license the user must confirm before going on, and declining cancels;
        // hasLicense is also passed on to step2CreateTin0.
        if(!hasLicense && !appMediator.showConfirmDialog(MENU_NAME,
                                                         "ライセンスが設定されていないので一部のデータ欠けます"))
            return false;

        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once, then reused; later runs just call
        // initialize again to reset it.
        if(gc5CreateFromCsv2Dialog == null) {
            gc5CreateFromCsv2Dialog = new GC5CreateFromCsv2Dialog(MENU_NAME, appMediator);
            gc5CreateFromCsv2Dialog.initialize();
            gc5CreateFromCsv2Dialog.pack();
            gc5CreateFromCsv2Dialog.setLocationToCenter(landFrame);
        } else {
            gc5CreateFromCsv2Dialog.initialize();
        }
        gc5CreateFromCsv2Dialog.setVisible(true);
        if(!gc5CreateFromCsv2Dialog.isOK()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean process00(CheckInfo info, CheckInfo infoConfirm, Rect3d rect3d) {
    	// Returns true even when process01 stops at a warning, so the result does not show whether
    	// anything was written.
    	process01(info, infoConfirm, rect3d);
		return true;
	}

    public void process01(CheckInfo info, CheckInfo infoConfirm, Rect3d rect3d) {
        File[] files;

        // Folder mode takes every file in the folder with the chosen extension; file mode takes
        // the one path as given, without an extension check.
        if(!gc5CreateFromCsv2Dialog.isFileOrFolderFile()) {
            String folderName = gc5CreateFromCsv2Dialog.getOpenCsv();
            if(folderName == null || folderName.length() == 0) {
                appMediator.showWarningDialog("入力フォルダが指定されていません");
                return ;
            }

            File folder = new File(folderName);
            if(!folder.exists()) {
                appMediator.showWarningDialog("フォルダ[" + folderName + "]がありません");
                return ;
            }
            if(!folder.isDirectory()) {
                appMediator.showWarningDialog("フォルダ[" + folderName + "]はフォルダではありません");
                return ;
            }

            File[] folderFiles = folder.listFiles();
            if((folderFiles == null || folderFiles.length == 0)) {
                appMediator.showWarningDialog("フォルダ[" + folderName + "]にファイルがありません");
                return ;
            }

            // The checks run csv, dat, txt, so the last one that is true wins: if both csv and txt
            // report true, the extension is "txt"; with none true it stays "txt".
            String typeText = "txt";
            if(gc5CreateFromCsv2Dialog.isFormatCsv()) typeText = "csv";
            if(gc5CreateFromCsv2Dialog.isFormatDat()) typeText = "dat";
            if(gc5CreateFromCsv2Dialog.isFormatTxt()) typeText = "txt";

            ArrayList list = new ArrayList(folderFiles.length);
            for(int i = 0; i < folderFiles.length; i++) {
                if(StringUtil.isSameExtension(folderFiles[i].getName(), typeText)) {
                    list.add(folderFiles[i]);
                }
            }

            if(list.isEmpty()) {
                appMediator.showWarningDialog("フォルダ[" + folderName + "]には拡張子" + typeText + "のファイルがありません");
                return ;
            }

            // The raw list is copied element by element into a typed File array.
            Object[] objects = list.toArray();
            files = new File[objects.length];
            System.arraycopy(objects, 0, files, 0, objects.length);
        } else {
            String fileName = gc5CreateFromCsv2Dialog.getOpenCsv();
            if(fileName == null || fileName.length() == 0) {
                appMediator.showWarningDialog("入力ファイルが指定されていません");
                return ;
            }

            File inputFile = new File(fileName);
            if(!inputFile.exists()) {
                appMediator.showWarningDialog("入力ファイル「" + inputFile.getAbsolutePath() + "」がありません");
                return ;
            }

            files = new File[1];
            files[0] = inputFile;
        }

        // The ortho-image folder is optional: an empty name leaves tifFolder null, but a given
        // folder that is missing or has no .tif file stops the run.
        File[] tifFolder = null;
        {
            String tifFolderName = gc5CreateFromCsv2Dialog.getOpenTif();
            if(tifFolderName != null && tifFolderName.length() > 0) {
                File folderTif = new File(tifFolderName);
                if(!folderTif.exists()) {
                    appMediator.showWarningDialog("オルソ画像のフォルダ[" + tifFolderName + "]がありません");
                    return ;
                }

                File[] tifFolderFiles = folderTif.listFiles();
                // File.listFiles returns null when the path is not a directory or cannot be read,
                // so an existing plain file also gets the "missing folder" message.
                if(tifFolderFiles == null) {
                    appMediator.showWarningDialog("オルソ画像のフォルダ[" + folderTif.getAbsolutePath() + "]がありません");
                    return ;
                }

                ArrayList list = new ArrayList(tifFolderFiles.length);
                for(int i = 0; i < tifFolderFiles.length; i++) {
                    if(StringUtil.isSameExtension(tifFolderFiles[i].getName(), "tif")) {
                        list.add(tifFolderFiles[i]);
                    }
                }

                if(list.isEmpty()) {
                    appMediator.showWarningDialog("オルソ画像のフォルダ[" + folderTif.getAbsolutePath() + "]に.tifがありません");
                    return ;
                }

                Object[] objects = list.toArray();
                tifFolder = new File[objects.length];
                System.arraycopy(objects, 0, tifFolder, 0, objects.length);
            }
        }

        // Output folder 0 is optional; when named it must exist and be a directory, otherwise the
        // run stops.
        File saveTxtFolder0 = null;
        {
            String saveTxtFolderName = gc5CreateFromCsv2Dialog.getSaveTxt0();
            if(saveTxtFolderName != null && saveTxtFolderName.length() > 0) {
                saveTxtFolder0 = new File(saveTxtFolderName);
                if(!saveTxtFolder0.exists()) {
                    appMediator.showWarningDialog("フォルダ[" + saveTxtFolderName + "]がありません");
                    return ;
                }
                if(!saveTxtFolder0.isDirectory()) {
                    appMediator.showWarningDialog("フォルダ[" + saveTxtFolderName + "]はフォルダではありません");
                    return ;
                }
            }
        }

        // Output folder 1 follows the same rules as folder 0.
        File saveTxtFolder1 = null;
        {
            String saveTxtFolderName = gc5CreateFromCsv2Dialog.getSaveTxt1();
            if(saveTxtFolderName != null && saveTxtFolderName.length() > 0) {
                saveTxtFolder1 = new File(saveTxtFolderName);
                if(!saveTxtFolder1.exists()) {
                    appMediator.showWarningDialog("フォルダ[" + saveTxtFolderName + "]がありません");
                    return ;
                }
                if(!saveTxtFolder1.isDirectory()) {
                    appMediator.showWarningDialog("フォルダ[" + saveTxtFolderName + "]はフォルダではありません");
                    return ;
                }
            }
        }

        File saveGc5File = null;
        {
            String saveGc5FileName = gc5CreateFromCsv2Dialog.getSaveGc5();
            if(saveGc5FileName != null && saveGc5FileName.length() > 0) {
                // The extension is appended only when the name contains it nowhere; the test is
                // indexOf, not a suffix check, so a name holding it mid-string is kept unchanged.
                if(saveGc5FileName.indexOf(GC5FileFilter.EXTENSION_GC5) < 0)
                    saveGc5FileName = saveGc5FileName + GC5FileFilter.EXTENSION_GC5;
                saveGc5File = new File(saveGc5FileName);
            }
        }

        process02(files, tifFolder, saveTxtFolder0, saveTxtFolder1, saveGc5File, info, infoConfirm, rect3d);
    }

    private void process02(File[]    folderTxtFiles,
	                                  	    File[]    tifFolder,
	                                  	    File    saveTxtFolder0,
	                                  	    File    saveTxtFolder1,
	                                  	    File    saveGc5File,
	                                      	CheckInfo info,
	                                      	CheckInfo infoConfirm,
	                                      	Rect3d rect3d) {
        boolean    hasHeader                    = gc5CreateFromCsv2Dialog.hasHeader();
        double    pointIntervalLimit            = gc5CreateFromCsv2Dialog.getPointInterval();
        double    trianglePoliLenthMax        = gc5CreateFromCsv2Dialog.getTriangleSideLengthMax();
        landReport.report(Reportable.REPORT, "一行目はヘッダ = " + hasHeader);
        landReport.report(Reportable.REPORT, "おおよその点の間隔 = " + pointIntervalLimit);
        landReport.report(Reportable.REPORT, "三角ポリゴンの辺の最大長 = " + trianglePoliLenthMax);
        appMediator.showReportLastRow();

        // These arrays share indexes with folderTxtFiles; a file whose box is not valid keeps a
        // null rectangle and a zero count, so process03 never rereads it.
        Rect2d[] rect2ds = new Rect2d[folderTxtFiles.length];
        Rect3d[] rect3ds = new Rect3d[folderTxtFiles.length];
        int[]    countFiles = new int[folderTxtFiles.length];
        Rect2d rect2dWhole = new Rect2d();
        Rect3d rect3dWhole = new Rect3d();
        // Numbers the info entries of the measuring pass from 1.
        consecutiveConfirm = 0;

        for(int i = 0; i < folderTxtFiles.length; i++) {
            // A fresh box and count for each file put addPoint in measuring mode, so it only
            // widens the box and counts points.
            rect3dPrivate        = new Rect3d();
            countPrivate = 0;
            processIsMain = false;
            readPointFile(folderTxtFiles[i]);
            if(rect3dPrivate.isValid()) {
                rect2dWhole.expand(rect3dPrivate);
                rect3dWhole.expand(rect3dPrivate);
                rect2ds[i] = new Rect2d(rect3dPrivate.minX, rect3dPrivate.minY, rect3dPrivate.maxX, rect3dPrivate.maxY);
                rect3ds[i] = new Rect3d(rect3dPrivate.minX, rect3dPrivate.minY, rect3dPrivate.minZ, rect3dPrivate.maxX, rect3dPrivate.maxY, rect3dPrivate.maxZ);
                countFiles[i] = countPrivate;
                landReport.report(Reportable.REPORT, folderTxtFiles[i].getAbsolutePath() + " 西 " + Fmt.fmt(rect3dPrivate.minX, 3) + " 東 " + Fmt.fmt(rect3dPrivate.maxX, 3) + " 幅 " + Fmt.fmt(rect3dPrivate.maxX - rect3dPrivate.minX, 3));
                landReport.report(Reportable.REPORT, folderTxtFiles[i].getAbsolutePath() + " 南 " + Fmt.fmt(rect3dPrivate.minY, 3) + " 北 " + Fmt.fmt(rect3dPrivate.maxY, 3) + " 幅 " + Fmt.fmt(rect3dPrivate.maxY - rect3dPrivate.minY, 3));
                landReport.report(Reportable.REPORT, folderTxtFiles[i].getAbsolutePath() + " 最低 " + Fmt.fmt(rect3dPrivate.minZ, 3)+ " 最高 " + Fmt.fmt(rect3dPrivate.maxZ, 3) + " 標高差 " + Fmt.fmt(rect3dPrivate.maxZ - rect3dPrivate.minZ, 3));

                // Guarded by info, but the flat outline (z set to 0) and its centre label are
                // added to infoConfirm.
                if(info != null) {
                    Polyline3d boxInfo = rect3dPrivate.createPolyline3dBox1();
                    boxInfo.setZ(0.0);

                    Point3d labelPointInfo =
                        new Point3d((rect3dPrivate.minX + rect3dPrivate.maxX) / 2,
                                    (rect3dPrivate.minY + rect3dPrivate.maxY) / 2,
                                    (rect3dPrivate.minZ + rect3dPrivate.maxZ) / 2);

                    consecutiveConfirm ++;
                    infoConfirm.addInfo(consecutiveConfirm,
                                        folderTxtFiles[i].getName(),
                                        boxInfo,
                                        labelPointInfo,
                                        boxInfo);
                }
            } else
            {
                ErrorLog.println("GC5CreateFromCsv2Action::process02 no rect2dTif " +  folderTxtFiles[i].getName());
            }
        }
        // Clearing rect3dPrivate switches addPoint into loading mode; process03 relies on this
        // before its first read.
        rect3dPrivate        = null;
        countPrivate = 0;
        Chk.wrt("GC5CreateFromCsv2Action::process02 rect2dWhole " +  rect2dWhole.toString());
        appMediator.showReportLastRow();

        // The 2D extent used to lay out the units and the 3D box written to the zip are both
        // widened by ROUND_METER in X and Y.
        rect2dWhole.expandRound(ROUND_METER, ROUND_METER);
        rect3dWhole.expandRoundXy(ROUND_METER, ROUND_METER);
        double pointIntervalUserSet = pointIntervalLimit;
        // The user's point interval is also used as the Z reduction value.
        double reduceZ = pointIntervalUserSet;
        boolean    createCylinder    = true;
        boolean    createTriangle    = true;
        boolean    createIrregular    = false;
        // GC5Creater0 works on the rounded overall extent; cylinder and triangle creation are on
        // and irregular creation is off.
        GC5Creater0 gc5Creater0
            = new GC5Creater0(createCylinder,
                              pointIntervalUserSet,
                              reduceZ,
                              rect2dWhole,
                              createTriangle,
                              trianglePoliLenthMax,
                              createIrregular);

        ZIPMultiOutput zipMultiOutput = null;
        // A zip is opened only when a GC5 path was given, and version 0 is written to it first as
        // "GC5/version.int".
        if(saveGc5File != null) {
            zipMultiOutput = new ZIPMultiOutput(saveGc5File);
        }
        if(zipMultiOutput != null) {
        	int VERSION = 0;
            ZIPUtil.writeIntToMultiZip(VERSION, "GC5/version.int",
            		zipMultiOutput, landReport);
       	}

        ArrayList<DataSet> arrayList = new ArrayList<DataSet>(folderTxtFiles.length);
        GC5Creater1[] gc5Creater1s = gc5Creater0.getGC5Creater1();
        // If no units come back, the run ends here with no TIN, KML or checkWrite.
        if(gc5Creater1s == null) return;

            // Both counters restart, so confirm entries for the units are numbered from 1 again.
            consecutiveChecked = 0;
            consecutiveConfirm = 0;
            long start = System.currentTimeMillis();
            measureCountAll = gc5Creater1s.length;
            for(int m = 0; m < gc5Creater1s.length; m++) {
                String stringProgress = (m+1) + " / " + gc5Creater1s.length;

                String measureString0;
            	// After more than three units the remaining time is extrapolated from the average:
            	// with m = 4, 40,000 ms elapsed and 10 units, 40000 / 4 * 10 - 40000 = 60,000 ms
            	// remain (long division).
            	if(m > 2) {
            		long time = System.currentTimeMillis() - start;
            		long timeRemain = time / m * gc5Creater1s.length - time;
            		measureString0 = stringProgress + " 経過: " + Performance.getMessageTime2(time) + " 残り: " + Performance.getMessageTime2(timeRemain);
            	} else {
            		measureString0 = stringProgress + " 処理時間の計算の準備中";
            	}

                // Progress is published through the inherited measure fields before the unit runs.
                measureCountCurrent = m;
                this.measureString0 = measureString0;

                process03(gc5Creater1s[m],
                         folderTxtFiles, rect2ds,
                         tifFolder,
                         saveTxtFolder0,
                         saveTxtFolder1,
                         pointIntervalLimit,
                         pointIntervalUserSet,
                         zipMultiOutput,
                         arrayList,
                         info,
                         infoConfirm);
                // Each unit is torn down before the cancel check, so a cancelled unit is still
                // released before the loop breaks.
                gc5Creater1s[m].tearDown();

                if(measureCanceled) {
                    break ;
                }
            }
            // Drops the last unit's references after the loop.
            gc5Creater1Current            = null;
            rect2dCurrent            = null;

            // The whole-area box is written only when at least one file gave a valid extent; the
            // zip is closed afterwards in either case.
            if(zipMultiOutput != null && rect3dWhole.isValid()) {
                // ZIPにrect3dWhole確定ボックスを出力
                ZIPUtil.writeRect3dToMultiZip(rect3dWhole,
                                                    "GC5/whole.box",
                                                    zipMultiOutput, landReport);
            }
            if(zipMultiOutput != null) {
                zipMultiOutput.close(landReport);
            }

            // Results are sorted by file name (DataSet.compareTo) before the KML is written; with
            // no results no KML is made.
            if(!arrayList.isEmpty()) {
                Object[] objects = arrayList.toArray();
                DataSet[] dataSets = new DataSet[objects.length];
                System.arraycopy(objects, 0, dataSets, 0, objects.length);
                Arrays.sort(dataSets);
                processSaveKml(dataSets);
            }

        // Runs after the zip is closed and any KML is written, even when the loop was cancelled.
        gc5Creater0.checkWrite();
    }

    private void process03(GC5Creater1 metaData,
                            File[] folderTxtFiles,
                            Rect2d[] rect2ds,
                            File[] tifFolder,
                            File saveTxtFolder0,
                            File saveTxtFolder1,
                            double pointIntervalLimit,
                            double pointIntervalUserSet,
                            ZIPMultiOutput zipMultiInput,
                            ArrayList arrayListCurrent,
                            CheckInfo info,
                            CheckInfo infoConfirm) {
        Rect2d rect2dSheetExpand = metaData.getRect2dExpand();

        gc5Creater1Current = metaData;
        // A copy of the unit's expanded rectangle is kept as the filter addPoint uses while the
        // files are reread.
        rect2dCurrent                = (Rect2d)rect2dSheetExpand.clone();

        // Only files whose first-pass box intersects the expanded rectangle are reread; a cancel
        // during reading returns at once, skipping the TIN step and the memory update.
        for(int i = 0; i < folderTxtFiles.length; i++) {
            if(rect2ds[i] == null || !rect2ds[i].isIntersect(rect2dSheetExpand)) continue;

            processIsMain = true;
            readPointFile(folderTxtFiles[i]);
            if(measureCanceled) return ;
        }

        double trianglePoliLenthMax        = gc5CreateFromCsv2Dialog.getTriangleSideLengthMax();
        boolean exclude    = false;
        boolean irregular = false;
        // The TIN is built from the points collected so far; irregular and exclude are off, and
        // the result is recorded only when this returns true and the determined box is valid.
        if(gc5Creater1Current.step2CreateTin0(pointIntervalLimit, pointIntervalUserSet,
                                           irregular,
                                           trianglePoliLenthMax,
                                           true,
                                           exclude,
                                           tifFolder,
                                           saveTxtFolder0,
                                           saveTxtFolder1,
                                           zipMultiInput,
                                           hasLicense,
                                           info,
                                           landReport) ) {
            int countDetermin = gc5Creater1Current.getCountDetermin();
            Rect3d rect3dDetermin = gc5Creater1Current.getRect3dDetermin();
            String fileName = gc5Creater1Current.getFileName();
            if(rect3dDetermin != null && rect3dDetermin.isValid()) {
                if(infoConfirm != null) {
                    Point3d point3dMiddle = new Point3d( (rect3dDetermin.minX + rect3dDetermin.maxX) / 2,
                                                        (rect3dDetermin.minY + rect3dDetermin.maxY) / 2,
                                                        (rect3dDetermin.minZ + rect3dDetermin.maxZ) / 2);
                    Polyline3d boxDetermin = rect3dDetermin.createPolyline3dBox1();

                    consecutiveConfirm ++;
                    infoConfirm.addInfo(consecutiveConfirm,
                                        fileName + " ポリゴン数=" + Fmt.insertComma(countDetermin),
                                        boxDetermin,
                                        point3dMiddle,
                                        boxDetermin);
                }

                if(arrayListCurrent != null) {
                    // A copy of the determined box is stored, so the DataSet keeps its own box.
                    arrayListCurrent.add(new DataSet(fileName, countDetermin, (Rect3d)rect3dDetermin.clone()));
                }
            }
        }

        // Memory is requested back after each unit, since every unit loads its own points.
        System.gc();
        appMediator.updateMemoryStatus();
        appMediator.showReportLastRow();
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////// ここから下は中間処理 ////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void addPoint(Point3d point3d, Object userData) {
        // In measuring mode every point widens the box; in loading mode only points accepted by
        // rect2dCurrent.isInsideOn reach the current unit.
        if( rect3dPrivate != null) {
            rect3dPrivate.expand(point3d);
            countPrivate ++;
        } else {
            if(rect2dCurrent.isInsideOn(point3d.x, point3d.y))
                gc5Creater1Current.step1AddPoint(point3d.x, point3d.y, point3d.z);
        }
    }

    private void readPointFile(File txtFile) {
        // Column positions for X, Y and Z come from the dialog, so each file of a run is read with
        // the same layout.
        int indexX        = gc5CreateFromCsv2Dialog.getColumnIndexMathX();
        int indexY        = gc5CreateFromCsv2Dialog.getColumnIndexMathY();
        int indexZ        = gc5CreateFromCsv2Dialog.getColumnIndexMathZ();

        // feet and coeff are fixed here for every file, whatever the dialog shows.
        boolean feet                = true;
        double coeff                = 0.0;
        // A header setting skips exactly one leading line.
        int headerSize = gc5CreateFromCsv2Dialog.hasHeader() ? 1 : 0;

        int selected =
            TXTReadPointUtil.readPointFileToPointProcessable(
                txtFile, indexX, indexY, indexZ,
                feet, coeff, headerSize, this, this, landReport);
        // A read that selects no point reports nothing; in the measuring pass that file's box then
        // decides whether it is skipped.
        if(selected <= 0) return ;
        landReport.report(Reportable.REPORT, txtFile.getAbsolutePath() + " 点数=" +Fmt.insertComma(selected));
        appMediator.showReportLastRow();
        appMediator.updateMemoryStatus();
    }

    private void processSaveKml(DataSet[] dataSets) {
        String saveKmlFileName = gc5CreateFromCsv2Dialog.getSaveKml();
        // No KML name means no KML output.
        if((saveKmlFileName == null || saveKmlFileName.length() == 0))
            return ;

        // ".kml" is appended unless the name already ends in kml or kmz, so "area" becomes
        // "area.kml" and "area.kmz" is kept.
        if(!StringUtil.isSameExtension(saveKmlFileName, "kml") &&
           !StringUtil.isSameExtension(saveKmlFileName, "kmz"))
            saveKmlFileName = saveKmlFileName + ".kml";

        //ファイル作成
        String[] comment = new String[dataSets.length];
        Rect3d[] box = new Rect3d[dataSets.length];
        // Each box is labelled with its polygon count in comma form, e.g. 12345 as "12,345", and
        // copied into a new Rect3d.
        for(int i= 0; i < dataSets.length; i++) {
            comment[i] = Fmt.insertComma(dataSets[i].countDetermin);
            box[i] = new Rect3d(dataSets[i].rect3dSheet.minX, dataSets[i].rect3dSheet.minY, dataSets[i].rect3dSheet.minZ, dataSets[i].rect3dSheet.maxX, dataSets[i].rect3dSheet.maxY, dataSets[i].rect3dSheet.maxZ);
        }
        File saveKmlFile = new File(saveKmlFileName);
        Kml kml = new Kml();
        kml.createAndSetFolder();
        KMLSaveUtil.saveKmlFile(comment, box,
                                gc5CreateFromCsv2Dialog.getCoordSystemNumber(),
                                saveKmlFile, landReport);
    }

    //////// 内部クラス ///////////////////////////
    private class DataSet implements Comparable {
        /**
         * One row of results per unit that built a valid TIN: the unit's file name, its polygon
         * count and its determined box.
         */
        String    fileName;
        int        countDetermin;
        Rect3d rect3dSheet;

        DataSet(String fileName, int countDetermin, Rect3d rect3dSheet) {
            this.fileName        = fileName;
            this.countDetermin    = countDetermin;
            this.rect3dSheet    = rect3dSheet;
        }

        @Override
        public int compareTo(Object o) {
            DataSet dataSet = (DataSet)o;
            return fileName.compareTo(dataSet.fileName);
        }
    }

}
