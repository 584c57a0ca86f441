/*
 * Extracts LAS points whose scan angle is exactly zero and saves them as a new LAS file, a DXF
 * polyline or a DXF line, for one file or for every LAS file in a folder. processDialog or
 * processDialogForBatch must run first, because they create the dialog that every later step reads
 * its options from. process00 then passes control through process01 and process02, which report
 * the options, to process03, which resolves input and output paths and calls process04 per file.
 * process04 has LASReader stream each point into processLasPoint, which fills the shared lasPoints
 * list. The kept points are then written to LAS and handed to processSaveDxf.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFSaveUtil;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.DialogSave;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Implementing LASPointProcessable lets process04 register this object with LASReader, so each
 * point read is passed to processLasPoint.
 */
public class LASGetJustUnder0Action extends WelraTroAction implements LASPointProcessable {

    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "LASから直下のポイント";

    /**
     * Holds the zero-scan-angle points of the file being read. It is allocated in process04 just
     * before reading and reset to null in finally blocks, so processLasPoint only has a list while
     * process04 is reading.
     */
    private ArrayList lasPoints = null;

    /**
     * Built lazily on first use and kept for later runs, so the user's last settings stay in the
     * same dialog object.
     */
    private LASGetJustUnder0Dialog lasGetJustUnder0Dialog;

    public LASGetJustUnder0Action(boolean isCheckMenu, AppMediator appMediator) {
        super(MENU_NAME, isCheckMenu, appMediator);
    }

    /**
     * Only ever sets hasLicense to true, never back to false, so a licence found once stays
     * recorded for this action.
     */
    private void processCheckLicense(){
        if( AppOpt.isLicenseOK() ){
            hasLicense = true;
        }
    }

    /**
     * Returns false if the user declines to go on without a licence or cancels the dialog; true
     * means the dialog options are ready for process00.
     */
    public boolean processDialog() {        
        processCheckLicense();
        if( ! hasLicense ){
            if( ! appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します") ) {
                // キャンセル
                return false;
            }
        }

        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        // The first call builds, packs and centres the dialog on the main frame; later calls only
        // re-initialize it, so it keeps its size and position.
        if( lasGetJustUnder0Dialog == null ){
            lasGetJustUnder0Dialog = 
                new LASGetJustUnder0Dialog(MENU_NAME, className, null, appMediator);
            lasGetJustUnder0Dialog.initialize();
            lasGetJustUnder0Dialog.pack();
            lasGetJustUnder0Dialog.setLocationToCenter(landFrame);
        }else{
            lasGetJustUnder0Dialog.initialize();
        }
        lasGetJustUnder0Dialog.setVisible(true);
        if( ! lasGetJustUnder0Dialog.isOK() ){
            // キャンセル
            return false;
        }
        return true;
    }

    /**
     * Batch variant with no confirmation and no visible dialog. The setting file goes to the
     * constructor on first use, or to updateIni before initialize on reuse, so the options come
     * from that file.
     */
    public void processDialogForBatch( File settingFile, Reportable landReport ){
        processCheckLicense();
        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        if( lasGetJustUnder0Dialog == null ){
            lasGetJustUnder0Dialog = 
                new LASGetJustUnder0Dialog(MENU_NAME, className, settingFile, appMediator);
            lasGetJustUnder0Dialog.initialize();
            lasGetJustUnder0Dialog.pack();
            lasGetJustUnder0Dialog.setLocationToCenter(landFrame);
        }else{
            lasGetJustUnder0Dialog.updateIni(true, settingFile);
            lasGetJustUnder0Dialog.initialize();
        }
    }

    /**
     * Always returns true; problems are reported through landReport and do not change the result.
     */
    public boolean process00(CheckInfo sourceOri,CheckInfo targetOri,Rect3d targetRect) {
        process01( sourceOri, targetOri, targetRect );
        return true;
    }

    private void process01(CheckInfo sourceOri,CheckInfo targetOri,Rect3d targetRect) {
        if( ! hasLicense ){
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }            

        // The finally block drops the point list even if processing throws, so a large list is not
        // kept between runs.
        try{
            process02(sourceOri, targetOri, targetRect);
        }finally{
            lasPoints = null;
        }
    }

