/*
 * For each span row of a CSV file (a name, start and end coordinates, an extension length, a
 * rectangle width and an image height), builds a rectangle of the given width around the line from
 * start to end, extended past both ends. It renders an axis-aligned image covering that
 * rectangle's bounding box by sampling every input image whose world-file extent overlaps it, and
 * counts white and non-white pixels. The dialog is set up by processDialog or
 * processDialogForBatch and must exist before process00 runs, because process01, process21 and the
 * save steps read their paths and extensions from it. process00 then leads through process01 (path
 * checks, CSV read), process02 (image list), process10 (image extents) and process20/process21
 * (one output image plus world file per row). processSaveCsv and processSaveShp then write the
 * pixel statistics and the line and rectangle geometry that process21 left in each row object.
 */
package ixdefen.main.image;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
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
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 平面写真作成処理。
 */
public class ImageToPowerLineImage0Action extends WelraTroAction {
    
    //** serialVersionUID *********************************************************
    private static final long serialVersionUID = 1L;
    
    //** 定数 *********************************************************************
    
    // アクションの名称。
    private static final String MENU_NAME = "平面写真作成(回転なし)";
    
    /**
     * Opaque white in ARGB, used both to pre-fill the output and to classify sampled pixels: only
     * a value exactly equal to it counts as white, so near-white pixels are counted as colour.
     */
    private static final int RBG_BACKGROUND = 0xFFFFFFFF;
    
    //** 変数 *********************************************************************
    
    // ダイアログ。
    private ImageToPowerLineImage0Dialog imageToPowerLineImage0Dialog;
    
    /**
     * Registers the action under MENU_NAME with the given enabled state.
     */
    public ImageToPowerLineImage0Action(boolean enabled, AppMediator appMediator) {
        super(MENU_NAME, enabled, appMediator);
    }
    
    /**
     * Only ever sets hasLicense to true, and never back to false, so a value of true left by an
     * earlier call stays as it is.
     */
    private void processCheckLicense() {
        
        if (OptOpt.optionAerotech()) {
            hasLicense = true;
        }
        
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }
    
    //** WelraTroActionの実装 ****************************************************
    
    /**
     * ダイアログ。
     */
    @Override
    public boolean processDialog() {
        
        // ライセンスを確認。
        processCheckLicense();
        
        // Without a license the user may still continue; the flag is later passed to
        // ImageTrial.drawStringTrial and to the shapefile writer.
        if (hasLicense == false) {
            String message = "ライセンスが設定されていないので、一部の画像が保存されません";
            boolean ok = appMediator.showConfirmDialog(MENU_NAME, message);
            if (ok == false) {
                return false;
            }
        }
        
        // The dialog is built, packed and centred only on first use; later calls just re-run
        // initialize on the same instance, which keeps its window position.
        String classNameFolder = Util.getClassName();
        LandFrame frame = appMediator.getLandFrame();
        if (imageToPowerLineImage0Dialog == null) {
            imageToPowerLineImage0Dialog = new ImageToPowerLineImage0Dialog(MENU_NAME, classNameFolder, null, appMediator);
            imageToPowerLineImage0Dialog.initialize();
            imageToPowerLineImage0Dialog.pack();
            imageToPowerLineImage0Dialog.setLocationToCenter(frame);
        } else {
            imageToPowerLineImage0Dialog.initialize();
        }
        
        imageToPowerLineImage0Dialog.setVisible(true);
        boolean ok = imageToPowerLineImage0Dialog.isOK();
        if (ok == false) {
            return false;
        }
        
        String stringOpenImage = imageToPowerLineImage0Dialog.getOpenImage();
        // Checks only that a path was entered and exists; it is not checked here that the path is
        // a directory, although the listing in process02 treats it as one.
        if (stringOpenImage == null || stringOpenImage.length() == 0) {
            appMediator.showWarningDialog("入力ファイルが指定されていません");
            return false;
        }
        
        File availableOpenImage = new File(stringOpenImage);
        if (availableOpenImage.exists() == false) {
            // フォルダが存在するはず。
            appMediator.showWarningDialog("入力フォルダ[" + availableOpenImage + "]がありません");
            return false;
        }
        
        String stringSaveImage = imageToPowerLineImage0Dialog.getSaveImage();
        if (stringSaveImage == null || stringSaveImage.length() == 0) {
            appMediator.showWarningDialog("出力ファイルが指定されていません");
            return false;
        }
        
        File availableSaveImage = new File(stringSaveImage);
        if (availableSaveImage.exists() == false) {
            // フォルダが存在するはず。
            appMediator.showWarningDialog("出力フォルダ[" + availableSaveImage + "]がありません");
            return false;
        }
        
        return true;
    }
    
