/*
 * Converts PLY point files to LAS files, either a single file or every PLY file found in a folder,
 * using settings gathered by PLYConvertToLas0Dialog. processDialog (interactive) or
 * processDialogForBatch (driven by an ini file) creates or refreshes the shared dialog, and
 * process02 and process03 read its choices later, so one of those two must run first. process00
 * passes control through process01 (license warning) to process02, which validates the input and
 * output paths and calls process03 once per input file. process03 reads the PLY data, writes the
 * LAS file either from a coloured Point3c array or straight from the vertices, and records the
 * point cloud's bounding box in checkInfoPolyline.
 */
package ixdefen.main.ply;

import java.io.File;

import ixdefen.file.las.LASSaveUtil;
import ixdefen.file.ply.PLYData;
import ixdefen.file.ply.PLYFileFilter;
import ixdefen.file.ply.PLYReader;
import ixdefen.file.ply.PLYVertex;
import ixdefen.file.ply.PLYVertexUtil;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

//--------------------------------------------------------------------------
public class PLYConvertToLas0Action extends WelraTroAction
{
    private static final long   serialVersionUID = 1L ;

    /**
     * Used as the action's menu label, the dialog title prefix and, through the dialog, the key
     * under which DialogInit stores its settings.
     */
    private static final String MENU_NAME        = "PLYからLASへ変換" ;

    /**
     * Created on the first call to processDialog or processDialogForBatch and then reused, so
     * field values persist between runs.
     */
    private PLYConvertToLas0Dialog      plyConvertToLas0Dialog = null ;

    //-------------------------------
    public
    PLYConvertToLas0Action(boolean hasLicense, AppMediator appMediator)
    {
        super(MENU_NAME, hasLicense, appMediator) ;     // super constructor must be called
    }

    //-------------------------------
    private void  processCheckLicense()
    {
        // The flag is only ever switched on here, never off, so once the license check passes it
        // stays set for this action instance.
        if (AppOpt.isLicenseOK())
        {
            hasLicense = true ;
        }
    }

    //-------------------------------
    @Override
    public boolean  processDialog()
    {
        processCheckLicense() ;

        // Without a license the user may still continue after confirming the warning; declining
        // aborts before the dialog is shown.
        if (!hasLicense )                               // -license
        {
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します"))
            {
                return  false ;
            }
        }

        // The class name is handed to the dialog and becomes part of its DialogInit settings key.
        String      classNameAction = Util.getClassName() ;
        LandFrame   landFrame       = appMediator.getLandFrame() ;

        // The first call builds, packs and centres the dialog; later calls only reset it with
        // initialize, keeping the fields from the previous run.
        if (plyConvertToLas0Dialog == null)
        {
            plyConvertToLas0Dialog = new PLYConvertToLas0Dialog(MENU_NAME, classNameAction, null, appMediator);
            plyConvertToLas0Dialog.initialize() ;
            plyConvertToLas0Dialog.pack() ;     // to have size, in setLocationToCenter
            plyConvertToLas0Dialog.setLocationToCenter(landFrame);
        }
        else
        {
            plyConvertToLas0Dialog.initialize() ;
        }
        plyConvertToLas0Dialog.setVisible(true); // with modal=true, pause here

        // isOK is true only when the OK button passed validation and saved the settings; Cancel or
        // closing the window leaves it false.
        if (!plyConvertToLas0Dialog.isOK())
        {
            return  false ;
        }

        return  true ;
    }

    //-------------------------------
    public void  processDialogForBatch(File iniFile, Reportable reportable)
    {
        // Batch mode never asks for confirmation; a missing license is reported later by process01
        // instead.
        processCheckLicense() ;

        String      classNameAction = Util.getClassName() ;
        LandFrame   landFrame       = appMediator.getLandFrame() ;

        if (plyConvertToLas0Dialog == null)
        {
            // The constructor loads its settings from iniFile, so no separate updateIni call is
            // needed on this path.
            plyConvertToLas0Dialog = new PLYConvertToLas0Dialog(MENU_NAME, classNameAction, iniFile, appMediator);
            plyConvertToLas0Dialog.initialize() ;
            plyConvertToLas0Dialog.pack() ;     // to have size, in setLocationToCenter
            plyConvertToLas0Dialog.setLocationToCenter(landFrame);
        }
        else
        {
            // A reused dialog must reload from the batch ini file explicitly; in batch mode the
            // dialog is never made visible.
            plyConvertToLas0Dialog.updateIni(true, iniFile) ;
            plyConvertToLas0Dialog.initialize() ;
        }
    }