    private void process02(CheckInfo sourceOri,CheckInfo targetOri,Rect3d targetRect) {
        boolean isDXFEntityPolylineApproximate = 
            lasGetJustUnder0Dialog.isDxfEntityPolylineApproximate();
        boolean isDXFEntityPolylineWhole = 
            lasGetJustUnder0Dialog.isDxfEntityPolylineWhole();
        boolean isDXFEntityLine = lasGetJustUnder0Dialog.isDxfEntityLine();

        landReport.report( Reportable.REPORT, 
            "ポリライン（折れ線近似） = " + isDXFEntityPolylineApproximate );
        // The tolerance is logged only when approximation is chosen, since it is unused otherwise.
        if( isDXFEntityPolylineApproximate ){
            double approximateDistance = lasGetJustUnder0Dialog.getApproximateDistance();
            landReport.report( Reportable.REPORT, 
                "折れ線近似の許容距離（メートル）水平距離 = " + approximateDistance );
        }
        landReport.report( Reportable.REPORT, 
            "ポリライン（全点を結ぶ） = " + isDXFEntityPolylineWhole );
        landReport.report( Reportable.REPORT, 
            "ライン（最初と最後の点を結ぶ） = " + isDXFEntityLine );

        process03( sourceOri, targetOri, targetRect );
    }

    private void process03(CheckInfo sourceOri,CheckInfo targetOri,Rect3d targetRect) {
        String openLasName = lasGetJustUnder0Dialog.getOpenLas();
        if( openLasName == null || openLasName.length() == 0 ){
            landReport.report(Reportable.WARNING, "入力のLASが指定されていません");
            return;
        }

        // When the dialog is not in single-file mode, the input name is treated as a folder and
        // every LAS file listed in it is processed.
        if( ! lasGetJustUnder0Dialog.isFileOrFolderFile() ){
            File openLasFolder = new File( openLasName );
            File openLasFiles[] = LASFileFilter.listLasFiles(openLasFolder, landReport);
            if( openLasFiles == null ){
                return;
            }

            landReport.report(Reportable.REPORT, "入力フォルダ = " + openLasFolder.getAbsolutePath() );

            // Output folders are optional. A folder that is named but missing stops the whole run
            // before any file is read.
            File saveLasFolder = null;
            String saveLasFolderName = lasGetJustUnder0Dialog.getSaveLas();
            if( saveLasFolderName != null && saveLasFolderName.length() > 0 ){
                saveLasFolder = new File(saveLasFolderName);
                if( ! saveLasFolder.exists() ){
                    landReport.report(Reportable.WARNING, 
                        saveLasFolder.getAbsolutePath() + " フォルダがありません");
                    return;
                }
                landReport.report(Reportable.REPORT, 
                    "LASの出力フォルダ = " + saveLasFolder.getAbsolutePath() );
            }
            File saveDxfFolder = null;
            String saveDxfName = lasGetJustUnder0Dialog.getSaveDxf();
            if( saveDxfName != null && saveDxfName.length() > 0 ){
                saveDxfFolder = new File(saveDxfName);
                if( ! saveDxfFolder.exists() ){
                    landReport.report(Reportable.WARNING, 
                        saveDxfFolder.getAbsolutePath() + " フォルダがありません");
                    return;
                }
                landReport.report(Reportable.REPORT, 
                    "DXFの出力フォルダ = " + saveDxfFolder.getAbsolutePath() );
            }
            // Progress counters for the progress display: the index is zero-based, but the label
            // is one-based, e.g. the second of five files shows "2 / 5 name.las".
            measureCountAll = openLasFiles.length;
            for( int i = 0; i < openLasFiles.length; i++ ){
                measureCountCurrent = i;
                measureString0 = (i+1) + " / " + openLasFiles.length + " " + openLasFiles[i].getName();
                // Each output file takes the input's body name plus .las or .dxf and is placed in
                // the chosen output folder.
                String baseName = StringUtil.getBodyName(openLasFiles[i].getName());
                File saveLas = null;
                if( saveLasFolder != null ){
                    saveLas = new File( saveLasFolder, baseName + ".las" );
                }
                File saveDxf = null;
                if( saveDxfFolder != null ){
                    saveDxf = new File( saveDxfFolder, baseName + ".dxf" );
                }
                process04( openLasFiles[i], saveLas, saveDxf, sourceOri, targetOri, targetRect );
                // A cancel stops the loop, so the remaining files are skipped.
                if( measureCanceled ) break;
            }
            return;
        }

        File openLas = new File( openLasName );
        if( ! openLas.exists() ){
            landReport.report(Reportable.WARNING, openLasName + " ファイルがありません");
            return;
        }
        if( ! openLas.isFile() ){
            landReport.report(Reportable.WARNING, openLasName + " ファイルではありません");
            return;
        }

        File saveLas = null;
        String saveLasName = lasGetJustUnder0Dialog.getSaveLas();
        if( saveLasName != null && saveLasName.length() > 0 ){
            // In single-file mode the save name is passed through processSaveIsFolder with the
            // input name. A name without the las extension, such as "out", gets ".las" appended.
            saveLasName = DialogSave.processSaveIsFolder(openLasName, saveLasName);
            if( ! StringUtil.isSameExtension( saveLasName, "las" ) ){
                saveLasName += ".las";
            }
            saveLas = new File( saveLasName );
        }
        File saveDxf = null;
        String saveDxfName = lasGetJustUnder0Dialog.getSaveDxf();
        if( saveDxfName != null && saveDxfName.length() > 0 ){
            saveDxfName = DialogSave.processSaveIsFolder(openLasName, saveDxfName);
            if( ! StringUtil.isSameExtension( saveDxfName, "dxf" ) ){
                saveDxfName += ".dxf";
            }
            saveDxf = new File(saveDxfName);
        }
        process04( openLas, saveLas, saveDxf, sourceOri, targetOri, targetRect );
    }

