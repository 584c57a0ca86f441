/*
 * Builds per-sheet RGB orthophoto images from LAS point clouds read from one file or a folder,
 * keeping only files whose header reports RGB. The dialog must first be set up by processDialog or
 * processDialogForBatch, since every later step reads its settings. process00 then runs a fixed
 * pipeline: read and collect points while tracking the largest colour channel value, compute the
 * sheet rectangles covering the points' extent, paint each point into every matching sheet's
 * lazily created image, and finally save each painted sheet with a world file, add a CheckInfo
 * entry and optionally write a KML of the painted extents. rgb_max_private is shared state across
 * these steps, reset once per run.
 */
package ixdefen.main.las;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import ixdefen.check.RectChecker;
import ixdefen.file.image.ImageTrial;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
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

/**
 * メニュー LAS→オルソ画像作成(図郭別)
 */
public class LASToImage01Action extends WelraTroAction {

  private static final long serialVersionUID = 1L;
  
  private static final String MENU_NAME
    = "LASからオルソ画像作成(図郭別)";
  
  /**
   * Created on the first dialog call and reused afterwards; the process methods assume it is
   * non-null.
   */
  private LASToImage01Dialog lasToImage01Dialog;
  
  /**
   * Largest R, G or B value seen across all files read in the current run; decides in process21
   * whether colours are already 8-bit or must be scaled down.
   */
  private int rgb_max_private = 0;
  
  public LASToImage01Action(boolean isBatch, AppMediator appMediator) {
    super(MENU_NAME, isBatch, appMediator);
  }
  
  /**
   * ライセンス設定確認
   */
  private void processCheckLicense() {
    // Either check alone grants the licence; hasLicense is only ever set to true here, never
    // cleared.
    if (OptOpt.optionAerotech()) {
      super.hasLicense = true;
    }
    if (AppOpt.isLicenseOK()) {
      super.hasLicense = true;
    }
  }
  
  /**
   * ダイアログで設定値を問い合わせる
   * @return    設定値取得できたらtrue 失敗したらfalse
   */
  @Override
  public boolean processDialog() {
    processCheckLicense();
    // Without a licence the user must confirm before continuing; declining aborts with false.
    if ((super.hasLicense) == false) {
      if (appMediator.showConfirmDialog(
        MENU_NAME ,
        "ライセンスが設定されていないので、一部の情報を改変します") == false) {
        return false;
      }
    }
    String optionFolder = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built once and re-initialized on later runs, so values from the previous run
    // are reloaded rather than a new window being created.
    if (lasToImage01Dialog == null) {
      lasToImage01Dialog = new LASToImage01Dialog(MENU_NAME, optionFolder, null, appMediator);
      lasToImage01Dialog.initialize();
      lasToImage01Dialog.pack();
      lasToImage01Dialog.setLocationToCenter(landFrame);
    }
    else {
      lasToImage01Dialog.initialize();
    }
    lasToImage01Dialog.setVisible(true);
    if (lasToImage01Dialog.isOK() == false) {
      return false;
    }
    return true;
  }
  
  /**
   * ダイアログで設定値を問い合わせる バッチ処理用
   * @param   openLas - 入力LASファイル
   */
  public void processDialogForBatch(File openLas, Reportable landReport) {
    processCheckLicense();
    String optionFolder = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    if (lasToImage01Dialog == null) {
      lasToImage01Dialog = new LASToImage01Dialog(MENU_NAME, optionFolder, openLas, appMediator);
      lasToImage01Dialog.initialize();
      lasToImage01Dialog.pack();
      lasToImage01Dialog.setLocationToCenter(landFrame);
    }
    else {
      // A reused dialog gets the new input file through updateIni before initialize reloads its
      // values.
      lasToImage01Dialog.updateIni(true, openLas);
      lasToImage01Dialog.initialize();
    }
  }

  /**
   * 指定CheckInfoに可視化する バッチ用
   * @param   checkInfo       可視化対象
   * @param   memoInfo        処理の準備に使ってもよい参照データ
   * @param   canvasBox       表示中画面 処理中に無視してもよい
   */
  @Override
  public boolean process00(CheckInfo checkInfo, CheckInfo memoInfo, Rect3d canvasBox) {
    // Always reports success; failures surface only as warnings in landReport or as missing
    // CheckInfo entries.
    process01(checkInfo, memoInfo, canvasBox);
    return true;
  }
  
