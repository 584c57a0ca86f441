package ixdefen.main.tif;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.file.dxf.DXFSaveUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMVertical;
import ixdefen.file.sim.SIMWriter;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYProfile;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * The TIFFElevToSection0Action class is used to create a profile from a TIFF (elevation) file and a DXF file.
 * 
 * TIFF（標高）から断面.
 */
public class TIFFElevToSection0Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "TIFF(標高)から断面";
    
    private static final int DECIMAL_PLACE_3 = 3;
    
    /** 
     * The tiffElevToSection0Dialog is used for the TIFF elevation to section 0 dialog.
     */
    private TIFFElevToSection0Dialog tiffElevToSection0Dialog;
    
    /** 
     * Constructor.
     * 
     * @param hasLicense The hasLicense is whether a license exists.
     * @param appMediator The appMediator is used for mediator.
     */
    public TIFFElevToSection0Action(boolean hasLicense, AppMediator appMediator) {
        super(MENU_NAME, hasLicense, appMediator);
    }
    
    /** 
     * Processes Dialog display.
     * 
     * @return A boolean value indicating whether OK was pressed.
     */
    @Override
    public boolean processDialog() {
        // A license found by AppOpt turns this flag on for the rest of the action's life; nothing
        // in this class sets it back to false.
        if (AppOpt.isLicenseOK()) {
            this.hasLicense = true;
        }
        // Without a license the run still goes ahead; the same flag later sets the SIM writer's
        // filter in processSaveSim1.
        if (!this.hasLicense) {
            this.appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");
        }
        
        super.measureInitialize();
        
        LandFrame landFrame = this.appMediator.getLandFrame();
        // The dialog is built, packed and centred only once. Later runs reuse it and only call
        // initialize(), so it keeps its size and position.
        if (this.tiffElevToSection0Dialog == null) {
            this.tiffElevToSection0Dialog = new TIFFElevToSection0Dialog(MENU_NAME, this.appMediator);
            this.tiffElevToSection0Dialog.initialize();
            this.tiffElevToSection0Dialog.pack();
            this.tiffElevToSection0Dialog.setLocationToCenter(landFrame);
        } else {
            this.tiffElevToSection0Dialog.initialize();
        }
        
        this.tiffElevToSection0Dialog.setVisible(true);
        
        // Only OK lets execution go on. Any other close returns false.
        boolean isOK = this.tiffElevToSection0Dialog.isOK();
        if (!isOK) {
            return false;
        }
        
        return true;
    }

    /** 
     * Processes 00 for execute.
     * 
     * @param cadiInfo The cadiInfo is the information of CADI.
     * @param sectionInfo The sectionInfo is the information of section.
     * @param rect3d The rect3d is 3D rectangle.
     * @return true in all cases.
     */
    @Override
    public boolean process00(CheckInfo cadiInfo, CheckInfo sectionInfo, Rect3d rect3d) {
        // Returns true even when nothing was produced. Failures are reported through dialogs or
        // the land report, not through this value.
        this.process01(cadiInfo, sectionInfo, rect3d);
        return true;
    }
    
    /** 
     * Processes 01 for execute.
     * 
     * @param cadiInfo The cadiInfo is the information of CADI.
     * @param sectionInfo The sectionInfo is the information of section.
     * @param rect3d The rect3d is 3D rectangle.
     */
    public void process01(CheckInfo cadiInfo, CheckInfo sectionInfo, Rect3d rect3d) {
        this.process02(cadiInfo, sectionInfo, rect3d);
    }
    
    /** 
     * Processes02 for execute.
     * 
     * @param cadiInfo The cadiInfo is the information of CADI.
     * @param sectionInfo The sectionInfo is the information of section.
     * @param rect3d The rect3d is 3D rectangle.
     */
    public void process02(CheckInfo cadiInfo, CheckInfo sectionInfo, Rect3d rect3d) {
        DataSet[] dataSets = this.process10(cadiInfo, sectionInfo, rect3d);
        // A null result means an earlier step has already warned or reported, so no output format
        // is written.
        if (dataSets == null) {
            return;
        }
        
        this.process20(dataSets);
    }
    
    /** 
     * Processes 10 for execute.
     * 
     * @param cadiInfo The cadiInfo is the information of CADI.
     * @param sectionInfo The sectionInfo is the information of section.
     * @param rect3d The rect3d is 3D rectangle.
     * @return dataSets The dataSets is the array of data.
     */
    public DataSet[] process10(CheckInfo cadiInfo, CheckInfo sectionInfo, Rect3d rect3d) {
        String openTif = this.tiffElevToSection0Dialog.getOpenTif();
        if (openTif == null || openTif.length() == 0) {
            this.appMediator.showWarningDialog("TIFF(標高)ファイルのフォルダが指定されていません");
            return null;
        }
        File openTifFolder = new File(openTif);
        if (!openTifFolder.exists()) {
            this.appMediator.showWarningDialog("フォルダ[" + openTif + "]がありません");
            return null;
        }
        
        File[] tifFiles = TIFFileUtil.listupTifFiles(openTifFolder, this.landReport);
        if (tifFiles == null) {
            return null;
        }
        
        return this.process11(tifFiles, cadiInfo, sectionInfo, rect3d);
    }
    
    /** 
     * Processes 11 for execute.
     * 
     * @param tifFiles The tifFiles is the array of TIFF files.
     * @param cadiInfo The cadiInfo is the information of CADI.
     * @param sectionInfo The sectionInfo is the information of section.
     * @param rect3d The rect3d is 3D rectangle.
     * @return dataSets The dataSets is the array of data, and null when the rectGridXy is null.
     */
    public DataSet[] process11(File[] tifFiles, CheckInfo cadiInfo, CheckInfo sectionInfo, Rect3d rect3d) {
        Chk.wrt("TIFFElevToSection0Action::process11 start");
        
        // A null grid means the TIFF files gave no elevation grid to sample, so no DXF is read.
        RectGridXY rectGridXy = TIFElevReadUtil.createRectGridXy(tifFiles, cadiInfo, this.landReport, false);
        if (rectGridXy == null) {
            ErrorLog.println("TIFFElevToSection0Action::process11 null rectGridXyBas");
            return null;
        }
        this.appMediator.showReportLastRow();
        
        Rect3d rect3d0 = rectGridXy.getRect3d();
        Polyline3d polyline3dBox = rect3d0.createPolyline3dBox1();
        Point3d point3d = rect3d0.createPoint3d();
        // The counter goes up before use, so this rectangle entry gets the new value as its
        // number.
        this.consecutiveConfirm++;
        sectionInfo.addInfo(this.consecutiveConfirm, "TIFF(標高)全体を囲む矩形範囲 ", polyline3dBox, point3d, polyline3dBox);
        
        // This changes the caller's rect3d so it also covers the whole TIFF extent.
        rect3d.expand(rect3d0);
        
        return this.process12(rectGridXy, cadiInfo, sectionInfo);
    }
    
    /** 
     * Processes 12 for execute.
     * 
     * @param rectGridXy The rectGridXy is two-dimensional rectangle grid.
     * @param cadiInfo The cadiInfo is the information of CADI.
     * @param sectionInfo The sectionInfo is the information of section.
     * @return The array of data.
     */
    public DataSet[] process12(RectGridXY rectGridXy, CheckInfo cadiInfo, CheckInfo sectionInfo) {
        // Holds only DataSet objects, added in process13. The copy into a DataSet[] below relies
        // on that.
        ArrayList list = new ArrayList();
        // True means the DXF path names a single file. False means it names a folder whose DXF
        // files are all read.
        boolean isFile = this.tiffElevToSection0Dialog.isFileOrFolderFile();
        String openDxfFolder = this.tiffElevToSection0Dialog.getOpenDxf();
        if (!isFile) {
            File dxfFolder = new File(openDxfFolder);
            if (!dxfFolder.exists()) {
                this.appMediator.showWarningDialog("フォルダ[" + openDxfFolder + "]がありません");
                return null;
            }
            
            File[] dxfFiles = DXFFileUtil.listupDxfFiles(dxfFolder, this.landReport);
            if (dxfFiles == null) {
                return null;
            }
            
            for (int i = 0; i < dxfFiles.length; i++) {
                process13(rectGridXy, dxfFiles[i], list, cadiInfo, sectionInfo);
            }
        } else {
            File dxfFile = new File(openDxfFolder);
            if (!dxfFile.exists()) {
                this.appMediator.showWarningDialog("ファイル[" + openDxfFolder + "]がありません");
                return null;
            }
            process13(rectGridXy, dxfFile, list, cadiInfo, sectionInfo);
        }
        
        // Empty when no layer in any DXF gave a profile. Nothing is saved in that case.
        if (list.isEmpty()) {
            this.landReport.report(Reportable.ATTENTION, "断面が取得できません");
            return null;
        }
        
        Object[] objs = list.toArray();
        DataSet[] dataSets = new DataSet[objs.length];
        // The array types differ, so arraycopy checks each element. It would throw
        // ArrayStoreException if anything other than a DataSet were in the list.
        System.arraycopy(objs, 0, dataSets, 0, objs.length);
        return dataSets;
    }
    
    /** 
     * Processes 13 for execute.
     * 
     * @param rectGridXy The rectGridXy is two-dimensional rectangle grid.
     * @param dxfFile The dxfFile is used for DXF file.
     * @param list The list is used for array list.
     * @param cadiInfo The cadiInfo is the information of CADI.
     * @param sectionInfo The sectionInfo is the information of section.
     */
    public void process13(RectGridXY rectGridXy, File dxfFile, ArrayList list, CheckInfo cadiInfo,
            CheckInfo sectionInfo) {
        // An unreadable DXF skips only this file. Other files in the folder are still processed.
        DXFData dxfData = DXFReaderUtil.readDxfFile(dxfFile, this.landReport, this.appMediator.getLandFrame());
        if (dxfData == null) {
            return;
        }
        
        DXFLayer[] dxfLayers = dxfData.getDxfLayer();
        if (dxfLayers == null) {
            ErrorLog.println("TIFFElevToSection0Action::process13 null dxfLayer");
            return;
        }
        
        for (int i = 0; i < dxfLayers.length; i++) {
            Polyline2d[] polyline2dSection = DXFLayerUtil.createPolyline2d(dxfLayers[i]);
            if (polyline2dSection == null) {
                continue;
            }
            // Only layers holding exactly one polyline are used as a section line
            if (polyline2dSection.length != 1) {
                continue;
            }
            
            // A null profile, for example from a line the grid cannot sample, drops only this
            // layer.
            Polyline3d profile0 = RectGridXYProfile.getProfile0(rectGridXy, polyline2dSection[0]);
            if (profile0 == null) {
                continue;
            }
            
            String dxfLayerName = dxfLayers[i].getLayerName();
            // The list keeps profile0 itself. sectionInfo gets a clone instead.
            list.add(new DataSet(dxfFile.getName(), dxfLayerName, profile0));
            Polyline3d polyline3dProfile = (Polyline3d) profile0.clone();
            
            Point3d point3d = polyline3dProfile.getFirstPoint();
            // The entry number is the 1-based layer index, not consecutiveConfirm. Numbers start
            // over for each DXF file, so they can repeat across files and skip the layers that
            // were dropped.
            sectionInfo.addInfo(i + 1, "断面" + dxfFile.getName() + " レイヤ=「" + dxfLayerName + "」 頂点数="
                    + Fmt.insertComma(polyline3dProfile.size()), polyline3dProfile, point3d, polyline3dProfile);
        }
    }
    
    /** 
     * Processes 20 for execute.
     * 
     * @param dataSets The dataSets is the array of data.
     */
    private void process20(DataSet[] dataSets) {
        // Each format is optional and independent. An empty path skips that format, and a missing
        // folder reports and skips only that format.
        this.processSaveCsv0(dataSets);
        this.processSaveDxf2D0(dataSets);
        this.processSaveDxf3D0(dataSets);
        this.processSaveSim0(dataSets);
        this.processSaveKml0(dataSets);
    }
    
    /**
     * The DataSet class is for dataSet.
     * 
     * <p>
     * dxf断面ファイル、レイヤ、polyline3dの組み合わせ
     */
    private class DataSet {
        /** 
         * The dxfFileName is the name of DXF file.
         */
        String dxfFileName;
        
        /** 
         * The dxfLayerName is the name of DXF layer.
         */
        String dxfLayerName;
        
        /** 
         * The polyline3dSection is the section of 3D polyline.
         */
        Polyline3d polyline3dSection;
        
        /** 
         * Constructor.
         * 
         * @param dxfFileName The dxfFileName is the name of DXF file.
         * @param dxfLayerName The dxfLayerName is the name of DXF layer.
         * @param profile0 The profile0 is the profile.
         */
        DataSet(String dxfFileName, String dxfLayerName, Polyline3d profile0) {
            this.dxfFileName = dxfFileName;
            this.dxfLayerName = dxfLayerName;
            this.polyline3dSection = profile0;
        }
        
        /** 
         * Returns the name for saving file.
         * 
         * @return The name of saving file.
         */
        String getFileNameForSave() {
            // The mode is read from the dialog at save time. In single-file mode the layer name
            // alone is the file name. In folder mode the DXF body name is put in front, so
            // same-named layers from different DXF files get different output names.
            if (TIFFElevToSection0Action.this.tiffElevToSection0Dialog.isFileOrFolderFile()) {
                return this.dxfLayerName;
            }
            
            String dxfBodyName = StringUtil.getBodyName(this.dxfFileName);
            return dxfBodyName + "_" + this.dxfLayerName;
        }
        
        /** 
         * Returns the polyline3d of the section.
         * 
         * @return The polyline3d.
         */
        Polyline3d getPolyline3dSection() {
            // Each save step gets its own clone instead of the stored polyline.
            return (Polyline3d) this.polyline3dSection.clone();
        }
    }
    
    // ************************************************************************
    // csv
    
    /** 
     * Processes save CSV 0.
     * 
     * @param dataSets The dataSets is the array of data.
     */
    private void processSaveCsv0(DataSet[] dataSets) {
        // A null or empty path means CSV output was not requested.
        String csvPath = this.tiffElevToSection0Dialog.getSaveCsv();
        if (csvPath == null || csvPath.length() == 0) {
            return;
        }
        
        File csvFolder = new File(csvPath);
        if (!csvFolder.exists()) {
            this.landReport.report(Reportable.WARNING, "CSV保存のフォルダ「" + csvFolder.getAbsolutePath()
                    + "」がありませ");
            return;
        }
        
        for (int i = 0; i < dataSets.length; i++) {
            this.processSaveCsv1(dataSets[i], csvFolder);
        }
    }
    
    /** 
     * Processes save CSV 1.
     * 
     * @param dataSet The dataSet is the data.
     * @param csvFolder The csvFolder is the folder of CSV.
     */
    private void processSaveCsv1(DataSet dataSet, File csvFolder) {
        String layerName = dataSet.getFileNameForSave();
        File csvFile = new File(csvFolder, layerName + ".csv");
        
        // The 3D polyline gives the plan coordinates. The 2D section made from it gives distance
        // along the line and elevation.
        Polyline3d sectionPolyline3d = dataSet.getPolyline3dSection();
        Polyline2d sectionPolyline2d = Polyline3dUtil.createPolyline2dSection(sectionPolyline3d);
        if (sectionPolyline2d == null) {
            ErrorLog.println("TIFFElevToSection0Action::processSaveCsv1 null polyline2d");
            return;
        }
        this.processSaveCsv2(sectionPolyline3d, sectionPolyline2d, csvFile);
    }
    
    /** 
     * Processes save CSV 2.
     * 
     * @param sectionPolyline3d The 3D polyline of the section.
     * @param sectionPolyline2d The polyline2d of the section.
     * @param csvFile The csvFile is the file of CSV.
     */
    private void processSaveCsv2(Polyline3d sectionPolyline3d, Polyline2d sectionPolyline2d, File csvFile) {
        // The 3D vertex count drives the loop, which also indexes the 2D arrays. The section must
        // therefore have the same number of vertices as the 3D polyline.
        int size = sectionPolyline3d.size();
        double[] sectionX = sectionPolyline3d.getX();
        double[] sectionY = sectionPolyline3d.getY();
        double[] sectionWidth = sectionPolyline2d.getX();
        double[] sectionHeight = sectionPolyline2d.getY();
        
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        PrintStream printStream = null;
        try {
            fileOutputStream = new FileOutputStream(csvFile);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            printStream = new PrintStream(bufferedOutputStream);
            // Columns are distance, elevation, east-west and north-south, each written with
            // DECIMAL_PLACE_3 (three) decimal places.
            printStream.println("距離,標高,東西,南北");
            for (int i = 0; i < size; i++) {
                printStream.print(Fmt.fmt(sectionWidth[i], DECIMAL_PLACE_3));
                printStream.print(",");
                printStream.print(Fmt.fmt(sectionHeight[i], DECIMAL_PLACE_3));
                printStream.print(",");
                printStream.print(Fmt.fmt(sectionX[i], DECIMAL_PLACE_3));
                printStream.print(",");
                printStream.print(Fmt.fmt(sectionY[i], DECIMAL_PLACE_3));
                printStream.println();
            }
            // Closing the PrintStream also flushes and closes the buffered and file streams under
            // it. The save is reported only after that.
            printStream.close();
            
            this.landReport.reportSave(csvFile, "点数=" + Fmt.insertComma(size));
        } catch (FileNotFoundException ex) {
            this.landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "を保存のため開くことができません");
            return;
        } catch (IOException ex) {
            this.landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "保存でエラーが発生しました");
        }
    }
    
    // ************************************************************************
    // DXF(2D)
    
    /** 
     * Processes save DXF(2D) 0.
     * 
     * @param dataSets The dataSets is the array of data.
     */
    private void processSaveDxf2D0(DataSet[] dataSets) {
        String dxf2DPath = this.tiffElevToSection0Dialog.getSaveDxf2D();
        if (dxf2DPath == null || dxf2DPath.length() == 0) {
            return;
        }
        
        File dxf2DFolder = new File(dxf2DPath);
        if (!dxf2DFolder.exists()) {
            this.landReport.report(Reportable.WARNING, "DXF(2D)保存のフォルダ「" + dxf2DFolder.getAbsolutePath()
                    + "」がありませ");
            return;
        }
        
        for (int i = 0; i < dataSets.length; i++) {
            this.processSaveDxf2D1(dataSets[i], dxf2DFolder);
        }
    }
    
    /** 
     * Processes save DXF(2D) 1.
     * 
     * @param dataSet The dataSet is the data.
     * @param dxf2DFolder The dxf2DFolder is the folder of DXF(2D).
     */
    private void processSaveDxf2D1(DataSet dataSet, File dxf2DFolder) {
        String layerName = dataSet.getFileNameForSave();
        // The 2D and 3D DXF outputs use the same file name. If both save folders are the same, the
        // 3D file written later replaces the 2D one.
        File dxf2DFile = new File(dxf2DFolder, layerName + ".dxf");
        Polyline3d polyline3dSection = dataSet.getPolyline3dSection();
        DXFSaveUtil.saveDxfFile2D(polyline3dSection, dxf2DFile, this.landReport);
    }
    
    // ************************************************************************
    // DXF(3D)
    
    /** 
     * Processes save DXF(3D) 0.
     * 
     * @param dataSets The dataSets is the array of data.
     */
    private void processSaveDxf3D0(DataSet[] dataSets) {
        String dxf3DPath = this.tiffElevToSection0Dialog.getSaveDxf3D();
        if (dxf3DPath == null || dxf3DPath.length() == 0) {
            return;
        }
        
        File dxf3DFolder = new File(dxf3DPath);
        if (!dxf3DFolder.exists()) {
            this.landReport.report(Reportable.WARNING, "DXF(3D)保存のフォルダ「" + dxf3DFolder.getAbsolutePath()
                    + "」がありませ");
            return;
        }
        
        for (int i = 0; i < dataSets.length; i++) {
            this.processSaveDxf3D1(dataSets[i], dxf3DFolder);
        }
    }
    
    /** 
     * Processes save DXF(3D) 1.
     * 
     * @param dataSet The dataSet is the data.
     * @param dxf3DFolder The dxf3DFolder is the folder of DXF(3D).
     */
    private void processSaveDxf3D1(DataSet dataSet, File dxf3DFolder) {
        String layerName = dataSet.getFileNameForSave();
        File dxf3DFile = new File(dxf3DFolder, layerName + ".dxf");
        Polyline3d polyline3dSection = dataSet.getPolyline3dSection();
        DXFSaveUtil.saveDxfFile(polyline3dSection, dxf3DFile, this.landReport);
    }
    
    // ************************************************************************
    // SIM
    
    /** 
     * Processes save SIM 0.
     * 
     * @param dataSets The dataSets is the array of data.
     */
    private void processSaveSim0(DataSet[] dataSets) {
        // A null or empty path means SIM output was not requested.
        String simPath = this.tiffElevToSection0Dialog.getSaveSim();
        if (simPath == null || simPath.length() == 0) {
            return;
        }
        
        File simFolder = new File(simPath);
        if (!simFolder.exists()) {
            this.landReport.report(Reportable.WARNING, "SIM保存のフォルダ「" + simFolder.getAbsolutePath()
                    + "」がありませ");
            return;
        }
        
        for (int i = 0; i < dataSets.length; i++) {
            this.processSaveSim1(dataSets[i], simFolder);
        }
    }
    
    /** 
     * Processes save SIM 1.
     * 
     * @param dataSet The dataSet is the data.
     * @param simFolder The simFolder is the folder of SIM.
     */
    private void processSaveSim1(DataSet dataSet, File simFolder) {
        String layerName = dataSet.getFileNameForSave();
        File simFile = new File(simFolder, layerName + ".sim");
        
        Polyline3d sectionPolyline3d = dataSet.getPolyline3dSection();
        SIMData simData = new SIMData(simFile.getName(), simFile.getAbsolutePath());
        
        // The SIM vertical is built from the section view (distance, elevation), not from plan
        // coordinates.
        Polyline2d sectionPolyline2d = Polyline3dUtil.createPolyline2dSection(sectionPolyline3d);
        if (sectionPolyline2d == null) {
            ErrorLog.println("TIFFElevToSection0Action::processSaveSim1 null polyline2d");
            return;
        }
        int size = sectionPolyline2d.size();
        double[] sectionX = sectionPolyline2d.getX();
        double[] sectionY = sectionPolyline2d.getY();
        
        // Each point holds 0 as x, the distance as y and the elevation as z.
        Polyline3d profilePolyline3d = new Polyline3d(size);
        for (int i = 0; i < size; i++) {
            profilePolyline3d.add(0d, sectionX[i], sectionY[i]);
        }
        
        // Every vertex gets the same kind value, 2.
        int[] kinds = new int[sectionPolyline2d.size()];
        for (int i = 0; i < kinds.length; i++) {
            kinds[i] = 2;
        }
        
        SIMVertical simVertical = new SIMVertical("1", layerName, sectionPolyline2d, profilePolyline3d, null, kinds,
            simData, 0);
        simData.addVertical(simVertical);
        
        SIMWriter simWriter = new SIMWriter();
        // The filter is on only when there is no license.
        boolean filter = !this.hasLicense;
        simWriter.writeSimFile(simFile.getAbsolutePath(), simData, this.landReport, filter);
        
        this.landReport.reportSave(simFile);
    }
    
    // ************************************************************************
    // KML
    
    /** 
     * Processes save KML 0.
     * 
     * @param dataSets The dataSets is the array of data.
     */
    private void processSaveKml0(DataSet[] dataSets) {
        // A null or empty path means KML output was not requested.
        String kmlPath = this.tiffElevToSection0Dialog.getSaveKml();
        if (kmlPath == null || kmlPath.length() == 0) {
            return;
        }
        
        File kmlFolder = new File(kmlPath);
        if (!kmlFolder.exists()) {
            this.landReport.report(Reportable.WARNING, "kml保存のフォルダ「" + kmlFolder.getAbsolutePath()
                    + "」がありませ");
            return;
        }
        
        for (int i = 0; i < dataSets.length; i++) {
            this.processSaveKml1(dataSets[i], kmlFolder);
        }
    }
    
    /** 
     * Processes save KML 1.
     * 
     * @param dataSet The dataSet is the data.
     * @param kmlFolder The kmlFolder is the folder of KML.
     */
    private void processSaveKml1(DataSet dataSet, File kmlFolder) {
        String layerName = dataSet.getFileNameForSave();
        File kmlFile = new File(kmlFolder, layerName + ".kml");
        Polyline3d sectionPolyline3d = dataSet.getPolyline3dSection();
        // The coordinate system number is read from the dialog at save time. It is used for each
        // KML file written.
        int coordSystemNumber = this.tiffElevToSection0Dialog.getCoordSystemNumber();
        KMLSaveUtil.saveKmlFile(layerName, sectionPolyline3d, coordSystemNumber, kmlFile, this.landReport);
    }
}
