/*
 * Opens one or more Esri ASCII raster files and turns their grid points into DEM point-cloud
 * scenes. The file dialog comes from createFileChooser, whose accessory panel holds every option.
 * process02 reads each selected file through a DataSet, which filters and samples the points. It
 * then works out the elevation tint range, adds each file's points to the TrunkScene and registers
 * a DEMMediator. The outlines of the kept points and of all cells go to the CheckInfo lists. The
 * chooser, panel and the two coordinate-transform fields are shared between the dialog step, the
 * reading step and DataSet.processXyz, so the dialog or batch step must run before process02.
 */
package ixdefen.main.txt;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;

import ixdefen.file.asc.ASCFileFilter;
import ixdefen.file.dat.DATFileFilter;
import ixdefen.file.dem.DEMData;
import ixdefen.file.txt.TXTEsriAsciiPointReader;
import ixdefen.file.txt.TXTFileFilter;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PointProcessor;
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
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * Esri ASCIIラスターを開く
 */
public class TXTOpenEsriAsciiRaster0Action extends WelraTroAction {
  private static final long serialVersionUID = 1L;
  public static final String MENU_NAME_0 = "開く EsriASCIIラスター";
  public static final String MENU_NAME_1 = "開く EsriASCIIラスター 1";
  public static final String MENU_NAME_2 = "開く EsriASCIIラスター 2";
  public static final String MENU_NAME_3 = "開く EsriASCIIラスター 3";
  private static final double UNDEF_ELEVATION = -999.0;  // 未定義の標高値
  /**
   * Created once by createFileChooser and then reused, so its directory and file selection carry
   * over from one call to the next.
   */
  private JFileChooser jFileChooser;
  /**
   * Copied from the panel at the start of process02 and read by DataSet.processXyz for every point
   * during the read.
   */
  private boolean isTransformToXy = false;
  /**
   * Refreshed only while isTransformToXy is true; otherwise it keeps its earlier value, which
   * processXyz does not use.
   */
  private int coordSystemNumber = 0;
  private TXTOpenEsriAsciiRaster0Panel txtOpenEsriAsciiRaster0Panel;

  public TXTOpenEsriAsciiRaster0Action(String menuName, AppMediator appMediator) {
    super(menuName, appMediator);
  }

  private void processCheckLicense() {
  }

  @Override
  public boolean processDialog() {
    return processDialog(null);
  }

  /**
   * ダイアログ メニュー選択、ドラッグ＆ドロップから呼ばれる。
   * 
   * @param dragAndDropInfo ドラッグ＆ドロップ情報、メニュー選択の場合null
   * @return true:正常終了
   */
  @Override
  public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
    processCheckLicense();

    super.measureInitialize();

    // The menu name chooses the folder-history index that LastFolder stores under. Any name other
    // than the four constants falls back to the MENU_NAME_0 index.
    int optionIndex = 580;  // デフォルト フォルダ種類 基準インデックス
    if (menuName.compareTo(MENU_NAME_0) == 0) {
      optionIndex = 580;
    }
    if (menuName.compareTo(MENU_NAME_1) == 0) {
      optionIndex = 581;
    }
    if (menuName.compareTo(MENU_NAME_2) == 0) {
      optionIndex = 582;
    }
    if (menuName.compareTo(MENU_NAME_3) == 0) {
      optionIndex = 583;
    }

    // ファイル選択ダイアログ
    createFileChooser(null);
    // The chooser and panel exist only after createFileChooser, so updateEnabled must follow that
    // call.
    txtOpenEsriAsciiRaster0Panel.updateEnabled();

    // ドラッグ＆ドロップ ファイル指定
    if (dragAndDropInfo != null) {
      File[] selectedFileArray = dragAndDropInfo.getSelectedFile();
      if (selectedFileArray != null && selectedFileArray.length > 0) {
        // Dropped files preselect the dialog, opened in the first file's folder; the user must
        // still confirm with Open.
        jFileChooser.setCurrentDirectory(selectedFileArray[0].getParentFile());
        jFileChooser.setSelectedFiles(selectedFileArray);
      }
    }

    LandFrame owner = appMediator.getLandFrame();
    int result = jFileChooser.showOpenDialog(owner);
    if (result != JFileChooser.APPROVE_OPTION) {
      return false;
    }

    File fileOpenAny = jFileChooser.getSelectedFile();
    if (fileOpenAny == null) {
      return false;
    }
    // The folder is stored only after the file pick and the panel check both pass, so a cancelled
    // or rejected dialog leaves the history unchanged.
    if (!txtOpenEsriAsciiRaster0Panel.checkValid(menuName, appMediator)) {
      return false;
    }

