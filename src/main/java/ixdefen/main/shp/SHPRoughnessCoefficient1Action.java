/*
 * Divides the bounding box of a rectangle polygon shapefile into a grid of square cells. For each
 * cell it measures how much of the cell a road polygon shapefile covers, marks each cell as road
 * or not, and writes the cells as a polygon shapefile. processDialog must run first, because it
 * creates the dialog that every later step reads. process00 then passes control through process01
 * and process02, which check the inputs, to process03. process03 reads both files and triangulates
 * the roads into a TIN. process10 and process11 build the grid and measure the road area in each
 * cell, process20 classifies the cells, and processSaveShp writes them.
 */
package ixdefen.main.shp;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/*******************************************************************************
 * ShpRoughnessCoefficient1Action
 ******************************************************************************/
public class SHPRoughnessCoefficient1Action extends WelraTroAction {
  private static final long serialVersionUID = 1L;

  /** メニュー項目の名前 */
  private static final String MENU_NAME = "道路ポリゴンから粗度係数1";

  /**
   * Status codes for a cell. Every DataSet starts at 9999, and process20 sets 0001 when the road
   * ratio reaches the threshold. processSaveShp maps each code to a color name.
   */
  private static final int STATUS_0001 = 1;
  private static final int STATUS_0002 = 2;
  private static final int STATUS_9999 = 9999;

  /**
   * These names declare the attribute fields and also address them when record values are set, so
   * both uses must match.
   */
  private static final String FIELD_NAME_STATUS = "status";
  private static final String FIELD_NAME_RATION = "ratio";
  private static final String FIELD_NAME_COLOR  = "color";

  /** 粗度係数1ダイアログ */
  private SHPRoughnessCoefficient1Dialog shpRoughnessCoefficient1Dialog;

  /**
   * コンストラクタ
   * @param hasLicense true:ライセンスあり false:なし
   * @param appMediator アプリケーション・メディエータ
   */
  public SHPRoughnessCoefficient1Action(
      final boolean hasLicense,
      final AppMediator appMediator
      ) {
    super(MENU_NAME, hasLicense, appMediator);
  }

  /**
   * ダイアログ
   * @see ixdefen.main.WelraTroAction#processDialog
   */
  @Override
  public boolean processDialog() {
    // A valid license overrides the flag passed to the constructor. The shown code only ever sets
    // it to true, so it stays true on later runs.
    if(AppOpt.isLicenseOK()) {
      //ライセンス OK
      hasLicense = true;
    }
    // Without a license the user is only warned, and the run goes on. The flag later makes the
    // writer save only part of the data.
    if(!hasLicense) {
      appMediator.showWarningDialog(
          this.menuName,
          "ライセンスがないので、一部のデータしか保存しません");
    }
    LandFrame landFrame = this.appMediator.getLandFrame();
    // The dialog is built and centred once, then reused. Later runs only call initialize again to
    // reset its fields.
    if(shpRoughnessCoefficient1Dialog == null) {
      this.shpRoughnessCoefficient1Dialog = new SHPRoughnessCoefficient1Dialog(
          MENU_NAME, this.appMediator);
      this.shpRoughnessCoefficient1Dialog.initialize();
      this.shpRoughnessCoefficient1Dialog.pack();
      this.shpRoughnessCoefficient1Dialog.setLocationToCenter(landFrame);
    } else {
      this.shpRoughnessCoefficient1Dialog.initialize();
    }

    //ダイアログを表示
    this.shpRoughnessCoefficient1Dialog.setVisible(true);
    if(!this.shpRoughnessCoefficient1Dialog.isOK()) {
      return false;
    }

    return true;
  }

  /**
   * @param checkInfo チェック情報
   * @param checkInfo0 チェック情報０
   * @param rect3d3 外接直方体
   * @return OK=true NG=false
   */
  @Override
  public boolean process00(
      final CheckInfo checkInfo,
      final CheckInfo checkInfo0,
      final Rect3d rect3d3
      ) {
    // Returns true even when the chain stops early. Problems show up only in warning dialogs and
    // the report.
    process01(
        checkInfo,
        checkInfo0,
        rect3d3);
    return true;
  }

