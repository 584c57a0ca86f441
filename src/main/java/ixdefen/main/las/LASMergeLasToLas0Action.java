/*
 * Merges two groups of LAS point-cloud files, a base group and an add group, and writes one output
 * LAS file per map sheet. A dialog supplies the two input folders, the output folder, an optional
 * file that is turned into a TriPointTile to limit the range read, and the coordinate system
 * number, map level and merge distance. Calls run process00 → process01 → process02 (checks
 * inputs) → process03 (reads every file into DataSet arrays) → process04 (works out the sheets) →
 * process05 (merges and saves each sheet). The dialog is held in a field, so processDialog or
 * processDialogForBatch must run before process00. Progress and results go to the inherited
 * measure fields, landReport and CheckInfo.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 *
 * LASとLASを面指定でマージして保存するアクション
 *
 */
public class LASMergeLasToLas0Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "LASとLASをマージ";
    /**
     * Subtracted from the dialog distance before it is passed to selectForMargeByRadius, while the
     * sheet rectangle is widened by the full distance; with a distance of 1.0 the rectangle grows
     * by 1.0 on each side and the radius passed is 0.9999.
     */
    private static final double OFFSET_METER_0001 = 0.0001;
    private static final String STRING_0_BASE = "基本";
    private static final String STRING_1_ADD = "追加";
    /**
     * Caps how many merged points are listed in checkInfo1 per sheet; with 2,500 points selected,
     * entries 1 to 1000 are added, each labelled "/ 2500".
     */
    private static final int LISTUP_MAX_1000 = 1000;

    /**
     * Created on the first dialog or batch call and reused afterwards; process02, process04,
     * process05 and processSaveLas read their settings from it, so one of those two calls must
     * come first.
     */
    private LASMergeLasToLas0Dialog lasMergeLasToLas0Dialog;
    
    /**
     * LASとLASをマージするコンストラクタ
     * @param isOpenLandFrame 
     * @param appMediator アプリメディエータ
     */
    public LASMergeLasToLas0Action(boolean isOpenLandFrame, AppMediator appMediator) {
        super(MENU_NAME, isOpenLandFrame, appMediator);
    }
    
    /**
     * ライセンスチェックを行う
     */
    private void processCheckLicense() {
        // Only ever sets hasLicense to true; once set, later calls leave it true.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }
   
    /**
     * ダイアログ処理
     * @return ダイアログ出力結果
     */
    @Override
    public boolean processDialog() {
        processCheckLicense();
        // Without a license the user may still go on after confirming; cancelling ends the action
        // with false.
        if (!hasLicense && !appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
            return false;
        }
        String initialPath = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once; later calls just call initialize on
        // the existing one.
        if (lasMergeLasToLas0Dialog == null) {
            lasMergeLasToLas0Dialog = new LASMergeLasToLas0Dialog(MENU_NAME, initialPath, null, appMediator);
            lasMergeLasToLas0Dialog.initialize();
            lasMergeLasToLas0Dialog.pack();
            lasMergeLasToLas0Dialog.setLocationToCenter(landFrame);
        } else {
            lasMergeLasToLas0Dialog.initialize();
        }
        lasMergeLasToLas0Dialog.setVisible(true);
        // The result of the action is whether the dialog was closed with OK.
        if (lasMergeLasToLas0Dialog.isOK()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * バッチダイアログの処理
     * @param filePropertyIni ファイルプロパティのIni
     * @param landReport レポートインターフェース
     */
    public void processDialogForBatch(File filePropertyIni, Reportable landReport) {
        // Batch mode never shows the dialog and asks no license question; the dialog only carries
        // the settings loaded from the ini file.
        processCheckLicense();
        String initialPath = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        if (lasMergeLasToLas0Dialog == null) {
            lasMergeLasToLas0Dialog = new LASMergeLasToLas0Dialog(MENU_NAME, initialPath, filePropertyIni, appMediator);
            lasMergeLasToLas0Dialog.initialize();
            lasMergeLasToLas0Dialog.pack();
            lasMergeLasToLas0Dialog.setLocationToCenter(landFrame);
        } 
        else {
            // An existing dialog is given the new ini file before initialize, so it reads the
            // current batch settings.
            lasMergeLasToLas0Dialog.updateIni(true, filePropertyIni);
            lasMergeLasToLas0Dialog.initialize();
        }            
    }
        
    /**
     * 処理00
     * @param checkInfo0 チェック情報0
     * @param checkInfo1 チェック情報1
     * @param rectangleSheet 矩形面情報
     * @return 常にtrue
     */
    @Override
    public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rectangleSheet) {
        // Always returns true, even when a later step stopped early with a warning.
        process01(checkInfo0, checkInfo1, rectangleSheet);
        return true;
    }

    /**
     * 処理01
     * @param checkInfo0 チェック情報0
     * @param checkInfo1 チェック情報1
     * @param rectangleSheet 矩形面情報
     */
    public void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d  rectangleSheet) {
        // Processing still goes on without a license; the flag is later passed to LASWriter.
        if(!hasLicense) {
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");  
        }
        process02(checkInfo0, checkInfo1, rectangleSheet);
    }
        
    /**
     * 処理02
     * @param checkInfo0 チェック情報0
     * @param checkInfo1 チェック情報1
     * @param rectangleSheet 矩形面情報
     */
    public void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rectangleSheet) {
        // Each check below reports a warning and stops the whole run. A null from listupLasFiles
        // stops the run without another message here.
        String fileNameOpenLas0 = lasMergeLasToLas0Dialog.getOpenLas0();
        if(fileNameOpenLas0 ==null ||fileNameOpenLas0.length()==0) {
            landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
            return;
        }
        File folderOpenLas0 = new File(fileNameOpenLas0);
        if(!folderOpenLas0.exists()) {
            landReport.report(Reportable.WARNING, folderOpenLas0.getAbsolutePath() + "がありません");
            return;
        }
        File[] fileLases0 = LASFileUtil.listupLasFiles(folderOpenLas0, landReport);
        if(fileLases0==null) {
            return;
        }
        String fileNameOpenLas1 = lasMergeLasToLas0Dialog.getOpenLas1();
        if(fileNameOpenLas1 ==null ||fileNameOpenLas1.length()==0) {
            landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
            return;
        }
        File folderOpenLas1 = new File(fileNameOpenLas1);
        if(!folderOpenLas1.exists()) {
            landReport.report(Reportable.WARNING, folderOpenLas1.getAbsolutePath() + "がありません");
            return;
        }
        File[] fileLases1 = LASFileUtil.listupLasFiles(folderOpenLas1, landReport);
        if(fileLases1==null) {
            return;
        }
        String folderNameSaveLas = lasMergeLasToLas0Dialog.getSaveLas();
        if(folderNameSaveLas ==null ||folderNameSaveLas.length()==0) {
            landReport.report(Reportable.WARNING, "lasの保存フォルダが指定されていません");
            return;
        }
        File folderSaveLas = new File(folderNameSaveLas);
        if(!folderSaveLas.exists()) {
            landReport.report(Reportable.WARNING, "lasの保存フォルダ「" + folderSaveLas.getAbsolutePath() + "」がありまえん");
            return;
        }
        // A null tile means no range file is used. It stays null when the option is off or no file
        // name is given.
        TriPointTile triPointTile=null;
        boolean isOpenFile = lasMergeLasToLas0Dialog.isOpenFile();
        if(isOpenFile) {
            String fileNameOpenFile = lasMergeLasToLas0Dialog.getOpenFile();
            if(fileNameOpenFile!=null && fileNameOpenFile.length()>0) { 
                // If the tile cannot be built from a named file, nothing is read or written.
                triPointTile = DifferentExtensions.createTriPointTile(2, fileNameOpenFile, lasMergeLasToLas0Dialog.getCoordSystemNumber(), checkInfo0, appMediator);
                if(triPointTile==null) {
                    return;
                }
            }
        }
        process03(fileLases0, fileLases1, triPointTile, folderSaveLas, checkInfo0, checkInfo1, rectangleSheet);
    }
    
    /**
     * 処理03
     * @param fileLases0 基本LASファイル
     * @param fileLases1 追加LASファイル
     * @param triPointTile TINクラス
     * @param folderSaveLas 保存LASフォルダ
     * @param checkInfo0 チェック情報0
     * @param checkInfo1 チェック情報1
     * @param rectangleSheet 矩形面情報
     *
     */
    public void process03(File[] fileLases0, File[] fileLases1, TriPointTile triPointTile,
            File folderSaveLas, CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d  rectangleSheet) {
        // The first call takes the base files and records into checkInfo0; the second takes the
        // add files and, with isBase false, records into checkInfo1.
        DataSet[] dataSet0 = createDataSet0(true,fileLases0, triPointTile, checkInfo0, checkInfo1);
        // A null result means no file in the group could be read. The range warning is reported
        // only when a tile limited what was read.
        if(dataSet0 == null) {
            if(triPointTile != null) {
                landReport.report(Reportable.WARNING, "指定範囲内に基本のLASのポイントがありません");
            }
            Chk.wrt("LASMergeLasToLas0Action::process03 dataSet0 is null");
            return;
        }
        DataSet[] dataSet1 = createDataSet0(false,fileLases1, triPointTile, checkInfo1, checkInfo1);
        if(dataSet1 == null) {
            if(triPointTile != null) {
                landReport.report(Reportable.WARNING, "指定範囲内に追加のLASのポイントがありません");
            }
            Chk.wrt("LASMergeLasToLas0Action::process03 dataSet1 is null");
            return;
        }
        process04(dataSet0, dataSet1, triPointTile, folderSaveLas, checkInfo1);
    }

    /**
     * ２つのLASをマージして保存
     * @param dataSet0 基本データセット
     * @param dataSet1 追加データセット
     * @param triPointTile TINクラス
     * @param folderSaveLas 保存LASフォルダ
     * @param checkInfo1 チェック情報1
     */
    private void process04(DataSet[] dataSet0, DataSet[] dataSet1,
            TriPointTile triPointTile, File folderSaveLas, CheckInfo checkInfo1) {
        // Joins the 2D extents of every base and add file, so the sheets cover all the data from
        // both groups.
        Rect2d rect2d = new Rect2d();
        for(int ii=0;ii<dataSet0.length;ii++) {
            rect2d.expand(dataSet0[ii].rect3dLas);
        }
        for(int ii=0;ii<dataSet1.length;ii++) {
            rect2d.expand(dataSet1[ii].rect3dLas);
        }
        int ckeckNumber = lasMergeLasToLas0Dialog.getCoordSystemNumber();
        int mapLevel = lasMergeLasToLas0Dialog.getMapLevel();
        // If the extents cannot be turned into sheets, the run stops with a message about the
        // coordinate system setting.
        SheetSet[] sheets = SheetUtil.calcSheetRect(ckeckNumber, mapLevel, false, false,
                rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, landReport);
        if(sheets == null) {
            Chk.wrt("LASMergeLasToLas0Action::process04 null stirng");
            landReport.report(Reportable.REPORT, "LASの範囲から図郭が計算できません、平面直角座標系の指定を確認してください");
            return;
        }
        // Sheets are handled one after another, and the memory status is refreshed after each one.
        for(int ss=0;ss<sheets.length;ss++) {
            process05(dataSet0, dataSet1, triPointTile, sheets[ss], folderSaveLas, checkInfo1);
            appMediator.updateMemoryStatus();
        }
    }

    /**
     * ２つのLASをマージして保存
     * @param dataSet0 基本データセット
     * @param dataSet1 追加データセット
     * @param triPointTile TINクラス
     * @param sheet 図郭
     * @param folderSaveLas 保存LASフォルダ
     * @param checkInfo1 チェック情報
     *
     */
    private void process05(DataSet[] dataSet0, DataSet[] dataSet1, TriPointTile triPointTile,
            SheetSet sheet, File folderSaveLas, CheckInfo checkInfo1) {
        Rect2d rect2dSheet = sheet.getRect2dSheet();
        String sheetName = sheet.getSheetName();
        Chk.wrt("LASMergeLasToLas0Action::process05 sheetName = " + sheetName);
        LASHeader lasHeader = null;
        // Each list starts with room for 10,000,000 points and is filled only from files whose
        // extent meets the sheet.
        ArrayList<LASPoint> list0 = new ArrayList<LASPoint>(1000*10000);
        for(int ii=0;ii<dataSet0.length;ii++) {
            if(dataSet0[ii].lasData.getRect2d().isIntersect(rect2dSheet)) {
                int size = dataSet0[ii].lasData.getLasPointSheet(rect2dSheet, list0);
                Chk.wrt("LASMergeLasToLas0Action::process05 base sheetName = " + sheetName + " ii=" + ii + " " + dataSet0[ii].fileOpenLas.getName() + " " + size);
                // The output header is copied from the first base file that gives points to this
                // sheet. Only if no base file does is it taken from the first add file that does.
                if(size>0 && lasHeader==null) {
                    lasHeader = dataSet0[ii].lasData.getLasHeader();
                }
            }
        }
        int size0 = list0.size();
        Chk.wrt("LASMergeLasToLas0Action::process05 base sheetName=" + sheetName + " size0 = " + Fmt.insertComma(size0));
        ArrayList<LASPoint> list1 = new ArrayList<LASPoint>(1000*10000);
        for(int ii=0;ii<dataSet1.length;ii++) {
            if(dataSet1[ii].lasData.getRect2d().isIntersect(rect2dSheet)) {
                int size = dataSet1[ii].lasData.getLasPointSheet(rect2dSheet, list1);
                Chk.wrt("LASMergeLasToLas0Action::process05 add sheetName = " + sheetName + " ii=" + ii + " " + dataSet1[ii].fileOpenLas.getName() + " " + size);
                if(size>0 && lasHeader==null) {
                    lasHeader = dataSet1[ii].lasData.getLasHeader();
                }
            }
        }
        int size1 = list1.size();
        Chk.wrt("LASMergeLasToLas0Action::process05 add sheetName=" + sheetName + " size1 = " + Fmt.insertComma(size1));
        // A sheet with no base and no add points makes no file.
        if(size0==0 && size1==0) {
            return;//どちらも点数がない場合は図郭にポイントがない
        }
        // The output file is named after the sheet, and an existing file of that name in the save
        // folder is passed to the writer as is.
        File fileSaveLas = new File(folderSaveLas, sheetName + ".las");
        String comment = "";
        // When both groups have points, the base points in the sheet are kept whole and extra
        // points chosen by selectForMargeByRadius are appended after them; when only one group has
        // points, that group is saved as is.
        if(size0>0 && size1>0) {
            LASPoint[] points0 = LASPointUtil.systemArraycopy(list0);
            LASPoint[] points1 = LASPointUtil.systemArraycopy(list1);
            double radius = lasMergeLasToLas0Dialog.getDistance01();
            // The sheet is widened by the merge distance on every side, so points just outside the
            // sheet edge are gathered too.
            double minX = rect2dSheet.minX - radius;
            double minY = rect2dSheet.minY - radius;
            double maxX = rect2dSheet.maxX + radius;
            double maxY = rect2dSheet.maxY + radius;
            Rect2d rect2d = new Rect2d(minX,minY, maxX,maxY);
            // This list is filled from the base data sets over the widened rectangle, not from the
            // add sets.
            ArrayList<LASPoint> list01 = new ArrayList<LASPoint>(1000*10000);
            for(int ii=0;ii<dataSet0.length;ii++) {
                if(dataSet0[ii].lasData.getRect2d().isIntersect(rect2d)) {
                    dataSet0[ii].lasData.getLasPointSheet(rect2d, list01);
                }
            }
            LASPoint[] points01 = LASPointUtil.systemArraycopy(list01);
            // The widened base points and this sheet's add points are passed with the slightly
            // reduced radius; a null return leaves the base points alone in the output.
            points01 =LASPointUtil.selectForMargeByRadius(points01, points1, radius - OFFSET_METER_0001);
            LASPoint[] pointsMerge;
            if(points01!=null) {//lisutupAppendの場合は１０００の点も確認用の追加
                ArrayList<LASPoint> list = new ArrayList<LASPoint>(points0.length + points01.length);
                for(int ii=0;ii<points0.length;ii++) {
                    list.add(points0[ii]);
                }
                for(int ii=0;ii<points01.length;ii++) {
                    list.add(points01[ii]);
                }
                pointsMerge = LASPointUtil.systemArraycopy(list); 
                // Index ii+1 numbers the entries from 1, and each entry uses the point as both of
                // its positions.
                if( lasMergeLasToLas0Dialog.isLisutupAppend()) {
                    int count = points01.length<LISTUP_MAX_1000?points01.length:LISTUP_MAX_1000;
                    for(int ii=0;ii<count;ii++) {
                        Point3d point3d = new Point3d(points01[ii].x, points01[ii].y, points01[ii].z);
                        checkInfo1.addInfo(ii+1, sheetName + " 追加した点 " + (ii+1) + " / " + points01.length, point3d, point3d);
                    }

                }
            } else {
                pointsMerge = points0;
            }
            comment += " " + STRING_0_BASE + "=" + Fmt.insertComma(points0.length);
            // The add count is the length of the merged array minus the base count, which is the
            // number of points appended from points01.
            processSaveLas(pointsMerge, lasHeader, fileSaveLas, (comment + " " + STRING_1_ADD + "=" + Fmt.insertComma(pointsMerge.length - points0.length)));
        } else if(size0>0) {
            LASPoint[] points0 = LASPointUtil.systemArraycopy(list0);
            comment += " " + STRING_0_BASE + "=" + Fmt.insertComma(points0.length);
            processSaveLas(points0, lasHeader, fileSaveLas, comment);
        } else if(size1>0) {
            LASPoint[] points1 = LASPointUtil.systemArraycopy(list1);
            comment += " " + STRING_1_ADD + "=" + Fmt.insertComma(points1.length);
            processSaveLas(points1, lasHeader, fileSaveLas, comment);
        }
    }
        
    /**
     * データセット0を作成、ここで範囲選択を行う
     * @param isBase 基本フラグ
     * @param fileLases LASファイル
     * @param triPointTile ポイントデータ
     * @param checkInfo0 チェック情報0
     * @param checkInfo1 チェック情報1
     * @return データセット
     */
    private DataSet[] createDataSet0(boolean isBase, File[] fileLases,
            TriPointTile triPointTile, CheckInfo checkInfo0, CheckInfo checkInfo1) {
        // Sets the inherited progress fields: measureCountAll is the file count and
        // measureCountCurrent is the zero-based index of the file being read.
        ArrayList<DataSet> dataSetList = new ArrayList<DataSet>(fileLases.length);
        String info = (isBase?STRING_0_BASE:STRING_1_ADD);
        measureString0 =  info + " リード las " + info;
        int size = fileLases.length;
        measureCountAll = size;
        DataSet dataSet;
        for(int ii=0;ii<size;ii++) {
            measureCountCurrent = ii;
            measureString0 =  info + " " + (ii+1) + " / " + size + " " + fileLases[ii].getAbsolutePath();
            // The tile is passed to the reader, which is where the range selection for each file
            // happens.
            LASData lasData = LASReaderUtil.readLasFile(fileLases[ii], triPointTile, landReport, false, appMediator.getLandFrame());
            // A file that cannot be read is skipped with only a debug line, so later files keep
            // their original ii+1 numbers in the check info.
            if(lasData ==null) {
                Chk.wrt("LASMergeLasToLasAction::createDataSet0 null lasData ii=" + ii);
            } else {
                dataSet = createDataSet1(fileLases[ii], lasData, checkInfo0);
                dataSetList.add(dataSet);
                Polyline3d polyline3d = dataSet.rect3dLas.createPolyline3dBox1();
                Point3d point3d = dataSet.rect3dLas.createPoint3d();
                // Each file read adds a box around its 3D extent, the centre point and its point
                // count to the CheckInfo of its group.
                if(isBase) {
                    checkInfo0.addInfo(ii+1, info + " " + fileLases[ii].getName() + " 点数=" + Fmt.fmt(dataSet.lasData.getPointSize()),
                            polyline3d, point3d, polyline3d);
                } else {
                    checkInfo1.addInfo(ii+1, info + " " + fileLases[ii].getName() + " 点数=" + Fmt.fmt(dataSet.lasData.getPointSize()),
                            polyline3d, point3d, polyline3d);
                }
                appMediator.updateMemoryStatus();
            }
        }
        // Returns null rather than an empty array, which callers treat as "no points".
        if(dataSetList.isEmpty()) {
            return null;
        }
        
        // Copies the list into a typed DataSet array through an Object array.
        Object[] object = dataSetList.toArray();
        DataSet[] dataSets = new DataSet[object.length];
        System.arraycopy(object, 0, dataSets, 0, object.length);
        return dataSets;
    }

    /**
     * データセットの作成
     * @param fileOpenLas LASファイル
     * @param lasData 読み込んだLASデータ
     * @param checkInfo1 チェック情報1
     * @return データセット
     *
     */
    private DataSet createDataSet1(File fileOpenLas, LASData lasData, CheckInfo checkInfo1) {
        // The CheckInfo argument is not used; the DataSet is built from the file and its data
        // alone.
        return new DataSet(fileOpenLas, lasData);
    }

    /**
     * lasの保存
     * @param lasPointArray lasポイントデータ
     * @param lasHeader lasヘッダー
     * @param fileSaveLas lasファイル
     * @param comment コメント
     */
   private void processSaveLas(LASPoint[] lasPointArray, LASHeader lasHeader, File fileSaveLas, String comment) {
        byte[] generationSoftware = null;
        // The generation-software field is copied from the source header only when the dialog
        // option is on; otherwise null is passed to the writer.
        if(lasMergeLasToLas0Dialog.isGenerationSoftwareOpen()) {
            generationSoftware= lasHeader.getGenerationSoftware0();
        }
        long sourceIDs = 0;
        byte[] projectID0 = null;
        // The variable-length records and the point data format ID come from the chosen source
        // header, so the output matches that file's format.
        long numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
        byte[] valiableLengthRecord = lasHeader.getValiableLengthRecord();
        int pointDataFormatID1 = lasHeader.getPointDataFormatID1();
        measureString0 = "保存 " +fileSaveLas.getAbsolutePath();
        // The action passes itself to the writer along with the license flag.
        int size = new LASWriter().saveLasFile1(lasHeader,lasPointArray, generationSoftware,
             numberOfVariableLengthRecords, pointDataFormatID1, valiableLengthRecord,
             fileSaveLas, hasLicense, this);
        // The save is reported only when the writer returns a positive count. The last report row
        // is shown in either case.
        if(size>0) {
            landReport.reportSave(fileSaveLas, comment);
        }
        appMediator.showReportLastRow();
     }
   
    /**
     * 図郭内のLASデータセット
     *
     */
    private class DataSet {
        /**
         * Holds one input file with its data; the 3D extent is read once when the object is made
         * and is later used for the joined extent and the check-info boxes.
         */
        File fileOpenLas;
        LASData lasData;
        Rect3d rect3dLas;
        DataSet(File fileOpenLas, LASData lasData) {
            this.fileOpenLas = fileOpenLas;
            this.lasData = lasData;
            this.rect3dLas = lasData.getRect3d();
        }
    }
}
