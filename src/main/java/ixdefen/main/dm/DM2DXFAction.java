/*
 * Exports DM map data to DXF in one of two modes fixed by the menu name: the single edited DM goes
 * to a file picked in a save chooser whose accessory panel holds the conversion options, or every
 * open DM goes through a modal dialog, either merged into one DXF or written one per DM beside its
 * source. actionPerformed settles licensing and gathers the options plus optional color and line
 * tables. process0 then hands the work to a new thread, where process1 manages cursor, status bar
 * and report, process2 chooses targets and file names, and process3 converts and writes each file.
 */
package ixdefen.main.dm;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.dm.DM2DXFConvert;
import ixdefen.file.dm.DM2DXFLineTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dxf.DXFColorTable;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.file.dxf.DXFWriteUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Monitor;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 *     DM形式からDXF形式へ保存するためのクラス
 */
public class DM2DXFAction  extends AbstractAction
{
    private static final long serialVersionUID = 1L;
    public static final String MENU_NAME_ONE = "エクスポート DXF";
    public static final String MENU_NAME_ALL = "すべてエクスポート DXF";

    /**
     * Used as the title of warning dialogs, in status-bar and report messages, and as the title
     * given to the option panel and dialog.
     */
    private String menuName;
    /**
     * Fixed once in the constructor from the menu name; true sends targetDmData through the file
     * chooser, false exports every DM in the mediator's list.
     */
    private boolean exportOne;  // 一つだけ書き出す
    private AppMediator appMediator;

    /**
     * Set only by the single-export chooser; the worker thread reads it later for status text and
     * the output path, so it must be set before process0 runs in single mode.
     */
    private File selectedFile;  // 書き出す場所
    /**
     * Built on the first single export and reused, so the folder, the proposed name and the
     * accessory panel persist between runs.
     */
    private JFileChooser fileChooser;
    private DMData targetDmData;
    /**
     * The option panel that process2 and process3 read: the chooser accessory in single mode, or
     * the dialog's own panel in all mode, reassigned after each OK.
     */
    private DM2DXFPanel dm2DxfPanel;

    private DM2DXFDialog dm2DxfDialog;

