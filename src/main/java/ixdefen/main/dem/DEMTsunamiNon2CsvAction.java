/*
 * Converts each extensionless fixed-width grid file in a chosen folder into point data and writes
 * it as CSV and as DXF points or flat 3DFACE cells. processDialog checks the licence and the input
 * folder first. process00 then runs process01, which runs process02 to loop over the files and
 * afterwards updates the 3D scene and the check lists. For each file, process03 calls process04 to
 * parse the header and values into Point3d objects, then passes them to saveCsvFile and
 * saveDxfFile. The gridSize field carries the cell size from process04 to saveDxfFile, so each
 * file must be parsed before its 3DFACE file is written.
 */
package ixdefen.main.dem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * Progress, cancel and report state (measureCanceled, measureString0, measureCountAll,
 * measureCountCurrent, landReport, appMediator) is inherited rather than declared here.
 */
public class DEMTsunamiNon2CsvAction extends WelraTroAction {

    public static final String MENU_NAME_1 = "水深・標高データ(拡張子なし)をDXFに変換1";
    public static final String MENU_NAME_2 = "水深・標高データ(拡張子なし)をDXFに変換2";
    public static final String MENU_NAME_3 = "水深・標高データ(拡張子なし)をDXFに変換3";
    public static final String MENU_NAME_4 = "水深・標高データ(拡張子なし)をDXFに変換4";

    /**
     * Fourteen layer names, one per elevation band; saveDxfFile picks one from the negated file
     * value with thresholds at ±1, ±2, ±5, ±10, ±20 and ±50.
     */
    private static final String DXF_LAYER_P050_PPPP = "50m以上";
    private static final String DXF_LAYER_P020_P050 = "20m以上50m未満";
    private static final String DXF_LAYER_P010_P020 = "10m以上20m未満";
    private static final String DXF_LAYER_P005_P010 = "5m以上10m未満";
    private static final String DXF_LAYER_P002_P005 = "2m以上5m未満";
    private static final String DXF_LAYER_P001_P002 = "1m以上2m未満";
    private static final String DXF_LAYER_ZERO_P001 = "0m以上1m未満";
    private static final String DXF_LAYER_M001_ZERO = "-1m以上0m未満";
    private static final String DXF_LAYER_M002_M001 = "-2m以上-1未満";
    private static final String DXF_LAYER_M005_M002 = "-5m以上-2m未満";
    private static final String DXF_LAYER_M010_M005 = "-10m以上-5m未満";
    private static final String DXF_LAYER_M020_M010 = "-20m以上-10m未満";
    private static final String DXF_LAYER_M050_M020 = "-50m以上-20m未満";
    private static final String DXF_LAYER_MMMM_M050 = "-50m未満";

    /**
     * Colour index per band: 30 to 90 for bands at or above zero and 130 to 190 below, rising with
     * distance from zero.
     */
    private static final int DXF_COLOR_P050_PPPP =  90;
    private static final int DXF_COLOR_P020_P050 =  80;
    private static final int DXF_COLOR_P010_P020 =  70;
    private static final int DXF_COLOR_P005_P010 =  60;
    private static final int DXF_COLOR_P002_P005 =  50;
    private static final int DXF_COLOR_P001_P002 =  40;
    private static final int DXF_COLOR_ZERO_P001 =  30;
    private static final int DXF_COLOR_M001_ZERO = 130;
    private static final int DXF_COLOR_M002_M001 = 140;
    private static final int DXF_COLOR_M005_M002 = 150;
    private static final int DXF_COLOR_M010_M005 = 160;
    private static final int DXF_COLOR_M020_M010 = 170;
    private static final int DXF_COLOR_M050_M020 = 180;
    private static final int DXF_COLOR_MMMM_M050 = 190;

    /**
     * Built on the first run and kept, so the folder choices survive between runs of this action.
     */
    private DEMTsunamiNon2CsvDialog demTsunamiNon2CsvDialog;

    /**
     * Passed to every DXF writeToFile call; it is set to true only when the user accepts running
     * without a licence.
     */
    private boolean license80 = false;

    private String menuName;

