/*
 * Turns TIN triangle files into slope-class raster images, one per map sheet, each with a world
 * file. processDialog or processDialogForBatch prepares the shared dialog. process01 then reads
 * every input path and setting from that dialog, so one of those two must run first. process10
 * reads each TIN once to collect its bounds, its triangle count and the overall slope range.
 * process20 splits the union of those bounds into sheets, and process21 renders each sheet. For
 * each sheet, process22 re-reads every overlapping TIN and samples one slope per pixel centre, and
 * process23 maps that slope to a colour. The slope extremes, the progress fields, the cancel flag
 * and the two shape-info counters are instance state shared across these steps.
 */
package ixdefen.main.tin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.TINDxfReaderUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.obj.OBJReaderUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/** TINから傾斜区分図作成 */
public class TINToImage0Action extends WelraTroAction {

private static final long serialVersionUID = 1L;

// 登録するメニュー名
private static final String MENU_NAME = "TINから傾斜区分図作成";

/**
 * Alpha is zero, so background pixels, and the watermark stripes that reuse this value, are fully
 * transparent rather than opaque white.
 */
private static final int ARGB_BACKGROUND = 0x00ffffff;

// 読み込んだ三角ポリゴンの最小、最大の傾斜角
private double slopeAngleDegreeMin = 90;
/**
 * The minimum starts at the steepest possible angle and the maximum at zero, so the first
 * non-negative slope read replaces both; process01 resets them to these values at the start of
 * every run.
 */
private double slopeAngleDegreeMax = 0;

// 傾斜ダイアログ
private TINToImage0Dialog tinToImage0Dialog;

/**
 * The caller's licence flag is only a starting value, because processCheckLicense can later raise
 * it to true.
 */
public TINToImage0Action(boolean hasLicense, AppMediator appMediator) {
    super(MENU_NAME, appMediator);
    this.hasLicense = hasLicense;
}

/**
 * Returns false when the user declines the missing-licence warning or closes the dialog without
 * OK. The dialog is built and centred only once, then re-initialised on each call, so it shows the
 * current settings.
 */
@Override
public boolean processDialog() {
    
    processCheckLicense();
    if (!hasLicense) {
        if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力画像の一部が欠けます")) {
            return false;
        }
    }
    
    final String className = Util.getClassName();
    final LandFrame landFrame = appMediator.getLandFrame();
    
    if (tinToImage0Dialog == null) {
        tinToImage0Dialog = new TINToImage0Dialog(MENU_NAME, className, null, appMediator);
        tinToImage0Dialog.initialize();
        tinToImage0Dialog.pack();
        tinToImage0Dialog.setLocationToCenter(landFrame);
    } else {
        tinToImage0Dialog.initialize();
    }
    
    tinToImage0Dialog.setVisible(true);
    
    // ダイアログでOKが押されない場合、これ以降の処理不要
    if (!tinToImage0Dialog.isOK()) {
        return false;
    }
    
    return true;
}
/**
 * Batch variant that shows nothing and has no OK check. Settings come from the parameter file,
 * which goes to the constructor on the first call and to updateIni before initialize on later
 * calls.
 */
public void processDialogForBatch(File  fileParameter, Reportable someReportable) {
    
    processCheckLicense();
    
    // パラメータファイルからダイアログの設定を読み込む
        
    final String className = Util.getClassName();
    final LandFrame landFrame = appMediator.getLandFrame();
    
        if (tinToImage0Dialog == null) {
            tinToImage0Dialog = new TINToImage0Dialog(menuName, className, fileParameter, appMediator);
            tinToImage0Dialog.initialize();
            tinToImage0Dialog.pack();
            tinToImage0Dialog.setLocationToCenter(landFrame);
    } else {
        tinToImage0Dialog.updateIni(true, fileParameter);
            tinToImage0Dialog.initialize();
    }
}

/**
 * Can only switch the licence on. Any one of the three options is enough, and nothing here sets
 * the flag back to false.
 */
private void processCheckLicense() {
    if (OptOpt.optionAerotech())              { hasLicense = true; }
    if (OptOpt.option_tamaas_20190710())               { hasLicense = true; }
    if (AppOpt.isLicenseOK()) { hasLicense = true; }
}

