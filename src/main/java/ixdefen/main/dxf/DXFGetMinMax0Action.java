/*
 * Reads either one DXF file or every ".dxf" file in a folder, takes each file's 3D bounding box,
 * and writes the boxes as a CSV table, a DXF drawing of outlines with labels, and a KML file.
 * processDialog must run first, because process01 and the three savers read their paths and
 * options from the dialog it keeps in a field. process01 passes each file through process02,
 * collects file/box pairs, then calls the CSV, DXF and KML savers in that order. Each saver
 * returns quietly when its output path is empty. The inherited progress fields are updated per
 * file.
 */
package ixdefen.main.dxf;

import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/*
 * DXFファイルのエンティティの範囲を得て、CSV・DXF・KMLファイルに出力するActionクラス.
 *
 */
public class DXFGetMinMax0Action extends WelraTroAction
{
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "DXFのエンティティの範囲";

    /**
     * 入出力のためのDialog.
     */
    private DXFGetMinMax0Dialog dxfGetMinMax0Dialog;

    /**
     * コンストラクタ.
     * @param needsLicense ライセンスが必要なActionかどうか
     * @param appMediator App.の入出力をする AppMediator インスタンス
     */
    public DXFGetMinMax0Action(boolean needsLicense, AppMediator appMediator)
    {
        super(MENU_NAME, needsLicense, appMediator);
    }

    /*
     * @see ixdefen.main.WelraTroAction#processDialog()
     */
    @Override
    public boolean processDialog()
    {
        // processSaveDxf derives its expiry-check flag from this field, so once it is set here the
        // DXF write receives false.
        this.hasLicense = true;
        LandFrame frame = appMediator.getLandFrame();

        // The dialog is built, packed and centred only on the first call and kept for reuse; later
        // calls only re-initialize it, so it is not re-packed or re-centred.
        if (dxfGetMinMax0Dialog == null) {
            dxfGetMinMax0Dialog = new DXFGetMinMax0Dialog(MENU_NAME, appMediator);
            dxfGetMinMax0Dialog.initialize();
            dxfGetMinMax0Dialog.pack();
            dxfGetMinMax0Dialog.setLocationToCenter(frame);
        } else {
            dxfGetMinMax0Dialog.initialize();
        }
        dxfGetMinMax0Dialog.setVisible(true);

        // isOK is read after setVisible returns; false tells the caller the user did not confirm,
        // and process01 is then not expected to run.
        if (!dxfGetMinMax0Dialog.isOK()) {
            return false;
        }
        return true;
    }

