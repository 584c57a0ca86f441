/*
 * Converts map XML files into polyline shapefiles and lists, in a CheckInfo, the polylines whose
 * line-type value equals STRING_未描画線. processDialog checks the licence and shows the dialog.
 * process00 then runs process01 to process03 in turn, and process03 picks a single input file or
 * every .xml file in a folder. For each file, process04 parses it to a DOM. process05 builds an
 * id-to-element map, extracts the polylines, records the matching ones and passes all of them to
 * processSaveShp. processDialog must run first, because the later steps dereference the dialog
 * field it creates.
 */
package ixdefen.main.jpgis;

import java.io.File;
import java.util.HashMap;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.w3c.dom.Document;

public class JPGISMinjiXmlToShp1Action extends WelraTroAction {

    private static final long serialVersionUID = 1;
    private static final String MENU_NAME = "法務局の地図XMLをシェープに変換(未描画線)";
    /**
     * Null until the first processDialog call, then kept and reused for later runs; process02 and
     * process03 read all user choices from it.
     */
    private JPGISMinjiXmlToShp1Dialog jpgisMinjiXmlToShp1Dialog;
    private static final String STRING_未描画線 = "未描画線";
    private static final String FIELD_NAME_IDRED = "IDREF";
    private static final String FIELD_NAME_TYPE = "TYPE";

    public JPGISMinjiXmlToShp1Action(boolean license, AppMediator appMediator) {
        super(MENU_NAME, license, appMediator);
    }