    //-------------------------------
    @Override
    public boolean  process00(CheckInfo checkInfoPolygon, CheckInfo checkInfoPolyline, Rect3d frameRect)
    {
        // Always reports success; every failure inside the conversion is only written to the
        // report or the error log.
        process01(checkInfoPolygon, checkInfoPolyline, frameRect) ;

        return  true ;
    }

    //-------------------------------
    public void  process01(CheckInfo checkInfoPolygon, CheckInfo checkInfoPolyline, Rect3d frameRect)
    {
        // Only a warning is issued; conversion still runs, and hasLicense is passed on to
        // LASSaveUtil.
        if (!hasLicense )                               // -license
        {
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません") ;
        }

        process02(checkInfoPolygon, checkInfoPolyline, frameRect) ;
    }

    //-------------------------------
    public void  process02(CheckInfo checkInfoPolygon, CheckInfo checkInfoPolyline, Rect3d frameRect)
    {
        // The axis mapping is reported before any path checks, so it appears in the report even
        // when the run stops early.
        plyConvertToLas0Dialog.reportCoordinateXyz(landReport) ;

        if (!plyConvertToLas0Dialog.isFileOrFolderFile())       // フォルダ指定の場合
        {
            String  inputPlyFolder = plyConvertToLas0Dialog.getOpenPly() ;
            // Each check below reports a warning and returns without converting anything.
            if (inputPlyFolder == null  || inputPlyFolder.length() == 0)
            {
                landReport.report(Reportable.WARNING, "入力フォルダが指定されていません") ;
                return ;
            }

            File    folder = new File(inputPlyFolder) ;
            if (!folder.exists())
            {
                landReport.report(Reportable.WARNING, inputPlyFolder + " フォルダがありません") ;
                return ;
            }
            if (!folder.isDirectory())
            {
                landReport.report(Reportable.WARNING, inputPlyFolder + " フォルダではありません") ;
                return ;
            }

            File[]  plyFiles = PLYFileFilter.listPlyFiles(folder, landReport) ;
            // A null list ends the run without any further message here.
            if (plyFiles == null)
            {
                return ;
            }

            landReport.report(Reportable.REPORT, "入力フォルダ " + folder.getAbsolutePath()) ;

            File    outputLasFolder = null ;
            String  saveLas = plyConvertToLas0Dialog.getSaveLas() ;
            // An empty output path leaves outputLasFolder null, and null is then passed as the
            // output file for every input file.
            if (saveLas != null  &&  saveLas.length() > 0)
            {
                outputLasFolder = new File(saveLas) ;
                // Only existence is checked, so a path to a plain file passes this test.
                if (!outputLasFolder.exists())
                {
                    landReport.report(Reportable.WARNING, outputLasFolder.getAbsolutePath() + " フォルダがありません") ;
                    return ;
                }
            }

            // Progress fields: for 3 files, the second pass sets the current count to 1 and the
            // text to "2 / 3 " plus the file name.
            measureCountAll = plyFiles.length ;
            for (int index = 0;  index < plyFiles.length;  ++index)
            {
                measureCountCurrent = index ;
                measureString0 = (index + 1) + " / " + plyFiles.length + " " + plyFiles[index].getName() ;

                // The output name is the body name from StringUtil.getBodyName plus ".las", placed
                // in the output folder.
                String  body = StringUtil.getBodyName(plyFiles[index].getName()) ;
                File    outputLasFile = null ;
                if (outputLasFolder != null)
                {
                    outputLasFile = new File(outputLasFolder, body + ".las") ;
                }

                process03(plyFiles[index], outputLasFile, checkInfoPolygon, checkInfoPolyline, frameRect) ;

                // After each file its arrays are no longer referenced, so memory status is
                // refreshed and a collection requested before the next file is read.
                appMediator.updateMemoryStatus() ;
                appMediator.showReportLastRow() ;
                System.gc() ;
            }
        }
        else                                                    // ファイル指定の場合
        {
            String  inputPlyFile = plyConvertToLas0Dialog.getOpenPly() ;
            if (inputPlyFile == null  || inputPlyFile.length() == 0)
            {
                landReport.report(Reportable.WARNING, "入力ファイルが指定されていません") ;
                return ;
            }

            File    file = new File(inputPlyFile) ;
            if (!file.exists())
            {
                landReport.report(Reportable.WARNING, inputPlyFile + " ファイルがありません") ;
                return ;
            }
            if (!file.isFile())
            {
                landReport.report(Reportable.WARNING, inputPlyFile + " ファイルではありません") ;
                return ;
            }

            landReport.report(Reportable.REPORT, "入力ファイル " + file.getAbsolutePath()) ;

            File    outputLasFile = null ;
            String  saveLas = plyConvertToLas0Dialog.getSaveLas() ;
            if (saveLas != null  &&  saveLas.length() > 0)
            {
                // Appends ".las" when the given path's extension is not las per isSameExtension,
                // e.g. "out" becomes "out.las".
                if (!StringUtil.isSameExtension(saveLas, "las"))
                {
                    saveLas += ".las" ;
                }
                outputLasFile = new File(saveLas) ;
            }

            process03(file, outputLasFile, checkInfoPolygon, checkInfoPolyline, frameRect) ;
        }
    }

