/*
 * Converts every point file of one chosen format in an input folder into LEM grid files in an
 * output folder, one file per map sheet. Each point is snapped to the nearest node of a regular
 * grid. processDialog shows and checks the dialog. process00 then runs process01, which validates
 * the same settings again and loads the shift and altitude mode into fields. process02 reads all
 * files twice. The first pass in createRectChecker finds the overall extent and builds one DataSet
 * per sheet inside a RectChecker. The second pass, through process03, process04 and process05,
 * puts each shifted point into the DataSet of the sheet that contains it. Sheets that received
 * points are saved in sheet-name order.
 */
package ixdefen.main.lem;

import java.io.IOException;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.RectChecker;
import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

/**
 * CSVをLEMへ変換(近傍)メニュー  
 */
public class
LEMConvertFromCsvNearAction
    extends WelraTroAction {
    	
    private static final long
    serialVersionUID = 1L;

    private static final String
    MENU_NAME = "CSVをLEMへ変換(近傍)";

    private static final int
    MAP_LEVEL_2500 = 2500;

    /**
     * Elevations at or below this value are treated as missing. Input rows with such a value are
     * skipped, and a grid cell whose stored altitude is at or below it counts as empty in
     * DataSet.addPoint.
     */
    private static final double
    UNDEF_ELEVATION = -999; 

    /**
     * Passed to the RectChecker constructor together with the sheet count and the combined sheet
     * extent.
     */
    private static final int
    RECTANGLE_PER_TILE 
    = 1;

    /**
     * When true, processDialog warns before the dialog opens if AppOpt reports no valid licence.
     * The conversion still goes ahead.
     */
    private boolean
    isCheckLicense 
    = true;

    private AppMediator
    appMediator;

    /**
     * Created on the first processDialog call and reused afterwards. Every later step reads its
     * folders, format, column indices, header flag, shifts, grid size and dates from this dialog.
     */
    private LEMConvertFromCsvNearDialog
    lemConvertFromCsvNearDialog;

    /**
     * The shift values are copied from the dialog in process01. createRectChecker and process04
     * add them to every parsed point, so they must be set before process02 runs.
     */
    private double
    translateX;

    private double
    translateY;

    private double
    translateZ;

    /**
     * Chooses which elevation a grid cell keeps when several points snap to it: the lowest when
     * true, the highest when false. process01 sets it before process02, because DataSet.addPoint
     * reads it.
     */
    private boolean
    isAltitudeMin
    = true;

    /**
     * Scratch list that RectChecker.getRectByPoint fills in process05. It is shared by every call,
     * so a call's results are only valid until the next point is looked up.
     */
    private ArrayList
    arrayListWork
    = new ArrayList(10);

    /**
     * Keeps the licence-check flag and the mediator. The mediator supplies dialogs, the frame, the
     * report and status updates.
     */
    public
    LEMConvertFromCsvNearAction(
        boolean isCheckLicense ,
        AppMediator appMediator
        ) {
        super( MENU_NAME , appMediator );

        this.isCheckLicense =
            isCheckLicense;

        this.appMediator =
            appMediator;
    }

    /**
     * Returns true only if the dialog was confirmed, both folders exist and are directories, and
     * the input folder holds at least one file with the chosen extension. Each failure shows a
     * warning and returns false.
     */
    public boolean
    processDialog() {

        // The warning is informational only, and the method continues after it.
        if( isCheckLicense &&
            !AppOpt.isLicenseOK() ) {
            appMediator.showWarningDialog(
                MENU_NAME ,
                "ライセンスが設定されていないので、一部のデータを改変します" 
                );
        }

        LandFrame landFrame =
            appMediator.getLandFrame();

        // The dialog is built, packed and centred over the frame only once. Later calls just
        // re-initialize the existing instance.
        if( lemConvertFromCsvNearDialog == null ) {
            lemConvertFromCsvNearDialog =
            new LEMConvertFromCsvNearDialog(
                MENU_NAME ,
                appMediator
                );
            lemConvertFromCsvNearDialog.initialize();
            lemConvertFromCsvNearDialog.pack();
            lemConvertFromCsvNearDialog.setLocationToCenter( landFrame );
        }
        else {
            lemConvertFromCsvNearDialog.initialize();
        }

        lemConvertFromCsvNearDialog.setVisible( true );

        // Cancelling the dialog stops here, before the report panel or status bar is touched.
        if( ! lemConvertFromCsvNearDialog.isOK() ) {
            return false;
        }

        appMediator.popReportPanel();

        appMediator.messageToStatusbar( null );

        String folderOpenPoint =
            lemConvertFromCsvNearDialog.getFolderOpenPoint();

        if( (folderOpenPoint==null) ||
            (folderOpenPoint.length()==0) ) {
            appMediator.showWarningDialog(
                "入力フォルダが指定されていません" );
            return false;
        }

        File folderInput =
        new File(
            folderOpenPoint
            );

        if( ! folderInput.exists() ) {
            appMediator.showWarningDialog(
                "フォルダ[" + folderOpenPoint + "]がありません"
                );
            return false;
        }

        if( ! folderInput.isDirectory() ) {
            appMediator.showWarningDialog(
                "フォルダ[" + folderOpenPoint + "]はフォルダではありません"
                );
            return false;
        }

        // listFiles returns null when the directory cannot be read, so the null case is handled
        // together with an empty folder.
        File[] listInput =
            folderInput.listFiles();

        if( (listInput==null) ||
            (listInput.length==0) ) {
            appMediator.showWarningDialog(
                "フォルダ[" + folderOpenPoint + "]にファイルがありません"
                );
            return false;
        }

        String folderSaveLem =
            lemConvertFromCsvNearDialog.getFolderSaveLem();

        if( (folderSaveLem==null) ||
            (folderSaveLem.length()==0) ) {
            appMediator.showWarningDialog(
                "出力フォルダが指定されていません" );
            return false;
        }

        File folderOutput =
        new File(
            folderSaveLem
            );

        if( ! folderOutput.exists() ) {
            appMediator.showWarningDialog(
                "フォルダ[" + folderSaveLem + "]がありません"
                );
            return false;
        }

        if( ! folderOutput.isDirectory() ) {
            appMediator.showWarningDialog(
                "フォルダ[" + folderSaveLem + "]はフォルダではありません"
                );
            return false;
        }

        // The format checks run in this order and each overrides the one before. If several flags
        // were set, sim would win, then dat, then txt. With none set the suffix stays csv.
        String suffix = "csv";

        if( lemConvertFromCsvNearDialog.isFormatCsv() )
        suffix = "csv";

        if( lemConvertFromCsvNearDialog.isFormatTxt() )
        suffix = "txt";

        if( lemConvertFromCsvNearDialog.isFormatDat() )
        suffix = "dat";

        if( lemConvertFromCsvNearDialog.isFormatSim() )
        suffix = "sim";

        // Only names whose extension matches the suffix are kept. This check just confirms that at
        // least one such file exists.
        ArrayList list
            = new ArrayList(listInput.length);

        for( int j=0;j < listInput.length ; j++ ) {

            String name =
                listInput[j].getName();

            if( StringUtil.isSameExtension(
                name ,
                suffix
                ) ) {
                list.add( listInput[j] );
            }
        }

        if( list.isEmpty() ) {
            appMediator.showWarningDialog(
                "フォルダ[" + folderOpenPoint + "]には拡張子"
                + suffix + "のファイルがありません"
                );
            return false;
        }

        return true;
    }

    /**
     * Runs the conversion through process01 and always returns true, even when process01 stopped
     * on a validation warning.
     */
    public boolean
    process00(
        CheckInfo checkInfo ,
        CheckInfo checkInfo2 ,
        Rect3d surveyRegion
        ) {

        process01(
            checkInfo ,
            checkInfo2 ,
            surveyRegion
            );

        return true;
    }

    /**
     * Re-reads and re-checks the dialog settings, because the folders could have changed since
     * processDialog ran. It then stores the shifts and altitude mode in fields, builds the
     * matching file list as a File array and hands it to process02. process02's result is not
     * used.
     */
    public void
    process01(
        CheckInfo checkInfo ,
        CheckInfo checkInfo2 ,
        Rect3d surveyRegion
        ) {

        String folderOpenPoint =
            lemConvertFromCsvNearDialog.getFolderOpenPoint();

        if( (folderOpenPoint==null) ||
            (folderOpenPoint.length()==0) ) {
            appMediator.showWarningDialog(
                "入力フォルダが指定されていません" );
            return;
        }

        File folderInput =
        new File(
            folderOpenPoint
            );

        if( ! folderInput.exists() ) {
            appMediator.showWarningDialog(
                "フォルダ[" + folderOpenPoint + "]がありません"
                );
            return;
        }

        if( ! folderInput.isDirectory() ) {
            appMediator.showWarningDialog(
                "フォルダ[" + folderOpenPoint + "]はフォルダではありません"
                );
            return;
        }

        File[] listInput =
            folderInput.listFiles();

        if( (listInput==null) ||
            (listInput.length==0) ) {
            appMediator.showWarningDialog(
                "フォルダ[" + folderOpenPoint + "]にファイルがありません"
                );
            return;
        }

        landReport.report(
            Reportable.REPORT ,
            "入力フォルダ " + folderInput.getAbsolutePath()
            );

        // These fields are read by createRectChecker and process04 during process02, so they must
        // be assigned before that call.
        translateX =
            lemConvertFromCsvNearDialog.getTranslateX();

        translateY =
            lemConvertFromCsvNearDialog.getTranslateY();

        translateZ =
            lemConvertFromCsvNearDialog.getTranslateZ();

        // The report pairs translateY with the label given as survey X and east-west. translateX
        // is paired with survey Y and north-south.
        landReport.report(
        Reportable.REPORT ,
            "平行移動　測量X 数学Y 東西方向 " + translateY + " メートル"
            );

        landReport.report(
        Reportable.REPORT ,
            "平行移動　測量Y 数学X 南北方向 " + translateX + " メートル"
            );

        landReport.report(
        Reportable.REPORT ,
            "平行移動　 標高 " + translateZ + " メートル"
            );

        String folderSaveLem =
            lemConvertFromCsvNearDialog.getFolderSaveLem();

        if( (folderSaveLem==null) ||
            (folderSaveLem.length()==0) ) {
            appMediator.showWarningDialog(
                "出力フォルダが指定されていません" );
            return;
        }

        File folderOutput =
        new File(
            folderSaveLem
            );

        if( ! folderOutput.exists() ) {
            appMediator.showWarningDialog(
                "フォルダ[" + folderSaveLem + "]がありません"
                );
            return;
        }

        if( ! folderOutput.isDirectory() ) {
            appMediator.showWarningDialog(
                "フォルダ[" + folderSaveLem + "]はフォルダではありません"
                );
            return;
        }

        String suffix = "csv";

        if( lemConvertFromCsvNearDialog.isFormatCsv() )
        suffix = "csv";

        if( lemConvertFromCsvNearDialog.isFormatTxt() )
        suffix = "txt";

        if( lemConvertFromCsvNearDialog.isFormatDat() )
        suffix = "dat";

        if( lemConvertFromCsvNearDialog.isFormatSim() )
        suffix = "sim";

        ArrayList list
            = new ArrayList(listInput.length);

        for( int j=0;j < listInput.length ; j++ ) {

            String name =
                listInput[j].getName();

            if( StringUtil.isSameExtension(
                name ,
                suffix
                ) ) {
                list.add( listInput[j] );
            }
        }

        if( list.isEmpty() ) {
            appMediator.showWarningDialog(
                "フォルダ[" + folderOpenPoint + "]には拡張子"
                + suffix + "のファイルがありません"
                );
            return;
        }

        // The raw list is turned into a File array by copying its Object array element by element.
        Object[] arrayObject =
            list.toArray();

        File[] listFileCsv = new File[arrayObject.length];

        System.arraycopy(
            arrayObject ,
            0 ,
            listFileCsv ,
            0 ,
            arrayObject.length
            );

        isAltitudeMin =
            lemConvertFromCsvNearDialog.isAltitudeMin();

        process02(
            listFileCsv ,
            folderOutput ,
            checkInfo
            );
    }

    /**
     * Drives both passes. It first builds the sheet checker from all files, then distributes each
     * file's points into sheet DataSets. Finally it saves, in name order, every sheet that
     * received at least one point. It returns false when no checker could be built or when any
     * point falls outside its sheet's grid.
     */
    private boolean
    process02(
        File[] listFileCsv ,
        File folderOutput ,
        CheckInfo checkInfo
        ) {

        LandReport landReport =
            appMediator.getLandReport();

        // A null result means no valid points were found or no sheet covered their extent, and
        // nothing is written.
        RectChecker rectChecker =
            createRectChecker(listFileCsv);

        if( rectChecker == null ) {
            return false;
        }

        // A false result from process03 aborts the whole run before anything is saved.
        for( int j = 0 ; j < listFileCsv.length ; j++ ) {

            measureString0 =
                "図郭別に分ける " + (j+1) + "/" + listFileCsv.length
                + " " + listFileCsv[j].getName()
                ;

            if( ! process03(
                    listFileCsv[j] ,
                    rectChecker ,
                    folderOutput ,
                    checkInfo
                    ) ) {
                return false;
            }

            /*
             * メモリ使用状況更新 
             */
            appMediator.updateMemoryStatus();

            // After a cancel the loop ends, but the sheets filled so far are still sorted and
            // saved below.
            if( measureCanceled ) {
                break;
            }
        }

        /*
         * 図郭ファイル生成 
         */
        Object[] listDataSet =
            rectChecker.referAllSource();

        /*
         * 図郭名順に並べる 
         */
        Arrays.sort( listDataSet );

        // Counts only sheets with at least one filled grid cell, so that the save progress total
        // matches the number of files actually written.
        int countSheet = 0;

        for( int j = 0 ; j < listDataSet.length ; j ++ ) {

            DataSet dataSet =
                (DataSet)(listDataSet[j]);

            if( dataSet.countOn > 0 ) {
                countSheet ++;
            }
        }

        measureString0 =
            ".lemと.csvを保存" ;

        measureCountAll =
            countSheet;

        measureCountCurrent =
            0;

        // Every candidate sheet is reported with its on-grid and off-grid counts, including sheets
        // that got no points. Only sheets with countOn above zero are saved.
        for( int j = 0 ; j < listDataSet.length ; j ++ ) {

            DataSet dataSet =
                (DataSet)(listDataSet[j]);

            landReport.report(
                Reportable.REPORT ,
                dataSet.nameSheet
                + " グリッド上の点数=" + dataSet.countOn
                + " グリッド外の点数=" + dataSet.countOff
                );

            if( dataSet.countOn > 0 ) {

                measureCountCurrent ++;

                measureString1 =
                    measureCountCurrent + " / " + countSheet + " "
                    + dataSet.nameSheet
                    ;

                dataSet.saveLemFile(
                    folderOutput
                    );

                appMediator.showReportLastRow();
            }
        }

        return true;
    }

    /**
     * Second pass over one file. It parses points in the same way as createRectChecker and passes
     * each valid point to process04. It returns false as soon as a point cannot be placed on its
     * sheet's grid. Otherwise it reports the number of points read and returns true.
     */
    private boolean
    process03(
        File fileCsv ,
        RectChecker rectChecker ,
        File folderOutput ,
        CheckInfo checkInfo
        ) {

        LandFrame landFrame =
            appMediator.getLandFrame();

        LandReport landReport =
            appMediator.getLandReport();

        boolean isFormatSim =
            lemConvertFromCsvNearDialog.isFormatSim();

        boolean isFormatCsv =
            lemConvertFromCsvNearDialog.isFormatCsv();

        boolean isFormatTxt =
            lemConvertFromCsvNearDialog.isFormatTxt();

        boolean isFormatDat =
            lemConvertFromCsvNearDialog.isFormatDat();

        // Column indices come from the dialog. Below, the value in the Y column becomes coordX and
        // the value in the X column becomes coordY.
        int columnX =
            lemConvertFromCsvNearDialog.getColumnIndexXYX();

        int columnY =
            lemConvertFromCsvNearDialog.getColumnIndexXYY();

        int columnZ =
            lemConvertFromCsvNearDialog.getColumnIndexXYZ();

        // This is the largest of the three indices. For example, columns 1, 0 and 2 give 2, so a
        // row needs at least 3 cells.
        int columnMax =
            Math.max(
                Math.max(
                    columnX,
                    columnY
                    ) ,
                Math.max(
                    columnY,
                    columnZ
                    )
                );

        // Progress is measured in bytes of the file. Each line adds its length plus two for the
        // line break, so the total roughly tracks the file length.
        measureCountAll =
            fileCsv.length();

        measureCountCurrent =
            0;

        int countPoint =
            0;

        try {
            java.io.FileReader
            fileReader =
            new java.io.FileReader( fileCsv );

            java.io.BufferedReader
            bufferedReader =
            new java.io.BufferedReader(
                fileReader 
                );

            String line;

            // In sim format only records that begin with A01 hold points. Their comma-separated
            // cells give coordY from index 3, coordX from index 4 and elevation from index 5.
            if( isFormatSim ) {

                for( ; ; ) {

                    line =
                    bufferedReader.readLine();

                    if( line == null ) {
                        break;
                    }

                    measureCountCurrent +=
                    ( line.length() + 2 );

                    if( line.regionMatches(
                        0 ,
                        "A01" ,
                        0 ,
                        3
                        ) ) {

                        ArrayList listCell =
                        StringUtil.parseComma( line );

                        // Records with six or fewer cells are skipped without a message.
                        if( listCell.size() > 5 ) {

                            String  cellY = (String)(listCell.get( 4 ));
                            String  cellX = (String)(listCell.get( 3 ));
                            String  cellZ = (String)(listCell.get( 5 ));
                            double  coordX = StringUtil.parseDouble( cellY );
                            double  coordY = StringUtil.parseDouble( cellX );
                            double  coordZ = StringUtil.parseDouble( cellZ );

                            // Rows whose elevation is at or below UNDEF_ELEVATION are dropped
                            // before the Z shift is applied. They do not count as points.
                            if( coordZ > UNDEF_ELEVATION ) {

                                boolean flgPoint =
                                process04(
                                    coordX ,
                                    coordY ,
                                    coordZ ,
                                    rectChecker ,
                                    fileCsv ,
                                    checkInfo 
                                    );

                                // A point rejected by a sheet's grid stops this file and the whole
                                // conversion.
                                if( ! flgPoint ) {
                                    return false;
                                }

                                countPoint ++;
                            }
                        }
                    }

                    if( measureCanceled ) {
                        break;
                    }
                }
            }
            else {

                // When the dialog says there is a header, the first line is read and discarded. It
                // is not counted in progress.
                if( lemConvertFromCsvNearDialog.hasHeader() ) {

                    line =
                    bufferedReader.readLine();
                }

                for( ; ; ) {

                    line =
                    bufferedReader.readLine();

                    if( line == null ) {
                        break;
                    }

                    measureCountCurrent +=
                    ( line.length() + 2 );

                    // Cells are split on commas and spaces, so both comma-separated and
                    // space-separated rows parse the same way.
                    ArrayList listCell =
                    StringUtil.parseAny(
                        line ,
                        ", "
                        );

                    // Rows too short to hold the highest chosen column are skipped.
                    if( listCell.size() > columnMax ) {

                        String  cellY = (String)(listCell.get( columnY ));
                        String  cellX = (String)(listCell.get( columnX ));
                        String  cellZ = (String)(listCell.get( columnZ ));
                        double  coordX = StringUtil.parseDouble( cellY );
                        double  coordY = StringUtil.parseDouble( cellX );
                        double  coordZ = StringUtil.parseDouble( cellZ );

                        if( coordZ > UNDEF_ELEVATION ) {

                            boolean flgPoint =
                            process04(
                                coordX ,
                                coordY ,
                                coordZ ,
                                rectChecker ,
                                fileCsv ,
                                checkInfo 
                                );

                            if( ! flgPoint ) {
                                return false;
                            }

                            countPoint ++;
                        }
                    }

                    if( measureCanceled ) {
                        break;
                    }
                }
            }

            bufferedReader.close();
        }
        catch( IOException ex ) {
        }

        // countPoint includes only rows that passed the elevation check and were placed. Points
        // outside every sheet were still counted here, because process05 returns true for them.
        landReport.report(
            Reportable.REPORT,
            "入力 "
            + fileCsv.getAbsolutePath()
            + " 点数=" + countPoint
            );

        appMediator.showReportLastRow();

        return true;
    }

    /**
     * Applies the dialog's shift to each coordinate and the elevation, then lets process05 place
     * the point. For example, coordX 100.0 with translateX 5.0 is looked up as 105.0.
     */
    private boolean
    process04(
        double coordX ,
        double coordY ,
        double altitude ,
        RectChecker rectChecker ,
        File fileCsv ,
        CheckInfo checkInfo 
        ) {

        boolean flgPoint =
        process05(
            coordX + translateX ,
            coordY + translateY ,
            altitude + translateZ ,
            rectChecker ,
            fileCsv ,
            checkInfo 
            );

        return flgPoint ;
    }

    /**
     * Finds every sheet rectangle that contains the point and adds the point to each sheet's
     * DataSet. It returns false only if a DataSet rejects the point.
     */
    private boolean
    process05(
        double coordX ,
        double coordY ,
        double altitude ,
        RectChecker rectChecker ,
        File fileCsv ,
        CheckInfo checkInfo 
        ) {

        int size =
        rectChecker.getRectByPoint(
            coordX ,
            coordY ,
            arrayListWork 
            );

        // A point inside no sheet only produces a warning and is skipped. The warning prints
        // coordY before coordX.
        if( size == 0 ) {

            landReport.report(
                Reportable.WARNING ,
                fileCsv.getAbsolutePath()
                + "の座標("
                + coordY + ","
                + coordX +
                ")は図郭の外側です"
                );

            return true;
        }

        // A point on a shared sheet border can match several rectangles. That case is logged, and
        // the point is still added to every match.
        if( size > 1 ) {
            Chk.wrt(
                "LEMConvertFromCsvNearAction::process05" +
                " size=" + size );
        }

        for( int j = 0; j < size ; j ++ ) {

            Rect2s rect2s =
                (Rect2s)(arrayListWork.get(j));

            DataSet dataSet =
                (DataSet)( rect2s.getSource() );

            boolean flgPoint =
            dataSet.addPoint(
                coordX ,
                coordY ,
                altitude
                );

            if( ! flgPoint ) {
                return false;
            }
        }

        return true;
    }

    /**
     * First pass over all files. It takes the bounding box of every valid shifted point, reports
     * the count, extent, area and density, and asks SheetUtil for the sheets that cover that box.
     * It then returns a RectChecker holding one DataSet per sheet, or null when there are no
     * points or no sheets.
     */
    private RectChecker
    createRectChecker(
        File[] listFileCsv
        ) {

        LandFrame landFrame =
            appMediator.getLandFrame();

        LandReport landReport =
            appMediator.getLandReport();

        boolean isFormatSim =
            lemConvertFromCsvNearDialog.isFormatSim();

        boolean isFormatCsv =
            lemConvertFromCsvNearDialog.isFormatCsv();

        boolean isFormatTxt =
            lemConvertFromCsvNearDialog.isFormatTxt();

        boolean isFormatDat =
            lemConvertFromCsvNearDialog.isFormatDat();

        int columnX =
            lemConvertFromCsvNearDialog.getColumnIndexXYX();

        int columnY =
            lemConvertFromCsvNearDialog.getColumnIndexXYY();

        int columnZ =
            lemConvertFromCsvNearDialog.getColumnIndexXYZ();

        int columnMax =
            Math.max(
                Math.max(
                    columnX,
                    columnY
                    ) ,
                Math.max(
                    columnY,
                    columnZ
                    )
                );

        int countPoint =
            0;

        // A new Rect2d starts with no points. If the files contain no valid rows, it stays invalid
        // and the method returns null below.
        Rect2d rect2dAll =
            new Rect2d();

        for( int j = 0 ; j < listFileCsv.length ; j++ ) {

            measureString0 =
                "全体の範囲特定 " + (j+1) + "/" + listFileCsv.length
                + " " + listFileCsv[j].getName()
                ;

            // Progress restarts for each file, with the file length as its total.
            measureCountAll =
                listFileCsv[j].length();

            measureCountCurrent =
                0;

            try {
                java.io.FileReader
                fileReader =
                new java.io.FileReader( listFileCsv[j] );

                java.io.BufferedReader
                bufferedReader =
                new java.io.BufferedReader(
                    fileReader 
                    );

                String line;

                if( isFormatSim ) {

                    for( ; ; ) {

                        line =
                        bufferedReader.readLine();

                        if( line == null ) {
                            break;
                        }

                        measureCountCurrent +=
                        ( line.length() + 2 );

                        if( line.regionMatches(
                            0 ,
                            "A01" ,
                            0 ,
                            3
                            ) ) {

                            ArrayList listCell =
                            StringUtil.parseComma( line );

                            if( listCell.size() > 5 ) {

                                String  cellY = (String)(listCell.get( 4 ));
                                String  cellX = (String)(listCell.get( 3 ));
                                String  cellZ = (String)(listCell.get( 5 ));
                                double  coordX = StringUtil.parseDouble( cellY );
                                double  coordY = StringUtil.parseDouble( cellX );
                                double  coordZ = StringUtil.parseDouble( cellZ );

                                // Only the X and Y shifts matter here. The extent is built in
                                // shifted coordinates, so it matches the positions that process04
                                // uses in the second pass.
                                if( coordZ > UNDEF_ELEVATION ) {

                                    rect2dAll.expand(
                                        coordX + translateX ,
                                        coordY + translateY
                                        );

                                    countPoint ++;
                                }
                            }
                        }

                        if( measureCanceled ) {
                            break;
                        }
                    }
                }
                else {

                    if( lemConvertFromCsvNearDialog.hasHeader() ) {

                        line =
                        bufferedReader.readLine();
                    }

                    for( ; ; ) {

                        line =
                        bufferedReader.readLine();

                        if( line == null ) {
                            break;
                        }

                        measureCountCurrent +=
                        ( line.length() + 2 );

                        ArrayList listCell =
                        StringUtil.parseAny(
                            line ,
                            ", "
                            );

                        if( listCell.size() > columnMax ) {

                            String  cellY = (String)(listCell.get( columnY ));
                            String  cellX = (String)(listCell.get( columnX ));
                            String  cellZ = (String)(listCell.get( columnZ ));
                            double  coordX = StringUtil.parseDouble( cellY );
                            double  coordY = StringUtil.parseDouble( cellX );
                            double  coordZ = StringUtil.parseDouble( cellZ );

                            if( coordZ > UNDEF_ELEVATION ) {

                                rect2dAll.expand(
                                    coordX + translateX ,
                                    coordY + translateY
                                    );

                                countPoint ++;
                            }
                        }

                        if( measureCanceled ) {
                            break;
                        }
                    }
                }

                bufferedReader.close();
            }
            catch( IOException ex ) {
            }
        }

        if( ! rect2dAll.isValid() ) {
            return null;
        }

        // The density is countPoint divided by this area. For example, 2000 points over 1000
        // square metres report 2.000 points per square metre.
        double area =
            rect2dAll.getArea();

        landReport.report(
            Reportable.REPORT,
            "元の点数=" + countPoint
            );

        landReport.report(
            Reportable.REPORT,
            "元の点の範囲　東西 "
            + rect2dAll.minX + " , " + rect2dAll.maxX
            );

        landReport.report(
            Reportable.REPORT,
            "元の点の範囲　南北 "
            + rect2dAll.minY + " , " + rect2dAll.maxY
            );

        landReport.report(
            Reportable.REPORT,
            "元の点の範囲　面積 " + Fmt.fmt(area,3) + "　m2"
            );

        landReport.report(
            Reportable.REPORT,
            "元の点の密度　" + Fmt.fmt( countPoint/area , 3 ) + " 点/m2"
            );

        ArrayList listSheetName
        = new ArrayList(1000);

        ArrayList listSheetRectMeter
        = new ArrayList(1000);

        // Fills the two lists in parallel: entry j of the name list belongs to the rectangle at
        // entry j of the rectangle list. The return value is how many sheets were produced.
        int countSheet =
        SheetUtil.calcSheetRect(
            0,
            MAP_LEVEL_2500,
            false,
            false,
            rect2dAll.minX,
            rect2dAll.minY,
            rect2dAll.maxX,
            rect2dAll.maxY,
            listSheetName ,
            listSheetRectMeter ,
            landReport
            );

        if( countSheet == 0 ) {
            return null;
        }

        // The checker's extent is the union of all sheet rectangles, which can be larger than the
        // point extent because sheets have fixed outlines.
        Rect2d rect2dSheetAll =
            new Rect2d();

        for( int j = 0 ; j < countSheet ; j++ ) {

            Rect2d rect2dSheet =
                (Rect2d)( listSheetRectMeter.get( j ) );

            rect2dSheetAll.expand( rect2dSheet );
        }

        RectChecker rectChecker =
        new RectChecker(
            rect2dSheetAll ,
            countSheet ,
            RECTANGLE_PER_TILE
            );

        // Each sheet rectangle is registered with its own DataSet as the source object. process05
        // and process02 read the DataSet back through getSource and referAllSource.
        for( int j = 0 ; j < countSheet ; j++ ) {

            String nameSheet =
                (String)( listSheetName.get( j ) );

            Rect2d rect2dSheet =
                (Rect2d)( listSheetRectMeter.get( j ) );

            DataSet dataSet =
            new DataSet(
                nameSheet ,
                rect2dSheet
                );

            rectChecker.addRect(
                rect2dSheet.minX ,
                rect2dSheet.minY ,
                rect2dSheet.maxX ,
                rect2dSheet.maxY ,
                dataSet
                );
        }

        landReport.report(
            Reportable.REPORT,
            "図郭の候補の数=" + countSheet
            );

        appMediator.showReportLastRow();

        return rectChecker;
    }

    /**
     * Holds the grid for one map sheet. Points are snapped to the nearest grid node, and each node
     * keeps one elevation, the lowest or the highest depending on isAltitudeMin. The class also
     * counts filled and rejected points, writes the sheet as a LEM file, and orders by sheet name
     * so that process02 can sort sheets before saving.
     */
    private class
    DataSet
        implements Comparable {

        String
        nameSheet;

        Rect2d
        rect2dSheet;

        RectGridXY
        rectGridXY;

        /**
         * Counts grid cells that were empty when a point first reached them, not every point that
         * was accepted.
         */
        int
        countOn;

        /**
         * Counts points whose nearest grid index was negative. Each such point also makes addPoint
         * return false.
         */
        int
        countOff;

        DataSet(
            String nameSheet ,
            Rect2d rect2dSheet
            ) {

            this.nameSheet = nameSheet;
            this.rect2dSheet = rect2dSheet;

            // The grid bounds are the sheet rectangle shrunk by half a grid step on each side. For
            // example, a sheet from 0 to 10 with step 1 gives grid bounds 0.5 to 9.5.
            double gridSize =
            lemConvertFromCsvNearDialog.getGridSize();

            double half = 
            gridSize / 2.0;

            this.rectGridXY =
            new RectGridXY(
                rect2dSheet.minX + half ,
                rect2dSheet.minY + half ,
                rect2dSheet.maxX - half ,
                rect2dSheet.maxY - half ,
                gridSize ,
                false
                );

            countOn = 0;
            countOff = 0;
        }

        /**
         * Snaps the point to its nearest grid node and keeps either the lowest or the highest
         * elevation at that node. It returns false only when no valid nearest index exists.
         */
        boolean
        addPoint(
            double coordX ,
            double coordY ,
            double coordZ
            ) {

            String label =
                null;

            int indexX =
                rectGridXY.getNearIndexX( coordX );

            // A negative index makes the caller chain abort the entire conversion, not just skip
            // this point.
            if( indexX < 0 ) {
                countOff++;
                Chk.wrt( "LEMConvertFromCsvNearAction::DataSet::addPoint"
                + " indexX=" + indexX
                + " coordX=" + coordX );
                return false;
            }

            int indexY =
                rectGridXY.getNearIndexY( coordY );

            if( indexY < 0 ) {
                countOff++;
                Chk.wrt( "LEMConvertFromCsvNearAction::DataSet::addPoint"
                + " indexY=" + indexY
                + " coordY=" + coordY );
                return false;
            }

            // The stored coordinates are the node's coordinates, not the raw point, so every
            // sample in a cell is written at the same position.
            double coordXAlongGrid =
                rectGridXY.getCoordX( indexX );

            double coordYAlongGrid =
                rectGridXY.getCoordY( indexY );

            double altitude =
                rectGridXY.getAltitude(
                    indexX ,
                    indexY
                    );

            // An empty cell takes the first elevation that reaches it, and only this branch
            // increments countOn.
            if( altitude <= UNDEF_ELEVATION ) {

                rectGridXY.addPoint(
                    coordXAlongGrid ,
                    coordYAlongGrid ,
                    coordZ ,
                    label
                    );

                countOn++;
            }
            else if( isAltitudeMin ) {

                // In minimum mode a later point replaces the stored value only if it is lower.
                // With 12.0 stored, 11.5 replaces it and 12.5 is ignored.
                if( coordZ < altitude ) {

                    rectGridXY.addPoint(
                    coordXAlongGrid ,
                    coordYAlongGrid ,
                    coordZ ,
                    label
                    );
                }
            }
            else {
                // In maximum mode the comparison is reversed. With 12.0 stored, 12.5 replaces it
                // and 11.5 is ignored.
                if( coordZ > altitude ) {

                    rectGridXY.addPoint(
                    coordXAlongGrid ,
                    coordYAlongGrid ,
                    coordZ ,
                    label
                    );
                }
            }

            return true;
        }

        /**
         * Writes this sheet's grid into the output folder through LEMSaveUtil.saveLem0, using the
         * dialog's grid size and dates. It always returns true.
         */
        boolean
        saveLemFile(
            File folderOutput
            ) {

            // The file name is the coordinate number padded to two digits, followed by the sheet
            // name. For example, number 9 and sheet ABC give 09ABC.
            String nameFile =
            Fmt.fmtZero(
                lemConvertFromCsvNearDialog.getCoordNumber(),
                2) + nameSheet;

            double gridSize =
            lemConvertFromCsvNearDialog.getGridSize();

            LEMSaveUtil.saveLem0(
                nameFile ,
                rect2dSheet ,
                gridSize ,
                lemConvertFromCsvNearDialog.getSurveyDate() ,
                lemConvertFromCsvNearDialog.getModifyDate() ,
                null ,
                null ,
                null ,
                rectGridXY ,
                false ,
                null ,
                null ,
                0.0 ,
                folderOutput ,
                appMediator.getLandReport()
                );
    
            return true;
        }

        /**
         * Compares only sheet names, so Arrays.sort in process02 puts the DataSets in name order.
         * The cast assumes that only DataSets are compared.
         */
        public int compareTo(Object obj) {
            DataSet d = (DataSet)obj;
        	return nameSheet.compareTo(d.nameSheet);
        }
    }
}