  /**
   * @param checkInfo チェック情報
   * @param checkInfo0 チェック情報０
   * @param rect3d3 外接直方体
   */
  private void process01(
      final CheckInfo checkInfo,
      final CheckInfo checkInfo0,
      final Rect3d rect3d3
      ) {
    //zの範囲を未定義にする
    rect3d3.minZ = -999.0;
    // Both Z bounds are set to the -999.0 undefined marker before process03 expands the box with
    // the two shapefiles' bounding boxes.
    rect3d3.maxZ = -999.0;

    //入力ファイルの確認
    process02(
        checkInfo,
        checkInfo0,
        rect3d3);
  }

  /**
   * @param checkInfo チェック情報
   * @param checkInfo0 チェック情報０
   * @param rect3d3 外接直方体
   */
  private void process02(
      final CheckInfo checkInfo,
      final CheckInfo checkInfo0,
      final Rect3d rect3d3
      ) {
    //道路ポリゴン
    String openFileName = this.shpRoughnessCoefficient1Dialog.getOpenShpRoad();
    File openFileRoad = new File(openFileName);
    // A missing input file stops the run after a warning dialog, and nothing is written.
    if(!openFileRoad.exists()) {
      appMediator.showWarningDialog(
          "ファイル[" + openFileName + "]がありません");
      return;
    }
    //長方形データ
    openFileName = this.shpRoughnessCoefficient1Dialog.getOpenShpRect();
    File openFileRect = new File(openFileName);
    if(!openFileRect.exists()) {
      appMediator.showWarningDialog(
          "ファイル[" + openFileName + "]がありません");
      return;
    }

    //道路判定パーセント(%)
    final double percent =
      this.shpRoughnessCoefficient1Dialog.getRoadPercent();
    // The threshold is only logged here. process20 reads it from the dialog again.
    this.landReport.report(Reportable.REPORT, "道路判定パーセント = " + percent);

    Chk.wrt("SHPRoughnessCoefficient1Action::process02 percent = " + percent);

    //出力長方形データ
    String saveFileName = this.shpRoughnessCoefficient1Dialog.getSaveShpSquare();
    File saveFileSquare = new File(saveFileName);

    //初期化
    this.consecutiveChecked = 0;
    // Both counters are reset so the numbering of check-info entries starts again for this run.
    this.consecutiveConfirm = 0;

    //道路ポリゴンのポリゴンからTIN作成
    this.process03(
        openFileRoad,
        openFileRect,
        saveFileSquare,
        checkInfo,
        rect3d3);
  }

  /**
   * 道路ポリゴンのポリゴンからTIN作成
   * @param openFileRoad 道路シェープファイル
   * @param openFileRect 四角シェープファイル
   * @param saveFileSquare 四角シェープファイル
   * @param checkInfoOut チェック情報
   * @param rect3dOut 外接直方体
   */
  private void process03(
      final File openFileRoad,
      final File openFileRect,
      final File saveFileSquare,
      final CheckInfo checkInfoOut,
      final Rect3d rect3dOut
      ) {
    //道路のシェープファイル
    SHPData shpDataRoad = SHPReadAction.readShpFile(
        openFileRoad,
        this.appMediator);
    // A null result means the file could not be read, so processing stops.
    if(shpDataRoad == null) {
      return;
    }
    // Both inputs must be polygon shapefiles. Otherwise a warning is reported and nothing is
    // written.
    if(!shpDataRoad.isPolygon()) {
      //ポリゴンのシェープファイルでは無い
      this.landReport.report(Reportable.WARNING,
          openFileRoad.getAbsolutePath()
          + "はポリゴンのシェープファイルではありません");
      return;
    }
    //四角のシェープファイル
    SHPData shpDataRect = SHPReadAction.readShpFile(
        openFileRect,
        this.appMediator);
    if(shpDataRect == null) {
      return;
    }
    if(!shpDataRect.isPolygon()) {
      //ポリゴンのシェープファイルでは無い
      this.landReport.report(Reportable.WARNING,
          openFileRect.getAbsolutePath()
          + "はポリゴンのシェープファイルではありません");
      return;
    }

    //外接直方体
    rect3dOut.expand(shpDataRoad.getBoundingBox());
    // The output box grows to cover both input files.
    rect3dOut.expand(shpDataRect.getBoundingBox());

    this.measureString0 =
      "道路のシェープファイルのポリゴンからTIN作成...";

    //Shape2TIN(ポリゴン)
    TriPointTile tptRoad = SHPTinUtil.createPolygonTin(
        shpDataRoad,
        this.landReport);
    // If no TIN could be built from the road polygons, the grid, the classification and the save
    // are all skipped.
    if( tptRoad == null ) {
      return;
    }

    Chk.wrt("SHPRoughnessCoefficient1Action::process03 " +
        "triPointTile size = " +
        tptRoad.size());

    //道路の確認
    TINMediator.addSceneGraph(
        0,
        tptRoad,
        4,
        Color.blue,
        "道路の確認",
        this.appMediator);

    //四角
    DataSet[][] squareArray = this.process10(
        tptRoad,
        shpDataRect,
        checkInfoOut);

    //分類
    this.process20(squareArray);

    //四角のシェープファイル保存
    this.processSaveShp(squareArray, saveFileSquare);
  }