  /**
   * 指定CheckInfoに可視化する
   * @param   checkInfo       可視化対象
   * @param   memoInfo        処理の準備に使ってもよい参照データ
   * @param   canvasBox           表示中画面 処理中に無視してもよい
   */
  private void process01(
      final CheckInfo checkInfo, final CheckInfo memoInfo, final Rect3d canvasBox) {
    if (super.hasLicense == false) {
      landReport.report(
        Reportable.WARNING ,
        super.menuName + " - ライセンスが設定されていません");
    }
    // Reset before reading so the 8-bit or 16-bit colour decision covers only this run's points.
    rgb_max_private = 0;
    
    process02(checkInfo, memoInfo, canvasBox);
  }
  
  /**
   * 指定CheckInfoに可視化する(さらに続き)
   * @param   checkInfo       可視化対象
   * @param   memoInfo        処理の準備に使ってもよい参照データ
   * @param   canvasBox           表示中画面 処理中に無視してもよい
   */
  private void process02(
      final CheckInfo checkInfo, final CheckInfo memoInfo, final Rect3d canvasBox) {
    
    File imageFolder = null;
    final String saveImg = lasToImage01Dialog.getSaveImg();
    // A missing image folder only disables image writing; reading, KML output and CheckInfo
    // entries still proceed.
    if (saveImg != null && saveImg.length() > 0) {
      imageFolder = new File(saveImg);
      if (imageFolder.exists() == false) {
        landReport.report(
          Reportable.WARNING , 
          imageFolder.getAbsolutePath() + "　画像ファイルの保存フォルダがありません");
        appMediator.showReportLastRow();    // ListPanelに表示
        imageFolder = null;
      }
    }
    
    // 1. LASファイル読み込み　仕分け
    final LASPoint[] lasPoint = process10(checkInfo, memoInfo, canvasBox);
    // Null means no input was found or no file yielded any points, so nothing is produced.
    if (lasPoint == null) {
      return;
    }
    appMediator.showReportLastRow();    // ListPanelに表示

    // 2. 出力画像準備
    final DataSet[] dataSet = process20(lasPoint);
    
    // 3. 出力画像作成  座高値保持
    process30(dataSet, imageFolder, checkInfo);
  }
  
  /**
   * 1. LASファイル読み込み　仕分け
   * @param   checkInfo       可視化対象
   * @param   memoInfo        処理の準備に使ってもよい参照データ
   * @param   canvasBox           表示中画面 処理中に無視してもよい
   */
  private LASPoint[] process10(
      final CheckInfo checkInfo, final CheckInfo memoInfo, final Rect3d canvasBox) {
    
    // The large initial capacity avoids repeated regrowth when millions of points from several
    // files are appended.
    ArrayList<LASPoint> pointList = new ArrayList<LASPoint>(10000000);
    
    // 入力ファイル読み込み　複数ファイルの場合
    if (lasToImage01Dialog.isFileOrFolderFile() == false) {
      final String openLas = lasToImage01Dialog.getOpenLas();
      if (openLas == null || openLas.length() == 0) {
        landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
        return null;
      }
      final File lasFolder = new File(openLas);
      if (lasFolder.exists() == false) {
        landReport.report(Reportable.WARNING, openLas + " フォルダがありません");
        return null;
      }
      if (lasFolder.isDirectory() == false) {
        landReport.report(Reportable.WARNING, openLas + " はフォルダではありません");
        return null;
      }
      File[] farray = LASFileUtil.listupLasFiles(lasFolder, landReport);
      if (farray == null) {
        return null;
      }
      for (int j = 0; j < farray.length; j++) {
        process11(farray[j], pointList, checkInfo, memoInfo, canvasBox);
        // Requested after each file so memory held by that file's reader can be reclaimed before
        // the next one is loaded.
        System.gc();
        appMediator.updateMemoryStatus();
      }
    }
    else {
      // 入力ファイル読み込み　1ファイルの場合
      final String openLas = lasToImage01Dialog.getOpenLas();
      if (openLas == null || openLas.length() == 0) {
        landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
        return null;
      }
      final File lasFile = new File(openLas);
      if (lasFile.exists() == false) {
        landReport.report(Reportable.WARNING, openLas + " ファイルがありません");
        return null;
      }
      if (lasFile.isFile() == false) {
        landReport.report(Reportable.WARNING, openLas + " はファイルではありません");
        return null;
      }
      landReport.report(Reportable.REPORT, "入力ファイル " + lasFile.getAbsolutePath());
      process11(lasFile, pointList, checkInfo, memoInfo, canvasBox);
    }
    
    // Covers the case where every file lacked RGB or failed to load.
    if (pointList.isEmpty()) {
      return null;
    }
    
    return LASPointUtil.systemArraycopy(pointList);
  }