    /**
     * Only ever sets hasLicense to true, so a licence granted by either check is never revoked
     * here.
     */
    private void processCheckLicense() {
        if (OptOpt.option_geo_labo_jp_20170831()) {
            hasLicense = true;
        }
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    @Override
    public boolean processDialog() {
        processCheckLicense();
        if (!hasLicense) {
            // Without a licence the run continues only if the user confirms; the output is then
            // written with flagUnlicensed set in processSaveShp.
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します")) {
                return false;
            }
        }
        LandFrame landFrame = appMediator.getLandFrame();
        // The first call builds, packs and centres the dialog; later calls only re-initialize it,
        // so its size and position carry over.
        if (jpgisMinjiXmlToShp1Dialog == null) {
            jpgisMinjiXmlToShp1Dialog = new JPGISMinjiXmlToShp1Dialog(MENU_NAME, appMediator);
            jpgisMinjiXmlToShp1Dialog.initialize();
            jpgisMinjiXmlToShp1Dialog.pack();
            jpgisMinjiXmlToShp1Dialog.setLocationToCenter(landFrame);
        } else {
            jpgisMinjiXmlToShp1Dialog.initialize();
        }
        jpgisMinjiXmlToShp1Dialog.setVisible(true);
        if (!jpgisMinjiXmlToShp1Dialog.isOK()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo, Rect3d rect) {
        // Always reports success, whatever process01 and the later steps found.
        process01(checkInfo0, checkInfo, rect);
        return true;
    }

    public void process01(CheckInfo checkInfo0, CheckInfo checkInfo, Rect3d rect) {
        if (!hasLicense) {
            landReport.report(Reportable.WARNING, MENU_NAME + " - ライセンスが設定されていません");
        }
        process02(checkInfo0, checkInfo, rect);
    }

    public void process02(CheckInfo checkInfo0, CheckInfo checkInfo, Rect3d rect) {
        // Only reported here; process03 asks the dialog again when it lists files.
        boolean openFolderRecursive = jpgisMinjiXmlToShp1Dialog.isFolderRecursive();
        landReport.report(Reportable.REPORT, "サブフォルダのXMLも対象 = " + openFolderRecursive);
        process03(checkInfo0, checkInfo);
    }

    public void process03(CheckInfo checkInfo0, CheckInfo checkInfo) {
        // A false result selects the folder branch; the single-file branch follows after it.
        if (!jpgisMinjiXmlToShp1Dialog.isFileOrFolderFile()) {

            // フォルダ

            String openFile = jpgisMinjiXmlToShp1Dialog.getOpenXml();
            if (openFile == null || openFile.length() == 0) {
                landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
                return;
            }
            File openFile_ = new File(openFile);
            if (!openFile_.exists()) {
                landReport.report(Reportable.WARNING, openFile_.getAbsolutePath() + " 入力フォルダがありません");
                return;
            }
            if (!openFile_.isDirectory()) {
                landReport.report(Reportable.WARNING, openFile_.getAbsolutePath() + " フォルダではありません");
                return;
            }

            File[] openFiles;
            if (jpgisMinjiXmlToShp1Dialog.isFolderRecursive()) {
                openFiles = XMLUtil.listXmlFilesRecursive(openFile_, landReport);
            } else {
                openFiles = XMLUtil.listXmlFiles(openFile_, landReport);
            }
            if (openFiles == null || openFiles.length == 0) {
                landReport.report(Reportable.WARNING, openFile_.getAbsolutePath() + " .xmlファイルがありません");
                return;
            }
            landReport.report(Reportable.REPORT, "入力フォルダ " + openFile_.getAbsolutePath());

            // SHPの保存フォルダ

            File saveFolder_ = null;
            String saveShp = jpgisMinjiXmlToShp1Dialog.getSaveShp();
            if (saveShp != null && saveShp.length() > 0) {
                saveFolder_ = new File(saveShp);
                if (!saveFolder_.exists()) {
                    landReport.report(Reportable.WARNING, saveShp + " 出力フォルダがありません");
                    return;
                }
                if (!saveFolder_.isDirectory()) {
                    landReport.report(Reportable.WARNING, saveShp + " はフォルダではありません");
                    return;
                }
                landReport.report(Reportable.REPORT, "出力フォルダ " + saveFolder_.getAbsolutePath());
            }

            // Progress fields: the current count is zero-based while the label is one-based, so i
            // = 2 of 10 files shows "3 / 10 name.xml".
            measureCountAll = openFiles.length;
            for (int i = 0; i < openFiles.length; i++) {
                measureCountCurrent = i;
                measureString0 = "" + (i + 1) + " / " + openFiles.length + " " + openFiles[i].getName();

                String openFileName = StringUtil.getBodyName(openFiles[i].getName());

                File saveShp_ = null;
                if (saveFolder_ != null) {
                    // Each output takes the input's body name, so a.xml becomes a.shp in the
                    // output folder.
                    saveShp_ = new File(saveFolder_, openFileName + ".shp");
                }

                process04(openFiles[i], saveShp_, checkInfo0, checkInfo);

                // Cancellation is checked only between files, so the file in progress always
                // finishes.
                if (measureCanceled) {
                    return;
                }
                appMediator.showReportLastRow();

                // Requests garbage collection after each file, since every file builds a full DOM
                // and polyline set.
                System.gc();
                appMediator.updateMemoryStatus();
            }
            if (measureCanceled) {
                return;
            }
            return;
        }

        // ファイル

        String openFile = jpgisMinjiXmlToShp1Dialog.getOpenXml();
        if (openFile == null || openFile.length() == 0) {
            landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
            return;
        }
        File openFile_ = new File(openFile);
        if (!openFile_.exists()) {
            landReport.report(Reportable.WARNING, openFile_.getAbsolutePath() + " がありません");
            return;
        }
        if (!openFile_.isFile()) {
            landReport.report(Reportable.WARNING, openFile_.getAbsolutePath() + " ファイルではありません");
            return;
        }
        landReport.report(Reportable.REPORT, "入力ファイル " + openFile_.getAbsolutePath());

        // SHPファイルの保存

        File saveShp_ = null;
        String saveShp = jpgisMinjiXmlToShp1Dialog.getSaveShp();
        // Unlike the folder branch, nothing checks that this output path or its folder exists
        // before the write.
        if (saveShp != null && saveShp.length() > 0) {
            // Appends ".shp" when the name is not judged to have that extension already.
            if (!StringUtil.isSameExtension(saveShp, "shp")) {
                saveShp = saveShp + ".shp";
            }
            saveShp_ = new File(saveShp);
            landReport.report(Reportable.REPORT, "出力ファイル " + saveShp_.getAbsolutePath());
        }
        process04(openFile_, saveShp_, checkInfo0, checkInfo);
    }

    private void process04(File openFile, File saveShp, CheckInfo checkInfo0, CheckInfo checkInfo) {
        Document document = XMLUtil.readXmlFile(openFile, landReport);
        // When the file cannot be read it is skipped with only a debug line, and the folder loop
        // moves on.
        if (document == null) {
            Chk.wrt("JPGISMinjiXmlToSimAction::process04 fail read " + openFile.getAbsolutePath());
            return;
        }
        process05(openFile, document, saveShp, checkInfo0, checkInfo);
    }

    private void process05(File openFile, Document document, File saveShp, CheckInfo checkInfo0, CheckInfo checkInfo) {

        // Maps each element's id attribute to its element so that getPropertyLine can resolve id
        // references in the document.
        HashMap hashMapIdElement = XMLUtil.createHashMapAttributeElement0(document.getDocumentElement(), "id");
        if (hashMapIdElement == null) {
            ErrorLog.println("JPGISMinjiXmlToShp1Action::process04 null hashMap");
            return;
        }
        Chk.wrt("JPGISMinjiXmlToShp1Action::process04 hashMapIdElement size = " + Fmt.insertComma(hashMapIdElement.size()));

        // Passes this action along, together with the document and the id map.
        Polyline3s[] polyline3s = JPGISMinjiXmlUtil.getPropertyLine(document, hashMapIdElement, this);
        if (polyline3s == null) {
            Chk.wrt("JPGISMinjiXmlToShp1Action::process04 polyline3s is null");
            return;
        }
        Chk.wrt("JPGISMinjiXmlToShp1Action::process04 polyline3s.length = " + Fmt.insertComma(polyline3s.length));

        for (int i = 0; i < polyline3s.length; i++) {

            // The source is cast to String[]; index 0 holds the shape id reference and index 1 the
            // line type, as both the tag below and processSaveShp read them.
            String[] source = (String[]) polyline3s[i].getSource();

            boolean flag_未描画線 = false;
            // The tag names the file and the polyline's id and type, so each check entry can be
            // traced to its source.
            String tag = openFile.getName() + " 筆界線";
            if (source != null && source.length >= 2) {
                if (source[0] != null) {
                    tag += " 形状 idref=" + source[0];
                }
                if (source[1] != null) {
                    tag += " 線種別=" + source[1];

                    // Requires an exact match; any other line type, or a missing one, is not
                    // recorded.
                    if (source[1].compareTo(STRING_未描画線) == 0) {
                        flag_未描画線 = true;
                    }
                }
            }
            if (flag_未描画線) {
                // Coordinates are copied into a Polyline3d for the check entry, which uses the
                // first point as its position.
                Polyline3d polyline3d = new Polyline3d(polyline3s[i].size(), polyline3s[i].getX(), polyline3s[i].getY(), polyline3s[i].getZ());
                // The entry number is the polyline's one-based position in the whole array,
                // counting polylines that did not match, so if only the third matches its entry is
                // 3.
                checkInfo.addInfo(i + 1, tag, polyline3d, polyline3d.getFirstPoint(), polyline3d);
            }
        }

        // Every extracted polyline is written, not only those added to checkInfo.
        if (saveShp != null) {
            processSaveShp(polyline3s, saveShp);
        }
    }

    private void processSaveShp(Polyline3s[] polyline3s, File saveShp) {
        // Two text attribute fields; the decimal, sum and ptr arrays stay all zero.
        String[] fieldName = new String[2];
        char[] fieldType = new char[2];
        int size[] = new int[2];
        int decimal[] = new int[2];
        int sum[] = new int[2];
        int ptr[] = new int[2];
        int ptrReal = 0;
        // ptrReal steps through the field slots: 0 for IDREF, 1 for TYPE.
        fieldName[ptrReal] = FIELD_NAME_IDRED;
        fieldType[ptrReal] = 'C';
        size[ptrReal] = 254;
        ptrReal++;
        fieldName[ptrReal] = FIELD_NAME_TYPE;
        fieldType[ptrReal] = 'C';
        size[ptrReal] = 254;
        // Shape type 3 is the polyline type in the shapefile format.
        SHPData shpData = new SHPData(3, saveShp.getName(), saveShp.getAbsolutePath(), fieldName, fieldType, size, decimal, sum, ptr, landReport);
        // Called before any record is created or added.
        shpData.setEditable();
        for (int i = 0; i < polyline3s.length; i++) {
            SHPRecord shpRecord = shpData.createNewRecord();
            String[] source = (String[]) polyline3s[i].getSource();
            // A polyline without a usable source still gets a record and geometry, but its
            // attribute fields are left unset.
            if (source != null && source.length >= 2) {

                shpRecord.setAttributeString(FIELD_NAME_IDRED, source[0]);
                shpRecord.setAttributeString(FIELD_NAME_TYPE, source[1]);
            }
            shpRecord.addElement(new SHPPolyline(polyline3s[i], false, false, shpRecord));
            shpData.addRecord(shpRecord);
        }
        boolean flagUnlicensed = false;
        if (!hasLicense) {
            flagUnlicensed = true;
        }
        // The summary text reports the polyline count with thousands separators, for example
        // "ポリライン数=1,234".
        SHPWriteUtil.writeShpFile(shpData, saveShp, landReport, "ポリライン数=" + Fmt.insertComma(polyline3s.length), flagUnlicensed);
    }
}
