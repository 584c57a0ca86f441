/*
 * Exports the map-XML parcels (JPGIS features) behind the user's selected curves into one SIMA
 * common-format file. processDialog gathers each distinct feature, shows the lot-number labels in
 * a dialog and checks the licence. It then keeps the sorted features in jpgisFeature_private.
 * process00 later converts that stored array and clears it; if processDialog did not fill it,
 * processFeatures only logs an error. Conversion first gives every distinct vertex a SIMPoint
 * number through a shared PointChecker, then builds one SIMField per curve from those numbers.
 * Finally it writes the file, shifting the coordinates when no licence is found.
 */
package ixdefen.main.sim;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISFeatureUtil;
import ixdefen.file.jpgis.JPGISGeom;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMField;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMPointUtil;
import ixdefen.file.sim.SIMWriter;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class SIMFromMinjiXml0Action extends
  WelraTroAction
{
  private static final long serialVersionUID = 1;
  private static final String MENU_NAME = "法務局の地図XMLからSIMA共通フォーマット(選択)";

  /**
   * Local name of the attribute read as the lot number; it is used both to fetch the label and as
   * the sort key for features.
   */
  private static final String FIELD_NAME_LOT_NUMBER = "地番";
  /**
   * Label used when a feature has no lot-number attribute.
   */
  private static final String FIELD_NONE_LOT_NUMBER = "(なし)";

  /**
   * Source line number given to every created point and field, since these records are built from
   * features rather than read from a SIM file.
   */
  private static final int SIM_LINE_NUMBER = 0;

  private static final int DECIMAL_PLACE_3 = 3;

  /**
   * Set only at the end of a confirmed processDialog and cleared in processConvert's finally
   * block, so a conversion does not reuse an earlier selection.
   */
  private JPGISFeature[] jpgisFeature_private = null;

  // ダイアログ
  private SIMFromMinjiXml0Dialog simFromMinjiXml0Dialog;

  public SIMFromMinjiXml0Action(boolean forLeftButton,
    AppMediator appMediator1) {
    super(MENU_NAME, forLeftButton, appMediator1);
  }

  // ////////////////////////////////////////////////

  private void processCheckLicense() {
    // Any one of these checks grants the licence; this method only ever sets hasLicense to true
    // and never clears it.
    if (OptOpt.option_survey_5gru_20230216()) {
      hasLicense = true;
    }

    if (OptOpt.option_ituro_sa_email_ne_jp_20230226()) {
      hasLicense = true;
    }
    if (OptOpt.option_oki_k_yoronchosashi_com_20230301()) {
      hasLicense = true;
    }
    if (OptOpt.option_hamada_chosashi_com_20230308()) {
      hasLicense = true;
    }
    if (OptOpt.option_sunsun_mtd_biglobe_ne_jp_20230320()) {
      hasLicense = true;
    }

    if (OptOpt.option_t_k_c_minami_clock_ocn_ne_jp_20230331()) {
      hasLicense = true;
    }

    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    }

  }

  // /////////////////////////////////////////////

  // 選択ダイアログを表示する
  @Override
  public boolean processDialog() {
    // The selection may hold objects of any type; only JPGISCurve entries are used below.
    Object[] array = appMediator.getSelectManager().getSelectedObjectAll();

    if ( (array == null)
      || (array.length == 0)) {
      OkHelpDialog
        .showDialog(
          menuName,
          "地図XMLの筆を選択してから、このメニューを起動してください",
          "SIMFromMinjiXml0Dialog",
          appMediator.getLandFrame());
      return false;
    }

    // 選択された筆を重複しないように取り出す
    final ArrayList jpgisFeatureList = new ArrayList(
      array.length);

    // 地番
    final ArrayList stringLotNumberList = new ArrayList(
      array.length);

    // Several selected curves can belong to the same parcel, so the contains check keeps each
    // feature once; selecting two boundary curves of one parcel gives one list entry and one
    // label.
    for (int ii = 0; ii < array.length; ii++) {
      if (array[ii] instanceof JPGISCurve) {
        // 筆
        final JPGISFeature jf = ((JPGISCurve) array[ii])
          .getJpgisFeature();

        // Curves without a parent feature are skipped.
        if (jf == null) {
          continue;
        }

        if (!jpgisFeatureList.contains(jf)) {
          // まだ登録されていない筆

          // 地番
          String stringLotNumber = FIELD_NONE_LOT_NUMBER;

          final JPGISAttribute ja = jf
            .getAttributeByLocalName(
              FIELD_NAME_LOT_NUMBER);

          if (ja != null) {
            stringLotNumber = ja.getTextString();
            Chk
              .wrt(
                "SIMFromMinjiXml0Action::processDialog ii="
                  + ii + " stringLotNumber = "
                  + stringLotNumber);
          }

          jpgisFeatureList.add(jf);
          stringLotNumberList.add(stringLotNumber);
        }
      }
    }

    // Reached when the selection held objects but none was a curve with a parent feature.
    if (jpgisFeatureList.isEmpty()) {
      OkHelpDialog
        .showDialog(
          menuName,
          "地図XMLの筆を選択してから、このメニューを起動してください",
          "SIMFromMinjiXml0Dialog",
          appMediator.getLandFrame());
      return false;
    }

    final JPGISFeature[] jpgisFeatureArray = JPGISFeatureUtil
      .systemArraycopy(jpgisFeatureList);

    final String[] stringLotNumberArray = StringUtil
      .systemArraycopy(stringLotNumberList);

    // Features and labels are sorted separately; the dialog receives only the labels, while the
    // feature order decides the field numbers used later.
    final JPGISFeature[] jpgisFeatureArray1 = JPGISFeatureUtil
      .sortByAttribute(jpgisFeatureArray,
        FIELD_NAME_LOT_NUMBER);

    // ソートする
    final String[] stringLotNumberArray1 = StringUtil
      .sortWithNull(stringLotNumberArray);

    // /////////////////////////////

    final LandFrame landFrame = appMediator.getLandFrame();

    // The dialog is created, packed and centred on the first run only; later runs reuse it and
    // only reinitialize its label list.
    if (simFromMinjiXml0Dialog == null) {
      simFromMinjiXml0Dialog = new SIMFromMinjiXml0Dialog(
        MENU_NAME, appMediator);

      simFromMinjiXml0Dialog
        .initialize(stringLotNumberArray1);

      simFromMinjiXml0Dialog.pack();

      simFromMinjiXml0Dialog.setLocationToCenter(landFrame);
    } else {

      simFromMinjiXml0Dialog
        .initialize(stringLotNumberArray1);
    }

    simFromMinjiXml0Dialog.setVisible(true);

    Chk.wrt(
      "SIMFromMinjiXml0Action::processDisplay pass 1");

    // Cancelling ends the action before any licence check, and the stored selection stays
    // unchanged.
    if (!simFromMinjiXml0Dialog.isOK()) {
      return false;
    }

    // //////////////////////////
    // license を設定する
    processCheckLicense();

    // Without a licence the user may still go on, accepting slightly shifted coordinates;
    // declining aborts the action.
    if (!hasLicense) {
      if (!appMediator.showConfirmDialog(MENU_NAME,
        "ライセンスが設定されていないので、座標を少し変えて保存します")) {
        return false;
      }
    }

    // ////////////////////////////
    // データを設定し直す
    jpgisFeature_private = jpgisFeatureArray1;

    return true;
  }

  // /////////////////////////////////////////////

  @Override
  public boolean process00(
    CheckInfo checkInfo, CheckInfo checkInfo2,
    Rect3d rect3d) {

    // Always returns true; failures reach the user only through landReport and ErrorLog.
    processConvert(checkInfo, checkInfo2, rect3d);

    return true;
  }

  private void processConvert(final CheckInfo checkInfo,
    final CheckInfo checkInfo2, final Rect3d rect3d) {

    if (!hasLicense) {
      landReport
        .report(
          Reportable.WARNING,
          menuName
            + " - ライセンスが設定されていません");
    }

    // The finally block clears the stored selection even if conversion throws, so each conversion
    // needs a fresh processDialog.
    try {
      final JPGISFeature[] jpgisFeatureArray = this.jpgisFeature_private;

      processFeatures(jpgisFeatureArray, checkInfo);
    } finally {
      this.jpgisFeature_private = null;
    }

  }

  // /////////////////////////////////////////////////////

  // 処理する
  private void processFeatures(
    JPGISFeature[] jpgisFeatureArray,
    CheckInfo checkInfo) {

    // A null array and an empty array are treated alike: only a log line is written.
    if ( (jpgisFeatureArray == null)
      || (jpgisFeatureArray.length == 0)) {

      ErrorLog
        .println(
          "SIMFromMinjiXml0Action::process02 jpgisFeature is null");
    } else {
      processSave(jpgisFeatureArray, checkInfo);
    }
  }

  // //////////////////////////////////////

  private void processSave(
    JPGISFeature[] jpgisFeatureArray,
    CheckInfo checkInfo) {

    if ( (jpgisFeatureArray == null)
      || (jpgisFeatureArray.length == 0)) {
      ErrorLog
        .println(
          "SIMFromMinjiXml0Action::process03 jpgisFeature is null");
      return;
    }

    // ///////////////////////////////

    // 保存ファイル
    String saveFile = simFromMinjiXml0Dialog.getSaveSim();

    if ( (saveFile == null)
      || (saveFile.length() == 0)) {

      landReport
        .report(Reportable.WARNING,
          "ダイアログで、保存するファイルが指定されていません");

      return;
    }

    // Appends the extension when it is missing, e.g. "out" becomes "out.sim".
    if (!StringUtil.isSameExtension(saveFile, "sim")) {
      saveFile = saveFile + ".sim";
    }

    final File file = new File(saveFile);

    // The SIMData is identified by the absolute path and the bare file name of the target.
    final SIMData simData = new SIMData(
      file.getAbsolutePath(), // context
      file.getName() // name
    );

    // Fills simData with points first and then fields; the arrays are read only after this call.
    processBuild(
      jpgisFeatureArray,

      simData, checkInfo);

    final SIMPoint[] simPointArray = simData
      .getSimPointArray();

    final SIMField[] simFieldArray = simData
      .getFieldArray();

    // No point array means there is nothing to write, so no file is created.
    if (simPointArray == null) {
      return;
    }

    // The shift is applied to the built point objects just before writing; fields keep referring
    // to the same point numbers.
    if (!hasLicense) {
      // 座標を移動する
      SIMPointUtil.moveForNoLicense(simPointArray);
    }

    // sim file を出力する
    SIMWriter simWriter = new SIMWriter();

    final boolean doAdjust = false;

    // The save is reported only when writeSimFile returns true; the memo holds the counts, e.g.
    // "座標データの数=12 画地の数=3".
    if (simWriter.writeSimFile(
      file.getAbsolutePath(),
      simData,

      landReport,

      doAdjust)) {

      String memo = "座標データの数=" + simPointArray.length;

      if (simFieldArray != null) {
        memo = memo + " 画地の数=" + simFieldArray.length;
      }

      landReport.reportSave(
        file,
        memo);
    }

  }

  // ///////////////////////////////////////////////////

  private void processBuild(
    JPGISFeature[] jpgisFeatureArray,

    SIMData simData, CheckInfo checkInfo)
  {
    // Points are numbered first because processFields looks up each vertex in the same
    // PointChecker to obtain its number.
    Chk.wrt(
      "SIMFromMinjiXml0Action::)process03 called");

    // 座標
    final PointChecker pointChecker = processPoints(
      jpgisFeatureArray,

      simData);

    // 画地および、前後関係
    int nendRecord = processFields(
      jpgisFeatureArray,

      pointChecker,

      simData, checkInfo

    );

  }

  // /////////////////////////////////////

  private PointChecker processPoints(

    JPGISFeature[] jpgisFeatureArray,

    SIMData simData

  )
  {

    // The extent and total vertex count of all selected features size the PointChecker before any
    // point is added.
    final Rect2d rect2d = JPGISFeatureUtil
      .getRect2d(jpgisFeatureArray);

    Chk
      .wrt(
        "SIMFromMinjiXml0Action::)process10 rect2d = "
          + rect2d.toString());

    int count0 = JPGISFeatureUtil
      .getVertexCount(jpgisFeatureArray);

    Chk.wrt(
      "SIMFromMinjiXml0Action::)process10 count0 = "
        + Fmt.insertComma(count0));

    // 座標をチェックするクラス
    final PointChecker pointChecker = new PointChecker(
      rect2d, count0);

    // 座標番号の開始値
    int pointNumber = 0;
    // pointNumber advances only for new coordinates, so numbers run 1, 2, 3 without gaps in
    // first-seen order across the sorted features.
    int pointCount = 0;

    for (int ii = 0; ii < jpgisFeatureArray.length; ii++) {
      final JPGISFeature jpgisFeature = jpgisFeatureArray[ii];
      final JPGISGeom[] jpgisGeom = jpgisFeature
        .getJpgisGeomsAlive();

      if (jpgisGeom == null) {
        continue;
      }
      for (int jj = 0; jj < jpgisGeom.length; jj++) {

        final JPGISGeom g = jpgisGeom[jj];
        if (g instanceof JPGISCurve) {

          final JPGISCurve jc = (JPGISCurve) g;

          // 有効な線
          final Polyline3d polyline3d = jc
            .getPolyline3d();

          final int nendVertex = polyline3d.size();

          final double[] x = polyline3d.getX();
          final double[] y = polyline3d.getY();
          final double[] z = polyline3d.getZ();

          for (int kk = 0; kk < nendVertex; kk++) {

            // A vertex shared with a neighbouring parcel, or the repeated closing vertex of a
            // ring, finds the point already registered and keeps its first number.
            final Point3s point3s00 = pointChecker
              .searchPoint(
                x[kk], y[kk], z[kk]);

            // 登録済みの座標は飛ばす
            if (point3s00 != null) {
              continue;
            }

            pointNumber++;

            // 座標番号の文字列
            final String id00 = Integer
              .toString(pointNumber);

            // jpgis に座標番号はないので、新規に割り付ける
            final SIMPoint simPoint = new SIMPoint(
              pointNumber, // int pointNumber_param,
              id00, // String pointNumber_string,
              Fmt.fmt(x[kk],
                DECIMAL_PLACE_3), // String x1,
              Fmt.fmt(y[kk], DECIMAL_PLACE_3), // String y1,
              null, // String pointName,
              x[kk], // double x,
              y[kk], // double y,
              -999.0, // 高さなし
              simData, // SIMData context,
              SIM_LINE_NUMBER // int simLineNumber_param
            );

            simData.addPoint(simPoint);

            final boolean isAttach = false;

            // Registering the SIMPoint as the source lets processFeature recover its number from a
            // later lookup of the same coordinates.
            pointChecker.addPoint(x[kk], y[kk], z[kk],
              simPoint, isAttach);

            pointCount++;

          }

        }

      }

    }

    Chk.wrt(
      "SIMFromMinjiXml0Action::)process10 count1 = "
        + Fmt.insertComma(pointCount));

    return pointChecker;
  }

  // ///////////////////////////////////////////////

  // 画地は、一個づつ登録する
  private int processFields(
    JPGISFeature[] jpgisFeatureArray,

    PointChecker pointChecker,

    SIMData simData, CheckInfo checkInfo

  )
  {

    // Field numbers come from the position in the sorted array plus one, so the first feature is
    // field 1; every curve of one feature shares that number.
    int nendRecord = 0;

    for (int nFeature = 0; nFeature < jpgisFeatureArray.length; nFeature++) {

      JPGISFeature jpgisFeature = jpgisFeatureArray[nFeature];

      int ret00 = processFeature(
        jpgisFeature, pointChecker,

        (nFeature + 1), // field_number

        simData, checkInfo);

      // Only non-negative counts are added to the total.
      if (ret00 >= 0) {
        nendRecord += ret00;
      }

    }

    return nendRecord;
  }

  // ////////////////////////////////////////////////
  // 画地を読み込んで、登録する
  private int processFeature(
    JPGISFeature jpgisFeature,

    PointChecker pointChecker,

    int field_number,

    SIMData simData, CheckInfo checkInfo

  ) {

    // 地番
    // 属性を取り出す
    JPGISAttribute[] jpgisAttributeArray = jpgisFeature
      .getAttribute();

    // A feature without attributes yields no fields at all, not even one with the placeholder
    // label.
    if (jpgisAttributeArray == null) {
      return 0;
    }

    String placeName = FIELD_NONE_LOT_NUMBER;

    // The first attribute whose local name equals the lot-number name supplies the label; without
    // one the placeholder is kept.
    for (int mm = 0; mm < jpgisAttributeArray.length; mm++) {
      if (jpgisAttributeArray[mm]
        .getLocalName()
        .compareTo(FIELD_NAME_LOT_NUMBER) == 0) {

        placeName = jpgisAttributeArray[mm]
          .getTextString();

        break;
      }

    }

    Chk.wrt(
      "SIMFromMinjiXml0Action::process21 placeName=["
        + placeName + "]");

    int cnt = 0;

    // 画地

    // 区切られた線・境界
    JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeomsAlive();

    // A feature without live geometry is reported to the user and adds no field.
    if (jpgisGeom == null) {
      landReport
        .report(
          Reportable.REPORT,
          "筆の地番「" + placeName
            + "」には図形がありません");
    } else {

      for (int ii = 0; ii < jpgisGeom.length; ii++) {

        final JPGISGeom jc = jpgisGeom[ii];

        if (jc instanceof JPGISCurve) {

          final JPGISCurve jcc = (JPGISCurve) jc;

          // 閉じた線
          final boolean isClosed = jcc.isClosed();

          // 有効な線
          final Polyline3d polyline3d = jcc
            .createPolyline3d();

          // Curves with fewer than two vertices cannot form a boundary and are skipped without a
          // field.
          if (polyline3d.size() < 2) {
            Chk
              .wrt(
                "SIMFromMinjiXml0Action::process21 polyline3d.size()="
                  + polyline3d.size()
                  + " placeName=[" + placeName
                  + "]");

            continue;
          }

          final int nendVertex = polyline3d.size();

          final double[] x = polyline3d.getX();
          final double[] y = polyline3d.getY();
          final double[] z = polyline3d.getZ();

          final int[] point_number_array;

          // 閉じた線では、最後の点は最初の点と同じなので含めない
          if (isClosed) {
            // E.g. a closed ring of 5 vertices stores 4 point numbers: the loop below still visits
            // all 5, but the length guard drops the last one.
            point_number_array = new int[nendVertex
              - 1];
          } else {
            point_number_array = new int[nendVertex];
          }

          for (int kk = 0; kk < nendVertex; kk++) {

            final Point3s point3s00 = pointChecker
              .searchPoint(x[kk], y[kk], z[kk]);

            // A vertex not found in the checker is logged and its slot keeps the array default of
            // 0.
            if (point3s00 == null) {
              ErrorLog
                .println(
                  "SIMFromMinjiXml0Action::process21 null point3s"
                    + " ii=" + ii
                    + " jj=" + kk);
              continue;
            }

            // The source is the SIMPoint registered in processPoints for these coordinates.
            final SIMPoint simPoint = (SIMPoint) point3s00
              .getSource();

            if (kk < point_number_array.length) {
              point_number_array[kk] = simPoint
                .getPointNumber();

            }
          }

          // The field keeps both the point numbers and the polyline they were taken from.
          final SIMField field3 = new SIMField(
            field_number,

            placeName, isClosed,

            point_number_array,

            polyline3d,

            simData,
            SIM_LINE_NUMBER // simLineNumber_param
          );

          simData.addField(field3);

          cnt++;
        }

      }
    }

    // 同じ筆が複数の線に分割されているか否かをチェックする
    if (jpgisGeom != null) {
      // When a parcel holds two or more curves, each curve is added to checkInfo with its first
      // point as focus and numbered in order, e.g. two curves give entries "1/2" and "2/2".
      if (jpgisGeom.length >= 2) {
        Chk
          .wrt(
            "SIMFromMinjiXml0Action::process21 placeName=["
              + placeName + "] jpgisGeom.length="
              + jpgisGeom.length);
        int numOfJPGISCurve = 0;
        for (int ii = 0; ii < jpgisGeom.length; ii++) {
          if (jpgisGeom[ii] instanceof JPGISCurve) {
            numOfJPGISCurve++;
          }
        }
        if (numOfJPGISCurve >= 2) {
          int info_number = 0;
          for (int ii = 0; ii < jpgisGeom.length; ii++) {
            if (jpgisGeom[ii] instanceof JPGISCurve) {
              final JPGISCurve jcc = (JPGISCurve) jpgisGeom[ii];

              // 有効な線
              final Polyline3d polyline3d = jcc
                .createPolyline3d();

              final Point3d pointFirst = polyline3d
                .getFirstPoint();

              info_number++;
              checkInfo
                .addInfo(
                  info_number, // info_number,
                  "ひとつの「筆」に" + numOfJPGISCurve
                    + "個の線 地番=「" + placeName + "」 "
                    + info_number
                    + "/" + numOfJPGISCurve,
                  polyline3d, // targetPolyline
                  pointFirst, // focusPoint
                  polyline3d // focusPolyline
                );

            }
          }
        }
      }
    }
    // Returns the number of fields added for this feature, which processFields sums.
    return cnt;
  }

  // //////////////////////////////////////

}