    //-------------------------------
    public void  process03(File plyFile, File outputLasFile, CheckInfo checkInfoPolygon, CheckInfo checkInfoPolyline, Rect3d frameRect)
    {
        // Stays set while the PLY read runs and is cleared only once the read returns data.
        measureString1 = "リード " + plyFile.getAbsolutePath() ;

        // 0 keeps X, Y, Z as they are; 1 selects the Y, X, -Z mapping (see the dialog's
        // getCoordinateXyz).
        int coordinateXyz = plyConvertToLas0Dialog.getCoordinateXyz() ;

        LandFrame   landFrame = appMediator.getLandFrame() ;

        PLYData plyData = new PLYReader().readPlyFile(plyFile, coordinateXyz, true, landReport, landFrame) ;
        // A failed read skips this file only; in folder mode the loop carries on with the next
        // file.
        if (plyData == null)
        {
            landReport.report(Reportable.WARNING, plyFile.getAbsolutePath() + " 未対応あるいはリードエラー") ;
            return ;
        }
        measureString1 = null ;                         // normal return from reading

        appMediator.updateMemoryStatus() ;              // plyData generated
        appMediator.showReportLastRow() ;

        PLYVertex[] plyVertex = plyData.getVertexArray() ;
        // An empty vertex array goes to the error log rather than the report, and the file is
        // skipped.
        if (plyVertex == null  ||  plyVertex.length == 0)
        {
            ErrorLog.println("PLYConvertToLas0Action::process03 plyVertex is null for " + plyFile.getAbsolutePath()) ;
            return ;
        }

        // The bounding box is cloned because plyData may be released before the box is used after
        // saving.
        Rect3d  plyRect3dClone = (Rect3d) plyData.getRect3dVertex().clone() ;

        // Captured now because plyVertex may be set to null before the count is reported.
        int     pointNum = plyVertex.length ;
        // Only the first vertex is checked to decide whether the whole cloud is written with
        // colour.
        if (plyVertex[0].hasColor())
        {
            Point3c[]   plyPoint3c = PLYVertexUtil.createPoint3cRgb(plyVertex) ;        // plyPoint3c generated
            try
            {
                appMediator.updateMemoryStatus() ;              // for Point3c[] plyPoint3c

                // Dropping these references lets the vertex data be collected while the Point3c
                // array is written.
                plyData = null ;
                plyVertex = null ;                              // plyData, plyVertex[] no longer needed
            }
            finally
            {
                System.gc() ;
                appMediator.updateMemoryStatus() ;
            }

            LASSaveUtil.saveLasFilePoint3c(plyPoint3c, outputLasFile, hasLicense, this, landReport) ;
        }
        else
        {
            // Without colour the vertices are written directly and stay referenced until the save
            // returns.
            LASSaveUtil.saveLasFile(plyVertex, outputLasFile, hasLicense, this, landReport) ;
        }

        Polyline3d  frameRectPolyline = plyRect3dClone.createPolyline3dBox1() ;
        Point3d     insert = plyRect3dClone.createPoint3d() ;

        // One entry per converted file, numbered by the incremented counter, holding the box
        // outline, its insert point and the point count with thousands separators.
        ++consecutiveConfirm ;
        checkInfoPolyline.addInfo(consecutiveConfirm, "PLTを囲む矩形範囲 " + plyFile.getName() + " 点数=" + Fmt.insertComma(pointNum), frameRectPolyline, insert, frameRectPolyline) ;
    }
}