    private void process04(File openLas, File saveLas, File saveDxf, CheckInfo sourceOri,CheckInfo targetOri,Rect3d targetRect) {
        LASHeader header0 = LASReaderUtil.readLasHeader( openLas, landReport);

        int pointDataFormatID = header0.getPointDataFormatID1();
        // Only point formats 6 to 8 are accepted, since the scan-angle check needs them. Formats 0
        // to 5 produce a report warning, while any other ID is logged only to ErrorLog.
        switch( pointDataFormatID ){
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            // Scan Angle がサポートされていないID
            landReport.report( Reportable.WARNING, 
                openLas.getAbsolutePath() + " Point Data Format ID = " + pointDataFormatID + " で、Scan Angle がサポートされていません");
            return;
        case 6:
        case 7:
        case 8:
            // Scan Angleがサポートされているもの
            break;
        default:
            // 未サポート
            ErrorLog.println("LASGetJustUnder0Action::process04 not yet support pointDataFormatID1 = " + pointDataFormatID);
            return;
        }
        // The header's point count is compared against the kept count after reading to detect
        // files where nothing would be filtered out.
        long allCount = header0.getNumberOfPointRecords();

        // Scan Angle が 0 のポイントを集める
        lasPoints = new ArrayList(100000);
        try{
            boolean isCountOnly = false;
            LASReader lasReader = new LASReader();
            lasReader.setLasPointProcessable( this );
            LandFrame landFrame = appMediator.getLandFrame();
            // With isCountOnly false, the reader passes every point to processLasPoint, which
            // fills lasPoints during this call.
            boolean result = lasReader.readLasFile(openLas, null, landReport, isCountOnly, landFrame);
            if( ! result ){
                ErrorLog.println("LASConvertToCsvAttr1Action::process04 fail readLasFile");
                return;
            }

            // A cancel during reading leaves a partial list, so nothing is written for this file.
            if( measureCanceled ){
                return;
            }

            // If every point has scan angle 0, the filter removes nothing: for example, 500 kept
            // out of 500 in the header gives a warning and no output. A file with no zero-angle
            // points is not caught here; an empty array goes on to the writers.
            if( lasPoints.size() >= allCount ){
                landReport.report( Reportable.WARNING, 
                    openLas.getAbsolutePath() + " Scan Angle　の値が全て 0 です");
                return;
            }

            // Converted once into an array that both the LAS and DXF outputs share.
            LASPoint[] lasPoints0_ = LASPointUtil.systemArraycopy(lasPoints);

            if( saveLas != null ){
                measureString0 = "保存 " + saveLas.getAbsolutePath();
                // The input's point format, generation software and variable-length records are
                // passed to the writer, so the output keeps the input's layout.
                int pointDataFormatID1 = header0.getPointDataFormatID1();
                byte[] generationSoftwareArray = header0.getGenerationSoftware0();
                long numberOfVariableLengthRecords = header0.getNumberOfVariableLengthRecords();
                byte[] valiableLengthRecordArray = header0.getValiableLengthRecord();

                LASWriter lasWriter = new LASWriter();
                long dataLength = lasWriter.saveLasFile1(header0, lasPoints0_,
                    generationSoftwareArray, numberOfVariableLengthRecords,
                    pointDataFormatID1, valiableLengthRecordArray,
                    saveLas, hasLicense, this );
                // The save is reported, with the point count, only when the writer returns a
                // positive data length.
                if( dataLength > 0 ){
                    String suffix = "点数=" + Fmt.insertComma(lasPoints0_.length);
                    landReport.reportSave( saveLas, suffix );
                }
            }
            if( saveDxf != null ){
                processSaveDxf( lasPoints0_, saveDxf);
            }

            appMediator.showReportLastRow();
        }finally{
            lasPoints = null;
        }
    }