    /**
     * Cell size (DELX) of the file most recently parsed by process04, read by saveDxfFile to size
     * each 3DFACE square.
     */
    private double gridSize;

    /**
     * The action label gets a trailing "..." while the bare name is kept for dialog titles and the
     * check-info key.
     */
    public DEMTsunamiNon2CsvAction(String menuName, AppMediator appMediator) {
        super(menuName+"...", appMediator);
        this.menuName = menuName;
    }

    @Override
    public boolean processDialog() {

        // ライセンスチェック

        if (!AppOpt.isLicenseOK()) {

            // Without a licence the user may go on with limited saving; declining stops the action
            // before the dialog opens.
            boolean confirm = appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、一部のデータしか保存しません");

            if (!confirm) {

                return false;
            }
            else {

                license80 = true;
            }
        }

        LandFrame landFrame = appMediator.getLandFrame();

        // Packing and centring happen only on first creation; later runs just re-initialise the
        // same dialog.
        if (demTsunamiNon2CsvDialog == null) {

            demTsunamiNon2CsvDialog = new DEMTsunamiNon2CsvDialog(menuName, appMediator);
            demTsunamiNon2CsvDialog.initialize();
            demTsunamiNon2CsvDialog.pack();
            demTsunamiNon2CsvDialog.setLocationToCenter(landFrame);

        }
        else {

            demTsunamiNon2CsvDialog.initialize();

        }

        demTsunamiNon2CsvDialog.show();

        // A cancelled dialog ends the action with no processing.
        if (!demTsunamiNon2CsvDialog.isOK()) {

            return false;
        }

        String openNon = demTsunamiNon2CsvDialog.getOpenNon();

        if (openNon == null || openNon.length() == 0) {

            appMediator.showWarningDialog("対象フォルダが指定されていません");
            return false;
        }

        File folderOpen = new File(openNon);

        if (!folderOpen.exists()) {

            appMediator.showWarningDialog("対象フォルダ["+openNon+"]がありません");
            return false;
        }
        if (!folderOpen.isDirectory()) {

            appMediator.showWarningDialog("対象フォルダ["+openNon+"]はフォルダではありません");
            return false;
        }

        // listFiles returns null on an I/O error or when the path is not a directory, so null and
        // empty are both rejected; this is only a pre-check, and process02 lists the folder again.
        File[] fileOpen = folderOpen.listFiles();

        if (fileOpen == null || fileOpen.length == 0) {

            appMediator.showWarningDialog("対象フォルダ["+openNon+"]にファイルがありません");
            return false;
        }

        return true;
    }

    @Override
    public boolean process00(final CheckInfo checkInfoChecked, final CheckInfo checkInfoConfirm, final Rect3d allExtent, final GeoStateEdit edit) {

        // Always reports success to the caller, even if process02 stopped early on a warning or
        // was cancelled.
        process01(checkInfoChecked, checkInfoConfirm, allExtent, edit);

        return true;
    }

    private void process01(final CheckInfo checkInfoChecked, final CheckInfo checkInfoConfirm, final Rect3d allExtent, final GeoStateEdit edit) {

        process02(checkInfoChecked, checkInfoConfirm, allExtent);

        // The flag is the inherited measureCanceled, which process02 also reads between files.
        if (measureCanceled) {

            landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
        }
        else {

            // With no data loaded yet, the scene is framed on allExtent and the reference
            // coordinate is moved to its centre.
            if (appMediator.getTotalDataBox() == null) {

                TrunkScene trunkScene = appMediator.getTrunkScene();

                if (trunkScene != null) {

                    trunkScene.addMapRectangle(allExtent, false);

                    Point3d center = trunkScene.getCenter();

                    if (center != null) {

                        appMediator.updateRefCoord(center, 0, 0);
                    }
                }
            }

            // The lists are handed over even if empty; the checked list's panel takes priority and
            // the confirm panel opens only when nothing is checked.
            appMediator.setCheckInfoChecked(checkInfoChecked, menuName);
            appMediator.setCheckInfoConfirm(checkInfoConfirm);

            if (checkInfoChecked.size() > 0) {

                appMediator.popCoordListPanelChecked();
            }
            else if (checkInfoConfirm.size() > 0) {

                appMediator.popCoordListPanelConfirm();
            }
        }

        // This runs whether or not the run was cancelled; if the scene still has no centre, it is
        // framed on the total data box and recentred.
        TrunkScene trunkScene = appMediator.getTrunkScene();

        if (trunkScene != null) {

            Point3d center = trunkScene.getCenter();

            if (center == null) {

                Rect3d totalDataBox = appMediator.getTotalDataBox();

                if (totalDataBox != null) {

                    trunkScene.addMapRectangle(totalDataBox, false);
                    center = trunkScene.getCenter();
                }
            }

            if (center != null) {

                appMediator.updateRefCoord(center, 0, 0);
            }
        }
    }

