/*
 * Builds elevation-change outputs from two folders of Esri ASCII rasters, a current set and a past
 * set. After the dialog supplies folders and options, the process chain checks the folders and
 * pairs current and past .asc files by body name, ignoring case. It reads each file's cells into
 * points through the processXyz callback and matches each current cell to the past cell found at
 * its x,y. Matched pairs feed an optional 3D point shapefile, an optional 3D square-polygon
 * shapefile (both carrying z values, their difference and a color class) and an optional DXF with
 * one line per pair. The shared point buffer exists only while a reader runs, and the dialog must
 * have been shown before processing because later steps read its settings.
 */
package ixdefen.main.txt;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.asc.ASCFileUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTEsriAsciiPointReader;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/*****************************************************************************
* 
* EsriASCIIラスタを読み込んでshpにする(変化量) - 1
* File menu
* 
*****************************************************************************/

/**
 *	EsriASCIIラスタを読み込んでshpにする(変化量) - 1
 */
public class TXTEsriAsciiRasterToShp1Action extends WelraTroAction implements PointProcessor
{
    private static final long serialVersionUID = 1L;
    /**
     * Serves as the action name passed to the superclass, the dialog title and the confirm-dialog
     * title.
     */
    private static final String MENU_NAME = "EsriASCIIラスター(RTHM)の変化量";
    
    /**
     * These names are used both to declare the DBF columns and to set each record's attributes, so
     * a name changed in one place must match the other.
     */
    private static final String FIELD_NAME_ID = "ID";
    private static final String FIELD_NAME_X = "X";
    private static final String FIELD_NAME_Y = "Y";
    private static final String FIELD_NAME_Z_CURR = "Z_curr";
    private static final String FIELD_NAME_Z_PAST = "Z_past";
    private static final String FIELD_NAME_Z_DIFF = "Z_diff";
    private static final String FIELD_NAME_COLOR = "COLOR";
    
    /**
     * Used both as the declared decimal count of the numeric columns and as the precision passed
     * to Fmt.fmt, so the written text matches the declared column format.
     */
    private static final int DECIMAL_LENGTH_3 = 3;


    
    /**
     * Receives the points from processXyz. It is non-null only while a reader in process05 is
     * running; it is set to null after each read and again when the run ends.
     */
    private ArrayList arrayListPoint3d_private = null;
    



/**
	コンストラクタ
*/
	public TXTEsriAsciiRasterToShp1Action(boolean paraMenu, AppMediator appMediator)
	{
	    // MENU_NAME becomes the action's name, which process01 reports through menuName.
	    super(MENU_NAME, paraMenu, appMediator);
	}
    