  /**
   * 1. LASファイル読み込み　仕分け 読み込み部
   * @param   lasFile         入力LASファイル
   * @param   pointList       読み込んだ点の追加先
   * @param   checkInfo       可視化対象
   * @param   memoInfo        処理の準備に使ってもよい参照データ
   * @param   canvasBox           表示中画面 処理中に無視してもよい
   */
  private void process11( 
      final File lasFile , final ArrayList<LASPoint> pointList , 
      final CheckInfo checkInfo, final CheckInfo memoInfo, final Rect3d canvasBox) {
    
    final LASReader lasReader = new LASReader();
    final boolean isLasFile = false;
    // Only the header is read first so that files without RGB can be skipped before their points
    // are loaded.
    if (lasReader.readLasHeader(lasFile, landReport, isLasFile) == false) {
      ErrorLog.println("LASToImage01Action::process03 cannot read header " + lasFile.getAbsolutePath());
      return;
    }
    
    final LASHeader lasHeader = lasReader.getLasHeader();
    final int pointDataFormatID = lasHeader.getPointDataFormatID1();
    Chk.wrt("LASToImage01Action::process11 pointDataFormatID = " + pointDataFormatID);
    if (lasHeader.hasRGB() == false) {
      landReport.report(
        Reportable.WARNING , 
        lasFile.getAbsolutePath()
        + " PointDataFormatID=" + pointDataFormatID
        + " RGB情報がありません");
      return;
    }
    
    // ファイル読み込み
    final LASData lasData 
      = LASReaderUtil.readLasFile(lasFile, null, landReport, isLasFile, appMediator.getLandFrame());
    if (lasData == null) {
      ErrorLog.println("LASToImage01Action::process11 null lasData");
      return;
    }
    
    final LASPoint[] lasPoint0 = lasData.getLasPoint();
    if (lasPoint0 == null) {
      ErrorLog.println("LASToImage01Action::process11 null lasPoint0");
      return;
    }
    
    // Each point is appended and its three channels are compared to the running maximum, so the
    // maximum spans every file read in this run.
    for (int jj = 0; jj < lasPoint0.length; jj++) {
      pointList.add(lasPoint0[jj]);
      
      final LASPoint lasP = lasPoint0[jj];
      final int red   = lasP.getR();
      final int green = lasP.getG();
      final int blue  = lasP.getB();
      
      if (red > this.rgb_max_private) {
        this.rgb_max_private = red;
      }
      if (green > this.rgb_max_private) {
        this.rgb_max_private = green;
      }
      if (blue > this.rgb_max_private) {
        this.rgb_max_private = blue;
      }
    }
    
    // The extent reported here is per file; process20 recomputes the extent of the merged points.
    Rect3d orgBox = new Rect3d();
    orgBox.expand(lasPoint0);
    landReport.report(
      Reportable.REPORT, 
      "　東西 " + orgBox.minX + " " + orgBox.maxX + " 幅=" + (orgBox.maxX - orgBox.minX));
    landReport.report(
      Reportable.REPORT, 
      "　南北 " + orgBox.minY + " " + orgBox.maxY + " 高さ=" + (orgBox.maxY - orgBox.minY));
    landReport.report(
      Reportable.REPORT, 
      "　標高 " + orgBox.minZ + " " + orgBox.maxZ + " 標高差=" + (orgBox.maxZ - orgBox.minZ));
    appMediator.showReportLastRow();    // ListPanelに表示
    
    Chk.wrt("LASToImage01Action::process11 width = " + (orgBox.maxX - orgBox.minX));
    Chk.wrt("LASToImage01Action::process11 height = " + (orgBox.maxY - orgBox.minY));
  }
  