/**
 * Returns true even when process01 stops early on invalid input, because process01 reports
 * problems through warning dialogs rather than a return value.
 */
@Override
public boolean process00(CheckInfo tinInfo0, CheckInfo imageInfo, Rect3d rectWhole) {
    
    process01(tinInfo0, imageInfo, rectWhole);
    
    return true;
}

/**
 * Validates input and output paths before any file is read. It stops with a warning on the first
 * problem, and only then hands a non-empty file array to process02.
 */
public void process01(CheckInfo tinInfo0, CheckInfo imageInfo, Rect3d rectWhole){

    if (!hasLicense) {
        landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
    }
    
    // 読み込んだ三角ポリゴンの最小、最大の傾斜角
    slopeAngleDegreeMin = 90;
    slopeAngleDegreeMax = 0;
    
    // 処理対象のTINファイル
    File[] fileTins;
    
    // In folder mode, every file in the folder whose extension matches the selected format is
    // processed. In file mode, the single named file is used without any extension check.
    if (!tinToImage0Dialog.isFileOrFolderFile()) {
        String stringTinFolder = tinToImage0Dialog.getOpenTin();
        
        // 1)入力チェック：入力フォルダがありません
        if (stringTinFolder == null || stringTinFolder.length() == 0) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return;
        }
        
        // 1)入力チェック：入力フォルダがありません
        File filesTinFolder = new File(stringTinFolder);
        
        if (!filesTinFolder.exists()) {
            appMediator.showWarningDialog("フォルダ[" + stringTinFolder + "]がありません");
            return;
        }

        if (!filesTinFolder.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + stringTinFolder + "]はフォルダではありません");
            return;
        }
        
        // listFiles returns null when the path cannot be listed, which is why null is treated the
        // same as an empty folder.
        File[] fileTinAll = filesTinFolder.listFiles();
        
        if (fileTinAll == null || fileTinAll.length == 0) {
            appMediator.showWarningDialog("フォルダ[" + stringTinFolder + "]にファイルがありません");
            return;
        }
        
        // Starts from txt, and each later check overrides the earlier one. If several format flags
        // were true, obj would win.
        String format = "txt";
        if (tinToImage0Dialog.isFormatTxt()) {
            format = "txt";
        }
        if (tinToImage0Dialog.isFormatDxf()) {
            format = "dxf";
        }
        if (tinToImage0Dialog.isFormatObj()) {
            format = "obj";
        }
        
        // 拡張子を調べる
        ArrayList listFileTin = new ArrayList(fileTinAll.length);
        for (int i=0; i<fileTinAll.length; i++) {
            if (StringUtil.isSameExtension(fileTinAll[i].getName(), format)) {
                listFileTin.add(fileTinAll[i]);
            }
        }
        
        // 1)入力チェック：拡張子が違います
        if (listFileTin.isEmpty()) {
            appMediator.showWarningDialog("フォルダ[" + stringTinFolder + "]には拡張子" + format + "のファイルがありません");
            return;
        }
        
        Object[] ooo = listFileTin.toArray();
        fileTins = new File[ooo.length];
        System.arraycopy(ooo, 0, fileTins, 0, ooo.length);
        
    } else {
        String stringTinFile = tinToImage0Dialog.getOpenTin();

        // 1)入力チェック：入力ファイルがありません
        if (stringTinFile == null || stringTinFile.length() == 0) {
            appMediator.showWarningDialog("入力ファイルが指定されていません");
            return;
        }
        
        // 1)入力チェック：入力ファイルがありません
        File fileTinFile = new File(stringTinFile);
        
        if (!fileTinFile.exists()) {
            appMediator.showWarningDialog("入力ファイル「" + fileTinFile.getAbsolutePath() + "」がありません");
            return;
        }
        
        // Only existence is checked here, so an unreadable or wrong-format file is caught later
        // when its reader returns null.
        fileTins = new File[] {fileTinFile};
    }
    
    // Stays null when no output folder is given. A null parent in new File(parent, name) makes the
    // image path resolve like a plain relative name.
    File fileImageFolder = null;

    // 2)入力チェック：画像を作成するフォルダがありません
    String stringImageFolder = tinToImage0Dialog.getSaveTif();
    if (stringImageFolder != null && stringImageFolder.length() > 0) {
        
        fileImageFolder = new File(stringImageFolder);
        if (!fileImageFolder.exists()) {
            appMediator.showWarningDialog("フォルダ[" + stringImageFolder + "]がありません");
            return;
        }

        if (!fileImageFolder.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + fileImageFolder + "]はフォルダではありません");
            return;
        }
    }
    
    // 3)入力チェック：タイプ２の色相が計算できるか
    if (tinToImage0Dialog.isColorType2()) {
        Color  color2Min = tinToImage0Dialog.getColorType2Min();
        Color  color2Max = tinToImage0Dialog.getColorType2Max();
        
        double[] hsv12 = ColorUtil.rgb2hsv(color2Min);
        double[] hsv34 = ColorUtil.rgb2hsv(color2Max);
        if (hsv12 == null) { appMediator.showWarningDialog(MENU_NAME, "タイプ２の色相で、最小角の色相が計算できません");  return; }
        if (hsv34 == null) { appMediator.showWarningDialog(MENU_NAME, "タイプ２の色相で、最大角の色相が計算できません");  return; }
    }
    
    process02(fileTins, fileImageFolder, tinInfo0, imageInfo, rectWhole);
}