    private void process02(final CheckInfo checkInfoChecked, final CheckInfo checkInfoConfirm, final Rect3d allExtent) {

        String openNon = demTsunamiNon2CsvDialog.getOpenNon();

        File folderOpen = new File(openNon);

        // The folder is listed again here because files may have changed since processDialog
        // checked it.
        File[] fileOpen = folderOpen.listFiles();

        if (fileOpen == null || fileOpen.length == 0) {

            ErrorLog.println("DEMTsunamiNon2CsvAction::process02 null fileOpen");
            return;
        }

        File folderSaveCsv = null;

        String saveCsv = demTsunamiNon2CsvDialog.getSaveCsv();

        // An empty path just turns this output off, but a path to a missing folder ends the whole
        // run before any file is read; the same rule holds for the two DXF folders below.
        if (saveCsv != null && saveCsv.length() > 0) {

            folderSaveCsv = new File(saveCsv);

            if (!folderSaveCsv.exists()) {

                landReport.report(Reportable.WARNING, "出力フォルダ["+folderSaveCsv+"]がありません");

                return;
            }
        }

        File folderSaveDxfPoint = null;

        String saveDxfPoint = demTsunamiNon2CsvDialog.getSaveDxfPoint();

        if (saveDxfPoint != null && saveDxfPoint.length() > 0) {

            folderSaveDxfPoint = new File(saveDxfPoint);

            if (!folderSaveDxfPoint.exists()) {

                landReport.report(Reportable.WARNING, "出力フォルダ["+folderSaveDxfPoint+"]がありません");

                return;
            }
        }

        File folderSaveDxf3DFace = null;

        String saveDxf3DFace = demTsunamiNon2CsvDialog.getSaveDxf3DFace();

        if (saveDxf3DFace != null && saveDxf3DFace.length() > 0) {

            folderSaveDxf3DFace = new File(saveDxf3DFace);

            if (!folderSaveDxf3DFace.exists()) {

                landReport.report(Reportable.WARNING, "出力フォルダ["+folderSaveDxf3DFace+"]がありません");

                return;
            }
        }

        File folderSavePoint = null;

        int countFile = 0;

        // Counts every regular file, including ones later skipped for having an extension, so the
        // denominator in the progress text is this total.
        for (int i = 0; i < fileOpen.length; i++) {

            if (fileOpen[i].isFile()) {

                countFile++;
            }
        }

        if (countFile == 0) {

            landReport.report(Reportable.WARNING, "フォルダ「"+folderOpen.getAbsolutePath()+"にファイルがありません");

            return;
        }

        // Records the -999 exclusion setting in the report so the output can be traced to it.
        landReport.report(Reportable.REPORT, "オプション：水深-999.0m以下は除外する　= "+demTsunamiNon2CsvDialog.isOptionIgnore999());

        // 読み込みファイル数

        int countRead = 0;

        for (int i = 0; i < fileOpen.length; i++) {

            if (fileOpen[i].isFile()) {

                String name = fileOpen[i].getName();

                String ext = StringUtil.getExtension(name);

                // Only files for which getExtension returns null are converted; any others are
                // reported and skipped.
                if (ext != null) {

                    landReport.report(Reportable.WARNING, "「"+name+"」は変換対象外です");
                    continue;
                }

                countRead++;

                String infoCountCurrent = Integer.toString(countRead);

                // Progress label such as "3 / 10 name", where the first number counts only the
                // files actually converted.
                measureString0 = infoCountCurrent+" / "+countFile+" "+fileOpen[i].getName();

                process03(fileOpen[i], folderSaveCsv, folderSaveDxfPoint, folderSaveDxf3DFace, folderSavePoint, checkInfoChecked, checkInfoConfirm);

                // Each file's point list is dropped before the next file is read, and gc is
                // requested in between.
                System.gc();

                // Cancellation is checked only between files, so the current file always finishes.
                if (measureCanceled) {

                    break;
                }
            }
        }
    }

