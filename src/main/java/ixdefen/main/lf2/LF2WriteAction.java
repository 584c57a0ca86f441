/*
 * Saves the contents of an LF2Data either as a set of files, one per record kind, in plain or SYLK
 * form, or as a single polygon shapefile. Each instance is bound to one output kind, which the
 * constructor picks from its menu name. actionPerformed builds the file chooser once, asks for a
 * target, checks the name and reads the accessory panel options, then spawn hands the work to a
 * new thread. That thread runs preProcess, which wraps process0 in a wait cursor and out-of-memory
 * handling. process0 applies the panel options and calls the static process1, which calls one
 * writer per file kind or the shapefile writer.
 */
package ixdefen.main.lf2;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.lf2.LF2AtrRec;
import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2FileFilterHed;
import ixdefen.file.lf2.LF2FileFilterHedSlk;
import ixdefen.file.lf2.LF2FileFilterPol;
import ixdefen.file.lf2.LF2FileFilterPolSlk;
import ixdefen.file.lf2.LF2PolWriter;
import ixdefen.file.lf2.LF2SaveLf2Panel;
import ixdefen.file.lf2.LF2SaveSylkPanel;
import ixdefen.file.lf2.LF2Writer;
import ixdefen.file.shp.SHPFileFilter;
import ixdefen.file.shp.SHPWriter;
import ixdefen.file.slk.SLKFileFilter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LF2Mediator;
import ixdefen.main.LF2Process;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Lang;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Vector3d;

/**
 * A Swing action whose chooser, panels and prefix live in fields, so the current directory,
 * filters and option settings carry over from one invocation to the next.
 */
public class LF2WriteAction extends AbstractAction {

    /**
     * The constructor compares the given name only with MENU_NAME_SYLK and MENU_NAME_SHP. Both LF2
     * names, and any other string, therefore select SAVE_TYPE_LF2.
     */
    public static final String MENU_NAME_LF2_J = "保存 地籍フォーマット2000";
    public static final String MENU_NAME_LF2_E = "Save Chiseki Format 2000";
    public static final String MENU_NAME_SYLK = "保存 SYLK形式(.slk)";
    public static final String MENU_NAME_SHP = "保存 シェープファイル(.shp)";

    /**
     * Values for saveType. process1 switches on them and writes nothing for any other value.
     */
    public static final int SAVE_TYPE_LF2 = 0;
    public static final int SAVE_TYPE_SYLK = 1;
    public static final int SAVE_TYPE_SHP = 2;

    /**
     * Number of decimal places passed to SHPWriter for shapefile output.
     */
    private static final int SHAPE_DECIMAL_PLACE = 3;

    private String menuName = MENU_NAME_LF2_J;

    /**
     * Set once in the constructor. It decides which chooser setup, name check and writers are
     * used.
     */
    private int saveType = SAVE_TYPE_LF2;

    /**
     * Refreshed on every accepted save from the panel in use, and forced to false for shapefiles.
     * process0 reads it later on the worker thread.
     */
    private boolean makeBackup = false;

    private AppMediator appMediator;

    private LF2Data lf2Data;

    private LF2Mediator lf2Mediator;

    /**
     * Put in front of the open file's name when an LF2 save name is proposed. Null means no
     * prefix.
     */
    private String prefix;

    /**
     * Only the panel that matches saveType is ever created, and only together with the chooser;
     * the other one stays null. process0 relies on this to apply LF2-only options only for LF2
     * saves.
     */
    private LF2SaveLf2Panel lf2SaveLf2Panel = null;
    private LF2SaveSylkPanel lf2SaveSylkPanel = null;

    /**
     * Created on first use and then reused, so its directory, filters and accessory persist.
     */
    private JFileChooser fileChooser;

    public LF2WriteAction(String menuName, LF2Data lf2Data, LF2Mediator lf2Mediator, AppMediator appMediator) {
        // The action label gets an ellipsis appended, so a name "X" shows as "X...".
        super(menuName + "...");

        this.menuName = menuName;
        this.lf2Data = lf2Data;
        this.lf2Mediator = lf2Mediator;
        this.appMediator = appMediator;

        // compareTo returns 0 only for equal strings, so this is an exact match on the menu name.
        if (menuName.compareTo(MENU_NAME_SYLK) == 0) {
            saveType = SAVE_TYPE_SYLK;
        } else if (menuName.compareTo(MENU_NAME_SHP) == 0) {
            saveType = SAVE_TYPE_SHP;
        } else {
            saveType = SAVE_TYPE_LF2;
        }
    }

    /**
     * Rebinds the action to another mediator and takes its data from it. Later saves write that
     * mediator's LF2Data.
     */
    public void setMediator(LF2Mediator lf2Mediator) {

        this.lf2Mediator = lf2Mediator;
        lf2Data = lf2Mediator.getLf2Data();
    }