    private void processSaveDxf(LASPoint lasPoints0_[], File saveDxf) {
        // Empty input saves nothing silently, while a single point gets a warning, because a
        // polyline or line needs at least two vertices.
        if( saveDxf == null ) return;
        if( lasPoints0_ == null || lasPoints0_.length == 0 ){
            return;
        }

        if( lasPoints0_.length == 1 ){
            landReport.report(Reportable.WARNING, saveDxf.getAbsolutePath() 
                + " 該当するLASのポイントが１点なので、ポリラインを保存できません");
            return;
        }

        boolean isDXFEntityPolylineApproximate = 
            lasGetJustUnder0Dialog.isDxfEntityPolylineApproximate();
        boolean isDXFEntityPolylineWhole = 
            lasGetJustUnder0Dialog.isDxfEntityPolylineWhole();
        boolean isDXFEntityLine = lasGetJustUnder0Dialog.isDxfEntityLine();

        // Polyline modes take precedence: if a polyline mode and line mode are both set, only the
        // polyline is written and the method returns.
        if( isDXFEntityPolylineApproximate || isDXFEntityPolylineWhole ){
            Polyline3d polyline = new Polyline3d( lasPoints0_.length );
            for( int i = 0; i < lasPoints0_.length; i++ ){
                polyline.add( lasPoints0_[i].x, lasPoints0_[i].y, lasPoints0_[i].z );
            }

            // Approximation works on a clone, so the original polyline keeps its vertex count for
            // the before and after report.
            Polyline3d polyline1 = (Polyline3d)polyline.clone();
            if( isDXFEntityPolylineApproximate ){
                double approximateDistance = lasGetJustUnder0Dialog.getApproximateDistance();
                // A tolerance of zero or less skips approximation and saves every vertex. In
                // whole-polyline mode the clone is saved unchanged, without a count report.
                if( approximateDistance > 0 ){
                    polyline1.approximate2D(approximateDistance);

                    landReport.report(Reportable.REPORT, 
                        saveDxf.getName() + " 近似前の頂点数 = " + Fmt.insertComma(polyline.size()));
                    landReport.report(Reportable.REPORT, 
                        saveDxf.getName() + " 近似後の頂点数 = " + Fmt.insertComma(polyline1.size()));
                }else{
                    landReport.report(Reportable.REPORT, 
                        saveDxf.getName() + " 頂点数 = " + Fmt.insertComma(polyline1.size()));
                }
            }
            DXFSaveUtil.saveDxfFile(polyline1, saveDxf, landReport );
            return;
        }
 
        if( isDXFEntityLine ){
            // The line joins the first and last kept points in the order the reader delivered
            // them.
            LASPoint first = lasPoints0_[0];
            LASPoint last = lasPoints0_[lasPoints0_.length-1];

            DXFSaveUtil.saveDxfFile(first.x, first.y, first.z, last.x, last.y, last.z, saveDxf, landReport);
        }
    }

    /**
     * Callback for each point read; only a raw scan-angle value of exactly 0 is kept, so small
     * non-zero angles are dropped.
     */
    public void processLasPoint(LASPoint lasPoint) {
        if( lasPoint.getScanAngleShort() == 0 ){
            lasPoints.add( lasPoint );
        }
    }
}