  /**
   * 四角作成
   * @param tptRoad
   * @param shpDataRect
   * @param checkInfoOut
   * @return squareArray 四角
   */
  private DataSet[][] process10(
      final TriPointTile tptRoad,
      final SHPData shpDataRect,
      final CheckInfo checkInfoOut
      ) {
    //四角の外接直方体
    Rect3d rectBox = shpDataRect.getBoundingBox();
    // The grid is anchored at the northwest corner (minX, maxY) of the rectangle file's box. Cells
    // run east along X and south along Y.
    double minX = rectBox.minX;
    double maxY = rectBox.maxY;
    double minZ = rectBox.minZ;

    //左上
    Point3d[] points2d = new Point3d[2];
    points2d[0] = new Point3d(minX, maxY, minZ);
    // Both points are the same corner, because the entry marks a single location.
    points2d[1] = points2d[0];
    this.consecutiveChecked++;
    checkInfoOut.addInfo(
        this.consecutiveChecked,
        shpDataRect.getFileName() + "の北西の角 " +
        "数学X=" + minX + " " +
        "数学Y=" + maxY,
        points2d[0],
        points2d[1]);

    //四角の大きさ(m)
    final double squareSize =
      this.shpRoughnessCoefficient1Dialog.getSamplingPitch();
    //四角の半分の大きさ(m)
    final double squareSizeHalf = squareSize / 2.0;
    //四角の個数
    int squareX = (int)((rectBox.maxX - rectBox.minX) / squareSize);
    // Cell counts are truncated, so partial cells at the east and south edges are dropped. For
    // example, a width of 105 with a pitch of 10 gives 10 columns, and the last 5 m are left out.
    // A box narrower than one pitch gives zero cells.
    int squareY = (int)((rectBox.maxY - rectBox.minY) / squareSize);
    //四角配列
    DataSet[][] squareArray = new DataSet[squareX][];
    // Each column is allocated with squareY rows before any cell is filled in.
    for(int xA = 0; xA < squareX; xA++) {
      squareArray[xA] = new DataSet[squareY];
    }

    //処理
    this.consecutiveChecked = 0;
    // The progress total is the row count, the same value as squareY. It advances once per row.
    this.measureCountAll = (int)((rectBox.maxY - rectBox.minY) / squareSize);
    for(int yA = 0; yA < squareY; yA++) {
      this.measureCountCurrent = yA;
      //Y座標
      double y2d = maxY - (squareSize * yA) - squareSizeHalf;
      for(int xA = 0; xA < squareX; xA++) {
        //X座標
        double x2d = minX + (squareSize * xA) + squareSizeHalf;

        DataSet dataSet = new DataSet();
        // Each cell is a square of side squareSize centred on (x2d, y2d). For example, with
        // minX=100, maxY=500 and a pitch of 10, cell (0,0) has centre (105,495) and spans X
        // 100–110 and Y 490–500.
        dataSet.rect2d = new Rect2d(
            x2d - squareSizeHalf,
            y2d - squareSizeHalf,
            x2d + squareSizeHalf,
            y2d + squareSizeHalf);
        //四角に道路か判定
        this.process11(
            tptRoad,
            dataSet,
            checkInfoOut);
        //四角配列
        squareArray[xA][squareY - yA - 1] = dataSet; //yの向きを変える...
      }
    }

    // The array is indexed [column][row], with row 0 at the south edge because of the flip on
    // store. For example, with squareY=5 the northern row yA=0 is stored at index 4.
    return squareArray;
  }

