/*
 * Splits every DM file in a chosen input folder into one DM file per map sheet in an output
 * folder, and can also write a KML or KMZ file of the resulting extents. processDialog collects
 * and checks the two folders from a reusable dialog. process00 then runs process01, which checks
 * the folders again, reports the parameters and calls process02. process02 reads each file through
 * process10. process10 clips clones of the source to every sheet rectangle at the chosen map level
 * and merges the pieces into a map keyed by sheet number that is shared across files. process02
 * then fills in neighbour sheets (process20 to process22), records extents, saves each sheet and
 * writes the KML. Every step after processDialog reads the dialog field, so processDialog must
 * have created it first.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.RectChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 図郭別のフォルダにDMファイルを分割
 * 2　DMフォルダに.dmが多数あるものに適用
 */
public class DMFromFolderToFolder11Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    /**
     * Serves as the action name and as the title of the license confirmation dialog and the
     * parameter dialog.
     */
    private static final String NAME = "図郭別のファイルに分割2";
    /** ダイアログ */
    private DMFromFolderToFolder11Dialog dmFromFolderToFolder11Dialog;

    /**
     * コンストラクタ
     */
    public DMFromFolderToFolder11Action(boolean hasLicense, AppMediator appMediator) {
        super(NAME, hasLicense, appMediator);
    }

    /**
     * メニューアクションの処理のうち、ダイアログからパラメータを取得する
     */
    @Override
    public boolean processDialog() {
        // An enabled license option sets hasLicense to true, and nothing in this class sets it
        // back to false. The flag is later passed to DMWriteUtil.saveDmfile when each sheet is
        // saved.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
        // Without a license the user must confirm that only part of the data will be saved;
        // declining cancels the action before the dialog opens.
        if (!hasLicense) {
            if (!appMediator.showConfirmDialog(NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
                return false;
            }
        }

        // ダイアログを開く
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only on first use. Later runs reuse the same
        // instance and only call initialize again.
        if (dmFromFolderToFolder11Dialog == null) {
            dmFromFolderToFolder11Dialog = new DMFromFolderToFolder11Dialog(NAME, appMediator);
            dmFromFolderToFolder11Dialog.initialize();
            dmFromFolderToFolder11Dialog.pack();
            dmFromFolderToFolder11Dialog.setLocationToCenter(landFrame);

        } else {
            dmFromFolderToFolder11Dialog.initialize();
        }
        dmFromFolderToFolder11Dialog.setVisible(true);

        // ダイアログでOKされていないならパラメータを取得しない
        if (!dmFromFolderToFolder11Dialog.isOK()) {
            return false;
        }

        String dmFolder = dmFromFolderToFolder11Dialog.getOpenDm();
        if (dmFolder == null || dmFolder.length() == 0) {
            appMediator.showWarningDialog("入力ファイルが指定されていません");
            return false;
        }
        // Only existence is checked here, not whether the path is a directory.
        File file = new File(dmFolder);
        if (!file.exists()) {
            appMediator.showWarningDialog(file + " 入力フォルダがありません");
            return false;
        }

        String fmDir2 = dmFromFolderToFolder11Dialog.getSaveDm();
        if (fmDir2 == null || fmDir2.length() == 0) {
            appMediator.showWarningDialog("出力ファイルが指定されていません");
            return false;
        }
        File fileFm2 = new File(fmDir2);
        if (!fileFm2.exists()) {
            appMediator.showWarningDialog(fileFm2 + " 出力フォルダがありません");
            return false;
        }
        return true;
    }

    /**
     * 処理の実行
     */
    @Override
    public boolean process00(CheckInfo sourceEntity, CheckInfo sheetEntity, Rect3d totalRect) {
        // Returns true even when process01 stops early on a warning; those problems appear only in
        // the report.
        process01(sourceEntity, sheetEntity, totalRect);
        return true;
    }

    /**
     * 入力フォルダと出力フォルダを確認して分割を実行
     */
    private void process01(CheckInfo sourceEntity, CheckInfo sheetEntity, Rect3d totalRect) {
        // The same folder checks run again here, but failures go to the report as warnings instead
        // of dialogs.
        String fmDir = dmFromFolderToFolder11Dialog.getOpenDm();
        if (fmDir == null || fmDir.length() == 0) {
            landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
            return;
        }
        File fileFm = new File(fmDir);
        if (!fileFm.exists()) {
            landReport.report(Reportable.WARNING, fmDir + " 入力フォルダがありません");
            return;
        }

        String toDir = dmFromFolderToFolder11Dialog.getSaveDm();
        if (toDir == null || toDir.length() == 0) {
            landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
            return;
        }
        File fileTo = new File(toDir);
        if (!fileTo.exists()) {
            landReport.report(Reportable.WARNING, fileTo + " 出力フォルダがありません");
            return;
        }

        landReport.report(Reportable.REPORT, "入力フォルダ " + fileFm.getAbsolutePath());
        landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + dmFromFolderToFolder11Dialog.getCoordSystemNumber());
        // When the 2500 four-way split is selected, that choice is reported instead of the plain
        // map level.
        if (dmFromFolderToFolder11Dialog.isMapLevel2500Four()) {
            landReport.report(Reportable.REPORT, "地図情報レベル = 2500の4分割");
        } else {
            landReport.report(Reportable.REPORT, "地図情報レベル = " + dmFromFolderToFolder11Dialog.getMapLevel());
        }
        landReport.report(Reportable.REPORT, "出力フォルダ " + fileTo.getAbsolutePath());
        appMediator.showReportLastRow();

        // フォルダごとの実行
        process02(fileFm, fileTo, sourceEntity, sheetEntity, totalRect);

        // 座標許容差を初期値に
        Geom2d.setMapToleranceDefault();

        // process10 can change the global map tolerance for each sheet, which is why the tolerance
        // is reset to its default after process02 and before this last report row is shown.
        appMediator.showReportLastRow();
    }

    /**
     * フォルダ内のDMを図郭ごとに分割して保存
     */
    private void process02(File fileFromDir, File fileToDir, CheckInfo sourceEntity, CheckInfo sheetEntity, Rect3d totalRect) {

        // A null result means the folder has no .dm or .kih files.
        File[] files = DMFileUtil.listupDmFiles(fileFromDir, landReport);
        if (files == null) {
            landReport.report(Reportable.WARNING, fileFromDir.getAbsolutePath() + " に.dmあるいは.kihがありません");
            return;
        }

        // ・図郭番号文字列、DMの対応表
        HashMap map = new HashMap();
        // The map created above is shared by every input file, so pieces of the same sheet from
        // different files merge into one DMData. Its keys are the sheet number strings from
        // SheetUtil, without padding. consecutiveChecked is reset so source-extent entries are
        // numbered from 1.
        consecutiveChecked = 0;
        for (int i=0; i<files.length; i++) {
            // Progress text, for example "2 / 5  a.dm" for the second of five files.
            measureString0 = (i + 1) + " / " + files.length + "  " + files[i].getName();
            landReport.report(Reportable.SEPARATOR, null);
            process10(files[i], map, sourceEntity, totalRect);
            // After a cancel, no further files are read, but the sheets collected so far are still
            // saved below.
            if (measureCanceled) {
                break;
            }
        }
        landReport.report(Reportable.SEPARATOR, null);
        // If clipping kept nothing, no DM file and no KML are written.
        if (map.isEmpty()) {
            return;
        }

        // 再保存
        Object[] objArray = map.values().toArray();
        // The typed array follows HashMap iteration order, so the sheets are not sorted.
        DMData[] dmDataArray = new DMData[objArray.length];
        System.arraycopy(objArray, 0, dmDataArray, 0, objArray.length);
        landReport.report(Reportable.REPORT, "分割した図郭数 = " + Fmt.insertComma(dmDataArray.length));
        appMediator.showReportLastRow();
        appMediator.updateMemoryStatus();

        //   各DMDataの隣接図郭を算出
        process20(dmDataArray);

        if (sheetEntity != null) {
            consecutiveConfirm = 0;
            for (int i = 0; i < dmDataArray.length; i++) {
                // 範囲から矩形を作成
                Rect3d rect3d = (Rect3d)dmDataArray[i].getBoundingBox().clone();
                // A bounding box with no valid Z gets -999 for both Z bounds before the outline is
                // built; it is a clone, so the stored box is not changed.
                if (!rect3d.isValidZ()) {
                    rect3d.minZ = -999.0;  // Z値がない場合は -999
                    rect3d.maxZ = -999.0;  // Z値がない場合は -999
                }
                Polyline3d polyline = rect3d.createPolyline3dBox1();
                Point3d point = rect3d.createPoint3d();

                // Sheet-extent entries are numbered from 1 in array order.
                consecutiveConfirm ++;
                sheetEntity.addInfo(consecutiveConfirm, "分割したDMの範囲 " + dmDataArray[i].getSheetNumber()
                                        , polyline, point, polyline);
            }
        }

        for (int i=0; i<dmDataArray.length; i++) {
            String ptnName;
            // The stored sheet number was padded to 8 characters in process10; removing the spaces
            // gives the file name, saved as "<number>.dm" in the output folder.
            String ptnNumber = StringUtil.removeSpace(dmDataArray[i].getSheetNumber());
            ptnName = ptnNumber;

            // 再保存
            File toFile = new File(fileToDir, ptnName + ".dm");
            DMWriteUtil.saveDmfile(dmDataArray[i], toFile, hasLicense, landReport);
        }

        // kmzデータを作成
        processSaveKml(dmDataArray);
    }

    /**
     * 1つのDMを読み込み、図郭ごとに切り出して対応表に追加
     */
    private void process10(File dd, HashMap map, CheckInfo sourceEntity, Rect3d totalRect) {
        // DM読み込み
        DMData dmDataFrom = DMReadAction.createDmData(dd, appMediator);
        // A file that cannot be read is skipped with a warning, and the caller goes on to the next
        // file.
        if (dmDataFrom == null) {
            landReport.report(Reportable.WARNING, dd.getAbsolutePath() + "がリードできません");
            return;
        }
        landReport.reportOpen(dd);

        int mapLevelSrc = dmDataFrom.getMapLevel();
        landReport.report(Reportable.REPORT, dmDataFrom.getFileName() + " 地図情報レベル = " + mapLevelSrc);

        //   矩形、表示範囲を取得
        Rect2d rect2d = dmDataFrom.getBounding2D();
        Rect3d rect3d = dmDataFrom.getBoundingBox();
        // The bounding box is widened by the 2D element bounds. The widened box is the extent
        // reported, added to totalRect and used to find the sheets.
        rect3d.expand(rect2d);
        landReport.report(Reportable.REPORT, dmDataFrom.getFileName() + " 要素の範囲 東西 = " + Fmt.fmt(rect2d.minX, 3)+ " , " + Fmt.fmt(rect2d.maxX, 3)+ " 幅 " + Fmt.fmt(rect2d.maxX - rect2d.minX, 3));
        landReport.report(Reportable.REPORT, dmDataFrom.getFileName() + " 要素の範囲 南北 = " + Fmt.fmt(rect2d.minY, 3)+ " , " + Fmt.fmt(rect2d.maxY, 3)+ " 高 " + Fmt.fmt(rect2d.maxY - rect2d.minY, 3));
        appMediator.showReportLastRow();
        appMediator.updateMemoryStatus();

        if (sourceEntity != null) {
            // 範囲から矩形を作成
            Rect3d rect3dCopy = (Rect3d)rect3d.clone();
            if (!rect3dCopy.isValidZ()) {
                rect3dCopy.minZ = -999.0;  // Z値がない場合は -999
                rect3dCopy.maxZ = -999.0;  // Z値がない場合は -999
            }
            Polyline3d polyline = rect3dCopy.createPolyline3dBox1();
            Point3d point = rect3dCopy.createPoint3d();

            consecutiveChecked ++;
            sourceEntity.addInfo(consecutiveChecked, "元のDMの範囲 " + dmDataFrom.getFileName()
                                    , polyline, point, polyline);
        }
        totalRect.expand(rect3d);

        // 地図情報レベルを生成するレベルへ変更し、図郭を再度作成
        int dstMapLevel = dmFromFolderToFolder11Dialog.getMapLevel();
        boolean mapLevel2500Four = dmFromFolderToFolder11Dialog.isMapLevel2500Four();  // 2500は4分割
        int coordSystemNumber = dmFromFolderToFolder11Dialog.getCoordSystemNumber();
        ArrayList sheetArray = new ArrayList(10);
        ArrayList rect2dArray = new ArrayList(10);
        // Fills sheetArray with sheet number strings and rect2dArray with their rectangles, index
        // by index, and returns how many there are.
        int sheetCount = SheetUtil.calcSheetRect(coordSystemNumber, dstMapLevel, mapLevel2500Four, false, rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY, sheetArray, rect2dArray, landReport);
        boolean paramCoodUnitStandard = dmFromFolderToFolder11Dialog.isCoordUnitStandard();
        boolean paramCoodUnitKeep = dmFromFolderToFolder11Dialog.isCoordUnitKeep();

        // Progress counters for the sheet loop of the current file.
        measureCountAll = sheetCount;
        for (int i=0; i<sheetCount; i++) {
            String sheetNumber = (String)sheetArray.get(i);
            measureCountCurrent = i;
            measureString1 = (i + 1) + " / " + sheetCount + " " + sheetNumber;

            boolean isFromExtendDm = dmDataFrom.isFromExtendDm();
            // Each sheet starts from a full clone of the source, which is then clipped to that
            // sheet.
            DMData dmDataTo = (DMData)dmDataFrom.clone();
            // 地図情報レベルと座標値単位を変更
            dmDataTo.changeMapLevel(dstMapLevel);
            // Standard units by map level: 10000 gives unit 999 and ratio 1.0, 5000 or 2500 give
            // unit 10 and ratio 0.01, and 1000 or 500 give unit 1 and ratio 0.001. The global
            // tolerance becomes (ratio, 0.001), so level 2500 sets it to (0.01, 0.001). Any other
            // level is logged and the units stay unchanged.
            if (paramCoodUnitStandard) {
                switch (dstMapLevel) {
                    case 10000:
                        dmDataTo.setCoordUnit(999);
                        dmDataTo.setCoordRatioXY(1.0);
                        dmDataTo.setCoordRatioZ(1.0);
                        Geom2d.setMapTolerance(1.0, 0.001);
                        break;
                    case 5000:
                    case 2500:
                        dmDataTo.setCoordUnit(10);
                        dmDataTo.setCoordRatioXY(0.01);
                        dmDataTo.setCoordRatioZ(0.01);
                        Geom2d.setMapTolerance(0.01, 0.001);
                        break;
                    case 1000:
                    case 500:
                        dmDataTo.setCoordUnit(1);
                        dmDataTo.setCoordRatioXY(0.001);
                        dmDataTo.setCoordRatioZ(0.001);
                        Geom2d.setMapTolerance(0.001, 0.001);
                        break;
                    default:
                        ErrorLog.println("DMFromFolderToFolder11Action::process10 not support mapLevelDst=" + dstMapLevel);
                        break;
                }
            } else if (paramCoodUnitKeep) {
                // 何もしない
            } else {
                // If neither unit option is set, the error is logged and the remaining sheets of
                // this file are not processed.
                ErrorLog.println("DMFromFolderToFolder11Action::process10 unknown coord unit");
                return;
            }

            // 図郭を設定
            Rect2d rect = (Rect2d)rect2dArray.get(i);
            // Separate clones go to setSheetRect and the clip, so neither call can alter the
            // rectangle held in rect2dArray, which changeSheetRect uses later.
            dmDataTo.setSheetRect((Rect2d)rect.clone());
            //   図郭限定
            DMClipAction.clipBySheetRect(dmDataTo, (Rect2d)rect.clone());
            // A sheet that has no elements left after clipping is dropped.
            if (dmDataTo.hasElement()) {
                dmDataTo.getElementCount();
                if (map.containsKey(sheetNumber)) {
                    // For a sheet already collected, the new elements are moved into the existing
                    // DMData and its rectangles are recomputed. The header of the first DMData for
                    // that sheet is kept, and the new clone is discarded.
                    DMData dmDataToPrev = (DMData)map.get(sheetNumber);
                    dmDataToPrev.moveAllElement(dmDataTo);
                    dmDataToPrev.setDataRect3d();  //  dmDataToPrev.getSheetRect()とdmDataPrev.getBoundingBox()を再設定
                } else {
                    // A new sheet stores its number padded to 8 characters, while the map key
                    // stays unpadded.
                    dmDataTo.setSheetNumber(Fmt.pad(8, sheetNumber));
                    // 図郭名を変更
                    String sheetName = StringUtil.getFullString(sheetNumber, false);
                    int nameLength = sheetName.length();
                    if (nameLength < 10) {
                        if (isFromExtendDm) {
                            // 全角1文字分を半角スペース2つで埋める
                            for (int i1=nameLength; i1<10; i1++) {
                                sheetName += "  ";
                            }
                        } else {
                            for (int i1=nameLength; i1<10; i1++) {
                                sheetName += "　";
                            }
                        }
                    } else if (nameLength > 10) {
                        sheetName = sheetName.substring(0, 10);
                    }
                    dmDataTo.setSheetName(sheetName);
                    // 地図情報レベルと座標値単位を変更
                    dmDataTo.changeMapLevel(dstMapLevel);
                    if (paramCoodUnitStandard) {
                        switch (dstMapLevel) {
                            case 10000:
                                dmDataTo.setCoordUnit(999);
                                dmDataTo.setCoordRatioXY(1.0);
                                dmDataTo.setCoordRatioZ(1.0);
                                break;
                            case 5000:
                            case 2500:
                                dmDataTo.setCoordUnit(10);
                                dmDataTo.setCoordRatioXY(0.01);
                                dmDataTo.setCoordRatioZ(0.01);
                                break;
                            case 1000:
                            case 500:
                                dmDataTo.setCoordUnit(1);
                                dmDataTo.setCoordRatioXY(0.001);
                                dmDataTo.setCoordRatioZ(0.001);
                                break;
                            default:
                                ErrorLog.println("DMFromFolderToFolder11Action::process10 not support mapLevelDst=" + dstMapLevel);
                                break;
                        }
                    } else if (paramCoodUnitKeep) {
                        // 何もしない
                    } else {
                        ErrorLog.println("DMFromFolderToFolder11Action::process10 unknown coord unit");
                        return;
                    }
                    // The unclipped list rectangle becomes the sheet rectangle, and setDataRect3d
                    // then recomputes the stored extents.
                    dmDataTo.changeSheetRect(rect);
                    dmDataTo.setDataRect3d();  //  dmDataTo.getSheetRect()とdmDataTo.getBoundingBox()を再設定
                    map.put(sheetNumber, dmDataTo);
                }
                appMediator.updateMemoryStatus();
            }
        }
    }

    /**
     * 各DMDataの隣接図郭を算出
     */
    private void process20(DMData[] dmDataArray) {
        // The union of all sheet rectangles sets the area indexed by RectChecker.
        Rect2d rect2d = new Rect2d();
        for (int i=0; i<dmDataArray.length; i++) {
            rect2d.expand(dmDataArray[i].getSheetRect());
        }

        // RectCheckerに登録
        RectChecker rectChecker = new RectChecker(rect2d, dmDataArray.length);
        for (int i=0; i<dmDataArray.length; i++) {
            Rect2d rectTmp = dmDataArray[i].getSheetRect();
            // Each rectangle is registered with its DMData as source, which process22 reads back
            // through Rect2s.getSource.
            rectChecker.addRect(rectTmp.minX, rectTmp.minY, rectTmp.maxX, rectTmp.maxY, dmDataArray[i]);
        }

        //   各DMDataの接続を算出
        for (int i=0; i<dmDataArray.length; i++) {
            process21(dmDataArray[i], rectChecker);
        }
    }

    /**
     * 各DMDataの接続を算出
     *   周囲8方向の図郭を 1～8 の番号で設定
     */
    private void process21(DMData dmDataArray, RectChecker rectChecker) {
        Rect2d rectTmp = dmDataArray.getSheetRect();
        // Probes one sheet width or height away from the centre in eight directions: 1 is −X+Y, 2
        // is +Y, 3 is +X+Y, 4 is +X, 5 is +X−Y, 6 is −Y, 7 is −X−Y and 8 is −X. For a sheet
        // spanning 0..400 by 0..300 the centre is (200,150), and probe 1 tests (-200,450).
        double cx = (rectTmp.minX + rectTmp.maxX) / 2.0;
        double cy = (rectTmp.minY + rectTmp.maxY) / 2.0;
        double rx = rectTmp.maxX - rectTmp.minX;
        double ry = rectTmp.maxY - rectTmp.minY;
        process22(1, cx - rx, cy + ry, rectChecker, dmDataArray);
        process22(2, cx + 0.0, cy + ry, rectChecker, dmDataArray);
        process22(3, cx + rx, cy + ry, rectChecker, dmDataArray);
        process22(4, cx + rx, cy + 0.0, rectChecker, dmDataArray);
        process22(5, cx + rx, cy - ry, rectChecker, dmDataArray);
        process22(6, cx + 0.0, cy - ry, rectChecker, dmDataArray);
        process22(7, cx - rx, cy - ry, rectChecker, dmDataArray);
        process22(8, cx - rx, cy + 0.0, rectChecker, dmDataArray);
    }

    /**
     * 各DMDataの接続を算出
     */
    private void process22(int topology, double cx, double cy, RectChecker rectChecker, DMData dmData) {
        ArrayList result = new ArrayList();
        // Only sheets produced in this run are indexed, so a neighbour that ended up with no
        // elements counts as missing.
        if (rectChecker.getRectByPoint(cx, cy, result) == 0) {
            // 図幅なし
            String sheetNumber = "";
            // A missing neighbour is stored as 8 spaces, the same width as a padded sheet number.
            for (int i = 0; i < 8; i++) {
                sheetNumber += " ";
            }
            dmData.setNextSheet(topology, sheetNumber);
        } else {
            // If several rectangles contain the point, the first one in the result is used.
            Rect2s tmpRect2s = (Rect2s)result.get(0);
            dmData.setNextSheet(topology, ((DMData)tmpRect2s.getSource()).getSheetNumber());
        }
    }

    /**
     * 保存するKMZを指定したときに処理する
     */
    private void processSaveKml(DMData[] dmDataArray) {
        // 保存するKMZを指定したときに処理する
        String filePath = dmFromFolderToFolder11Dialog.getSaveKml();
        // An empty KML path means no KML or KMZ file is written.
        if (filePath == null || filePath.length() == 0) {
            return;
        }
        // A path that ends in neither kml nor kmz gets ".kml" appended, so "out" becomes "out.kml"
        // while "out.kmz" stays as it is.
        if (!StringUtil.isSameExtension(filePath, "kml") && !StringUtil.isSameExtension(filePath, "kmz")) {
            filePath += ".kml";
        }
        String[] dmNameArray = new String[dmDataArray.length];
        Rect3d[] rect3dArray = new Rect3d[dmDataArray.length];
        for (int i=0; i<dmDataArray.length; i++) {
            // Each entry uses the padded sheet number and the data bounding box, not the sheet
            // rectangle.
            dmNameArray[i] = dmDataArray[i].getSheetNumber();
            rect3dArray[i] = dmDataArray[i].getBoundingBox();
        }
        File kmlFile = new File(filePath);
        // The rectangles are written together with the plane rectangular coordinate system number
        // chosen in the dialog.
        KMLSaveUtil.saveKmlFile(dmNameArray, rect3dArray, dmFromFolderToFolder11Dialog.getCoordSystemNumber(), kmlFile, landReport);
    }

}
