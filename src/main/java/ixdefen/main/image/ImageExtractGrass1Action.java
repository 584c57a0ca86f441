/*
 * Reads every TIFF found in a chosen folder and, per image, optionally writes twelve hue-band
 * images, one image keeping only green-hue pixels (hue 90 to 180 degrees), and a polygon shapefile
 * outlining the green areas. processDialog validates the input folder, then process00 hands off to
 * process01, which loops over the files and updates the inherited progress fields while process02
 * runs whichever outputs have a save folder set. The shapefile path runs process30 (hue filter
 * plus neighbour cleanup), then process31 (pixel centres to world coordinates, boundary tracing,
 * area filter, simplification, hole grouping), then process32 (writing records). The dialog field
 * is the shared state: process01 and process31 read paths and the minimum dot count from it, so
 * processDialog must have created it first.
 */
package ixdefen.main.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetPathUtil;
import ixdefen.net.NetWork;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 画像を色相別に分ける処理
 * processDialog()            対話モード処理
 * process00(,,)              バッチ処理
 * process02()                １画像ずつ処理する分岐
 * process10()                画像を色相に従って分ける処理
 * process20()                画像から緑地部分の抽出
 * process30()                緑地部分からシェープファイルを作成処理
 * process31()                シェープファイルを作成処理
 * process32()                包含関係も調査してシェープファイルを作成処理
 */