    /**
     * ダイアログを一括処理で使うパラメータだけで実行する。
     */
    public void processDialogForBatch(File parentSourceFolder, Reportable settingTarget) {
        
        // ライセンスを確認。
        processCheckLicense();
        
        // Same lazy creation as processDialog but without showing the dialog or validating paths;
        // process01 repeats the path checks and reports problems to landReport instead.
        String classNameFolder = Util.getClassName();
        LandFrame frame = appMediator.getLandFrame();
        if (imageToPowerLineImage0Dialog == null) {
            imageToPowerLineImage0Dialog = new ImageToPowerLineImage0Dialog(MENU_NAME, classNameFolder, parentSourceFolder, appMediator);
            imageToPowerLineImage0Dialog.initialize();
            imageToPowerLineImage0Dialog.pack();
            imageToPowerLineImage0Dialog.setLocationToCenter(frame);
        } else {
            // An existing dialog is handed the batch source folder through updateIni before
            // initialize, where a new dialog receives it through its constructor.
            imageToPowerLineImage0Dialog.updateIni(true, parentSourceFolder);
            imageToPowerLineImage0Dialog.initialize();
        }
    }
    
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
        
        // The output is planar, so the Z range is flattened to 0 before process10 widens the XY
        // range with the image extents.
        rect3d.minZ = 0;
        rect3d.maxZ = 0;
        
