/*
 * Writes GPS position, altitude and optional camera tags into the EXIF of a folder of JPEG frames,
 * taking each frame's position by interpolating between rows of a CSV flight log. processDialog or
 * processDialogForBatch prepares the shared dialog first. process00 then runs a fixed chain:
 * process01 reports the license state and loads the imaging library, process02 reads and reports
 * the dialog settings, process03 matches each photo to a pair of log rows by time, and process04
 * writes one photo. Photo ii is taken to be ii divided by the frame rate seconds after the first
 * log row flagged as recording. Optional KML outputs are a point per photo, a polyline through the
 * photo positions and a polyline through every log row.
 */
package ixdefen.main.image;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.exif.ExifUpdateUtil;
import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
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
import ixdefen.util.SystemUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 写真EXIFに緯度経度をセット(UAV)
 */
public class ImageExifAddBl1Action extends WelraTroAction {
  private static final long serialVersionUID = 1L;
  /**
   * Title shared by the menu entry, both dialog setups and the confirmation prompt.
   */
  private static final String MENU_NAME =
      "\u5199\u771fEXIF\u306b\u7def\u5ea6\u7d4c\u5ea6\u3092\u30bb\u30c3\u30c8(UAV)";
  
  static final double SECOND_PER_ROW = 0.1d;  
  
  private static final double KML_LINE_LENGTH_10 = 0.0002777777777777778;
  /**
   * Length in degrees of the short heading tick drawn from each photo point in the per-photo KML.
   */
  private static final double KML_LINE_LENGTH_01 = 2.777777777777778e-05;

  /**
   * Created on first use and kept, so later runs reuse the same dialog and its settings. Every
   * processing step reads its settings from it, so one of the dialog methods must run before
   * process00.
   */
  private ImageExifAddBl1Dialog imageExifAddBl1Dialog = null;

  /**
   * コンストラクタ
   */
  public ImageExifAddBl1Action(boolean isStageZ, AppMediator appMediator0) {
    super(MENU_NAME, isStageZ, appMediator0);
  }