    /**
     * Converts one file. An optional point stream and a DXF are opened first, then the file is
     * parsed, then the CSV and DXF writers run in turn. A null parse result skips every output for
     * that file.
     */
    private void process03(final File fileOpen, final File folderSaveCsv, final File folderSaveDxfPoint, final File folderSaveDxf3DFace, final File folderSavePoint, final CheckInfo checkInfoChecked, final CheckInfo checkInfoConfirm) {

        PrintStream ps = null;
        File fileSavePoint = null;
        DXFData dxfPoint = null;

        if (folderSavePoint != null) {

            fileSavePoint = new File(folderSavePoint, fileOpen.getName());
            // Writing into the input folder under the same name would overwrite the file being
            // read, so the file is skipped.
            if (fileSavePoint.getAbsoluteFile().equals(fileOpen.getAbsoluteFile())) {

                landReport.report(Reportable.WARNING, "ファイル["+fileOpen+"]は出力先と同じなのでスキップします");
                return;
            }

            // If the stream cannot open, ps stays null and process04 writes no echo lines.
            try {

                FileOutputStream fos = new FileOutputStream(fileSavePoint);
                ps = new PrintStream(fos);
            }
            catch (IOException ex) {

                ErrorLog.println("DEMTsunamiNon2CsvAction::process03 IOException for SaveNon");
                ex.printStackTrace();
            }

            // The companion DXF is named with a 標高差確認用 prefix plus the input name and ".dxf", in
            // the same folder.
            File fileSaveDxf = new File(folderSavePoint, "標高差確認用"+ fileOpen.getName()+ ".dxf");

            dxfPoint = new DXFData(null, fileSaveDxf.getName(), fileSaveDxf.getAbsolutePath());

            dxfPoint.addLayer("0", 7, 0);
        }

        // Also fills gridSize, which saveDxfFile needs for 3DFACE output.
        Point3d[] point3d = process04(fileOpen, ps, dxfPoint);

        if (point3d == null) {

            landReport.report(Reportable.WARNING, "ファイル["+fileOpen+"」はスキップします");

            return;
        }

        // CSV保存

        if (folderSaveCsv != null) {

            // Each output is written only when its folder was set in the dialog; the two DXF kinds
            // go to separate folders with different suffixes.
            saveCsvFile(fileOpen, point3d, folderSaveCsv, checkInfoChecked, checkInfoConfirm);
        }

        // DXF保存

        if (folderSaveDxfPoint != null) {

            saveDxfFile(true, fileOpen, point3d, folderSaveDxfPoint, checkInfoChecked, checkInfoConfirm);
        }

        if (folderSaveDxf3DFace != null) {

            saveDxfFile(false, fileOpen, point3d, folderSaveDxf3DFace, checkInfoChecked, checkInfoConfirm);
        }

        // Closing after parsing flushes every echoed line before the save is reported.
        if (ps != null) {

            ps.close();

            landReport.report(Reportable.REPORT, "保存 "+fileSavePoint.getAbsolutePath());
            landReport.report(Reportable.SEPARATOR, "");

            appMediator.showReportLastRow();
        }

        if (dxfPoint != null) {

            // The DXF extent is refreshed from its contents before writing, since it was created
            // without a rectangle.
            dxfPoint.updateDataRect();

            boolean result = dxfPoint.writeToFile(dxfPoint.getFullName(), null, license80, landReport);

            if (!result) {

                return;
            }

            String message = "ファイル["+dxfPoint.getFullName()+"]を保存しました";

            landReport.report(Reportable.REPORT, message);
        }
    }