        // Returns true even when process01 stops early; those failures appear only as warnings in
        // landReport.
        process01(checkInfo, confirmInfo, rect3d);
        return true;
    }
    
    private void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
        
        if (hasLicense == false) {
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }
        
        // The span CSV is read first, so a missing or empty CSV stops the run before any image
        // folder is examined.
        DataSetOpenCsv[] dataSetOpenCsv = processOpenCsv();
        if (dataSetOpenCsv == null) {
            return;
        }
        
        String stringOpenImage = imageToPowerLineImage0Dialog.getOpenImage();
        if (stringOpenImage == null || stringOpenImage.length() == 0) {
            landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
            return;
        }
        
        File inputImage = new File(stringOpenImage);
        if (inputImage.exists() == false) {
            // フォルダが存在するはず。
            landReport.report(Reportable.WARNING, stringOpenImage + " ファイルがありません");
            return;
        }
        
        // An output folder is required here: an empty entry leaves outputImage null and stops with
        // a warning, just like a folder that does not exist.
        File outputImage = null;
        String stringSaveImage = imageToPowerLineImage0Dialog.getSaveImage();
        if (stringSaveImage != null && stringSaveImage.length() > 0) {
            outputImage = new File(stringSaveImage);
            if (outputImage.exists() == false) {
                landReport.report(Reportable.WARNING, outputImage + " フォルダがありません");
                return;
            }
        }
        if (outputImage == null) {
            landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
            return;
        }
        
        landReport.report(Reportable.REPORT, "画像の入力フォルダ " + inputImage.getAbsolutePath());
        landReport.report(Reportable.REPORT, "画像の出力フォルダ " + outputImage.getAbsolutePath());
        
        process02(dataSetOpenCsv, inputImage, outputImage, checkInfo, confirmInfo, rect3d);
        
        appMediator.showReportLastRow();
    }
    
    private void process02(DataSetOpenCsv[] dataSetOpenCsv, File inputImage, File outputImage,
            CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
        
        // 入力画像フォルダ内にあるイメージファイルを配列にして取得したい。
        String extentionOpenImage = imageToPowerLineImage0Dialog.getFileExtensionOpen();
        // Only files with the extension chosen in the dialog are taken; a null result stops the
        // run, while an empty array would go on and produce all-white images.
        File[] file = ImageFileUtil.listupImageFiles(extentionOpenImage, inputImage, landReport);
        if (file == null) {
            landReport.report(Reportable.WARNING, inputImage.getAbsolutePath() + "に、" + extentionOpenImage + "がありません");
            return;
        }
        
        // A null result means at least one image had no usable world file, and then nothing is
        // rendered or saved.
        DataSetOpenImage[] dataSetOpenImage = process10(file, checkInfo, rect3d);
        if (dataSetOpenImage == null) {
            return;
        }
        
        // This must run before both save steps, because it fills countColor and
        // polyline2dDiagonalRectangle, which processSaveCsv and processSaveShp read.
        process20(dataSetOpenCsv, dataSetOpenImage, outputImage, checkInfo, confirmInfo);
        
        // csvファイルを保存。
        processSaveCsv(dataSetOpenCsv);
        
        // shpファイルを保存。
        processSaveShp(dataSetOpenCsv);
    }
    
    // **************************************************************************
    
    // サブルーチン ***************************************************************
    
    // プレフィクス process10 画像のプレ読み込み。
    
    private DataSetOpenImage[] process10(File[] fileOpen, CheckInfo checkInfo, Rect3d rect3d) {
        // Each image's extent comes from its world file; the result is all or nothing, since one
        // failure returns null for the whole array.
        DataSetOpenImage[] dataSetOpenImage = new DataSetOpenImage[fileOpen.length];
        for (int i = 0; i < fileOpen.length; ++i) {
            Rect2d rect2dTfw = null;
            
            // 入力イメージのワールドファイル。
            String fileNameTfw = TFWDataUtil.getWorldFileName(fileOpen[i].getAbsolutePath());
            // rect2dTfw stays null if there is no world-file name, the file is missing, reading
            // fails or no rectangle can be derived from it.
            if (fileNameTfw != null) {
                File fileTfw = new File(fileNameTfw);
                if (fileTfw.exists()) {
                    TFWData tfwData = new TFWData();
                    boolean ok = tfwData.readWorldFile(fileNameTfw, landReport);
                    if (ok) {
                        rect2dTfw = tfwData.getWorldRectangle(fileOpen[i]);
                    }
                }
            }
            
            if (rect2dTfw == null) {
                // 必須のワールドファイル、またはその計算結果が無い。
                landReport.report(Reportable.WARNING, fileOpen[i].getAbsolutePath() + "の範囲が取得できません");
                return null;
            }
            
            // ログ用
            double w = rect2dTfw.maxX - rect2dTfw.minX;
            // Width and height are in world units, and the log labels them as metres; checkInfo
            // entries are numbered from 1.
            double h = rect2dTfw.maxY - rect2dTfw.minY;
            String string0 = "入力画像 " + fileOpen[i].getName();
            String string1 = string0 + " 幅=" + Fmt.fmt(w, 3) + "m 高さ=" + Fmt.fmt(h, 3) + "m";
            Polyline3d p3d = rect2dTfw.createPolyline3d();
            checkInfo.addInfo(i + 1, string1, p3d, rect2dTfw.createPoint3d(), p3d);
            
            landReport.reportOpen(fileOpen[i], string1);
            dataSetOpenImage[i] = new DataSetOpenImage(fileOpen[i], rect2dTfw);
            
            // rect3d grows to the union of all image extents, which process00 passes back to the
            // caller.
            rect3d.expand(rect2dTfw);
        }
        return dataSetOpenImage;
    }
    
    // プレフィクス process20 平面写真作成。
    
    private void process20(DataSetOpenCsv[] dataSetOpenCsv, DataSetOpenImage[] dataSetOpenImage, File outputImage,
            CheckInfo checkInfo, CheckInfo confirmInfo) {
        
        // The check numbering restarts for every run, while consecutiveConfirm is not reset here
        // and keeps counting from its previous value.
        consecutiveChecked = 0;
        measureCountAll = dataSetOpenCsv.length;
        
        for (int i = 0; i < dataSetOpenCsv.length; ++i) {
            // These inherited fields hold the current row index, the total and a "k / n name"
            // label for each row in turn.
            measureCountCurrent = i;
            measureString0 = (i + 1) + " / " + dataSetOpenCsv.length + " " + dataSetOpenCsv[i].stringName;
            process21(dataSetOpenCsv[i], dataSetOpenImage, outputImage, checkInfo, confirmInfo);
        }
    }
    
    private void process21(DataSetOpenCsv dataSetOpenCsv, DataSetOpenImage[] dataSetOpenImage, File outputImage,
            CheckInfo checkInfo, CheckInfo confirmInfo) {
        
        // The angle is in radians, despite its name. Example: start (0,0) and end (30,40) give
        // length 50 and angle atan2(40,30) ≈ 0.927 rad (53.13°).
        double w0 = dataSetOpenCsv.termX - dataSetOpenCsv.initX;
        double h0 = dataSetOpenCsv.termY - dataSetOpenCsv.initY;
        double length = Math.sqrt(w0 * w0 + h0 * h0);
        double degree = Math.atan2(h0, w0);
        
        // ラインはx軸を右に一致させる。
        Rect2d rect2dLine = new Rect2d();
        // The local rectangle lies along +x with the start point at the origin. With length 50,
        // lengthExpand 5 and rectangleWidth 20 it spans x 0..60 and y 0..20.
        rect2dLine.minX = 0;
        rect2dLine.minY = 0;
        rect2dLine.maxX = length + dataSetOpenCsv.lengthExpand * 2;
        rect2dLine.maxY = dataSetOpenCsv.rectangleWidth;
        
        // トリムとか。
        Rect2d rect2dTrim = (Rect2d) rect2dLine.clone();
        // Shifting by (-lengthExpand, -width/2) centres it on the line and extends it past both
        // ends: in the example, x -5..55 and y -10..10.
        rect2dTrim.translate(-dataSetOpenCsv.lengthExpand, -dataSetOpenCsv.rectangleWidth / 2);
        
        // z軸回転。
        Polyline2d polyline2dRotate = rect2dTrim.createPolyline2d();
        // Rotation by the line angle followed by translation to the start point places the
        // rectangle over the real span, and the result is kept on the row for the shapefile.
        polyline2dRotate.rotate(degree);
        polyline2dRotate.translate(dataSetOpenCsv.initX, dataSetOpenCsv.initY);
        
        dataSetOpenCsv.polyline2dDiagonalRectangle = (Polyline2d) polyline2dRotate.clone();
        
        // 外接長方形。
        Rect2d rect2dCircum = new Rect2d();
        // The axis-aligned bounding box of the rotated rectangle becomes the world extent of the
        // output image and of its world file.
        rect2dCircum.expand(polyline2dRotate);
        
        // 平面写真の作成。画素を塗りつぶす。
        int width = dataSetOpenCsv.imageWidth;
        // The pixel size comes from DataSetOpenCsv.initialize, which derives it from the same
        // length and angle.
        int height = dataSetOpenCsv.imageHeight;
        BufferedImage bufferedImageOut = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        
        // スクリーン画素から座標へ。
        double xpt0 = 0;
        // Three pixel-to-world point pairs define the affine map: pixel (0,0) to (minX,minY),
        // (width,0) to (maxX,minY) and (0,height) to (minX,maxY).
        double ypt0 = 0;
        double xcc0 = rect2dCircum.minX;
        double ycc0 = rect2dCircum.minY;
        
        double xpt1 = width;
        double ypt1 = 0;
        double xcc1 = rect2dCircum.maxX;
        double ycc1 = rect2dCircum.minY;
        
        double xpt2 = 0;
        double ypt2 = height;
        double xcc2 = rect2dCircum.minX;
        double ycc2 = rect2dCircum.maxY;
        double[][] affine = Geom2d.getMatrix(xpt0, ypt0, xpt1, ypt1, xpt2, ypt2, xcc0, ycc0, xcc1, ycc1, xcc2, ycc2);
        
        double maxY = rect2dLine.maxY;
        double minY = rect2dLine.minY;
        double maxX = rect2dLine.maxX;
        double minX = rect2dLine.minX;
        
        int xs, ys;
        
        for (ys = 0; ys < height; ++ys) {
            for (xs = 0; xs < width; ++xs) {
                bufferedImageOut.setRGB(xs, ys, RBG_BACKGROUND);
            }
        }
        
        // Reused output buffer for each transformed pixel centre.
        double[] dest = new double[2];
        
        // インデックス iで、各ラスターをループ。
        int[] rgb = new int[1];
        // Marks pixels already written by an earlier input image. When a later overlapping image
        // overwrites such a pixel, its previous white or colour count is undone first, so each
        // pixel is counted once.
        boolean[] counted = new boolean[width * height];
        for (int i = 0; i < dataSetOpenImage.length; ++i) {
            Polyline3d p = dataSetOpenImage[i].rect2dImage.createPolyline3d();
            // Images whose extent does not intersect the rotated rectangle are skipped without
            // being loaded.
            if (Area2Util.getIntersection(polyline2dRotate.size(), polyline2dRotate.getX(),
                    polyline2dRotate.getY(), p.size(), p.getX(), p.getY()) == null) {
                // ラインと同じ領域ではない読み込み画像である。
                continue;
            }
            
            // 初読み込み。読み込み画像が単一のときは読み込みをループの外に出すとよいが。
            dataSetOpenImage[i].readImage();
            
            // A failed read leaves bufferedImage null, and that image then contributes nothing.
            if (dataSetOpenImage[i].bufferedImage != null) {
                
                for (ys = 0; ys < height; ++ys) {
                    for (xs = 0; xs < width; ++xs) {
                        
                        // 画素の中心から。
                        Geom2d.transform(affine, xs + 0.5, height - ys - 0.5, dest);
                        
                        // Pixel rows are flipped (height - ys - 0.5) so row 0 maps near maxY. For
                        // pixels outside the rotated rectangle, countOther grows once per
                        // overlapping image pass, not once per pixel.
                        if (Geom2d.isInsideCross(dest[0], dest[1], dataSetOpenCsv.polyline2dDiagonalRectangle.size(),
                                dataSetOpenCsv.polyline2dDiagonalRectangle.getX(),
                                dataSetOpenCsv.polyline2dDiagonalRectangle.getY(), true) == false) {
                            // 画素が長方形の外。
                            ++dataSetOpenCsv.countOther;
                            continue;
                        }
                        
                        // Pixels inside the rectangle that no image covers stay white and are
                        // counted in neither countWhite nor countColor.
                        boolean inside = dataSetOpenImage[i].getRgb(dest[0], dest[1], rgb);
                        
                        if (inside) {
                            int index = ys * width + xs;
                            if (counted[index]) {
                                // Example of the undo: a pixel coloured by image 1 and then found
                                // white in image 2 takes countColor from 1 to 0 and countWhite
                                // from 0 to 1.
                                if (bufferedImageOut.getRGB(xs, ys) == RBG_BACKGROUND) {
                                    --dataSetOpenCsv.countWhite;
                                } else {
                                    --dataSetOpenCsv.countColor;
                                }
                            }
                            counted[index] = true;
                            bufferedImageOut.setRGB(xs, ys, rgb[0]);
                            if (rgb[0] == RBG_BACKGROUND) {
                                ++dataSetOpenCsv.countWhite;
                            } else {
                                ++dataSetOpenCsv.countColor;
                            }
                        }
                    }
                }
                
                // 解放。
                dataSetOpenImage[i].freeImage();
            }
        }

        // Debug traces of the final counts for this row.
        Chk.wrt("ImageToPowerLineImage0Action::process21 dataSetOpenCsv.countColor = " + dataSetOpenCsv.countColor);
        Chk.wrt("ImageToPowerLineImage0Action::process21 dataSetOpenCsv.countWhite = " + dataSetOpenCsv.countWhite);
        
        // ログ用
        if (checkInfo != null) {
            // 初点をログしておく。
            Polyline3d p3d = polyline2dRotate.createPolyline3d(-999.0);
            // The rotated rectangle is logged with Z = -999, anchored at its first point.
            Point3d point3d = p3d.getFirstPoint();
            ++consecutiveChecked;
            checkInfo.addInfo(consecutiveChecked, dataSetOpenCsv.stringName, p3d, point3d, p3d);
        }
        
        // ログ用
        if (confirmInfo != null) {
            // The confirm entry records the bounding box together with the pixel size of the
            // output image.
            Polyline3d p3d = rect2dCircum.createPolyline3d();
            Point3d pt3d = rect2dCircum.createPoint3d();
            ++consecutiveConfirm;
            confirmInfo.addInfo(consecutiveConfirm, dataSetOpenCsv.stringName + " サイズ " + width + "×" + height, p3d, pt3d, p3d);
        }
        
        // トライアル時の描画。
        ImageTrial.drawStringTrial(bufferedImageOut, hasLicense);
        
        // ファイルを出力。
        String extensionSave = imageToPowerLineImage0Dialog.getFileExtensionSave();
        // The output name is the span name plus the save extension in the output folder, so
        // duplicate span names overwrite earlier images.
        File fileSave = new File(outputImage, dataSetOpenCsv.stringName + "." + extensionSave);
        boolean ok = ImageUtil.saveImageFile(bufferedImageOut, fileSave, landReport);
        // The world file is written only when the image was saved, but reportSave is called either
        // way.
        if (ok) {
            TFWDataUtil.writeWorldFile(fileSave, rect2dCircum, width, height, landReport);
        }
        landReport.reportSave(fileSave, "サイズ " + width + "×" + height);
        
        // Called once per row, so the report view follows progress span by span.
        appMediator.showReportLastRow();
    }
    
    /**
     * 共通CSV読み込み。
     */
    final DataSetOpenCsv[] processOpenCsv() {
        
        String stringOpenCsv = imageToPowerLineImage0Dialog.getOpenCsv();
        if (stringOpenCsv == null || stringOpenCsv.length() == 0) {
            landReport.report(Reportable.WARNING, "出力指定のCSVファイルが指定されていません");
            return null;
        }
        
        File fileOpenCsv = new File(stringOpenCsv);
        if (fileOpenCsv.exists() == false) {
            landReport.report(Reportable.WARNING, "出力指定のCSVファイル「" + stringOpenCsv + "」がありません");
            return null;
        }
        
        // csvを読み込み。
        CSVData csvData = CSVData.readCsvFile(fileOpenCsv, landReport);
        // A null result means the reader has failed and presumably already reported it; nothing
        // more is logged here.
        if (csvData == null) {
            return null;
        }
        
        int size = csvData.getRowCount();
        ArrayList<DataSetOpenCsv> arrayList = new ArrayList<>(size);
        
        for (int i = 0; i < size; ++i) {
            // Rows with fewer than 8 fields are skipped silently; extra fields are ignored.
            String[] strings = csvData.getString(i);
            
            // 要素数が足りないとき。
            if (strings == null || strings.length < 8) {
                // この行は処理しない。
                continue;
            }
            
            DataSetOpenCsv dataSetOpenCsv = new DataSetOpenCsv();
            dataSetOpenCsv.stringName = strings[0];
            // Coordinates are read in Y-then-X order: field 1 is initY, field 2 initX, field 3
            // termY and field 4 termX.
            dataSetOpenCsv.initX = StringUtil.parseDouble(strings[2]);
            dataSetOpenCsv.initY = StringUtil.parseDouble(strings[1]);
            dataSetOpenCsv.termX = StringUtil.parseDouble(strings[4]);
            dataSetOpenCsv.termY = StringUtil.parseDouble(strings[3]);
            dataSetOpenCsv.lengthExpand = StringUtil.parseDouble(strings[5]);
            dataSetOpenCsv.rectangleWidth = StringUtil.parseDouble(strings[6]);
            dataSetOpenCsv.imageHeightCsv = StringUtil.parseInt(strings[7]);
            
            // initialize fixes the output pixel size from these values, so all fields must be set
            // before it is called.
            dataSetOpenCsv.initialize();
            
            arrayList.add(dataSetOpenCsv);
        }
        
        // If no row qualified, null is returned and the run stops in process01.
        if (arrayList.isEmpty()) {
            landReport.report(Reportable.WARNING, "出力指定のCSVファイル「" + stringOpenCsv + "」に有効なデータがありません");
            return null;
        }
        
        // Copies the list into a typed array, one element at a time through arraycopy.
        Object[] objects = arrayList.toArray();
        DataSetOpenCsv[] dataSetOpenCsv = new DataSetOpenCsv[objects.length];
        System.arraycopy(objects, 0, dataSetOpenCsv, 0, objects.length);
        return dataSetOpenCsv;
    }
    
    private void processSaveCsv(DataSetOpenCsv[] dataSetOpenCsv) {
        
        // The summary CSV is optional; an empty path skips it without any message.
        String stringSaveCsv = imageToPowerLineImage0Dialog.getSaveCsv();
        if (stringSaveCsv == null || stringSaveCsv.length() == 0) {
            return;
        }
        
        // 拡張子を確認。
        if (StringUtil.isSameExtension(stringSaveCsv, "csv") == false) {
            stringSaveCsv += ".csv";
        }
        
        // 画素数と比率を出力。
        File outFile = new File(stringSaveCsv);
        // ".csv" is appended when the extension differs, so "out.txt" becomes "out.txt.csv".
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(outFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            PrintStream p = new PrintStream(bos);
            
            // ヘッダ。
            p.println("径間名称,白以外の画素数,全画素数,白以外の画素数の％");
            
            // Each line holds the name, countColor, the total pixels of the written image and the
            // percentage to one decimal. Example: 260×300 = 78000 pixels with countColor 19500
            // gives 25.0.
            for (int i = 0; i < dataSetOpenCsv.length; ++i) {
                // Total pixels are those of the written image, width times height. The product
                // is computed as int and then widened to long.
                long image = dataSetOpenCsv[i].imageWidth * dataSetOpenCsv[i].imageHeight;
                // The total includes the bounding-box area outside the rotated rectangle, so the
                // percentage is relative to the whole image, not to the rectangle.
                double ratio = (double) dataSetOpenCsv[i].countColor / (double) image;
                p.println(dataSetOpenCsv[i].stringName + "," + dataSetOpenCsv[i].countColor + "," + image + "," + Fmt.fmt(ratio * 100, 1));
            }
            
            p.close();
            landReport.reportSave(outFile, "データの行数=" + dataSetOpenCsv.length);
            
        } catch (FileNotFoundException e) {
            // A path that cannot be opened for writing is reported and no file is produced.
            landReport.report(Reportable.WARNING, outFile.getAbsolutePath() + "を保存のため開くことができません");
        } catch (IOException e) {
            landReport.report(Reportable.WARNING, outFile.getAbsolutePath() + "保存でエラーが発生しました");
        }
    }
    
    private void processSaveShp(DataSetOpenCsv[] dataSetOpenCsv) {
        
        // Shapefile output is optional and skipped when no path is given.
        String stringSaveShp = imageToPowerLineImage0Dialog.getSaveShp();
        if (stringSaveShp == null || stringSaveShp.length() == 0) {
            return;
        }
        
        // 拡張子を確認。
        if (StringUtil.isSameExtension(stringSaveShp, "shp") == false) {
            stringSaveShp += ".shp";
        }
        
        File shpFile = new File(stringSaveShp);
        
        String[] fieldName = new String[1];
        char[] fieldType = new char[1];
        int[] fieldLength = new int[1];
        int[] fieldDigit = new int[1];
        int[] beginColumnAscii = null;
        int[] beginColumnTableV6 = null;
        int index = 0;
        
        // One character attribute field, 254 characters wide, holds the span name.
        fieldName[index] = "径間名称";
        fieldType[index] = 'C';
        fieldLength[index] = 254;
        fieldDigit[index] = 0;
        
        // Field starting columns are passed as null.
        SHPData shpData = new SHPData(3, shpFile.getName(), shpFile.getAbsolutePath(),
                fieldName, fieldType, fieldLength, fieldDigit, beginColumnAscii, beginColumnTableV6, landReport);
        
        shpData.setEditable();
        
        for (int i = 0; i < dataSetOpenCsv.length; ++i) {
            SHPRecord shpRecord = shpData.createNewRecord();
            shpRecord.setAttributeString(0, dataSetOpenCsv[i].stringName);
            
            // ポリライン。
            Polyline3d polyline3d = new Polyline3d(2);
            // Zは不要。0と-999。
            polyline3d.add(dataSetOpenCsv[i].initX, dataSetOpenCsv[i].initY, 0);
            // Each record has two parts: the start-to-end line, with Z 0 and -999, and the rotated
            // rectangle outline from process21.
            polyline3d.add(dataSetOpenCsv[i].termX, dataSetOpenCsv[i].termY, -999.0);
            SHPPolyline shpPolyline = new SHPPolyline(polyline3d, true, false, shpRecord);
            shpRecord.addElement(shpPolyline);
            
            // 長方形。
            Polyline3d rect3d = dataSetOpenCsv[i].polyline2dDiagonalRectangle.createPolyline3d(-999.0);
            // This part depends on process21 having run for every row; otherwise
            // polyline2dDiagonalRectangle would be null.
            shpPolyline = new SHPPolyline(rect3d, true, false, shpRecord);
            shpRecord.addElement(shpPolyline);
            
            // 追加。
            shpData.addRecord(shpRecord);
        }
        
        // The inverse of the license flag is passed to the writer.
        boolean noLicense = !hasLicense;
        SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, landReport, noLicense);
    }
    
    // **************************************************************************
    
    //** 内部型 *******************************************************************
    
    private class DataSetOpenImage implements Comparable {
        
        /**
         * One input raster: its file, its world extent from the world file, and pixel data that is
         * loaded only while in use.
         */
        File fileOpenImage;
        Rect2d rect2dImage; // 世界の実寸関係。
        BufferedImage bufferedImage = null;
        
        DataSetOpenImage(File fileOpenImage, Rect2d rect2dImage) {
            this.fileOpenImage = fileOpenImage;
            this.rect2dImage = rect2dImage;
        }
        
        void readImage() {
            // A repeated call is a no-op that is only traced, so an image already loaded is not
            // read twice.
            if (bufferedImage != null) {
                Chk.wrt("ImageToPowerLineImage0Action::DataSetOpenImage::readImage already");
                return;
            }
            // On failure the error is logged and bufferedImage stays null, which the caller
            // checks.
            bufferedImage = ImageUtil.readImageFile(fileOpenImage, landReport);
            if (bufferedImage == null) {
                ErrorLog.println("ImageToPowerLineImage0Action::DataSetOpenImage::readImage fail read " + fileOpenImage.getAbsolutePath());
                return;
            }
            appMediator.updateMemoryStatus();
        }
        
        void freeImage() {
            // Dropping the reference and requesting a collection frees memory between rows; the
            // image is read again for every later row that overlaps it.
            if (bufferedImage == null) {
                Chk.wrt("ImageToPowerLineImage0Action::DataSetOpenImage::freeImage already null");
                return;
            }
            bufferedImage = null;
            System.gc();
            appMediator.updateMemoryStatus();
        }
        
        /**
         * Returns false when no image is loaded or the world point falls outside the extent;
         * otherwise it writes the nearest pixel's ARGB value into rgb[0].
         */
        boolean getRgb(double xcc, double ycc, int[] rgb) {
            
            if (bufferedImage == null) {
                Chk.wrt("ImageToPowerLineImage0Action::DataSetOpenImage::getRgb null bufferedImage");
                return false;
            }
            
            // 実数画像領域からの相対距離。
            double xrel = (xcc - rect2dImage.minX) / (rect2dImage.maxX - rect2dImage.minX);
            // Relative position within the extent, from 0 to 1 inside it.
            double yrel = (ycc - rect2dImage.minY) / (rect2dImage.maxY - rect2dImage.minY);
            
            if (xrel < 0 || 1 < xrel) {
                return false;
            }
            
            if (yrel < 0 || 1 < yrel) {
                return false;
            }
            
            int width = bufferedImage.getWidth();
            int height = bufferedImage.getHeight();
            
            // Rows run downward, so y is taken from 1 - yrel. Example: extent x 100..200 and y
            // 0..50 on a 1000×500 image maps (150,40) to xrel 0.5 and yrel 0.8, giving pixel
            // (500,100).
            int x0 = (int) (width * xrel);
            int y0 = (int) (height * (1 - yrel));
            
            // xrel or yrel exactly 1 yields an index equal to the width or height, which these
            // checks reject.
            if (x0 < 0 || width <= x0) {
                return false;
            }
            
            if (y0 < 0 || height <= y0) {
                return false;
            }
            
            rgb[0] = bufferedImage.getRGB(x0, y0);
            return true;
        }
        
        /**
         * comparableの実装。
         */
        @Override
        public int compareTo(Object object) {
            // Orders images by file name only; the cast fails for any other type.
            DataSetOpenImage dataSetOpenImage = (DataSetOpenImage) object;
            return this.fileOpenImage.getName().compareTo(dataSetOpenImage.fileOpenImage.getName());
        }
    }
    
    // CSVの径間データ。
    private class DataSetOpenCsv {
        
        // 入力データ。CSVの列番号。
        String stringName; // 1
        /**
         * The trailing numbers are 1-based CSV field numbers, which is why X and Y appear swapped.
         */
        double initX; // 3
        double initY; // 2
        double termX; // 5
        double termY; // 4
        double lengthExpand; // 6
        double rectangleWidth; // 7
        int imageHeightCsv; // 8
        
        /**
         * Set by process21; it holds the rotated, extended rectangle in world coordinates.
         */
        Polyline2d polyline2dDiagonalRectangle;
        int imageWidth;
        int imageHeight;
        
        // この集合画像の統計。0で初期化。
        int countColor = 0;
        /**
         * Counts accumulate over all input images for this span and are reset only when a new
         * object is created, that is, on each CSV read.
         */
        int countWhite = 0;
        int countOther = 0;
        
        void initialize() {
            
            // Sizes the output image so the rotated rectangle keeps one scale along and across the
            // line, and fits the image to its bounding box.
            double w = termX - initX;
            double h = termY - initY;
            double degree = Math.atan2(h, w);
            Chk.wrt("ImageToPowerLineImage0Action::DataSetOpenCsv::inititalize degree = " + Math.toDegrees(degree));
            
            double length = Math.sqrt(w * w + h * h) + lengthExpand * 2;
            
            // 幅を求める。
            int imageHeightPlan = imageHeightCsv;
            // Width follows the length-to-width ratio, so rectangleWidth must be positive.
            // Example: length 50 + 2×5 = 60, width 20 and height 100 give 300 pixels.
            int imageWidthPlan = (int) (imageHeightCsv * length / rectangleWidth);
            Chk.wrt("ImageToPowerLineImage0Action::DataSetOpenCsv::inititalize imageHeightCsv = " + imageHeightCsv);
            Chk.wrt("ImageToPowerLineImage0Action::DataSetOpenCsv::inititalize imageWidthCsv = " + imageWidthPlan);
            
            // 外接長方形の幅と高さを計算。
            int rectangleWidthImage = (int) (Math.abs(imageWidthPlan * Math.cos(degree)) + Math.abs(imageHeightPlan * Math.sin(degree)));
            // Bounding box of a w×h rectangle rotated by the angle. With cos 0.6 and sin 0.8:
            // width = 300×0.6 + 100×0.8 = 260 and height = 300×0.8 + 100×0.6 = 300.
            int rectangleHeightImage = (int) (Math.abs(imageWidthPlan * Math.sin(degree)) + Math.abs(imageHeightPlan * Math.cos(degree)));
            Chk.wrt("ImageToPowerLineImage0Action::DataSetOpenCsv::inititalize rectangleWidthImage = " + rectangleWidthImage);
            Chk.wrt("ImageToPowerLineImage0Action::DataSetOpenCsv::inititalize rectangleHeightImage = " + rectangleHeightImage);
            
            // Truncation to int means the pixel size along x and along y can differ slightly.
            imageWidth = rectangleWidthImage;
            imageHeight = rectangleHeightImage;
        }
    }
    // **************************************************************************
}
