/*
 * Reduces LAS point clouds to one highest point per circular sampling cell, repeated over several
 * shifted grids, and writes the result as LAS, elevation TIFF, DXF circles and TIN text. After the
 * dialog supplies the parameters, process01 to process04 run in order. process02 derives the
 * radius and the shift table, process03 resolves a single input file or the LAS files listed from
 * a folder together with the output paths, and process04 reads each file through a LASReader that
 * calls processLasPoint for every point. processLasPoint fills one map per shift from cell key to
 * DataSet, and each DataSet keeps the highest point inside the circle inscribed in its square.
 * process04 then merges the shifts, drops repeated points, sorts by cell key and hands the points
 * to the save methods; the maps and the shift table are shared instance state that exists only
 * while a run is in progress.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 *
 * LASFilteringToSurface1Action
 *
 */
public class LASFilteringToSurface1Action extends WelraTroAction implements LASPointProcessable {

    private static final long serialVersionUID = 1L;

    /**
     * Menu title passed to the parent action and reused as the title of the dialog and of the
     * license confirmation.
     */
    private static final String MENU_NAME = "LASからDSM(樹木)1";

    /**
     * Side length of each square sampling cell and diameter of its inscribed circle, copied from
     * the dialog in process02 before any point is read.
     */
    private double samplingDiameter;

    private double samplingRadius;

    /**
     * Squared radius lets isInsideCircle compare squared distances without taking a square root;
     * with a diameter of 2.0 the radius is 1.0 and this value is 1.0.
     */
    private double samplingRadiusSquared;

    /**
     * One row per shifted grid; columns 0 and 1 are the offsets given to
     * Rect2dUtil.createRect2dSurround, and the row count sets how many maps process04 creates.
     * process01 clears it after the run.
     */
    private double[][] shiftValues;

    /**
     * One map per shifted grid from a cell key to its DataSet, filled by processLasPoint while a
     * file is read and set to null in process04's finally block, so it only holds data for one
     * file at a time.
     */
    private HashMap[] hashMapDataSets;

    /**
     * Created on first use and reused afterwards, so its settings carry over between runs.
     */
    private LASFilteringToSurface1Dialog lasFilteringToSurface1Dialog;

    /**
     * コンストラクタ
     *
     * @param batchMode
     * @param appMediator
     */
    public LASFilteringToSurface1Action(boolean batchMode, AppMediator appMediator) {
        // Registers the fixed menu name; the dialog is not built here but on the first
        // processDialog or processDialogForBatch call.
        super(MENU_NAME, batchMode, appMediator);
    }