/**
 * Two passes: bounds and statistics first, then rendering. The second pass is skipped when the
 * first yields no data or was cancelled.
 */
private void process02(File[] fileTins, File fileImageFolder, CheckInfo tinInfo0, CheckInfo imageInfo, Rect3d rectWhole){
    
    DataSet[] dataSet = process10(fileTins, tinInfo0, rectWhole);
    if (dataSet == null) { return; }
    if (measureCanceled) { return; }

    process20(dataSet, fileImageFolder, imageInfo);
}

// データがない場合、または中断された場合はnullでリターンする。
private DataSet[] process10(File[] fileTins, CheckInfo tinInfo0, Rect3d rectWhole) {

    // 通し番号（形状情報テーブル用）を初期化する（0になる）
    consecutiveChecked = 0;
    
    // First pass over the TIN files. The triangle arrays are not kept; each DataSet stores only
    // the file, its triangle count and its 3D bounds.
    ArrayList   dataSetList = new ArrayList(fileTins.length);
    
    // 進捗状況表示（初期化）
    measureString0  = "TINの範囲を取得";
    // The progress total is the file count, and the current index is updated before each file is
    // read.
    measureCountAll = fileTins.length;

    for (int i=0; i<fileTins.length; i++) {

        // 進捗状況表示
        measureCountCurrent = i;
        measureString1 = (i+1) + " / " + (fileTins.length) + " " + fileTins[i].getName();

        // Also expands rectWhole and adds a tinInfo0 entry as a side effect. A file its reader
        // rejects yields null and is silently left out of the list.
        DataSet tempDataSet = process11(fileTins[i], tinInfo0, rectWhole);
        // 中断された場合、null
        if (measureCanceled) { return null; }
        
        if (tempDataSet != null) {
            dataSetList.add(tempDataSet);
        }
    }
    
    // 進捗状況表示（クリア）
    measureString0 = null;
    measureString1 = null;
    
    // データがない場合、nullでリターンする。
    if (dataSetList.isEmpty()) { return null; }
    
    Object[] ooo = dataSetList.toArray();
    DataSet[] dataSet = new DataSet[ooo.length];
    System.arraycopy(ooo, 0, dataSet, 0, ooo.length);
    
    // Sums the counts stored per file, so the total covers only files that were read successfully.
    int countTriPointAll = 0;
    for (int i=0; i<dataSet.length; i++) {
        countTriPointAll += dataSet[i].countTriangle;
    }
    
    landReport.report(Reportable.REPORT, "三角ポリゴンの総数 = " + Fmt.insertComma(countTriPointAll));
    landReport.report(Reportable.REPORT, "三角ポリゴンの最小の傾斜角 = " + Fmt.fmt(slopeAngleDegreeMin,5) + "　度");
    landReport.report(Reportable.REPORT, "三角ポリゴンの最大の傾斜角 = " + Fmt.fmt(slopeAngleDegreeMax,5) + "　度");
    
    appMediator.showReportLastRow();

    return dataSet;
}