  /**
   * 2. 出力画像準備
   * @param   lasPoint     点群
   */
  private DataSet[] process20(final LASPoint[] lasPoint) {
    Chk.wrt("LASToImage01Action::process20 lasPoint.length = " + Fmt.insertComma(lasPoint.length));
    
    // The sheets are derived from the bounding box of all points, not from each file.
    Rect3d rect3dPoint = new Rect3d();
    rect3dPoint.expand(lasPoint);
    
    final int coordinateSystemNumber = this.lasToImage01Dialog.getCoordSystemNumber();
    final int mapLevel = this.lasToImage01Dialog.getMapLevel();
    ArrayList<String> sheetArray = new ArrayList<String>(100);
    ArrayList<Rect2d> rect2dArray = new ArrayList<Rect2d>(100);
    // Fills sheetArray and rect2dArray in parallel and returns their count, so index ii of both
    // lists describes the same sheet.
    final int sheetSize = SheetUtil.calcSheetRect( 
      coordinateSystemNumber, 
      mapLevel, 
      false, false, 
      rect3dPoint.minX, rect3dPoint.minY, rect3dPoint.maxX, rect3dPoint.maxY, 
      sheetArray, 
      rect2dArray, 
      landReport);
    Chk.wrt("LASToImage01Action::process20 sheet size=" + sheetSize);
    
    Rect2d box = new Rect2d(rect3dPoint.minX, rect3dPoint.minY, rect3dPoint.maxX, rect3dPoint.maxY);
    // Each sheet rectangle is registered with its DataSet as the source so points can be routed to
    // sheets by location.
    final RectChecker rectChecker = new RectChecker(box, sheetSize);
    DataSet[] dataSet = new DataSet[sheetSize];
    for (int ii = 0; ii < sheetSize; ii++) {
      final String sheet = sheetArray.get(ii);
      final Rect2d dsRect2d = rect2dArray.get(ii);
      dataSet[ii] = new DataSet(sheet, dsRect2d);
      rectChecker.addRect(dsRect2d.minX, dsRect2d.minY, dsRect2d.maxX, dsRect2d.maxY, dataSet[ii]);
      appMediator.updateMemoryStatus();
    }
    
    // 点群設定
    process21(lasPoint, rectChecker);
    
    return dataSet;
  }
  
  /**
   * 3. 出力画像準備 点群設定
   * @param   lasPoint        点群
   * @param   rectChecker     図郭の検索用
   */
  private void process21(final LASPoint[] lasPoint, final RectChecker rectChecker) {
    
    // One decision for the whole run: if any channel of any point exceeds 255, every channel of
    // every point is divided by 256, e.g. 65535 becomes 255 and 300 becomes 1.
    final boolean isRgbFrom0To255 = (rgb_max_private <= 255);
    Chk.wrt("LASToImage01Action::process21 isRgbFrom0To255 = " + isRgbFrom0To255);
    
    ArrayList<Rect2s> rect2sArray = new ArrayList<Rect2s>(4);
    // Progress counters read by the base class while the loop runs.
    super.measureCountAll = lasPoint.length;
    for (int jj = 0; jj < lasPoint.length; jj++) {
      super.measureCountCurrent = jj;
      this.measureString1 = Fmt.insertComma(jj) + " / " + Fmt.insertComma(lasPoint.length);
      final int red;
      final int green;
      final int blue;
      if (isRgbFrom0To255) {
        red  = lasPoint[jj].getR();
        green = lasPoint[jj].getG();
        blue  = lasPoint[jj].getB();
      }
      else {
        red  = lasPoint[jj].getR() / 256;
        green = lasPoint[jj].getG() / 256;
        blue  = lasPoint[jj].getB() / 256;
      }
      // A point lying in more than one registered rectangle, such as on a shared sheet border, is
      // painted into each of them.
      final int rectCount 
        = rectChecker.getRectByPoint(lasPoint[jj].x, lasPoint[jj].y, rect2sArray);
      for (int k = 0; k < rectCount; k++) {
        DataSet ds = (DataSet)rect2sArray.get(k).getSource();
        ds.setRgb(lasPoint[jj].x, lasPoint[jj].y, lasPoint[jj].z, red, green, blue);
      }
    }
  }
  
