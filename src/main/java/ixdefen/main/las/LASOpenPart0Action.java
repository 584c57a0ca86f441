/*
 * Reads one or more LAS point-cloud files and adds each to the 3D scene as a colored point node.
 * processDialog (interactive or drag-and-drop) or processDialogForBatch builds the file chooser
 * and its option panel once and reuses them. process00 then runs process01, which reads each
 * selected file through process10 and passes the results to process20 and process21 for coloring
 * and scene insertion. processLasPoint is the LASContainer callback handed to LASReader. It writes
 * into the dataSetCurrent field, which process10 sets only for the duration of one read, so files
 * are read strictly one at a time.
 */
package ixdefen.main.las;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;

import ixdefen.file.dem.DEMData;
import ixdefen.file.las.LASClassificationColorUtil;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DEMLoader;
import ixdefen.j3d.loader.DEMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DEMMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * Open LAS Action
 */
public class LASOpenPart0Action extends WelraTroAction implements LASContainer {
  private static final long serialVersionUID = 1L;
  
  /**
   * menuName is compared with these four names to pick the remembered-folder slot: MENU_NAME_0 to
   * MENU_NAME_3 map to 130 to 133, so MENU_NAME_2 gives 132.
   */
  public static final String MENU_NAME_0 = "開く LAS(.las)";
  public static final String MENU_NAME_1 = "開く LAS(.las) 1";
  public static final String MENU_NAME_2 = "開く LAS(.las) 2";
  public static final String MENU_NAME_3 = "開く LAS(.las) 3";
  
  /**
   * Created together with jFileChooser on the first dialog call and reused afterwards; every
   * reading and coloring option is read from this panel.
   */
  private LASOpenPart0Panel lasOpenPart0Panel;
  private JFileChooser jFileChooser;

  /**
   * Set at the start of process01 and read by processLasPoint for every point of every file in
   * that run.
   */
  private boolean isTransformBlToXy = false;
  /**
   * Forced to 0 whenever the BL-to-XY conversion is off, so a stale system number never carries
   * over.
   */
  private int coordSystemNumber = 0;
  /**
   * Reset to 0 per file in process10 and incremented on every callback, including points dropped
   * because their conversion failed.
   */
  private int serialNumberOfLasPoint = 0;
  /**
   * Non-null only while process10 is inside readLasFile; processLasPoint dereferences it, so the
   * callback must only occur during that window.
   */
  private DataSet dataSetCurrent;

  /**
   * コンストラクタ
   * @param menuName メニュー名
   * @param appMediator アプリケーション間の仲介者
   */
  public LASOpenPart0Action(String menuName, AppMediator appMediator) {
    super(menuName, appMediator);  // 規定の引数を渡して親クラスにコンストラクタ実行させる
  }
  
  /**
   * ライセンスチェック（現在は何もしない）
   */
  private void processCheckLicense() {
  }

  // ---------------------------------------------------------------------------------------------

  /**
   * ダイアログを表示する。
   * @return true:実行 false:キャンセル、未選択または入力値が不正なとき
   */
  @Override
  public boolean processDialog() {
    // Passes null, so no files are preselected and the chooser opens on its remembered folder.
    return processDialog(null);
  }

  /**
   * ダイアログを表示する。 [ドラッグアンドドロップ] [ファイルを開く]
   * @param dragAndDropInfo ドラッグアンドドロップ情報
   * @return true:実行 false:キャンセル、未選択または入力値が不正なとき
   */
  @Override
  public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
    super.measureInitialize();  // 計測開始
    processCheckLicense();

    // 130 stays in force when menuName matches none of the four menu names.
    int kFolder = 130;  // 開くフォルダ LAS(.las)
    if (menuName.compareTo(MENU_NAME_0) == 0) kFolder = 130;  // 開くフォルダ LAS(.las)
    if (menuName.compareTo(MENU_NAME_1) == 0) kFolder = 131;  // 開くフォルダ LAS(.las) 1
    if (menuName.compareTo(MENU_NAME_2) == 0) kFolder = 132;  // 開くフォルダ LAS(.las) 2
    if (menuName.compareTo(MENU_NAME_3) == 0) kFolder = 133;  // 開くフォルダ LAS(.las) 3