// TINファイルの読込
private DataSet process11(File fileTin, CheckInfo tinInfo0, Rect3d rectWhole) {
    
    // TriPointの配列を生成する
    TriPoint[] triPoint = null;
    // Reads the file in full only to obtain its bounds and slope range. The reader is called with
    // true here and with false in process22.
    if (tinToImage0Dialog.isFormatTxt()) {
        triPoint = TINTxtReader.createTriPointArray(fileTin, landReport, true);

    } else if (tinToImage0Dialog.isFormatDxf()) {
        triPoint = TINDxfReaderUtil.createTriPoint(fileTin, landReport, true);

    } else if (tinToImage0Dialog.isFormatObj()) {
        triPoint = OBJReaderUtil.createTriPoint(fileTin, landReport, true);

    } else {
        ErrorLog.println("TINToImage0Action::process11 unknown format");
        return null;
    }
    
    // Returning before the counter increment keeps the shape-info numbers consecutive, starting at
    // 1, across successfully read files.
    if (triPoint == null) { return null; }
    
    // 傾斜角の範囲
    process12(triPoint);
    
    // 三角ポリゴンデータの範囲
    Rect3d rect3dTriangle = new Rect3d();
    rect3dTriangle.expand(triPoint);
    
    // 通し番号
    consecutiveChecked++;
    
    // 形状情報を作成する
    Polyline3d p3dRectXy = rect3dTriangle.createPolyline3dBox1();
    Point3d    focus     = rect3dTriangle.createPoint3d();
    
    // The same XY bounding box is passed as both the first and the last shape argument, and the
    // focus point is derived from the 3D bounds.
    tinInfo0.addInfo(consecutiveChecked,
                     fileTin.getName() + " 三角ポリゴン数 = " + Fmt.insertComma(triPoint.length),
                     p3dRectXy, focus, p3dRectXy);

    // 全体の範囲
    rectWhole.expand(rect3dTriangle);

    return new DataSet(fileTin, triPoint.length, rect3dTriangle);
}

// 傾斜角の範囲
private void process12(TriPoint[] triPoint) {
    
    // Updates the shared extremes across all files. For example, slopes 3, -1 and 12 give min 3
    // and max 12. If every slope is negative, the report shows the initial 90 and 0.
    for (int i=0; i<triPoint.length; i++) {
        
        // 傾斜角（度）
        double slopeDegree = triPoint[i].getPlaneSlopeAngleDegree();

        // 傾斜角が負の場合は除外
        if (slopeDegree < 0) { continue; }
        
        if (slopeDegree < slopeAngleDegreeMin) {
            slopeAngleDegreeMin = slopeDegree;
        }
        if (slopeDegree > slopeAngleDegreeMax) {
            slopeAngleDegreeMax = slopeDegree;
        }
    }
}