    /**
     * Parses one file into points. The first line is a fixed-width header giving grid size, cell
     * size and corner coordinates in km. Each later line holds up to ten 8-character values, laid
     * out row by row from the top grid row down. Returns null on a read error, an empty file, a
     * short header, a non-numeric value or when no points remain.
     */
    public Point3d[] process04(final File file, final PrintStream psSaveDxfPoint, final DXFData dxfPoint) {

        // The whole file is held in memory as lines so the header and data can be taken by index.
        ArrayList arrayListString = new ArrayList(100000);

        try {

            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);

            while (true) {

                String string = br.readLine();

                if (string == null) {

                    break;
                }

                arrayListString.add(string);
            }

            br.close();

            // A file with no lines at all is rejected here, before the header is read.
            if (arrayListString.isEmpty()) {

                landReport.report(Reportable.WARNING, "ファイル["+file+"」は空白です");
                return null;
            }
        }
        catch (FileNotFoundException e) {

            landReport.report(Reportable.WARNING, "ファイル["+file.getAbsolutePath()+"]が見つかりません");
            return null;
        }
        catch (IOException e) {

            landReport.report(Reportable.WARNING, "ファイル["+file.getAbsolutePath()+"]のリードでエラーが発生しました");
            return null;
        }

        Object[] objectString = arrayListString.toArray();

        // The header is fixed width: ten fields of these lengths, 80 characters in all. A shorter
        // first line causes the file to be skipped.
        int[] stringLengthHeader = {5, 5, 10, 10, 10, 10, 10, 5, 5, 10};
        String stringHeader = (String)objectString[0];
        int sum = 0;

        String[] stringArrayHeader = new String[stringLengthHeader.length];

        // Each field is cut at a running offset; for example field 2 covers characters 10 to 19,
        // because fields 0 and 1 take five characters each.
        for (int j = 0; j < stringLengthHeader.length; j++) {

            int length = stringLengthHeader[j];

            if (stringHeader.length() < sum+length) {

                landReport.report(Reportable.WARNING, "ファイル["+file.getAbsolutePath()+"]のヘッダが短すぎます");
                return null;
            }

            stringArrayHeader[j] = stringHeader.substring(sum, sum+length);

            sum += length;
        }

        for (int j = 0; j < stringArrayHeader.length; j++) {

            Chk.wrt("DEMTsunamiNon2CsvAction::process04 stringHeader["+j+"]=["+stringArrayHeader[j]+"]");
        }

        landReport.report(Reportable.REPORT, file.getAbsolutePath());
        // Only the first nine fields are reported, and only NX, NY, DELX, XMIN and YMIN feed the
        // point positions below.
        landReport.report(Reportable.REPORT, " NX X方向の格子点数 = ["+stringArrayHeader[0]+"]");
        landReport.report(Reportable.REPORT, " NY Y方向の格子点数 = ["+stringArrayHeader[1]+"]");
        landReport.report(Reportable.REPORT, " DELX 格子サイズ(m) = ["+stringArrayHeader[2]+"]");
        landReport.report(Reportable.REPORT, " XMIN 格子点(1,NY)のX座標(数学座標km) = ["+stringArrayHeader[3]+"]");
        landReport.report(Reportable.REPORT, " YMIN 格子点(1,NY)のY座標(数学座標km) = ["+stringArrayHeader[4]+"]");
        landReport.report(Reportable.REPORT, " XMAX 格子点(NX,1)のX座標(数学座標km) = ["+stringArrayHeader[5]+"]");
        landReport.report(Reportable.REPORT, " YMAX 格子点(NX,1)のY座標(数学座標km) = ["+stringArrayHeader[6]+"]");
        landReport.report(Reportable.REPORT, " NR 格子領域番号 = ["+stringArrayHeader[7]+"]");
        landReport.report(Reportable.REPORT, " DEP 水深値(T.P.-m) = ["+stringArrayHeader[8]+"]");