    /*
     * @see ixdefen.main.WelraTroAction#process00(ixdefen.util.CheckInfo, ixdefen.util.CheckInfo, ixdefen.geometry.Rect3d)
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d tocDrawRect)
    {
        // Returns true whatever process01 did, including warnings, cancellation or no output,
        // since process01 reports nothing back.
        process01(checkInfo, checkInfo2, tocDrawRect);
        return true;
    }

    /**
     * 処理を実行する.
     * @param checkInfo 1つ目のチェック情報
     * @param checkInfo2 2つ目のチェック情報
     * @param tocDrawRect TOCの表示矩形
     */
    public void process01(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d tocDrawRect)
    {
        // Logs the state of the dialog's min/max option.
        landReport.report(Reportable.REPORT, "エンティティ全体の範囲を得る = " + dxfGetMinMax0Dialog.isMinMax());

        ArrayList dataSetArrayList = new ArrayList();
        // When isFileOrFolderFile is false, the path from getOpenDxf is treated as a folder;
        // otherwise it is treated as a single file.
        if (!dxfGetMinMax0Dialog.isFileOrFolderFile()) {
            String fileFolder = dxfGetMinMax0Dialog.getOpenDxf();
            if (fileFolder == null || fileFolder.length() == 0) {
                appMediator.showWarningDialog("入力フォルダが指定されていません");
                return;
            }
            File file = new File(fileFolder);
            if (!file.exists()) {
                appMediator.showWarningDialog("フォルダ[" + fileFolder + "]がありません");
                return;
            }
            if (!file.isDirectory()) {
                appMediator.showWarningDialog("フォルダ[" + fileFolder + "]はフォルダではありません");
                return;
            }
            // listFiles gives null on an I/O error, so both null and an empty listing end the run
            // with a warning.
            File[] fileArray = file.listFiles();
            if (fileArray == null || fileArray.length == 0) {
                appMediator.showWarningDialog("フォルダ[" + fileFolder + "]にファイルがありません");
                return;
            }
            landReport.report(Reportable.REPORT, "入力フォルダ " + file.getAbsolutePath());

            // Keeps only entries whose name has the "dxf" extension; in a folder holding a.dxf and
            // b.txt, only a.dxf is read.
            ArrayList fileOpenDxfList = new ArrayList(fileArray.length);
            for (int i = 0; i < fileArray.length; i++) {
                if (StringUtil.isSameExtension(fileArray[i].getName(), "dxf")) {
                    fileOpenDxfList.add(fileArray[i]);
                }
            }
            if (fileOpenDxfList.isEmpty()) {
                appMediator.showWarningDialog("フォルダ[" + fileFolder + "]には拡張子「.dxf」のファイルがありません");
                return;
            }
            // The raw ArrayList yields Object[], so the entries are copied into a File[] of the
            // same length.
            Object[] fileArray2 = fileOpenDxfList.toArray();
            File[] fileArray3 = new File[fileArray2.length];
            System.arraycopy(fileArray2, 0, fileArray3, 0, fileArray2.length);

            // Progress state: measureCountAll is the file total, measureCountCurrent the
            // zero-based index, and measureString0 a label such as "2 / 5 b.dxf" for the second of
            // five files.
            measureCountAll = fileArray3.length;
            for (int fileCount = 0; fileCount < fileArray3.length; fileCount++) {
                measureCountCurrent = fileCount;
                measureString0 = (fileCount + 1) + " / " + fileArray3.length + " " + fileArray3[fileCount].getName();

                DataSet dataSet = process02(fileArray3[fileCount], checkInfo, checkInfo2, tocDrawRect);
                // Cancellation is checked after each file and returns before any saving, so a
                // cancelled run writes no output, even for files already read.
                if (measureCanceled) {
                    return;
                }
                // A null result means the file could not be read; it is skipped and the loop
                // continues with the next file.
                if (dataSet != null) {
                    dataSetArrayList.add(dataSet);
                }
            }
        } else {
            String fileName = dxfGetMinMax0Dialog.getOpenDxf();
            if (fileName == null || fileName.length() == 0) {
                appMediator.showWarningDialog("入力ファイルが指定されていません");
                return;
            }
            File file = new File(fileName);
            if (!file.exists()) {
                appMediator.showWarningDialog("ファイル[" + fileName + "]がありません");
                return;
            }
            if (!file.isFile()) {
                appMediator.showWarningDialog("ファイル[" + fileName + "]はファイルではありません");
                return;
            }
            landReport.report(Reportable.REPORT, "入力ファイル " + file.getAbsolutePath());

            // Single-file mode has no cancellation check because only one file is read.
            DataSet dataSet = process02(file, checkInfo, checkInfo2, tocDrawRect);
            if (dataSet != null) {
                dataSetArrayList.add(dataSet);
            }
        }
        // No output file is written when no input yielded a bounding box.
        if (dataSetArrayList.isEmpty()) {
            landReport.report(Reportable.WARNING, "DXFから範囲情報が取得できません");
            return;
        }
        Object[] dataSetArray = dataSetArrayList.toArray();
        DataSet[] dataSet2 = new DataSet[dataSetArray.length];
        System.arraycopy(dataSetArray, 0, dataSet2, 0, dataSetArray.length);
        // All three savers get the same array; order matters because processSaveCsv clones before
        // changing Z, leaving the shared boxes intact for DXF and KML.
        processSaveCsv(dataSet2);
        processSaveDxf(dataSet2);
        processSaveKml(dataSet2);
    }