// 図郭ごとに画像を作成する
private void process20(DataSet[] dataSet, File fileImageFolder, CheckInfo imageInfo) {
    
    // すべてのデータの範囲
    Rect3d rect3dTriangleAll = new Rect3d();
    // Sheets are computed from the union of the per-file bounds, not from rectWhole, which the
    // caller may already have expanded beforehand.
    for (int i=0; i<dataSet.length; i++) {
        rect3dTriangleAll.expand(dataSet[i].rect3dTriangle);
    }
    
    // Coordinate system, map level and the four-way 2500 split all come from the dialog and decide
    // which sheet grid calcSheetRect uses.
    int coordSystemNumber = tinToImage0Dialog.getCoordSystemNumber();
    int mapLevel = tinToImage0Dialog.getMapLevel();
    boolean is2500x4 = tinToImage0Dialog.isMapLevel2500Four();
    
    // 枠情報
    ArrayList sheetString = new ArrayList(10);
    ArrayList sheetRect   = new ArrayList(10);

    // 外枠数を取得
    int countSheet = SheetUtil.calcSheetRect(
        coordSystemNumber, mapLevel, is2500x4, false,
        rect3dTriangleAll.minX, rect3dTriangleAll.minY, rect3dTriangleAll.maxX, rect3dTriangleAll.maxY, 
        sheetString, sheetRect, landReport);
    
    Chk.wrt("TINToImage0Action::process20 count=" + countSheet);
    if (countSheet == 0) {
        ErrorLog.println("TINToImage0Action::process20 fail rect3dWhole " + rect3dTriangleAll);
        return;
    }

    // Image shape-info entries are numbered from 1 within this run, and only for sheets that
    // produce an image.
    consecutiveConfirm = 0;

    // sheetString and sheetRect are read as parallel lists of equal length, so element i of each
    // describes the same sheet.
    for (int i=0; i<sheetString.size(); i++) {

        // 進捗状況表示
        measureString0 = (i+1) + " / " + (sheetString.size()) + " " + (String)sheetString.get(i);

        process21(dataSet, (String)sheetString.get(i),(Rect2d)sheetRect.get(i), fileImageFolder, imageInfo);

        // 中断された場合
        if (measureCanceled) { return; }
    }
}
/**
 * Renders one sheet. Height follows the sheet's aspect ratio and is truncated; for example, a
 * sheet 400 wide and 300 tall at width 1000 gives 750 rows.
 */
private void process21(DataSet[] dataSet, String stringSheet, Rect2d rect2dSheet, File fileImageFolder, CheckInfo imageInfo) {

    // 画像のサイズ
    int imageSizeX = tinToImage0Dialog.getImageWidth();

    // 縦サイズを図郭の形状に合わせる
    int imageSizeY = (int)(imageSizeX * ((rect2dSheet.maxY-rect2dSheet.minY)/(rect2dSheet.maxX-rect2dSheet.minX)));

    Chk.wrt("TINToImage0Action::process21 stringSheet = " + stringSheet + " sizeX=" + imageSizeX + " sizeY=" + imageSizeY);

    // An ARGB image is used so that transparent background pixels are kept when saving.
    BufferedImage bufferedImage = new BufferedImage(imageSizeX, imageSizeY, BufferedImage.TYPE_INT_ARGB);

    // すべて白色にする
    for (int j=0; j<imageSizeY; j++) {
        for (int i=0; i<imageSizeX; i++) {
            bufferedImage.setRGB(i, j, ARGB_BACKGROUND);
        }
    }
    
    // 実際に描画された三角ポリゴンがあった場合の3d範囲
    Rect3d rect3dValid = new Rect3d();
    
    // 実際に描画されたピクセルの数
    int countTriangle  = 0;

    // TINファイル数
    measureCountAll = dataSet.length;

    // Files whose XY bounds miss the sheet are skipped without being read, so each sheet re-reads
    // only the files that overlap it.
    for (int i=0; i<dataSet.length; i++) {

        // 進捗状況表示
        measureCountCurrent = i;
        measureString1 = (i+1) + " / " + (dataSet.length) + " " + dataSet[i].fileTin.getName();
        
        // TINファイルと枠図形が重なっていない場合は処理しない
        if (!dataSet[i].rect2dTriangle.isIntersect(rect2dSheet)) {
            continue;
        }
        
        // Accumulates painted pixels, not triangles. Every overlapping file paints into the same
        // image, so a later file overwrites earlier pixels where they overlap.
        countTriangle += process22(dataSet[i], rect2dSheet, bufferedImage, rect3dValid);

        // 中断された場合
        if (measureCanceled) { return; }
    }
    
    // ライセンスがない場合、透かしを作成する
    if (!hasLicense) {
        // Without a licence, rows 5 to 7 of every ten (5, 6, 7, 15, 16, 17 and so on) are reset to
        // the transparent background after drawing. countTriangle still counts the pixels that
        // were erased.
        for (int j=0; j<imageSizeY; j++) {
        
            // 10ラインごとに横3ラインの透かし線を作る
            if (j % 10 == 5 || j % 10 == 6 || j % 10 == 7) {
                for (int i=0; i<imageSizeX; i++) {
                    bufferedImage.setRGB(i, j, ARGB_BACKGROUND);
                }
            }
        }
    }
    
    // 実際に描画されたピクセルがある
    if (countTriangle > 0) {
        // 画像ファイル
        String format = tinToImage0Dialog.getImageFormat();
        // A sheet with no painted pixels writes no image and no world file. The file name is the
        // sheet name plus the format chosen in the dialog.
        File fileImage = new File(fileImageFolder, stringSheet + "." + format);
        
        // 画像を作成する
        ImageUtil.saveImageFile(bufferedImage, fileImage, landReport);
        landReport.reportSave(fileImage, "画像サイズ=" + imageSizeX + "×" + imageSizeY);
        
        // ワールドファイルを作成する
        TFWDataUtil.writeWorldFile(fileImage, rect2dSheet, imageSizeX, imageSizeY, landReport);
        
        // 実際に描画した三角ポリゴンがある
        if (imageInfo != null && rect3dValid.isValid()) {
            // rect3dValid holds the sheet corners with the Z range of the contributing TINs;
            // adding the sheet rectangle again keeps the shape-info box equal to the full sheet.
            rect3dValid.expand(rect2dSheet);
            
            // 形状情報を作成する
            Polyline3d p3dRectXy = rect3dValid.createPolyline3dBox1();
            Point3d    focus     = rect3dValid.createPoint3d();
            
            consecutiveConfirm++;
            
            imageInfo.addInfo(consecutiveConfirm, 
                fileImage.getName() + " 画像サイズ=" + imageSizeX + "×" + imageSizeY, 
                p3dRectXy, focus, p3dRectXy);
        }
        
        appMediator.showReportLastRow();
    }
}
/**
 * Re-reads one TIN and tiles its triangles for point lookup; this is repeated for every sheet the
 * file overlaps. Each pixel centre inside a triangle gets a slope and a colour, and the count of
 * painted pixels is returned.
 */
