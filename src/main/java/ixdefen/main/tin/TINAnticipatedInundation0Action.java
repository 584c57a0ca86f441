/*
 * Turns a folder of TIN text files into flood-extent outputs for a series of water levels, running
 * in this order: processDialog checks the license and collects parameters, then process00 →
 * process01 → process02 → process03 build the data and the save methods write the files. process02
 * samples the TIN onto a rectangular grid, and process03 builds outline polygons for each level
 * from the highest elevation down to the lowest in pitch steps, optionally limited by a range
 * file. It then adds the volume between neighbouring levels and a running total. Each save method
 * writes only if the dialog gave it a file name. All steps share the dialog field, the inherited
 * hasLicense flag and progress fields, and DXF_COLOR_NUMBER, which maps a level's position to a
 * colour and reuses the last entry once the levels outnumber it.
 */
package ixdefen.main.tin;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.FileColor;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 指定範囲のTIN(.txt)から浸水想定
 */
public class TINAnticipatedInundation0Action extends WelraTroAction {

  private static final long serialVersionUID = 1L;
  /** メニュー名 */
  private static final String MENU_NAME = "TIN(.txt)から浸水想定";

  /**  背景となるARGBの定義 */
  private static final int ARGB_BACKGROUND = 0xFFFFFF; //背景は透明な白

  /**  DXFカラー番号 */
  private int[] DXF_COLOR_NUMBER = {
    130, 140, 150, 160, 170, 180, 190, 200, 210, 220, 240
  };

  //SHPフィールド
  private static final String SHP_FIELD_NAME_ELEVATION = "elevation";
  /**
   * These names serve both as the attribute table's column names in processSaveShp and as the keys
   * when each record's values are set, so a rename here changes both uses together.
   */
  private static final String SHP_FIELD_NAME_AREA  = "area";
  private static final String SHP_FIELD_NAME_COLOR  = "color";

  /** 浸水想定ダイアログ */
  private TINAnticipatedInundation0Dialog tinAnticipatedInundation0Dialog;

  /**
   * コンストラクタ
   * @param isActive メニューボタンを活性状態に設定する場合はtrue
   * @param appMediator アプリケーション内データ媒体者
   */
  public TINAnticipatedInundation0Action(boolean isActive,
                                        AppMediator appMediator) {
    super(MENU_NAME, isActive, appMediator);
  }

  /**
   * パラメータを取得するダイアログ処理
   * @return ダイアログでのOKを処理する場合はtrue
   */
  @Override
  public boolean processDialog() {

    //ライセンステストを実施
    if (AppOpt.isLicenseOK()) {
      // hasLicense is only ever raised here; a failed check leaves whatever value it already had.
      // Every writer later receives its negation as isQuit.
      hasLicense = true;
    }
    //ライセンスが有効でない場合は警告ダイアログを表示する
    if(!hasLicense && !appMediator.showConfirmDialog(MENU_NAME,
                                        "ライセンスが設定されていないので、一部の情報を改変します")) {
      // Without a license the user must confirm that some output will be altered; declining
      // returns false before the dialog is opened.
      return false;
    }

    LandFrame landFrame = this.appMediator.getLandFrame();

    // The dialog is created, packed and centred only on first use; later runs reuse the same
    // instance and only call initialize again, so fields read by the process methods always come
    // from this one object.
    if (this.tinAnticipatedInundation0Dialog == null) {
      this.tinAnticipatedInundation0Dialog = new TINAnticipatedInundation0Dialog(MENU_NAME,
              this.appMediator);
      this.tinAnticipatedInundation0Dialog.initialize();
      this.tinAnticipatedInundation0Dialog.pack();
      this.tinAnticipatedInundation0Dialog.setLocationToCenter(landFrame);
    } else {
      this.tinAnticipatedInundation0Dialog.initialize();
    }

    // isOK is read as soon as setVisible returns; a false result ends the action here with false.
    this.tinAnticipatedInundation0Dialog.setVisible(true);

    //キャンセルは処理終了
    if (!this.tinAnticipatedInundation0Dialog.isOK()) {
      return false;
    }

    return true;
  }