    // The chooser and panel are built only on the first call, so the title, start folder and
    // accessory from that call persist for later calls.
    if (jFileChooser == null) {
      // FileChooserの初期化
      jFileChooser = new JFileChooser();
      jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");

      SwingUtil.increaseFileChooserHeight(jFileChooser);  // FileChooserのサイズを変更する。
      LastFolder.updateCurrentDirectory(jFileChooser, kFolder);  // 前回開いたフォルダを取得する。

      String cmdName = Util.getClassName();

      this.lasOpenPart0Panel = new LASOpenPart0Panel(menuName, cmdName, null, jFileChooser, appMediator);
      lasOpenPart0Panel.initialize();
      jFileChooser.setAccessory(this.lasOpenPart0Panel);
      jFileChooser.setFileFilter(new LASFileFilter());

      jFileChooser.setMultiSelectionEnabled(true);  // 複数のファイルが選択できるようになる。
    }
    // Refreshes the panel's enabled controls on every call, including when the chooser is reused.
    lasOpenPart0Panel.updateEnabled();

    // Dropped files are preselected, and all of them are treated as living in the first file's
    // parent folder.
    if (dragAndDropInfo != null) {
      File[] selectedFile = dragAndDropInfo.getSelectedFile();
      if ((selectedFile != null) && (selectedFile.length > 0)) {
        jFileChooser.setCurrentDirectory(selectedFile[0].getParentFile());  // 全てのファイルが同じフォルダとして処理する。
        jFileChooser.setSelectedFiles(selectedFile);
      }
    }

    LandFrame landFrame = appMediator.getLandFrame();
    // Modal dialog owned by the main frame; cancel or any other non-approve result returns false
    // before any settings are saved.
    int kResult = jFileChooser.showOpenDialog(landFrame);
    if (kResult != JFileChooser.APPROVE_OPTION) {
      return false;
    }

    // Only checks that something was chosen; process01 later reads getSelectedFiles for the full
    // multi-selection.
    File file = jFileChooser.getSelectedFile();
    if (file == null) {
      return false;
    }

    // 入力値を検証する。
    if (lasOpenPart0Panel.checkValid(menuName, appMediator) != true) return false;
    // Reached only after checkValid passes, so rejected input never overwrites the stored
    // preferences or the remembered folder.
    lasOpenPart0Panel.updateIni(false, null);  // LandPreferenceにセットする。

    // フォルダ名をセット
    LastFolder.setFolderName(file, kFolder, "las");