private int process22(DataSet dataSet, Rect2d rect2dSheet, BufferedImage bufferedImage, Rect3d rect3dValid) {
    
    File fileTin = dataSet.fileTin;
    
    // TriPointの配列を生成する
    TriPoint[] triPoint = null;
    if (tinToImage0Dialog.isFormatTxt()) {
        triPoint = TINTxtReader.createTriPointArray(fileTin, landReport, false);

    } else if (tinToImage0Dialog.isFormatDxf()) {
        triPoint = TINDxfReaderUtil.createTriPoint(fileTin, landReport, false);

    } else if (tinToImage0Dialog.isFormatObj()) {
        triPoint = OBJReaderUtil.createTriPoint(fileTin, landReport, false);
        
    } else {
        ErrorLog.println("TINToImage0Action::process22 unknown format");
        return 0;
    }
    
    TriPointTile tinTile = TriPointTile.createTriPointTile(triPoint);
    
    // 画像の解像度
    int imageSizeX = bufferedImage.getWidth();
    int imageSizeY = bufferedImage.getHeight();
    
    // ワールド座標の移動間隔
    double size_x = (rect2dSheet.maxX-rect2dSheet.minX)/imageSizeX;
    double size_y = (rect2dSheet.maxY-rect2dSheet.minY)/imageSizeY;
    double size_x2 = size_x/2;
    double size_y2 = size_y/2;
    
    // 上下反転チェック
    boolean upDownDown = tinToImage0Dialog.isUpDownDown();
    
    Point3d start = new Point3d();
    Point3d del = new Point3d();
    Vector3d dirMax = new Vector3d();
    double slopeDegree;
    int countTriangle = 0;
    
    for (int j=0; j<imageSizeY; j++) {
        
        // ピクセル中心のY座標
        start.y = rect2dSheet.maxY - size_y * j - size_y2;

        for (int i=0; i<imageSizeX; i++) {
            
            // ピクセル中心のX座標
            start.x = rect2dSheet.minX + size_x * i + size_x2;
            
            // startを含む三角ポリゴンの最大傾斜方向を取得する（含まれない場合はnull）
            if (tinTile.getGetMostSlopeVector(upDownDown, start, dirMax) == null) {
                // 水平な三角ポリゴンは最大傾斜方向が無いが、傾斜角0（水平の色）で描く
                if (tinTile.isInFlat(start.x, start.y)) {
                    process23(i, j, bufferedImage, 0.0);
                    countTriangle++;
                }
                // A point that is neither in a sloped triangle nor in a flat one keeps the
                // background value.
                continue;
            }

            // 傾斜角（度）
            double dx = dirMax.x;
            double dy = dirMax.y;
            double dz = dirMax.z;
            
            // 最大傾斜方向の水平成分の長さ
            double dz_xy = Math.sqrt(dx * dx + dy * dy);
            
            // 水平成分がない場合は傾斜角が計算できない
            if (dz_xy == 0) {
                // A direction with no horizontal part would mean a vertical face, whose angle this
                // formula cannot give, so the pixel is left as background.
                Chk.wrt("TINToImage0Action::process22　dd is zero");
                continue;
            }
            
            // The angle is the rise over the horizontal run of the steepest direction. For
            // example, direction (3, 4, 5) has a run of 5, and atan2(5, 5) gives 45 degrees. A
            // downhill vector gives a negative angle, which is folded to positive below.
            slopeDegree = Math.toDegrees(Math.atan2(dz, dz_xy));
            
            // 傾斜角は絶対値とする
            if (slopeDegree < 0) { slopeDegree = -slopeDegree; }
            
            if (slopeDegree < 0) { continue; }
            
            // 画像に描画
            process23(i, j, bufferedImage, slopeDegree);
            
            countTriangle++;
        }
    }

    // 実際に描画したピクセルがある場合、このTINの標高の範囲を図郭の範囲で有効範囲に加える
    if (countTriangle > 0) {
        // Only the sheet corners and the file's Z extent are added, not the exact pixel area that
        // was drawn.
        rect3dValid.expand(rect2dSheet.minX, rect2dSheet.minY, dataSet.rect3dTriangle.minZ);
        rect3dValid.expand(rect2dSheet.maxX, rect2dSheet.maxY, dataSet.rect3dTriangle.maxZ);
    }

    return countTriangle;
}
/**
 * Writes one pixel colour for the chosen colour type. Only exactly 0.0 selects the horizontal
 * colour in types 1 and 2; type 3 has its own bins and puts 0 in the first bin.
 */
