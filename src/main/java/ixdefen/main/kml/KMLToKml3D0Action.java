/*
 * Adds elevations to the points of KML placemarks and saves the results. Elevations are sampled
 * from a grid built from every TIFF file in a chosen folder. The input is either one KML file or
 * every .kml/.kmz file in a folder, and each file can produce a KML file, a point shapefile with
 * an ELEVATION field plus a .prj, or both. processDialog or processDialogForBatch must run first
 * because they create the dialog that the later steps read paths and the coordinate system number
 * from. Control then runs process00 → process01 → process02 → process03 → process04 →
 * processSaveShp. Shared state includes the inherited hasLicense, which marks shapefiles as trial
 * output when false, and measureCanceled, which stops the folder loop.
 */
package ixdefen.main.kml;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.kml.KMLData;
import ixdefen.file.kml.KMLFileFilter;
import ixdefen.file.kml.KMLOpenUtil;
import ixdefen.file.kml.KMLPlacemark;
import ixdefen.file.kml.KMLPoint;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * Menu action built on WelraTroAction; the inherited process00 is the entry point, called after
 * one of the dialog methods has prepared kmlToKml3D0Dialog.
 */
public class KMLToKml3D0Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /**
     * Serves both as the menu label passed to the superclass and as the dialog title.
     */
    private static final String MENU_NAME = "KMLを三次元化(TIFF(標高)を参照)";

    /**
     * Name of the only attribute field in the output shapefile, used both to define the field and
     * to set each record's value.
     */
    private static final String FIELD_NAME_ELEVATION = "ELEVATION";
    /**
     * Three decimals are used both for the elevation text and for the decimal count of the numeric
     * shapefile field, so the two stay consistent.
     */
    private static final int DECIMAL_PLACE_3 = 3;

    /**
     * Created lazily on the first dialog call and then reused; process02 to processSaveShp read
     * from it, so it must be non-null before process00 runs.
     */
    private KMLToKml3D0Dialog kmlToKml3D0Dialog;

    public KMLToKml3D0Action(final boolean isEnable, AppMediator appMediator) {
        super(MENU_NAME, isEnable, appMediator);
    }

    /**
     * ライセンスがあるか否か調べる
     */
    private void processCheckLicense() {

        // hasLicense is only ever set to true here and never reset in this class, so once a
        // license is found it stays set for this action instance.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true; // ライセンスがある
        }
    }

    /**
     * ダイアログを表示し、"実行"ときtrue "キャンセル"ときfalseが返る
     * 
     * @return true "実行" false "キャンセル"
     */
    @Override
    public boolean processDialog() {
        
        // The license is rechecked every time the dialog opens; without one the user is only
        // warned, and processing still goes ahead.
        processCheckLicense();
        if (!hasLicense) {
            appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータを改変します");
        }

        String helpId = Util.getClassName();
        final LandFrame landFrame = appMediator.getLandFrame();
        // The first call builds, packs and centers the dialog; later calls only reinitialize it,
        // so its window position is kept.
        if (kmlToKml3D0Dialog == null) {
            kmlToKml3D0Dialog = new KMLToKml3D0Dialog(MENU_NAME, helpId, null, appMediator);
            kmlToKml3D0Dialog.initialize();
            kmlToKml3D0Dialog.pack();
            kmlToKml3D0Dialog.setLocationToCenter(landFrame);
        } else {
            kmlToKml3D0Dialog.initialize();
        }
        kmlToKml3D0Dialog.setVisible(true);
        // Returns true only when the user confirmed the dialog, which lets the caller go on to
        // process00.
        if (!kmlToKml3D0Dialog.isOK()) {
            return false;
        }
        return true;
    }

    /**
     * バッチ用にiniファイルからダイアログを準備する(表示はしない)
     * 
     * @param fileIni ini file
     * @param reportable 結果報告
     */
    public void processDialogForBatch(File fileIni, Reportable reportable) {
        
        // The batch path shows no warning dialog; a missing license is reported instead by
        // process00 through landReport.
        processCheckLicense();

        String helpId = Util.getClassName();
        final LandFrame landFrame = appMediator.getLandFrame();
        if (kmlToKml3D0Dialog == null) {
            kmlToKml3D0Dialog = new KMLToKml3D0Dialog(MENU_NAME, helpId, fileIni, appMediator);
            kmlToKml3D0Dialog.initialize();
            kmlToKml3D0Dialog.pack();
            kmlToKml3D0Dialog.setLocationToCenter(landFrame);
        } else {
            // The new ini file is loaded before initialize so that the reused dialog takes its
            // settings from that file.
            kmlToKml3D0Dialog.updateIni(true, fileIni);
            kmlToKml3D0Dialog.initialize();
        }
    }

    /**
     * Always returns true, even when processing stops early because a path is missing; such
     * problems surface only as landReport messages.
     */
    @Override
    public boolean process00(final CheckInfo checkInfo, CheckInfo elevCheckInfo, final Rect3d rect3d) {

        /* ライセンスがない */
        if (!hasLicense) {
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }

        /* 処理を開始 */
        process01(checkInfo, elevCheckInfo, rect3d);

        return true;
    }

    /**
     * Only forwards to process02.
     */
    private void process01(final CheckInfo checkInfo, CheckInfo elevCheckInfo, final Rect3d rect3d) {

        /* 処理を開始 */
        process02(checkInfo, elevCheckInfo, rect3d);

    }

    /**
     * Logs the plane rectangular coordinate system number from the dialog before processing
     * starts.
     */
    private void process02(final CheckInfo checkInfo, CheckInfo elevCheckInfo, final Rect3d rect3d) {

        // 平面直角座標系番号を作成する
        int coordSystemNumber = kmlToKml3D0Dialog.getCoordSystemNumber();
        landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);

        /* 処理を開始 */
        process03(checkInfo, elevCheckInfo, rect3d);
    }

    /**
     * Builds the elevation grid once, then sends one KML file or every file in a folder through
     * process04.
     */
    private void process03(final CheckInfo checkInfo, CheckInfo elevCheckInfo, final Rect3d rect3d) {

        /* 標高データを開く */
        String pathTif = kmlToKml3D0Dialog.getOpenTif();

        /* フォルダかファイル */
        final File folderTif = new File(pathTif);
        // A missing TIFF path ends the whole run before any KML is read.
        if (!folderTif.exists()) {
            landReport.report(Reportable.WARNING, folderTif.getAbsolutePath() + "TIFF(標高)ファイルのフォルダがありません");
            return;
        }

        // フォルダから.tifの付いたファイルを選択して返す
        final File[] fileTifArray = TIFFileUtil.listupTifFiles(folderTif, landReport);
        // With no TIFF files there is nothing to sample from, so the run stops.
        if (fileTifArray == null || fileTifArray.length == 0) {
            return;
        }
        landReport.report(Reportable.REPORT, folderTif.getAbsolutePath() + " .tifファイル数=" + Fmt.insertComma(fileTifArray.length));

        // RectGridXYを作成する
        final RectGridXY rectGridXy = TIFElevReadUtil.createRectGridXy(fileTifArray, elevCheckInfo, landReport, false);
        appMediator.showReportLastRow();
        appMediator.updateMemoryStatus();

        /* KMLはフォルダ指定かファイル指定か */
        if (!kmlToKml3D0Dialog.isFileOrFolderFile()) {

            /* KMLファイルのフォルダを開く */
            String openKml = kmlToKml3D0Dialog.getOpenKml();
            final File folderKml = new File(openKml);
            if (!folderKml.exists()) {
                landReport.report(Reportable.WARNING, openKml + " フォルダがありません");
                return;
            }

            // フォルダから.kml,.kmzの付いたファイルを選択して返す
            final File[] fileKmlArray = KMLFileFilter.listupKmlFiles(folderKml, landReport);
            // Only a null result stops the run; an empty array just means the loop below does
            // nothing.
            if (fileKmlArray == null) {
                return;
            }

            // シェープポイントファイルの保存フォルダを開く
            File folderShpPoint = null;
            String saveShpPoint = kmlToKml3D0Dialog.getSaveShpPoint();
            // Both outputs are optional: an empty setting or a missing folder sets that output to
            // null and the run continues, so a file may be processed with neither output written.
            if (saveShpPoint != null && saveShpPoint.length() > 0) {
                folderShpPoint = new File(saveShpPoint);
                if (!folderShpPoint.exists()) {
                    landReport.report(Reportable.WARNING, folderShpPoint.getAbsolutePath() + " 保存するシェープファイルのフォルダがありません");
                    folderShpPoint = null;
                }
            }

            // KML保存フォルダを開く
            File folderKmlSave = null;
            String saveKml = kmlToKml3D0Dialog.getSaveKml();
            if (saveKml != null && saveKml.length() > 0) {
                folderKmlSave = new File(saveKml);
                if (!folderKmlSave.exists()) {
                    landReport.report(Reportable.WARNING, folderKmlSave.getAbsolutePath() + " 保存するkml・kmzのフォルダがありません");
                    folderKmlSave = null;
                }
            }

            // KMLファイルを順に処理する
            for (int i = 0; i < fileKmlArray.length; i++) {

                // ファイル名を作成する
                String bodyname = StringUtil.getBodyName(fileKmlArray[i].getName());
                File fileShpPoint = null;
                if (folderShpPoint != null) {
                    fileShpPoint = new File(folderShpPoint, bodyname + ".shp");
                }
                File fileKmlSave = null;
                if (folderKmlSave != null) {
                    fileKmlSave = new File(folderKmlSave, bodyname + ".kml");
                }
                
                /* 手動か自動か初期化 */
                consecutiveChecked = 0;
                consecutiveConfirm = 0;

                /* KMLの処理を開始 */
                process04(fileKmlArray[i], rectGridXy, fileShpPoint, fileKmlSave, checkInfo, elevCheckInfo, rect3d);
                // Cancellation is checked after each file, and the remaining files are skipped.
                if (measureCanceled) {
                    return;
                }
            }

        } else {

            /* KMLファイルを開く */
            String pathKml = kmlToKml3D0Dialog.getOpenKml();
            final File fileKml = new File(pathKml);
            if (!fileKml.exists()) {
                landReport.report(Reportable.WARNING, pathKml + " ファイルがありません");
                return;
            }

            // ポイントファイルを取得
            String savePtFile = kmlToKml3D0Dialog.getSaveShpPoint();
            File filePtFile = null;
            if (savePtFile != null && savePtFile.length() > 0) {
                // In single-file mode the extension is appended only when it is missing; for
                // example, "out" becomes "out.shp", and a KML name already ending in .kmz is kept
                // as it is.
                if (!StringUtil.isSameExtension(savePtFile, "shp")) {
                    savePtFile += ".shp"; //$NON-NLS-1$
                }
                filePtFile = new File(savePtFile);
            }
            
            // KMLファイルを取得
            String saveKmlFile = kmlToKml3D0Dialog.getSaveKml();
            File fileKmlFile = null;
            if (saveKmlFile != null && saveKmlFile.length() > 0) {
                if (!StringUtil.isSameExtension(saveKmlFile, "kml") && //$NON-NLS-1$
                        !StringUtil.isSameExtension(saveKmlFile, "kmz")) { //$NON-NLS-1$
                    saveKmlFile += ".kml"; //$NON-NLS-1$
                }
                fileKmlFile = new File(saveKmlFile);
            }
            
            /* 手動か自動か初期化 */
            consecutiveChecked = 0;
            consecutiveConfirm = 0;

            /* KMLの処理を開始 */
            process04(fileKml, rectGridXy, filePtFile, fileKmlFile, checkInfo, elevCheckInfo, rect3d);
        }

    }

    /**
     * processing for a KML file
     * 
     * @param fileOpenKml KMLファイル
     * @param rectGridXy RectGridXY
     * @param filePtFile ポイントファイル
     * @param fileKmlFile KMLファイル
     */
    private void process04(final File fileOpenKml, final RectGridXY rectGridXy, final File filePtFile, final File fileKmlFile, final CheckInfo checkInfo, final CheckInfo elevCheckInfo,
            final Rect3d rect3d) {

        // Trace output for the file being processed.
        Chk.wrt("KMLToKml3D0Action::process04 fileOpenKml = " + fileOpenKml.getAbsolutePath());

        // 平面直角座標系番号を作成する
        int coordSystemNumber = kmlToKml3D0Dialog.getCoordSystemNumber();

        // KML形式ファイルからkmlDataを作成する
        KMLData[] kmlData = KMLOpenUtil.createKmlDataFromKml(fileOpenKml, coordSystemNumber, -999.0, landReport);
        // A null result skips only this file; the folder loop goes on to the next one.
        if (kmlData == null) {
            Chk.wrt("KMLToKml3D0Action::process04 kmlData0 is null for " + fileOpenKml.getAbsolutePath());
            return;
        }
        landReport.reportOpen(fileKmlFile);
        Chk.wrt("KMLToKml3D0Action::process04 kmlData.length = " + kmlData.length);

        /* プレイスマークのKMLPointを処理する */
        KMLPlacemark[] place = kmlData[0].getPlacemark();
        if (place == null) {
            landReport.report(Reportable.ATTENTION, fileOpenKml.getAbsolutePath() + " プレイスマークがありません");
            return;
        }
        int countOk = 0;
        int countNg = 0;
        ArrayList<String> elevList = new ArrayList<String>(100000);
        ArrayList<Object> pointList = new ArrayList<Object>(10000);
        for (int i = 0; i < place.length; i++) {
            KMLPoint[] point = place[i].getPoint();
            for (int j = 0; j < point.length; j++) {
                // KML X is longitude and Y is latitude, so the lookup point is built as (lon,
                // lat).
                double lat = point[j].getY();
                double lon = point[j].getX();

                /* RectGridXYから標高値を取得する */
                String elevText;
                Object pointObject;
                Point3d xyz = new Point3d();
                xyz.x = lon;
                xyz.y = lat;
                // On success getAltitude fills xyz.z; on failure z is not used.
                final boolean isGetAltitude = rectGridXy.getAltitude(xyz);
                // Each point adds exactly one entry to both lists (text plus Point3d, or empty
                // text plus Point2d), so index i refers to the same point in both lists across all
                // placemarks. The save methods depend on this pairing.
                if (isGetAltitude) {
                    // The saved KML is built from the two arrays below and not from kmlData, so
                    // the values that matter are the ones placed in the lists.
                    point[j].setElevation(xyz.z);
                    elevText = Fmt.fmt(xyz.z, DECIMAL_PLACE_3);
                    pointObject = xyz;
                    countOk++;
                } else {
                    elevText = "";
                    pointObject = new Point2d(lon, lat);
                    countNg++;
                }
                elevList.add(elevText);
                pointList.add(pointObject);
            }
        }
        Chk.wrt("KMLToKml3D0Action::process04 " + fileOpenKml.getName() + " countOk = " + Fmt.insertComma(countOk));
        Chk.wrt("KMLToKml3D0Action::process04 " + fileOpenKml.getName() + " countNg = " + Fmt.insertComma(countNg));
        landReport.report(Reportable.REPORT, fileOpenKml.getName() + " TIFF(標高)から標高値が取得できたプレイスマークの数 = " + Fmt.insertComma(countOk));
        // The report level changes to 6 when at least one point lacked an elevation and stays at 3
        // when every point was found.
        landReport.report((countNg > 0) ? 6 : 3, fileOpenKml.getName() + " TIFF(標高)から標高値が取得できなかったプレイスマークの数 = " + Fmt.insertComma(countNg));

        // Nothing is saved when the placemarks held no points at all.
        if (countOk > 0 || countNg > 0) {
            String[] elevArray = StringUtil.systemArraycopy(elevList);
            Object[] objectArray = pointList.toArray();
    
            // KMLファイルを保存する
            if (fileKmlFile != null) {
                KMLSaveUtil.saveKmlFile(elevArray, objectArray, coordSystemNumber, fileKmlFile, landReport);
            }
    
            // シェープファイルを保存する
            if (filePtFile != null) {
                processSaveShp(elevArray, objectArray, filePtFile);
            }
        }
    }

    /**
     * ポイントファイルを出力する
     * 
     * @param elevArray 標高値配列
     * @param objectArray 点のオブジェクトの配列(Point2dかPoint3d)
     * @param filePtFile ポイントファイル
     */
    private void processSaveShp(final String[] elevArray, final Object[] objectArray, final File filePtFile) {
        // Writes one shapefile record per point, in the same order as the two arrays.
        final SHPData shpDataPt;
        int type = 11;
        {
            // Defines a single numeric field with length 13 and three decimals; the autocreated
            // and encryption arrays are left at their default zeros.
            String[] fields = new String[1];
            char[] type_fields = new char[1];
            int[] length_fields = new int[1];
            int[] nd_fields = new int[1];
            int[] autocreated = new int[1];
            int[] encryption = new int[1];

            // フィールド格納
            fields[0] = FIELD_NAME_ELEVATION; // "ELEVATION"
            type_fields[0] = 'N';
            length_fields[0] = 13;
            nd_fields[0] = DECIMAL_PLACE_3; // 小数点以下の桁数
            shpDataPt = new SHPData(type,
            /* name */filePtFile.getName(),
            /* fullName */filePtFile.getAbsolutePath(),
            /* fieldName */fields,
            /* fieldType */type_fields,
            /* fieldLength */length_fields,
            /* fieldNd */nd_fields,
            /* autocreated */autocreated,
            /* encryption */encryption,
            /* GisInfoRecord */null);
        }

        /* record and element */
        for (int i = 0; i < objectArray.length; i++) {
            double lon;
            double lat;
            double altitude;

            // 投影座標レコード
            SHPRecord rec;
            {
                rec = shpDataPt.createNewRecord();

                // フィールド値設定
                rec.setAttributeString(FIELD_NAME_ELEVATION, elevArray[i]);

                // 投影座標エレメント
                SHPPoint shpPoint = null;
                // A Point3d carries the sampled elevation as z; a Point2d gets -999.0 as its
                // altitude.
                if (objectArray[i] instanceof Point3d) {
                    Point3d xyz = (Point3d) objectArray[i];
                    lon = xyz.x;
                    lat = xyz.y;
                    altitude = xyz.z;
                    shpPoint = new SHPPoint(lon, lat, altitude, true, true, rec);
                } else if (objectArray[i] instanceof Point2d) {
                    Point2d xy = (Point2d) objectArray[i];
                    lon = xy.x;
                    lat = xy.y;
                    altitude = -999.0;
                    shpPoint = new SHPPoint(lon, lat, altitude, true, true, rec);
                } else {
                    // Any other object is logged and skipped, and the record created for it is
                    // never added.
                    ErrorLog.println("KMLToKml3D0Action::processSaveShp object " + objectArray[i]);
                    continue;
                }
                rec.addElement(shpPoint);
                shpDataPt.addRecord(rec);
                // The record number is set after adding, so it equals the count so far: the third
                // record added gets 3, and numbering stays consecutive even when objects are
                // skipped.
                rec.setRecordNumber(shpDataPt.size());
            }
        }

        /* シェープファイルの書き込み */
        {
            // The summary counts every input object, including any that were skipped above.
            String filledPoint = "ポイント数=" + Fmt.insertComma(objectArray.length);
            // Without a license the shapefile is written in trial form.
            boolean forTrial = !hasLicense; // ライセンスがない(試作)
            final boolean isSuccess = SHPWriteUtil.writeShpFile(shpDataPt, filePtFile, landReport, filledPoint, forTrial);
            /* prj */
            if (isSuccess) {
                int coordSysNum = kmlToKml3D0Dialog.getCoordSystemNumber();
                PRJWriter.writePrjFile(shpDataPt.getFullName(), coordSysNum, landReport);
            }
        }
    }

}
