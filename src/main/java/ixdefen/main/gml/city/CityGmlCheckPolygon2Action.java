/*
 * Finds CityGML Polygon corners whose angle is smaller than a threshold set in the dialog, reports
 * them sorted from sharpest to widest, and can write them as shapefiles. One of the two dialog
 * methods must run first, because every later step reads its settings from the dialog field.
 * process00 then passes control through process01 and process02, which resolve the input file or
 * folder. process03 loops over the files; process04 parses each one and decodes its polygons, and
 * process05 measures each vertex angle. Matches go into a list shared across all files, which ends
 * as numbered check info, and into a per-file list, which becomes that file's shapefile.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlDecode;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * CityGMLのPolygonの微小鋭角チェック
 */

public class CityGmlCheckPolygon2Action extends WelraTroAction {

  private static final long serialVersionUID = 1L;
  // メニュー名
  private static final String MENU_NAME = "CityGMLのPolygonチェック(微小鋭角)";
  private static final String FIELD_NAME_ID = "ID";
  private static final String FIELD_NAME_DEGREE = "DEGREE";
  private static final int DECIMAL_PLACE_10 = 10;
  /**
   * Created on the first dialog call and reused on later runs, which only re-initialise it, so
   * user settings survive between runs.
   */
  private CityGmlCheckPolygon2Dialog cityGmlCheckPolygon2Dialog;

  /**
   * コンストラクタ
   * @param isBatch boolean
   * @param appMediator AppMediator
   */
  public CityGmlCheckPolygon2Action(boolean isBatch, AppMediator appMediator) {
    super(MENU_NAME, isBatch, appMediator);
  }
  
  //--------------------------------------------------------------------------