private void process23(int i, int j, BufferedImage bufferedImage, double slopeDegree){
    
    int color0;

    // The ratio reduces to slope / maxDegree. For example, with maxDegree 40 and slope 10, the
    // ratio is 0.25, and a red going from 0 to 200 gives 50. If maxDegree is 0 or less, every
    // positive slope takes the max branch, so the division is never reached.
    if (tinToImage0Dialog.isColorType1()) {
        
        if (slopeDegree == 0.0) {
            color0 = tinToImage0Dialog.getColorType1Horizontal().getRGB();
        
        } else {
            // 傾斜角 = degree の時、色相 = colorMin, 傾斜角 = Max の時、色相 = Max
            double maxDegree = tinToImage0Dialog.getColorType1MaxDegree();
            
            // 傾斜角が最大角以上の場合
            if (slopeDegree >= maxDegree) {
                color0 = tinToImage0Dialog.getColorType1Max().getRGB();
            
            } else {
                // 最小色と、最大色の範囲内
                double ratio = 1.0 - (maxDegree - slopeDegree) / maxDegree;
                
                Color  color1Min = tinToImage0Dialog.getColorType1Min();
                Color  color1Max = tinToImage0Dialog.getColorType1Max();
                
                // 線形補間
                int r1 = color1Min.getRed();
                int g1 = color1Min.getGreen();
                int b1 = color1Min.getBlue();
                
                int r2 = color1Max.getRed();
                int g2 = color1Max.getGreen();
                int b2 = color1Max.getBlue();
                
                // Casting truncates toward zero, and each channel is then clamped to 0..255.
                int r3 = (int)(r1 * (1-ratio) + r2 * (ratio));
                int g3 = (int)(g1 * (1-ratio) + g2 * (ratio));
                int b3 = (int)(b1 * (1-ratio) + b2 * (ratio));
                
                if (r3 < 0) { r3 = 0; }
                if (g3 < 0) { g3 = 0; }
                if (b3 < 0) { b3 = 0; }
                if (r3 > 0xff) { r3 = 0xff; }
                if (g3 > 0xff) { g3 = 0xff; }
                if (b3 > 0xff) { b3 = 0xff; }
                
                color0 = ColorUtil.calcRGB(r3, g3, b3);
            }
        }
    } else if (tinToImage0Dialog.isColorType2()) {
        
        // Type 2 interpolates only the hue (element 0) of the two colours and passes that single
        // value to hsv2rgbInt.
        if (slopeDegree == 0.0) {
            color0 = tinToImage0Dialog.getColorType2Horizontal().getRGB();
            
        } else {
            // 傾斜角 = degree の時、色相 = colorMin, 傾斜角 = Max の時、色相 = Max
            double maxDegree = tinToImage0Dialog.getColorType2MaxDegree();
            
            // 傾斜角が最大角以上の場合
            if (slopeDegree >= maxDegree) {
                color0 = tinToImage0Dialog.getColorType2Max().getRGB();
            
            } else {
                // 最小色と、最大色の範囲内
                double ratio = 1.0 - (maxDegree - slopeDegree) / maxDegree;
                
                Color  color2Min = tinToImage0Dialog.getColorType2Min();
                Color  color2Max = tinToImage0Dialog.getColorType2Max();

                double[] hsv12 = ColorUtil.rgb2hsv(color2Min);
                double[] hsv34 = ColorUtil.rgb2hsv(color2Max);
                
                double hsv0 = hsv12[0];
                double hsv1 = hsv34[0];
                // Hue always moves forward around the colour wheel. For example, with min 300 and
                // max 60, the max becomes 420, and a ratio of 0.5 gives 360, which wraps to 0.
                if (hsv1 <= hsv0) {
                    hsv1 += 360;
                }
                
                hsv0 = hsv0 * (1-ratio) + hsv1 * (ratio);
                if (hsv0 >= 360) { hsv0 -= 360; }
                
                color0 = ColorUtil.hsv2rgbInt(hsv0);
            }
        }
    } else if (tinToImage0Dialog.isColorType3()) {
        
        // 傾斜角の区分ごとに固定色を割り当てる
        
        if (slopeDegree < 2) {
            color0 = ColorUtil.calcRGB(190, 232, 255);
            
        } else if (slopeDegree < 15) {
            color0 = ColorUtil.calcRGB(137, 205, 102);
            
        } else if (slopeDegree < 20) {
            color0 = ColorUtil.calcRGB(211, 255, 190);
            
        } else if (slopeDegree < 30) {
            color0 = ColorUtil.calcRGB(255, 255, 190);
            
        } else if (slopeDegree < 45) {
            color0 = ColorUtil.calcRGB(255, 211, 127);
            
        } else {
            
            color0 = ColorUtil.calcRGB(255, 170, 0);
        }
    } else {
        // A colour type outside the three known ones paints white instead of skipping the pixel,
        // so the pixel is still counted as drawn.
        Chk.wrt("TINToImage0Action::process23 unknown type");
        color0 = ColorUtil.calcRGB(255, 255, 255);
    }
    
    bufferedImage.setRGB(i, j, color0);
}

/**
 * Per-file result of the first pass. The 2D bounds are derived from the 3D bounds so sheet overlap
 * can be tested without reading the file again. Instances order by file name only.
 */
private class DataSet implements Comparable {
    File fileTin;
    int  countTriangle;
    Rect3d rect3dTriangle;
    Rect2d rect2dTriangle;
    DataSet(File fileTin, int countTriangle, Rect3d rect3dTriangle) {
        this.fileTin = fileTin;
        this.countTriangle = countTriangle;
        this.rect3dTriangle = rect3dTriangle;
        this.rect2dTriangle = new Rect2d(rect3dTriangle.minX, rect3dTriangle.minY, rect3dTriangle.maxX, rect3dTriangle.maxY);
    }
    @Override
    public int compareTo(final Object compared) {
        DataSet pair = (DataSet)compared;
        return this.fileTin.getName().compareTo(pair.fileTin.getName());
    }
}
}