    /**
     * Created on the first processDialog call and reused afterwards; process02 through
     * processSaveShp read the user's settings from it.
     */
    private TXTEsriAsciiRasterToShp1Dialog txtEsriAsciiRasterToShp1Dialog;
    


    
/**
************************************************************************************************
	ライセンスチェック
*************************************************************************************************
*/
    private void processCheckLicense(){
        
        // This only sets hasLicense to true and never clears it here.
        if(AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    
/**
***********************************************************************************
	ダイアログオープン
************************************************************************************
*/
	@Override
	public boolean processDialog()
	{
        processCheckLicense();
        
        // Without a license the user must confirm that some output will be altered; declining
        // returns false, so nothing runs. Accepting leads to noLicenseMode being passed to the
        // writers.
        if(!hasLicense){
            
            if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します")){
                return(false);
            }
        }
        
        LandFrame landFrame = appMediator.getLandFrame();
        // The first call builds, packs and centers the dialog; later calls only re-initialize it,
        // so the same window and its position are kept.
        if(txtEsriAsciiRasterToShp1Dialog == null){
            txtEsriAsciiRasterToShp1Dialog = new TXTEsriAsciiRasterToShp1Dialog(MENU_NAME, appMediator);
            txtEsriAsciiRasterToShp1Dialog.initialize();
            txtEsriAsciiRasterToShp1Dialog.pack();
            txtEsriAsciiRasterToShp1Dialog.setLocationToCenter(landFrame);
        }
        else{
            txtEsriAsciiRasterToShp1Dialog.initialize();
        }
        txtEsriAsciiRasterToShp1Dialog.setVisible(true);
        
        // A cancelled dialog returns false, so process00 is not reached with unconfirmed settings.
        if(!txtEsriAsciiRasterToShp1Dialog.isOK()){
            return(false);
        }
        return(true);
	}

    
/**
*********************************************************************************
	実行
    MENU
*********************************************************************************
	@return   Normally true
*/
	@Override
	public boolean process00(CheckInfo checkInfoCommon, CheckInfo checkInfoChecked, Rect3d rect3dChecked)
	{
		
		// Returns true whatever happens inside, including runs that stop early with a warning.
		process01(checkInfoCommon, checkInfoChecked, rect3dChecked);
		
		return(true);
	}
    

    
/**
	実行01
	
*/
	private void process01(CheckInfo checkInfoCommon, CheckInfo checkInfoChecked, Rect3d rect3dChecked)
	{
        if(!hasLicense){
            
            // A warning only; processing continues, and the writers later receive noLicenseMode.
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }
        
        // The finally block drops the point buffer even if an exception escapes the processing, so
        // it does not keep a raster's points in memory.
        try{
            process02(checkInfoCommon, checkInfoChecked, rect3dChecked);
		}
        finally{
            arrayListPoint3d_private = null;
        }
	}
	

	
/**
    実行02
*/
    public void process02(CheckInfo checkInfoCommon, CheckInfo checkInfoChecked, Rect3d rect3dChecked)
    {
        // These two values are only reported here; processSaveShp reads them from the dialog again
        // when writing.
        boolean addID = txtEsriAsciiRasterToShp1Dialog.isAddID();
        landReport.report(Reportable.REPORT, "フィールド「ID」を付ける = " + addID);
        
        int coordSystemNumber = txtEsriAsciiRasterToShp1Dialog.getCoordSystemNumber();
        landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);

        process03(checkInfoCommon, checkInfoChecked, rect3dChecked);
    }
    
    
    
/**
    実行03
*/
    public void process03(CheckInfo checkInfoCommon, CheckInfo checkInfoChecked, Rect3d rect3dChecked)
    {
        String openAscCurrent = txtEsriAsciiRasterToShp1Dialog.getOpenAscCurrent();
        // Both input folders are required. Each must be non-empty, exist and be a directory, or
        // the run stops with a warning.
        if(openAscCurrent == null || openAscCurrent.length() == 0){
            landReport.report(Reportable.WARNING, "入力フォルダ（現在）が指定されていません");
            return;
        }
        
        File folderOpenAscCurrent = new File(openAscCurrent);
        if(!folderOpenAscCurrent.exists()){
            landReport.report(Reportable.WARNING, openAscCurrent + " フォルダがありません");
            return;
        }
        
        if(!folderOpenAscCurrent.isDirectory()){
            landReport.report(Reportable.WARNING, openAscCurrent + " はフォルダではありません");
            return;
        }
        
        
        
        String openAscPast = txtEsriAsciiRasterToShp1Dialog.getOpenAscPast();
        if(openAscPast == null || openAscPast.length() == 0){
            landReport.report(Reportable.WARNING, "入力フォルダ（過去）が指定されていません");
            return;
        }
        
        File folderOpenAscPast = new File(openAscPast);
        if(!folderOpenAscPast.exists()){
            landReport.report(Reportable.WARNING, openAscPast + " フォルダがありません");
            return;
        }
        
        if(!folderOpenAscPast.isDirectory()){
            landReport.report(Reportable.WARNING, openAscPast + " はフォルダではありません");
            return;
        }
        
        
        
        // Each output folder is optional. An empty path leaves the File null, which later means
        // that output is skipped. For example, with only a point folder given, only the point
        // shapefile is written. A non-empty path that is missing or not a directory stops the
        // whole run.
        File folderSaveShpPoint = null;
        String saveShpPoint = txtEsriAsciiRasterToShp1Dialog.getSaveShpPoint();
        if(saveShpPoint != null && saveShpPoint.length() > 0){
            folderSaveShpPoint = new File(saveShpPoint);
            if(!folderSaveShpPoint.exists()){
                landReport.report(Reportable.WARNING, saveShpPoint + " フォルダがありません");
                return;
            }
            
            if(!folderSaveShpPoint.isDirectory()){
                landReport.report(Reportable.WARNING, saveShpPoint + " はフォルダではありません");
                return;
            }
        }
        
        
        
        File folderSaveShpPolygon = null;
        String saveShpPolygon = txtEsriAsciiRasterToShp1Dialog.getSaveShpPolygon();
        if(saveShpPolygon != null && saveShpPolygon.length() > 0){
            folderSaveShpPolygon = new File(saveShpPolygon);
            if(!folderSaveShpPolygon.exists()){
                landReport.report(Reportable.WARNING, saveShpPolygon + " フォルダがありません");
                return;
            }
            
            if(!folderSaveShpPolygon.isDirectory()){
                landReport.report(Reportable.WARNING, saveShpPolygon + " はフォルダではありません");
                return;
            }
        }
        
        
        
        File folderSaveDxfVerticalLine = null;
        String saveDxfVerticalLine = txtEsriAsciiRasterToShp1Dialog.getSaveDxfVerticalLine();
        if(saveDxfVerticalLine != null && saveDxfVerticalLine.length() > 0){
            folderSaveDxfVerticalLine = new File(saveDxfVerticalLine);
            if(!folderSaveDxfVerticalLine.exists()){
                landReport.report(Reportable.WARNING, saveDxfVerticalLine + " フォルダがありません");
                return;
            }
            
            if(!folderSaveDxfVerticalLine.isDirectory()){
                landReport.report(Reportable.WARNING, saveDxfVerticalLine + " はフォルダではありません");
                return;
            }
        }
        
        
        
        // Reaches here only after every required and every given folder passed its checks.
        process04(folderOpenAscCurrent, folderOpenAscPast, folderSaveShpPoint, folderSaveShpPolygon, folderSaveDxfVerticalLine, checkInfoCommon, checkInfoChecked);
    }
    
    
    
/**
    実行04
*/
    public void process04(File folderOpenAscCurrent, File folderOpenAscPast, File folderSaveShpPoint, File folderSaveShpPolygon, File folderSaveDxfVerticalLine, CheckInfo checkInfoCommon, CheckInfo checkInfoChecked)
    {
        Chk.wrt("TXTEsriAsciiRasterToShp1Action::process04 folderOpenAscCurrent = " + folderOpenAscCurrent.getAbsolutePath());
        Chk.wrt("TXTEsriAsciiRasterToShp1Action::process04 folderOpenAscPast = " + folderOpenAscPast.getAbsolutePath());
        Chk.wrt("TXTEsriAsciiRasterToShp1Action::process04 folderSaveShpPolygon = " + (folderSaveShpPolygon != null ? folderSaveShpPolygon.getAbsolutePath() : null));
        
        // A null listing for either folder ends the run. An empty array just yields no pairs.
        File[] fileOpenAscCurrent = ASCFileUtil.listupAcsFile(folderOpenAscCurrent, landReport);
        File[] fileOpenAscPast = ASCFileUtil.listupAcsFile(folderOpenAscPast, landReport);
        if(fileOpenAscCurrent == null || fileOpenAscPast == null){
            return;
        }
        
        Chk.wrt("TXTEsriAsciiRasterToShp1Action::process04 fileOpenAscCurrent.length = " + fileOpenAscCurrent.length);
        Chk.wrt("TXTEsriAsciiRasterToShp1Action::process04 fileOpenAscPast.length = " + fileOpenAscPast.length);
        
        landReport.report(Reportable.REPORT, folderOpenAscCurrent.getAbsolutePath() + " .ascファイルの数 = " + fileOpenAscCurrent.length);
        landReport.report(Reportable.REPORT, folderOpenAscPast.getAbsolutePath() + " .ascファイルの数 = " + fileOpenAscPast.length);
        appMediator.showReportLastRow();
        
        // Every current file is compared with every past file, so the cost grows with the product
        // of the two counts. A current file with no same-named past file is skipped without a
        // warning.
        for(int k = 0; k < fileOpenAscCurrent.length; k++){
            // Progress text for the current file, such as "3 / 10 name.asc".
            measureString0 = (k + 1) + " / " + fileOpenAscCurrent.length + " " + fileOpenAscCurrent[k].getName();
            // The body name is kept as it is; case is ignored in the comparison below, so
            // "A01.asc" pairs with "a01.ASC".
            String downCaseBodyName = StringUtil.getBodyName(fileOpenAscCurrent[k].getName());
            for(int m = 0; m < fileOpenAscPast.length; m++){
                // If two past files share the body name and differ only in case, process05 runs
                // once for each, and both runs target the same output file names.
                if(StringUtil.getBodyName(fileOpenAscPast[m].getName()).compareToIgnoreCase(downCaseBodyName) == 0){
                    process05(fileOpenAscCurrent[k], fileOpenAscPast[m], folderSaveShpPoint, folderSaveShpPolygon, folderSaveDxfVerticalLine, checkInfoCommon, checkInfoChecked);
                    appMediator.showReportLastRow();
                }
            }
        }
    }

    
    
/**
    実行05 - 1個のASCペア
*/
    public void process05(File fileOpenAscCurrent, File fileOpenAscPast, File folderSaveShpPoint, File folderSaveShpPolygon, File folderSaveDxfVerticalLine, CheckInfo checkInfoCommon, CheckInfo checkInfoChecked)
    {
        Chk.wrt("TXTEsriAsciiRasterToShp1Action::process05 fileOpenAscCurrent = " + fileOpenAscCurrent.getAbsolutePath());
        Chk.wrt("TXTEsriAsciiRasterToShp1Action::process05 fileOpenAscPast = " + fileOpenAscPast.getAbsolutePath());
        
        TXTEsriAsciiPointReader txtEsriAsciiPointReader_current = new TXTEsriAsciiPointReader();
        // A fresh buffer is created before each read because processXyz appends to it. The
        // capacity only pre-sizes the list and does not limit the number of points.
        arrayListPoint3d_private = new ArrayList(1000000);
        Point3d[] point3d_current;
        try{
            // The reader calls back into processXyz for each cell. A false result skips this pair,
            // and the finally block still clears the buffer.
            if(!txtEsriAsciiPointReader_current.readWhole(fileOpenAscCurrent, this, this, landReport)){
                return;
            }
            // The buffer is copied into an array here because the finally block discards the list
            // right after.
            point3d_current = Point3dUtil.systemArraycopy(arrayListPoint3d_private);
        }
        finally{
            arrayListPoint3d_private = null;
        }
        
        if(point3d_current == null){
            return;
        }
        // The cell size is read after the read, once the reader has parsed the file.
        double cellsize_current = txtEsriAsciiPointReader_current.getCellSize();
        
        
        
        TXTEsriAsciiPointReader txtEsriAsciiPointReader_past = new TXTEsriAsciiPointReader();
        arrayListPoint3d_private = new ArrayList(1000000);
        Point3d[] point3d_past;
        try{
            if(!txtEsriAsciiPointReader_past.readWhole(fileOpenAscPast, this, this, landReport)){
                return;
            }
            point3d_past = Point3dUtil.systemArraycopy(arrayListPoint3d_private);
        }
        finally{
            arrayListPoint3d_private = null;
        }
        
        if(point3d_past == null){
            return;
        }
        double cellsize_past = txtEsriAsciiPointReader_past.getCellSize();
        
        // Both rasters must have the same cell size, or the pair is skipped with warnings. The
        // shared value later sets the polygon square size.
        if(!Geom2d.isSame(cellsize_current, cellsize_past)){
            landReport.report(Reportable.WARNING, fileOpenAscCurrent.getAbsolutePath() + " cellsize = " + cellsize_current);
            landReport.report(Reportable.WARNING, fileOpenAscPast.getAbsolutePath() + " cellsize = " + cellsize_past);
            landReport.report(Reportable.WARNING, "cellsizeが異なります");
            return;
        }
        
        
        
        // A spatial index is built over the bounding rectangle of the past points. Each point is
        // added as both its position and its source, so a search can return the original past
        // Point3d.
        Rect2d rect2d_past = new Rect2d();
        rect2d_past.expand(point3d_past);
        PointChecker pointChecker_past = new PointChecker(rect2d_past, point3d_past.length);
        for(int k = 0; k < point3d_past.length; k++){
            pointChecker_past.addPoint(point3d_past[k], point3d_past[k]);
        }
        
        
        
        ArrayList arrayListDataSet = new ArrayList(point3d_current.length);
        for(int k = 0; k < point3d_current.length; k++){
            // A current cell with no past counterpart is dropped, so all outputs cover only the
            // cells found in both rasters.
            Point3s point3s = pointChecker_past.searchPoint(point3d_current[k].x, point3d_current[k].y, null, true);
            if(point3s != null){
                Point3d point3d_current_k = point3d_current[k];
                Point3d point3d_past_k = (Point3d)point3s.getSource();
                DataSet ds = new DataSet(point3d_current_k, point3d_past_k);
                arrayListDataSet.add(ds);
            }
        }
        
        Chk.wrt("TXTEsriAsciiRasterToShp1Action::process05 arrayListDataSet.size = " + Fmt.insertComma(arrayListDataSet.size()));
        // With no overlap, no files are written and no check-info entry is added.
        if(arrayListDataSet.isEmpty()){
            return;
        }
        
        // The list is converted to a typed array for the writers.
        Object[] objectArrayDataSet = arrayListDataSet.toArray();
        DataSet[] dataSet = new DataSet[objectArrayDataSet.length];
        System.arraycopy(objectArrayDataSet, 0, dataSet, 0, objectArrayDataSet.length);
        
        
        
        // All outputs take the current file's body name. If the point and polygon folders are the
        // same path, both shapefiles target the same file.
        if(folderSaveShpPoint != null){
            String shpBodyName = StringUtil.getBodyName(fileOpenAscCurrent.getName());
            File fileSaveShp = new File(folderSaveShpPoint, shpBodyName + ".shp");
            processSaveShp(dataSet, cellsize_current, true, fileSaveShp);
        }
        
        
        
        if(folderSaveShpPolygon != null){
            String shpBodyName = StringUtil.getBodyName(fileOpenAscCurrent.getName());
            File fileSaveShp = new File(folderSaveShpPolygon, shpBodyName + ".shp");
            processSaveShp(dataSet, cellsize_current, false, fileSaveShp);
        }
        
        
        
        if(folderSaveDxfVerticalLine != null){
            String dxfBodyName = StringUtil.getBodyName(fileOpenAscCurrent.getName());
            File fileSaveDxf = new File(folderSaveDxfVerticalLine, dxfBodyName + ".dxf");
            processSaveDxf(dataSet, fileSaveDxf);
        }
        
        
        // The bounding box covers only the current points of matched pairs. It becomes the
        // check-info entry for this file, and consecutiveChecked gives each processed pair the
        // next number.
        Rect3d rect3dWrite = new Rect3d();
        for(int k = 0; k < dataSet.length; k++){
            rect3dWrite.expand(dataSet[k].point3dCurrent);
        }
        Polyline3d polyline3dX = rect3dWrite.createPolyline3dBox1();
        Point3d ptX = rect3dWrite.createPoint3d();
        consecutiveChecked++;
        checkInfoCommon.addInfo(consecutiveChecked, fileOpenAscCurrent.getName(), polyline3dX, ptX, polyline3dX);
    }
    
    
    
/**
    共通書き込み
*/
    private void processSaveShp(DataSet[] dataSet, double cellsize_current, boolean pointMode, File fileSaveShp)
    {
        // Read again at write time; it decides the column count and whether an ID column comes
        // first.
        boolean addID = txtEsriAsciiRasterToShp1Dialog.isAddID();
        
        // There are 7 columns with ID and 6 without. fi advances per column, so the X column is
        // index 1 with ID and index 0 without. The ID column keeps the array default of 0
        // decimals.
        int fdCount = addID ? 7 : 6;
        String[] fdName = new String[fdCount];
        char[] fdType = new char[fdCount];
        int[] fdLength = new int[fdCount];
        int[] fieldDecimalCount = new int[fdCount];
        // Both optional arrays are passed to SHPData as null.
        int[] fieldWarkspaceID = null;
        int[] fd2dirAreaOfTaxAccountID = null;
        
        int fi = 0;
        
        if(addID){
            fdName[fi] = FIELD_NAME_ID;
            fdType[fi] = 'N';
            fdLength[fi] = 9;
            fi++;
        }
        
        fdName[fi] = FIELD_NAME_X;
        fdType[fi] = 'N';
        fdLength[fi] = 13;
        fieldDecimalCount[fi] = DECIMAL_LENGTH_3;
        fi++;
        
        fdName[fi] = FIELD_NAME_Y;
        fdType[fi] = 'N';
        fdLength[fi] = 13;
        fieldDecimalCount[fi] = DECIMAL_LENGTH_3;
        fi++;
        
        fdName[fi] = FIELD_NAME_Z_CURR;
        fdType[fi] = 'N';
        fdLength[fi] = 13;
        fieldDecimalCount[fi] = DECIMAL_LENGTH_3;
        fi++;
        
        fdName[fi] = FIELD_NAME_Z_PAST;
        fdType[fi] = 'N';
        fdLength[fi] = 13;
        fieldDecimalCount[fi] = DECIMAL_LENGTH_3;
        fi++;
        
        fdName[fi] = FIELD_NAME_Z_DIFF;
        fdType[fi] = 'N';
        fdLength[fi] = 13;
        fieldDecimalCount[fi] = DECIMAL_LENGTH_3;
        fi++;
        
        fdName[fi] = FIELD_NAME_COLOR;
        // COLOR is a 10-character text column holding a color word.
        fdType[fi] = 'C';
        fdLength[fi] = 10;
        fieldDecimalCount[fi] = 0;
        fi++;
        
        
        
        /*
            Shape types
            Point	1
            PolyLine	3
            Polygon	5
            MultiPoint	8
            3D Point	11
            3D PolyLine	13
            3D Polygon	15
            3D MultiPoint	18
        */
        int outputShapeType = pointMode ? 11 : 15;
        // Type 11 (3D point) in point mode, otherwise 15 (3D polygon), as listed in the table
        // above.
        SHPData shpData = new SHPData(outputShapeType, fileSaveShp.getName(), fileSaveShp.getAbsolutePath(), fdName, fdType, fdLength, fieldDecimalCount, fieldWarkspaceID, fd2dirAreaOfTaxAccountID, landReport);
        shpData.setEditable();
        
        // Half the cell size; for a cell size of 5 each square spans ±2.5 around the cell point,
        // so neighbouring squares touch.
        double rx = cellsize_current / 2d;
        
        for(int j = 0; j < dataSet.length; j++){
            SHPRecord shpRecord = shpData.createNewRecord();
            
            if(addID){
                // IDs are 1-based and follow the order of the matched pairs.
                shpRecord.setAttributeInt(FIELD_NAME_ID, j + 1);
            }
            
            Point3d point3d_current = dataSet[j].point3dCurrent;
            Point3d point3d_past = dataSet[j].point3dPast;
            
            // Numeric columns are filled with text formatted to 3 decimals, matching their
            // declared decimal count.
            String x_current = Fmt.fmt(point3d_current.x, DECIMAL_LENGTH_3);
            shpRecord.setAttributeString(FIELD_NAME_X, x_current);
            
            String y_current = Fmt.fmt(point3d_current.y, DECIMAL_LENGTH_3);
            shpRecord.setAttributeString(FIELD_NAME_Y, y_current);
            
            String z_current = Fmt.fmt(point3d_current.z, DECIMAL_LENGTH_3);
            shpRecord.setAttributeString(FIELD_NAME_Z_CURR, z_current);
            
            String z_path = Fmt.fmt(point3d_past.z, DECIMAL_LENGTH_3);
            shpRecord.setAttributeString(FIELD_NAME_Z_PAST, z_path);
            
            // Current minus past, so a positive value means the surface rose; for 10.250 now and
            // 9.000 before, the difference is 1.250.
            double z_diff_double = point3d_current.z - point3d_past.z;
            String z_diff = Fmt.fmt(z_diff_double, DECIMAL_LENGTH_3);
            shpRecord.setAttributeString(FIELD_NAME_Z_DIFF, z_diff);
            
            // The bands are ≥2 red, [1,2) magenta, [0.5,1) pink, (-0.5,0.5) gray, (-1,-0.5]
            // yellow, (-2,-1] cyan and ≤-2 blue. For example, 1.250 gives magenta, exactly 0.5
            // gives pink, exactly -0.5 gives yellow and exactly -2 gives blue.
            if(z_diff_double >= 2d){
                shpRecord.setAttributeMisc(FIELD_NAME_COLOR, "red", landReport);            //赤
            }
            else if(z_diff_double >= 1d){
                shpRecord.setAttributeMisc(FIELD_NAME_COLOR, "magenta", landReport);        //紫
            }
            else if(z_diff_double >= 0.5d){
                shpRecord.setAttributeMisc(FIELD_NAME_COLOR, "pink", landReport);           //ピンク
            }
            else if(z_diff_double > -0.5d){
                shpRecord.setAttributeMisc(FIELD_NAME_COLOR, "gray", landReport);           //灰色
            }
            else if(z_diff_double > -1d){
                shpRecord.setAttributeMisc(FIELD_NAME_COLOR, "yellow", landReport);         //黄色
            }
            else if(z_diff_double > -2d){
                shpRecord.setAttributeMisc(FIELD_NAME_COLOR, "cyan", landReport);           //水色
            }
            else {
                shpRecord.setAttributeMisc(FIELD_NAME_COLOR, "blue", landReport);           //青
            }
            
            if(pointMode){
                // The point sits at the current cell's x, y and z.
                SHPPoint shpPoint = new SHPPoint(point3d_current.x, point3d_current.y, point3d_current.z, true, false, shpRecord);
                shpRecord.addElement(shpPoint);
            }
            else{
                // Five vertices, with the last repeating the first to close the ring. They run
                // bottom-left, top-left, top-right, bottom-right, which is clockwise with y
                // pointing up, the orientation the shapefile format uses for outer rings. All
                // vertices take the current z, so the square is flat.
                Polyline3d polyline3d = new Polyline3d(5);
                polyline3d.add(point3d_current.x - rx, point3d_current.y - rx, point3d_current.z);
                polyline3d.add(point3d_current.x - rx, point3d_current.y + rx, point3d_current.z);
                polyline3d.add(point3d_current.x + rx, point3d_current.y + rx, point3d_current.z);
                polyline3d.add(point3d_current.x + rx, point3d_current.y - rx, point3d_current.z);
                polyline3d.add(point3d_current.x - rx, point3d_current.y - rx, point3d_current.z);
                
                SHPPolyline shpPolyline = new SHPPolyline(polyline3d, true, false, shpRecord);
                shpRecord.addElement(shpPolyline);
            }
            
            shpData.addRecord(shpRecord);
        }
        
        
        
        boolean noLicenseMode = false;
        if(!hasLicense){
            noLicenseMode = true;
        }
        // noLicenseMode is forwarded to the writer. The .prj file is written only if the shapefile
        // write succeeded, using the dialog's plane rectangular coordinate system number.
        if(SHPWriteUtil.writeShpFile(shpData, fileSaveShp, landReport, "レコード数=" + Fmt.insertComma(dataSet.length), noLicenseMode)){
            int coordSystemNumber = txtEsriAsciiRasterToShp1Dialog.getCoordSystemNumber();
            PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
        }
    }
    
    
    
/**
    共通書き込み
*/
    private void processSaveDxf(DataSet[] dataSet, File fileSaveDxf)
    {
        // The DXF data starts with null as its first argument and is written to the given path.
        DXFData dxfData = new DXFData(null, fileSaveDxf.getName(), fileSaveDxf.getAbsolutePath());
        
        for(int j = 0; j < dataSet.length; j++){
            Point3d point3d_current = dataSet[j].point3dCurrent;
            Point3d point3d_past = dataSet[j].point3dPast;
            // Each line runs from the past point to the current point. When the matched cells
            // share x,y, the line is vertical and its length equals the z change.
            dxfData.addLine(point3d_past.x, point3d_past.y, point3d_past.z, point3d_current.x, point3d_current.y, point3d_current.z, "0");
        }
        
        // Called after all lines are added and before writing, so the stored data extent includes
        // every line.
        dxfData.updateDataRect();
        
        ArrayList[][] addParaPd = null;
        boolean noLicenseMode = false;
        if(!hasLicense){
            noLicenseMode = true;
        }
        // The save is reported only when the write succeeds, with the pair count as the line
        // count.
        if(dxfData.writeToFile(fileSaveDxf.getAbsolutePath(), addParaPd, noLicenseMode, landReport)){
            landReport.reportSave(fileSaveDxf, "垂直なラインの数=" + Fmt.insertComma(dataSet.length));
        }
    }





/**
    読み込んだ点を保存
*/
    @Override
    public void processXyz(double x, double y, double z)
    {
        // The reader calls this once per cell during readWhole. It depends on process05 having
        // just created the buffer, so it is valid only inside those reads.
        Point3d point3d = new Point3d(x, y, z);
        arrayListPoint3d_private.add(point3d);
    }


    
/***************************************************************
	private class DataSet ...
****************************************************************/
    private class DataSet
    {
        /**
         * Holds one matched pair: the current cell point and the past cell point found at its x,y.
         */
        final Point3d point3dCurrent;
        final Point3d point3dPast;
        
        DataSet(Point3d point3dCurrent, Point3d point3dPast)
        {
            this.point3dCurrent = point3dCurrent;
            this.point3dPast = point3dPast;
        }
    }
}
