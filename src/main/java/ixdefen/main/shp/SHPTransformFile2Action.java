/*
 * Batch-applies a rotation about a chosen centre, with optional shift to that centre, to every
 * .shp file in a folder, writing the results to an output folder and optionally one CSV of new
 * coordinates per file. processDialog gathers and checks the folders, then process00 runs
 * process01, which calls process02 to loop over the files, process03 to read each file and open
 * its CSV, and process04Point or process04Poly to move the vertices and write the file. The dialog
 * is kept in a field so the later steps can read its centre, angle and folder settings. process01
 * then refreshes the scene's map rectangle and reference coordinate.
 */
package ixdefen.main.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action whose dialog must have been shown and accepted through processDialog before
 * process00 runs, because every later step reads its settings from shpTransformFile2Dialog.
 */
public class SHPTransformFile2Action extends WelraTroAction{
    private static final long serialVersionUID = 1L;
    
    private static final String MENU_NAME = "シェープファイル座標変換2";
    
    /**
     * Number of decimals used for coordinates in the CSV output; the report lines use 4 instead.
     */
    private static final int DECIMAL_PLACE = 3;
    
    /**
     * Created on the first processDialog call and reused afterwards, so it also carries the
     * parameters from the dialog to the processing steps.
     */
    private SHPTransformFile2Dialog shpTransformFile2Dialog = null;
    
    /**
     * コンストラクタ
     * @param appMediator
     */
    public SHPTransformFile2Action(AppMediator appMediator) {
        super(MENU_NAME, appMediator);
    }