    /**
     * 処理を実行する.
     * @param fileOpenDxf DXFファイル
     * @param checkInfo 1つ目のチェック情報
     * @param checkInfo2 2つ目のチェック情報
     * @param tocDrawRect TOCの表示矩形
     * @return データセット、DXFファイルから読み込めなかった時は<code>null</code>
     */
    private DataSet process02(File fileOpenDxf, CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d tocDrawRect)
    {
        DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(fileOpenDxf, true, appMediator);
        // A null DXFData means the read failed; returning null makes process01 skip this file.
        if (dxfData == null) {
            return null;
        }
        landReport.reportOpen(fileOpenDxf);
        Rect3d dataRect3d = dxfData.getBoundingBox();
        // The caller's rectangle grows to include this file's box, so across a folder it ends as
        // the union of all boxes; the DataSet keeps its own clone.
        tocDrawRect.expand(dxfData.getBoundingBox());

        return new DataSet(fileOpenDxf, (Rect3d)dataRect3d.clone());
    }

    /**
     * 範囲の矩形をDXFファイルに保存する.
     * @param dataSet データセットの配列
     */
    private void processSaveDxf(DataSet[] dataSet)
    {
        String fileName = dxfGetMinMax0Dialog.getSaveDxf();
        if (fileName == null || fileName.length() == 0) {
            return;
        }
        // Adds ".dxf" when the extension is missing, e.g. "out" becomes "out.dxf".
        if (!StringUtil.isSameExtension(fileName, "dxf")) {
            fileName += ".dxf";
        }
        File file = new File(fileName);

        double dxfTextHeight = dxfGetMinMax0Dialog.getDxfTextHeight();
        double dxfTextOffset = dxfGetMinMax0Dialog.getDxfTextOffset();

        // The union of all boxes becomes the extent of the new DXF data.
        Rect3d tocDrawRect = new Rect3d();
        for (int count = 0; count < dataSet.length; count++) {
            tocDrawRect.expand(dataSet[count].rect3d);
        }
        DXFData dxfData = new DXFData(tocDrawRect, file.getName(), file.getAbsolutePath());
        for (int countSet = 0; countSet < dataSet.length; countSet++) {
            Rect3d rect3d = dataSet[countSet].rect3d;
            // Z is dropped to build a 2D rectangle; the outline is then placed at minZ, so each
            // one lies flat at its box's lowest height.
            Rect2d rect2d = new Rect2d(rect3d.minX,
                                        rect3d.minY,
                                        rect3d.maxX,
                                        rect3d.maxY);
            Polyline3d polyline3d = rect2d.createPolyline3d();
            polyline3d.setZ(rect3d.minZ);
            // The file name without extension serves as both label text and layer name, so inputs
            // with the same base name share a layer.
            String name = StringUtil.getBodyName(dataSet[countSet].fileOpenDxf.getName());
            String layerName = name;

            dxfData.addPolygon(polyline3d, layerName);
            // The label sits at the lower-left corner shifted by the offset on both axes, e.g.
            // minX 100, minY 200 and offset 5 give (105, 205); dxfTextHeight fills two size
            // arguments and rotation is 0.0.
            dxfData.addText(new DXFText(  name,
                                            "STANDARD",
                                            rect2d.minX + dxfTextOffset,
                                            rect2d.minY + dxfTextOffset,
                                            rect3d.minZ,
                                            dxfTextHeight,
                                            dxfTextHeight,
                                            0.0,
                                            false,
                                            256),
                                            layerName,
                                            null);
        }
        ArrayList[][] customLayoutArray = null;
        boolean isCheckExpired = !this.hasLicense;
        // The save is reported only when writeToFile returns true.
        if (dxfData.writeToFile(file.getAbsolutePath(), customLayoutArray, isCheckExpired, landReport)) {
            landReport.reportSave(file);
        }
    }