  /**
   * 実際の処理
   *
   * @param checkInfo 数値確認用情報
   * @param checkInfoGrid 画像範囲確認用情報
   * @param boundingRect 作図対象全体範囲
   *
   * @return 常にtrue
   */
  @Override
  public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoGrid,
                                                 Rect3d boundingRect) {

    // The result of process01 is ignored, so true is returned even when a missing file or folder
    // stopped the work early.
    this.process01(checkInfo, checkInfoGrid, boundingRect);

    return true;
  }

  /**
   * Checks the inputs before any heavy work. An empty range-file name leaves fileOpenImage null,
   * which later means no range clipping. A non-empty name that does not exist stops with a
   * warning.
   */
  private void process01(CheckInfo checkInfo, CheckInfo checkInfoGrid,
                                                 Rect3d boundingRect) {
    //範囲指定のファイル
    File fileOpenImage = null;
    //ダイアログで指定された範囲指定のファイル
    String saveFullName = this.tinAnticipatedInundation0Dialog.getOpenFile();
    //範囲指定のファイルの存在確認
    if (saveFullName != null && saveFullName.length() > 0) {
      fileOpenImage = new File(saveFullName);
      if (!fileOpenImage.exists()) {

        landReport.report(Reportable.WARNING,
                                  "範囲指定のファイル「" + saveFullName + "」がありません");
        return;
      }
    }

    //TIN(.txt)が存在するフォルダ
    String setFolder = this.tinAnticipatedInundation0Dialog.getOpenTin();

    // The TIN folder has no empty-name branch like the range file; it must exist or the action
    // stops with a warning.
    File fileSetFolder = new File(setFolder);
    if (!fileSetFolder.exists()) {
      landReport.report(Reportable.WARNING,
                                  "TIN(.txt)のフォルダ「" + setFolder + "」がありません");
      return;
    }
    //TIN(.txt)のファイルを収集
    if (TXTFileUtil.listupTxtFiles(fileSetFolder, landReport) == null) {
      // The returned list is used only as a check that text files are present; readTinTxt in
      // process02 reads the folder again on its own.
      return;
    }

    // These values are only logged here; process03 and each save method read them from the dialog
    // again.
    double zMax = this.tinAnticipatedInundation0Dialog.getElevationMax();
    double zMin = this.tinAnticipatedInundation0Dialog.getElevationMin();
    double zPitch = this.tinAnticipatedInundation0Dialog.getElevationPitch();

    landReport.report(Reportable.REPORT,
                        "ダイアログでの指定");
    landReport.report(Reportable.REPORT, " 最高標高(m) " + zMax);
    landReport.report(Reportable.REPORT, " 最低標高(m) " + zMin);
    landReport.report(Reportable.REPORT, " 標高別の計算ピッチ(m) " + zPitch);

    //処理を継続する
    process02(fileOpenImage, fileSetFolder, checkInfo, checkInfoGrid, boundingRect);
  }

  /**
   * 後半処理
   *
   * @param fileOpenImage 範囲指定のファイル
   * @param fileSetFolder TIN(.txt)集合フォルダ
   * @param checkInfo 数値確認用情報
   * @param checkInfoGrid 画像範囲確認用情報
   * @param boundingRect 作図対象全体範囲<br>
   */
  private void process02(File fileOpenImage, File fileSetFolder,
                         CheckInfo checkInfo, CheckInfo checkInfoGrid,
                                                     Rect3d boundingRect) {

    //座標系の番号
    int coordSystemNumber = tinAnticipatedInundation0Dialog.getCoordSystemNumber();
    //範囲指定のTriPointTile
    TriPointTile tileRefImg = null;
    //範囲指定のファイルの指定あり
    if (fileOpenImage != null) {
      // Failure to build the range tile from the file returns null, and the whole action stops
      // before the TIN is read.
      tileRefImg = DifferentExtensions.createTriPointTile(2,
                            fileOpenImage.getAbsolutePath(),
                            coordSystemNumber, checkInfo, appMediator);
      if (tileRefImg == null) {
        return;
      }
    }

    landReport.report(Reportable.REPORT, "TIN(.txt)ファイルリード中・・・");
    //TIN(.txt)ファイルを読み込む
    TriPointTile tileTin = TriPointTileUtil.readTinTxt(fileSetFolder, this, landReport);
    // A null tile means reading failed; nothing is written.
    if (tileTin == null) {
      return;
    }
    landReport.report(Reportable.REPORT,
            "TINの三角ポリゴンの総数 = " + Fmt.insertComma(tileTin.size()));

    //行っている処理の内容
    measureString0 = null;
    measureString1 = null;
    //全体数・現在の処理数
    measureCountAll = 0L;
    measureCountCurrent = 0L;

    appMediator.showReportLastRow();

    // The 2D extent of every TIN vertex is the starting rectangle for the sampling grid.
    TriPoint[] tpArray =  tileTin.getTriPointArray();
    Rect2d rect2dTin0 = new Rect2d();
    rect2dTin0.expand(tpArray);

    //標高データ作成を行う前半の処理
    //サンプリングピッチ
    double samplingPitch = tinAnticipatedInundation0Dialog.getSamplingPitch();
    // Half the sampling pitch is the distance from a cell's edge to its centre.
    double hSamplingPitch = samplingPitch / 2.0;

    //TINは三角ポリゴンの中に全てのグリッドが含まれている必要がある
    rect2dTin0.minX += hSamplingPitch;
    rect2dTin0.minY += hSamplingPitch;
    rect2dTin0.maxX -= hSamplingPitch;
    rect2dTin0.maxY -= hSamplingPitch;

    //切上
    rect2dTin0.expandRound(hSamplingPitch, hSamplingPitch);

    //TINの範囲部分に矩形グリッドを作成
    RectGridXY rgxyTin = RectGridXYUtil.createRectGridXyFromTin(tileTin,
                                                rect2dTin0, samplingPitch);

    // Debug output of how many grid points were created.
    Chk.wrt("TINAnticipatedInundation0Action::process02 count = " + Fmt.insertComma(rgxyTin.getPointCount()));

    //標高別の計算処理を行う
    DataSet[] dataSet = this.process03(rgxyTin, tileRefImg);
    // A null result means no level produced polygons; no output file of any kind is written.
    if (dataSet == null) {
      return;
    }

    //SHP
    this.processSaveShp(dataSet);

    //DXF
    this.processSaveDxf(dataSet);

    //KML
    this.processSaveKml(dataSet);

    //CSV
    this.processSaveCsv(dataSet);

    //TIFの生成処理
    this.processSaveTif(tileRefImg, rgxyTin, checkInfoGrid, boundingRect);
  }

  /**
   * 標高別の計算処理を行う
   *
   * @param rgxyTin TINを元に作成した矩形グリッド
   * @param tileRefImg 範囲指定用TriPointTile
   *
   * @return 標高別の計算処理の結果
   */
  private DataSet[] process03(RectGridXY rgxyTin, TriPointTile tileRefImg) {

    //TIN(.txt)での指定パラメータの取得
    double zMax = this.tinAnticipatedInundation0Dialog.getElevationMax();
    double zMin = this.tinAnticipatedInundation0Dialog.getElevationMin();
    double zPitch = this.tinAnticipatedInundation0Dialog.getElevationPitch();

    //処理段数
    int grouping = (int) ((zMax - zMin + 1.0E-4) / zPitch);

    //作成すべきDatasetのArrayList
    ArrayList<DataSet> listDataSet = new ArrayList<DataSet>();

    //行っている処理の内容
    measureString0 = "標高別の計算";
    //全体数
    measureCountAll = grouping;

    // grouping counts pitch steps between the two elevations, with 1.0E-4 added so that a quotient
    // just under a whole number is not truncated down. Example: zMax 10, zMin 5, pitch 0.5 gives
    // (5.0001)/0.5 = 10.0002, so grouping is 10 and the loop visits 11 levels: 10, 9.5, … 5.0.
    // Index 0 always holds zMax, so the array is ordered from the highest level down.
    for (int ii = 0; ii <= grouping; ii++) {
      //現在処理している数値
      double zValue = zMax - ii * zPitch;

      measureCountCurrent = ii;
      measureString1 = "標高値 = " + zValue;

      //ループの終了処理
      if (zValue < zMin) {
        // Stops once the computed level falls below zMin; no level below the lower limit is ever
        // stored.
        break;
      }

      //標高値でのポリゴンを作成する
      PolygonOutside[] polygonOutside =
                      rgxyTin.createPolygonOutsideForAnticipatedInundation(
                                                zValue, tileRefImg);

      //念のため
      if (polygonOutside == null || polygonOutside.length == 0) {
        // The first level that yields no polygons ends the whole loop, so no lower level is tried
        // after it.
        break;
      }

      listDataSet.add(new DataSet(zValue, polygonOutside));
    }

    //念のため
    if (listDataSet.isEmpty()) {
      // Reached when the very first level, zMax, already gave no polygons, or when no level was
      // visited at all.
      landReport.report(Reportable.WARNING,
                                  zMax + "から" + zMin + "の間のZ値がありません");
      return null;
    }

    // Copies the list into a typed array that the later volume loops and save methods index
    // directly.
    Object[] objs = listDataSet.toArray();
    DataSet dataSet[] = new DataSet[objs.length];
    System.arraycopy(objs, 0, dataSet, 0, objs.length);

    // With a single level, both volume fields stay at their default of 0.
    if (dataSet.length > 1) {
      //体積計算
      int index1 = dataSet.length - 1;
      // index1 always equals ii + 1, so each level is paired with the next lower one. The slab
      // volume is the trapezoid average of the two areas times zPitch. Example: areas 300, 200 and
      // 100 at 10, 9.5 and 9 with pitch 0.5 give dataSet[1] = (200+100)/2×0.5 = 75 and dataSet[0]
      // = (300+200)/2×0.5 = 125. The lowest level keeps 0.
      for (int ii = dataSet.length - 2; ii >= 0; ii--) {
        double areaAverage = (dataSet[index1].area + dataSet[ii].area) / 2.0;
        dataSet[ii].volumeBetween = (areaAverage * zPitch);
        index1--;
      }

      //体積の積算計算
      double sum = 0.0;
      // Sums slabs from the bottom upward, so each level's volumeSum is the total water volume
      // below it. In the example above this gives 75 for dataSet[1] and 200 for dataSet[0]; the
      // lowest level keeps 0.
      for (int ii = dataSet.length - 2; ii >= 0; ii--) {
        sum += dataSet[ii].volumeBetween;
        dataSet[ii].volumeSum = sum;
      }
    }

    Chk.wrt("TINAnticipatedInundation0Action::process03 dataSet.size = " + dataSet.length);

    return dataSet;

  }

  /**
   * SHPの保存処理
   *
   * @param dataSet 標高別の計算結果
   */
  private void processSaveShp(DataSet[] dataSet) {

    //SHPが保存イベント
    String saveFullName = this.tinAnticipatedInundation0Dialog.getSaveShp();
    // An empty name in the dialog means no shapefile is wanted. A name without a .shp extension
    // gets one appended.
    if (saveFullName == null || saveFullName.length() == 0) {
      return;
    }
    if (!StringUtil.isSameExtension(saveFullName, "shp")) {
      saveFullName += "." + "shp";
    }

    File fileSave = new File(saveFullName);

    // Three attribute columns are defined in parallel arrays, one index per column: elevation as a
    // number 10 wide with 3 decimals, area as a number with no decimals, and colour as 10
    // characters.
    String[] fieldNames = new String[3];
    char[] fieldTypes = new char[3];
    int[] fieldLengths = new int[3];
    int[] fieldDecimals = new int[3];
    int[] moji = null;
    int[] jyoi = null;

    int index = 0;
    //標高値
    fieldNames[index] = SHP_FIELD_NAME_ELEVATION;
    fieldTypes[index] = 'N';
    fieldLengths[index] = 10;
    fieldDecimals[index] = 3;
    index++;
    //面積
    fieldNames[index] = SHP_FIELD_NAME_AREA;
    fieldTypes[index] = 'N';
    fieldLengths[index] = 10;
    fieldDecimals[index] = 0;
    index++;
    //色
    fieldNames[index] = SHP_FIELD_NAME_COLOR;
    fieldTypes[index] = 'C';
    fieldLengths[index] = 10;
    fieldDecimals[index] = 0;

    //書き込みエンジンの作成
    SHPData shpData = new SHPData(15,
                                  fileSave.getName(),
                                  fileSave.getAbsolutePath(),
                                  fieldNames, fieldTypes, fieldLengths,
                                  fieldDecimals, moji, jyoi,
                                  this.landReport);

    shpData.setEditable();

    //進捗情報
    int counter = 0;

    //期間
    double zMax = this.tinAnticipatedInundation0Dialog.getElevationMax();
    double zMin = this.tinAnticipatedInundation0Dialog.getElevationMin();
    double zPitch = this.tinAnticipatedInundation0Dialog.getElevationPitch();

    //行っている処理の内容
    measureString0 = "３次元のポリゴンのシェープファイル";
    //全体数
    measureCountAll = (int) ((zMax - zMin) / zPitch);

    //標高値別のループ
    for (int ii = 0; ii < dataSet.length; ii++) {

      measureCountCurrent = ii;
      measureString1 = "標高値 = " + dataSet[ii].elevation;

      //標高値の決定
      String strElevation = Fmt.fmt(dataSet[ii].elevation, 3);

      //色の取得
      int dxfColorNumber = DXF_COLOR_NUMBER[DXF_COLOR_NUMBER.length - 1];
      // The colour follows the level's position, not its elevation. Levels past the 11-entry
      // palette reuse the last number, so the twelfth level (ii = 11) gets 240 like the eleventh.
      if (ii < DXF_COLOR_NUMBER.length) {
        dxfColorNumber = DXF_COLOR_NUMBER[ii];
      }
      Color color = DXFColor.getColor(dxfColorNumber);
      // If no colour exists for the number, the whole level is skipped and gets no record.
      if (color == null) {
        //念のため
        Chk.wrt("TINAnticipatedInundation0Action::processSaveShp null color");
        continue;
      }
      String strColor = FileColor.encodeColorForDecideColor(color);

      PolygonOutside[] polygonOutside = dataSet[ii].polygonOutside;

      // In multi mode one record per level holds every outline and hole as parts, with their areas
      // summed. Otherwise each outer polygon becomes its own record, carrying only its own area
      // and holes.
      if (tinAnticipatedInundation0Dialog.isShpPartMulti()) {

        //領域の合計を求める
        double areaSum = 0.0;
        for (int jj = 0; jj < polygonOutside.length; jj++) {
          areaSum += polygonOutside[jj].getArea();
        }

        //SHPのZポリゴンで一つのシェープで、一つのレコードに含める
        SHPRecord shpRecord = shpData.createNewRecord();
        shpRecord.setAttributeString(SHP_FIELD_NAME_ELEVATION, strElevation);
        shpRecord.setAttributeDouble(SHP_FIELD_NAME_AREA, areaSum);
        shpRecord.setAttributeString(SHP_FIELD_NAME_COLOR, strColor);

        //ポリゴン内のSHPポリライン追加
        for (int jj = 0; jj < polygonOutside.length; jj++) {

            // Only outer rings are reversed, while holes are added in the direction they are
            // produced. The shapefile format tells outer rings from holes by vertex order
            // (clockwise for outer rings), so the two directions must stay opposite.
            Polyline3d polyline3dOutside = polygonOutside[jj].createPolyline3d();

            //外側は向きを反転する
            polyline3dOutside.reverse();
            shpRecord.addElement(new SHPPolyline(polyline3dOutside, true, false, shpRecord));
            counter++;

          //内側のSHPPolyline3dの追加
          int insideSize = polygonOutside[jj].getInsideSize();
          for (int kk = 0; kk < insideSize; kk++) {
            Polyline3d polyline3dInside = polygonOutside[jj].createInsidePolyline3d(kk);
            shpRecord.addElement(new SHPPolyline(polyline3dInside, true, false, shpRecord));
            counter++;
          }
        }
        //SHPレコードの追加
        shpData.addRecord(shpRecord);
      } else {
        //分離して複数レコードに設定

        //ポリゴン内のSHPポリライン追加
        for (int jj = 0; jj < polygonOutside.length; jj++) {

          //領域の面積
          double areaSum = polygonOutside[jj].getArea();

          //ポリゴン毎に一つのレコードに含める
          SHPRecord shpRecord = shpData.createNewRecord();
          shpRecord.setAttributeString(SHP_FIELD_NAME_ELEVATION, strElevation);
          shpRecord.setAttributeDouble(SHP_FIELD_NAME_AREA, areaSum);
          shpRecord.setAttributeString(SHP_FIELD_NAME_COLOR, strColor);

            Polyline3d polyline3dOutside = polygonOutside[jj].createPolyline3d();

            //外側は向きを反転する
            polyline3dOutside.reverse();
            shpRecord.addElement(new SHPPolyline(polyline3dOutside, true, false, shpRecord));
            counter++;

          //内側のSHPPolyline3dの追加
          int insideSize = polygonOutside[jj].getInsideSize();
          for (int kk = 0; kk < insideSize; kk++) {
            Polyline3d polyline3dInside = polygonOutside[jj].createInsidePolyline3d(kk);
            shpRecord.addElement(new SHPPolyline(polyline3dInside, true, false, shpRecord));
            counter++;
          }
          //SHPレコードの追加
          shpData.addRecord(shpRecord);
        }
      }
    }

    //印刷のタイトル(改行しない)
    String printTitle = "ポリゴン数=" + Fmt.insertComma(counter);

    //ライセンスが無い場合はtrue
    boolean isQuit = !hasLicense;
    // counter counts rings, outer rings and holes alike, not records. It only appears in the
    // report title.
    SHPWriteUtil.writeShpFile(shpData, fileSave, landReport, printTitle, isQuit);

    //座標系タイプを保存
    int coordSytemNumber = tinAnticipatedInundation0Dialog.getCoordSystemNumber();
    //prjを書き込む
    PRJWriter.writePrjFile(shpData.getFullName(), coordSytemNumber, landReport);
  }

  /**
   * DXFの保存処理
   *
   * @param dataSet 標高別のDataSet
   */
  private void processSaveDxf(DataSet[] dataSet) {

    //DXFを保存イベント
    String saveFullName = this.tinAnticipatedInundation0Dialog.getSaveDxf();
    if (saveFullName == null || saveFullName.length() == 0) {
      return;
    }
    if (!StringUtil.isSameExtension(saveFullName, "dxf")) {
      saveFullName += "." + "dxf";
    }

    File fileSave = new File(saveFullName);

    int counter = 0;

    Rect3d rect3d = new Rect3d();
    DXFData dxfData = new DXFData(rect3d, fileSave.getName(), fileSave.getAbsolutePath());

    //期間
    double zMax = this.tinAnticipatedInundation0Dialog.getElevationMax();
    double zMin = this.tinAnticipatedInundation0Dialog.getElevationMin();
    double zPitch = this.tinAnticipatedInundation0Dialog.getElevationPitch();

    //行っている処理の内容
    measureString0 = "閉じたポリラインのDXF";
    //全体数
    measureCountAll = (int) ((zMax - zMin) / zPitch);

    //標高値別のループ
    for (int ii = 0; ii < dataSet.length; ii++) {
      double elevation = dataSet[ii].elevation;

      measureCountCurrent = ii;
      measureString1 = "標高値 = " + elevation;

      PolygonOutside[] polygonOutside = dataSet[ii].polygonOutside;

      //レイヤ名はミリ単位の標高値
      String strElevation = null;
      // The layer name is the elevation in whole millimetres. The cast truncates toward zero, so a
      // tiny offset away from zero is added first. Example: if 2.345 × 1E3 comes out as
      // 2344.99999999, the nudge makes it 2345 instead of 2344; the negative branch does the same
      // for values below zero.
      if (elevation >= 0.0) {
        strElevation = Integer.toString((int) (1E-5 + elevation * 1E3));
      } else {
        strElevation = Integer.toString((int) (-1E-5 + elevation * 1E3));
      }

      //色の取得
      int dxfColorNumber = DXF_COLOR_NUMBER[DXF_COLOR_NUMBER.length - 1];
      if (ii < DXF_COLOR_NUMBER.length) {
        dxfColorNumber = DXF_COLOR_NUMBER[ii];
      }
      // One layer per level, coloured by the same position-based palette rule as the shapefile.
      dxfData.addLayer(strElevation, dxfColorNumber, 0);

      for (int jj = 0; jj < polygonOutside.length; jj++) {

        //外側のポリゴンの追加
        dxfData.addPolygon(polygonOutside[jj].createPolyline3d(), strElevation);
        // Unlike the shapefile writer, DXF receives outer rings without reversal, and holes are
        // added as separate closed polylines on the same layer.
        counter++;

        //内側のポリゴン
        int insideSize = polygonOutside[jj].getInsideSize();
        for (int kk = 0; kk < insideSize; kk++) {

          //内側のポリゴンの追加
          dxfData.addPolygon(polygonOutside[jj].createInsidePolyline3d(kk), strElevation);
          counter++;
        }
      }
    }
    // The DXF extent started as an empty Rect3d. It is recomputed here from the added polygons, so
    // this call must follow the loop and precede writeToFile.
    dxfData.updateDataRect();

    ArrayList[][] patternDat = null;

    //ライセンスが無い場合はtrue
    boolean isQuit = !hasLicense;
    //書き込みに成功した場合は保存を報告する
    if (dxfData.writeToFile(fileSave.getAbsolutePath(), patternDat, isQuit, landReport)) {

      // The save is reported only when writeToFile returns true.
      String info = "閉じたポリラインの数=" + Fmt.insertComma(counter);
      landReport.reportSave(fileSave, info);
    }
  }

  /**
   * KMLの保存処理
   *
   * @param dataSet 標高別のDataSet
   */
  private void processSaveKml(DataSet[] dataSet) {

    //KMLを保存イベント
    String saveFullName = this.tinAnticipatedInundation0Dialog.getSaveKml();
    if (saveFullName == null || saveFullName.length() == 0) {
      return;
    }

    //KML出力種類
    int saveStyle = 0;

    //標準
    if (StringUtil.isSameExtension(saveFullName, "kml")) {
      // A .kmz extension selects the zipped output. Any other extension gets .kml appended and
      // plain KML is written.
      saveStyle = 0;
    } else if (StringUtil.isSameExtension(saveFullName, "kmz")) {
      saveStyle = 1;
    } else {
      saveFullName += "." + "kml";
      saveStyle = 0;
    }

    File fileSave = new File(saveFullName);

    //座標系番号の取得
    int coordSystemNumber = this.tinAnticipatedInundation0Dialog.getCoordSystemNumber();

    // The document has a single top folder, with one subfolder per level named by its elevation to
    // 3 decimals.
    final Kml kml = new Kml();
    final Folder tree = kml.createAndSetFolder();

    Folder[] zFolder = new Folder[dataSet.length];

    //標高値別のループ
    for (int ii = 0; ii < dataSet.length; ii++) {

      //標高値の決定
      String strElevation = Fmt.fmt(dataSet[ii].elevation, 3);

      zFolder[ii] = tree.createAndAddFolder();
      zFolder[ii].setName(strElevation);

      // Outer rings and holes are collected as 2D polylines into one list, which becomes a single
      // placemark per level.
      ArrayList polyline2dList = new ArrayList();

      //ポリゴン毎の座標をArrayListに格納
      PolygonOutside[] polygonOutside = dataSet[ii].polygonOutside;

      for (int jj = 0; jj < polygonOutside.length; jj++) {
        //外側のポリゴンの追加
        polyline2dList.add(polygonOutside[jj].createPolyline2d());

        int insideSize = polygonOutside[jj].getInsideSize();
        for (int kk = 0; kk < insideSize; kk++) {

          //内側のポリゴンの追加
          polyline2dList.add(polygonOutside[jj].createInsidePolyline2d(kk));
        }
      }

        int dxfColorNumber = DXF_COLOR_NUMBER[DXF_COLOR_NUMBER.length - 1];
        if (ii < DXF_COLOR_NUMBER.length) {
          dxfColorNumber = DXF_COLOR_NUMBER[ii];
        }
        Color color = DXFColor.getColor(dxfColorNumber);

        // The placemark receives the dialog's coordinate system number, along with the level
        // colour chosen by the same position-based rule as the other formats.
        KMLSaveUtil.addPlacemarkPointPolylineToFolder(
                strElevation,
                null,
                null,
                polyline2dList,
                null,
                false,
                coordSystemNumber,
                color,
                zFolder[ii]);
    }

    // Any failure while writing is only printed to the stack trace; no warning reaches the report
    // and the save is not reported.
    try {
      if (saveStyle != 0) {
        kml.marshalAsKmz(fileSave.getAbsolutePath());
      } else {
        kml.marshal(fileSave);
      }

      landReport.reportSave(fileSave);
      //レポートの最終行を表示
      appMediator.showReportLastRow();

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * TIFの保存処理
   *
   * @param tileRefImg 範囲指定用TriPointTile
   * @param rgxy 矩形グリッド
   * @param checkInfo 画像範囲確認用情報
   * @param boundingRect 対象全体範囲
   */
  private void processSaveTif(TriPointTile tileRefImg,
                              RectGridXY rgxy,
                              CheckInfo checkInfo,
                                           Rect3d boundingRect) {

    //TIFを保存イベント
    String saveFullName = this.tinAnticipatedInundation0Dialog.getSaveTif();
    if (saveFullName == null || saveFullName.length() == 0) {
      return;
    }
    if (!StringUtil.isSameExtension(saveFullName, "tif")) {
      saveFullName += "." + "tif";
    }

    File fileSave = new File(saveFullName);

    //サンプリングピッチ
    double samplingPitch = this.tinAnticipatedInundation0Dialog.getSamplingPitch();

    //範囲指定のTriPointTile、その指定がなければ矩形グリッドの範囲
    Rect2d rect2d = (Rect2d) (tileRefImg != null ? tileRefImg.getWholeRect2d() : rgxy.getRect2d()).clone();

    // The chosen rectangle, from the range tile when one was given or else from the grid, is
    // cloned and then expanded by a full sampling pitch.
    rect2d.expandRound(samplingPitch, samplingPitch);

    //切り捨てで画像サイズを求める
    double sizeX0 = (rect2d.maxX - rect2d.minX) / samplingPitch;
    // The pixel count per axis is the extent divided by the pitch. 1.0E-4 is added before
    // truncation so that a quotient like 499.99999999 becomes 500 rather than 499.
    double sizeY0 = (rect2d.maxY - rect2d.minY) / samplingPitch;
    Chk.wrt("TINAnticipatedInundation0Action::processSaveTif sizeX0 = " + sizeX0);
    Chk.wrt("TINAnticipatedInundation0Action::processSaveTif sizeY0 = " + sizeY0);
    int sizeX1 = (int) (sizeX0 + 1.0E-4);
    int sizeY1 = (int) (sizeY0 + 1.0E-4);
    Chk.wrt("TINAnticipatedInundation0Action::processSaveTif sizeX1 = " + sizeX1);
    Chk.wrt("TINAnticipatedInundation0Action::processSaveTif sizeY1 = " + sizeY1);

    //標高値の最高値
    double zMax = this.tinAnticipatedInundation0Dialog.getElevationMax();
    this.tinAnticipatedInundation0Dialog.getElevationMin();
    //高さ方向の計算ピッチ
    double zPitch = this.tinAnticipatedInundation0Dialog.getElevationPitch();

    //TIF用画像作成
    int imageType = BufferedImage.TYPE_INT_ARGB;

    //画像領域の確保
    BufferedImage image = new BufferedImage(sizeX1, sizeY1, imageType);

    //背景色の設定
    int backgroundColor = ARGB_BACKGROUND;
    // Every pixel starts as 0xFFFFFF, which in an ARGB image has alpha 0. Any pixel the loop below
    // skips therefore stays transparent.
    for (int jj = 0; jj < sizeY1; jj++) {
      for (int ii = 0; ii < sizeX1; ii++) {
        image.setRGB(ii, jj, backgroundColor);
      }
    }
    double hSamplingPitch = samplingPitch / 2.0;

    Point3d point3dWork = new Point3d();

    // One tally per palette entry, written to the debug log after the image is built.
    int[] counter = new int[DXF_COLOR_NUMBER.length];

    //行っている処理の内容
    measureString0 = "画像作成";
    //全体数
    measureCountAll = sizeY1;

    //ピクセルデータはピクセル中心の高度値
    for (int jj = 0; jj < sizeY1; jj++) {

      measureCountCurrent = jj;

      // Row 0 is the top of the image, so y runs down from maxY. Each pixel is sampled at its
      // centre, half a pitch in from its edge.
      double y = rect2d.maxY - samplingPitch * jj - hSamplingPitch;

      for (int ii = 0; ii < sizeX1; ii++) {

        // Example: with minX = 100 and pitch 0.5, column 0 is sampled at x = 100.25 and column 1
        // at x = 100.75.
        double x = rect2d.minX + samplingPitch * ii + hSamplingPitch;

        //最初に対象点が存在しているか確認
        if (tileRefImg != null) {
          // When a range tile exists, points outside its triangles are left transparent before any
          // altitude lookup.
          if (!tileRefImg.isInTriangle(x, y)) {
            continue;
          }
        }

        point3dWork.x = x;
        point3dWork.y = y;

        // A false result means the grid has no altitude at this point. On success, the altitude is
        // read from point3dWork.z.
        if (!rgxy.getAltitudeJust(point3dWork)) {
          continue;
        }

        //点の処理
        double zm = zMax - point3dWork.z;

        //定義範囲外の処理
        if (zm <= 0) {
          // zm is the depth of water above the ground at zMax. Ground at or above zMax has no
          // water and stays transparent.
          continue;
        }

        // The band index is the depth in whole pitches. Example: zMax 10, pitch 0.5 and ground at
        // 8.7 give zm 1.3 and pa = 2, so colour 150. zMin is never consulted, so ground below zMin
        // is still painted.
        int pa = (int) (zm / zPitch );

        int dxfColorNumber = 0;
        // Depths beyond the palette are clamped into its last entry for both the colour and the
        // tally.
        if (pa < DXF_COLOR_NUMBER.length) {
          dxfColorNumber = DXF_COLOR_NUMBER[pa];
          counter[pa]++;
        } else {
          dxfColorNumber = DXF_COLOR_NUMBER[DXF_COLOR_NUMBER.length - 1];
          counter[DXF_COLOR_NUMBER.length - 1]++;
        }
        Color color = DXFColor.getColor(dxfColorNumber);
        if (color == null) {
          //念のため
          Chk.wrt("TINAnticipatedInundation0Action::processSaveTif null color");
          continue;
        }
        image.setRGB(ii, jj, color.getRGB());
      }
    }
    // Logs how many pixels fell into each colour band.
    for (int ii = 0; ii < counter.length; ii++) {
      Chk.wrt("TINAnticipatedInundation0Action::processSaveTif counter ii="
                                            + ii + " " + Fmt.insertComma(counter[ii]));
    }

    //画像の保存
    ImageUtil.saveImageFile(image, fileSave, landReport);

    // The save is reported after saveImageFile, with the image size in pixels.
    landReport.reportSave(fileSave, "画像サイズ=" + sizeX1 + "×" + sizeY1);

    //TFWファイルの生成
    TFWDataUtil.writeWorldFile(fileSave, rect2d, sizeX1, sizeY1, landReport);

    //画像範囲の四角形の表現
    if (checkInfo != null && boundingRect.isValid()) {
      // When a check list is given and the overall rectangle is valid, the overall rectangle grows
      // to include the image extent. A box and label for this image are then added under the next
      // consecutiveConfirm number.
      boundingRect.expand(rect2d);
      Polyline3d polyline3d = boundingRect.createPolyline3dBox1();
      Point3d point = boundingRect.createPoint3d();
      this.consecutiveConfirm++;
      checkInfo.addInfo(consecutiveConfirm,
                      fileSave.getName() + " 画像サイズ=" + sizeX1 + "×" + sizeY1,
                              polyline3d, point, polyline3d);
    }

    // Scrolls the report to its last row so the latest save messages are visible.
    appMediator.showReportLastRow();
  }

  /**
   * CSVの保存処理
   *
   * @param dataSet 標高別のDataSet
   */
  private void processSaveCsv(DataSet[] dataSet) {

    //CSVを保存イベント
    String saveFullName = this.tinAnticipatedInundation0Dialog.getSaveCsv();
    // An empty name means no CSV is wanted. A name without a .csv extension gets one appended.
    if (saveFullName == null || saveFullName.length() == 0) {
      return;
    }
    if (!StringUtil.isSameExtension(saveFullName, "csv")) {
      saveFullName += "." + "csv";
    }

    File fileCsv = new File(saveFullName);

    // A file that cannot be opened goes to the FileNotFoundException branch, which warns and
    // writes nothing.
    try {
      FileOutputStream fo = new FileOutputStream(fileCsv);
      BufferedOutputStream bo = new BufferedOutputStream(fo);
      PrintStream po = new PrintStream(bo);

      //見出し行情報
      String info = "標高(メートル),面積(平方メートル),体積(立方メートル),体積の合計(立方メートル)";
      // The header row names the four columns: elevation in metres, area in square metres, slab
      // volume and cumulative volume in cubic metres.
      po.println(info);

      String strLine;

      //標高毎の処理
      for (int ii = 0; ii < dataSet.length; ii++) {
        //標高毎の行
        strLine = "" ;
        // Rows follow the array order, from the highest level down. Elevation has 3 decimals and
        // the other three columns none. The last row's volume and cumulative volume are always 0.
        strLine += Fmt.fmt(dataSet[ii].elevation, 3);
        strLine += ",";
        strLine += Fmt.fmt(dataSet[ii].area, 0);
        strLine += ",";
        strLine += Fmt.fmt(dataSet[ii].volumeBetween, 0);
        strLine += ",";
        strLine += Fmt.fmt(dataSet[ii].volumeSum, 0);
        po.println(strLine);
      }
      // Closing the PrintStream also closes the buffered and file streams beneath it, which pushes
      // out any buffered rows.
      po.close();

      landReport.reportSave(fileCsv, "データの行数=" + Fmt.insertComma(dataSet.length));


    } catch (FileNotFoundException ex) {
      landReport.report(Reportable.WARNING,
              fileCsv.getAbsolutePath() + "を保存のため開くことができません");

    } catch (IOException ex) {
      landReport.report(Reportable.WARNING,
              fileCsv.getAbsolutePath() + "保存でエラーが発生しました");
    }
  }

  /**
   * データ保持用の内部クラス
   */
  private class DataSet {
    /** 標高値 */
    double elevation;
    /** ポリゴン */
    PolygonOutside[] polygonOutside;
    /** 面積 */
    double area;
    /** 体積 */
    double volumeBetween;
    /** 累計の体積 */
    double volumeSum;

    /**
     * コンストラクタ
     *
     * @param elevation 標高
     * @param polygonOutside ポリゴン群
     */
    DataSet(double elevation, PolygonOutside[] polygonOutside) {
      // Only elevation, polygons and area are set here. volumeBetween and volumeSum stay 0 until
      // process03 fills them.
      this.elevation = elevation;
      this.polygonOutside = polygonOutside;
      //面積
      double areaWork = 0.0;
      // The level's area is the sum of getArea over its outer polygons, so the CSV, the volume
      // steps and the shapefile's multi-mode area all rest on this one summing rule.
      for (int ii = 0; ii < polygonOutside.length; ii++) {
        areaWork += polygonOutside[ii].getArea();
      }
      this.area = areaWork;
    }
  }
}
