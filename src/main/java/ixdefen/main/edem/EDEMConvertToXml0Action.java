/*
 * Converts each E-DEM file in a chosen input folder into a GML elevation XML file and, optionally,
 * a KML outline file, with settings taken from a reusable dialog. The dialog is shown either by
 * processDialog or, without showing it, by processDialogForBatch, and one of these must run first,
 * because the process00 to process03 chain reads the dialog field and would fail on null. The
 * chain reports the license state and the dialog settings, checks the folders, and then hands the
 * file list to processFiles. processFiles updates the inherited progress fields and calls
 * convertFile once per file until cancellation.
 */
package ixdefen.main.edem;

import java.io.File;

import ixdefen.file.edem.EDEMData;
import ixdefen.file.edem.EDEMDataUtil;
import ixdefen.file.edem.EDEMFileFilter;
import ixdefen.file.gml.GMLDemWriteUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

public class EDEMConvertToXml0Action
    extends WelraTroAction
{
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "E-DEMをJPGIS(GML)へ変換";

    private EDEMConvertToXml0Dialog edemConvertToXml0Dialog;

    public EDEMConvertToXml0Action(boolean execWithQuit,
                                AppMediator appMediator)
    {
        super(MENU_NAME, execWithQuit, appMediator);
    }

    /**
     * Any one of three checks can grant the license. This method only ever sets hasLicense to true
     * and never clears it.
     */
    private void processCheckLicense()
    {
        if (OptOpt.option_aratani_co_jp_20230601()) { hasLicense = true; }
        if (OptOpt.option_wesco_co_jp_20230721()) { hasLicense = true; }
        if (AppOpt.isLicenseOK()) { hasLicense = true; }
    }

    @Override
    public boolean processDialog()
    {
        processCheckLicense();
        if (!hasLicense)
        {
            appMediator.showWarningDialog(MENU_NAME,
                "ライセンスが設定されていないので、一部のデータを改変します");
        }

        String className = Util.getClassName();

        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once. Later calls reuse it and only
        // re-initialize it, so the window keeps its size and position.
        if (null == edemConvertToXml0Dialog)
        {
            edemConvertToXml0Dialog =
                new EDEMConvertToXml0Dialog(MENU_NAME, className,
                    (File) null, appMediator);
            edemConvertToXml0Dialog.initialize();
            edemConvertToXml0Dialog.pack();

            edemConvertToXml0Dialog.setLocationToCenter(landFrame);
        }
        else
        {
            edemConvertToXml0Dialog.initialize();
        }

        edemConvertToXml0Dialog.setVisible(true);

        // A false result means the user did not confirm, and the conversion is not run.
        if (!edemConvertToXml0Dialog.isOK()) { return false; }

        return true;
    }

    /**
     * Unlike processDialog, this never shows the dialog and gives no license warning. The given
     * file is passed to the constructor on first use, and through updateIni on reuse, before
     * initialize reads the settings.
     */
    public void processDialogForBatch(File intelligentFile,
                      Reportable reportable)
    {
        processCheckLicense();
        String className = Util.getClassName();

        LandFrame landFrame = appMediator.getLandFrame();
        if (null == edemConvertToXml0Dialog)
        {
            edemConvertToXml0Dialog =
                new EDEMConvertToXml0Dialog(MENU_NAME, className,
                intelligentFile, appMediator);
            edemConvertToXml0Dialog.initialize();
            edemConvertToXml0Dialog.pack();

            edemConvertToXml0Dialog.setLocationToCenter(landFrame);
        }
        else
        {
            edemConvertToXml0Dialog.updateIni(true, intelligentFile);
            edemConvertToXml0Dialog.initialize();
        }
    }

    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo dispInfo,
                      Rect3d rect3d)
    {
        process01(checkInfo, dispInfo, rect3d);

        return true;
    }

    public void process01(CheckInfo checkInfo, CheckInfo dispInfo,
                                  Rect3d rect3d)
    {
        if (!hasLicense)
        {
            this.landReport.report(Reportable.WARNING,
                menuName + " - ライセンスが設定されていません");
        }
        process02(checkInfo, dispInfo, rect3d);
    }

    public void process02(CheckInfo checkInfo, CheckInfo dispInfo,
                                    Rect3d rect3d)
    {
        // The dialog settings go into the report before any checks run, so the log shows what was
        // requested even if the run stops early.
        edemConvertToXml0Dialog.reportDialog(landReport);
        appMediator.showReportLastRow();

        process03(checkInfo, dispInfo, rect3d);
    }

    public void process03(CheckInfo checkInfo, CheckInfo dispInfo,
                                   Rect3d rect3d)
    {
        String openEdem = edemConvertToXml0Dialog.getOpenEdem();
        // Each failed check reports a warning and ends the run before any file is written.
        if (null == openEdem || openEdem.length() == 0)
        {
            landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
            return;
        }

        File edemFolder = new File(openEdem);
        if (!edemFolder.exists())
        {
            landReport.report(Reportable.WARNING, openEdem + " 入力フォルダがありません");
            return;
        }
        if (!edemFolder.isDirectory())
        {
            landReport.report(Reportable.WARNING, openEdem + " フォルダではありません");
            return;
        }
        File[] edemFiles = EDEMFileFilter.listupEdemFiles(edemFolder,
            landReport);
        // A null list ends the run without a further warning here.
        if (null == edemFiles)
        {
            return;
        }

        String saveXml = edemConvertToXml0Dialog.getSaveXml();
        if (null == saveXml || saveXml.length() == 0)
        {
            landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
            return;
        }

        File xmlFolder = new File(saveXml);
        if (!xmlFolder.exists())
        {
            landReport.report(Reportable.WARNING, xmlFolder + " フォルダがありません");
            return;
        }

        // kmlFolder stays null unless KML output is ticked and a path is given. If the box is
        // ticked but the path is empty, the run goes on with no KML output.
        File kmlFolder = null;
        boolean saveKml = edemConvertToXml0Dialog.isSaveKml();
        if (saveKml)
        {
            String string_kmlSave = edemConvertToXml0Dialog.getSaveKml();
            if (null != string_kmlSave && string_kmlSave.length() > 0)
            {
                kmlFolder = new File(string_kmlSave);
                if (!kmlFolder.exists())
                {
                    landReport.report(Reportable.WARNING, kmlFolder + " フォルダがありません");
                    return;
                }
            }
        }

        processFiles(edemFiles, xmlFolder, kmlFolder, checkInfo, dispInfo, rect3d);
    }

    private void processFiles(File[] edemFiles, File xmlFolder,
        File kmlFolder, CheckInfo checkInfo, CheckInfo dispInfo, Rect3d rect3d)
    {
        // measureCountAll and measureCountCurrent drive the progress display. For example, the
        // third of ten files sets the count to 3 and the text to "3 / 10 " followed by the file
        // name.
        measureCountAll = edemFiles.length;

        for (int ii = 0; ii < edemFiles.length; ii ++)
        {
            measureCountCurrent = ii + 1;
            measureString0 = (ii + 1) + " / " + edemFiles.length
                + " " + edemFiles[ii].getName();

            convertFile(edemFiles[ii], xmlFolder, kmlFolder, checkInfo, dispInfo);

            // Cancellation is checked only after convertFile returns, so the file in progress is
            // always finished before the loop stops.
            if (measureCanceled)
            {
                break;
            }
        }
    }

    /**
     * Reads one E-DEM file, builds its elevation grid, and writes the XML and, if a folder is
     * given, the KML file. A file that cannot be read, or has no valid elevation, is skipped, so
     * the other files still get converted.
     */
    private void convertFile(File edemFile, File xmlFolder, File kmlFolder,
        CheckInfo checkInfo, CheckInfo dispInfo)
    {
        EDEMData edemData = EDEMDataUtil.readEdemFile(edemFile, landReport);
        if (null == edemData)
        {
            ErrorLog.println("EDEMConvertToXml0Action::process05 null edemData for " +
                edemFile.getAbsolutePath());
            return;
        }
        RectGridBL dtmGrid = EDEMDataUtil.createRectGridBL(edemData, landReport);
        if (!dtmGrid.hasValieElevation())
        {
            landReport.report(Reportable.WARNING,
                edemFile.getAbsolutePath() + " 有効な標高値が記録されていません");
            ErrorLog.println("EDEMConvertToXml0Action::process05 no valid elevation");
            return;
        }
        // The false form of the code goes into the XML metadata. The true form is used only in the
        // output file name.
        String string_medh = edemData.getMedhCodeFromFileName(false);
        String string_medh_req = edemData.getMedhCodeFromFileName(true);

        String string_metaDataID_fmdid = edemConvertToXml0Dialog.getString_metaDataID_fmdid();
        String string_fid_fgoid = edemConvertToXml0Dialog.getString_fid_fgoid();
        String string_lfSpanFr = edemConvertToXml0Dialog.getString_lfSpanFr();
        String dString_devDate = edemConvertToXml0Dialog.getdString_devDate();
        String string_orgMDId = edemConvertToXml0Dialog.getString_orgMDId();
        String string_medhCode = string_medh;
        String string_createdDate = edemConvertToXml0Dialog.getString_createdDate();

        // For a request code M and a created date D, the name becomes "FG-GML-M-DEM5A-D". The
        // created date comes from the dialog and is the same for every file in the run, so output
        // files differ only by M.
        String string_fileID = "FG-GML" + "-";
        string_fileID += string_medh_req + "-";
        string_fileID += "DEM5A" + "-";
        string_fileID += string_createdDate;

        File xmlFile = new File(xmlFolder, string_fileID + ".xml");
        boolean status = GMLDemWriteUtil.saveXmlFile0(string_metaDataID_fmdid,
            string_fid_fgoid, string_lfSpanFr, dString_devDate, string_orgMDId,
            string_medhCode, dtmGrid, xmlFile, landReport);
        // A failed XML save is only logged. The KML file below is still attempted for the same
        // grid.
        if (!status)
        {
            ErrorLog.println("EDEMConvertToXml0Action::process05 status is false for " +
                xmlFile.getAbsolutePath());
        }

        boolean saveKml = (null != kmlFolder);
        if (saveKml)
        {
            File kmlFile = new File(kmlFolder, string_fileID + ".kml");
            // The KML file takes the same base name as the XML file and is built from the grid's
            // latitude and longitude envelope, not its elevations.
            KMLSaveUtil.saveKmlFile(string_fileID, dtmGrid.getRect2dBlEnvelope(), 0, kmlFile,
                landReport);
        }

        Chk.wrt("EDEMConvertToXml0Action::process05 pass");
    }
}