  /**
   * 四角に道路か判定
   * @param triPointTileRoad Road Tin
   * @param dataSet 四角データ
   * @param checkInfoOut
   */
  private void process11(
      final TriPointTile triPointTileRoad,
      final DataSet dataSet,
      final CheckInfo checkInfoOut
      ) {
    //四角(下左上右)
    Rect2d rect2d = dataSet.rect2d;

    //TriPointの取得(多い)
    ArrayList arrayList = new ArrayList(1000);
    // Collects the road triangles the TIN returns for this rectangle. With none, the cell keeps
    // area 0 and status 9999, and no check entry is added.
    int num = triPointTileRoad.getInRectangle(
        rect2d.minX,
        rect2d.minY,
        rect2d.maxX,
        rect2d.maxY,
        arrayList);
    if(num == 0) {
      return;
    }
    //TriPointの配列に変換(多い)
    TriPoint[] triPoints0 = TriPointUtil.systemArraycopy(arrayList);

    //TriPointを四角でクリッピング
    TriPoint[] triPoints1 = TINUtil.getClippedTriPoint(
        triPoints0,
        rect2d.minX,
        rect2d.minY,
        rect2d.maxX,
        rect2d.maxY,
        null);
    // If clipping returns null, the cell is left as if it had no road.
    if(triPoints1 == null) {
      //クリッピング処理でエラーが発生した
      Chk.wrt("SHPRoughnessCoefficient1Action::process11 " +
          "triPoint1 is null");
      return;
    }

    //面積
    double area2D = 0.0;
    // Adds up the 2D areas of the clipped triangles, which gives the road area inside the cell.
    for(int i = 0; i < triPoints1.length; i++) {
      //面積
      area2D += triPoints1[i].getArea2D();
    }

    Chk.wrt("SHPRoughnessCoefficient1Action::process11 " +
        "area2D = " +
        area2D);

    // getRatio divides this stored area by the cell's own area.
    dataSet.area2D = area2D;

    //Polyline3d
    Polyline3d polyline3d = dataSet.rect2d.createPolyline3d();
    //Point3d
    Point3d point3d = dataSet.rect2d.createPoint3d();

    //ステータス文字列
    String statusStr =
      "道路と重なるメッシュ" + " " +
      "面積=" + Fmt.fmt(area2D, 1);
    // For example, with a pitch of 10 (cell area 100) and a road area of 37.5, the text shows
    // "37.5%".
    statusStr += " " + Fmt.fmt((dataSet.getRatio() * 100.0), 1) + "%";

    this.consecutiveChecked++;
    // One check entry is added for each cell that overlaps a road, carrying the cell outline and a
    // point for the cell.
    checkInfoOut.addInfo(
        this.consecutiveChecked,
        statusStr,
        polyline3d,
        point3d,
        polyline3d);
  }

  /**
   * 分類
   * @param squareArray 四角
   */
  private void process20(final DataSet[][] squareArray) {
    //道路判定パーセント
    final double percent =
      this.shpRoughnessCoefficient1Dialog.getRoadPercent();
    Chk.wrt("SHPRoughnessCoefficient1Action::process20 percent = " + percent);

    //道路判定比率
    final double percentRatio = percent / 100.0;
    Chk.wrt("SHPRoughnessCoefficient1Action::process20 " +
        "ratio0 = " +
        percentRatio);

    int squareX = squareArray.length;
    for(int xA = 0; xA < squareX; xA++) {
      int squareY = squareArray[xA].length;
      for(int yA = 0; yA < squareY; yA++) {
        double ratio = squareArray[xA][yA].getRatio();
        // The comparison is inclusive. With 30 percent, a ratio of 0.3 or more counts as road, and
        // every other cell keeps 9999.
        if(ratio >= percentRatio) {
          //道路判定
          squareArray[xA][yA].status = STATUS_0001;
        }
      }
    }
  }