    txtOpenEsriAsciiRaster0Panel.updateIni(false, null);

    LastFolder.setFolderName(fileOpenAny, optionIndex, StringUtil.getExtension(fileOpenAny.getName()));
    return true;
  }

  /**
   * Prepares the same chooser and panel without showing the dialog. The file is passed to the
   * panel only if this call is the one that creates them.
   */
  public void processDialogForBatch(File file, Reportable report) {
    processCheckLicense();

    createFileChooser(file);
    txtOpenEsriAsciiRaster0Panel.updateEnabled();
  }

  /**
   * ファイル選択ダイアログを生成する
   * 
   * @param file バッチ処理時の指定ファイル、ダイアログから呼ばれた場合null
   */
  private void createFileChooser(File file) {
    int optionIndex = 580;
    if (menuName.compareTo(MENU_NAME_0) == 0) {
      optionIndex = 580;
    }
    if (menuName.compareTo(MENU_NAME_1) == 0) {
      optionIndex = 581;
    }
    if (menuName.compareTo(MENU_NAME_2) == 0) {
      optionIndex = 582;
    }
    if (menuName.compareTo(MENU_NAME_3) == 0) {
      optionIndex = 583;
    }
    // On later calls nothing here is rebuilt, so the file argument and the menu title from the
    // first call stay in effect.
    if (jFileChooser == null) {
      jFileChooser = new JFileChooser();
      jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
      TXTFileFilter txtFilter = new TXTFileFilter();
      // Each setFileFilter call also makes that filter current, so after the three calls the ASC
      // filter is the one first selected.
      jFileChooser.setFileFilter(txtFilter);
      DATFileFilter datFilter = new DATFileFilter();
      jFileChooser.setFileFilter(datFilter);
      ASCFileFilter ascFileFilter = new ASCFileFilter();
      jFileChooser.setFileFilter(ascFileFilter);
      // Multi-selection lets process02 read every chosen file through getSelectedFiles.
      jFileChooser.setMultiSelectionEnabled(true);
      LastFolder.updateCurrentDirectory(jFileChooser, optionIndex);

      String className = Util.getClassName();
      txtOpenEsriAsciiRaster0Panel = new TXTOpenEsriAsciiRaster0Panel(menuName, className, file, jFileChooser, appMediator);
      jFileChooser.setAccessory(txtOpenEsriAsciiRaster0Panel);
      txtOpenEsriAsciiRaster0Panel.initialize();
    }
  }

  @Override
  public boolean process00(CheckInfo whole, CheckInfo vertex, Rect3d rect3dWhole) {
    process01(whole, vertex, rect3dWhole);
    return true;
  }

  private void process01(CheckInfo whole, CheckInfo vertex, Rect3d rect3dWhole) {
    process02(whole, vertex, rect3dWhole);
  }

  /**
   * 選択された全ファイルをリードして、シーングラフを生成する。
   * 
   * @param whole NODATAも含む範囲の情報
   * @param vertex 採用したポイントの範囲の情報
   * @param rect3dWhole 使用しない
   */
  public void process02(CheckInfo whole, CheckInfo vertex, Rect3d rect3dWhole) {
    // Must be set before any file is read, because processXyz checks these fields for each point.
    isTransformToXy = txtOpenEsriAsciiRaster0Panel.isTransformToXy();
    if (isTransformToXy) {
      coordSystemNumber = txtOpenEsriAsciiRaster0Panel.getCoordSystemNumber();
    }

    // サンプリング
    int samplingPitch = txtOpenEsriAsciiRaster0Panel.getSamplingPitch();
    landReport.report(Reportable.REPORT, "サンプリング = 1 / " + Fmt.insertComma(samplingPitch));

    // Z値が0.0 , -1.0 , -99.0 , -999.0以下は除外する
    boolean ignore000 = txtOpenEsriAsciiRaster0Panel.isIgnore000();
    boolean ignore001 = txtOpenEsriAsciiRaster0Panel.isIgnore001();
    boolean ignore099 = txtOpenEsriAsciiRaster0Panel.isIgnore099();
    boolean ignore999 = txtOpenEsriAsciiRaster0Panel.isIgnore999();
    landReport.report(Reportable.REPORT, "除外するZ値 0.0 = " + ignore000);
    landReport.report(Reportable.REPORT, "除外するZ値 -1.0 = " + ignore001);
    landReport.report(Reportable.REPORT, "除外するZ値 -99.0 = " + ignore099);
    landReport.report(Reportable.REPORT, "除外するZ値 -999.0以下 = " + ignore999);

    // 1ファイルごとにリードして、1つのリストに集める
    File[] fileOpenAnyArray = jFileChooser.getSelectedFiles();
    Chk.wrt("TXTOpenEsriAsciiRaster0Action::process02 fileOpenAny.length = " + fileOpenAnyArray.length);
    ArrayList<DataSet> arrayListDataSet = new ArrayList<>(fileOpenAnyArray.length);
    int countLoadFile = 0;
    // pass 1
    for (int ii = 0; ii < fileOpenAnyArray.length; ii++) {
      measureString0 = (ii + 1) + " / " + fileOpenAnyArray.length + " " + fileOpenAnyArray[ii].getName();
      DataSet dataSet = process10(fileOpenAnyArray[ii]);
      Chk.wrt("TXTOpenEsriAsciiRaster0Action::process01 ii=" + ii + " dataSet " + dataSet);
      if (dataSet != null && !dataSet.arrayListPoint3d.isEmpty()) {
        countLoadFile++;
        arrayListDataSet.add(dataSet);
        appMediator.updateMemoryStatus();
      }
      // Cancelling stops after the current file. The early return below then skips all scene
      // building, even for files already read.
      if (measureCanceled) {
        break;
      }
    }
    Chk.wrt("TXTOpenEsriAsciiRaster0Action::process02 pass 1");
    if (measureCanceled) {
      return;
    }

    // 色設定
    Chk.wrt("TXTOpenEsriAsciiRaster0Action::process02 arrayList.size = " + arrayListDataSet.size());
    if (!arrayListDataSet.isEmpty()) {
      Object[] array = arrayListDataSet.toArray();
      DataSet[] dataSetArray = new DataSet[array.length];
      System.arraycopy(array, 0, dataSetArray, 0, array.length);
      process20(dataSetArray);

      // 全座標境界線、頂点線を作る
      for (int ii = 0; ii < dataSetArray.length; ii++) {
        if (dataSetArray[ii].rect3dVetex != null && dataSetArray[ii].rect3dVetex.isValid()) {
          Polyline3d polyline3dVertex = dataSetArray[ii].rect3dVetex.createPolyline3dBox1();
          Point3d ptVertex1 = dataSetArray[ii].rect3dVetex.createPoint3d();
          vertex.addInfo(ii + 1, dataSetArray[ii].fileOpenAny.getName(), polyline3dVertex, ptVertex1, polyline3dVertex);
        }
        if (dataSetArray[ii].rect3dWhole != null && dataSetArray[ii].rect3dWhole.isValid()) {
          Polyline3d polyline3dWhole = dataSetArray[ii].rect3dWhole.createPolyline3dBox1();
          Point3d ptWhole1 = dataSetArray[ii].rect3dWhole.createPoint3d();
          whole.addInfo(ii + 1, dataSetArray[ii].fileOpenAny.getName() + "NODATAも含む範囲", polyline3dWhole, ptWhole1, polyline3dWhole);
        }
      }
    }
    if (countLoadFile > 0) {
      landReport.report(Reportable.REPORT, countLoadFile + "個のファイルをリードしました");
    }

    appMediator.showReportLastRow();
    appMediator.updateMemoryStatus();
  }

  /**
   * 1ファイルをリードする。
   * 
   * @param fileOpenAny
   * @return DataSet、リードに失敗した場合null
   */
  private DataSet process10(File fileOpenAny) {
    DataSet dataSet = new DataSet(fileOpenAny);

    // リーダーを生成する
    TXTEsriAsciiPointReader txtFittedCoord0 = new TXTEsriAsciiPointReader();
    // Called before readWhole; this DataSet is handed to the reader as the PointProcessor that
    // receives the points.
    txtFittedCoord0.set_is_skip_nodata_false();
    boolean result = txtFittedCoord0.readWhole(fileOpenAny, dataSet, this, landReport);
    if (!result) {
      return null;
    }

    return dataSet;
  }

  /**
   * 高度段彩の範囲を決めて、ファイル毎にシーンに追加する
   * 
   * @param dataSetArray ファイル毎のデータ
   */
  private void process20(DataSet[] dataSetArray) {
    // 色設定
    double startElevationTint = Double.MAX_VALUE;  // 絶対標高（m） 起点 
    double endElevationTint = -Double.MAX_VALUE;  // 絶対標高（m） 終点
    int altitudeTintNumber = 1;  // 高度段彩数
    if (!txtOpenEsriAsciiRaster0Panel.isPointColorSingle()) {
      if (txtOpenEsriAsciiRaster0Panel.isPointColorHue0()) {
        // 起点、終点の高度値をZ座標から自動取得する
        for (int ii = 0; ii < dataSetArray.length; ii++) {
          // Automatic range: the smallest and largest kept Z over all files. For example, files
          // spanning 10..50 and 20..80 give a range of 10..80, with the tint count left at 1.
          if (dataSetArray[ii].rect3dVetex.minZ < startElevationTint) {
            startElevationTint = dataSetArray[ii].rect3dVetex.minZ;
          }
          if (dataSetArray[ii].rect3dVetex.maxZ > endElevationTint) {
            endElevationTint = dataSetArray[ii].rect3dVetex.maxZ;
          }
        }
      } else if (txtOpenEsriAsciiRaster0Panel.isPointColorHue1()) {
        // 起点、終点の高度値を入力値から取得する
        startElevationTint = txtOpenEsriAsciiRaster0Panel.getHueMinZ();
        endElevationTint = txtOpenEsriAsciiRaster0Panel.getHueMaxZ();
        altitudeTintNumber = txtOpenEsriAsciiRaster0Panel.getNnumberOfAltitudeTints();
      } else {
        ErrorLog.println("TXTOpenEsriAsciiRaster0Action::process21 unknown color style");
      }
    }

    // 高低着色をする(メモリ不足なら中断)
    for (int ii = 0; ii < dataSetArray.length; ii++) {
      // A false result means memory ran out, so the remaining files are not added.
      if (!process21(dataSetArray[ii], startElevationTint, endElevationTint, altitudeTintNumber)) {
        break;
      }
    }
  }

  /**
   * 1ファイル分のポイントをシーンに追加する。
   * 
   * @param dataSet
   * @return メモリ不足で処理を中断したとき false
   */
  private boolean process21(DataSet dataSet, double startElevationTint, double endElevationTint, int altitudeTintNumber) {
    // The kept-point box is cloned before being handed to addMapRectangle.
    Rect3d rect0 = (Rect3d)dataSet.rect3dVetex.clone();  // 採用したポイントの外接矩形
    TrunkScene trunkScene = appMediator.getTrunkScene();
    // The centre is captured before addMapRectangle changes the scene extent. A null here marks
    // the first data loaded, which triggers updateRefCoord further down.
    Point3d pointReference = trunkScene.getCenter();  // 現在の中心座標値、未設定ならnull
    trunkScene.addMapRectangle(rect0, false);  // 表示範囲に追加
    Vector3d vectOffsetOSM = trunkScene.getOffsetVector();  // 原点オフセット
    int pickSize = txtOpenEsriAsciiRaster0Panel.getPointSize();

    // 参照点を中心とする矩形内のポイントのみを対象とする処理
    Point3d[] point3dArrayAll = dataSet.getPoint3d();
    Point3d[] point3dArray = null;
    // When a rectangle region is set, only points inside or on its edge are shown. If none remain,
    // the file is skipped with a warning, and the return of true lets the other files go on.
    if (dataSet.rect2dRectangleRegion != null) {
      Rect2d rect2dRectangleRegion = dataSet.rect2dRectangleRegion;  // 参照点を中心とする矩形
      ArrayList<Point3d> arrayListSelect = new ArrayList<>(point3dArrayAll.length);
      for (int ii = 0; ii < point3dArrayAll.length; ii++) {
        if (rect2dRectangleRegion.isInsideOn(point3dArrayAll[ii].x, point3dArrayAll[ii].y)) {
          arrayListSelect.add(point3dArrayAll[ii]);
        }
      }
      if (arrayListSelect.isEmpty()) {
        landReport.report(Reportable.WARNING, dataSet.fileOpenAny.getAbsolutePath() + " 参照点を中心とする矩形内に、ポイントが残りません");
        return true;
      }
      Object[] array = arrayListSelect.toArray();
      point3dArray = new Point3d[array.length];
      System.arraycopy(array, 0, point3dArray, 0, array.length);
      landReport.report(Reportable.REPORT, "参照点を中心とする矩形内のポイント数 = " + Fmt.insertComma(point3dArray.length));
    } else {
      point3dArray = point3dArrayAll;
    }

    DEMScene demScene = null;  // DEMシーン
    try {
      DEMLoader rawLoader = new DEMLoader();

      if (txtOpenEsriAsciiRaster0Panel.isPointColorSingle()) {
        demScene = rawLoader.load(point3dArray, txtOpenEsriAsciiRaster0Panel.getPointColor(), pickSize, vectOffsetOSM);
      } else if (txtOpenEsriAsciiRaster0Panel.isPointColorHue0() || txtOpenEsriAsciiRaster0Panel.isPointColorHue1()) {
        ArrayList<Point3c> arrayList = new ArrayList<>(point3dArray.length);  // 全座標（絶対座標値、高度値色）リスト
        // loadMulti fills arrayList with coloured points. These then replace point3dArray, so
        // DEMData and the reported count reflect the points actually drawn.
        demScene = rawLoader.loadMulti(point3dArray, startElevationTint, endElevationTint, altitudeTintNumber, pickSize, vectOffsetOSM, arrayList);

        if (!arrayList.isEmpty()) {
          Object[] array = arrayList.toArray();
          Point3c[] point3cArrayWhole = new Point3c[array.length];
          System.arraycopy(array, 0, point3cArrayWhole, 0, array.length);
          point3dArray = point3cArrayWhole;  // 表示したポイント数の表記のために、ポイント配列を変換する
        }
      } else {
        ErrorLog.println("TXTOpenEsriAsciiRaster0Action::process21 unknown color style");
        demScene = rawLoader.load(point3dArray, txtOpenEsriAsciiRaster0Panel.getPointColor(), pickSize, vectOffsetOSM);
      }
      trunkScene.addMapGroup(demScene.getSceneGroup());

    } catch (OutOfMemoryError ex21) {
      System.gc();
      landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
      return false;
    }

    File fileSource = dataSet.fileOpenAny;  // ファイル
    DEMData dmsData = new DEMData(fileSource.getName(), point3dArray);
    DEMMediator demMediator = new DEMMediator(dmsData, demScene);
    appMediator.addDemMediator(demMediator);
    appMediator.getDataManager().addDemNode(fileSource.getName(), pickSize, demMediator);

    // 画面基準座標値（絶対座標値）を設定する
    if (pointReference == null) {
      // Read after addMapRectangle, so the centre already includes this file's extent.
      Point3d pointCenter = trunkScene.getCenter();  // 現在表示可能な座標値の中心座標値
      appMediator.updateRefCoord(pointCenter, 0, 0);
    }

    landReport.report(Reportable.REPORT, dataSet.fileOpenAny.getName());
    landReport.report(Reportable.REPORT, "  全点数 = " + Fmt.insertComma(dataSet.countAll));
    landReport.report(Reportable.REPORT, "  Z値が-999.0以下 = " + Fmt.insertComma(dataSet.count999));
    landReport.report(Reportable.REPORT, "  Z値が-99.0 = " + Fmt.insertComma(dataSet.count099));
    landReport.report(Reportable.REPORT, "  Z値が-1.0 = " + Fmt.insertComma(dataSet.count001));
    landReport.report(Reportable.REPORT, "  Z値が0.0 = " + Fmt.insertComma(dataSet.count000));
    // The count is taken after any region filter or loadMulti substitution, so it can be lower
    // than the full point count.
    landReport.report(Reportable.REPORT, "  表示した点数 = " + Fmt.insertComma(point3dArray.length));
    return true;
  }

  /**
   * 1ファイル分のポイントを集める。
   */
  private class DataSet implements PointProcessor {
    File fileOpenAny;
    int samplingPitch;
    boolean ignore000;
    boolean ignore001;
    boolean ignore099;
    boolean ignore999;
    /**
     * Counts only non-NODATA cells; it also serves as the sampling index in processXyz.
     */
    long countAll = 0;
    int count000 = 0;
    int count001 = 0;
    int count099 = 0;
    int count999 = 0;
    Rect2d rect2dRectangleRegion = null;  // 矩形領域指定
    /**
     * A large initial capacity keeps the list from growing step by step while a big grid is read.
     */
    private ArrayList<Point3d> arrayListPoint3d = new ArrayList<>(1000000);  // 採用したポイントのリスト
    Rect3d rect3dVetex = new Rect3d();  // 採用したポイントの外接矩形
    Rect3d rect3dWhole = new Rect3d();  // NODATAを含む全座標値の外接矩形

    DataSet(File fileOpenAny) {
      this.fileOpenAny = fileOpenAny;
      this.samplingPitch = txtOpenEsriAsciiRaster0Panel.getSamplingPitch();
      this.ignore000 = txtOpenEsriAsciiRaster0Panel.isIgnore000();
      this.ignore001 = txtOpenEsriAsciiRaster0Panel.isIgnore001();
      this.ignore099 = txtOpenEsriAsciiRaster0Panel.isIgnore099();
      this.ignore999 = txtOpenEsriAsciiRaster0Panel.isIgnore999();

      // 矩形領域指定
      if (txtOpenEsriAsciiRaster0Panel.isRectangleRegion()) {
        Point3d point3d0 = appMediator.getReferencePoint(0);
        if (point3d0 != null) {
          double rectangleRegion = txtOpenEsriAsciiRaster0Panel.getRectangleRegion();  // 矩形領域指定。参照点を中心とする矩形
          if (rectangleRegion > 0.0) {
            double halfRegion = rectangleRegion / 2.0;  // 参照点を中心とする矩形領域の半分
            this.rect2dRectangleRegion =
                new Rect2d(point3d0.x - halfRegion, point3d0.y - halfRegion, point3d0.x + halfRegion, point3d0.y + halfRegion);
          }
        }
      }
    }

    /**
     * インタフェースPointProcessor
     */
    @Override
    public void processXyz(double coordX, double coordY, double coordZ) {
      // 座標変換
      if (isTransformToXy) {
        // Only values with 0 < X < 360 and 0 < Y < 90 are treated as degrees. Other points, or a
        // failed calculation, keep their original coordinates. The results are read from BL2XY's
        // static fields right after the call.
        if (0.0 < coordX && coordX < 360.0 && 0.0 < coordY && coordY < 90.0) {
          // 経緯度（度）の場合
          boolean isCalculate = BL2XY.calcXYDegree(coordX, coordY, coordSystemNumber);
          if (isCalculate) {
            coordX = BL2XY.coordinateX;
            coordY = BL2XY.coordinateY;
          }
        } else {
          Chk.wrt("TXTOpenEsriAsciiRaster0Action::DataSet::processXyz coordX=" + coordX + " coordY=" + coordY);
        }
      }

      // 外接矩形 全座標値
      rect3dWhole.expand(coordX, coordY, coordZ);

      if (coordZ == -9999.0) {
        // NODATA
        return;
      }

      // サンプリング指定
      boolean isSampling = true;
      // The index is read before the increment, so cells 0, p, 2p and so on are kept. With
      // samplingPitch 3, the cells indexed 0, 3, 6 are kept. A samplingPitch of 0 makes this
      // remainder throw ArithmeticException.
      if (countAll % samplingPitch != 0) {
        isSampling = false;
      }
      countAll++;

      // Z値が0.0 , -1.0 , -99.0 , -999.0以下の点を数え、指定があれば除外する
      if (coordZ <= UNDEF_ELEVATION || Geom3d.isSameZ(coordZ, UNDEF_ELEVATION)) {
        count999++;
        if (ignore999) {
          isSampling = false;  // 除外する
        }
      } else if (Geom3d.isSameZ(coordZ, -1.0)) {
        count001++;
        // Z値が-1.0
        if (ignore001) {
          isSampling = false;  // 除外する
        }
      } else if (Geom3d.isSameZ(coordZ, -99.0)) {
        count099++;
        // Z値が-99.0
        if (ignore099) {
          isSampling = false;  // 除外する
        }
      } else if (Geom3d.isSameZ(coordZ, 0.0)) {
        count000++;
        // Z値が0.0
        if (ignore000) {
          isSampling = false;  // 除外する
        }
      }

      // 矩形領域指定
      if (rect2dRectangleRegion != null && !rect2dRectangleRegion.isInside(coordX, coordY)) {
        isSampling = false;  // 除外する
      }

      // 除外された点は採用しない
      if (!isSampling) {
        return;
      }

      // 外接矩形 採用点
      rect3dVetex.expand(coordX, coordY, coordZ);

      Point3d point3d = new Point3d(coordX, coordY, coordZ);
      arrayListPoint3d.add(point3d);
    }

    /**
     * ポイントリストを返す
     * 
     * @return Point3d配列、ポイントが無い場合null
     */
    Point3d[] getPoint3d() {
      if (arrayListPoint3d.isEmpty()) {
        return null;
      }
      // A null result for an empty list never reaches process21, because process02 drops empty
      // DataSets.
      return Point3dUtil.systemArraycopy(arrayListPoint3d);
    }

  }  // end class

}