        // Header corners are in km and are scaled by 1000 to metres, so an XMIN of 12.345 becomes
        // 12345.0.
        int NX = StringUtil.parseInt(stringArrayHeader[0]);
        int NY = StringUtil.parseInt(stringArrayHeader[1]);
        double DELX = StringUtil.parseDouble(stringArrayHeader[2]);
        double XMIN = StringUtil.parseDouble(stringArrayHeader[3])*1000;
        double YMIN = StringUtil.parseDouble(stringArrayHeader[4])*1000;
        double XMAX = StringUtil.parseDouble(stringArrayHeader[5])*1000;
        double YMAX = StringUtil.parseDouble(stringArrayHeader[6])*1000;
        // Stored for saveDxfFile; it is overwritten each time a file is parsed.
        gridSize = DELX;
        double halfDELX = DELX/2;

        Chk.wrt("DEMTsunamiNon2CsvAction::process04 gridHalf="+halfDELX+" "+file.getName());

        boolean isOptionIgnore999 = demTsunamiNon2CsvDialog.isOptionIgnore999();

        ArrayList arrayListPoint = new ArrayList(100000);
        // Values start at the top grid row (NY-1) and the first column, and indexY steps down
        // after each completed row.
        int indexX = 0;
        int indexY = NY-1;

        // ヘッダの取り込み

        if (psSaveDxfPoint != null) {

            // The header is echoed unchanged so the copy keeps the input layout.
            psSaveDxfPoint.println(stringHeader);
        }

        // 各行ループ
        Point4d point4fPoint = new Point4d();

        // Progress counts lines, including the header line.
        measureCountAll = objectString.length;

        for (int i = 1; i < objectString.length; i++) {

            measureCountCurrent = i;

            String stringRow = (String)objectString[i];

            int length = stringRow.length();
            int begin = 0;

            // １行分ループ
            for (int j = 8, k = 0; k < 10; j += 8, k++) {

                // j is the end of the k-th 8-character field, so a 20-character line gives fields
                // 0-7 and 8-15, and its last 4 characters are dropped.
                if (length < j) {

                    break;
                }

                String stringPoint = stringRow.substring(begin, j);

                // One bad value rejects the whole file; the message gives 1-based line and field
                // numbers.
                if (!StringUtil.isNumber(StringUtil.removeFirstSpace(stringPoint))) {

                    String error = "ファイル["+file+"」の"+(i+1)+"行の"+(k+1)+"番目の文字列「"+stringPoint+"」は数値ではありません";

                    landReport.report(Reportable.WARNING, error);

                    return null;
                }

                // Cell centre: with XMIN 10000, DELX 50 and indexX 2, x = 10000 + 100 + 25 =
                // 10125; y uses the same offset but subtracts the half cell.
                point4fPoint.x = XMIN+(indexX*DELX)+halfDELX;
                point4fPoint.y = YMIN+(indexY*DELX)-halfDELX;

                // The value is kept as read; every writer later negates it, so output Z is the
                // negated file value.
                point4fPoint.z = StringUtil.parseDouble(stringPoint);

                // Excluded values still advance indexX below, so the points that remain keep their
                // correct grid positions.
                if (isOptionIgnore999) {

                    if (point4fPoint.z <= -999.0) {

                        // 除外する
                    }
                    else {

                        // A new Point3d is needed because point4fPoint is reused for every value.
                        arrayListPoint.add(new Point3d(point4fPoint.x, point4fPoint.y, point4fPoint.z));
                    }
                }
                else {

                    arrayListPoint.add(new Point3d(point4fPoint.x, point4fPoint.y, point4fPoint.z));
                }

                if (psSaveDxfPoint != null) {

                    double z = point4fPoint.z;

                    // point4fPoint.z is negated after the list entry was made, so the stored point
                    // is not affected.
                    point4fPoint.z = -z;

                    // Writes the original value to 2 decimals, padded to 8 characters, to match
                    // the input field width.
                    psSaveDxfPoint.print(Fmt.pad(8, Fmt.fmt(-point4fPoint.z, 2)));

                    if (dxfPoint != null) {

                        if (!(point4fPoint.z == -z)) {

                            dxfPoint.addLine(point4fPoint.x, point4fPoint.y, -z, point4fPoint.x, point4fPoint.y, point4fPoint.z, "0");
                        }
                    }

                }

                // When a grid row is complete the rest of the text line is ignored, so each row
                // starts on a new line; with NX 25 the lines hold 10, 10 and 5 values.
                indexX++;

                if (indexX >= NX) {

                    indexX = 0;
                    indexY--;

                    break;
                }

                // The next field begins where this one ended.
                begin = j;
            }

            // One output line per input line keeps the echoed file line-aligned with the source.
            if (psSaveDxfPoint != null) {

                psSaveDxfPoint.println();
            }
        }