  /**
   * 4. 出力画像作成  座高値保持
   * @param   dataSet             図郭ごとのデータ
   * @param   saveImage           画像の保存フォルダ
   * @param   checkInfo           可視化対象
   */
  private void process30(final DataSet[] dataSet, final File saveImage, final CheckInfo checkInfo) {
    // Restarted so CheckInfo entries are numbered 1, 2, ... per run, incremented in process31.
    this.consecutiveChecked = 0;
    for (int ii = 0; ii < dataSet.length; ii++) {
      Chk.wrt("LASToImage01Action::process30 ii=" + ii + " dataSet.countDot = " + Fmt.insertComma(dataSet[ii].countDot));
      // Sheets with no painted pixel produce no image, world file or CheckInfo entry.
      if (dataSet[ii].countDot > 0) {
        process31(dataSet[ii], saveImage, checkInfo);
      }
    }
    
    // KML出力
    final String saveKml = lasToImage01Dialog.getSaveKml();
    if (saveKml != null && saveKml.length() > 0) {
      int size = 0;
      for (int ii = 0; ii < dataSet.length; ii++) {
        if (dataSet[ii].countDot > 0) {
          size++;
        }
      }
      if (size > 0) {
        String realKml = saveKml;
        // Only kml and kmz are accepted; for example "out" becomes "out.kml" while "out.kmz" is
        // kept as given.
        if (StringUtil.isSameExtension(saveKml, "kml") == false && 
            StringUtil.isSameExtension(saveKml, "kmz") == false) {
          realKml = saveKml + ".kml";
        }
        final File realFile = new File(realKml);
        
        String[] sheetArray = new String[size];
        Rect3d[] rect3dArray = new Rect3d[size];
        int k = 0;
        for (int jj = 0; jj < dataSet.length; jj++) {
          if (dataSet[jj].countDot > 0) {
            sheetArray[k] = dataSet[jj].stringSheet;
            // Only painted sheets are included, with a cloned extent built from the points
            // actually painted, not the full sheet rectangle.
            rect3dArray[k] = (Rect3d)dataSet[jj].rect3dPoint.clone();
            k++;
          }
        }
        
        KMLSaveUtil.saveKmlFile(
          sheetArray, rect3dArray, 
          this.lasToImage01Dialog.getCoordSystemNumber(), 
          realFile, landReport);
      }
    }
  }
  
  /**
   * 5. 出力画像作成  座高値保持
   * @param   dataSet             図郭のデータ
   * @param   saveImage           画像の保存フォルダ
   * @param   checkInfo           可視化対象
   */
  private void process31(final DataSet dataSet, final File saveImage, final CheckInfo checkInfo) {
    Chk.wrt("LASToImage01Action::process31 dataSet.countDot = " + Fmt.insertComma(dataSet.countDot));
    // Share of pixels coloured; e.g. 250,000 painted pixels on a 1000x1000 image gives 25.000 %.
    final double dPercent 
      = (dataSet.countDot * 100.0) / (double)(dataSet.imageSizeX * dataSet.imageSizeY);
    
    final String statusMessage 
      = "色を設定したピクセル数 = " + Fmt.insertComma(dataSet.countDot) 
        + " / " + dataSet.imageSizeX + "x" + dataSet.imageSizeY
        + " " + Fmt.fmt(dPercent, 3) + " %";
    
    if (saveImage != null && dataSet.bufferedImage != null) {
      
      final String imageFormat = lasToImage01Dialog.getImageFormat();
      
      // 画像出力
      File saveFile = new File(saveImage, dataSet.stringSheet + "." + imageFormat);
      
      // The licence flag is passed so the trial marking can depend on it before the image is
      // written.
      ImageTrial.drawStringTrial(dataSet.bufferedImage, this.hasLicense);
      
      // 画像を保存
      try {
        // A write failure prints the stack trace and returns, so that sheet gets neither world
        // file nor CheckInfo entry.
        ImageIO.write(dataSet.bufferedImage, imageFormat, saveFile);
      }
      catch (IOException ioe) {
        ioe.printStackTrace();
        return;
      }
      landReport.reportSave(saveFile, statusMessage);
      
      // テキストファイルに画像位置データを添付
      TFWDataUtil.writeWorldFile(
          saveFile, dataSet.rect2dSheet, dataSet.imageSizeX, dataSet.imageSizeY, landReport);
    }
    
    // CheckInfo
    final Polyline3d box = dataSet.rect3dPoint.createPolyline3dBox1();
    final Point3d errorPoint = dataSet.rect3dPoint.createPoint3d();
    this.consecutiveChecked++;
    checkInfo.addInfo(
      this.consecutiveChecked, 
      dataSet.stringSheet + " " + statusMessage, 
      box, errorPoint, box);
  }
  
