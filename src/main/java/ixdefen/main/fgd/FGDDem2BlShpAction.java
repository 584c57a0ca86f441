/*
 * Converts elevation-point DEM XML files into point shapefiles with elevation values, searching an
 * input folder, its subfolders and any zip archives inside it. actionPerformed runs on the
 * caller's thread: it settles the license flag, shows the settings dialog, and starts a new thread
 * only when the dialog is confirmed. That thread goes process0 → process1 → process2, then
 * recursively through process3Folder and process3File, or process3Zip for archives, and finally to
 * process4 for each DEM file read. The worker reads its settings from the shared dialog and
 * updates the inherited measure* progress fields, so the dialog must be confirmed before the
 * worker starts.
 */
package ixdefen.main.fgd;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISDem;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point3s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class FGDDem2BlShpAction extends MeasurableAction {
    private static final long serialVersionUID = 1L;

    public static final String MENU_NAME = "XMLをシェープファイル(BL)へ変換";

    /**
     * Built on the first run and reused afterwards, so each later run starts from the same dialog
     * instance and its current settings.
     */
    private FGDDem2BlShpDialog fgdDem2BlShpDialog;
    /**
     * Can only change from false to true in actionPerformed, so once either license check passes
     * it stays true for every later run of this action.
     */
    private boolean hasLicense;
    private AppMediator appMediator;

    /**
     * 標高点データフォーマット[DEM.xml]をBLシェープファイル(標高値あり)に変換する.
     * @param hasLicense ライセンスがあればtrue
     * @param appMediator メディエータ
     */
    public FGDDem2BlShpAction(boolean hasLicense, AppMediator appMediator) {
        super("XMLをシェープファイル(BL)へ変換...");
        this.hasLicense = hasLicense;
        this.appMediator = appMediator;
    }

    public void actionPerformed(ActionEvent e) {
        super.measureInitialize();

        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }

        if (OptOpt.option_ogura_20171119()) {
            hasLicense = true;
        }

        if (!hasLicense) {
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
                return; // 実行しない
            }
        }

        // True exactly when no license was found; it is passed unchanged down to the shapefile
        // writer.
        boolean license80 = ((!hasLicense)? true : false);

        LandFrame landFrame = appMediator.getLandFrame();

        // On the first run the dialog is initialized, packed and centered; later runs only
        // re-initialize it and keep its existing size and position.
        if (fgdDem2BlShpDialog == null) {
            fgdDem2BlShpDialog = new FGDDem2BlShpDialog(MENU_NAME, appMediator);
            fgdDem2BlShpDialog.initialize(); // ダイアログを中央に表示する場合、パックは必須
            fgdDem2BlShpDialog.pack(); // ダイアログを中央に表示する場合、初期化のあとパックは必須
            fgdDem2BlShpDialog.setLocationToCenter(landFrame);
        } else {
            fgdDem2BlShpDialog.initialize();
        }

        fgdDem2BlShpDialog.setVisible(true);
        // isOK is read as soon as setVisible returns, and its result decides whether the
        // conversion runs at all.
        if (!fgdDem2BlShpDialog.isOK()) { // ダイアログでCANCELボタンが押された場合
            return;
        }

        appMediator.popReportPanel(); // レポートパネルを前面へ持ってくる
        appMediator.messageToStatusbar(null);

        // The conversion runs on a new thread, so this method returns straight away.
        spawn(license80);
    }

    /**
     * 標高点データフォーマット[DEM.xml]をBLシェープファイルに変換(別スレッド用)
     */
    private void spawn(final boolean license80) {
        Runnable run = new Runnable() {
            public void run() {
                process0(license80);
            }
        };
        Thread t = new Thread(run);
        t.start();
    }

    /**
     * 標高点データフォーマット[DEM.xml]をBLシェープファイルに変換(別スレッド用 + 別スレッド用)
     */
    private void process0(boolean license80) {
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor = landFrame.getCursor();
        // The previous cursor is saved here and restored in the finally block, whether the run
        // ends normally or with OutOfMemoryError.
        landFrame.setCursor( new Cursor(Cursor.WAIT_CURSOR) );

        try {
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());

			process1(license80, monitorMulti);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();

			// 強制的にガーベージコレクションを動作させる
			System.gc();

			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");

			return;
		} finally {
			landFrame.setCursor(cursor);

	        // Set in finally, so it is set on every exit path, including the out-of-memory return.
	        measureProcessDone = true;
		}
    }

    /**
     * 標高点データフォーマット[DEM.xml]をBLシェープファイルに変換(別スレッド用 + 別スレッド用 + 別スレッド用)
     * @param monitor ストップボタン用モニタ
     */
    private void process1(boolean license80, MonitorMulti monitor) {
        // 処理の開始と終了
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");


        // DEMデータ[DEM.xml]をBLシェープファイルに変換
        CheckInfo checkInfo = new CheckInfo(1000);
        process2(checkInfo, license80, monitor);
        // Checked only after the whole folder walk has returned.
        if (measureCanceled) {
        	landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
        }

        appMediator.updateDraw();
        appMediator.draw2D();

        // 処理の開始と終了
        performance.report(landReport);
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");
        appMediator.showReportLastRow();
    }

    /**
     * DEMデータ[DEM.xml]をBLシェープファイルに変換(別スレッド用 + 別スレッド用 + 別スレッド用)
     */
    private void process2(CheckInfo checkInfo, boolean license80, MonitorMulti monitor) {
        LandReport landReport = appMediator.getLandReport();

        File outputFolder = new File(fgdDem2BlShpDialog.getOutputFolderName());
        // Only the folder's existence is checked; when it is missing, the run stops before any
        // input file is read.
        if (!outputFolder.exists()) {
            landReport.report(Reportable.WARNING, "シェープファイル保存フォルダ" + outputFolder.getAbsolutePath() + "がありません");
            return;
        }

        // Starting progress values; they are reset again for each file and for each DEM point
        // array.
        measureCountAll = 1;
        measureCountCurrent = 0;

        // 選択したフォルダに存在するXMLを繰り返し再帰的に処理
        process3Folder(new File(fgdDem2BlShpDialog.getInputFolderName()), license80);
    }

    /**
     * フォルダに対する再帰処理
     * @param fileFolder フォルダ
     * @param license80 80パイナス起動時はtrue
     */
    private boolean process3Folder(File fileFolder, boolean license80) {
        // listFiles returns null when the path is not a directory or cannot be read. That case,
        // and an empty folder, both count as success with nothing done.
        File[] fileArray = fileFolder.listFiles();
        if (fileArray == null) {
            return true;
        }
        if (fileArray.length == 0) {
            return true;
        }

        boolean result = true;
        // Files and subfolders are handled in the order listFiles returns them. The first false
        // result from any file or subfolder is returned at once, which ends the whole walk.
        for (int i = 0; i < fileArray.length ; i++) {
            if (fileArray[i].isFile()) {
                result = process3File(fileArray[i], license80);
                if (result == false) {
                    return false;
                }
            } else if (fileArray[i].isDirectory()) {
                result = process3Folder(fileArray[i], license80);
                if (result == false) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * ファイルに対する再帰処理
     * @param file XMLファイル
     * @param license80 80パイナス起動時はtrue
     */
    private boolean process3File(File file, boolean license80) {
        String ext = StringUtil.getFileExtension(file.getName());
        // A file with no extension is skipped and the walk goes on.
        if (ext == null) {
            return true;
        }

        JPGISData jpgisData = null;
        if (ext.compareToIgnoreCase("xml") == 0) {
            // XML files whose names fail isDemXml are skipped without a report.
            if (isDemXml(file.getName())) {
                measureString0 = file.getName();
                measureCountAll = 1;
                measureCountCurrent = 0;

                jpgisData = JPGISReadAction.process4(file, null, null, false, -1, new String[] { "標高値", "alti" }, true, false, false, appMediator);
                // A failed read returns false. That result is passed up through every
                // process3Folder level and stops the rest of the walk.
                if (jpgisData == null) {
                    Chk.wrt("FGDDem2BlShpAction::process3File null jpgisData " + file.getName());
                    return false;
                }

                process4(jpgisData, license80);

                // Clears this method's reference to the read data before returning.
                jpgisData = null;
                appMediator.showReportLastRow();
            }
        } else if (ext.compareToIgnoreCase("zip") == 0) {
            if (!process3Zip(file, license80)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Zipファイルに対する再帰処理
     * @param file Zipファイル
     * @param license80 80パイナス起動時はtrue
     */
    private boolean process3Zip(File file, boolean license80) {
        // try-with-resources closes the archive on every path, including the early false returns
        // inside the loop.
        try (ZipFile zipFile = new ZipFile(file)) {
            // The File passed to the reader below joins the archive's parent folder, the body name
            // of the archive and the entry name. The entry data itself comes from zipFile and
            // zipEntry.
            File fileZipFolder = new File(file.getParent(), StringUtil.getBodyName(file.getName()));

            Enumeration<?> enum0 = zipFile.entries();
            while (enum0.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enum0.nextElement();
                // ファイル名で判別
                String name = zipEntry.getName();
                // isDemXml tests the full entry name, including any folder prefix inside the
                // archive. Nested archives are not opened.
                if (isDemXml(name)) {
                    measureString0 = name;
                    measureCountAll = 1;
                    measureCountCurrent = 0;

                    JPGISData jpgisData = JPGISReadAction.process4(new File(fileZipFolder, name), zipFile, zipEntry, false, -1, new String[] { "標高値", "alti" }, true, false, false, appMediator);
                    if (jpgisData != null) {
                        process4(jpgisData, license80);
                        jpgisData = null;
                        appMediator.showReportLastRow();
                    } else {
                        // One unreadable DEM entry abandons the remaining entries of this archive
                        // and, through the false return, the whole walk.
                        return false;
                    }
                }
            }
        } catch (IOException e) {
            // An IOException while opening or reading the archive is logged and returns false,
            // which stops the walk just as a failed entry does.
            ErrorLog.println("FGDDem2BlShpAction::process3Zip IOException " + file.getAbsolutePath());
            return false;
        }

        return true;
    }

    /**
     * 4. 一ファイル分のDEMデータをBLシェープファイルに変換
     * @param jpgisData 読み込んだDEMデータ
     * @param license80 80パイナス起動時はtrue
     */
    private void process4(JPGISData jpgisData, boolean license80) {
        LandReport landReport = appMediator.getLandReport();
        JPGISDem[] jpgisDemArray = jpgisData.getDemArray();
        // No point arrays means no shapefile is created for this file.
        if (jpgisDemArray == null) {
            Chk.wrt("FGDDem2BlShpAction::process4 null jpgisDem");
            return;
        }

        File outputFolder = new File(fgdDem2BlShpDialog.getOutputFolderName());
        SHPData shpData = FGDDem2Util.createShpDataPoint(StringUtil.getBodyName(jpgisData.getFileName()), outputFolder, fgdDem2BlShpDialog.isShpType3(), fgdDem2BlShpDialog.isAttrType(), fgdDem2BlShpDialog.getAttrType(), fgdDem2BlShpDialog.isAttrAlti(), fgdDem2BlShpDialog.getAttrAlti());
        if (shpData == null) {
            Chk.wrt("FGDDem2BlShpAction::process4 null shpData for " + jpgisData.getFileName());
            return;
        }

        // The sea-level and "other" options are read once per input file and apply to all of that
        // file's points.
        boolean seaIgnore = fgdDem2BlShpDialog.isSeaIgnore();  // 海水面は出力しない
        boolean seaZero   = fgdDem2BlShpDialog.isSeaZero();    // 海水面は0で出力する
        boolean sea9999   = fgdDem2BlShpDialog.isSea9999();    // 海水面は-9999で出力する

        fgdDem2BlShpDialog.isEtc9999Output();
        boolean etc9999Zero   = fgdDem2BlShpDialog.isEtc9999Zero();     // その他で -9999 以下の場合は0で出力する
        boolean etc9999Ignore = fgdDem2BlShpDialog.isEtc9999Ignore();   // その他で -9999 以下の場合は出力しない

        // Each counter is local, so counts are per input file and are reported for that file only.
        int countGround = 0; // 出力しなかった点数(地表面かつZ=-9999以下)
        int countInland = 0; // 出力しなかった点数(内水面かつZ=-9999以下)
        int countETC = 0; // 出力しなかった点数(その他かつZ=-9999以下)
        int countETC0 = 0; // 0で出力した点数(その他かつZ=-9999以下)

        measureString0 = shpData.getFileName();

        for (int i = 0; i < jpgisDemArray.length ; i++) {
            Point3s[] point = jpgisDemArray[i].getPoint();
            if (point != null) {
                // Each DEM point array resets the progress total to its own length, so the
                // progress restarts for every array.
                measureCountAll = point.length;

                for (int j = 0; j < point.length ; j++) {
                    measureCountCurrent = j;

                    if (point[j] == null) {
                        continue;
                    }

                    // The elevation is copied to a local, so the changes below affect only the
                    // written value and never the Point3s.
                    double pointZ = point[j].z;
                    String source = (String) point[j].getSource();

                    // DEM構成点種別ごとに標高値の扱いを決める
                    if (source != null) {
                        // Example: a ground-surface point with z = -9999.5 fails the test,
                        // increments countGround and is not written. A point at z = 12.3 falls
                        // through and is written as is.
                        if (source.compareTo("地表面") == 0) {
                            if (pointZ <= -9999) {
                                countGround++;
                                continue;
                            }
                        } else if (source.compareTo("海水面") == 0) {
                            if (seaIgnore) {
                                continue;
                            }
                            if (seaZero) {
                                pointZ = 0;
                            } else if (sea9999) {
                                pointZ = -9999;
                            }
                        } else if (source.contains("内水面")) {
                            if (pointZ <= -9999) {
                                Chk.wrt("FGDDem2BlShpAction::process4 inside water type=[" + source + "] coordZ=" + pointZ);
                                countInland++;
                                continue;
                            }
                        } else if (source.compareTo("その他") == 0 && pointZ <= -9999) {
                            if (etc9999Zero) {
                                pointZ = 0;
                                countETC0++;
                            } else if (etc9999Ignore) {
                                countETC++;
                                continue;
                            }
                        }
                    }

                    // x and y go through unchanged; only the elevation may differ from the source
                    // point.
                    FGDDem2Util.addPointToShpData(
                            point[j].x, point[j].y, pointZ,
                            fgdDem2BlShpDialog.isAttrType(), (String) point[j].getSource(),
                            fgdDem2BlShpDialog.isAttrAlti(), shpData,
                            landReport);

                }
            }
        }

        // When no shape was added, nothing is written and none of the counts for this file are
        // reported.
        if (shpData.hasAliveShape()) {
            Chk.wrt("FGDDem2BlShpAction::process4 license80=" + license80);

            // The ground and inland counts are reported only when they are above zero.
            if (countGround > 0) {
                landReport.report(Reportable.ATTENTION, "DEM構成点種別が[地表面]かつ標高値が-9999m以下で出力しなかった点数=" + countGround);
            }
            if (countInland > 0) {
                landReport.report(Reportable.REPORT, "DEM構成点種別が[内水面]かつ標高値が-9999m以下で出力しなかった点数=" + countInland);
            }
            SHPWriteUtil.writeShpPoint(shpData.getFullName(), shpData, 0, -1, false, landReport, license80);

            // The "other" counts are reported after the write, whenever their option is on, even
            // when the count is zero.
            if (etc9999Zero) {
                landReport.report(Reportable.REPORT, "DEM構成点種別が[その他]かつ標高値が-9999m以下を[0.00]で出力した点数=" + countETC0);
            }
            if (etc9999Ignore) {
                landReport.report(Reportable.REPORT, "DEM構成点種別が[その他]かつ標高値が-9999m以下で出力しなかった点数=" + countETC);
            }
        }

        appMediator.showReportLastRow();
    }

    /**
     *[DEM.xml] ファイル名が「FG-JPS-02VD01-FGlv-52362185-0039-DEM.xml」の場合は true
     */
    private boolean isDemXml(String fileName) {

        if (fileName.indexOf("FG-JPS-") != 0) {
            // Requiring at least 21 characters keeps the substring calls below within the string's
            // bounds.
            if (fileName.length() < 21) {
                return false;
            }
            if (!StringUtil.isIntegerNumber(fileName.substring(7, 11))) {
                return false;
            }
            if (!StringUtil.isIntegerNumber(fileName.substring(12, 14))) {
                return false;
            }
            return true;
        }

        if (fileName.indexOf("FG-GML-") != 0) {
            if (fileName.length() < 21) {
                return false;
            }
            if (!StringUtil.isIntegerNumber(fileName.substring(7, 11))) {
                return false;
            }
            if (!StringUtil.isIntegerNumber(fileName.substring(12, 14))) {
                return false;
            }

            Chk.wrt("FGDDem2BlShpAction::isDemXml is GML ... return true");
            return true;
        }

        return false;
    }

    /**
     *[DEM.xml] ファイル名が「FG-JPS-02VD01-FGlv-52362185-0039-DEM.xml」の場合は true
     */
    private boolean isDemXml_BACKUP(String fileName) {

        if (fileName.indexOf("FG-JPS-") != 0) {
            return false;
        }
        if (fileName.length() < 21) {
            return false;
        }
        if (!StringUtil.isIntegerNumber(fileName.substring(7, 11))) {
            return false;
        }
        if (!StringUtil.isIntegerNumber(fileName.substring(12, 14))) {
            return false;
        }
        return true;
    }

}