public class ImageExtractGrass1Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "色相別にファイルを分ける";

    /**
     * 360 / 12 gives 30-degree hue bands; the output file names in process10 hard-code 30, so the
     * two must be changed together.
     */
    private static final int DIVIDE_FILE_COUNT = 12;
    private static final double HUE_DEGREE_PITCH = 30.0;

    // 緑地とみなすHueの範囲（90～180度）
    private static final double HEU_GREEN_DEGREE_MIN = 90;
    /**
     * Both bounds are inclusive and are used by process20, process30 and process31, so a hue of
     * exactly 90.0 or 180.0 counts as green.
     */
    private static final double HEU_GREEN_DEGREE_MAX = 180;

    /**
     * Created on the first processDialog call and reused afterwards; the batch methods read their
     * folder paths and minimum dot count from it.
     */
    private ImageExtractGrass1Dialog imageExtractGrass1Dialog;
 
    // コンストラクタ
    public ImageExtractGrass1Action(AppMediator aMediator) {
        super(MENU_NAME, aMediator);
    }    
    
    // 実行前ダイアログ表示
    @Override
    public boolean processDialog() {
        super.measureInitialize();
        LandFrame landFrame = appMediator.getLandFrame();
        // Only the first call builds, packs and centres the dialog; later calls just re-run
        // initialize on the same instance.
        if (imageExtractGrass1Dialog == null) {
            imageExtractGrass1Dialog = new ImageExtractGrass1Dialog(MENU_NAME, appMediator);
            imageExtractGrass1Dialog.initialize();
            imageExtractGrass1Dialog.pack();
            imageExtractGrass1Dialog.setLocationToCenter(landFrame); // ダイアログをフレームの中央に配置
        } else {
            imageExtractGrass1Dialog.initialize();
        }
        imageExtractGrass1Dialog.setVisible(true);

        // OK以外でダイアログを閉じた場合
        if (!imageExtractGrass1Dialog.isOK()) {
            return false;            
        }

        // 入力フォルダチェック
        String openTif = imageExtractGrass1Dialog.getOpenTif();
        // An empty path is treated the same as no path.
        if (openTif == null || openTif.length()==0) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return false;
        }

        File openTifFolder = new File(openTif);
        if (openTifFolder.exists() == false) {
            appMediator.showWarningDialog("フォルダ[" + openTif + "]がありません");
            return false;
        }

        if (openTifFolder.isDirectory() == false) {
            appMediator.showWarningDialog("フォルダ[" + openTif + "]はフォルダではありません");
            return false;
        }

        // listFiles returns null on an I/O error; an empty folder is also rejected here. Filtering
        // down to TIFF files happens later in process01.
        File[] tifFiles = openTifFolder.listFiles();
        if (tifFiles==null || tifFiles.length==0) {
            appMediator.showWarningDialog("フォルダ[" + openTif + "]にファイルがありません");
            return false;
        }

        return true;
    } 
    
    // バッチ処理判定
    @Override
    public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d workRect3d) {
        // Always reports success; problems with individual files only appear as messages in
        // landReport.
        process01(checkInfo0, checkInfo1, workRect3d);
        return true; // 処理成功
    }

    // バッチ処理本体
    private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d workRect3d) {
        // 適用するルール設定
        landReport.report(Reportable.REPORT, "HSV色空間で色相(Hue)の角度別に作成する画像数=" + DIVIDE_FILE_COUNT);
        landReport.report(Reportable.REPORT, "HSV色空間で参照する色相(Hue)の角度 開始角=" + HEU_GREEN_DEGREE_MIN);
        landReport.report(Reportable.REPORT, "HSV色空間で参照する色相(Hue)の角度 終了角=" + HEU_GREEN_DEGREE_MAX);

        // 入力フォルダチェック
        String openTif = imageExtractGrass1Dialog.getOpenTif();
        // A null list ends the batch without touching any output folder.
        File[] tifFiles = TIFFileUtil.listupTifFiles(new File(openTif), landReport);
        if (tifFiles == null) {
            return;
        }

        // 保存フォルダ
        File saveTif0 = null;
        {
            // Each save folder is optional: an empty or null path leaves the File null, and
            // process02 skips the matching output.
            String saveTif = imageExtractGrass1Dialog.getSaveTif0();
            if (saveTif!=null && saveTif.length()>0) {
                saveTif0 = new File(saveTif);
            }
        }

        // 保存フォルダ
        File saveTif1 = null;
        {
            String saveTif = imageExtractGrass1Dialog.getSaveTif1();
            if (saveTif!=null && saveTif.length()>0) {
                saveTif1 = new File(saveTif);
            }
        }

        // 保存フォルダ（ShapeFile）
        File saveShp0 = null;
        {
            String saveShp = imageExtractGrass1Dialog.getSaveShp0();
            if (saveShp!=null && saveShp.length()>0) {
                saveShp0 = new File(saveShp);
                // The count is only reported here; process31 reads it from the dialog again when
                // filtering polygons by area.
                int minDotCount = imageExtractGrass1Dialog.getMinDotCount();
                landReport.report(Reportable.REPORT, "緑地部分の最小ドット数 = " + minDotCount);                        
            }
        }

        // 進捗を設定しながら１画像ずつ処理
        measureCountAll = tifFiles.length;
        for (int t = 0; t < tifFiles.length; t++) {
            // measureCountCurrent is the zero-based number of files finished, while measureString0
            // shows a one-based label such as "3 / 10 9-15.tif".
            measureCountCurrent = t;
            measureString0 = (t + 1) + " / " + tifFiles.length + " " + tifFiles[t].getName();
            process02(tifFiles[t], saveTif0, saveTif1, saveShp0, checkInfo0, checkInfo1, workRect3d);
        }
    }

    // １画像ずつ処理する分岐
    private void process02(File tifFile,        // 入力tifファイル
                           File saveTif0,        // 保存tifフォルダ（色相別に分割）
                           File saveTif1,        // 保存tifフォルダ（緑地抽出:1ファイルに集約）
                           File saveShp0,        // 保存フォルダ（ShapeFile）
                           CheckInfo checkInfo0, // 適用するルール
                           CheckInfo checkInfo1, // 適用するルール
                           Rect3d workRect3d) {  // 作業範囲
        // 画像読み込み
        BufferedImage bufferedImage = ImageUtil.readImageFile(tifFile, landReport);
        // An unreadable image skips only this file; the loop in process01 continues with the next
        // one.
        if (bufferedImage == null) {
            return;
        }

        // 方法(1)色相別に分けるだけの処理
        if (saveTif0 != null) {
            process10(tifFile, bufferedImage, saveTif0);
        }

        // 方法(2)色相一致の1枚の保存処理
        if (saveTif1 != null) {
            process20(tifFile, bufferedImage, saveTif1); // 緑地のHue角度範囲で抽出して１枚のファイルへ保存。
        }

        // process30 does not receive bufferedImage; it reads tifFile from disk itself. The three
        // outputs are independent and any combination can be enabled.
        if (saveShp0 != null) {
            process30(tifFile, saveShp0, checkInfo0);
        }
    }

    // 処理（１）画像を色相別に分ける処理
    //        色相内の範囲毎に画像を出力
    private void process10(File tifFile,              // 入力ファイル
                           BufferedImage orgImage,    // 画像
                           File saveTifFolder) {      // 保存フォルダ
        int imgWidth = orgImage.getWidth();
        int imgHeight = orgImage.getHeight();

        // 黒で初期化した画像を用意
        BufferedImage[] bkImages = new BufferedImage[DIVIDE_FILE_COUNT];
        // All twelve full-size images are held at once, so memory grows twelvefold with image
        // size; each starts black so pixels of other hues stay 0.
        for (int i=0; i<DIVIDE_FILE_COUNT; i++) {
            bkImages[i] = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
            for (int row=0; row<imgHeight; row++) {
                for (int col=0; col<imgWidth; col++) {
                    bkImages[i].setRGB(col, row, 0);
                }
            }
        }

        // Each band covers 30 degrees of hue, e.g. a hue of 95 gives index 3 and goes into the
        // _090_120 file.
        double colorHueSeparateDegree = 360.0 / DIVIDE_FILE_COUNT;
        for (int row=0; row<imgHeight; row++) {
            for (int col=0; col<imgWidth; col++) {
                // 画像を色相座標に変換
                int rgb = orgImage.getRGB(col, row);
                double[] hsvArray = ColorUtil.rgb2hsv(rgb);

                // 変換できなければ初期化された0のまま
                if (hsvArray == null) {
                    continue;
                }

                // Hueの番号で分ける
                int colorCategory_index = (int)(hsvArray[0] / colorHueSeparateDegree);

                // The clamps keep the index within 0..11 should rgb2hsv return a negative hue or
                // one of 360 or more (360 / 30 = 12 would be out of range).
                if (colorCategory_index < 0) {
                    colorCategory_index = 0;
                }
                if (colorCategory_index >= DIVIDE_FILE_COUNT) {
                    colorCategory_index = DIVIDE_FILE_COUNT-1;
                }
                                                                        
                // 該当色相の画像に記録
                bkImages[colorCategory_index].setRGB(col, row, rgb);
            }
        }

        // 保存
        for (int i=0; i<bkImages.length; i++) {
            // ファイル名は元ファイル名に角度範囲の添え字をつける　例：9-15.tif → 9-15_000_030.tif
            String fileName = StringUtil.getBodyName(tifFile.getName()) + "_" + Fmt.fmtZero(30 * i, 3) + "_" + Fmt.fmtZero(30 * (i + 1), 3);            
            // Writes all twelve files even when a band received no pixels, so each input always
            // yields twelve outputs.
            File saveTifFile = new File(saveTifFolder, fileName + ".tif");
            ImageUtil.saveImageFile(bkImages[i], saveTifFile, landReport);
            landReport.report(Reportable.REPORT, "保存 " + saveTifFile.getAbsolutePath());
        }
        // Scrolls the report view once per image rather than once per saved file.
        appMediator.showReportLastRow();
    }


    // 処理（２）色相により緑地一致をセットした１種類の画像作成
    //           HSV色空間でHueを参照し、所定の角度範囲内のドットを抽出。
    private void process20(File tifFile,              // 入力ファイル
                           BufferedImage orgImage,    // 画像
                           File saveTifFolder) {      // 保存フォルダ
        int imgWidth = orgImage.getWidth();
        int imgHeight = orgImage.getHeight();

        // A single output image; pixels outside the green range stay black.
        BufferedImage bkImage = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
        for (int row=0; row<imgHeight; row++) {
            for (int col=0; col<imgWidth; col++) {
                bkImage.setRGB(col, row, 0);
            }
        }

        // Hue角度で緑と判定できるドットのみ画像に記録
        for (int row=0; row<imgHeight; row++) {
            for (int col=0; col<imgWidth; col++) {
                // 画像を色相座標に変換
                int rgb = orgImage.getRGB(col, row);
                double[] hsvArray = ColorUtil.rgb2hsv(rgb);

                // 変換できなければ初期化された0のまま
                if (hsvArray == null) {
                    continue;
                }

                // 緑部分の色相が90～180の範囲に含まれる
                boolean addRGB = false;
                // Example: hue 120 is kept, while 89.9 and 180.1 are left black.
                if (HEU_GREEN_DEGREE_MIN <= hsvArray[0] && hsvArray[0] <= HEU_GREEN_DEGREE_MAX) {
                    addRGB = true;
                }

                if (addRGB) {
                    // 該当色相の画像に記録
                    bkImage.setRGB(col, row, rgb);
                }
            }
        }

        // 保存
        File saveTifFile = new File(saveTifFolder, tifFile.getName());
        // The output keeps the input file name, so only the folder tells it apart from the source
        // image.
        ImageUtil.saveImageFile(bkImage, saveTifFile, landReport);
        landReport.report(Reportable.REPORT, "保存 " + saveTifFile.getAbsolutePath());
        appMediator.showReportLastRow();
    }


    // 処理（３）画像から緑地部分のShapeFileを１枚づつ作成
    // (1)Hue範囲 緑部分の色相が90.0～180.0の範囲に含まれるドットを抽出
    // (2)上下左右の２方向以上に隣り合ったドットのみ残す
    private void process30(File tifFile,                        // 入力ファイル
                           File saveShapeFileFolder,            // 保存フォルダ
                           CheckInfo checkInfo0) {              // 適用するルール
        landReport.report(Reportable.REPORT, "緑地部分のシェープファイル作成  " + tifFile.getName() + " ・・・");

        // 画像の読み込み
        BufferedImage bufferedImage = ImageUtil.readImageFile(tifFile, landReport);
        // The image is read again from disk, independent of the copy loaded in process02.
        if (bufferedImage == null) {
            return;
        }
        int imgWidth = bufferedImage.getWidth();
        int imgHeight = bufferedImage.getHeight();

        // (1)Hue範囲 緑部分の色相が90.0～180.0の範囲に含まれる
        BufferedImage bkImage = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
        for (int row=0; row<imgHeight; row++) {
            for (int col=0; col<imgWidth; col++) {
                bkImage.setRGB(col, row, 0);
            }
        }

        for (int row=0; row<imgHeight; row++) {
            for (int col=0; col<imgWidth; col++) {
                // 画像を色相座標に変換
                int rgb = bufferedImage.getRGB(col, row);
                double[] hsvArray = ColorUtil.rgb2hsv(rgb);

                // 変換できなければ初期化された0のまま
                if (hsvArray == null) {
                    continue;
                }

                boolean addRGB = false;
                if (HEU_GREEN_DEGREE_MIN <= hsvArray[0] && hsvArray[0] <= HEU_GREEN_DEGREE_MAX) {
                    addRGB = true;
                }

                if (addRGB) {
                    bkImage.setRGB(col, row, rgb);
                }
            }
        }
        // Dropping the reference lets the original image be collected before the neighbour image
        // is allocated.
        bufferedImage = null;

        // (2)隣り合うドットのみ残す処理（ゴミ除去）
        BufferedImage neighborImage = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
        for (int row=0; row<imgHeight; row++) {
            for (int col=0; col<imgWidth; col++) {
                neighborImage.setRGB(col, row, 0);
            }
        }

        // Border rows and columns are never visited, so they always stay black, and an image less
        // than three pixels wide or high yields no pixels at all.
        for (int row=1; row<imgHeight-1; row++) {
            for (int col=1; col<imgWidth-1; col++) {
                int rgb = bkImage.getRGB(col, row);
                // getRGB はアルファ値を含むため色成分のみで判定
                if ((rgb & 0xFFFFFF) == 0) {
                    continue;
                }
                // Neighbours are read from bkImage, not neighborImage, so removing one pixel does
                // not affect its neighbours' test in the same pass. Example: the end pixel of a
                // one-pixel line has one lit neighbour and is dropped, while its interior pixels
                // have two and are kept.
                int neighborCount = 0;
                for (int dir=0; dir<4; dir++) {
                    int neighborRgb;
                    switch (dir) {
                        case 0:
                            neighborRgb = bkImage.getRGB(col - 1, row);
                            break;
                        case 1:
                            neighborRgb = bkImage.getRGB(col + 1, row);
                            break;
                        case 2:
                            neighborRgb = bkImage.getRGB(col, row - 1);
                            break;
                        default:
                            neighborRgb = bkImage.getRGB(col, row + 1);
                            break;
                    }
                    if ((neighborRgb & 0xFFFFFF) != 0) {
                        neighborCount++;
                    }
                }
                // Kept pixels retain their original RGB value, which is why process31 can apply
                // the hue test again.
                if (neighborCount >= 2) {
                    neighborImage.setRGB(col, row, rgb);
                }
            }
        }
        bkImage = null;

        // neighborImage is passed on instead of the pure hue-filtered image, so isolated specks
        // never reach the shapefile.
        process31(tifFile, neighborImage, saveShapeFileFolder, checkInfo0);
    }

    // 緑地ドットから輪郭ポリゴンを作成し、包含関係を調べる
    private void process31(File tifFile,                        // 入力ファイル
                           BufferedImage bufferedImage,         // 緑地ドットの画像
                           File saveShapeFileFolder,            // 保存フォルダ
                           CheckInfo checkInfo0) {              // 適用するルール
        landReport.report(Reportable.REPORT, tifFile.getName() + "からポリゴンのシェープファイル作成・・・");
        int imgWidth = bufferedImage.getWidth();
        int imgHeight = bufferedImage.getHeight();

        // ワールドファイルの画像範囲を使用
        File orgImageWorldFile = TFWDataUtil.getWorldFileFile(tifFile);
        Rect2d imageRect2d;
        // Without a world file the extent falls back to pixel units (0,0)-(width,height), making
        // one pixel one unit; a world file that exists but cannot be read stops this image.
        if (orgImageWorldFile.exists()) {
            TFWData orgImageTfwData = new TFWData();
            if (orgImageTfwData.readWorldFile(orgImageWorldFile.getAbsolutePath(), landReport) == false) {
                landReport.report(Reportable.WARNING, "ワールドファイル「" + orgImageWorldFile.getAbsolutePath() + "」のリードエラー");
                return;
            }
            imageRect2d = orgImageTfwData.getWorldRectangle(tifFile);
            if (imageRect2d == null) {
                return;
            }
        } else {
            landReport.report(Reportable.WARNING, "ワールドファイル「" + orgImageWorldFile.getAbsolutePath() + "」がありません");
            imageRect2d = new Rect2d(0, 0, imgWidth, imgHeight);
        }

        Chk.wrt("ImageExtractGrass1Action::process31 rect2d " + imageRect2d);
        // Pitch is ground size per pixel, e.g. an extent 100 wide over 400 pixels gives 0.25,
        // before rounding by Geom2d.roundMapPlace.
        double pitchX = (imageRect2d.maxX - imageRect2d.minX) / imgWidth;
        double pitchY = (imageRect2d.maxY - imageRect2d.minY) / imgHeight;
        Chk.wrt("ImageExtractGrass1Action::process31 pitchX " + pitchX);
        Chk.wrt("ImageExtractGrass1Action::process31 pitchY " + pitchY);

        pitchX = Geom2d.roundMapPlace(pitchX);
        pitchY = Geom2d.roundMapPlace(pitchY);
        Chk.wrt("ImageExtractGrass1Action::process31 pitchX " + pitchX);
        Chk.wrt("ImageExtractGrass1Action::process31 pitchY " + pitchY);

        // Half a pitch shifts from a pixel's corner to its centre, so the grid bounds and every
        // added point are pixel centres.
        double halfX = pitchX / 2;
        double halfY = pitchY / 2;
        Chk.wrt("ImageExtractGrass1Action::process31 halfX " + halfX);
        Chk.wrt("ImageExtractGrass1Action::process31 halfY " + halfY);

        landReport.report(Reportable.REPORT, "画像から参照するピクセルの取り出し・・・");
        appMediator.showReportLastRow();

        // 点群データ変換（ピクセル中心の座標を登録）
        RectGridXY rectGridXY0 = new RectGridXY(imageRect2d.minX + halfX, imageRect2d.minY + halfY, imageRect2d.maxX - halfX, imageRect2d.maxY - halfY, pitchX, false);
        // Counts only the points actually added; it is also used to size the NetWork below.
        int countXyNeig = 0;
        String addKey = null;
        for (int row=0; row<imgHeight; row++) {
            for (int col=0; col<imgWidth; col++) {
                // 画像を色相座標に変換
                double[] hsvArray = ColorUtil.rgb2hsv(bufferedImage.getRGB(col, row));
                if (hsvArray == null) {
                    continue;
                }
                if (!(HEU_GREEN_DEGREE_MIN <= hsvArray[0] && hsvArray[0] <= HEU_GREEN_DEGREE_MAX)) {
                    continue;
                }
                // Row 0 is the top of the image, so y runs down from maxY. Example with minX 0,
                // maxY 100 and pitch 0.25: col 2 gives x 0.625, row 0 gives y 99.875.
                double xx = imageRect2d.minX + (pitchX * col) + halfX;
                double yy = imageRect2d.maxY - (pitchY * row) - halfY;
                // Strict bounds: a centre pushed onto or past the edge by pitch rounding is
                // skipped without being counted.
                if (imageRect2d.minX < xx && xx < imageRect2d.maxX && imageRect2d.minY < yy && yy < imageRect2d.maxY) {
                    // One failed insertion abandons the whole image, so no shapefile is written
                    // for it.
                    if (!rectGridXY0.addPoint(xx, yy, 0, addKey)) {
                        ErrorLog.println("ImageExtractGrass1Action::process31 fail add ");
                        return;
                    }
                    countXyNeig++;
                }
            }
        }
        Chk.wrt("ImageExtractGrass1Action::process31 count " + countXyNeig);
        landReport.report(Reportable.REPORT, "画像で対象となるドット数=" + countXyNeig);

        landReport.report(Reportable.REPORT, "境界線の取り出し・・・");
        appMediator.showReportLastRow();

        // 境界判定
        NetWork netWork = new NetWork(imageRect2d, countXyNeig);
        rectGridXY0.processBoundary0(-1, netWork);
        Chk.wrt("ImageExtractGrass1Action::process30 netWork link size=" + netWork.getLinkCount());
        // No boundary links means no green pixels were left, so no shapefile is written.
        if (netWork.getLinkCount() == 0) {
            Chk.wrt("ImageExtractGrass1Action::process31 netWork zero link size");
            return;
        }

        // The grid is no longer needed once the network holds the boundaries; System.gc is only a
        // request to the JVM.
        rectGridXY0 = null;
        System.gc();

        // ネットワークから輪郭線抽出
        landReport.report(Reportable.REPORT, "輪郭線の抽出・・・");
        appMediator.showReportLastRow();

        NetPath[] netPaths = netWork.getNetPath();
        if (netPaths == null || netPaths.length == 0) {
            ErrorLog.println("ImageExtractGrass1Action::process31 null netPath");
            return;
        }
        Chk.wrt("ImageExtractGrass1Action::process31 netPath.length=" + netPaths.length);
        landReport.report(Reportable.REPORT, "輪郭線の総数=" + netPaths.length);

        // One polyline per traced path, in the same order as netPaths.
        Polyline3d[] polyline3dArray0 = new Polyline3d[netPaths.length];
        for (int l = 0; l < netPaths.length; l++) {
            polyline3dArray0[l] = netPaths[l].createPolyline3d();
        }

        // 近接距離1cm以内の点を間引く
        boolean[] fixedArray = null;
        // Tolerance 0.01 in map units removes near-duplicate vertices before the paths are joined
        // into closed polylines.
        Point3d insidePoint3d = null;
        for (int l = 0; l < netPaths.length; l++) {
            polyline3dArray0[l].approximate2D(0.01, fixedArray, true, insidePoint3d);
        }

        // Only the result of getClosedPolyline0 is used from here on; the raw paths are released.
        Polyline3d[] polyline3dArray1 = NetPathUtil.getClosedPolyline0(polyline3dArray0, checkInfo0);
        Chk.wrt("ImageExtractGrass1Action::process31 polyline3d1.length=" + polyline3dArray1.length);
        netPaths = null;
        polyline3dArray0 = null;
        System.gc();

        // 最小ドット数に満たない面積のポリゴンは除外
        double minArea = pitchX * pitchY * (imageExtractGrass1Dialog.getMinDotCount() - 0.1);
        // minArea is pitchX * pitchY * (N - 0.1); the 0.1 lets an area of exactly N pixels pass
        // the strict test. Example with pitch 0.25 and N = 4: limit 0.24375, so a 4-pixel area of
        // 0.25 is kept and a 3-pixel area of 0.1875 is dropped. Math.abs makes the test
        // independent of winding; N = 0 makes the limit negative, so every polyline is kept.
        ArrayList<Polyline3d> polyline3dList = new ArrayList<>(polyline3dArray1.length);
        for (int l = 0; l < polyline3dArray1.length; l++) {
            if (Math.abs(polyline3dArray1[l].getArea2D()) > minArea) {
                polyline3dList.add(polyline3dArray1[l]);
            }
        }
        // If every polyline is below the area limit, no shapefile is written for this image.
        if (polyline3dList.isEmpty()) {
            ErrorLog.println("ImageExtractGrass1Action::process31 empty arrayList1");
            return;
        }
        Polyline3d[] polyline3dArray2 = polyline3dList.toArray(new Polyline3d[polyline3dList.size()]);
        Chk.wrt("ImageExtractGrass1Action::process31 polyline3d2.length=" + polyline3dArray2.length);

        // countReplace counts the polylines for which createOffsetPolyline, at a tenth of a pixel,
        // returns a result; it is only written to the Chk log.
        int countReplace = 0;
        double offset = pitchX * 0.1;
        for (int l = 0; l < polyline3dArray2.length; l++) {
            if (Polyline3d.createOffsetPolyline(polyline3dArray2[l].npoints, polyline3dArray2[l].getX(),
                    polyline3dArray2[l].getY(), polyline3dArray2[l].getZ(), true, offset) != null) {
                polyline3dArray2[l] = polyline3dArray2[l];
                countReplace++;
            }
        }
        Chk.wrt("ImageExtractGrass1Action::process31 countReplace=" + countReplace);
        landReport.report(Reportable.REPORT, "包含関係を調べるポリゴン数 = " + polyline3dArray2.length);

        // ピクセルの対角線の半分を許容値として形状を簡略化
        double approximateTolerance = Math.sqrt(pitchX * pitchX + pitchY * pitchY) / 2.0 + Geom2d.getMapTolerance099();
        // Half the pixel diagonal plus the map tolerance, e.g. pitch 0.25 in both directions gives
        // about 0.177 plus that tolerance, which smooths the staircase edges of pixel outlines.
        boolean[] fixedArray1 = null;
        Point3d insidePoint3d1 = null;
        for (int l = 0; l < polyline3dArray2.length; l++) {
            // Closed state is checked before and after simplification; an outline opened by
            // simplification is only logged and still goes on to the containment step.
            boolean close0 = polyline3dArray2[l].isClosed2D();
            polyline3dArray2[l].approximate2D(approximateTolerance, fixedArray1, true, insidePoint3d1);
            boolean close1 = polyline3dArray2[l].isClosed2D();
            if (!close1) {
                Chk.wrt("ImageExtractGrass1Action::process31 ii=" + l + " close0=" + close0 + " close1=" + close1);
            }
        }

        landReport.report(Reportable.REPORT, "ポリゴンの包含関係・・・");
        appMediator.showReportLastRow();
        // Groups the simplified outlines into outer polygons with the outlines they contain;
        // MonitorMulti reports progress through this action.
        PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(polyline3dArray2, false,
                new MonitorMulti(this, "ポリゴンの抱合関係"));
        Chk.wrt("ImageExtractGrass1Action::process31 polygonOutside.length=" + polygonOutside.length);
        appMediator.showReportLastRow();

        // 包含関係含めた１枚ごとのShapefileを作成
        process32(tifFile, saveShapeFileFolder, polygonOutside, checkInfo0);
    }

    // 包含関係も含めてシェープファイルを作成
    private void process32(File tifFile,                        // 入力ファイル
                           File saveShapeFileFolder,            // 保存フォルダ
                           PolygonOutside[] polygonOutside,     // 外側ポリゴンと内側ポリゴン
                           CheckInfo checkInfo0) {              // 適用するルール
        // The shapefile takes the image's base name, e.g. 9-15.tif gives 9-15.shp in the save
        // folder.
        String saveFileName0 = StringUtil.getBodyName(tifFile.getName());
        SHPData outSHPData = createShpData(new File(saveShapeFileFolder, saveFileName0 + ".shp"));
        boolean ifHasZ = true;
        int countPolygon = 0;
        // One record per outer polygon, with the ID attribute set to its one-based position in
        // polygonOutside.
        for (int l = 0; l < polygonOutside.length; l++) {
            SHPRecord shpRecord = outSHPData.createNewRecord();
            shpRecord.setAttributeInt(0, l + 1);

            // 外側ポリゴン
            Polyline3d outsidePolyline3d = polygonOutside[l].createPolyline3d();
            // Only the outer ring is reversed; the shapefile format tells outer rings from holes
            // by their winding order.
            outsidePolyline3d.reverse();
            SHPPolyline outsideShpPolyline = new SHPPolyline(outsidePolyline3d, ifHasZ, true, shpRecord);
            shpRecord.addElement(outsideShpPolyline);
            if (outsideShpPolyline.getInsidePoint() == null) {
                outsideShpPolyline.getFirstPoint();
            }
            // countPolygon counts rings (outer ones plus holes), so it can exceed the record
            // count.
            countPolygon++;

            // 内側ポリゴン
            int insideSize = polygonOutside[l].getInsideSize();
            for (int m = 0; m < insideSize; m++) {
                Polyline3d insidePolyline3d = polygonOutside[l].createInsidePolyline3d(m);
                SHPPolyline insideShpPolyline = new SHPPolyline(insidePolyline3d, ifHasZ, true, shpRecord);
                shpRecord.addElement(insideShpPolyline);
                if (insideShpPolyline.getInsidePoint() == null) {
                    insideShpPolyline.getFirstPoint();
                }
                countPolygon++;
            }
            outSHPData.addRecord(shpRecord);
            // Numbering from size() after addRecord gives one-based record numbers in the order
            // the records were added.
            shpRecord.setRecordNumber(outSHPData.size());
        }

        // The record, polygon and ring totals are reported after the write.
        SHPWriteUtil.writeShpPoly(outSHPData.getFullName(), outSHPData, 0, -1, false, landReport, false);
        landReport.report(Reportable.REPORT, outSHPData.getFullName() + "を保存しました レコード数=" + outSHPData.getRecordSize());
        landReport.report(Reportable.REPORT, " 輪郭のレコード数=" + polygonOutside.length);
        landReport.report(Reportable.REPORT, " 輪郭のポリゴン数=" + countPolygon);
        Chk.wrt("ImageExtractGrass1Action::process32 end");
    }


    /**
     * ShapeFile作成
     *
     * @param saveShapeFile 保存するシェープファイル
     * @return シェープファイルのデータ
     */
    private SHPData createShpData(File saveShapeFile) {
        // セットするデータ(ID=行番号)
        int attriCount = 1;
        // A single attribute column: a character field named ID, 7 wide, with no decimals.
        String[] attriNameArray = new String[attriCount];
        char[] attriTypeArray = new char[attriCount];
        int[] attriLengthArray = new int[attriCount];
        int[] attriDecimalLengthArray = new int[1];
        int[] attriVacantLengthArray = null;
        int[] attriValueLengthArray = null;

        int ii = 0;
        attriNameArray[ii] = "ID";
        attriTypeArray[ii] = 'C';
        attriLengthArray[ii] = 7;
        attriDecimalLengthArray[ii] = 0; // 0=小数点以下なし。

        // 5=ポリゴン
        SHPData outSHPData = new SHPData(5, saveShapeFile.getName(), saveShapeFile.getAbsolutePath(), attriNameArray, attriTypeArray, attriLengthArray, attriDecimalLengthArray, attriVacantLengthArray, attriValueLengthArray, landReport);
        // The data is made editable here, before process32 creates and adds records to it.
        outSHPData.setEditable();
        return outSHPData;
    }

}
