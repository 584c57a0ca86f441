/*
 * Cuts a set of georeferenced images into one image per map sheet. Each output image is aligned to
 * the sheet grid and comes with its own world file, and a KML of the sheet outlines can also be
 * written. The dialog step (interactive or batch) fills the reused dialog field that every later
 * step reads its settings from. process01 then checks the folders and hands off to process02,
 * which reads image extents (process10), picks the sheets that overlap them (process20), enforces
 * the width limit and writes the sheets (process30 to process32). The inherited hasLicense flag
 * decides which sheets are written.
 */
package ixdefen.main.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**********************************************************
 * 画像ファイルを図郭別に分割する
 */
public class ImageSplitToSheetAction extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /** メニュー名 */
    private final static String MENU_NAME = "画像ファイルを図郭別に分割";

    /** ダイアログ */
    private ImageSplitToSheetDialog imageSplitToSheetDialog;

    /** 背景色の RGB 値（透明） */
    private final static int RBG_BACKGROUND = 0x00000000;

    /**
     * コンストラクタ
     * 
     * @param enabled 有効なら true
     * @param appMediator アプリケーション・メディエータ
     */
    public ImageSplitToSheetAction(boolean enabled, AppMediator appMediator) {
        // Passes the fixed menu name to the parent action, so the same label is used in dialogs
        // and report lines.
        super(MENU_NAME, enabled, appMediator);
    }

    /**
     * 機能の利用が可能かどうかの判定（ライセンスのチェック）
     */
    private void processCheckLicense () {
        // オプション
        if (OptOpt.optionAerotech()) {
            // Either the option or the license check alone is enough; nothing in this method sets
            // the flag back to false.
            hasLicense = true;
        }
        // ライセンス
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    /**
     * ダイアログ処理
     * 
     * @return 処理を実施するなら true
     */
    @Override
    public boolean processDialog() {

        // 利用可能判定
        processCheckLicense();

        // ライセンスが設定されていないなら
        if ((!hasLicense)) {
            // The user can still go on without a license, but process30 will then skip some
            // sheets; declining stops before the dialog opens.
            boolean result = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の画像が保存されません");
            // 処理中止なら
            if (result == false) {
                return false;
            }
        }

        // アプリケーションのタイトル
        String title = Util.getClassName();

        // 親フレーム
        LandFrame parentFrame = appMediator.getLandFrame();

        // ダイアログの初期化
        if (imageSplitToSheetDialog == null) {
            // The dialog is built, packed and centred only once; later calls reuse it and just
            // re-run initialize, so earlier entries can carry over.
            imageSplitToSheetDialog = new ImageSplitToSheetDialog(MENU_NAME, title, null, appMediator);
            // 初期化
            imageSplitToSheetDialog.initialize();
            // パックする
            imageSplitToSheetDialog.pack();
            // 親フレームの中心に設定
            imageSplitToSheetDialog.setLocationToCenter(parentFrame);
        } else {
            imageSplitToSheetDialog.initialize();
        }

        // ダイアログ表示
        imageSplitToSheetDialog.setVisible(true);
        // キャンセルされたら
        if (!imageSplitToSheetDialog.isOK()) {
            // Any close other than OK cancels the whole action.
            return false;
        }

        // 入力フォルダの検査
        String openFolder = imageSplitToSheetDialog.getOpenImage();
        // Both the input and output paths must be non-empty and must already exist; any failure
        // shows a warning and returns false, so processing never starts.
        if ((openFolder == null) || (openFolder.length() == 0)) {
            appMediator.showWarningDialog("入力ファイルが指定されていません");
            return false;
        }
        File pathOpen = new File(openFolder);
        if (pathOpen.exists() == false) {
            appMediator.showWarningDialog("入力フォルダ[" + pathOpen + "]がありません");
            return false;
        }

        // 出力フォルダの検査
        String saveFolder = imageSplitToSheetDialog.getSaveImage();
        if ((saveFolder == null) || (saveFolder.length() == 0)) {
            appMediator.showWarningDialog("出力ファイルが指定されていません");
            return false;
        }
        File pathSave = new File(saveFolder);
        if (pathSave.exists() == false) {
            appMediator.showWarningDialog("出力フォルダ[" + pathSave + "]がありません");
            return false;
        }

        // Reaching here means both folders exist; the same checks are repeated in process01 for
        // the batch path.
        return true;
    }

    /**
     * バッチ モードのダイアログ処理
     * 
     * @param classFrame ダイアログに渡すファイル
     * @param landReport レポートクラス
     */
    public void processDialogForBatch(File classFrame, Reportable landReport) {

        // 利用可能判定
        processCheckLicense();

        // アプリケーションのタイトル
        String title = Util.getClassName();

        // 親フレーム
        LandFrame parentFrame = appMediator.getLandFrame();

        // ダイアログの初期化
        if (imageSplitToSheetDialog == null) {
            // Batch setup never shows the dialog or checks folders. It only prepares the dialog
            // from the given file so that process00 can read settings from it.
            imageSplitToSheetDialog = new ImageSplitToSheetDialog(MENU_NAME, title, classFrame, appMediator);
            // 初期化
            imageSplitToSheetDialog.initialize();
            // パックする
            imageSplitToSheetDialog.pack();
            // 親フレームの中心に設定
            imageSplitToSheetDialog.setLocationToCenter(parentFrame);
        } else {
            // On reuse, the file is applied to the existing dialog before initialize, so the new
            // settings replace the previous run's.
            imageSplitToSheetDialog.updateIni(true, classFrame);
            imageSplitToSheetDialog.initialize();
        }
    }

    /**
     * 処理の実行
     * 
     * @return 常に true
     */
    @Override
    public boolean process00(CheckInfo checkInfo01, CheckInfo checkInfo02, GeoStateEdit geoStateEdit) {
        // 処理本体
        process01(checkInfo01, checkInfo02);

        // Always true, even when process01 stops early with a warning.
        return true;
    }

    /**
     * 処理本体
     * 
     */
    private void process01(CheckInfo checkInfo01, CheckInfo checkInfo02) {

        // License判定
        if (!hasLicense) {
            // Without a license the run continues; the warning only records that every fourth
            // sheet will be left out.
            landReport.report(Reportable.WARNING, menuName + " - " + "ライセンスが設定されていません");
        }

        // 入力フォルダ
        String openFolder = imageSplitToSheetDialog.getOpenImage();
        // 入力フォルダの検査
        if (openFolder == null || openFolder.length() == 0) {
            // These checks repeat the dialog-time ones because the batch path reaches here without
            // them.
            appMediator.showWarningDialog("入力ファイルが指定されていません");
            return;
        }
        File pathOpen = new File(openFolder);
        if (pathOpen.exists() == false) {
            appMediator.showWarningDialog("ファイル[" + openFolder + "]がありません");
            return;
        }

        // 出力フォルダ
        File pathSave = null;
        // An empty output path leaves pathSave null, which the next check turns into a warning.
        String saveFolder = imageSplitToSheetDialog.getSaveImage();
        // 出力フォルダの検査
        if (saveFolder != null && saveFolder.length() > 0) {
            pathSave = new File(saveFolder);
            if (pathSave.exists() == false) {
                appMediator.showWarningDialog("フォルダ[" + pathSave + "]がありません");
                return;
            }
        }

        // 出力フォルダがなければ
        if (pathSave == null) {
            appMediator.showWarningDialog("出力フォルダが指定されていません");
            return;
        }

        // 入力フォルダ
        landReport.report(Reportable.REPORT, "入力フォルダ " + pathOpen.getAbsolutePath());
        landReport.report(Reportable.REPORT, "画像ファイルの拡張子 = " + imageSplitToSheetDialog.getFileExtension());
        landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + imageSplitToSheetDialog.getCoordSystemNumber());
        // The 2500 four-way split is reported instead of the plain map level, matching how
        // process20 passes both values to the sheet calculation.
        if (imageSplitToSheetDialog.isMapLevel2500Four()) {
            landReport.report(Reportable.REPORT, "地図情報レベル = 2500の4分割");
        } else {
            landReport.report(Reportable.REPORT, "地図情報レベル = " + imageSplitToSheetDialog.getMapLevel());
        }
        landReport.report(Reportable.REPORT, "作成する画像の幅の制限値（ドット数） = " + imageSplitToSheetDialog.getMaxDotWidth());

        // 出力フォルダ
        landReport.report(Reportable.REPORT, "出力フォルダ " + pathSave.getAbsolutePath());
        // 処理本体
        process02(pathOpen, pathSave, checkInfo01, checkInfo02);
        // Scrolls the report to its last line after all sheets and the KML have been handled.
        appMediator.showReportLastRow();
    }

    /**
     * 処理本体２
     * 
     * @param pathOpen 入力フォルダ
     * @param pathSave 出力フォルダ
     */
    private void process02(File pathOpen, File pathSave, CheckInfo checkInfo01, CheckInfo checkInfo02) {

        // 入力ファイルの拡張子
        String extension = imageSplitToSheetDialog.getFileExtension();

        // 入力フォルダに画像ファイルが１つもなければ
        File[] openImageFiles = ImageFileUtil.listupImageFiles(extension, pathOpen, landReport);
        // A null listing means no file with the chosen extension was found, and the run ends.
        if (openImageFiles == null) {
            landReport.report(Reportable.WARNING, pathOpen.getAbsolutePath() + "に." + extension + "がありません");
            return;
        }

        // オルソ画像の範囲・ＴＦＷを読み込む
        DataSetImage[] dataSetImage = process10(openImageFiles, checkInfo01);
        // データがなければ
        if (dataSetImage == null) {
            return;
        }

        // 図郭の範囲を計算する
        DataSetSheet[] dataSetSheet = process20(dataSetImage, checkInfo02);
        // データがなければ
        if (dataSetSheet == null) {
            return;
        }

        // オルソ画像の１ピクセル分の幅を取得する
        double oneDotWidth = TFWDataUtil.getWorldWidthForOnePixel(openImageFiles, landReport);
        // 幅が取得できなければ
        if (oneDotWidth <= 0) {
            // The pixel size from the world files drives all later pixel arithmetic. Zero or a
            // negative value would give nonsense or division problems, so the run stops.
            landReport.report(Reportable.WARNING, "オルソ画像の１ピクセルの幅が取得できません");
            return;
        }
        // 幅を報告
        landReport.report(Reportable.REPORT, "オルソ画像の１ピクセルの幅 = " + oneDotWidth + " メートル");

        // 画像の最大値
        int maxImageWidth = imageSplitToSheetDialog.getMaxDotWidth();
        // Debug trace of the limit taken from the dialog.
        Chk.wrt("ImageSplitToSheetAction::process02 maxDotWidth=" + maxImageWidth);

        // 実座標の幅
        double sizeX = dataSetSheet[0].rect2dSheet.maxX - dataSetSheet[0].rect2dSheet.minX;
        // Only the first sheet's width is checked against the limit, in pixels at the input
        // resolution.
        Chk.wrt("ImageSplitToSheetAction::process02 sizeX=" + sizeX);
        // ドットの幅
        int dotWidth = (int) (sizeX / oneDotWidth);
        Chk.wrt("ImageSplitToSheetAction::process02 dotX=" + dotWidth);

        // 制限値を超えていたら中断する
        if (dotWidth > maxImageWidth) {
            // Example: a sheet 400 m wide at 0.2 m per pixel gives 2000 dots; with a limit of 1500
            // the run stops here, before any image is written.
            landReport.report(Reportable.WARNING, "保存する図郭別の画像の幅=" + dotWidth + "が、ダイアログで指定された幅="
                    + maxImageWidth + "を超えているので処理を中断します");
            return;
        }

        // メモリ使用量を取得
        appMediator.updateMemoryStatus();

        // 画像ファイルを分割する
        process30(dataSetImage, dataSetSheet, oneDotWidth, pathSave);

        // KMLを保存
        processSaveKml(dataSetSheet);

    }

    /**
     * 処理本体１０
     * 
     * @param openImageFiles 入力の画像ファイル
     * @param checkInfo 画像の範囲を画面に表示するためのオブジェクト
     * @return 画像データ
     */
    private DataSetImage[] process10(File[] openImageFiles, CheckInfo checkInfo) {

        // データ
        DataSetImage[] dataSetImage = new DataSetImage[openImageFiles.length];
        // ループ
        for (int i = 0; i < openImageFiles.length; i++) {

            // 画像の範囲
            Rect2d rect2dImage = null;

            // TFWファイル名
            String tfwFileName = TFWDataUtil.getWorldFileName(openImageFiles[i].getAbsolutePath());
            // TFWファイルが存在するなら
            if (tfwFileName != null && (new File(tfwFileName)).exists()) {
                // TFWファイルを読み込み範囲を取得する
                TFWData tfwData = new TFWData();
                // The extent comes only from a world file next to the image. An unreadable world
                // file leaves the rectangle null.
                if (tfwData.readWorldFile(tfwFileName, landReport)) {
                    rect2dImage = tfwData.getWorldRectangle(openImageFiles[i]);
                }
            }
            // 範囲がなければ
            if (rect2dImage == null) {
                // One image without an extent aborts the whole run, since the sheets cannot be
                // chosen without every image's extent.
                landReport.report(Reportable.WARNING, openImageFiles[i].getAbsolutePath() + "の範囲が取得できません");
                return null;
            }

            // 範囲を表示する
            double sizeX = rect2dImage.maxX - rect2dImage.minX;
            double sizeY = rect2dImage.maxY - rect2dImage.minY;
            Polyline3d pline3dSizeInfo = rect2dImage.createPolyline3d();
            Point3d point3dSizeInfo = rect2dImage.createPoint3d();
            // Entries are numbered from 1. The outline is passed twice and the point from
            // createPoint3d is added with it, so each image's extent can be shown on screen.
            checkInfo.addInfo(
                    (i + 1),
                    openImageFiles[i].getName() + " 幅=" + Fmt.fmt(sizeX, 3) + "m 高さ=" + Fmt.fmt(sizeY, 3) + "m",
                    pline3dSizeInfo,
                    point3dSizeInfo,
                    pline3dSizeInfo);
            
            // レポーティング
            landReport.reportOpen(openImageFiles[i], " 幅=" + Fmt.fmt(sizeX, 3) + "m 高さ=" + Fmt.fmt(sizeY, 3) + "m");

            // データ登録
            dataSetImage[i] = new DataSetImage(openImageFiles[i], rect2dImage);
        }

        // The array follows the order of openImageFiles, and that order decides which image wins
        // where images overlap in process32.
        return dataSetImage;
    }

    /**
     * 処理本体２０
     * 
     * @param dataSetImage 入力の画像データ
     * @param checkInfo02 図郭の範囲を画面に表示するためのオブジェクト
     * @return 図郭データ
     */
    private DataSetSheet[] process20(DataSetImage[] dataSetImage, CheckInfo checkInfo02) {

        // 入力ファイルの範囲を全て含む範囲を計算する
        Rect2d rect2dImageAll = new Rect2d();
        // Starts from an empty Rect2d and grows it to the union of all image extents, so the sheet
        // calculation covers every image at once.
        for (int i = 0; i < dataSetImage.length; i++) {
            rect2dImageAll.expand(dataSetImage[i].rect2dImage);
        }

        // 座標系番号
        int coordSystemNumber = imageSplitToSheetDialog.getCoordSystemNumber();
        // 地図情報レベル
        int mapLevel = imageSplitToSheetDialog.getMapLevel();
        // ２５００図郭４図化
        boolean mapLevel2500Four = imageSplitToSheetDialog.isMapLevel2500Four();
        // 図郭番号リスト
        ArrayList<String> sheetNameList = new ArrayList<String>(1000);
        // 図郭範囲リスト
        ArrayList<Rect2d> rect2dSheetList = new ArrayList<Rect2d>(1000);

        // 範囲を図郭の範囲に変換する
        int count = SheetUtil.calcSheetRect(
                coordSystemNumber,
                mapLevel,
                mapLevel2500Four,
                false,
                rect2dImageAll.minX,
                rect2dImageAll.minY,
                rect2dImageAll.maxX,
                rect2dImageAll.maxY,
                sheetNameList,
                rect2dSheetList, landReport);
        // calcSheetRect fills the two lists in parallel, so index i names and bounds the same
        // sheet, and returns how many it added.
        Chk.wrt("ImageSplitToSheetAction::process20 count=" + count);

        // The union can include sheets that touch no image (for example the gap between two
        // separate images). Each sheet is kept only if it intersects at least one image.
        ArrayList<DataSetSheet> arrayListDataSetSheet = new ArrayList<DataSetSheet>(count);
        for (int i = 0; i < count; i++) {
            Rect2d rect2dSheet = rect2dSheetList.get(i);

            // 範囲が画像に含まれているかを判定する
            boolean intersect = false;
            for (int j = 0; j < dataSetImage.length; j++) {
                if (rect2dSheet.isIntersect(dataSetImage[j].rect2dImage)) {
                    intersect = true;
                    break;
                }
            }

            // 重なっていたら
            if (intersect) {
                // 重なったリスト
                arrayListDataSetSheet.add(new DataSetSheet(sheetNameList.get(i), (Rect2d) rect2dSheet.clone()));
            }
        }

        // 空なら
        if (arrayListDataSetSheet.isEmpty()) {
            // No overlapping sheet means nothing can be written; null makes process02 stop.
            ErrorLog.println("ImageSplitToSheetAction::process20 arrayListDataSetSheet is empty");
            return null;
        }

        // 配列に変換
        Object[] arrayTmp = arrayListDataSetSheet.toArray();
        // toArray() gives Object[], so the elements are copied into a typed DataSetSheet array.
        DataSetSheet[] dataSetSheet = new DataSetSheet[arrayTmp.length];
        System.arraycopy(arrayTmp, 0, dataSetSheet, 0, arrayTmp.length);
        Chk.wrt("ImageSplitToSheetAction::process20 dataSetSheet.length =" + dataSetSheet.length);

        // データ
        for (int i = 0; i < dataSetSheet.length; i++) {

            // 範囲を表示する
            double sizeX = dataSetSheet[i].rect2dSheet.maxX - dataSetSheet[i].rect2dSheet.minX;
            double sizeY = dataSetSheet[i].rect2dSheet.maxY - dataSetSheet[i].rect2dSheet.minY;
            Polyline3d pline3dSizeInfo = dataSetSheet[i].rect2dSheet.createPolyline3d();
            Point3d point3dSizeInfo = dataSetSheet[i].rect2dSheet.createPoint3d();
            // Sheets are numbered from 1 in the order kept, for display alongside the image
            // extents.
            checkInfo02.addInfo(
                    (i + 1),
                    dataSetSheet[i].sheetName + " 幅=" + Fmt.fmt(sizeX, 3) + "m 高さ=" + Fmt.fmt(sizeY, 3) + "m",
                    pline3dSizeInfo,
                    point3dSizeInfo,
                    pline3dSizeInfo);

        }

        return dataSetSheet;
    }

    /**
     * 処理本体３０
     * 
     */
    private void process30(DataSetImage[] dataSetImage, DataSetSheet[] dataSetSheet, double oneDotWidth, File pathSave) {
        // The measure fields feed a progress display: total sheets, current index and a "3 / 10
        // name" style label.
        measureCountAll = dataSetSheet.length;
        // 図郭のループ
        for (int i = 0; i < dataSetSheet.length; i++) {
            measureCountCurrent = i;
            measureString0 = (i + 1) + " / " + dataSetSheet.length + " " + dataSetSheet[i].sheetName;

            // ライセンスがなければ４図郭ごとに１つは保存しない
            if ((!hasLicense) && ((i % 4) == 3)) {
                //何もしない
            } else {
                // Without a license, indices 3, 7, 11 and so on are skipped. Of 10 sheets, the 4th
                // and 8th are not written. Memory status is refreshed after each sheet that is
                // written.
                process31(dataSetImage, dataSetSheet[i], oneDotWidth, pathSave);
                appMediator.updateMemoryStatus();
            }
        }
    }
    
    /**
     * 処理本体３１
     * 
     */
    private void process31(DataSetImage[] dataSetImage, DataSetSheet dataSetSheet, double oneDotWidth, File pathSave) {

        // サイズ
        double sizeX = dataSetSheet.rect2dSheet.maxX - dataSetSheet.rect2dSheet.minX;
        double sizeY = dataSetSheet.rect2dSheet.maxY - dataSetSheet.rect2dSheet.minY;
        // ドットのサイズ
        int dotX = (int) (sizeX / oneDotWidth);
        // The sheet is sampled at the input pixel size, so no scaling takes place. Example: 300 m
        // by 400 m at 0.5 m gives a 600 by 800 dot canvas. Truncation drops any part pixel.
        int dotY = (int) (sizeY / oneDotWidth);
        Chk.wrt("ImageSplitToSheetAction::process31 dotX=" + dotX);
        Chk.wrt("ImageSplitToSheetAction::process31 dotY=" + dotY);

        // バッファ画像
        BufferedImage bufferedImageSheet = new BufferedImage(dotX, dotY, BufferedImage.TYPE_INT_ARGB);
        // Every pixel starts fully transparent, so parts of the sheet that no image covers stay
        // transparent in the saved file.
        for (int j = 0; j < dotY; j++) {
            for (int i = 0; i < dotX; i++) {
                //空を透明色にする
                bufferedImageSheet.setRGB(i, j, RBG_BACKGROUND);
                }
        }

        // 図郭と入力画像の重なりを判定する
        int totalCount = 0;
        // Only images overlapping this sheet are read from disk. Each writes over what earlier
        // images put in the same pixels.
        for (int i = 0; i < dataSetImage.length; i++) {
            boolean intersect = dataSetImage[i].rect2dImage.isIntersect(dataSetSheet.rect2dSheet);
            if (intersect) {
                totalCount += process32(dataSetImage[i], dataSetSheet, oneDotWidth, bufferedImageSheet);
                appMediator.updateMemoryStatus();
            }
        }
        Chk.wrt("ImageSplitToSheetAction::process31 sheet = " + dataSetSheet.sheetName + " count=" + totalCount);

        // データがあれば
        if (totalCount > 0) {
            // 保存先ファイル
            String fileName = imageSplitToSheetDialog.getFileExtension();
            // The output is named after the sheet with the input extension, so a sheet written
            // again by a later run replaces the earlier file.
            File imageFileSheet = new File(pathSave, dataSetSheet.sheetName + "." + fileName);

            // 画像を保存
            ImageUtil.saveImageFile(bufferedImageSheet, imageFileSheet, landReport);

            // TFWを保存
            TFWDataUtil.writeWorldFile(imageFileSheet, dataSetSheet.rect2dSheet, dotX, dotY, landReport);
            // Sheets where no pixel was copied produce neither an image nor a world file.
            appMediator.showReportLastRow();
        }
    }

    /**
     * 処理本体３２
     * 
     * @param dataImage 入力画像
     * @param dataSheet 出力画像
     * @param oneDotWidth 出力画像の１ピクセルの幅
     * @param bufferedImageSheet 出力画像
     * @return 書き込んだドットの数
     */
    private int process32(DataSetImage dataImage, DataSetSheet dataSheet, double oneDotWidth, BufferedImage bufferedImageSheet) {

        // 入力イメージを読み込む
        BufferedImage bufferedImageImage = ImageUtil.readImageFile(dataImage.fileOpenImage, landReport);
        // 読み込めなければ
        if (bufferedImageImage == null) {
            // An unreadable image contributes nothing, and the sheet may still be saved from other
            // images.
            ErrorLog.println("ImageSplitToSheetAction::process32 fail read " + dataImage.fileOpenImage.getAbsolutePath());
            return 0;
        }
        // メモリ使用量を取得
        appMediator.updateMemoryStatus();

        // ドット幅
        int dotWidthImage = bufferedImageImage.getWidth();
        // Sizes of both images bound the index checks below.
        int dotHeightImage = bufferedImageImage.getHeight();
        int dotWidthSheet = bufferedImageSheet.getWidth();
        int dotHeightSheet = bufferedImageSheet.getHeight();

        // 範囲
        Rect2d rect2dImage = dataImage.rect2dImage;
        Rect2d rect2dSheet = dataSheet.rect2dSheet;

        // ドットごとに処理する
        int totalCount = 0;

        // ドットのループ
        
        for (int iYSheet = 0; iYSheet < dotHeightSheet; iYSheet++) {
            // Rows go downward from the sheet's top edge. Example: sheet maxY=1000 and 0.5 m
            // pixels give row 4 at y=998; for an image with maxY=1001 that is image row
            // (1001-998)/0.5=6. Truncation picks the nearest pixel above.
            double y = rect2dSheet.maxY - (iYSheet * oneDotWidth);

            // 図面と範囲外ならなにもしない
            if (y < rect2dImage.minY || rect2dImage.maxY < y) {
                continue;
            }

            // 画像のY座標値
            int iYImage = (int) ((rect2dImage.maxY - y) / oneDotWidth);
            // 範囲外
            if (iYImage < 0 || dotHeightImage <= iYImage) {
                // The range test above includes the lower edge, where the row can equal the image
                // height; this check drops such rows.
                continue;
            }

            for (int iXSheet = 0; iXSheet < dotWidthSheet; iXSheet++) {
                // Columns go rightward from the sheet's left edge. Example: minX=2000, column 10
                // at 0.5 m gives x=2005; an image with minX=2004 maps this to column 2.
                double x = rect2dSheet.minX + (iXSheet * oneDotWidth);

                // 図面と範囲外ならなにもしない
                if (x < rect2dImage.minX || rect2dImage.maxX < x) {
                    continue;
                }

                // 画像のX座標値
                int iXImage = (int) ((x - rect2dImage.minX) / oneDotWidth);
                // 範囲外
                if (iXImage < 0 || dotWidthImage <= iXImage) {
                    // Same guard as for rows: a sample on the right edge can give a column equal
                    // to the width.
                    continue;
                }

                // 色を転写
                bufferedImageSheet.setRGB(iXSheet, iYSheet, bufferedImageImage.getRGB(iXImage, iYImage));
                // The count tells process31 whether this sheet got any data to save.
                totalCount++;
                
            }
        }
        Chk.wrt("ImageSplitToSheetAction::process32 count=" + totalCount);

        // The number of pixels copied, including pixels later overwritten by another image.
        return totalCount;
    }

    /**
     * 処理本体４０
     * 
     */
    private void processSaveKml(DataSetSheet[] dataSetSheet) {

        // 保存先Kmlファイル
        String saveKml = imageSplitToSheetDialog.getSaveKml();
        // 未指定なら何もしない
        if (saveKml == null || saveKml.length() == 0) {
            // The KML is optional; an empty path skips it without a report.
            return;
        }
        // 拡張子がなければ付加
        if (!StringUtil.isSameExtension(saveKml, "kml") && !StringUtil.isSameExtension(saveKml, "kmz")) {
            // Example: "sheets" becomes "sheets.kml", while "area.kmz" or "area.kml" is kept as
            // given.
            saveKml = saveKml + ".kml";
        }

        // 図幅名と図郭の範囲
        String[] arraySheetName = new String[dataSetSheet.length];
        // The two arrays stay in parallel, index by index, with the sheet list, including sheets
        // that were skipped or had no data.
        Rect2d[] arrayRect2dSheet = new Rect2d[dataSetSheet.length];
        for (int i = 0; i < dataSetSheet.length; i++) {
            arraySheetName[i] = dataSetSheet[i].sheetName;
            arrayRect2dSheet[i] = dataSetSheet[i].rect2dSheet;
        }

        // 保存
        File file = new File(saveKml);
        // The coordinate system number is passed so the saver can place the plane coordinates on
        // the globe.
        KMLSaveUtil.saveKmlFile(
                arraySheetName,
                arrayRect2dSheet,
                imageSplitToSheetDialog.getCoordSystemNumber(),
                file,
                landReport);
    }

    /**
     * 入力の画像データ
     */
    private class DataSetImage implements Comparable{

        /**
         * The image file and its world extent. The extent is set once in process10 and read by
         * process20 to process32.
         */
        File fileOpenImage;
        Rect2d rect2dImage;

        DataSetImage(File f, Rect2d r2) {
            fileOpenImage = f;
            rect2dImage = r2;
        }

        @Override
        public int compareTo(Object arg0) {
            // Orders by file name only. Passing anything other than a DataSetImage fails the cast
            // with ClassCastException.
            DataSetImage data = (DataSetImage)arg0;
            return this.fileOpenImage.getName().compareTo(data.fileOpenImage.getName());
        }
    }

    /**
     * 図郭データ
     */
    private class DataSetSheet implements Comparable {

        /**
         * The sheet name is used in the output file name and in the KML. The rectangle is a copy
         * of the one from calcSheetRect.
         */
        String sheetName;
        Rect2d rect2dSheet;

        DataSetSheet(String name, Rect2d r2) {
            sheetName = name;
            rect2dSheet = r2;
        }

        @Override
        public int compareTo(Object arg0) {
            // Orders by sheet name only, with the same cast rule as DataSetImage.
            DataSetSheet data = (DataSetSheet)arg0;
            return this.sheetName.compareTo(data.sheetName);
        }
    }
}