  /**
   * ライセンスの確認
   */
  private void processCheckLicense() {
    // Only ever sets hasLicense to true; a failed check leaves the current value as it is.
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    }
  }
  
  /**
   * ダイアログを表示する
   * @return OKが押された場合 true
   */
  @Override
  public boolean processDialog() {
    processCheckLicense();

    // Without a license the user must confirm before continuing; declining cancels the action
    // before the dialog is shown.
    if (!hasLicense) {
      if (!appMediator.showConfirmDialog(MENU_NAME,
          "\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u306e\u3067\u3001\u4e00\u90e8\u6539\u5909\u3057\u307e\u3059")) {
        return false;
      }
    }

    String className = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();

    // The first call builds, sizes and centers the dialog; later calls only reinitialize its
    // fields and keep its position.
    if (imageExifAddBl1Dialog == null) {
      imageExifAddBl1Dialog = new ImageExifAddBl1Dialog(MENU_NAME, className, null, appMediator);
      imageExifAddBl1Dialog.initialize();
      imageExifAddBl1Dialog.pack();

      imageExifAddBl1Dialog.setLocationToCenter(landFrame);
    } else {
      imageExifAddBl1Dialog.initialize();
    }
    imageExifAddBl1Dialog.setVisible(true);

    // Closing the dialog without OK returns false, so the run does not start.
    if (!imageExifAddBl1Dialog.isOK()) {
      return false;
    }
    
    return true;
  }

  /**
   * バッチ用にダイアログを準備する(表示はしない)
   * @param currentDir currentDir
   * @param landReport0 landReport0
   */
  public void processDialogForBatch(File currentDir, Reportable landReport0) {
    // Same setup as processDialog but with no license prompt and no visible dialog, so a batch run
    // uses the settings loaded for currentDir.
    processCheckLicense();

    String className = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();

    if (imageExifAddBl1Dialog == null) {
      imageExifAddBl1Dialog = new ImageExifAddBl1Dialog(MENU_NAME, className, currentDir, appMediator);
      imageExifAddBl1Dialog.initialize();
      imageExifAddBl1Dialog.pack();

      imageExifAddBl1Dialog.setLocationToCenter(landFrame);
    } else {
      // An existing dialog reloads its settings for the new currentDir before it is reinitialized.
      imageExifAddBl1Dialog.updateIni(true, currentDir);
      imageExifAddBl1Dialog.initialize();
    }
  }
  
  /**
   * 処理の開始
   * @param ungagedPoint ungagedPoint
   * @param horizontalPolyface horizontalPolyface
   * @param geoStateEdit geoStateEdit
   * @return 常に true
   */
  @Override
  public boolean process00(CheckInfo ungagedPoint,
      CheckInfo horizontalPolyface, GeoStateEdit geoStateEdit) {

    // Results and problems are reported through landReport, so the return value does not signal
    // success.
    process01();
    
    return true;
  }
  
 
  /**
   * ライセンスの報告とライブラリの読み込み
   */
  private void process01() {
    
    // An unlicensed run continues after this warning; hasLicense is also passed to the per-photo
    // KML writer.
    if (!hasLicense) {
      landReport.report(Reportable.WARNING, menuName + " - \u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
    }
    
    // Loads the imaging library jar at runtime, identified by its file name and a class inside it,
    // before any EXIF writing in process04.
    SystemUtil.loadLibraly("commons-imaging-1.0-20140718.072703-11.jar", "org.apache.commons.imaging.ImagingException");
    
    process02();
  }

  /**
   * ダイアログの設定を確認して報告する
   */
  private void process02() {
    // 入力ファイル
    String openJpg = imageExifAddBl1Dialog.getOpenJpg();
    // A missing input path ends the run here with a warning, before any file is read.
    if (openJpg == null || openJpg.length() == 0) {
      landReport.report(Reportable.WARNING, "\u5165\u529b\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093"); // "入力ファイルが指定されていません");
      return;
    }
    File inputDir = new File(openJpg);
    if (!inputDir.exists()) {
      landReport.report(Reportable.WARNING, openJpg + " \u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093"); // "ファイルがありません");
      return;
    } 
    landReport.report(Reportable.REPORT, "\u5165\u529b\u30d5\u30a9\u30eb\u30c0 = " + inputDir.getAbsolutePath()); // "入力フォルダ");
    // フレーム率
    double frameRate = imageExifAddBl1Dialog.getFrameRate();
    landReport.report(Reportable.REPORT, "\u30d5\u30ec\u30fc\u30e0\u7387 = " + frameRate); // "フレーム率");
    
    // 水平方向の解像度、垂直方向の解像度
    boolean tagResolution = imageExifAddBl1Dialog.isTiffTagResolution();
    landReport.report(Reportable.REPORT, "\u6c34\u5e73\u65b9\u5411\u306e\u89e3\u50cf\u5ea6\u3001\u5782\u76f4\u65b9\u5411\u306e\u89e3\u50cf\u5ea6 = " + tagResolution); // "水平方向の解像度、垂直方向の解像度");
    if (tagResolution) {
      int tagResolution0 = imageExifAddBl1Dialog.getTiffTagResolution();
      landReport.report(Reportable.REPORT, "\u6c34\u5e73\u65b9\u5411\u306e\u89e3\u50cf\u5ea6\u3001\u5782\u76f4\u65b9\u5411\u306e\u89e3\u50cf\u5ea6 = " + tagResolution0); // "水平方向の解像度、垂直方向の解像度");
    }

    // カメラの製造元
    boolean tagMake = imageExifAddBl1Dialog.isTiffTagMake();
    landReport.report(Reportable.REPORT, "\u30ab\u30e1\u30e9\u306e\u88fd\u9020\u5143 = " + tagMake); // "カメラの製造元");
    if (tagMake) {
      String tagMake0 = imageExifAddBl1Dialog.getTiffTagMake();
      landReport.report(Reportable.REPORT, "\u30ab\u30e1\u30e9\u306e\u88fd\u9020\u5143 = " + tagMake0); // "カメラの製造元");
    }
    
    // カメラのモデル
    boolean tagModel = imageExifAddBl1Dialog.isTiffTagModel();
    landReport.report(Reportable.REPORT, "\u30ab\u30e1\u30e9\u306e\u30e2\u30c7\u30eb = " + tagModel); // "カメラのモデル");
    if (tagModel) {
      String tagModel0 = imageExifAddBl1Dialog.getTiffTagModel();
      landReport.report(Reportable.REPORT, "\u30ab\u30e1\u30e9\u306e\u30e2\u30c7\u30eb = " + tagModel0); // "カメラのモデル");
    }
    
    // 焦点距離
    boolean focalLength00 = imageExifAddBl1Dialog.isFocalLength00();
    landReport.report(Reportable.REPORT, "\u7126\u70b9\u8ddd\u96e2 = " + focalLength00); // "焦点距離");
    if (focalLength00) {
      double focalLength000 = imageExifAddBl1Dialog.getFocalLength00();
      landReport.report(Reportable.REPORT, "\u7126\u70b9\u8ddd\u96e2 = " + focalLength000); // "焦点距離");
    }
    
    // 35mm 焦点距離
    boolean focalLength35 = imageExifAddBl1Dialog.isFocalLength35();
    landReport.report(Reportable.REPORT, "35mm \u7126\u70b9\u8ddd\u96e2 = " + focalLength35); // "35mm 焦点距離");
    if (focalLength35) {
      double focalLength350 = imageExifAddBl1Dialog.getFocalLength35();
      landReport.report(Reportable.REPORT, "35mm \u7126\u70b9\u8ddd\u96e2 = " + focalLength350); // "35mm 焦点距離");
    }
    
    // 方位角
    boolean compasHeadingDegree = imageExifAddBl1Dialog.isCompasHeadingDegree();
    landReport.report(Reportable.REPORT, "\u65b9\u4f4d\u89d2 = " + compasHeadingDegree); // "方位角");
    
    // ジオイド高
    boolean isSubtractGeoid = imageExifAddBl1Dialog.isSubtractGeoid();
    landReport.report(Reportable.REPORT, "\u30b8\u30aa\u30a4\u30c9\u9ad8\u3092\u5f15\u304f = " + isSubtractGeoid); // "ジオイド高を引く");
    if (isSubtractGeoid) {
      double subractGeoid = imageExifAddBl1Dialog.getSubractGeoid();
      landReport.report(Reportable.REPORT, "\u30b8\u30aa\u30a4\u30c9\u9ad8 = " + subractGeoid); // "ジオイド高");
    }
    
    // 保存ファイル
    File saveJpgDir = null;
    // An output folder that is unset, missing or not a directory leaves saveJpgDir null. process04
    // then skips writing photos but still computes positions.
    String saveJpg = imageExifAddBl1Dialog.getSaveJpg();
    if (saveJpg != null && saveJpg.length() > 0) {
      saveJpgDir = new File(saveJpg);
      if (saveJpgDir.exists()) {
        if (!saveJpgDir.isDirectory()) {
          landReport.report(Reportable.WARNING, saveJpgDir.getAbsolutePath() + " \u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093"); // "フォルダではありません");
          saveJpgDir = null;
        }
      } else {
        landReport.report(Reportable.WARNING, saveJpgDir.getAbsolutePath() + " \u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093"); // "フォルダがありません");
        saveJpgDir = null;
      }
    }
    if (saveJpgDir != null) {
      landReport.report(Reportable.REPORT, "\u51fa\u529b\u30d5\u30a9\u30eb\u30c0 = " + saveJpgDir.getAbsolutePath()); // "出力フォルダ");
    }
    
    // 保存ポイントKMLフォルダ
    File saveKmlPointDir = null;
    // Same checks as for the photo folder; a null result here turns off the per-photo KML files.
    String saveKmlPoint = imageExifAddBl1Dialog.getSaveKmlPoint();
    if (saveKmlPoint != null && saveKmlPoint.length() > 0) {
      saveKmlPointDir = new File(saveKmlPoint);
      if (saveKmlPointDir.exists()) {
        if (!saveKmlPointDir.isDirectory()) {
          landReport.report(Reportable.WARNING, saveKmlPointDir.getAbsolutePath() + " \u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093"); // "フォルダではありません");
          saveKmlPointDir = null;
        }
      } else {
        landReport.report(Reportable.WARNING, saveKmlPointDir.getAbsolutePath() + " \u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093"); //"フォルダがありません");
        saveKmlPointDir = null;
      }
    }
    if (saveKmlPointDir != null) {
      landReport.report(Reportable.REPORT, "\u51fa\u529b\u30d5\u30a9\u30eb\u30c0 = " + saveKmlPointDir.getAbsolutePath()); // "出力フォルダ");
    }
    
    appMediator.showReportLastRow();

    // The possibly null folders are passed on. The run continues even when both are null, and then
    // produces only the polylines.
    process03(inputDir, saveJpgDir, saveKmlPointDir);
    appMediator.showReportLastRow();
  }
  
  /**
   * 写真ごとにログの該当行を探して処理し、ポリラインを保存する
   * @param inputDir inputDir
   * @param saveJpgDir saveJpgDir
   * @param saveKmlPointDir saveKmlPointDir
   */
  private void process03(File inputDir, File saveJpgDir, File saveKmlPointDir) {
    // 写真ファイル
    File[] files = ImageFileUtil.listupImageFiles("jpg", inputDir, landReport);
    // A null listing is reported as a folder without JPEG files.
    if (files == null) {
      landReport.report(Reportable.WARNING, inputDir.getAbsolutePath() + "\u306b.jpg\u304c\u3042\u308a\u307e\u305b\u3093"); // "に.jpgがありません");
      return;
    }
    
    // ログファイル
    DataSet[] dataSet = processOpenTxt0();
    // processOpenTxt0 reports its own problems, so a null result simply stops the run.
    if (dataSet == null) {
      return;
    }
    
    double frameRate = imageExifAddBl1Dialog.getFrameRate();
    
    // The first recording row's time is the time of photo 0; every later photo time is an offset
    // from it.
    int millisec0 = dataSet[0].getMilliSecond();
    
    // ポリライン用座標リスト
    ArrayList arrayList = new ArrayList(files.length);
    
    // Progress fields of the action drive the progress display; measureCanceled is checked after
    // each photo.
    measureCountAll = files.length;
    for (int ii = 0; ii < files.length; ii++) {
      measureCountCurrent = ii;
      measureString0 = (ii + 1) + " / " + files.length + " " + files[ii].getName();
      
      // Stays -1 when no pair of consecutive rows brackets the photo time.
      int indexPrevious = -1;
      int indexNext = -1;
      double ratio = 0.0d;
      
      // 写真の時刻(ミリ秒)
      double photoMillisec = 1000.0d / frameRate * ii + millisec0;
      
      // 該当する行の検索(最後に該当した行を使う)
      for (int indexLoop0 = 0, indexLoop1 = 1; indexLoop1 < dataSet.length; indexLoop0++, indexLoop1++) {
        // Scans every consecutive pair and keeps the last one whose times bracket the photo time.
        // A time equal to a row's time therefore lands in the pair that starts there, with ratio
        // 0, when another row follows. Example: frame rate 30, photo 3, first time 1000 gives 1100
        // ms; rows at 1000 and 1200 give ratio 0.5.
        int min0 = dataSet[indexLoop0].getMilliSecond();
        int min1 = dataSet[indexLoop1].getMilliSecond();
        
        if (min0 <= photoMillisec && photoMillisec <= min1) {
          indexPrevious = indexLoop0;
          indexNext = indexLoop1;
          // Two consecutive rows with the same time that match the photo time give 0/0, a NaN
          // ratio, which the range check below logs.
          ratio = (photoMillisec - min0) / (min1 - min0);
        }
      }
      
      // A photo later than the last recording row stops the loop. The photos already processed
      // stay written and still feed the polyline.
      if (indexPrevious == -1) {
        landReport.report(Reportable.WARNING, "\u30ed\u30b0\u30d5\u30a1\u30a4\u30eb\u306e\u884c\u6570\u304c\u4e0d\u8db3\u3057\u3066\u3044\u308b\u3088\u3046\u3067\u3059"); //("ログファイルの行数が不足しているようです");
        ErrorLog.println("ImageExifAddBl1Action process03  ii = " + ii + " >= dataSet.length " + dataSet.length);
        break;
      }
      
      // An out-of-range ratio is only logged; the photo is still processed with it.
      if (!(0.0d <= ratio && ratio <= 1.0d)) {
        ErrorLog.println("ImageExifAddBl1Actio::process03 ratio01 = " + ratio + " for ii=" + ii);
      }
      
      // 該当する行を処理
      process04(files[ii], dataSet[indexPrevious], dataSet[indexNext], ratio, saveJpgDir, saveKmlPointDir, arrayList);
      
      // キャンセルボタンが押された場合、処理を中断する
      if (measureCanceled) {
        break;
      }
    }
    
    // キャンセルボタンが押された場合、ポリラインを出力しないで処理をする
    if (measureCanceled) {
      // A canceled run writes no polyline, but photos and point KML files already written remain.
      return;
    }
    
    // Fewer than two points cannot form a polyline.
    if (arrayList == null || arrayList.size() <= 1) {
      return;
    }
    
    String str0 = imageExifAddBl1Dialog.getSaveKmlPolyline();
    if (str0 == null || str0.length() <= 0) {
      return;
    }
    
    // ポリライン保存
    if (!(StringUtil.isSameExtension(str0, "kml")) && 
        !(StringUtil.isSameExtension(str0, "kmz"))) {
      // A name that ends in neither kml nor kmz gets .kml appended, so track becomes track.kml.
      str0 += ".kml";
    }
    File saveKmlPolyline = new File(str0);
    
    // Points were stored with longitude as x and latitude as y, and the KML writer receives them
    // in that order.
    Point3d[] point3ds = Point3dUtil.systemArraycopy(arrayList);
    
    Polyline3d polyline3d = new Polyline3d(point3ds.length);
    for (int kk = 0; kk < point3ds.length; kk++) {
      polyline3d.add(point3ds[kk].x, point3ds[kk].y, point3ds[kk].z);
    }
    
    KMLSaveUtil.saveKmlFile("polyline", polyline3d, 0, saveKmlPolyline, landReport);
  }
  
  /**
   * 1枚の写真にEXIFを書き込み、KMLを保存する
   * @param imageFile imageFile
   * @param dataSet0 dataSet0
   * @param dataSet1 dataSet1
   * @param ratio ratio
   * @param saveJpgDir saveJpgDir
   * @param saveKmlPointDir saveKmlPointDir
   * @param arrayList ポリライン用座標リスト
   */
  private void process04(File imageFile, DataSet dataSet0, DataSet dataSet1, double ratio,
      File saveJpgDir, File saveKmlPointDir, ArrayList arrayList) {
    
    // 属性値の準備
    Integer tagResolution = null;
    // Each optional tag stays null when its option is off. Resolution and both focal lengths also
    // stay null when zero or negative, so only positive values are written.
    if (imageExifAddBl1Dialog.isTiffTagResolution()) {
      int resolution0 = imageExifAddBl1Dialog.getTiffTagResolution();
      if (resolution0 > 0) {
        tagResolution = new Integer(resolution0);
      }
    }
    
    String tagMake = null;
    if (imageExifAddBl1Dialog.isTiffTagMake()) {
      tagMake = imageExifAddBl1Dialog.getTiffTagMake();
    }
    
    String tagModel = null;
    if (imageExifAddBl1Dialog.isTiffTagModel()) {
      tagModel = imageExifAddBl1Dialog.getTiffTagModel();
    }
    
    Double focalLength00 = null;
    if (imageExifAddBl1Dialog.isFocalLength00()) {
      double focalLength000 = imageExifAddBl1Dialog.getFocalLength00();
      if (focalLength000 > 0) {
        focalLength00 = new Double(focalLength000);
      }
    }
    
    Short focalLength35 = null;
    if (imageExifAddBl1Dialog.isFocalLength35()) {
      short focalLength350 = imageExifAddBl1Dialog.getFocalLength35();
      if (focalLength350 > 0) {
        focalLength35 = new Short(focalLength350);
      }
    }
    
    // 経緯度比例配分
    double latitudeDegree = calculateDegreeB(dataSet0, dataSet1, ratio);
    
    // Latitude, longitude and altitude are each blended linearly between the two bracketing rows
    // using the same ratio.
    double longitudeDegree = calculateDegreeL(dataSet0, dataSet1, ratio);
    
    double altitude = calculateElevation(dataSet0, dataSet1, ratio);
    
    // The dialog's geoid height is subtracted from the interpolated log altitude, so 120.0 m minus
    // 36.7 m gives 83.3 m.
    if (imageExifAddBl1Dialog.isSubtractGeoid()) {
      altitude -= imageExifAddBl1Dialog.getSubractGeoid();
    }
    
    // The heading is always interpolated for the KML tick, but it is written to EXIF only when the
    // compass option is on.
    boolean azimuth0 = imageExifAddBl1Dialog.isCompasHeadingDegree();
    double azimuth1 = calculateAzimuthDegree(dataSet0, dataSet1, ratio);
    
    if (saveJpgDir != null) {
      // The output photo keeps the input file name inside the chosen folder.
      File outputFile = new File(saveJpgDir, imageFile.getName());
      
      boolean isOK = ExifUpdateUtil.setExifGPSTag(imageFile,
          tagResolution, tagMake, tagModel, focalLength00, focalLength35,
          latitudeDegree, longitudeDegree, new Double(altitude), (azimuth0 ? new Double(azimuth1) : null), 
          outputFile);
      // Only a successful EXIF write is reported as opened and saved.
      if (isOK) {
        landReport.reportOpen(outputFile);
        landReport.reportSave(outputFile);
      }
    }
    
    // KMLで保存
    if (saveKmlPointDir != null) {
      String placemarkName = imageFile.getName();
      // Each photo gets its own KML named after the photo's base name, so frame01.jpg gives
      // frame01.kml.
      String kmlName = StringUtil.getBodyName(imageFile.getName());
      
      File kmlFile = new File(saveKmlPointDir, kmlName + ".kml");
      
      // 経度・緯度の順
      Point3d point3d = new Point3d(longitudeDegree, latitudeDegree, altitude);
      
      // A two-vertex line from the photo position to the tip of the heading tick.
      Polyline3d polyline3d = new Polyline3d(2);
      
      polyline3d.add(point3d.x, point3d.y, point3d.z);
      
      // 方位角の向きに短い線を引く
      double azimuthRadian = Math.toRadians(90.0d - azimuth1);
      // Converts the compass heading, measured clockwise from north, to an angle from the +x axis.
      // Heading 90 gives angle 0 and moves x by the full length and y by zero; heading 0 moves
      // only y.
      double lat = point3d.x + KML_LINE_LENGTH_01 * Math.cos(azimuthRadian);
      double lon = point3d.y + KML_LINE_LENGTH_01 * Math.sin(azimuthRadian);
      polyline3d.add(lat, lon, point3d.z);
      
      // The point and the tick line are saved together in one placemark file.
      Object[] objects = new Object[2];
      objects[0] = point3d;
      objects[1] = polyline3d;
      
      KMLSaveUtil.saveKmlFile(placemarkName, objects, 0, kmlFile, landReport, hasLicense);
    }
     
    // Each photo's position is collected in processing order for the photo polyline that process03
    // writes.
    if (arrayList != null) {
      Point3d point3d = new Point3d(longitudeDegree, latitudeDegree, altitude);
      arrayList.add(point3d);
    }
  }
  
  /**
   * ログファイルオープン
   * 
   * @return 動画撮影中の行、エラーの場合 null
   */
  private DataSet[] processOpenTxt0() {
    
    String openCsv = imageExifAddBl1Dialog.getOpenCsv();
    if (openCsv == null || openCsv.length() == 0) {
      landReport.report(Reportable.WARNING, "\u30ed\u30b0\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
      return null;
    }
    
    File openCsvFile = new File(openCsv);
    if (!openCsvFile.exists()) {
      landReport.report(Reportable.WARNING, "\u30ed\u30b0\u30d5\u30a1\u30a4\u30eb\u300c" + openCsvFile.getAbsolutePath() + "\u300d\u304c\u3042\u308a\u307e\u305b\u3093");
      return null;
    } 
    
    // CSVファイルを読み込み
    CSVData csvData = new CSVData();
    // readCsvFile reports its own errors, so a false result just ends the run.
    boolean isOk = csvData.readCsvFile(openCsvFile.getAbsolutePath(), openCsvFile.getName(), landReport);
    
    if (!isOk) {
      return null;
    }
    
    // 行数
    int rowMax = csvData.getRowCount();
    if (rowMax <= 0) {
      landReport.report(Reportable.WARNING, openCsvFile.getAbsolutePath() + " \u884c\u6570\u304c\u30bc\u30ed\u3067\u3059");
      return null;
    }
    
    new HashMap(rowMax);
    
    // 動画撮影
    boolean isFlying = false;
    ArrayList arrayListVisible = new ArrayList(rowMax);
    ArrayList arrayListWhole = new ArrayList(rowMax);
    String[] stringArray;
    // Row 0 is skipped as the header.
    for (int ii = 1; ii < rowMax; ii++) {
      stringArray = csvData.getString(ii);
      
      // Rows with 26 or fewer columns lack column 26, the recording flag, and are skipped without
      // a warning.
      if (stringArray.length <= 26) {
        continue;
      } 
        
      // 数字チェック
      String str0 = stringArray[0];
      // A blank or non-integer time in column 0 aborts reading the whole log and reports the
      // 1-based row number (ii + 1).
      if (str0 == null || str0.length() == 0) {
        landReport.report(Reportable.WARNING, openCsvFile.getName() + " " + (ii + 1) + "\u884c1\u5217\u304c\u7a7a\u767d\u3067\u3059");
        return null;
      }
      if (!(StringUtil.isIntegerNumber(str0))) {
        landReport.report(Reportable.WARNING, openCsvFile.getName() + " " + (ii + 1) + "\u884c1\u5217\u304c\u6574\u6570\u3067\u306f\u3042\u308a\u307e\u305b\u3093 " + str0);
        return null;
      }
      
      if (arrayListWhole != null) {
        // Every valid row goes into the whole-log list, including rows from before recording
        // starts.
        arrayListWhole.add(new DataSet(stringArray));
      } 
        
      // 動画撮影判定
      if (!isFlying) {
        // Recording starts at the first row whose column 26 begins with '1'. The flag then stays
        // set, so every later valid row is kept even if its own flag is not '1'.
        String str1 = stringArray[26];
        if (str1 != null && str1.length() > 0) {
          if (str1.charAt(0) == '1') {
            isFlying = true;
          }
        }
      }
      if (!isFlying) {
        continue;
      } 
        
      arrayListVisible.add(new DataSet(stringArray));
    }
    
    // The count leaves out the header row, so a file of 101 rows reports 100.
    landReport.reportOpen(openCsvFile, "\u884c\u6570(\u30d8\u30c3\u30c0\u4ee5\u5916)=" + Fmt.insertComma(rowMax - 1));
    
    // Without any recording row there is no start time for the photos, so the run stops.
    if (arrayListVisible.isEmpty()) {
      landReport.report(Reportable.WARNING, openCsvFile.getAbsolutePath() + " \u300cisVisible\u300d\u304c\u300c1\u300d\u306e\u884c\u304c\u3042\u308a\u307e\u305b\u3093");
      return null;
    }
    
    // 配列に変換
    Object[] objects = arrayListVisible.toArray();
    // Copies the raw list into a typed array for indexed access in process03.
    DataSet[] dataSet = new DataSet[objects.length];
    System.arraycopy(objects, 0, dataSet, 0, objects.length);
    
    landReport.reportOpen(openCsvFile, "\u884c\u6570(\u52d5\u753b\u64ae\u5f71)=" + Fmt.insertComma(dataSet.length));
    
    // 全行のポリラインをKMLで保存
    if (arrayListWhole != null) {
      // The whole-log polyline is written before any photo is processed, and only when reading
      // succeeded fully.
      processOpenTxt1(openCsvFile, arrayListWhole);
    } 
    
    return dataSet;
  }

  /**
   * ログファイル全行のポリラインをKMLで保存する
   * @param openCsvFile openCsvFile
   * @param arrayListWhole arrayListWhole
   */
  private void processOpenTxt1(File openCsvFile, ArrayList arrayListWhole) {
    int rowLength = arrayListWhole.size();
    
    Chk.wrt("ImageExifAddBl1Action::processOpenTxt1 arrayListWhole.size = " + Fmt.insertComma(rowLength));
    
    // Fewer than two rows cannot form a polyline.
    if (rowLength < 2) {
      return;
    }
    
    // 配列に変換
    Object[] objects = arrayListWhole.toArray();
    DataSet[] dataSet = new DataSet[objects.length];
    System.arraycopy(objects, 0, dataSet, 0, objects.length);
    
    // 全行ポリラインの保存先
    String str0 = imageExifAddBl1Dialog.getSaveKmlPolylineWhole();
    // An empty path turns off the whole-log polyline.
    if (str0 == null || str0.length() <= 0) {
      return;
    }
    
    // kmlで保存
    if (!(StringUtil.isSameExtension(str0, "kml")) && 
        !(StringUtil.isSameExtension(str0, "kmz"))) {
      str0 += ".kml";
    }
    
    Polyline3d polyline3d = new Polyline3d(rowLength);
    
    for (int ii = 0; ii < dataSet.length; ii++) {
      // Uses the same longitude, latitude, altitude order as the photo polyline, with altitude
      // converted to meters but without the geoid subtraction.
      polyline3d.add(dataSet[ii].getDegreeL(), dataSet[ii].getDegreeB(), dataSet[ii].getElevationMeter());
    }
    
    File kmlFile = new File(str0);
    KMLSaveUtil.saveKmlFile(openCsvFile.getName(), polyline3d, 0, kmlFile, landReport);
    
    appMediator.showReportLastRow();
  }
  
  private double calculateDegreeB(DataSet dataSet0, DataSet dataSet1, double ratio) {
    // Linear blend where ratio 0 gives the first row and ratio 1 the second; 35.0 and 35.1 at
    // ratio 0.25 give 35.025.
    return dataSet0.getDegreeB() * (1.0d - ratio) + dataSet1.getDegreeB() * ratio;
  }
  
  private double calculateDegreeL(DataSet dataSet0, DataSet dataSet1, double ratio) {
    return dataSet0.getDegreeL() * (1.0d - ratio) + dataSet1.getDegreeL() * ratio;
  }
  
  private double calculateElevation(DataSet dataSet0, DataSet dataSet1, double ratio) {
    // Blends altitudes that getElevationMeter has already converted to meters; the geoid
    // subtraction is applied afterwards in process04.
    return dataSet0.getElevationMeter() * (1.0d - ratio) + dataSet1.getElevationMeter() * ratio;
  }
  
  /**
   * 方位角を単位ベクトルで比例配分する(0～360度)
   */
  private double calculateAzimuthDegree(DataSet dataSet0, DataSet dataSet1, double ratio) {
    double degree0 = dataSet0.getAzimuthDegree();
    double degree1 = dataSet1.getAzimuthDegree();
    
    double radian0 = Math.toRadians(degree0);
    double cosine0 = Math.cos(radian0);
    double sine0 = Math.sin(radian0);
    
    double radian1 = Math.toRadians(degree1);
    double cosine1 = Math.cos(radian1);
    double sine1 = Math.sin(radian1);
    
    // Averaging unit vectors avoids the jump at north. Headings 350 and 10 at ratio 0.5 give a
    // sine sum of 0 and a positive cosine sum, so the result is 0 degrees instead of the
    // arithmetic 180.
    double radianSum = Math.atan2(sine0 * (1.0d - ratio) + sine1 * ratio, cosine0 * (1.0d - ratio) + cosine1 * ratio);
    double radianMerged = Math.toDegrees(radianSum);
    
    // atan2 returns values from -180 to 180 degrees, so negative results are shifted up, and -10
    // becomes 350.
    if (radianMerged >= 0.0d) {
      return radianMerged;
    }
    
    return (radianMerged + 360.0d);
  }
  
  /**
   * ログ情報で、行の情報
   */
  private class DataSet {
    /**
     * Holds the split CSV row as read; each getter parses its column again on every call.
     */
    private String[] stringRow;

    /**
     * コンストラクタ
     * 
     * @param stringRow stringRow
     */
    DataSet(String[] stringRow) {
      this.stringRow = stringRow;
    }

    /**
     * ミリ秒
     * 
     * @return ミリ秒
     */
    int getMilliSecond() {
      // Column 0 is the time in milliseconds, already checked to be an integer by processOpenTxt0.
      return StringUtil.parseInt(stringRow[0]);
    }
    
    /**
     * 緯度
     * 
     * @return 緯度、度
     */
    double getDegreeB() {
      // Column 2 is latitude, used as y in the KML points.
      return StringUtil.parseDouble(stringRow[2]);
    }
    
    /**
     * 経度
     * 
     * @return 経度、度
     */
    double getDegreeL() {
      return StringUtil.parseDouble(stringRow[3]);
    }
    
    /**
     * 高度(フィートをメートルに変換)
     * 
     * @return 高度、メートル
     */
    double getElevationMeter() {
      double ff = StringUtil.parseDouble(stringRow[7]);
      // Column 7 is in feet, converted at 0.3048 meters per foot, so 100 ft gives 30.48 m.
      return ff * 0.3048;
    }
    
    /**
     * 方位角
     * 
     * @return 方位角、度
     */
    double getAzimuthDegree() {
      // Column 22 is the heading in degrees, which calculateAzimuthDegree blends.
      return StringUtil.parseDouble(stringRow[22]);
    }
  }
}