    return true;
  }

  /**
   * バッチ処理用の準備（ダイアログは表示しない）
   */
  public void processDialogForBatch(File file, Reportable batchReport) {
    // Batch variant: no measurement start and no dialog; it only prepares the chooser and panel so
    // process01 can read the panel options.
    processCheckLicense();

    int kFolder = 130;  // 開くフォルダ LAS(.las)
    if (menuName.compareTo(MENU_NAME_0) == 0) kFolder = 130;  // 開くフォルダ LAS(.las)
    if (menuName.compareTo(MENU_NAME_1) == 0) kFolder = 131;  // 開くフォルダ LAS(.las) 1
    if (menuName.compareTo(MENU_NAME_2) == 0) kFolder = 132;  // 開くフォルダ LAS(.las) 2
    if (menuName.compareTo(MENU_NAME_3) == 0) kFolder = 133;  // 開くフォルダ LAS(.las) 3

    if (jFileChooser == null) {
      // FileChooserの初期化
      jFileChooser = new JFileChooser();
      jFileChooser.setDialogTitle(menuName);

      SwingUtil.increaseFileChooserHeight(jFileChooser);  // FileChooserのサイズを変更する。
      LastFolder.updateCurrentDirectory(jFileChooser, kFolder);  // 前回開いたフォルダを取得する。

      String cmdName = Util.getClassName();

      // The batch file goes to the panel constructor here, whereas the interactive path passes
      // null.
      this.lasOpenPart0Panel = new LASOpenPart0Panel(menuName, cmdName, file, jFileChooser, appMediator);
      lasOpenPart0Panel.initialize();
      jFileChooser.setAccessory(this.lasOpenPart0Panel);
      jFileChooser.setFileFilter(new LASFileFilter());

      jFileChooser.setMultiSelectionEnabled(true);  // 複数のファイルが選択できるようになる。
    }
    lasOpenPart0Panel.updateEnabled();
  }

  /**
   * 実行 LAS(.las)コマンド
   * @param info トランク情報
   * @param objectInfo　モデル情報
   * @param rect3d 近傍の3次元矩形
   * @return true固定
   */
  @Override
  public boolean process00(CheckInfo info, CheckInfo objectInfo, Rect3d rect3d) {
    // process01 reports its own errors, so process00 always returns true.
    process01(info, objectInfo, rect3d);

    return true;
  }

  /**
   * 選択されたLASファイルを読み込んで表示する。
   * @param info 情報
   * @param objectInfo 情報
   * @param rect3d 近傍の3次元矩形
   */
  public void process01(CheckInfo info, CheckInfo objectInfo, Rect3d rect3d) {
    // Options are read once per run, not per file, so all selected files use the same conversion
    // settings.
    this.isTransformBlToXy = lasOpenPart0Panel.isTransformBlToXy();
    if (isTransformBlToXy) {
    	this.coordSystemNumber = lasOpenPart0Panel.getCoordSystemNumber();
    }
    else {
    	this.coordSystemNumber = 0;
    }

    if (isTransformBlToXy) {
      landReport.report(Reportable.REPORT, "平面直角座標系への変換 = ON");
      landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + this.coordSystemNumber);
    }
    else {
      landReport.report(Reportable.REPORT, "平面直角座標系への変換 = OFF");
    }

    // Reported here for the log; each DataSet reads the pitch from the panel again when it is
    // constructed.
    int samplingPitch = lasOpenPart0Panel.getSamplingPitch();
    landReport.report(Reportable.REPORT, "サンプリングピッチ = 1/" + samplingPitch);

    int countRead = 0;
    // All selected files are read, not only the single file checked in processDialog.
    File[] fileLasArray = jFileChooser.getSelectedFiles();

    DataSet[] dataSetArray = null;
    ArrayList dataSetList = new ArrayList(fileLasArray.length);
    for (int i=0; i<fileLasArray.length; i++) {
      // Files without a .las extension are skipped silently and are not counted.
      if (StringUtil.isSameExtension(fileLasArray[i].getName(), "las")) {
        // Progress text, for example "2 / 5 b.las" for the second of five files.
        measureString0 = (i+1) + " / " + fileLasArray.length + " " + fileLasArray[i].getName();
        DataSet dataSetCurrent = process10(fileLasArray[i]);
        if (dataSetCurrent != null) {
          countRead++;
          dataSetList.add(dataSetCurrent);
          appMediator.updateMemoryStatus();  // メモリー使用量を表示する。

        } else {
          // The first read error stops the loop; files already read are still drawn below.
          break;
        }
      }
    }

    if (!dataSetList.isEmpty()) {
      // The list is raw, so its contents are copied into a typed DataSet array.
      Object[] dataSetMul = dataSetList.toArray();
      dataSetArray = new DataSet[dataSetMul.length];
      System.arraycopy(dataSetMul, 0, dataSetArray, 0, dataSetMul.length);
      process20(dataSetArray);

      // 包囲直方体を表示する。
      boolean showBoundingBox = lasOpenPart0Panel.isShowBoundingBox();
      // Each box is built from rect3dWhole, which covers every converted point, not only the
      // sampled ones; the id passed is the 1-based position in the read list.
      if (showBoundingBox) {
        for (int i=0; i<dataSetArray.length; i++) {
          if (dataSetArray[i].rect3dWhole != null) {
            if (dataSetArray[i].rect3dWhole.isValid() == true) {
              Polyline3d polyline3dBox = dataSetArray[i].rect3dWhole.createPolyline3dBox1();
              Point3d startPoint = dataSetArray[i].rect3dWhole.createPoint3d();
              info.addInfo((i+1), dataSetArray[i].fileOpenLas.getName(), polyline3dBox, startPoint, polyline3dBox);
            }
          }
        }
      }
    }

    if (countRead > 0) landReport.report(Reportable.REPORT, countRead + "個のLASファイルをリードしました");
    appMediator.showReportLastRow();  // 表示位置をログの最終行にする
    appMediator.updateMemoryStatus();  // メモリー使用量を表示する。
  }

  /**
   * 点群処理
   * @param fileOpenLas LASファイル
   * @return DataSet null:リードエラー
   */
  private DataSet process10(File fileOpenLas) {
    // Announce the file and scroll the log so progress is visible during long reads.
    landReport.report(Reportable.REPORT, fileOpenLas.getAbsolutePath() + " リード…");
    appMediator.showReportLastRow();

    DataSet dataSetCurrent = new DataSet(fileOpenLas);
    // Must be set before readLasFile so callbacks target this set, and cleared right after it,
    // whether or not the read succeeded.
    this.dataSetCurrent = dataSetCurrent;
    this.serialNumberOfLasPoint = 0;
    
    LandFrame landFrame = appMediator.getLandFrame();
    boolean result = new LASReader().readLasFile(fileOpenLas, this, landReport, true, landFrame);
    this.dataSetCurrent = null;
    if (result != true) {
      landReport.report(Reportable.WARNING, fileOpenLas.getAbsolutePath() + " リードエラー");
      return null;

    } else {
      // The classification summary covers only the sampled and region-filtered points held in the
      // list.
      LASPoint[] lasPointArray = LASPointUtil.systemArraycopy(dataSetCurrent.arrayListLasPoint);
      LASPointUtil.reportClassification(lasPointArray, landReport);
    }

    // Counts are reported only when sampling; for example, 1,000,000 points at pitch 10 without a
    // region leave 100,000 in the list, and 0 kept points is flagged as an attention item.
    if (lasOpenPart0Panel.getSamplingPitch() > 1) {
      landReport.report(Reportable.REPORT, "全点数 = " + Fmt.insertComma(dataSetCurrent.countWhole));
      int countSampling = dataSetCurrent.arrayListLasPoint.size();
      if (countSampling == 0) {
        landReport.report(Reportable.ATTENTION, "リードした点数=" + Fmt.insertComma(countSampling));
      } else {
        landReport.report(Reportable.REPORT, "リードした点数 = " + Fmt.insertComma(countSampling));
      }
    }

    // Ranges come from rect3dWhole, which includes every converted point even when it was sampled
    // out or lay outside the region.
    landReport.report(Reportable.REPORT, "全点の範囲 X=" + dataSetCurrent.rect3dWhole.minX + " ～ " + dataSetCurrent.rect3dWhole.maxX + " 東西=" + (dataSetCurrent.rect3dWhole.maxX - dataSetCurrent.rect3dWhole.minX));
    landReport.report(Reportable.REPORT, "全点の範囲 Y=" + dataSetCurrent.rect3dWhole.minY + " ～ " + dataSetCurrent.rect3dWhole.maxY + " 南北=" + (dataSetCurrent.rect3dWhole.maxY - dataSetCurrent.rect3dWhole.minY));
    landReport.report(Reportable.REPORT, "全点の範囲 Z=" + dataSetCurrent.rect3dWhole.minZ + " ～ " + dataSetCurrent.rect3dWhole.maxZ + " 標高差=" + (dataSetCurrent.rect3dWhole.maxZ - dataSetCurrent.rect3dWhole.minZ));

    landReport.report(Reportable.REPORT, fileOpenLas.getAbsolutePath() + " リード終了");
    appMediator.showReportLastRow();  // 表示位置をログの最終行にする
    appMediator.updateMemoryStatus();  // メモリー使用量を表示する。

    return dataSetCurrent;
  }

  /**
   * 点群を描画する。
   * @param dataSetArray データセット配列
   */
  private void process20(DataSet[] dataSetArray) {
    // The flags are tested in a fixed order below, and the first one that is true decides the
    // mode; process21 uses the same order.
    boolean isColorClassification = lasOpenPart0Panel.isColorClassification();
    boolean isIntensityGray     = lasOpenPart0Panel.isPointColorIntensity();
    boolean isIntensityHue1     = lasOpenPart0Panel.isPointColorIntensityHue1();
    boolean isIntensityHue2     = lasOpenPart0Panel.isPointColorIntensityHue2();
    boolean isColorReturnNumber = lasOpenPart0Panel.isColorReturnNumber();
    boolean isPointColorSingle  = lasOpenPart0Panel.isPointColorSingle();
    boolean isPointColorHue0    = lasOpenPart0Panel.isPointColorHue0();
    boolean isPointColorHue1    = lasOpenPart0Panel.isPointColorHue1();
    // Sentinels, so the first real Z value replaces them in the Hue0 scan.
    double minAltitude = Double.MAX_VALUE;
    double maxAltitude = -Double.MAX_VALUE;
    int norLayerCount = 1;
    if (lasOpenPart0Panel.isPointColorOriginal()) {
      ;  // minAltitude, maxAltitude, norLayerCountは不要
    } else if (isIntensityGray) {
      ;  // minAltitude, maxAltitude, norLayerCountは不要
    } else if (isIntensityHue1) {
      ;  // minAltitude, maxAltitude, norLayerCountは不要
    } else if (isIntensityHue2) {
      ;  // minAltitude, maxAltitude, norLayerCountは不要
    } else if (isColorClassification) {
      // The classification color table is initialized once, before any dataset is drawn.
      LASClassificationColorUtil.initialize(landReport);
    } else if (isColorReturnNumber) {
      ;  // minAltitude, maxAltitude, norLayerCountは不要
    } else if (isPointColorSingle) {
      ;  // minAltitude, maxAltitude, norLayerCountは不要
    } else if (isPointColorHue0) {
      // 全データセットの標高範囲を使う。
      for (int i=0; i<dataSetArray.length; i++) {
        // Hue0 spans the altitude range of all files together so colors match across files; for
        // example, Z ranges 10..50 and 30..80 give 10..80.
        if (dataSetArray[i].rect3dWhole.minZ < minAltitude) {
          minAltitude = dataSetArray[i].rect3dWhole.minZ;
        }
        if (dataSetArray[i].rect3dWhole.maxZ > maxAltitude) {
          maxAltitude = dataSetArray[i].rect3dWhole.maxZ;
        }
      }
    } else if (isPointColorHue1) {
      // Hue1 uses the user-entered range and number of tints; every other mode keeps norLayerCount
      // at 1.
      minAltitude = lasOpenPart0Panel.getHueMinZ();
      maxAltitude = lasOpenPart0Panel.getHueMaxZ();
      norLayerCount = lasOpenPart0Panel.getNnumberOfAltitudeTints();
    } else if (lasOpenPart0Panel.isPointColorOrder0()) {
      ;  // minAltitude, maxAltitude, norLayerCountは不要
    } else {
      // When no mode matches, the altitudes stay at their sentinels and process21 falls back to a
      // single panel color.
      ErrorLog.println("LASOpenPart0Action::process21 unknown color style");
    }

    // Drawing stops at the first dataset that runs out of memory; earlier datasets remain in the
    // scene.
    for (int i=0; i<dataSetArray.length; i++) {
      if (!process21(dataSetArray[i], minAltitude, maxAltitude, norLayerCount)) {
        break;
      }
    } // for
  }  // process20

  /**
   * 点群を描画する。
   * @param dataSet データセット
   * @param minAltitude 標高の色を変える最小の標高
   * @param maxAltitude 標高の色を変える最大の標高
   * @param norLayerCount 標高の色を変える層の数
   * @return メモリ不足で処理を中断したらfalse
   */
  private boolean process21(DataSet dataSet, double minAltitude, double maxAltitude, int norLayerCount) {
    // An empty list, for example when the region excluded every point, adds nothing and returns
    // true so later datasets are still drawn.
    if (dataSet.arrayListLasPoint.isEmpty()) {
      return true;
    }

    // LASPointに変換する。
    Object[] lasPointMul = dataSet.arrayListLasPoint.toArray();
    LASPoint[] lasPointArray = new LASPoint[lasPointMul.length];
    System.arraycopy(lasPointMul, 0, lasPointArray, 0, lasPointMul.length);

    // This box covers only the kept points, unlike rect3dWhole, and is what gets registered as the
    // map rectangle.
    Rect3d fileRect = new Rect3d();
    fileRect.expand(lasPointArray);

    TrunkScene trunkScene = appMediator.getTrunkScene();
    // The center is read before the rectangle is added; if it was null then, the center after
    // adding is passed to updateRefCoord at the end.
    Point3d center = trunkScene.getCenter();

    trunkScene.addMapRectangle(fileRect, false);

    Vector3d offsetVector = trunkScene.getOffsetVector();
    int pointSize = lasOpenPart0Panel.getPointSize();

    // 3D Viewに点群を追加する。
    Point3d[] convertPoint3dArray = lasPointArray;

    boolean isIntensityGray     = lasOpenPart0Panel.isPointColorIntensity();
    boolean isIntensityHue1     = lasOpenPart0Panel.isPointColorIntensityHue1();
    boolean isIntensityHue2     = lasOpenPart0Panel.isPointColorIntensityHue2();
    DEMScene demScene = null;
    try {
      DEMLoader demLoader = new DEMLoader();
      if (lasOpenPart0Panel.isPointColorOriginal()) {
        // trueカラー
        if (lasPointArray[0].hasColor()) {
          // Tells createPoint3cRgb whether the stored RGB values are already in the 0 to 255
          // range.
          boolean isFrom0To255 = LASPointUtil.isRgbFrom0To255(lasPointArray);
          Point3c[] convertPoint3cArray = LASPointUtil.createPoint3cRgb(lasPointArray, isFrom0To255);
          demScene = demLoader.loadColor(convertPoint3cArray, pointSize, offsetVector);

        // グレー
        } else {
          demScene = demLoader.load(convertPoint3dArray, Color.LIGHT_GRAY, pointSize, offsetVector);
        }

      } else if (isIntensityGray || isIntensityHue1 || isIntensityHue2) {
        // Without intensity values the points are drawn light gray whichever intensity style was
        // chosen.
        if (LASPointUtil.hasIntensity(lasPointArray)) {
          Point3c[] convertPoint3cArray;
          if (isIntensityGray) {
            convertPoint3cArray = LASPointUtil.createPoint3cIntensityGray(lasPointArray);
          } else if (isIntensityHue1) {
            convertPoint3cArray = LASPointUtil.createPoint3cIntensityHue1(lasPointArray);
          } else if (isIntensityHue2) {
            convertPoint3cArray = LASPointUtil.createPoint3cIntensityHue2(lasPointArray);
          } else {
            ErrorLog.println("LASOpenPart0Action::process21 unknown");
            return true;
          }
          demScene = demLoader.loadColor(convertPoint3cArray, pointSize, offsetVector);

        } else {
          // 反射強度が無い場合はグレーで表示する。
          demScene = demLoader.load(convertPoint3dArray, Color.LIGHT_GRAY, pointSize, offsetVector);
        }

      } else if (lasOpenPart0Panel.isColorClassification()) {
        Point3c[] convertPoint3cArray = LASPointUtil.createPoint3cClassification(lasPointArray);
        demScene = demLoader.loadColor(convertPoint3cArray, pointSize, offsetVector);

      } else if (lasOpenPart0Panel.isColorReturnNumber()) {
        Point3c[] convertPoint3cArray = LASPointUtil.createPoint3cReturnNumber(lasPointArray);
        demScene = demLoader.loadColor(convertPoint3cArray, pointSize, offsetVector);

      } else if (lasOpenPart0Panel.isPointColorSingle()) {
        Color pointColorOut = lasOpenPart0Panel.getPointColor();
        demScene = demLoader.load(convertPoint3dArray, pointColorOut, pointSize, offsetVector);

      } else if (lasOpenPart0Panel.isPointColorHue0() || lasOpenPart0Panel.isPointColorHue1()) {
        // loadMulti fills colorPointList with the tinted points; when it is non-empty, those
        // points replace the plain array stored in DEMData below.
        ArrayList colorPointList = new ArrayList(convertPoint3dArray.length);
        demScene = demLoader.loadMulti(convertPoint3dArray, minAltitude, maxAltitude, norLayerCount, pointSize, offsetVector, colorPointList);
        if (!colorPointList.isEmpty()) {
          Object[] colorPointMul = colorPointList.toArray();
          Point3c[] colorPointArray = new Point3c[colorPointMul.length];
          System.arraycopy(colorPointMul, 0, colorPointArray, 0, colorPointMul.length);
          convertPoint3dArray = colorPointArray;
        }

      } else if (lasOpenPart0Panel.isPointColorOrder0()) {
        // 計測順
        Point3c[] convertPoint3cArray = LASPointUtil.createPoint3cOrder(lasPointArray);
        demScene = demLoader.loadColor(convertPoint3cArray, pointSize, offsetVector);

      } else {
        ErrorLog.println("LASOpenPart0Action::process21 unknown color style");
        // Fallback: draw everything in the panel's single point color.
        demScene = demLoader.load(convertPoint3dArray, lasOpenPart0Panel.getPointColor(), pointSize, offsetVector);
      }

      // Reached only if loading succeeded; an OutOfMemoryError anywhere in the block skips adding
      // the scene group.
      trunkScene.addMapGroup(demScene.getSceneGroup());

    } catch (OutOfMemoryError e) {
      // Memory is reclaimed before warning; returning false makes process20 stop drawing the
      // remaining datasets.
      System.gc();
      landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
      return false;
    } // try


    // DEM Nodeを追加する。
    File fileOpenLas = dataSet.fileOpenLas;
    // DEMData receives either the LASPoint array or, in Hue modes, the tinted Point3c array, and
    // is named by the file name.
    DEMData demData = new DEMData(fileOpenLas.getName(), convertPoint3dArray);
    DEMMediator demMediator = new DEMMediator(demData, demScene);

    // The node is registered with both the mediator and the data manager under the file name and
    // point size.
    appMediator.addDemMediator(demMediator);
    appMediator.getDataManager().addDemNode(fileOpenLas.getName(), pointSize, demMediator);

    // Sets the reference coordinates from the new scene center only when no center existed before
    // this file was added.
    if (center == null) {
      Point3d center1 = trunkScene.getCenter();
      appMediator.updateRefCoord(center1, 0, 0);
    }
    return true;
  }  // process21

  // DataSet.arrayListLasPointに変換する。
  @Override
  public void processLasPoint(LASHeader lasHeader,
       double coordX, double coordY, double coordZ,
       int intensity,
       byte returnNumber, byte numberOfReturns,
       byte classification, byte scanAngleRank, byte userData, short pointSourceId,
       int extraFlags,
       double gpsTime,
       int red1, int green1, int blue1, int infrared1,
       byte[] extraBytes) {

    // Incremented before conversion, so points that fail conversion are counted here but not in
    // countWhole.
    this.serialNumberOfLasPoint++;
    if (isTransformBlToXy) {
      // The converted result is read from BL2XY's static fields, so those reads must follow a
      // successful call; a failed point is dropped entirely and does not reach the list, the box
      // or countWhole.
      if (BL2XY.calcXYDegree(coordX, coordY, coordSystemNumber) != true) {
        ErrorLog.println("LASOpenPart0Action::processLasPoint fail coordSystemNumber=" + coordSystemNumber + " coordX=" + coordX + " coordY=" + coordY);
        return;
      }
      coordX = BL2XY.coordinateX;
      coordY = BL2XY.coordinateY;
    }

    // Samples by countWhole before it is incremented: pitch 3 keeps the 1st, 4th, 7th... converted
    // points, and pitch 1 keeps all; the pitch must be at least 1 for this modulo.
    if ((dataSetCurrent.countWhole % dataSetCurrent.samplingPitch) == 0) {
      // 矩形領域
      if (dataSetCurrent.rect2dRectangleRegion != null) {
    	  // The region test runs after sampling and uses converted coordinates when conversion is
    	  // on, so the region must be given in that same system.
    	  if (dataSetCurrent.rect2dRectangleRegion.isInside(coordX, coordY)) {
    		  LASPoint lasPoint = new LASPoint(lasHeader, coordX, coordY, coordZ, intensity,
                      returnNumber, numberOfReturns, classification, scanAngleRank,
                      userData, pointSourceId, extraFlags, gpsTime,
                      red1, green1, blue1, infrared1, extraBytes);
    		  dataSetCurrent.arrayListLasPoint.add(lasPoint);
    	  }
      // 全点
      }else {
    	  LASPoint lasPoint = new LASPoint(lasHeader, coordX, coordY, coordZ, intensity,
            returnNumber, numberOfReturns, classification, scanAngleRank,
            userData, pointSourceId, extraFlags, gpsTime,
            red1, green1, blue1, infrared1, extraBytes);
          dataSetCurrent.arrayListLasPoint.add(lasPoint);
      }
    }

    // Every converted point widens the whole-file box and advances the sampling index, even when
    // it was sampled out or lay outside the region.
    dataSetCurrent.rect3dWhole.expand(coordX, coordY, coordZ, false);
    dataSetCurrent.countWhole++;
  }

  /**
   * 1つのファイルの読み込み結果
   */
  private class DataSet {
    /**
     * Holds one file's read results; it is filled by processLasPoint while it is dataSetCurrent.
     */
    File fileOpenLas;
    /**
     * Counts converted points and also serves as the sampling index.
     */
    long countWhole = 0;
    int  samplingPitch;					// サンプリングピッチ
    Rect2d rect2dRectangleRegion = null;	// 矩形領域
    /**
     * Raw list of the kept LASPoint objects, in read order.
     */
    ArrayList arrayListLasPoint;
    Rect3d rect3dWhole;

    DataSet(File fileOpenLas) {
      // The pitch is captured per file from the panel at construction time.
      this.samplingPitch = lasOpenPart0Panel.getSamplingPitch();
      this.rect2dRectangleRegion = null;
      // Preallocated for one million points to limit list regrowth on large files.
      this.arrayListLasPoint = new ArrayList<LASPoint>(1000000);
      this.rect3dWhole = new Rect3d();
      this.fileOpenLas = fileOpenLas;

      if (lasOpenPart0Panel.isRectangleRegion()) {
    	  // 基準点を中心とした矩形領域
    	  Point3d basePoint = appMediator.getReferencePoint(0);
    	  double centerX = basePoint.x;
    	  double centerY = basePoint.y;
    	  // Square region centered on reference point 0 with a side equal to the panel value; for
    	  // example, 200 around (1000, 500) gives x 900..1100 and y 400..600.
    	  double width2 = lasOpenPart0Panel.getRectangleRegion() / 2.0;
    	  this.rect2dRectangleRegion = new Rect2d(centerX - width2, centerY - width2, centerX + width2, centerY + width2);
      }
    }
  }  // DataSet

}  // LASOpenPart0Action