  /**
   * 各図郭に対応して、画像と座高を保持するシート
   */
  private class DataSet {
    
    String stringSheet;
    Rect2d rect2dSheet;
    Rect3d rect3dPoint = new Rect3d();
    final int imageSizeX;
    final int imageSizeY;
    /**
     * True keeps the lowest point per pixel, false the highest.
     */
    boolean isHoldUnder;
    int countDot;   // 色を設定したピクセル数
    
    BufferedImage bufferedImage;
    /**
     * Indexed [x][y]; Float.MAX_VALUE marks a pixel that has not yet been painted.
     */
    private float[][] elevation;
    
    DataSet(String stringSheet, final Rect2d rect2dSheet) {
      this.imageSizeX = lasToImage01Dialog.getImageSizeX();
      this.imageSizeY = lasToImage01Dialog.getImageSizeY();
      this.isHoldUnder = lasToImage01Dialog.isHoldUnder();
      this.countDot = 0;
      this.bufferedImage = null;
      this.stringSheet = stringSheet;
      this.rect2dSheet = rect2dSheet;
    }
    
    /**
     * Idempotent; sheets that never receive a point never allocate their image or elevation grid.
     */
    private void initialize() {
      if (this.bufferedImage != null) {
        return;
      }
      this.bufferedImage = new BufferedImage(imageSizeX, imageSizeY, BufferedImage.TYPE_INT_RGB);
      // BufferedImageクラスのデフォルトの背景色は黒なので、白く塗る
      for (int y = 0; y < imageSizeY; y++) {
        for (int x = 0; x < imageSizeX; x++) {
          bufferedImage.setRGB(x, y, 0xFFFFFFFF);  // White argb
        }
      }
      
      elevation = new float[imageSizeX][];
      for (int x = 0; x < imageSizeX; x++) {
        elevation[x] = new float[imageSizeY];
        for (int y = 0; y < imageSizeY; y++) {
          elevation[x][y] = Float.MAX_VALUE;
        }
      }
    }
    
    void setRgb(double x, double y, double z , int r, int g, int b) {
      // Points outside the sheet rectangle are ignored; points exactly on its edges are accepted.
      if (x < this.rect2dSheet.minX) {
        return;
      }
      if (y < this.rect2dSheet.minY) {
        return;
      }
      if (x > this.rect2dSheet.maxX) {
        return;
      }
      if (y > this.rect2dSheet.maxY) {
        return;
      }
      if (bufferedImage == null) {
        this.initialize();
      }
      // The point's position within the sheet is normalized to 0..1 on each axis before scaling to
      // pixels.
      final double ddX = (x - rect2dSheet.minX) / (rect2dSheet.maxX - rect2dSheet.minX);
      final double ddY = (y - rect2dSheet.minY) / (rect2dSheet.maxY - rect2dSheet.minY);
      
      int xx = (int)(imageSizeX * ddX + 0.5);
      // The Y axis is flipped because image rows grow downward; with imageSizeY 1000, y at maxY
      // gives (int)(-0.5) = 0 and y at minY gives (int)(999.5) = 999.
      int yy = (int)(imageSizeY * (1.0 - ddY) - 0.5);
      // 座標補正
      if (xx < 0) {
        xx = 0;
      }
      if (yy < 0) {
        yy = 0;
      }
      if (xx >= imageSizeX) {
        xx = imageSizeX - 1;
      }
      if (yy >= imageSizeY) {
        yy = imageSizeY - 1;
      }
      
      boolean isPaint = false;
      // countDot counts distinct pixels, incremented only on a pixel's first paint, never on later
      // overwrites.
      if (elevation[xx][yy] == Float.MAX_VALUE) {
        isPaint = true;
        this.countDot++;
      }
      else {
        // Equal elevations do not repaint, so the first point of a tied height keeps the pixel.
        if (isHoldUnder) {
          if (z < elevation[xx][yy]) {
            isPaint = true;
          }
        }
        else {
          if (z > elevation[xx][yy]) {
            isPaint = true;
          }
        }
      }
      if (isPaint) {
        // 色を設定
        elevation[xx][yy] = (float)z;
        final int colorARGB = ColorUtil.calcRGB(r, g, b);
        bufferedImage.setRGB(xx, yy, colorARGB);
        // 範囲確認
        rect3dPoint.expand(x, y, z);
      }
    }
  }
}