    /**
     * 範囲をCSVファイルに保存する.
     * @param dataSet データセットの配列
     */
    private void processSaveCsv(DataSet[] dataSet)
    {
        String fileOpenCsv = dxfGetMinMax0Dialog.getSaveCsv();
        if (fileOpenCsv == null || fileOpenCsv.length() == 0) {
            return;
        }
        // Unlike the DXF and KML paths, the CSV path is used as given, with no extension added.
        File file = new File(fileOpenCsv);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            PrintStream ps = new PrintStream(bos);

            // Ten columns: file name, then min, max and difference for X, Y and Z; numbers are
            // printed in Java's default double format.
            ps.println("ファイル名,min X, max X, diff X, min Y, max Y, diff Y, min Z, max Z, diffZ");
            for (int count = 0; count < dataSet.length; count++) {
                // The clone keeps the Z reset below from changing the shared box that the DXF and
                // KML savers read afterwards.
                Rect3d rect3d = (Rect3d)dataSet[count].rect3d.clone();
                // When the box has no valid Z, the three Z columns are written as 0.0,0.0,0.0.
                if (!rect3d.isValidZ()) {
                    rect3d.minZ = 0.0;
                    rect3d.maxZ = 0.0;
                }
                double diffX = rect3d.maxX - rect3d.minX;
                double diffY = rect3d.maxY - rect3d.minY;
                double diffZ = rect3d.maxZ - rect3d.minZ;
                ps.print(dataSet[count].fileOpenDxf.getName());
                ps.print("," + rect3d.minX + "," + rect3d.maxX + "," + diffX);
                ps.print("," + rect3d.minY + "," + rect3d.maxY + "," + diffY);
                ps.print("," + rect3d.minZ + "," + rect3d.maxZ + "," + diffZ);
                ps.println();
            }
            // Closing the PrintStream flushes the buffered data to the file before the save is
            // reported.
            ps.close();
            landReport.reportSave(file);
        } catch (FileNotFoundException e) {
            // A FileNotFoundException comes from opening the file, e.g. a missing directory or a
            // path that is not writable.
            landReport.report(Reportable.WARNING, file.getAbsolutePath() + "を保存のため開くことができません");
        } catch (IOException e) {
            landReport.report(Reportable.WARNING, file.getAbsolutePath() + "保存でエラーが発生しました");
        }
    }

    /**
     * 矩形をKMLファイルに保存する.
     * @param dataSet データセットの配列
     */
    private void processSaveKml(DataSet[] dataSet)
    {
        String fileSaveKml = dxfGetMinMax0Dialog.getSaveKml();
        if (fileSaveKml == null || fileSaveKml.length() == 0) {
            return;
        }
        // A ".kml" or ".kmz" path is kept; any other gets ".kml" appended, e.g. "area" becomes
        // "area.kml".
        if (StringUtil.isSameExtension(fileSaveKml, "kml") || StringUtil.isSameExtension(fileSaveKml, "kmz")) {
            // Do nothing.
        } else {
            fileSaveKml += ".kml";
        }
        // Parallel arrays: index i holds the base name and a cloned box taken from the same
        // DataSet.
        String[] listNameArray = new String[dataSet.length];
        Rect3d[] rect3dArray = new Rect3d[dataSet.length];
        for (int count = 0; count < dataSet.length; count++) {
            rect3dArray[count] = (Rect3d)dataSet[count].rect3d.clone();
            listNameArray[count] = StringUtil.getBodyName(dataSet[count].fileOpenDxf.getName());
        }
        File fileSaveKml2 = new File(fileSaveKml);
        Kml kml = new Kml();
        kml.createAndSetFolder();
        // The dialog's coordinate-system number is passed along with the names and boxes.
        KMLSaveUtil.saveKmlFile(listNameArray, rect3dArray, dxfGetMinMax0Dialog.getCoordSystemNumber(), fileSaveKml2, landReport);
    }

    /**
     * Pairs each input file with its cloned bounding box, so all three savers share one list built
     * in process01.
     */
    private class DataSet
    {
        File fileOpenDxf;
        Rect3d rect3d;

        DataSet(File fileOpenDxf, Rect3d rect3d)
        {
            this.fileOpenDxf = fileOpenDxf;
            this.rect3d = rect3d;
        }
    }
}