    /**
     * Runs the whole interactive part of a save: license warning, chooser setup, file choice,
     * overwrite prompt, name check and option reading. It then starts the background write and
     * returns without waiting for it.
     */
    public void actionPerformed(ActionEvent e) {

        // without a license only about 80% of the shapes are written
        boolean licenseLimited = false;
        if (!AppOpt.isLicenseOK()) {
            appMediator.showWarningDialog(menuName,
                    "ライセンスが設定されていないので筆・長狭物図形情報ファイルに約80%の図形を出力します");
            licenseLimited = true;
        }

        appMediator.messageToStatusbar(null);

        // Helmert dimensions 1 to 3 give directory code 34, and 4 gives 35. Any other value leaves
        // the code at 0, marks the Helmert state as unknown and brings up the report panel. A zero
        // code later means the chosen directory is not recorded.
        int dirCode = 0;
        boolean unknownHelmert = false;
        switch (lf2Data.getHelmertDimension()) {
            case 1:
            case 2:
            case 3:
                dirCode = 34;
                break;
            case 4:
                dirCode = 35;
                break;
            default:
                dirCode = 0;
                unknownHelmert = true;
                appMediator.popReportPanel();
        }

        // First invocation: build the chooser with the accessory panel, filters, starting
        // directory and suggested file that fit this save type.
        if (fileChooser == null) {

            fileChooser = new JFileChooser();

            switch (saveType) {
                case SAVE_TYPE_LF2: {

                    lf2SaveLf2Panel = new LF2SaveLf2Panel(menuName);
                    lf2SaveLf2Panel.initialize(lf2Data.getVersion());
                    fileChooser.setAccessory(lf2SaveLf2Panel);
                    SwingUtil.increaseFileChooserHeight(fileChooser);

                    // The directory code from the Helmert switch is passed here only for LF2
                    // saves. The SYLK and shapefile setups pass 0.
                    appMediator.updateCurrentDirectory(fileChooser, dirCode);
                    fileChooser.addChoosableFileFilter(new LF2FileFilterPol());
                    fileChooser.addChoosableFileFilter(new LF2FileFilterHed());

                    // An open SYLK file is not offered as the LF2 target. For an unknown Helmert
                    // state the open file's own path is suggested. Otherwise its name goes into
                    // the chooser's current directory, with the prefix in front of it.
                    File file_ = lf2Mediator.getOpenFile();
                    if (file_ != null) {
                        String name_ = file_.getName();
                        if (!StringUtil.isSameExtension(name_, ".slk")) {
                            if (unknownHelmert) {
                                fileChooser.setSelectedFile(file_);
                            } else {
                                File selectedDir = fileChooser.getCurrentDirectory();
                                // Example: with prefix "new_", open file "/a/b/x.pol" and current
                                // directory "/out", the suggested file is "/out/new_x.pol".
                                fileChooser.setSelectedFile(new File(selectedDir, (prefix != null ? prefix : "") + name_));
                            }
                        }
                    }
                    break;
                }
                case SAVE_TYPE_SYLK: {
                    lf2SaveSylkPanel = new LF2SaveSylkPanel(menuName);
                    lf2SaveSylkPanel.initialize();
                    fileChooser.setAccessory(lf2SaveSylkPanel);
                    SwingUtil.increaseFileChooserHeight(fileChooser);

                    // SYLK uses directory code 0. It suggests the open file only when that file
                    // already has the .slk extension.
                    appMediator.updateCurrentDirectory(fileChooser, 0);
                    fileChooser.addChoosableFileFilter(new LF2FileFilterPolSlk());
                    fileChooser.addChoosableFileFilter(new LF2FileFilterHedSlk());

                    File file_ = lf2Mediator.getOpenFile();
                    if (file_ != null) {
                        String name_ = file_.getName();
                        if (StringUtil.isSameExtension(name_, ".slk")) {
                            fileChooser.setSelectedFile(file_);
                        }
                    }

                    break;
                }
                case SAVE_TYPE_SHP: {
                    // Shapefile saves get no accessory panel. Because of this no panel fields are
                    // set and no backup option exists for them.
                    SwingUtil.increaseFileChooserHeight(fileChooser);

                    appMediator.updateCurrentDirectory(fileChooser, 0);
                    fileChooser.addChoosableFileFilter(new SHPFileFilter());

                    File file_ = lf2Mediator.getOpenFile();
                    if (file_ != null) {
                        String name_ = file_.getName();
                        if (StringUtil.isSameExtension(name_, ".shp")) {
                            fileChooser.setSelectedFile(file_);
                        }
                    }

                    break;
                }
                default:
                    break;
            }

        } else {
            // Later invocations refresh only the LF2 suggestion, so it follows a changed open file
            // or prefix. With an unknown Helmert state the chooser keeps its previous selection.
            switch (saveType) {
                case SAVE_TYPE_LF2: {

                    File file_ = lf2Mediator.getOpenFile();
                    if (file_ != null) {
                        String name_ = file_.getName();
                        if (!StringUtil.isSameExtension(name_, ".slk")) {
                            if (!unknownHelmert) {
                                File selectedDir = fileChooser.getCurrentDirectory();
                                fileChooser.setSelectedFile(new File(selectedDir, (prefix != null ? prefix : "") + name_));
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }


        LandFrame parent = appMediator.getLandFrame();
        // showSaveDialog blocks until the dialog closes. Any result other than approve, such as
        // cancel or error, ends the action without writing anything.
        int selectedValue = fileChooser.showSaveDialog(parent);

        if (selectedValue != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File selectedFile = fileChooser.getSelectedFile();
        if (selectedFile == null) {
            return;
        }
        // The overwrite prompt is shown only for these option key types. For other key types an
        // existing file is replaced without a question from this code.
        switch (AppOpt.getOptKeyType()) {
            case 22:
            case 25:
            case 35:
            case 64:
                if (selectedFile.exists()) {
                    if (!appMediator.showConfirmDialog(menuName,
                            StringUtil.getBodyName(selectedFile.getAbsolutePath()) +
                            Lang.select("を上書きしますか？", " overwrite ?"))) {
                        return;
                    }

                }
                break;
            default:
                break;
        }

        // Only a known Helmert state, that is a non-zero code, stores the chosen location under
        // the "hed" key.
        if (dirCode != 0) {
            appMediator.setDirectory(selectedFile, dirCode, "hed");
        }

        // Starts out true and only a SYLK save can make it false. It reaches the writers as
        // realToString.
        boolean saveThreeFile_ = true;

        switch (saveType) {
            case SAVE_TYPE_LF2:

                // The panel is non-null here because the chooser for an LF2 action is always built
                // together with it.
                makeBackup = lf2SaveLf2Panel.isBackup();
                break;

            case SAVE_TYPE_SYLK:
                // The name must end in ".xxx.slk" so that makeFileName can later replace the three
                // kind letters. For example, "abc.pol.slk" passes: index len-8 is '.' and index
                // len-4 is '.'. "abc.slk" fails because it is shorter than 8 characters.
                String checkedName = StringUtil.appendExtension(selectedFile.getName(),
                        SLKFileFilter.getExtension(), false);
                int len = checkedName.length();
                if (len >= 8 &&
                        checkedName.charAt(len - 8) == '.' &&
                        checkedName.charAt(len - 4) == '.' &&
                        checkedName.charAt(len - 3) == 's' &&
                        checkedName.charAt(len - 2) == 'l' &&
                        checkedName.charAt(len - 1) == 'k') {
                    // If the panel reports neither option, the value stays true.
                    if (lf2SaveSylkPanel.isAreaString()) {
                        saveThreeFile_ = true;
                    } else if (lf2SaveSylkPanel.isAreaNumber()) {
                        saveThreeFile_ = false;
                    }
                } else {
                    // The save stops here, before updateIni, so a rejected name saves no panel
                    // settings and writes no files.
                    appMediator.showWarningDialog(menuName, "選択されたファイルが*.???.slkの形式になっていません");
                    return;
                }

                makeBackup = lf2SaveSylkPanel.isBackup();
                break;

            case SAVE_TYPE_SHP:
                // Falls through into the empty default.
                makeBackup = false;

            default:
                break;
        }

        // Panel settings are stored only once a save has been accepted. At most one of the two
        // panels exists.
        if (lf2SaveLf2Panel != null) {
            lf2SaveLf2Panel.updateIni(false);
        }
        if (lf2SaveSylkPanel != null) {
            lf2SaveSylkPanel.updateIni(false);
        }

        // These values go to the worker thread. process0 still reads lf2SaveLf2Panel and
        // makeBackup from the fields on that thread.
        final boolean realToString = saveThreeFile_;
        final boolean needAlert = licenseLimited;
        final File file = selectedFile;
        spawn(file, realToString, needAlert);
    }

    /**
     * Starts an unjoined thread, so actionPerformed returns at once. The parameters are copied
     * into finals because an anonymous class may only capture final locals.
     */
    private void spawn(File selectedFile, boolean realToString, boolean needAlert) {

        final File selectedFile_ = selectedFile;
        final boolean realToString_ = realToString;
        final boolean needAlert_ = needAlert;

        Runnable runnable = new Runnable() {
            public void run() {
                preProcess(selectedFile_, realToString_, needAlert_);
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Shows a wait cursor on the main frame for the duration of the write. An OutOfMemoryError
     * turns into a report entry and a warning dialog instead of ending the thread silently.
     */
    private void preProcess(File selectedFile_, boolean realToString_, boolean needAlert) {

        LandFrame parent = appMediator.getLandFrame();
        Cursor oldCursor = parent.getCursor();
        parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try {
            process0(selectedFile_, realToString_, needAlert);
        } catch (OutOfMemoryError ex) {


            // Asks for a collection before building the report strings, so that reporting can get
            // memory back after the failed write.
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のため" + menuName + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");

        } finally {
            // In finally, the cursor is restored even when process0 throws some other error, which
            // then propagates and ends the thread.
            parent.setCursor(oldCursor);
        }
    }

    /**
     * Applies the LF2 panel options and writes all files, with start and end lines in the report.
     * For SYLK and shapefile saves the LF2 panel is null, so the map number update, version change
     * and six-file option are all skipped.
     */
    private void process0(File selectedFile_, boolean realToString_, boolean needAlert) {

        LandReport landReport = appMediator.getLandReport();

        landReport.report(Reportable.REPORT, menuName + Lang.select(" 開始...", " start..."));

        // Map numbers are recalculated before writing, so the written attribute records carry the
        // updated values.
        if (lf2SaveLf2Panel != null) {
            if (lf2SaveLf2Panel.isUpdateMapNumber()) {
                updateMapNumber();
            }
        }

        // The data's own version is used unless the panel asks for the conversion; the conversion
        // forces version 1.
        int version_ = lf2Data.getVersion();
        if (lf2SaveLf2Panel != null) {
            if (lf2SaveLf2Panel.isVersionTo11()) {
                version_ = 1;
            }
        }

        boolean isFile6Only = false;
        if (lf2SaveLf2Panel != null) {
            isFile6Only = lf2SaveLf2Panel.isFileOnly6();
        }

        // allInRect is always true from this action; other callers of process1 may pass false.
        process1(selectedFile_, lf2Data, version_,
                isFile6Only, realToString_, true,
                saveType, makeBackup, needAlert, landReport);

        landReport.report(Reportable.REPORT, menuName + Lang.select(" 終了", " end"));
        landReport.report(Reportable.SEPARATOR, null);

        appMediator.showReportLastRow();
    }

    /**
     * Static, so it can write an LF2Data without the dialog or the action instance. The save type
     * decides between the multi-file set and the shapefile.
     */
    public static void process1(File file, LF2Data lf2Data, int version,
                                boolean isFile6Only, boolean realToString, boolean allInRect,
                                int saveType, boolean makeBackup, boolean needAlert, LandReport landReport) {

        switch (saveType) {
            case LF2WriteAction.SAVE_TYPE_LF2:
            case LF2WriteAction.SAVE_TYPE_SYLK:

                // Only SYLK saves set isSLK; LF2 saves write with it false.
                boolean isSLK = false;
                switch (saveType) {
                    case SAVE_TYPE_SYLK:
                        isSLK = true;
                        break;
                }

                // The files are written one after another in a fixed order. A writer that fails
                // only loses its own "saved" report; the next writers still run.
                writeHedFile(lf2Data, file, version, isSLK, realToString, saveType, makeBackup, landReport);
                writeMapFile(lf2Data, file, isSLK, realToString, saveType, makeBackup, needAlert, landReport);
                writePntFile(lf2Data, file, version, isSLK, realToString, allInRect, saveType, makeBackup, landReport);
                writePolFile(lf2Data, file, isSLK, allInRect, saveType, makeBackup, needAlert, landReport);
                writeAtrFile(lf2Data, file, version, isSLK, realToString, saveType, makeBackup, landReport);

                // With isFile6Only the cos, lin, tcp and txt files are skipped. The six files hed,
                // map, pnt, pol, atr and und are still written.
                if (!isFile6Only) {

                    writeCosFile(lf2Data, file, isSLK, saveType, makeBackup, landReport);
                }

                writeUndFile(lf2Data, file, isSLK, realToString, saveType, makeBackup, landReport);

                if (!isFile6Only) {

                    writeLinFile(lf2Data, file, isSLK, saveType, makeBackup, landReport);
                }

                if (!isFile6Only) {

                    writeTcpFile(lf2Data, file, isSLK, realToString, saveType, makeBackup, needAlert, landReport);
                }

                if (!isFile6Only) {

                    writeTxtFile(lf2Data, file, isSLK, realToString, saveType, makeBackup, landReport);
                }


                break;
            case LF2WriteAction.SAVE_TYPE_SHP:
                writeShpPolAtr(lf2Data, file, landReport);
                break;
            default:
                break;
        }
    }


    /**
     * Each file helper follows the same pattern. If there is no data of its kind, it writes an
     * empty file only when isExist reports that kind, and otherwise leaves the disk alone. If
     * there is data, it backs up, writes and reports only on success.
     */
    private static void writeHedFile(LF2Data lf2Data, File file, int version, boolean isSLK, boolean realToString,
                                     int saveType, boolean makeBackup, LandReport landReport) {

        // For SYLK the kind letters inside the name are replaced; for other types the extension is
        // changed to "hed".
        String fileName = makeFileName(file.getAbsolutePath(), "hed", saveType);

        if (lf2Data.getHedElem() == null) {
            // Each kind passes its own power-of-two code to isExist: 1, 2, 4, 8, 16, 32, 64, 128,
            // 256 and 512 for hed through txt.
            if (lf2Data.isExist((short) 1)) {
                renameToBackup(fileName, makeBackup, saveType);
                Util.makeEmptyFile(fileName);
                landReport.report(Reportable.REPORT,
                        fileName + Lang.select("(地区別情報ファイル)を保存しました", " saved"));
            }
            return;
        }

        // The backup step runs before the writer opens the file, so an existing file is renamed
        // rather than overwritten when backups are on.
        renameToBackup(fileName, makeBackup, saveType);
        LF2Writer lf2Writer = new LF2Writer();
        boolean success = lf2Writer.writeHedFile(fileName, version, lf2Data, isSLK,
                realToString, landReport);
        // A false result gives no "saved" line here; the writer gets the report to record its own
        // problems.
        if (success) {
            landReport.report(Reportable.REPORT,
                    fileName + Lang.select("(地区別情報ファイル)を保存しました", " saved"));
        }
    }


    private static void writeMapFile(LF2Data lf2Data, File file, boolean isSLK, boolean realToString,
                                     int saveType, boolean makeBackup, boolean needAlert, LandReport landReport) {

        String fileName = makeFileName(file.getAbsolutePath(), "map", saveType);

        // A null list and an empty list are handled the same way. needAlert goes to the writer,
        // which handles the limit applied without a license.
        ArrayList list = lf2Data.getMapList();
        if (list == null || list.size() == 0) {
            if (lf2Data.isExist((short) 2)) {
                renameToBackup(fileName, makeBackup, saveType);
                Util.makeEmptyFile(fileName);
                landReport.report(Reportable.REPORT,
                        fileName + Lang.select("(地図番号情報ファイル)を保存しました", " saved"));
            }
            return;
        }

        renameToBackup(fileName, makeBackup, saveType);
        LF2Writer lf2Writer = new LF2Writer();
        boolean success = lf2Writer.writeMapFile(fileName, lf2Data, isSLK, realToString, needAlert, landReport);
        if (success) {
            landReport.report(Reportable.REPORT,
                    fileName + Lang.select("(地図番号情報ファイル)を保存しました", " saved"));
        }
    }


    private static void writePntFile(LF2Data lf2Data, File file, int version, boolean isSLK, boolean realToString,
                                     boolean allInRect, int saveType, boolean makeBackup, LandReport landReport) {

        String fileName = makeFileName(file.getAbsolutePath(), "pnt", saveType);

        // Points are the only data besides the header and attributes that get the version. They
        // also get allInRect, which process1 passes on.
        ArrayList list = lf2Data.getPntList();
        if (list == null || list.size() == 0) {
            if (lf2Data.isExist((short) 4)) {
                renameToBackup(fileName, makeBackup, saveType);
                Util.makeEmptyFile(fileName);
                landReport.report(Reportable.REPORT,
                        fileName + Lang.select("(筆界点情報ファイル)を保存しました", " saved"));
            }
            return;
        }

        renameToBackup(fileName, makeBackup, saveType);
        LF2Writer lf2Writer = new LF2Writer();
        boolean success = lf2Writer.writePntFile(fileName, lf2Data, version, isSLK, realToString, allInRect, landReport);
        if (success) {
            landReport.report(Reportable.REPORT,
                    fileName + Lang.select("(筆界点情報ファイル)を保存しました", " saved"));
        }
    }


    private static void writePolFile(LF2Data lf2Data, File file, boolean isSLK, boolean allInRect,
                                     int saveType, boolean makeBackup, boolean needAlert, LandReport landReport) {

        String fileName = makeFileName(file.getAbsolutePath(), "pol", saveType);

        // Parcels are written by LF2PolWriter instead of LF2Writer. It gets needAlert and
        // allInRect as well.
        ArrayList list = lf2Data.getFieldList();
        if (list == null || list.size() == 0) {
            if (lf2Data.isExist((short) 8)) {
                renameToBackup(fileName, makeBackup, saveType);
                Util.makeEmptyFile(fileName);
                landReport.report(Reportable.REPORT,
                        fileName + Lang.select("(筆・長狭物情報ファイル)を保存しました", " saved"));
            }
            return;
        }
        renameToBackup(fileName, makeBackup, saveType);
        LF2PolWriter polWriter = new LF2PolWriter();
        boolean success = polWriter.writePolFile(fileName, lf2Data, isSLK, allInRect, needAlert, landReport);
        if (success) {
            landReport.report(Reportable.REPORT,
                    fileName + Lang.select("(筆・長狭物情報ファイル)を保存しました", " saved"));
        }
    }


    private static void writeAtrFile(LF2Data lf2Data, File file, int version, boolean isSLK, boolean realToString,
                                     int saveType, boolean makeBackup, LandReport landReport) {

        String fileName = makeFileName(file.getAbsolutePath(), "atr", saveType);

        // The version is passed here too, so the forced conversion to 1 affects the header, point
        // and attribute files.
        ArrayList list = lf2Data.getAtrList();
        if (list == null || list.size() == 0) {
            if (lf2Data.isExist((short) 16)) {
                renameToBackup(fileName, makeBackup, saveType);
                Util.makeEmptyFile(fileName);
                landReport.report(Reportable.REPORT,
                        fileName + Lang.select("(筆属性情報ファイル)を保存しました", " saved"));
            }
            return;
        }

        renameToBackup(fileName, makeBackup, saveType);
        LF2Writer lf2Writer = new LF2Writer();
        boolean success = lf2Writer.writeAtrFile(fileName, lf2Data, version, isSLK, realToString, landReport);
        if (success) {
            landReport.report(Reportable.REPORT,
                    fileName + Lang.select("(筆属性情報ファイル)を保存しました", " saved"));
        }
    }


    private static void writeCosFile(LF2Data lf2Data, File file, boolean isSLK,
                                     int saveType, boolean makeBackup, LandReport landReport) {

        String fileName = makeFileName(file.getAbsolutePath(), "cos", saveType);

        // Emptiness is checked with hasCosRec rather than a list, and no realToString is passed to
        // this writer.
        if (!lf2Data.hasCosRec()) {
            if (lf2Data.isExist((short) 32)) {
                renameToBackup(fileName, makeBackup, saveType);
                Util.makeEmptyFile(fileName);
                landReport.report(Reportable.REPORT,
                        fileName + Lang.select("(共有者情報ファイル)を保存しました", " saved"));
            }
            return;
        }

        renameToBackup(fileName, makeBackup, saveType);
        LF2Writer lf2Writer = new LF2Writer();
        boolean success = lf2Writer.writeCosFile(fileName, lf2Data, isSLK, landReport);
        if (success) {
            landReport.report(Reportable.REPORT,
                    fileName + Lang.select("(共有者情報ファイル)を保存しました", " saved"));
        }
    }


    private static void writeUndFile(LF2Data lf2Data, File file, boolean isSLK, boolean realToString,
                                     int saveType, boolean makeBackup, LandReport landReport) {

        String fileName = makeFileName(file.getAbsolutePath(), "und", saveType);

        // Emptiness is checked with a count of zero.
        if (lf2Data.getUndCount() == 0) {
            if (lf2Data.isExist((short) 64)) {
                renameToBackup(fileName, makeBackup, saveType);
                Util.makeEmptyFile(fileName);
                landReport.report(Reportable.REPORT,
                        fileName + Lang.select("(筆界未定構成筆属性情報ファイル)を保存しました", " saved"));
            }
            return;
        }

        renameToBackup(fileName, makeBackup, saveType);
        LF2Writer lf2Writer = new LF2Writer();
        boolean success = lf2Writer.writeUndFile(fileName, lf2Data, isSLK, realToString, landReport);
        if (success) {
            landReport.report(Reportable.REPORT,
                    fileName + Lang.select("(筆界未定構成筆属性情報ファイル)を保存しました", " saved"));
        }
    }


    private static void writeLinFile(LF2Data lf2Data, File file, boolean isSLK,
                                     int saveType, boolean makeBackup, LandReport landReport) {

        String fileName = makeFileName(file.getAbsolutePath(), "lin", saveType);

        // Like the cos file, this writer gets neither realToString nor needAlert.
        if (lf2Data.getLinCount() == 0) {
            if (lf2Data.isExist((short) 128)) {
                renameToBackup(fileName, makeBackup, saveType);
                Util.makeEmptyFile(fileName);
                landReport.report(Reportable.REPORT,
                        fileName + Lang.select("(仮行政界線情報ファイル)を保存しました", " saved"));
            }
            return;
        }

        renameToBackup(fileName, makeBackup, saveType);
        LF2Writer lf2Writer = new LF2Writer();
        boolean success = lf2Writer.writeLinFile(fileName, lf2Data, isSLK, landReport);
        if (success) {
            landReport.report(Reportable.REPORT,
                    fileName + Lang.select("(仮行政界線情報ファイル)を保存しました", " saved"));
        }
    }


    private static void writeTcpFile(LF2Data lf2Data, File file, boolean isSLK, boolean realToString,
                                     int saveType, boolean makeBackup, boolean needAlert, LandReport landReport) {

        String fileName = makeFileName(file.getAbsolutePath(), "tcp", saveType);

        // Like the map and pol files, this one receives needAlert.
        ArrayList list = lf2Data.getTcpList();
        if (list == null || list.size() == 0) {
            if (lf2Data.isExist((short) 256)) {
                renameToBackup(fileName, makeBackup, saveType);
                Util.makeEmptyFile(fileName);
                landReport.report(Reportable.REPORT,
                        fileName + Lang.select("(図根点情報ファイル)を保存しました", " saved"));
            }
            return;
        }

        renameToBackup(fileName, makeBackup, saveType);
        LF2Writer lf2Writer = new LF2Writer();
        boolean success = lf2Writer.writeTcpFile(fileName, lf2Data, isSLK, realToString, needAlert, landReport);
        if (success) {
            landReport.report(Reportable.REPORT,
                    fileName + Lang.select("(図根点情報ファイル)を保存しました", " saved"));
        }
    }


    private static void writeTxtFile(LF2Data lf2Data, File file, boolean isSLK, boolean realToString,
                                     int saveType, boolean makeBackup, LandReport landReport) {

        String fileName = makeFileName(file.getAbsolutePath(), "txt", saveType);

        // Emptiness is checked with a count of zero, like und and lin.
        if (lf2Data.getTxtCount() == 0) {
            if (lf2Data.isExist((short) 512)) {
                renameToBackup(fileName, makeBackup, saveType);
                Util.makeEmptyFile(fileName);
                landReport.report(Reportable.REPORT,
                        fileName + Lang.select("(国土調査登記情報ファイル)を保存しました", " saved"));
            }
            return;
        }

        renameToBackup(fileName, makeBackup, saveType);
        LF2Writer lf2Writer = new LF2Writer();
        boolean success = lf2Writer.writeTxtFile(fileName, lf2Data, isSLK, realToString, landReport);
        if (success) {
            landReport.report(Reportable.REPORT,
                    fileName + Lang.select("(国土調査登記情報ファイル)を保存しました", " saved"));
        }
    }


    /**
     * Builds the path of one file of the set from the chosen path and a three-letter kind. For
     * SYLK the characters at len-7 to len-5 are overwritten; for example, "/d/abc.pol.slk" with
     * kind "hed" becomes "/d/abc.hed.slk". This relies on the ".xxx.slk" check in actionPerformed,
     * and kind must have at least three characters.
     */
    private static String makeFileName(String fileName,String kind, int saveType) {

        String outName = fileName;

        switch (saveType) {
            case SAVE_TYPE_SYLK:
                // name.kind.slk: replace the three letters of the kind
                StringBuffer buf = new StringBuffer(outName);
                int len = outName.length();
                buf.setCharAt(len - 7, kind.charAt(0));
                buf.setCharAt(len - 6, kind.charAt(1));
                buf.setCharAt(len - 5, kind.charAt(2));
                outName = buf.toString();
                break;
            default:
                // For LF2 and shapefile types the path and kind are passed to
                // StringUtil.getChangedExtension.
                outName = StringUtil.getChangedExtension(outName, kind);
                break;
        }

        return outName;
    }

    /**
     * Does nothing unless backups were requested. Shapefile saves always pass false.
     */
    private static void renameToBackup(String fileName, boolean makeBackup, int saveType) {

        if (makeBackup == false) {
            return;
        }

        // For SYLK the backup is asked for without extension, and for the other types with it; the
        // flag goes straight to Util.renameToBackup.
        boolean withExtension = true;
        switch (saveType) {
            case LF2WriteAction.SAVE_TYPE_SYLK:
                withExtension = false;
                break;
            case LF2WriteAction.SAVE_TYPE_LF2:
            case LF2WriteAction.SAVE_TYPE_SHP:
            default:
                withExtension = true;
                break;
        }

        Util.renameToBackup(fileName, withExtension, null);
    }


    /**
     * Recalculates the map numbers of the attribute records through LF2Process and reports the
     * count. It hands the checked and confirm lists to the mediator and records the changes as one
     * undoable edit.
     */
    private void updateMapNumber() {

        LandReport landReport = appMediator.getLandReport();

        landReport.report(Reportable.REPORT, "筆属性情報の地図番号更新開始...");
        appMediator.messageToStatusbar("筆属性情報の地図番号更新開始...");

        CheckInfo checkInfo = new CheckInfo(1000);
        CheckInfo confirmInfo = new CheckInfo(1000);

        // The current offset vector is stored in the edit's state info, which the undoable edit
        // holds together with the changes.
        Vector3d offsetVector = appMediator.getOffsetVector();
        GeoStateInfo offset = new GeoStateInfo(offsetVector);
        GeoStateEdit geoStateEdit = new GeoStateEdit(offset, "筆属性情報の地図番号更新");

        // Returns how many attribute records were recalculated. It fills checkInfo and confirmInfo
        // and records changes in geoStateEdit.
        int countUpdatedAtr = LF2Process.updateAtrMapNumber(
                lf2Data, checkInfo, confirmInfo, geoStateEdit, landReport);

        landReport.report(Reportable.GOODNEWS,
                countUpdatedAtr + "個の筆属性の地図番号を再計算しました");

        if (confirmInfo.size() == 0) {

            landReport.report(Reportable.GOODNEWS,
                    "地図番号の数が変わった筆属性はありません");
        }

        appMediator.setCheckInfoChecked(checkInfo, menuName);
        appMediator.setCheckInfoConfirm(confirmInfo);

        landReport.report(Reportable.REPORT, "筆属性情報の地図番号更新終了");
        landReport.report(Reportable.SEPARATOR, null);
        appMediator.messageToStatusbar("筆属性情報の地図番号更新終了");

        // Records needing confirmation take precedence. The checked list is shown only when there
        // are none.
        if (confirmInfo.size() > 0) {
            appMediator.popCoordListPanelConfirm();
        } else if (checkInfo.size() > 0) {
            appMediator.popCoordListPanelChecked();
        }

        // An edit that recorded nothing is dropped. Otherwise it is closed with end() before it
        // goes on the undo stack.
        if (!geoStateEdit.isEmpty()) {
            geoStateEdit.end();
            appMediator.addUndoableEdit(geoStateEdit, false);
        }
    }

    /**
     * Writes one polygon per parcel that has an attribute record and at least four points. The
     * parcel's attributes go into the columns defined below. backup and SYLK options do not apply
     * to this output.
     */
    private static void writeShpPolAtr(LF2Data  lf2Data, File selectedFile, LandReport landReport) {

        String filePath = selectedFile.getAbsolutePath();


        LF2Field[] fieldArray = lf2Data.getFieldArray();
        // With no parcels the method returns without creating any file and without a report line.
        if (fieldArray == null || fieldArray.length == 0) {

            return;
        }

        // The data's bounding box supplies the X and Y extent handed to the writer.
        Rect3d boundingBox = lf2Data.getBoundingBox();

        // 1: numeric field, 0: string field
        int[] indexTypes = new int[] {
            1,
            1,
            0,
            0,
            0,
            1,
            1,
            1,
            0,
            0,
            1,
            0,
            0,
            0,
            0,
            0,
            0,
            1,
            1,
            1,
            1
        };

        // Column names that run in parallel with indexTypes and with the attributes array below.
        // All three have 21 entries in the same order.
        String[] indexNames = new String[] {
            "oazakodo",
            "koazakodo",
            "oazamei",
            "koazamei",
            "chiban",
            "seido",
            "zukaiho",
            "hitsu",
            "chyosa",
            "sokuzu",
            "chimoku",
            "chiseki",
            "kodo",
            "kana",
            "shyoyusha",
            "yubin",
            "jusyo",
            "kyoyusha",
            "riyo",
            "keitai",
            "chizubango"
        };


        // The parcel count is passed as a capacity, although skipped parcels add no polygon.
        SHPWriter expSHP = new SHPWriter(
                boundingBox.minX, boundingBox.minY,
                boundingBox.maxX, boundingBox.maxY,
                indexTypes, indexNames, null, null, null, null,
                SHAPE_DECIMAL_PLACE, fieldArray.length);

        for (int index = 0; index < fieldArray.length; index++) {

            // Parcels without an attribute record produce no polygon.
            LF2AtrRec atr = fieldArray[index].getAtrRec();
            if (atr == null) {
                continue;
            }
            int ptsCount = fieldArray[index].getCount();
            // Parcels with fewer than four points are also left out.
            if (ptsCount >= 4) {
                double[] xArray = fieldArray[index].getX();
                double[] yArray = fieldArray[index].getY();
                // Each boxed Integer sits at a position typed 1 in indexTypes, and each getter
                // without boxing sits at a position typed 0.
                Object attributes[] = new Object[] {
                    new Integer(atr.getBigCode()),
                    new Integer(atr.getSmallCode()),
                    atr.getBigName(),
                    atr.getSmallName(),
                    atr.getPlaceName(),
                    new Integer(atr.getPreciseKind()),
                    new Integer(atr.getSurveyKind()),
                    new Integer(atr.getPlaceStatus()),
                    atr.getInvestDate(),
                    atr.getSurveyDate(),
                    new Integer(atr.getLandKind()),
                    atr.getLandArea(),
                    atr.getOwnerCode(),
                    atr.getOwnerKana(),
                    atr.getOwnerName(),
                    atr.getPostalCode(),
                    atr.getOwnerAddress(),
                    new Integer(atr.getCoOwner()),
                    new Integer(atr.getUseKind()),
                    new Integer(atr.getHaveKind()),
                    new Integer(atr.getMapNumberSize())
                };
                expSHP.addPolygon(ptsCount, xArray, yArray, attributes);
            }
        }

        String zkType_ = null;
        // The chosen path is passed unchanged, with null for the two optional arguments and false
        // for the flag.
        expSHP.writeShpPoly(false, filePath, zkType_, landReport, null);

    }

    /**
     * Takes effect the next time the action proposes an LF2 save name. Null removes the prefix.
     */
    public void setPrefix(String prefix) {

        this.prefix = prefix;
    }

}