  /**
   * 四角シェープファイルの保存
   * @param squareArray 四角
   * @param saveFileChart 保存ファイル(chart)
   */
  private void processSaveShp(
      final DataSet[][] squareArray,
      final File saveFileChart
      ) {
    // A null file skips writing altogether.
    if(saveFileChart == null) {
      //保存しない
      return;
    }

    //SHPのフィールド名
    String[] shpFieldNames = new String[3];
    //SHPのフィールド型
    char[] shpFieldTypes = new char[shpFieldNames.length];
    //SHPのフィールド長
    int[] shpFieldLengths = new int[shpFieldNames.length];
    //SHPの小数点以下桁数
    int[] shpFieldDecis = new int[shpFieldNames.length];
    //key field の個数
    int[] shpKeyFieldNums = null;
    //key field の配列
    int[] shpKeyFieldArray = null;

    // There are three fields: status (numeric, width 4), ratio (numeric, width 7 with 5 decimals,
    // so 1.00000 fits) and color (character, width 10). Fields whose decimals are not set stay at
    // 0.
    int f = 0;
    shpFieldNames[f] = FIELD_NAME_STATUS;
    shpFieldTypes[f] = 'N';
    shpFieldLengths[f] = 4;
    f++;
    shpFieldNames[f] = FIELD_NAME_RATION;
    shpFieldTypes[f] = 'N';
    shpFieldLengths[f] = 7; //1.00000
    shpFieldDecis[f] = 5;
    f++;
    shpFieldNames[f] = FIELD_NAME_COLOR;
    shpFieldTypes[f] = 'C';
    shpFieldLengths[f] = 10;

    //Shapeファイル
    SHPData shpDataSquare = new SHPData(
        SHPData.SHAPE_TYPE_POLYGON_0,
        saveFileChart.getName(),
        saveFileChart.getAbsolutePath(),
        shpFieldNames,
        shpFieldTypes,
        shpFieldLengths,
        shpFieldDecis,
        shpKeyFieldNums,
        shpKeyFieldArray,
        this.landReport);

    //新規作成なので編集可
    shpDataSquare.setEditable();

    //レコード作成
    int count = 0;
    int squareX = squareArray.length;
    // Records are written column by column from the west, and within each column from the south
    // row upward.
    for(int xA = 0; xA < squareX; xA++) {
      int squareY = squareArray[xA].length;
      for(int yA = 0; yA < squareY; yA++) {
        //レコードの作成
        SHPRecord shpRecord = shpDataSquare.createNewRecord();
        //属性の設定
        int status = squareArray[xA][yA].status;
        shpRecord.setAttributeInt(
            FIELD_NAME_STATUS,
            status);
        // The ratio is written as text with 5 decimals, which matches the field's declared decimal
        // count.
        shpRecord.setAttributeString(
            FIELD_NAME_RATION,
            Fmt.fmt(squareArray[xA][yA].getRatio(), 5));

        //文字色
        String colorStr = null;
        // Status codes map to color names: brown for road and gray for unclassified. Any other
        // code is logged and gets an empty color.
        switch(status) {
        case STATUS_0001:
          colorStr = "brown";
          break;
        case STATUS_0002:
          colorStr = "yellow";
          break;
        case STATUS_9999:
          colorStr = "gray";
          break;
        default:
          colorStr = "";
          ErrorLog.println("SHPRoughnessCoefficient1Action::processSaveShp " +
              "unknown status = " +
              status);
          break;
        }
        shpRecord.setAttributeString(
            FIELD_NAME_COLOR,
            colorStr);

        //座標
        Polyline3d polyline3d = squareArray[xA][yA].rect2d.createPolyline3d();
        //点の並びを逆順にする
        polyline3d.reverse();

        SHPPolyline shpPolyline = new SHPPolyline(
            polyline3d,
            true,
            false,
            shpRecord);

        //レコードに要素の追加
        shpRecord.addElement(shpPolyline);

        //レコードの追加
        shpDataSquare.addRecord(shpRecord);

        // count feeds the record total shown in the write message.
        count++;
      } //yA
    } //xA

    //ライセンスはライセンスの有無に拠る
    final boolean isObsolate = !hasLicense;

    // When there is no license, the writer is told to save only part of the records.
    SHPWriteUtil.writeShpFile(
        shpDataSquare,
        saveFileChart,
        this.landReport,
        "レコード数=" + Fmt.insertComma(count),
        isObsolate);
  }

  /*****************************************************************************
   * 四角クラス
   ****************************************************************************/
  private class DataSet {
    /**
     * rect2d is the cell square, area2D is the road area measured inside it, and status begins as
     * the unclassified code.
     */
    Rect2d rect2d;
    double area2D = 0.0; //面積
    int status = STATUS_9999;

    /**
     * @return 面積割合
     */
    double getRatio() {
      // A zero area returns 0 without dividing. This covers cells that no road touches and cells
      // where clipping failed.
      if(this.area2D == 0.0) {
        return 0.0;
      }

      // For example, a road area of 37.5 in a 10×10 cell gives 37.5/100 = 0.375.
      return this.area2D / this.rect2d.getArea();
    }

  }
}