    /**
     * Shows the dialog and checks only the input folder; the output folders and the presence of
     * .shp files are checked later in process02. Returns false when the dialog is cancelled or the
     * input is unusable.
     */
    @Override
    public boolean processDialog() {
        LandFrame landFrame = appMediator.getLandFrame();
        // The first call builds, sizes and centres the dialog; later calls only re-run initialize
        // so the same window is shown again.
        if (shpTransformFile2Dialog == null) {
            shpTransformFile2Dialog = new SHPTransformFile2Dialog(MENU_NAME, appMediator);
            shpTransformFile2Dialog.initialize();
            shpTransformFile2Dialog.pack();
            shpTransformFile2Dialog.setLocationToCenter(landFrame);
        }else {
            shpTransformFile2Dialog.initialize();
        }
        shpTransformFile2Dialog.show();
        // Stops here when the dialog did not end with OK; no folders are checked in that case.
        if (shpTransformFile2Dialog.isOK() == false) {
            return false;
        }
        
        String openShp = shpTransformFile2Dialog.getOpenShp();
        if (openShp == null || openShp.length() == 0) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return false;
        }
        File file = new File(openShp);
        if (file.exists() == false) {
            appMediator.showWarningDialog("フォルダ[" + openShp + "]がありません");
            return false;
        }
        if (file.isDirectory() == false) {
            appMediator.showWarningDialog("フォルダ[" + openShp + "]はフォルダではありません");
            return false;
        }
        // listFiles can return null on an I/O error, so null is treated the same as an empty
        // folder.
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            appMediator.showWarningDialog("フォルダ[" + openShp + "]にファイルがありません");
            return false;
        }
        
        return true;
    }

    /**
     * Always reports success; cancellation and per-file problems are only written to the report,
     * not returned.
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo opeInfo, Rect3d modifyArea,GeoStateEdit stateEdit) {
        process01(checkInfo, opeInfo, modifyArea);
        return true;
    }
    
    /**
     * 処理1
     * @param checkInfo (I) チェック情報
     * @param opeInfo (I) 修正ログ
     * @param modifyArea (O) 修正箇所領域
     */
    private void process01(CheckInfo checkInfo, CheckInfo opeInfo, Rect3d modifyArea) {
        // 修正箇所初期化
        modifyArea.minZ = -999.0;
        modifyArea.maxZ = -999.0;

        // 処理2: ダイアログで指定されたシェープファイルを選択して変換処理を行う
        process02(checkInfo, opeInfo, modifyArea);
        
        // measureCanceled is read after the loop, so a cancel mid-run reports the stop but skips
        // adding the modified area to the scene.
        if (measureCanceled) {
            landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
        }else {
            // The modified area becomes the map rectangle only when there is no total data box
            // yet, and the reference coordinate then moves to the scene centre.
            if (appMediator.getTotalDataBox() == null) {
                TrunkScene trunkScene = appMediator.getTrunkScene();
                if (trunkScene != null) {
                    trunkScene.addMapRectangle(modifyArea, false);
                    Point3d refCoord = trunkScene.getCenter();
                    if (refCoord != null) {
                        appMediator.updateRefCoord(refCoord, 0, 0);
                    }
                }
            }
        }
        
        // Runs whether or not the job was cancelled; if the scene still has no centre, it falls
        // back to the total data box. The reference coordinate may therefore be updated a second
        // time with the same centre.
        TrunkScene trunkScene = appMediator.getTrunkScene();
        if (trunkScene != null) {
            Point3d refCoord = trunkScene.getCenter();
            if (refCoord == null) {
                Rect3d rect = appMediator.getTotalDataBox();
                if (rect != null) {
                    trunkScene.addMapRectangle(rect, false);
                    refCoord = trunkScene.getCenter();
                }
            }
            if (refCoord != null) {
                appMediator.updateRefCoord(refCoord, 0, 0);
            }
        }
    }
    
    /**
     * 処理2: ダイアログで指定されたシェープファイルを選択して変換処理を行う
     * @param checkInfo (I) 検査情報
     * @param opeInfo (I) 修正ログ
     * @param modifyRect (O) 修正領域
     */
    private void process02(CheckInfo checkInfo, CheckInfo opeInfo, Rect3d modifyRect) {
        // シェープファイルを選択する
        String openShp = shpTransformFile2Dialog.getOpenShp();
        // Only .shp files found by SHPUtil are processed; other files that passed the check in
        // processDialog are ignored here.
        File[] files = SHPUtil.listupShpFiles(new File(openShp), landReport);
        if (files == null || files.length == 0) {
            appMediator.showWarningDialog("フォルダ[" + openShp + "]に.shpファイルがありません");
            return;
        }

        String strSaveShpFile = shpTransformFile2Dialog.getSaveShp();
        File saveShpFolder = new File(strSaveShpFile);
        // The output folder is only tested for existence, not for being a directory.
        if (saveShpFolder.exists() == false) {
            appMediator.showWarningDialog("フォルダ[" + saveShpFolder + "]がありません");
            return;
        }
        // An empty or null CSV setting leaves saveCsvFolder null, which turns CSV output off for
        // every file.
        File saveCsvFolder = null;
        String strSaveCsvFolder = shpTransformFile2Dialog.getSaveCsv();
        if (strSaveCsvFolder != null && strSaveCsvFolder.length() > 0) {
            saveCsvFolder = new File(strSaveCsvFolder);
            if (saveCsvFolder.exists() == false) {
                appMediator.showWarningDialog("フォルダ[" + saveCsvFolder + "]がありません");
                return;
            }
        }
        
        // 連続チェックのカウンタを初期化する
        consecutiveChecked = 0;
        consecutiveConfirm = 0;
        // Progress uses a zero-based index against the file count, while the message is one-based;
        // for the second of 5 files named roads.shp, the count is 1 and the message is "2 / 5
        // roads.shp".
        measureCountAll = files.length;

        // シェープファイルを一つずつ処理する
        for (int i = 0; i < files.length; i++) {
            // Cancellation is checked only between files, so the file in progress is always
            // finished and written.
            if (measureCanceled) {
                break;
            }
            // 測定カウント
            measureCountCurrent = i;
            // 測定メッセージ
            measureString0 = (i + 1) + " / " + files.length + " " + files[i].getName();
            // 処理3: 座標変換処理を行う
            process03(files[i], saveShpFolder, saveCsvFolder, checkInfo, modifyRect);
            
            landReport.showLastRow();
        }
    }
    
    /**
     * 処理3: 座標変換処理を行う
     * @param shpFile インプットシェープファイル
     * @param folderName 保存するフォルダ名(outputfolder)
     * @param csvFolder CSV出力フォルダ
     * @param checkInfo 検査情報
     * @param modifyRect 変更データ領域
     */
    private void process03(File shpFile, File folderName, File csvFolder, CheckInfo checkInfo, Rect3d modifyRect) {
        // A null result from the reader skips the file without any extra warning here; the loop in
        // process02 moves on to the next file.
        landReport.report(Reportable.SEPARATOR, null);
        landReport.report(Reportable.REPORT, shpFile.getName() + "...");
        
        // シェープファイルを読み込む
        SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
        if (shpData == null) {
            return;
        }
        
        PrintStream ps = null;
        // CSV出力
        if (csvFolder != null) {
            // The CSV goes into the CSV folder, named with StringUtil.getBodyName of the shapefile
            // name plus .csv, and an existing file of that name is overwritten.
            String bodyName = StringUtil.getBodyName(shpFile.getName());
            File file = new File(csvFolder, bodyName + ".csv");
            try {
                // ファイルを開く
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                ps = new PrintStream(bufferedOutputStream);
            } catch (FileNotFoundException e) {
                // If the CSV cannot be opened, ps stays null and the shapefile is still converted
                // and written, only without CSV output.
                landReport.report(Reportable.WARNING, "ファイル" + file.getAbsolutePath() + "を開くことができません");
            } catch (IOException e) {
                landReport.report(Reportable.WARNING, "ファイル" + file.getAbsolutePath() + "の書き出しで何らかの問題が発生しました");
            }
        }

        // シェープ種別ごとに変換を行う
        if (shpData.isPoly()) {
            process04Poly(shpData, folderName, ps, checkInfo, modifyRect);
        }else if (shpData.isPoint()) {
            process04Point(shpData, folderName, ps, checkInfo, modifyRect);
        } else {
            landReport.report(Reportable.WARNING, "未対応のシェープタイプ=" + shpData.getShapeType() + "です");
        }
        
        // close flushes the BufferedOutputStream; without it the last buffered CSV rows would
        // never reach the file.
        if (ps != null) {
            // メモリーに貯めたデータをファイルに書き込む
            ps.close();
        }
    }
    
    /**
     * Moves every alive point of every alive record, then writes the whole SHPData to the output
     * folder under its own file name. With no alive records it returns false without a report
     * line, unlike process04Poly.
     */
    private boolean process04Point(SHPData shpData, File folderName,
            PrintStream ps, CheckInfo checkInfo, Rect3d modifyRect) {
        SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
        if (shpRecords == null || shpRecords.length == 0) {
            return false;
        }
        // ダイアログからパラメータを取得する
        double xOrg = shpTransformFile2Dialog.getCenterX();
        double yOrg = shpTransformFile2Dialog.getCenterY();
        double angleDegree = shpTransformFile2Dialog.getAngleDegree();
        boolean bMoveToOrigin = shpTransformFile2Dialog.isMoveToOrigin();
        
        // 角度
        double angleRadian = Math.toRadians(angleDegree);
        double cos = Math.cos(angleRadian);
        double sin = Math.sin(angleRadian);
        
        // Z座標のある3Dシェーブかのチェック
        boolean is3D = shpData.has3DElem();
        // statistics
        double minx = Double.POSITIVE_INFINITY;
        double miny = Double.POSITIVE_INFINITY;
        double maxx = Double.NEGATIVE_INFINITY;
        double maxy = Double.NEGATIVE_INFINITY;
        
        int nPoints = 0;

        // 項目を一つずつ処理する
        for (int i = 0; i < shpRecords.length; i++) {
            SHPPoint[] shpPoints = shpRecords[i].getShpPointAlive();
            if (shpPoints == null) {
                continue;
            }
            for (int j = 0; j < shpPoints.length; j++) {
                // 座標
                double x = shpPoints[j].getCoordX();
                double y = shpPoints[j].getCoordY();
                double z = shpPoints[j].getCoordZ();
                
                // 座標変換
                double x0, y0;
                // 原点からの距離
                double xRef = x - xOrg;
                double yRef = y - yOrg;
                // Each point is translated so the centre is at zero, rotated counterclockwise,
                // then shifted back unless move-to-origin is set. For centre (100,200), angle 90
                // and point (110,200): xRef=10, yRef=0, giving x0≈0, y0=10, so the result is
                // (100,210), or (0,10) with move-to-origin.
                x0 = xRef;
                y0 = yRef;
                
                // An angle of exactly 0 skips the rotation, so the result is a pure translation
                // with no rounding from cos and sin.
                if (angleDegree != 0) {
                    x0 = xRef * cos - yRef * sin;
                    y0 = xRef * sin + yRef * cos;
                }
                
                double xNew = x0;
                double yNew = y0;
                if (bMoveToOrigin == false) {
                    xNew = x0 + xOrg;
                    yNew = y0 + yOrg;
                }
                // 領域範囲
                minx = xNew < minx? xNew: minx;
                miny = yNew < miny? yNew: miny;
                maxx = xNew > maxx? xNew: maxx;
                maxy = yNew > maxy? yNew: maxy;
                
                // 変更
                shpPoints[j].setXY(xNew, yNew, false);
                
                if (ps != null) {
                    // print on file
                    String strx = Fmt.fmt(xNew, DECIMAL_PLACE);
                    String stry = Fmt.fmt(yNew, DECIMAL_PLACE);
                    String strz = Fmt.fmt(z, DECIMAL_PLACE);
                    // Rows are written northing first, as y,x or y,x,z.
                    if (is3D) {
                        ps.println(stry + "," + strx + "," + strz);
                    }else {
                        ps.println(stry + "," + strx);
                    }
                }
                
                nPoints++;
            }
        }
        // West/east are the X minimum and maximum and south/north the Y ones, taken from the new
        // coordinates.
        landReport.report(Reportable.REPORT, shpData.getFileName() + " 変換したXY座標の数=" + nPoints);
        landReport.report(Reportable.REPORT, shpData.getFileName() + " 新しい範囲　西=" + Fmt.fmt(minx, 4));
        landReport.report(Reportable.REPORT, shpData.getFileName() + " 新しい範囲　東=" + Fmt.fmt(maxx, 4));
        landReport.report(Reportable.REPORT, shpData.getFileName() + " 新しい範囲　南=" + Fmt.fmt(miny, 4));
        landReport.report(Reportable.REPORT, shpData.getFileName() + " 新しい範囲　北=" + Fmt.fmt(maxy, 4));
        
        // 領域拡張
        modifyRect.expand(shpData.getBoundingBox());
        
        // シェープファイルを書き出す
        return SHPWriteUtil.writeShpPoint(new File(folderName, shpData.getFileName()).getAbsolutePath(), shpData, 0, -1, false, landReport, false);
    }
    
    /**
     * Same transformation as process04Point, applied to each vertex of each alive polyline part of
     * each alive record. An empty file is reported as a warning and stopped before anything is
     * written.
     */
    private boolean process04Poly(SHPData shpData, File folderName,
            PrintStream ps, CheckInfo checkInfo, Rect3d modifyRect) {
        SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
        if (shpRecords == null || shpRecords.length == 0) {
            // SHP has no record
            landReport.report(Reportable.WARNING, shpData.getFileName() + "にはレコードがありません");
            landReport.report(Reportable.WARNING, shpData.getFileName() + "の変換を中止します");
            return false;
        }
        
        // ダイアログからパラメータを取得する
        double xOrg = shpTransformFile2Dialog.getCenterX();
        double yOrg = shpTransformFile2Dialog.getCenterY();
        double angleDegree = shpTransformFile2Dialog.getAngleDegree();
        boolean bMoveToOrigin = shpTransformFile2Dialog.isMoveToOrigin();
        
        // 角度
        double angleRadian = Math.toRadians(angleDegree);
        double cos = Math.cos(angleRadian);
        double sin = Math.sin(angleRadian);
        
        // Z座標のある3Dシェーブかのチェック
        boolean is3D = shpData.has3DElem();
        // statistics
        double minx = Double.POSITIVE_INFINITY;
        double miny = Double.POSITIVE_INFINITY;
        double maxx = Double.NEGATIVE_INFINITY;
        double maxy = Double.NEGATIVE_INFINITY;
        
        int nPoints = 0;
        
        for (int i = 0; i < shpRecords.length; i++) {
            SHPPolyline[] polylinesAlive = shpRecords[i].getShpPolylineAlive();
            if (polylinesAlive == null) {
                continue;
            }
            
            for (int iParts = 0; iParts < polylinesAlive.length; iParts++) {
                // Only the first getCount() entries of the coordinate arrays are treated as
                // vertices of that part.
                int nVerts = polylinesAlive[iParts].getCount();
                
                double[] xArray = polylinesAlive[iParts].getX();
                double[] yArray = polylinesAlive[iParts].getY();
                double[] zArray = polylinesAlive[iParts].getZ();
                
                for (int iVert = 0; iVert < nVerts; iVert++) {
                    double x = xArray[iVert];
                    double y = yArray[iVert];
                    // Z is read for every vertex, even for 2D files, though it is only printed
                    // when is3D is true.
                    double z = zArray[iVert];
                    
                    double x0, y0;
                    // 原点からの距離
                    double xRef = x - xOrg;
                    double yRef = y - yOrg;
                    
                    x0 = xRef;
                    y0 = yRef;
                    if (angleDegree != 0) {
                        x0 = xRef * cos -  yRef * sin;
                        y0 = xRef * sin +  yRef * cos;
                    }
                    
                    double xNew = x0;
                    double yNew = y0;
                    if (bMoveToOrigin == false) {
                        xNew = x0 + xOrg;
                        yNew = y0 + yOrg;
                    }
                    
                    // statistics
                    minx = xNew < minx? xNew: minx;
                    miny = yNew < miny? yNew: miny;
                    maxx = xNew > maxx? xNew: maxx;
                    maxy = yNew > maxy? yNew: maxy;
                    
                    // Vertices are updated in place by index, so the arrays from getX and getY are
                    // not written back separately.
                    polylinesAlive[iParts].setXY(iVert, xNew, yNew);
                    if (ps != null) {
                        // print on file
                        String strx = Fmt.fmt(xNew, DECIMAL_PLACE);
                        String stry = Fmt.fmt(yNew, DECIMAL_PLACE);
                        String strz = Fmt.fmt(z, DECIMAL_PLACE);
                        if (is3D) {
                            ps.println(stry + "," + strx + "," + strz);
                        }else {
                            ps.println(stry + "," + strx);
                        }
                    }
                    
                    nPoints++;
                }
            }
        }
        landReport.report(Reportable.REPORT, shpData.getFileName() + " 変換したXY座標の数=" + nPoints);
        landReport.report(Reportable.REPORT, shpData.getFileName() + " 新しい範囲　西=" + Fmt.fmt(minx, 4));
        landReport.report(Reportable.REPORT, shpData.getFileName() + " 新しい範囲　東=" + Fmt.fmt(maxx, 4));
        landReport.report(Reportable.REPORT, shpData.getFileName() + " 新しい範囲　南=" + Fmt.fmt(miny, 4));
        landReport.report(Reportable.REPORT, shpData.getFileName() + " 新しい範囲　北=" + Fmt.fmt(maxy, 4));
        
        // 修正領域を拡大する
        modifyRect.expand(shpData.getBoundingBox());
        // Written with the same arguments as the point case; an error in writing is seen only
        // through the returned flag and landReport.
        return SHPWriteUtil.writeShpPoly(new File(folderName, shpData.getFileName()).getAbsolutePath(),
                shpData, 0, -1, false, landReport, false);
    }

}