    public DM2DXFAction(String menuName, 
            DMData targetDmData,        // exportOneのとき編集されたDM
            AppMediator appMediator)
    {
        super(menuName + "...");
        this.menuName = menuName;
        this.targetDmData = targetDmData;
        this.appMediator = appMediator;

        // Any menu name other than the two constants is logged and treated as a single export.
        if (menuName.compareTo(MENU_NAME_ONE) == 0) {
            exportOne = true;
        } else if (menuName.compareTo(MENU_NAME_ALL) == 0) {
            exportOne = false;
        } else {
            ErrorLog.println("DM2DXFAction::DM2DXFAction unknown [" + menuName + "]");
            exportOne = true;
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        // Each break leaves the switch with the current value: license80 becomes true with no
        // license, with a check-version license lacking option (11, 32), or with a full license
        // lacking both converter options; every other path exports in full or returns.
        boolean license80 = false;  // 約80%の要素だけ出力する
        switch (AppOpt.getOptKeyType()) {
        case 38:
            Chk.wrt("DM2DXFAction::actionPerformed license80 is false for this application");
            break;
        default:
            if (OptOpt.optionCTIE()) {
                Chk.wrt("DM2DXFAction::actionPerformed optionCTIE DM2DXFAction");
                break;
            }
            if (AppOpt.getOptKeyType() == 10 &&
                    OptOpt.option_nais21_co_jp()) {
                Chk.wrt("DM2DXFAction::actionPerformed OptOpt.option_nais21_co_jp");
                break;
            }
            if (!AppOpt.isLicenseOK()) {
                appMediator.showWarningDialog(menuName, "ライセンスが設定されていないので約80%の要素を出力します");
                license80 = true;
                break;
            } else {
                if (AppOpt.isOptCheck()) {
                    if (OptOpt.hasOption(11, 32)) {
                        // A check-version license with option (11, 32) refuses to export an edited
                        // DM and ends the action; a null or unedited target is exported in full.
                        if (targetDmData != null && targetDmData.getEditCount() > 0) {
                            appMediator.showWarningDialog(menuName, "ライセンスはチェック版で、DMデータが変更されているので保存できません");
                            return;
                        }
                    } else {
                        appMediator.showWarningDialog(menuName, "ライセンスはチェック版です。\n評価用として約80%の要素を出力します");
                        license80 = true;
                    }
                    break;
                }
            }
            // Reached only with a full, non-check license; lacking both options (11, 32) and (9,
            // 32) reduces the output.
            if (!OptOpt.hasOption(11, 32) &&
                    !OptOpt.hasOption(9, 32)) {
                appMediator.showWarningDialog(menuName, "DM-DXFコンバーターオプションが設定されていません。\n評価用として約80%の要素を出力します");
                license80 = true;
                break;
            }
        }

        LandFrame landFrame = appMediator.getLandFrame();

        if (exportOne) {
            // First single export only: the chooser gets the option panel as accessory, and when a
            // target exists it proposes a file in the DM's folder named by
            // StringUtil.getChangedExtension with dxf.
            if (fileChooser == null) {
                dm2DxfPanel = new DM2DXFPanel(menuName, appMediator);
                fileChooser = new JFileChooser();
                fileChooser.setAccessory(dm2DxfPanel);
                appMediator.
                    updateCurrentDirectory(fileChooser, 0);
                fileChooser.setFileFilter(new DXFFileFilter(12));
                SwingUtil.increaseFileChooserHeight(fileChooser, 550, 740);

                if (targetDmData != null) {
                    String fullName = targetDmData.getFullName();
                    File file = new File(fullName);
                    String changedExtension =
                        StringUtil.getChangedExtension(file.getName(), "dxf");
                    File file1 = new File(file.getParent(), changedExtension);
                    fileChooser.setSelectedFile(file1);
                }
            }

            // Runs on every single export, telling the panel whether a DXF color-table CSV exists,
            // so a reused chooser still shows the current state.
            dm2DxfPanel.initialize(DXFColorTable.hasDxfColorTableCsv());

            if (fileChooser.showSaveDialog(landFrame)
                    != JFileChooser.APPROVE_OPTION) {
                return;
            }

            // Kept in the field because the worker thread reads it after this method has returned.
            selectedFile = fileChooser.getSelectedFile();
            if (selectedFile == null) {
                return;
            }

            // iniファイルに情報を保存する
            dm2DxfPanel.updateIni(false, null);
        } else {
            // All mode warns and stops when no DM is open.
            ArrayList dmMediatorList = appMediator.getDmMediatorList();
            if (dmMediatorList.size() <= 0) {
                appMediator.showWarningDialog(menuName, "DMデータがありません");
                return;
            }

            // The dialog is built, packed and centred once; later runs only reinitialise it, so
            // its position and field values carry over.
            if (dm2DxfDialog == null) {
                dm2DxfDialog = new DM2DXFDialog(menuName, appMediator);
                dm2DxfDialog.initialize(DXFColorTable.hasDxfColorTableCsv());
                dm2DxfDialog.pack();
                dm2DxfDialog.setLocationToCenter(landFrame);
            } else {
                dm2DxfDialog.initialize(DXFColorTable.hasDxfColorTableCsv());
            }

            // The dialog is modal, so this call returns only after OK, Cancel or the close box
            // disposes it; isOK tells which.
            dm2DxfDialog.setVisible(true);
            if (!dm2DxfDialog.isOK()) {
                return;
            }

            // From here on dm2DxfPanel is the dialog's panel, so process3 reads the options just
            // confirmed.
            dm2DxfPanel = dm2DxfDialog.getDm2DxfPanel();
        }

        LandReport landReport = appMediator.getLandReport();
        DXFColorTable dxfColorTable = null;

        // Color table choice: the same-opened option loads through openCsvFile without a name, the
        // from-file option demands a non-empty file name, and with neither the converter gets
        // null.
        if (dm2DxfPanel.isColorSameOpened()) {  // 開いているものを使う
            dxfColorTable = new DXFColorTable();
            dxfColorTable.openCsvFile(landReport);
        } else if (dm2DxfPanel.isColorFromFile()) {  // ファイルから読み込む
            String colorFileName = dm2DxfPanel.getColorFileName();
            if (colorFileName == null || colorFileName.length() == 0) {
                appMediator.showWarningDialog(menuName, "DXFのレイヤと色番号を指定するファイル名が指定されていません");
                return;
            }
            dxfColorTable = new DXFColorTable();
            dxfColorTable.openCsvFile(colorFileName, landReport);
        }

        DM2DXFLineTable dm2DxfLineTable = null;
        // A line-table CSV is read only when its path is non-empty and the file exists; a table
        // that reads back empty is replaced by null before being passed on.
        String driLine = dm2DxfPanel.getLineCsv();
        if (driLine != null && driLine.length() > 0 &&
                (new File(driLine)).exists()) {
            dm2DxfLineTable = new DM2DXFLineTable();
            dm2DxfLineTable.readCsvFile(driLine, landReport);
            dm2DxfLineTable.print(System.out);
            if (dm2DxfLineTable.isEmpty()) {
                dm2DxfLineTable = null;
            }
        }
        // The conversion runs off this thread, so actionPerformed returns as soon as the thread is
        // started.
        process0(dxfColorTable, dm2DxfLineTable, license80);
    }

    private void process0(
            final DXFColorTable dxfColorTable,
            final DM2DXFLineTable dm2DxfLineTable,
            final boolean license80)
    {
        // The parameters are final so the anonymous Runnable can capture them; the thread is
        // neither named nor joined.
        Runnable task = new Runnable() {
            public void run() {
                process1(dxfColorTable, dm2DxfLineTable, license80); }};
        new Thread(task).start();
    }

    public void process1(
            DXFColorTable dxfColorTable,
            DM2DXFLineTable dm2DxfLineTable,
            boolean license80)
    {
        // Created before any work so the memory and timing figures reported in finally cover the
        // whole export.
        Performance performance = new Performance();

        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.SEPARATOR,
                performance.getMemoryInformation(false));
        landReport.report(Reportable.REPORT,
                menuName + " 開始...");

        LandStatusBar landStatusBar = appMediator.getLandStatusBar();
        if (exportOne) {
            landStatusBar.message(menuName +
                    " " + selectedFile.getName() + "...");
        } else {
            landStatusBar.message(menuName + "...");
        }

        LandFrame landFrame = appMediator.getLandFrame();
        // The previous cursor is saved so finally can restore it whether the export succeeds, runs
        // out of memory or throws.
        Cursor cursor = landFrame.getCursor();  // 処理中はカーソルを砂時計に
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            process2(dxfColorTable, dm2DxfLineTable, license80);
        } catch (OutOfMemoryError e) {
            System.gc();
            landReport.report(Reportable.WARNING,
                "メモリ不足でファイル保存処理を中断しました");
            landReport.report(Reportable.SEPARATOR, null);  // 元にもどす
            appMediator.showWarningDialog(
                    "メモリ不足で処理を中断しました");
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            landFrame.setCursor(cursor);  // 元にもどす

            // The finally block reports completion, memory use and timing, then scrolls the report
            // to its last row, even after an error.
            if (exportOne) {
                landStatusBar.message(menuName +
                        " " + selectedFile.getName() + " 終了 (" +
                        performance.getMemoryInformation(true) + ")");
            } else {
                landStatusBar.message(menuName +
                        " 終了 (" + performance.getMemoryInformation(true) + ")");
            }

            landReport.report(Reportable.REPORT,
                    menuName + " 終了");
            landReport.report(Reportable.SEPARATOR, null);  // 元にもどす
            performance.report(landReport);
            landReport.report(Reportable.SEPARATOR,
                    performance.getMemoryInformation(true));
            appMediator.showReportLastRow();
        }
    }

    private void process2(DXFColorTable dxfColorTable,
            DM2DXFLineTable dm2DxfLineTable,
            boolean license80)
    {
        // Shows the report panel and has the option panel write its settings into the report
        // before any file is produced.
        appMediator.popReportPanel();
        LandReport landReport = appMediator.getLandReport();
        dm2DxfPanel.processReport(landReport);

        LandFrame landFrame = appMediator.getLandFrame();
        String dxfFileName = null;

        if (!exportOne) {  // すべてエクスポート
            ArrayList dmMediatorList = appMediator.getDmMediatorList();
            int dmSize = dmMediatorList.size();
            // Merge mode gathers every open DM into one array and writes a single file named by
            // the dialog's text field.
            if (dm2DxfDialog != null && dm2DxfDialog.isToOne()) {
                DMData[] dmDatas = new DMData[dmSize];
                for (int i = 0; i < dmSize; i++) {
                    DMMediator dmMediator =
                        (DMMediator)dmMediatorList.get(i);
                    dmDatas[i] = dmMediator.getDmData();
                }
                dxfFileName = dm2DxfDialog.getDxfName();
                process3(dmDatas, dxfFileName, dxfColorTable, dm2DxfLineTable,
                        "", landFrame, license80);
            } else {
                // Per-DM mode reuses a one-element array and writes each DM to a DXF derived from
                // its open file's path; idx labels the monitor, e.g. the second of five DMs gets "
                // 2/5".
                DMData[] dmDatas = new DMData[1];  // process3()との関係
                for (int i = 0; i < dmSize; i++) {
                    String idx = " " + (i + 1) + "/" + dmSize;

                    DMMediator dmMediator = (DMMediator)dmMediatorList.get(i);
                    DMData dmData = dmMediator.getDmData();
                    // 新しいDXFファイル名を作成する
                    String fileName = dmMediator.getOpenFile().getAbsolutePath();
                    String changedExtension =
                        StringUtil.getChangedExtension(fileName, "dxf");
                    dxfFileName = changedExtension;

                    dmDatas[0] = dmData;
                    process3(dmDatas, dxfFileName, dxfColorTable, dm2DxfLineTable,
                            idx, landFrame, license80);
                }
            }
        } else {  // ひとつだけ
            // Single mode writes targetDmData to the chooser's file after
            // StringUtil.appendExtension with dxf.
            dxfFileName = StringUtil.appendExtension(
                    selectedFile.getAbsolutePath(), "dxf", true);

            DMData[] dmDatas = new DMData[1];  // process3()との関係
            dmDatas[0] = targetDmData;
            process3(dmDatas, dxfFileName, dxfColorTable, dm2DxfLineTable,
                    "", landFrame, license80);
        }
    }

    private void process3(DMData[] dmDatas,
            String dxfFileName,
            DXFColorTable dxfColorTable,
            DM2DXFLineTable dm2DxfLineTable,
            String idx,
            Component landFrame,
            boolean license80)
    {
        LandReport landReport = appMediator.getLandReport();
        // The first DM's map level selects the symbol names here and the symbol list at write time
        // for every DM in the array, including a merged export.
        int mapLevel = dmDatas[0].getMapLevel();

        // Builds a sparse name table over map numbers 0 to 9999 and symbol numbers 0 to 99; a row
        // is allocated only when one of its symbols exists, rows without symbols stay null, and
        // each file costs 10000 × 100 = 1,000,000 hasMapSymbol queries.
        int maxMapNo = 10000;
        int maxSymbolNo = 100;
        // 地図記号がある分類・記号番号ごとの記号名
        String [][] mapSymbolName = new String[maxMapNo][];
        for (int i = 0; i < maxMapNo; i++) {
            for (int j = 0; j < maxSymbolNo; j++) {
                if (appMediator.hasMapSymbol(mapLevel, i, j)) {
                    if (mapSymbolName[i] == null) {
                        mapSymbolName[i] = new String[maxSymbolNo];
                    }
                    mapSymbolName[i][j] = DXFWriteUtil.getMapSymbolName(i, j);
                }
            }
        }
        // The layer naming mode is passed to the converter as 0 to 4, tested in this order; if the
        // panel reports no choice, it is logged and 0 is used.
        int layer;
        if (dm2DxfPanel.isLayerFull()) {
            layer = 0;  // 図式名
        } else if (dm2DxfPanel.isLayer6()) {
            layer = 1;  // 図式6文字
        } else if (dm2DxfPanel.isLayerCode()) {
            layer = 2; // コード値
        } else if (dm2DxfPanel.isLayerBig()) {
            layer = 3;
        } else if (dm2DxfPanel.isLayerZero()) {
            layer = 4; // 0になる
        } else {
            ErrorLog.println("DM2DXFAction::process3 else layer type");
            layer = 0;
        }
        boolean pointToInsert = dm2DxfPanel.isPointToInsert();
        boolean directionToInsert = dm2DxfPanel.isDirectionToInsert();
        boolean undefToZero = dm2DxfPanel.isUndefToZero();
        boolean [] subdivision = dm2DxfPanel.getSubdivision();
        boolean annotationStyle = dm2DxfPanel.isAnnotationStyle();
        // A sheet layer name is passed only when sheet output is on, otherwise null.
        String layerSheet =
            dm2DxfPanel.isSheetOutput() ? dm2DxfPanel.getSheetLayer() : null;
        int symbolSizeRatio = dm2DxfPanel.getSymbolSizeRatio();
        int fontSaveType = dm2DxfPanel.getFontSaveType();
        boolean isSetHiddenToUnvisible = dm2DxfPanel.isSetHiddenToUnvisible();
        DM2DXFConvert dm2dxfConvert = new DM2DXFConvert();
        DXFData dxfData = dm2dxfConvert.createDxfData(dmDatas,
                layer, pointToInsert, directionToInsert, undefToZero,
                subdivision, mapSymbolName,
                symbolSizeRatio, dxfColorTable,
                dm2DxfLineTable,
                annotationStyle,
                fontSaveType,
                layerSheet,
                isSetHiddenToUnvisible,
                landReport);
        // When a parent component is given, a progress monitor titled with the file name plus idx
        // is spawned for this DXF before writing.
        if (landFrame != null) {
            Monitor monitor = new Monitor(dxfData, dxfFileName + idx);
            monitor.spawn(landFrame);
        }

        // Symbols go out as blocks only when points or directions become inserts; only then is the
        // symbol list for the first DM's map level supplied.
        boolean symbolBlock = (pointToInsert || directionToInsert) ? true : false;
        // A failed write skips the saved message.
        if (!dxfData.writeToFile(dxfFileName,
                symbolBlock ? appMediator.getSymbolList(dmDatas[0].getMapLevel()) : null,
                fontSaveType, license80, landReport)) {
            return;
        }
        landReport.report(Reportable.REPORT,
                "ファイル[" + dxfFileName + "]を保存しました");
    }
}