        Chk.wrt("DEMTsunamiNon2CsvAction::process04 last indexX="+indexX);
        Chk.wrt("DEMTsunamiNon2CsvAction::process04 last indexY="+indexY);

        // This happens, for example, when every value is -999 or less and the exclusion option is
        // on.
        if (arrayListPoint.isEmpty()) {

            landReport.report(Reportable.WARNING, "ファイル["+file+"」の点がありません");
            return null;
        }

        // The raw list is copied element by element into a typed array for the callers.
        Object[] objectPoint = arrayListPoint.toArray();
        Point3d[] point3d = new Point3d[objectPoint.length];

        System.arraycopy(objectPoint, 0, point3d, 0, objectPoint.length);

        Chk.wrt("DEMTsunamiNon2CsvAction::process04 point3d.length "+point3d.length);

        return point3d;
    }

    /**
     * Writes one CSV per input file, named from the input's body name plus ".csv", with a header
     * row and then one line per point.
     */
    private void saveCsvFile(final File fileOpen, final Point3d[] point3d, final File folderSave, final CheckInfo checkInfoChecked, final CheckInfo checkInfoConfirm) {

        String bodyName = StringUtil.getBodyName(fileOpen.getName());

        File fileSave = new File(folderSave, bodyName+".csv");

        try {

            FileOutputStream fos = new FileOutputStream(fileSave);

            PrintStream ps = new PrintStream(fos);

            String header = "測量X,測量Y,Z";

            ps.println(header);

            for (int i = 0; i < point3d.length; i++) {

                double x = point3d[i].x;

                // Columns are swapped: the point's y goes under the 測量X heading and x under 測量Y,
                // and Z is the negated file value.
                ps.println(point3d[i].y+","+x+","+(-point3d[i].z));
            }

            ps.close();

            landReport.report(Reportable.REPORT, "保存 "+fileSave.getAbsolutePath()+" 点数="+point3d.length);
            landReport.report(Reportable.SEPARATOR, "");

            appMediator.showReportLastRow();
        }
        catch (IOException e) {
        }
    }

    /**
     * Writes either one DXF point per grid value or one flat square per cell, each on the layer of
     * its elevation band. optionPoint selects the kind and the file suffix.
     */
    private void saveDxfFile(final boolean optionPoint, final File fileOpen, final Point3d[] point3d, final File folderSave, final CheckInfo checkInfoChecked, final CheckInfo checkInfoConfirm) {

        // The DXF extent is the bounding box of all points in this file.
        Rect3d allExtent = new Rect3d();

        allExtent.expand(point3d);

        String bodyName = StringUtil.getBodyName(fileOpen.getName());

        File fileSave = new File(folderSave, bodyName+((optionPoint) ? "_POINT.dxf" : "_3DFACE.dxf"));

        DXFData dxfPoint = new DXFData(allExtent, fileSave.getName(), fileSave.getAbsolutePath());

        // Layer "0" is added alongside the band layers even though every entity below goes on a
        // band layer.
        dxfPoint.addLayer("0", 7, 0);

        dxfPoint.addLayer(DXF_LAYER_P050_PPPP, DXF_COLOR_P050_PPPP, 0);
        dxfPoint.addLayer(DXF_LAYER_P020_P050, DXF_COLOR_P020_P050, 0);
        dxfPoint.addLayer(DXF_LAYER_P010_P020, DXF_COLOR_P010_P020, 0);
        dxfPoint.addLayer(DXF_LAYER_P005_P010, DXF_COLOR_P005_P010, 0);
        dxfPoint.addLayer(DXF_LAYER_P002_P005, DXF_COLOR_P002_P005, 0);
        dxfPoint.addLayer(DXF_LAYER_P001_P002, DXF_COLOR_P001_P002, 0);
        dxfPoint.addLayer(DXF_LAYER_ZERO_P001, DXF_COLOR_ZERO_P001, 0);
        dxfPoint.addLayer(DXF_LAYER_M001_ZERO, DXF_COLOR_M001_ZERO, 0);
        dxfPoint.addLayer(DXF_LAYER_M002_M001, DXF_COLOR_M002_M001, 0);
        dxfPoint.addLayer(DXF_LAYER_M005_M002, DXF_COLOR_M005_M002, 0);
        dxfPoint.addLayer(DXF_LAYER_M010_M005, DXF_COLOR_M010_M005, 0);
        dxfPoint.addLayer(DXF_LAYER_M020_M010, DXF_COLOR_M020_M010, 0);
        dxfPoint.addLayer(DXF_LAYER_M050_M020, DXF_COLOR_M050_M020, 0);
        dxfPoint.addLayer(DXF_LAYER_MMMM_M050, DXF_COLOR_MMMM_M050, 0);

        // 標高ごとのレイヤに点または3DFACEを登録
        for (int i = 0; i < point3d.length; i++) {

            String layer = null;
            // Bands use the negated value; a file value of 3.5 gives -3.5, which fails >= -2 and
            // passes >= -5, so it lands in "-5m以上-2m未満". A boundary value such as exactly 0 or -1
            // goes to the band whose lower bound it equals.
            double z = -point3d[i].z;

            if (z >= 50) {

                layer = DXF_LAYER_P050_PPPP;
            }
            else if (z >= 20) {

                layer = DXF_LAYER_P020_P050;
            }
            else if (z >= 10) {

                layer = DXF_LAYER_P010_P020;
            }
            else if (z >= 5) {

                layer = DXF_LAYER_P005_P010;
            }
            else if (z >= 2) {

                layer = DXF_LAYER_P002_P005;
            }
            else if (z >= 1) {

                layer = DXF_LAYER_P001_P002;
            }
            else if (z >= 0) {

                layer = DXF_LAYER_ZERO_P001;
            }
            else if (z >= -1) {

                layer = DXF_LAYER_M001_ZERO;
            }
            else if (z >= -2) {

                layer = DXF_LAYER_M002_M001;
            }
            else if (z >= -5) {

                layer = DXF_LAYER_M005_M002;
            }
            else if (z >= -10) {

                layer = DXF_LAYER_M010_M005;
            }
            else if (z >= -20) {

                layer = DXF_LAYER_M020_M010;
            }
            else if (z >= -50) {

                layer = DXF_LAYER_M050_M020;
            }
            else {

                layer = DXF_LAYER_MMMM_M050;
            }

            if (optionPoint) {

                dxfPoint.addPoint(point3d[i].x, point3d[i].y, -point3d[i].z, layer);
            }
            else {

                // The square is one cell wide, so it relies on gridSize from the process04 call
                // for this same file.
                double halfDELX = gridSize/2;
                // With gridSize 50 and x 10125, the corners lie at x 10100 and 10150, all at the
                // same height; colour 256 is the DXF BYLAYER value, so each face takes its band's
                // colour.
                double deg = -point3d[i].z;

                // 格子1つ分の水平な面
                dxfPoint.add3DFace(
                        point3d[i].x-halfDELX, point3d[i].y-halfDELX, deg,
                        point3d[i].x+halfDELX, point3d[i].y-halfDELX, deg,
                        point3d[i].x+halfDELX, point3d[i].y+halfDELX, deg,
                        point3d[i].x-halfDELX, point3d[i].y+halfDELX, deg,
                        layer, 256, null);
            }
        }

        // On a failed write the success message is not reported.
        boolean result = dxfPoint.writeToFile(fileSave.getAbsolutePath(), null, license80, landReport);

        if (!result) {

            return;
        }

        String message = "ファイル["+fileSave.getAbsolutePath()+"]を保存しました";

        landReport.report(Reportable.REPORT, message);
    }
}