  private void processCheckLicense() {
    // 特殊ライセンスを設定
    if (OptOpt.option_kk_grp_jp_20201018() == true) {
      hasLicense = true;
    }
    // 経常的ライセンスを設定
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    }
  }

  //--------------------------------------------------------------------------

  /**
   * 対話ダイアログ
   * @return boolean
   */
  @Override
  public boolean processDialog() {
    processCheckLicense();

    // 初期設定
    {
      // ライセンスがない場合は出力を改変する
      if (hasLicense == false) {
        // Without a licence the user must accept altered output; declining returns false, which
        // ends the action before the dialog is shown.
        boolean sts = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します");
        if (sts == false) {
          return false;
        }
      }
    }

    // ダイアログがない場合は作成する
    String inipath = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    // 対話ダイアログを生成する
    if (cityGmlCheckPolygon2Dialog == null) {
      cityGmlCheckPolygon2Dialog = new CityGmlCheckPolygon2Dialog(menuName, inipath, null, appMediator);
      cityGmlCheckPolygon2Dialog.initialize();
      cityGmlCheckPolygon2Dialog.pack();
      cityGmlCheckPolygon2Dialog.setLocationToCenter(landFrame);
    }
    // 対話ダイアログを初期設定する
    else {
      cityGmlCheckPolygon2Dialog.initialize();
    }
    // 対話ダイアログを表示する
    cityGmlCheckPolygon2Dialog.setVisible(true);
    // OKでなければキャンセル
    if (cityGmlCheckPolygon2Dialog.isOK() == false) {
      return false;
    }
    return true;
  }

  /**
   * バッチ用の対話ダイアログ
   * @param gmlFile File
   * @param landReport Reportable
   */
  public void processDialogForBatch(File gmlFile, Reportable landReport) {
    processCheckLicense();

    String inipath = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    // 対話ダイアログを生成する
    if (cityGmlCheckPolygon2Dialog == null) {
      // A newly built batch dialog gets the GML file through its constructor, while an existing
      // one receives it through updateIni before re-initialising, so both paths start from the
      // same input.
      cityGmlCheckPolygon2Dialog = new CityGmlCheckPolygon2Dialog(MENU_NAME, inipath, gmlFile, appMediator);
      cityGmlCheckPolygon2Dialog.initialize();
      cityGmlCheckPolygon2Dialog.pack();
      cityGmlCheckPolygon2Dialog.setLocationToCenter(landFrame);
    }
    // 対話ダイアログを初期設定する
    else {
      cityGmlCheckPolygon2Dialog.updateIni(true, gmlFile);
      cityGmlCheckPolygon2Dialog.initialize();
    }

  }

  /**
   * Always reports success; failures inside the run show up only as warnings or dialogs.
   */
  @Override
  public boolean process00(final CheckInfo checkInfo, final CheckInfo checkInfoConfirm, final Rect3d gridLimit3dIn) {
    process01(checkInfo, checkInfoConfirm, gridLimit3dIn);
    return true;
  }

  /**
   * 処理実行ここから
   * @param checkInfo CheckInfo
   * @param gridLimit3dIn Rect3d
   */
  private void process01(final CheckInfo checkInfo, final CheckInfo checkInfoConfirm, final Rect3d gridLimit3dIn) {
    // ライセンスがない場合は表示する
    if (hasLicense == false) {
      landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
    }

    process02(checkInfo, checkInfoConfirm, gridLimit3dIn);
  }

  /**
   * 前処理
   * @param checkInfo CheckInfo
   * @param checkInfoConfirm CheckInfo
   * @param gridLimit3dIn Rect3d
   */
  private void process02(final CheckInfo checkInfo, final CheckInfo checkInfoConfirm, final Rect3d gridLimit3dIn) {

    // 対話ダイアログの報告を得る
    cityGmlCheckPolygon2Dialog.processReport(landReport);

    // Stays null when no output folder is entered or when the entered folder is missing, which
    // only skips shapefile output, not the check itself.
    File saveShpFolder = null;
    // シェープファイル保存フォルダ
    {
      String shpPath = cityGmlCheckPolygon2Dialog.getSaveShp();
      if (shpPath != null && shpPath.length() > 0) {
        File folder = new File(shpPath);
        if (folder.exists() == false) {
          landReport.report(Reportable.WARNING,
                            folder.getAbsolutePath() + " シェープファイル保存のフォルダがありません");
        }
        else {
          saveShpFolder = folder;
        }
      }
    }
    
    // ファイルList列
    ArrayList list = new ArrayList();

    // ファイルが指定されているとき、ファイル数は1
    if (cityGmlCheckPolygon2Dialog.isFileOrFolderFile() == true) {
      String path = cityGmlCheckPolygon2Dialog.getOpenGml();
      if (path == null || path.length() == 0) {
        // In single-file mode a bad path stops the run with a dialog, whereas folder mode below
        // reports quietly or returns without any message.
        appMediator.showWarningDialog("入力のファイルが指定されていません");
        return;
      }
      File file = new File(path);
      if (file.exists() == false) {
        appMediator.showWarningDialog("ファイル[" + path + "]がありません");
        return;
      }
      if (file.isFile() == false) {
        appMediator.showWarningDialog("ファイル[" + path + "]はファイルではありません");
        return;
      }
      measureString0 = file.getName();
      File[] fileArray = new File[1];
      fileArray[0] = file;

      // 処理
      process03(fileArray, saveShpFolder, list, checkInfo, checkInfoConfirm, gridLimit3dIn);
    }
    // フォルダが指定されているとき、ファイル数は1以上
    else {
      String path = cityGmlCheckPolygon2Dialog.getOpenGml();
      if (path == null || path.length() == 0) {
        return;
      }
      File folder = new File(path);
      if (folder.exists() == false) {
        landReport.report(Reportable.WARNING, folder.getAbsolutePath() + "がありません");
        return;
      }

      File[] fileArray = GMLFileUtil.listupGmlFiles(folder, landReport);
      if (fileArray == null) {
        return;
      }

      // 処理
      process03(fileArray, saveShpFolder, list, checkInfo, checkInfoConfirm, gridLimit3dIn);
    }

    // チェック・インフォ用リストがある場合はそのリストに対して処理をする
    if (list.size() > 0) {
      // The raw list is copied into a typed array so that Arrays.sort can order the entries
      // through DataSet.compareTo.
      Object[] objectArray = list.toArray();
      DataSet[] dataSet = new DataSet[objectArray.length];
      System.arraycopy(objectArray, 0, dataSet, 0, objectArray.length);
      Arrays.sort(dataSet);
      // The sorted matches go to checkInfoConfirm, not to checkInfo.
      processConfirmInfo(dataSet, checkInfoConfirm);
    }
  }

  /**
   * 主処理
   * @param fileArray File[]
   * @param saveShpFolder File
   * @param list ArrayList
   * @param checkInfo CheckInfo
   */
  private void process03(File[] fileArray, File saveShpFolder, ArrayList list, final CheckInfo checkInfo, final CheckInfo checkInfoConfirm, final Rect3d gridLimit3dIn) {
      
    // 進捗度
    measureCountAll = fileArray.length;

    // ファイルごとのループ
    for (int ii = 0; ii < fileArray.length; ii++) {

        // 処理の度合いを表示させる
        measureCountCurrent = ii;
        // Progress text is 1-based, for example "2 / 5 name.gml" while the second of five files
        // runs.
        measureString0 = String.valueOf(ii + 1) + " / " + String.valueOf(fileArray.length) + " " + fileArray[ii].getName();
        
        // ファイルごとの処理
        process04(fileArray[ii], saveShpFolder, list, checkInfo, checkInfoConfirm, gridLimit3dIn);

    }
  }

  /**
   * One acute-corner match: its source file, the Polygon element it came from, the angle in
   * degrees and the three points around the corner. The same instance sits in both the cross-file
   * list and the per-file list.
   */
  private class DataSet implements Comparable {
    private File fileOpenGml;
    private Element elementPolygon;
    private PolygonOutside polygonOutside;
    private double degree_tmp;
    private Polyline3d polyline3dThree;

    DataSet(File fileOpenGml, Element elementPolygon, PolygonOutside polygonOutside, double degree_tmp,
            Polyline3d polyline3dThree) {
      this.fileOpenGml = fileOpenGml;
      this.elementPolygon = elementPolygon;
      this.polygonOutside = polygonOutside;
      this.degree_tmp = degree_tmp;
      this.polyline3dThree = polyline3dThree;
    }

    File getFileOpenGml() {
      return fileOpenGml;
    }

    double getDegree_tmp() {
      return degree_tmp;
    }

    /**
     * Read straight from the element's gml:id attribute at each call; the DOM returns an empty
     * string when the attribute is absent.
     */
    String getStringID() {
      return elementPolygon.getAttribute("gml:id");
    }

    Polyline3d getPolyline3dThree() {
      return polyline3dThree;
    }

    // 角度の昇順に並べる
    @Override
    public int compareTo(Object o) {
      // Ascending by angle, so after sorting index 0 holds the sharpest corner; equal angles
      // compare as 0 and keep no defined order.
      DataSet other = (DataSet) o;
      if (degree_tmp < other.degree_tmp) {
        return -1;
      }
      if (degree_tmp > other.degree_tmp) {
        return 1;
      }
      return 0;
    }
  }

  /**
   * ファイルごとの処理
   * @param gmlFile File
   * @param saveShpFolder File
   * @param list ArrayList
   * @param checkInfo CheckInfo
   * @param checkInfoConfirm CheckInfo
   * @param gridLimit3dIn Rect3d
   */
  private void process04(File gmlFile, File saveShpFolder, ArrayList list, final CheckInfo checkInfo, final CheckInfo checkInfoConfirm, final Rect3d gridLimit3dIn) {

    // A file that cannot be parsed is logged and skipped, and the other files still run.
    Document doc = XMLUtil.readXmlFile(gmlFile, landReport);
    if (doc == null) {
      Chk.wrt("CityGmlCheckPolygon2Action::process04 fail read " + gmlFile.getAbsolutePath());
      return;
    }

    // Matches Polygon by local name only, so the namespace prefix does not matter.
    Element[] elementPolygon = XMLUtil.getElementByLocalName(doc.getDocumentElement(), "Polygon");
    if (elementPolygon == null) {
      landReport.report(Reportable.REPORT,
                        gmlFile.getAbsolutePath() + " 要素「Polygon」がありません");
      return;
    }
    Chk.wrt("CityGmlCheckPolygon2Action::process04 elementPolygon.length = " + Fmt.insertComma(elementPolygon.length));

    // 保存シェープファイルのデータセット
    ArrayList list2 = new ArrayList();

    // The dialog gives the threshold in degrees; it is turned into radians to match what the angle
    // function returns, e.g. 1 degree becomes about 0.01745.
    double angle3D = Math.toRadians(cityGmlCheckPolygon2Dialog.getAngle3D());

    int epsgNumber = cityGmlCheckPolygon2Dialog.getCoordSystemNumber();

    for (int ii = 0; ii < elementPolygon.length; ii++) {

      // Outsideのみ
      boolean isOutsideOnly = true;

      // Only the outer boundary is decoded, using the dialog's coordinate system number; polygons
      // that decode to null are logged and skipped.
      PolygonOutside polygonOutside = CityGmlDecode.processPolygon(elementPolygon[ii], isOutsideOnly, epsgNumber);
      if (polygonOutside == null) {
        Chk.wrt("CityGmlCheckPolygon2Action::process04 polygonOutside is null for ii=" + ii);
      }
      else {
        process05(gmlFile, angle3D, ii, elementPolygon[ii], polygonOutside, list, list2, checkInfo, checkInfoConfirm);
      }

    }

    // シェープファイル保存リストがある
    if (list2.size() > 0) {
      Object[] obArray = list2.toArray();
      DataSet[] dataSet = new DataSet[obArray.length];
      System.arraycopy(obArray, 0, dataSet, 0, obArray.length);
      Arrays.sort(dataSet);
      // シェープファイル保存フォルダが指定されている
      if (saveShpFolder != null) {
        // The list is sorted even when no folder is set, but only written when a folder exists.
        processSaveShp(gmlFile, dataSet, saveShpFolder);
      }
    }
  }

  /**
   * @param gmlFile File
   * @param angle3D double
   * @param index int
   * @param elementPolygon Element
   * @param polygonOutside PolygonOutside
   * @param list ArrayList
   * @param list2 ArrayList
   * @param checkInfo CheckInfo
   */
  private void process05(File gmlFile, final double angle3D, final int index, final Element elementPolygon,
                         final PolygonOutside polygonOutside, final ArrayList list, final ArrayList list2,
                         final CheckInfo checkInfo, final CheckInfo checkInfoConfirm) {

    // Each ring is checked separately; the loop below treats the last point of a ring as its
    // closing point.
    Polyline3d[] polyline3dAllWithoutRotate = polygonOutside.getPolyline3dAllWithoutRotate();

    // Polylineのリングごとのループ
    for (int jj = 0; jj < polyline3dAllWithoutRotate.length; jj++) {

      int size = polyline3dAllWithoutRotate[jj].size();
      double[] xArray = polyline3dAllWithoutRotate[jj].getX();
      double[] yArray = polyline3dAllWithoutRotate[jj].getY();
      double[] zArray = polyline3dAllWithoutRotate[jj].getZ();

      // 3点ごとのループ kk番目、kk+1番目、kk+2番目
      for (int kk = 0; kk < size - 1; kk++) {

        // k is the corner being measured, with kk before it and k1 after it. For a closed ring of
        // 5 points (4 distinct corners plus the repeated start), kk runs 0 to 3. At kk=3, k=4 is
        // the last point, so k1 jumps to 1. The corner at the start point is thus measured between
        // point 3 and point 1, and every distinct corner is checked exactly once.
        int k = kk + 1;
        int k1;
        // 最後の点の場合には2番目の点に戻る
        if (k == size - 1) {
          k1 = 1;
        }
        // 次を取得する
        else {
          k1 = k + 1;
        }

        // Both edge vectors start at the corner point k, so the result is the interior angle at k
        // in radians.
        double degree = Geom3d.getAngleRadian(xArray[kk] - xArray[k],
                                              yArray[kk] - yArray[k],
                                              zArray[kk] - zArray[k],
                                              xArray[k1] - xArray[k],
                                              yArray[k1] - yArray[k],
                                              zArray[k1] - zArray[k]);

        // 微小鋭角の場合
        if (degree < angle3D) {

          // 角度を度に変える
          double degree_tmp = Math.toDegrees(degree);

          // The three points are kept in order previous, corner, next, so index 1 is always the
          // corner itself.
          Polyline3d a = new Polyline3d(3);
          a.add(xArray[kk], yArray[kk], zArray[kk]);
          a.add(xArray[k], yArray[k], zArray[k]);
          a.add(xArray[k1], yArray[k1], zArray[k1]);
          DataSet ds = new DataSet(gmlFile, elementPolygon, polygonOutside, degree_tmp, a);

          // The same object goes into both lists, so a change to its polyline would show in both
          // outputs.
          list.add(ds);

          list2.add(ds);
        }
      }
    }

  }

  /**
   * 記録しておいたデータセットからチェック・インフォを作る
   * @param dataSet DataSet[]
   * @param checkInfo CheckInfo
   */
  private void processConfirmInfo(DataSet[] dataSet, final CheckInfo checkInfo) {

    // Numbering follows the sorted order, so entry 1 is the sharpest corner across all files.
    for (int ii = 0; ii < dataSet.length; ii++) {

      Polyline3d a3d = dataSet[ii].getPolyline3dThree();

      int size = a3d.size();
      double[] xArray = a3d.getX();
      double[] yArray = a3d.getY();
      double[] zArray = a3d.getZ();

      Polyline3d a = new Polyline3d(size, xArray, yArray, zArray);
      // The marker point is the corner vertex, the middle of the three stored points.
      Point3d p0 = new Point3d(xArray[1], yArray[1], zArray[1]);

      String s;
      {
        s = dataSet[ii].getFileOpenGml().getName();
        String id = dataSet[ii].getStringID();
        // Without a licence the gml:id is masked as "***"; an empty id is left out completely.
        if (id != null && id.length() > 0) {
          if (hasLicense == true) {
            s += " gml:id=" + id;
          }
          else {
            s += " gml:id=" + "***";
          }
        }
      }

      String msg1;
      // The angle is printed in degrees with ten decimal places.
      msg1 = s + " 角度=" + Fmt.fmt(dataSet[ii].getDegree_tmp(), DECIMAL_PLACE_10);

      checkInfo.addInfo(ii + 1, msg1, a, p0, a, hasLicense);

    }
  }

  /**
   * シェープファイルを保存する
   * @param fileOpenGml File
   * @param dataSet DataSet[]
   * @param saveShpFolder File
   */
  private void processSaveShp(File fileOpenGml, DataSet[] dataSet, File saveShpFolder) {

    String bodyName = StringUtil.getBodyName(fileOpenGml.getName());
    // The output keeps the GML file's base name with a .shp extension, so a later run overwrites
    // an earlier result for the same file.
    File saveShpFile = new File(saveShpFolder, bodyName + ".shp");
    int saveEpsgNumber = cityGmlCheckPolygon2Dialog.getCoordSystemNumber();
    boolean isSaveXyOrBl_bl = cityGmlCheckPolygon2Dialog.isSaveXyOrBl_bl();
    boolean isSaveXyOrBl_xy = cityGmlCheckPolygon2Dialog.isSaveXyOrBl_xy();
    boolean isSave2DOr3D_2D = cityGmlCheckPolygon2Dialog.isSave2DOr3D_2D();
    cityGmlCheckPolygon2Dialog.isSave2DOr3D_3D();

    // idをつくる
    int maximumLengthID = 1;
    {
      for (int ii = 0; ii < dataSet.length; ii++) {
        String id = dataSet[ii].getStringID();
        if (id != null) {
          int length = id.length();
          if (length > maximumLengthID) {
            maximumLengthID = length;
          }
        }
      }
    }

    // データ属性名
    String[] fieldName = new String[2];
    // データ属性型
    char[] fieldResourceURI = new char[2];
    // データ属性値幅
    int[] fieldLength = new int[2];
    // データ属性の小数部
    int[] fieldDecimalCount = new int[2];
    int[] fieldValue = null;
    int[] fieldValueX = null;

    // The field order ID then DEGREE must stay in step with the two-element arrays above.
    int ii = 0;
    {
      fieldName[ii] = FIELD_NAME_ID;
      fieldResourceURI[ii] = 'C';
      fieldLength[ii] = maximumLengthID;
      fieldDecimalCount[ii] = 0;
      ii++;
    }

    {
      fieldName[ii] = FIELD_NAME_DEGREE;
      fieldResourceURI[ii] = 'N';
      // DEGREE is numeric, 13 characters wide with 10 decimals, matching the precision of the
      // check-info text.
      fieldLength[ii] = 13;
      fieldDecimalCount[ii] = 10;
    }

    // シェープタイプ 3:PolyLine 13:PolyLineZ
    int mode;
    if (isSave2DOr3D_2D == true) {
      mode = 3;
    }
    else {
      mode = 13;
    }

    SHPData shpData = new SHPData(mode, saveShpFile.getName(), saveShpFile.getAbsolutePath(),
                                  fieldName, fieldResourceURI, fieldLength, fieldDecimalCount,
                                  fieldValue, fieldValueX, landReport);
    SHPRecord shpRecord;
    // The data must be made editable before records can be created and added.
    shpData.setEditable();

    for (int ii2 = 0; ii2 < dataSet.length; ii2++) {

      // レコード構造を作成する
      shpRecord = shpData.createNewRecord();

      {
        String id = dataSet[ii2].getStringID();
        if (id != null) {
          shpRecord.setAttributeString("ID", id);
        }
      }
      {
        shpRecord.setAttributeDouble("DEGREE", dataSet[ii2].getDegree_tmp());
      }

      {
        // The clone is transformed instead of the stored polyline, because the same DataSet
        // objects are later read for the check info.
        Polyline3d a = (Polyline3d) dataSet[ii2].getPolyline3dThree().clone();
        // 経緯度で保存する場合は経緯度に変換する
        if (isSaveXyOrBl_bl == true) {
          // 経緯度に変換
          a.transformToBL(saveEpsgNumber);
        }

        boolean isTextureNeeded = true;
        boolean isTextureVisible = true;
        SHPPolyline shpPolyline = new SHPPolyline(a, isTextureNeeded, isTextureVisible, shpRecord);
        shpRecord.addElement(shpPolyline);
      }

      shpData.addRecord(shpRecord);
    }

    // 生きているレコードの数
    int aliveRecordCount = shpData.getRecordCountAlive();
    // Nothing is written when no live record remains.
    if (aliveRecordCount > 0) {

      boolean isLicenseUnOK;
      if (hasLicense == true) {
        isLicenseUnOK = false;
      }
      else {
        isLicenseUnOK = true;
      }

      String msgType = "レコード数=" + Fmt.insertComma(aliveRecordCount);
      // The licence flag is inverted because the writer takes a "not licensed" flag.
      boolean sts = SHPWriteUtil.writeShpFile(shpData, saveShpFile, landReport, msgType, isLicenseUnOK);
      // The projection file is written only after the shapefile write succeeds; XY output uses the
      // chosen EPSG number, and latitude/longitude output uses the JGD2011 variant.
      if(sts==true){
        // 投影法ファイルを書き出す
        if (isSaveXyOrBl_xy == true) {
          PRJWriter.writePrjFile(saveShpFile.getAbsolutePath(), saveEpsgNumber, landReport);
        }
        else {
          PRJWriter.writePrjFileJgd2011(saveShpFile.getAbsolutePath(), landReport);
        }
      }
    }

  }

}