    /**
     * process05
     *
     * ライセンスが有効かチェック
     */
    private void process05() {
        // This method only ever sets the flag to true; if the license is not valid the flag keeps
        // whatever value it already had.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    /**
     * processDialog
     *
     * @return
     */
    @Override
	public boolean processDialog() {
        // Checks the license first; without one the user must agree that some output will be
        // altered, and declining cancels before the dialog opens.
        process05();

        if (hasLicense == false) {
            boolean yes = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
            if (yes == false) {
                return false;
            }
        }

        String className = Util.getClassName();

        LandFrame landFrame = appMediator.getLandFrame();

        // The first call builds, sizes and centres the dialog; later calls only reinitialize it,
        // so its position and fields are reused.
        if (lasFilteringToSurface1Dialog == null) {
            lasFilteringToSurface1Dialog = new LASFilteringToSurface1Dialog(MENU_NAME, className, null, appMediator);
            lasFilteringToSurface1Dialog.initialize();

            lasFilteringToSurface1Dialog.pack();
            lasFilteringToSurface1Dialog.setLocationToCenter(landFrame);
        } else {
            lasFilteringToSurface1Dialog.initialize();
        }

        lasFilteringToSurface1Dialog.setVisible(true);

        // The returned value is how the dialog was closed, and it decides whether processing
        // continues.
        boolean isOK = lasFilteringToSurface1Dialog.isOK();
        if (isOK == false) {
            return false;
        }

        return true;
    }

    /**
     * processDialogForBatch
     *
     * @param inputFile
     * @param reportable
     */
	public void processDialogForBatch(File inputFile, Reportable reportable) {
        // Prepares the dialog for a batch run on inputFile without showing it or asking about the
        // license. An existing dialog has its settings updated for the new file through updateIni
        // before it is reinitialized; the reportable argument is not used here.
        process05();

        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        if (lasFilteringToSurface1Dialog == null) {
            lasFilteringToSurface1Dialog = new LASFilteringToSurface1Dialog(MENU_NAME, className, inputFile, appMediator);
            lasFilteringToSurface1Dialog.initialize();
            lasFilteringToSurface1Dialog.pack();
            lasFilteringToSurface1Dialog.setLocationToCenter(landFrame);
        } else {
            lasFilteringToSurface1Dialog.updateIni(true, inputFile);

            lasFilteringToSurface1Dialog.initialize();

        }

    }

    /**
     * process00
     *
     * @param checkInfoLas
     * @param checkInfoDxf
     * @param unit
     * @return
     */
    @Override
    public boolean process00(CheckInfo checkInfoLas, CheckInfo checkInfoDxf, Rect3d unit) {
        // Always reports success; problems during processing are shown as warnings or logged
        // rather than returned.
        process01(checkInfoLas, checkInfoDxf, unit);
        return true;
    }

    /**
     * process01
     *
     * @param checkInfoLas
     * @param checkInfoDxf
     * @param unit
     */
    public void process01(CheckInfo checkInfoLas, CheckInfo checkInfoDxf, Rect3d unit) {
        // A missing license only produces a warning; processing still runs, and the save methods
        // receive the license flag to decide on altered output.
        if (hasLicense == false) {
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }

        try {
            process02(checkInfoLas, checkInfoDxf, unit);
        } finally {
            // The finally block releases the per-shift maps and the shift table even if processing
            // throws, so a later run starts without stale cells.
            hashMapDataSets = null;
            shiftValues = null;
        }
    }

    /**
     * process02
     *
     * @param checkInfoLas
     * @param checkInfoDxf
     * @param unit
     */
    public void process02(CheckInfo checkInfoLas, CheckInfo checkInfoDxf, Rect3d unit) {
        // Reads and reports every parameter before any file is opened; the angle and height limits
        // are only reported when triangle removal is on.
        double samplingDiameter = lasFilteringToSurface1Dialog.getSamplingDiameter();
        landReport.report(Reportable.REPORT, "サンプリングする円の直径（メートル） = " + samplingDiameter);

        int numberOfShift = lasFilteringToSurface1Dialog.getNumberOfShift();
        landReport.report(Reportable.REPORT, "サンプリングする正方形をずらす回数 = " + numberOfShift);

        double tiffElevInterval = lasFilteringToSurface1Dialog.getTiffElevInterval();
        landReport.report(Reportable.REPORT, "TIFF(標高)のグリッドの間隔（メートル） = " + tiffElevInterval);

        boolean tinRemoveTriangle = lasFilteringToSurface1Dialog.isRemoveTriangle();
        landReport.report(Reportable.REPORT, "三角ポリゴンを除く = " + tinRemoveTriangle);
        if (tinRemoveTriangle == true) {
            double tinMaxAngle = lasFilteringToSurface1Dialog.getAngleDegreeTin();
            landReport.report(Reportable.REPORT, " 最大角 = " + tinMaxAngle);
            double tinMaxAltitude = lasFilteringToSurface1Dialog.getAltitudeDifference();
            landReport.report(Reportable.REPORT, " 最大標高差 = " + tinMaxAltitude);
        }

        // The field must be set before process03 runs, because processLasPoint reads the field and
        // not this local copy. For a diameter of 2.0, the radius is 1.0 and its square is 1.0.
        this.samplingDiameter = samplingDiameter;
        samplingRadius = samplingDiameter / 2.0;
        samplingRadiusSquared = samplingRadius * samplingRadius;
        // Both cell sides equal the diameter, so every cell is a square and its sampling circle
        // touches all four sides.
        shiftValues = Rect2dUtil.calculateShiftValue(samplingDiameter, samplingDiameter, numberOfShift);

        process03(checkInfoLas, checkInfoDxf, unit);
    }

    /**
     * process03
     *
     * @param checkInfoLas
     * @param checkInfoDxf
     * @param unit
     */
    public void process03(CheckInfo checkInfoLas, CheckInfo checkInfoDxf, Rect3d unit) {
        // false selects folder mode, where each LAS file listed from the input folder is processed
        // in turn; true processes a single file.
        boolean isFileOrFolderFile = lasFilteringToSurface1Dialog.isFileOrFolderFile();
        if (isFileOrFolderFile == false) {
            String inputLas = lasFilteringToSurface1Dialog.getOpenLas();
            if (inputLas == null || inputLas.length() == 0) {
                appMediator.showWarningDialog("入力フォルダが指定されていません");
                return;
            }

            File inputLasFolder = new File(inputLas);
            if (inputLasFolder.exists() == false) {
                appMediator.showWarningDialog("フォルダ[" + inputLasFolder + "]がありません");
                return;
            }
            if (inputLasFolder.isDirectory() == false) {
                appMediator.showWarningDialog("フォルダ[" + inputLasFolder + "]はフォルダではありません");
                return;
            }

            // A missing or invalid input or output folder stops the whole run with a warning
            // before any file is read.
            File[] lasFiles = LASFileUtil.listupLasFiles(inputLasFolder, landReport);
            if (lasFiles == null || lasFiles.length == 0) {
                appMediator.showWarningDialog("フォルダ[" + inputLasFolder + "]に.lasファイルがありません");
                return;
            }

            landReport.report(Reportable.REPORT, "入力フォルダ " + inputLasFolder.getAbsolutePath());

            // Each output is optional: a null folder means that format is skipped for every file.
            // DXF circles also require the dialog's save option to be on.
            File outputDxfFolder = null;
            if (lasFilteringToSurface1Dialog.isSaveDxfCircle() == true) {
                String outputDxfString = lasFilteringToSurface1Dialog.getSaveDxfCircle();
                if (outputDxfString != null && outputDxfString.length() > 0) {
                    outputDxfFolder = new File(outputDxfString);
                    if (outputDxfFolder.exists() == false) {
                        appMediator.showWarningDialog("フォルダ[" + outputDxfString + "]がありません");
                        return;
                    }
                    if (outputDxfFolder.isDirectory() == false) {
                        appMediator.showWarningDialog("フォルダ[" + outputDxfString + "]はフォルダではありません");
                        return;
                    }
                    landReport.report(Reportable.REPORT, "シェープファイル出力フォルダ " + outputDxfFolder.getAbsolutePath());
                }
            }

            File outputTinTxtFolder = null;
            String outputTinTxtString = lasFilteringToSurface1Dialog.getSaveTinTxt();
            if (outputTinTxtString != null && outputTinTxtString.length() > 0) {
                outputTinTxtFolder = new File(outputTinTxtString);
                if (outputTinTxtFolder.exists() == false) {
                    appMediator.showWarningDialog("フォルダ[" + outputTinTxtString + "]がありません");
                    return;
                }
                if (outputTinTxtFolder.isDirectory() == false) {
                    appMediator.showWarningDialog("フォルダ[" + outputTinTxtString + "]はフォルダではありません");
                    return;
                }
                landReport.report(Reportable.REPORT, "シェープファイル出力フォルダ " + outputTinTxtFolder.getAbsolutePath());
            }

            File outputLasFolder = null;
            String outputLasString = lasFilteringToSurface1Dialog.getSaveLasHighest();
            if (outputLasString != null && outputLasString.length() > 0) {
                outputLasFolder = new File(outputLasString);
                if (outputLasFolder.exists() == false) {
                    appMediator.showWarningDialog("フォルダ[" + outputLasString + "]がありません");
                    return;
                }
                if (outputLasFolder.isDirectory() == false) {
                    appMediator.showWarningDialog("フォルダ[" + outputLasString + "]はフォルダではありません");
                    return;
                }
                landReport.report(Reportable.REPORT, "LAS出力フォルダ " + outputLasFolder.getAbsolutePath());
            }

            File outputTifFolder = null;
            String outputTifString = lasFilteringToSurface1Dialog.getSaveTifElev();
            if (outputTifString != null && outputTifString.length() > 0) {
                outputTifFolder = new File(outputTifString);
                if (outputTifFolder.exists() == false) {
                    appMediator.showWarningDialog("フォルダ[" + outputTifString + "]がありません");
                    return;
                }
                if (outputTifFolder.isDirectory() == false) {
                    appMediator.showWarningDialog("フォルダ[" + outputTifString + "]はフォルダではありません");
                    return;
                }
                landReport.report(Reportable.REPORT, "LAS出力フォルダ " + outputTifFolder.getAbsolutePath());
            }

            // Each output is named from StringUtil.getBodyName of the input file name plus the
            // format's extension and placed in its chosen folder.
            for (int ii = 0; ii < lasFiles.length; ii++) {
                String inputFileString = (ii + 1) + " / " + lasFiles.length + " " + lasFiles[ii].getName() + " ";

                String baseName = StringUtil.getBodyName(lasFiles[ii].getName());

                File output3dLas = null;
                if (outputLasFolder != null) {
                    output3dLas = new File(outputLasFolder, baseName + ".las");
                }
                File outputTifElev = null;
                if (outputTifFolder != null) {
                    outputTifElev = new File(outputTifFolder, baseName + ".tif");
                }
                File outputDxfCircle = null;
                if (outputDxfFolder != null) {
                    outputDxfCircle = new File(outputDxfFolder, baseName + ".dxf");
                }
                File outputTinTxt = null;
                if (outputTinTxtFolder != null) {
                    outputTinTxt = new File(outputTinTxtFolder, baseName + ".txt");
                }

                process04(inputFileString, lasFiles[ii], output3dLas, outputTifElev, outputDxfCircle, outputTinTxt, checkInfoLas, checkInfoDxf);

                // Requests garbage collection between files, since each file's maps are dropped
                // once process04 returns.
                System.gc();

                // The cancel flag is checked only after a file finishes, so cancelling stops the
                // folder loop before the next file starts.
                if (measureCanceled == true) {
                    break;
                }
            }
        } else {
            String inputLasString = lasFilteringToSurface1Dialog.getOpenLas();
            if (inputLasString == null || inputLasString.length() == 0) {
                appMediator.showWarningDialog("入力ファイルが指定されていません");
                return;
            }
            File inputLasFile = new File(inputLasString);

            if (inputLasFile.exists() == false) {
                appMediator.showWarningDialog(inputLasFile.getAbsolutePath() + "がありません");
                return;
            }

            // In single-file mode only the input's existence is checked; output paths are not
            // validated, and they get the expected extension appended when it is missing, so "out"
            // becomes "out.las".
            File output3dLas = null;
            String output3dLasString = lasFilteringToSurface1Dialog.getSaveLasHighest();
            if (output3dLasString != null && output3dLasString.length() > 0) {
                if (StringUtil.isSameExtension(output3dLasString, "las") == false) {
                    output3dLasString = output3dLasString + ".las";
                }
                output3dLas = new File(output3dLasString);
            }

            File output3dTifElev = null;
            String output3dTifElevString = lasFilteringToSurface1Dialog.getSaveTifElev();
            if (output3dTifElevString != null && output3dTifElevString.length() > 0) {
                if (StringUtil.isSameExtension(output3dTifElevString, "tif") == false) {
                    output3dTifElevString = output3dTifElevString + ".tif";
                }
                output3dTifElev = new File(output3dTifElevString);
            }

            File outputDxfCircle = null;
            if (lasFilteringToSurface1Dialog.isSaveDxfCircle() == true) {
                String outputDxfCircleString = lasFilteringToSurface1Dialog.getSaveDxfCircle();
                if (outputDxfCircleString != null && outputDxfCircleString.length() > 0) {
                    if (StringUtil.isSameExtension(outputDxfCircleString, "dxf") == false) {
                        outputDxfCircleString = outputDxfCircleString + ".dxf";
                    }
                    outputDxfCircle = new File(outputDxfCircleString);
                }
            }

            File outputTinTxt = null;
            String outputTinTxtString = lasFilteringToSurface1Dialog.getSaveTinTxt();
            if (outputTinTxtString != null && outputTinTxtString.length() > 0) {
                if (StringUtil.isSameExtension(outputTinTxtString, "txt") == false) {
                    outputTinTxtString = outputTinTxtString + ".txt";
                }
                outputTinTxt = new File(outputTinTxtString);
            }

            // The progress label here is just the file name, without the "n / total" counter used
            // in folder mode.
            process04(inputLasFile.getName() + " ", inputLasFile, output3dLas, output3dTifElev, outputDxfCircle, outputTinTxt, checkInfoLas, checkInfoDxf);
        }
    }

    /**
     * process04
     *
     * @param inputFileString
     * @param lasFile
     * @param output3dLas
     * @param outputTifElev
     * @param outputDxfCircle
     * @param outputTinTxt
     * @param checkInfoLas
     * @param checkInfoDxf
     */
    private void process04(String inputFileString,
            File lasFile,
            File output3dLas,
            File outputTifElev,
            File outputDxfCircle,
            File outputTinTxt,
            CheckInfo checkInfoLas,
            CheckInfo checkInfoDxf) {

        // New maps are built for each file, one per shift, so cells from the previous file never
        // mix in. They must exist before readLasFile, because that call invokes processLasPoint
        // for each point.
        hashMapDataSets = new HashMap[shiftValues.length];
        for (int ii = 0; ii < hashMapDataSets.length; ii++) {
            hashMapDataSets[ii] = new HashMap();
        }

        try {
            LASReader lasReader = new LASReader();

            lasReader.setLasPointProcessable(this);

            LandFrame landFrame = appMediator.getLandFrame();

            // On a read failure only the error log is written, and no output is produced for this
            // file.
            boolean isOK = lasReader.readLasFile(lasFile, null, landReport, true, landFrame);
            if (isOK == false) {
                ErrorLog.println("LASFilteringToSurface1Action::process04 fail readLasFile");
                return;
            }

            for (int ii = 0; ii < hashMapDataSets.length; ii++) {
                Chk.wrt("LASFilteringToSurface1Action::process04 hashMapDataSet_private ii=" + ii
                        + " size=" + Fmt.insertComma(hashMapDataSets[ii].size()));
            }

            // Merges all shifts. Cells are taken shift by shift, and a highest point already taken
            // through an earlier cell is skipped, so a point that tops overlapping cells in
            // several grids appears once. Cells with no point inside their circle are skipped.
            ArrayList arrayListDataSet = new ArrayList();
            HashSet lasPointSet = new HashSet();

            for (int ii = 0; ii < hashMapDataSets.length; ii++) {
                Object[] objects = hashMapDataSets[ii].values().toArray();

                DataSet[] dataSets = new DataSet[objects.length];
                System.arraycopy(objects, 0, dataSets, 0, objects.length);

                for (int jj = 0; jj < dataSets.length; jj++) {
                    LASPoint highLasPoint = dataSets[jj].getLasPointHighest();
                    if (highLasPoint != null && lasPointSet.contains(highLasPoint) == false) {
                        arrayListDataSet.add(dataSets[jj]);
                        lasPointSet.add(highLasPoint);
                    }
                }
            }

            Object[] objectsDataSet = arrayListDataSet.toArray();
            DataSet[] dataSetArray = new DataSet[objectsDataSet.length];
            System.arraycopy(objectsDataSet, 0, dataSetArray, 0, objectsDataSet.length);

            // Sorting by cell key makes the output order depend on the keys rather than on the
            // order in which the hash maps iterate.
            java.util.Arrays.sort(dataSetArray);

            // This order carries over to the points saved as LAS, TIFF and TIN text.
            LASPoint[] highLasPointArray = new LASPoint[dataSetArray.length];
            for (int ii = 0; ii < dataSetArray.length; ii++) {
                highLasPointArray[ii] = dataSetArray[ii].getLasPointHighest();
            }

            if (output3dLas != null) {
                processSaveLas(lasReader, highLasPointArray, output3dLas);
            }

            // The DXF save must run inside this try block, because it reads hashMapDataSets, which
            // the finally block clears.
            if (outputDxfCircle != null) {
                processSaveDxfCircle(outputDxfCircle);
            }

            if (outputTifElev != null) {
                processSaveTifElev(highLasPointArray, outputTifElev);
            }

            if (outputTinTxt != null) {
                processSaveTinTxt(highLasPointArray, outputTinTxt);
            }

            lasFilteringToSurface1Dialog.getNumberOfShift();
        } finally {
            hashMapDataSets = null;
        }
    }

    /**
     * processSaveLas
     *
     * @param lasReader 読み込んだ従ファイルのLASReader
     * @param highLasPointArray
     * @param output3dLas
     */
    private void processSaveLas(LASReader lasReader, LASPoint[] highLasPointArray, File output3dLas) {
        // Writes the merged highest points using the input file's header, variable length records
        // and point format. The software name from the input header is copied only when the dialog
        // asks for it; otherwise null is passed.
        if (output3dLas == null) {
            return;
        }

        //保存 3dLas
        LASHeader lasHeader = lasReader.getLasHeader();

        byte[] generationSoftware = null;
        boolean isGenerationSoftwareOpen = lasFilteringToSurface1Dialog.isGenerationSoftwareOpen();
        if (isGenerationSoftwareOpen == true) {
            generationSoftware = lasHeader.getGenerationSoftware0();
        }

        long offsetToPointData = 0l;
        Object dataRecord = null;
        long numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
        byte[] valiableLengthRecord = lasHeader.getValiableLengthRecord();
        int pointDataFormatID1 = lasHeader.getPointDataFormatID1();

        String save3dLasString = "保存 " + output3dLas.getAbsolutePath();
        // The save message is stored in the inherited measureString0 field before writing starts.
        measureString0 = save3dLasString;

        LASWriter lasWriter = new LASWriter();
        int count = lasWriter.saveLasFile1(lasHeader, highLasPointArray, generationSoftware,
                numberOfVariableLengthRecords, pointDataFormatID1,
                valiableLengthRecord, output3dLas, hasLicense, this);

        // A save is reported only when at least one point was written; the report view is asked to
        // show its last row either way.
        if (count > 0) {
            landReport.reportSave(output3dLas, "点数=" + Fmt.insertComma(count));
        }
        appMediator.showReportLastRow();
    }

    /**
     * processSaveDxfCircle
     *
     * @param outputDxfCircle
     */
    private void processSaveDxfCircle(File outputDxfCircle) {
        // Draws one circle per non-empty cell of every shift, at the cell centre and at the height
        // of the cell's highest point. Each shift has its own layer, numbered from 1. Unlike the
        // merged LAS output, circles are not deduplicated across shifts.
        if (outputDxfCircle == null) {
            return;
        }

//3次元真円
        DXFData DXFData = new DXFData(null, outputDxfCircle.getName(), outputDxfCircle.getAbsolutePath());

        for (int ii = 0; ii < hashMapDataSets.length; ii++) {
            // Layers for all shifts are created first, even for shifts whose cells end up empty.
            DXFData.addLayer(Integer.toString(ii + 1), 7/*colorNumber 白*/, 0);
        }

        int countCircle = 0;

        for (int ii = 0; ii < hashMapDataSets.length; ii++) {
            String layer = Integer.toString(ii + 1);

            Object[] objects = hashMapDataSets[ii].values().toArray();

            DataSet[] dataSets = new DataSet[objects.length];
            System.arraycopy(objects, 0, dataSets, 0, objects.length);

            for (int jj = 0; jj < dataSets.length; jj++) {
                LASPoint highLasPoint = dataSets[jj].getLasPointHighest();
                if (highLasPoint != null) {
                    DXFData.addCircle(
                            dataSets[jj].getCenterX(),
                            dataSets[jj].getCenterY(),
                            highLasPoint.z,
                            samplingRadius,
                            layer,
                            256,
                            null
                    );

                    countCircle++;
                }
            }
        }

        // Nothing is written when no cell had a point.
        if (countCircle > 0) {
            DXFData.updateDataRect();

            ArrayList[][] arrayListDimension2VertexArray = null;
            // Without a license the file is written in demo form.
            boolean isDemo = !hasLicense;

            LandReport landReport = appMediator.getLandReport();

            if (DXFData.writeToFile(outputDxfCircle.getAbsolutePath(), arrayListDimension2VertexArray, isDemo, landReport)) {
                landReport.reportSave(outputDxfCircle, "円の数=" + Fmt.insertComma(countCircle));
            }
        }
    }

    /**
     * processSaveTifElev
     *
     * @param highLasPointArray
     * @param outputTifElev
     */
    private void processSaveTifElev(LASPoint[] highLasPointArray, File outputTifElev) {
        // Builds an elevation raster from the merged points. Each point is snapped to its nearest
        // grid node, and its height is added there whenever the point is closer to that node than
        // any earlier point.
        if (outputTifElev == null) {
            return;
        }

        double tiffElevInterval = lasFilteringToSurface1Dialog.getTiffElevInterval();
        double tiffElevIntervalRadius = tiffElevInterval / 2.0;
        double tiffElevIntervalRadiusSquared = tiffElevIntervalRadius * tiffElevIntervalRadius;

        // The grid covers the points' bounding box, widened by Rect2d.expandRound and then by half
        // an interval on each side, so points at the edge still have a node within reach.
        Rect3d rect3d = new Rect3d();
        rect3d.expand(highLasPointArray);

        Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
        rect2d.expandRound(tiffElevInterval, tiffElevInterval);

        double margin = tiffElevInterval / 2.0;

        RectGridXY rectGridXY = new RectGridXY(rect2d.minX - margin, rect2d.minY - margin, rect2d.maxX + margin, rect2d.maxY + margin, tiffElevInterval, false);

        // Each node's temporary value holds the squared distance of the closest point so far.
        // Double.MAX_VALUE marks nodes that have none yet, so the first point within reach always
        // wins.
        rectGridXY.initializeTemporaryDouble(Double.MAX_VALUE);
        Point3d point3d = new Point3d();

        for (int ii = 0; ii < highLasPointArray.length; ii++) {
            double cord_x = highLasPointArray[ii].x;
            double cord_y = highLasPointArray[ii].y;
            double value_z = highLasPointArray[ii].z;

            //RectGridXYからインデクスを取得
            int indexX = rectGridXY.getNearIndexX(cord_x);
            int indexY = rectGridXY.getNearIndexY(cord_y);

            // Points that get no valid node index are logged and skipped.
            if (indexX < 0) {
                Chk.wrt("LASFilteringToSurface1Action::processSaveTifElev" + " indexX=" + indexX);
                continue;
            }

            if (indexY < 0) {
                Chk.wrt("LASFilteringToSurface1Action::processSaveTifElev" + " indexY=" + indexY);
                continue;
            }

            //中心からの格子の座標
            double coord_x = rectGridXY.getCoordX(indexX);
            double coord_y = rectGridXY.getCoordY(indexY);

            double dx = cord_x - coord_x;
            double dy = cord_y - coord_y;

            double distanceSquared = dx * dx + dy * dy;

            // Only points within half an interval of the node count. With an interval of 0.5 the
            // limit is 0.0625, so a point 0.2 east and 0.2 north of its nearest node (0.08) is
            // skipped.
            if (distanceSquared > tiffElevIntervalRadiusSquared) {
                //対象外
                continue;
            }

            point3d.x = coord_x;
            point3d.y = coord_y;
            // Reads the node's stored squared distance into point3d.z.
            boolean isOK = rectGridXY.getTemporaryDouble(point3d);
            if (!isOK) {
                Chk.wrt("LASFilteringToSurface1Action::process22 fail getTemporaryDouble");
                continue;
            }

            double distanceSquaredOld = point3d.z;
            // A closer point replaces the stored distance and adds its height at the node; a point
            // at exactly the same distance leaves the earlier one in place.
            if (distanceSquared < distanceSquaredOld) {
                rectGridXY.setTemporaryDouble(coord_x, coord_y, distanceSquared);

                rectGridXY.addPoint(coord_x, coord_y, value_z, null);
            }
        }

        Point3s[] point3sArray = rectGridXY.getPoint3s();

        if (point3sArray == null) {
            Chk.wrt("LASFilteringToSurface1Action::processSaveTifElev" + " null point3s");
            return;
        } else {
            Chk.wrt("LASFilteringToSurface1Action::processSaveTifElev" + " point3s length = " + point3sArray.length);
        }

        int coordSystemNumber = lasFilteringToSurface1Dialog.getCoordSystemNumber();
        // The grid's points are saved with the interval as both cell sizes and with the dialog's
        // coordinate system number.
        TIFElevSaveUtil.saveTifElev(coordSystemNumber, tiffElevInterval,
                tiffElevInterval, point3sArray, -3.4028230607370965E38,
                outputTifElev, null, hasLicense, landReport);
    }

    /**
     * processSaveTinTxt
     *
     * @param highLasPointArray
     * @param outputTinTxt
     */
    private void processSaveTinTxt(LASPoint[] highLasPointArray, File outputTinTxt) {
        // Triangulates the merged points and writes the triangles as text. Triangles with long
        // edges are optionally removed first, then steep triangles.
        if (outputTinTxt == null) {
            return;
        }

        TriPointTile triPointTile = LASPointUtil.createTriPointTile(highLasPointArray, appMediator.getLandFrame());
        // No file is written when triangulation returns null.
        if (triPointTile == null) {
            return;
        }

        TriPoint[] triPointArray = triPointTile.getTriPointArray();

        //三角ポリゴンの長辺を除く
        TriPoint[] triPointArrayAfterMaxEdgeLength = triPointArray;
        if (lasFilteringToSurface1Dialog.isMaximumEdgeLength() == true) {
            double maximumEdgeLength = lasFilteringToSurface1Dialog.getMaximumEdgeLength();
            // A null result means every triangle was removed; the method then warns and writes
            // nothing.
            triPointArrayAfterMaxEdgeLength = TriPointUtil.removeLongEdgeTriangle(triPointArray, maximumEdgeLength);//辺長による削除
            if (triPointArrayAfterMaxEdgeLength == null) {
                landReport.report(Reportable.WARNING, "TINの三角ポリゴンが全て削除されました");
                return;
            }

            landReport.report(Reportable.REPORT, "TINの三角ポリゴンの数（辺長による削除前） = " + Fmt.insertComma(triPointArray.length));
            landReport.report(Reportable.REPORT, "TINの三角ポリゴンの数（辺長による削除後） = " + Fmt.insertComma(triPointArrayAfterMaxEdgeLength.length));
        }

        //傾斜による削除
        triPointArray = triPointArrayAfterMaxEdgeLength;//辺長 から 傾斜

        TriPoint[] triPointArrayAfterRemove = triPointArray;
        if (lasFilteringToSurface1Dialog.isRemoveTriangle() == true) {
            double tinMaxAngle = lasFilteringToSurface1Dialog.getAngleDegreeTin();
            double tinMaxAltitude = lasFilteringToSurface1Dialog.getAltitudeDifference();

            // Slope removal runs only for an angle strictly between 0 and 90 degrees; any other
            // value leaves the triangles unchanged without a warning.
            if (0.0 < tinMaxAngle && tinMaxAngle < 90.0) {
                triPointArrayAfterRemove = TriPointUtil.removeSteepSlope(triPointArray, tinMaxAngle, tinMaxAltitude);
                if (triPointArrayAfterRemove == null) {
                    landReport.report(Reportable.WARNING, "TINの三角ポリゴンが全て削除されました");
                    return;
                }

                landReport.report(Reportable.REPORT, "TINの三角ポリゴンの数（傾斜による削除前） = " + Fmt.insertComma(triPointArray.length));
                landReport.report(Reportable.REPORT, "TINの三角ポリゴンの数（傾斜による削除後） = " + Fmt.insertComma(triPointArrayAfterRemove.length));
            }
        }
        // When slope removal is off or skipped, the edge-filtered triangles, or the full
        // triangulation, are written.
        TINTxtWriterUtil.saveTinTxt(triPointArrayAfterRemove, outputTinTxt, hasLicense, landReport);
    }

    /**
     * processLasPoint
     *
     * @param lasPoint
     */
    @Override
    public void processLasPoint(LASPoint lasPoint) {
        // Called by LASReader for every point of the file. For each shift, the point's square cell
        // is looked up by key and created on first use. The point is offered to the cell only if
        // it lies inside the inscribed circle, so points in a cell's corners can still be caught
        // by the circle of a shifted cell.
        for (int ii = 0; ii < hashMapDataSets.length; ii++) {
            Rect2d rect2d = Rect2dUtil.createRect2dSurround(
                    shiftValues[ii][0],
                    shiftValues[ii][1],
                    samplingDiameter,
                    samplingDiameter,
                    lasPoint.x,
                    lasPoint.y);

            // The key identifies the square, so points in the same square of the same shift share
            // one DataSet.
            String key = rect2d.createHashMapKey();

            DataSet dataSet = (DataSet) hashMapDataSets[ii].get(key);

            if (dataSet == null) {
                dataSet = new DataSet(rect2d, key);
                hashMapDataSets[ii].put(key, dataSet);
            }

            if (dataSet.isInsideCircle(lasPoint.x, lasPoint.y) == true) {
                dataSet.setLasPoint(lasPoint);
            }
        }
    }

    /**
     * class DataSet
     */
    private class DataSet implements Comparable {

        /**
         * rect2d
         */
        Rect2d rect2d;

        /**
         * stringKey
         */
        String stringKey;

        /**
         * centerX 中心座標X
         */
        private double centerX;

        /**
         * centerY 中心座標Y
         */
        private double centerY;

        /**
         * lasPointHighest
         */
        private LASPoint lasPointHighest = null;

        /**
         * arrayListLasPoint
         */
        private ArrayList arrayListLasPoint = new ArrayList();

        /**
         * lasPointSorted
         */
        private LASPoint[] lasPointSorted = null;

        /**
         * countPoint
         */
        int countPoint = 0;

        /**
         * minZ 円に含まれる点ファイルのminZ
         */
        double minZ = Double.POSITIVE_INFINITY;

        /**
         * maxZ 円に含まれる点ファイルのmaxZ
         */
        double maxZ = Double.NEGATIVE_INFINITY;

        /**
         * コンストラクタ
         *
         * @param rect2d
         * @param stringKey
         */
        DataSet(Rect2d rect2d, String stringKey) {
            // Holds one square sampling cell and its highest point. The centre of the square is
            // also the centre of the circle; for example, a square from (10,20) to (12,22) has its
            // centre at (11,21).
            this.rect2d = rect2d;
            this.stringKey = stringKey;

            centerX = (rect2d.minX + rect2d.maxX) / 2.0;
            centerY = (rect2d.minY + rect2d.maxY) / 2.0;
        }

        /**
         * isInsideCircle 円の中かチェック
         * 四角形の中 → 円の中 の順番でチェック
         *
         * @param coordX
         * @param coordY
         * @return
         */
        boolean isInsideCircle(double coordX, double coordY) {
            // The cheaper square test runs first. The circle test is strict, so a point exactly on
            // the circle is rejected; with radius 1.0, a point 0.8 east and 0.8 north of the
            // centre (1.28) falls outside.
            if (rect2d.isInsideOn(coordX, coordY) == false) {
                //四角形の外
                Chk.wrt("LASFilteringToSurface1Action::DataSet::isInsideCircle out of rectangle");
                return false;
            }

            //円の中
            double dx = coordX - centerX;
            double dy = coordY - centerY;

            double distanceSquared = dx * dx + dy * dy;

            if (distanceSquared < samplingRadiusSquared) {
                return true;
            }

            return false;
        }

        //setLasPoint
        void setLasPoint(LASPoint lasPoint) {
            //最高点を設定 in setLasPoint

            if (lasPointHighest == null) {
                // Keeps the point with the largest z; when heights are equal, the first point
                // offered stays.
                lasPointHighest = lasPoint;
            } else {
                if (lasPoint.z > lasPointHighest.z) {
                    lasPointHighest = lasPoint;
                }
            }
        }

        /**
         * getLasPointHighest
         *
         * @return
         */
        LASPoint getLasPointHighest() {
            return lasPointHighest;
        }

        /**
         * getLasPointSorted
         *
         * @return
         */
        LASPoint[] getLasPointSorted() {
            // Builds the list once and caches it, returning null when no points were collected.
            // Points are sorted by LASPoint's natural order and reversed. For a dialog angle
            // strictly between 0 and 90 degrees, only the first point and the points whose
            // inclination from it is within that angle are kept. For example, dx 3, dy 4, dz -5
            // gives atan2(-5, 5) = -45 degrees, which is kept for a limit of 45 or more.
            if (lasPointSorted == null) {
                if (arrayListLasPoint.isEmpty()) {
                    ErrorLog.println("LASFilteringToSurface1Action::getLasPointSorted arrayListLasPoint is empty");
                    return null;
                }

                //配列に変換
                LASPoint[] lasPoints = LASPointUtil.systemArraycopy(arrayListLasPoint);

                //ソート（昇順）
                java.util.Arrays.sort(lasPoints);

                //逆順に（降順に）
                LASPointUtil.reverse(lasPoints);

                lasPointSorted = lasPoints;

                //傾斜
                double tinMaxAngle = lasFilteringToSurface1Dialog.getAngleDegreeTin();
                if (0.0 < tinMaxAngle && tinMaxAngle < 90.0) {
                    //傾斜の値
                    ArrayList arrayList = new ArrayList(lasPoints.length);

                    //最高点を追加
                    arrayList.add(lasPoints[0]);

                    for (int ii = 1; ii < lasPoints.length; ii++) {
                        double dx = lasPoints[ii].x - lasPoints[0].x;
                        double dy = lasPoints[ii].y - lasPoints[0].y;
                        double dz = lasPoints[ii].z - lasPoints[0].z;

                        double inclineValue = Math.atan2(dz, Math.sqrt(dx * dx + dy * dy));

                        double inclineAngle = Math.toDegrees(inclineValue);

                        if (Math.abs(inclineAngle) <= tinMaxAngle) {
                            //指定した傾斜内の点を追加
                            arrayList.add(lasPoints[ii]);
                        }
                    }

                    lasPointSorted = LASPointUtil.systemArraycopy(arrayList);
                }
            }

            return lasPointSorted;
        }

        /**
         * getCenterX X座標の中心点
         *
         * @return
         */
        double getCenterX() {
            return centerX;
        }

        /**
         * getCenterY Y座標の中心点
         *
         * @return
         */
        double getCenterY() {
            return centerY;
        }

        /**
         * compareTo
         *
         * @param o
         * @return
         */
        @Override
        public int compareTo(Object o) {
            // Orders cells by their string key alone, which process04 relies on to sort its merged
            // output.
            DataSet dataSet = (DataSet) o;
            return this.stringKey.compareTo(dataSet.stringKey);
        }
    }

}
