/*
 * Repairs the Z values of polylines in every DXF file found in an input folder chosen in a dialog,
 * and writes each file under the same name into an output folder. processDialog checks the license
 * and collects the settings. process00 then hands off to process01, which walks the files and
 * updates the progress fields. process02 reads one file, applies one of two repair modes chosen in
 * the dialog, and writes the result. process10 gives the first vertex the Z shared by all later
 * vertices, while process20 sets every later vertex to the first vertex's Z; both record each
 * change in checkInfo and report per-file counts.
 */
package ixdefen.main.dxf;

import java.io.File;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/*********************************************************************
 *  DXFファイルのポリラインのZ値を修復して保存する
 *********************************************************************/
public class DXFRecoverPolylineAction extends WelraTroAction {
  private static final long serialVersionUID = 1L;

  /**
   * Used both as the action name and as the title of the license confirmation.
   */
  private static final String MENU_NAME = "DXFのポリラインを修復";

  /**
   * Built on the first processDialog call and reused afterwards; process01, process02 and the
   * repair methods read their settings from it, so processDialog must run before processing.
   */
  private DXFRecoverPolylineDialog dxfRecoverPolylineDialog;

  /**
   * Set only when the user agrees to continue without a license, and passed as the third argument
   * of writeToFile for every saved file.
   */
  private boolean license80 = false;

  /*****************************************************
   *
   *  コンストラクタ
   *
   ******************************************************/
  public DXFRecoverPolylineAction(AppMediator appMediator) {
    super(MENU_NAME, appMediator);
  }

  /*****************************************************
   *
   *  ダイアログ表示
   *
   ******************************************************/
  @Override
  public boolean processDialog() {
    // ライセンスの確認
    if (!AppOpt.isLicenseOK()) {
      // Without a valid license the user may still go on with partial saving; declining returns
      // false so no processing starts.
      if (!appMediator.showConfirmDialog(
            MENU_NAME,
            "ライセンスが設定されていないので、一部のデータしか保存しません")) {
        return false;
      }
      license80 = true;
    }
    // ダイアログ入力
    LandFrame landFrame = appMediator.getLandFrame();
    // The first call creates, packs and centres the dialog; later calls only re-initialize it, so
    // its window position is kept.
    if (dxfRecoverPolylineDialog == null) {
      dxfRecoverPolylineDialog = new DXFRecoverPolylineDialog(
          MENU_NAME,
          appMediator);
      dxfRecoverPolylineDialog.initialize();
      dxfRecoverPolylineDialog.pack();
      dxfRecoverPolylineDialog.setLocationToCenter(landFrame);
    }
    else
      dxfRecoverPolylineDialog.initialize();
    dxfRecoverPolylineDialog.show();
    // A cancelled dialog returns false and nothing is processed.
    if (!dxfRecoverPolylineDialog.isOK())
      return false;
    return true;
  }

  /*****************************************************
   *
   *  0次処理
   *  -- 1次処理
   *
   ******************************************************/
  @Override
  public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoCnt, GeoStateEdit geoStateEdit) {
    // checkInfoCnt and geoStateEdit are not used here, and the result is true whatever happens to
    // the individual files.
    process01(checkInfo);
    return true;
  }

  /*****************************************************
   *
   *  1次処理
   *  -- DXFデータ（リスト）
   *
   ******************************************************/
  private void process01(CheckInfo checkInfo) {
    // 入力フォルダからDXFファイルを収集
    File[] dxfFiles = DXFFileUtil.listupDxfFiles(
        new File(dxfRecoverPolylineDialog.getOpenDxf()),
        landReport);
    // If listupDxfFiles yields null, the run ends before the output folder is even checked.
    if (dxfFiles == null)
      return;
    // 出力
    File saveDir = new File(dxfRecoverPolylineDialog.getSaveDxf());
    // A missing output folder stops the run with a warning before any input file is read.
    if (!saveDir.exists()) {
      landReport.report(Reportable.WARNING,
            "出力DXFファイル保存フォルダ" +
              saveDir.getAbsolutePath() +
              "がありません");
        return;
    }
    // プログレスモニターの初期化
    measureCountAll = dxfFiles.length;
    // すべてのDXFファイルで処理を繰り返す
    for (int index = 0; index < dxfFiles.length; index++) {
      // The counter is set to the index before the file is processed, so it reflects the files
      // already finished; the label reads, for example, "2 / 5 a.dxf" for index 1 of 5.
      measureCountCurrent = index;
      measureString0 = (index + 1) + " / " + dxfFiles.length
        + " " + dxfFiles[index].getName();
      // DXFデータ（リスト）
      process02(
          dxfFiles[index],
          saveDir,
          checkInfo);
      // Canceledの確認
      if (measureCanceled)
        break;
      // レポートを最終行に表示
      appMediator.showReportLastRow();
    }
  }

  /*****************************************************
   *
   *  2次処理
   *  -- DXFデータ
   *
   ******************************************************/
  private void process02(
      File dxfFile,
      File saveDir,
      CheckInfo checkInfo) {
    // Each file's report block starts with a separator and the input path.
    landReport.report(Reportable.SEPARATOR, "");
    landReport.report(Reportable.REPORT, dxfFile.getAbsolutePath());
    // 入力：DXFデータ
    DXFData dxfData =  DXFReadUtil.readDxfFileWithoutDisplay(
        dxfFile,
        appMediator);
    // A file that cannot be read is skipped and nothing is written for it.
    if (dxfData == null)
      return;
    // The fix-first mode wins if both options are set; if neither is set, the data is written out
    // without any Z change.
    if (dxfRecoverPolylineDialog.isProcessFixFirst())
      // 2点目以降がすべて同じ値なら1点目も同じZ値とする
      process10(
          dxfData,
          checkInfo);
    else if (dxfRecoverPolylineDialog.isProcessFixElse())
      // 2点目以降のZ値を1点目と同じにする
      process20(
          dxfData,
          checkInfo);
    // 出力
    File saveFile = new File(
        saveDir,
        dxfFile.getName());
    // The output keeps the input's file name inside saveDir; a failed write skips the success
    // message.
    if (!dxfData.writeToFile(
        saveFile.getAbsolutePath(),
        null,
        license80,
        landReport))
      return;
    landReport.report(
        Reportable.REPORT,
        "ファイル[" + saveFile.getAbsolutePath() + "]を保存しました");
  }

  /*****************************************************
   *
   *  3次処理
   *  -- 2点目以降がすべて同じ値なら1点目も同じZ値とする
   *
   ******************************************************/
  private void process10(
      DXFData dxfData,
      CheckInfo checkInfo) {
    // A file without polylines reports this and returns early, so none of the six counts appear
    // for it.
    DXFPolyline[] dxfPolylineArray =
        dxfData.getPolylineArray();
    if (dxfPolylineArray == null ||
        dxfPolylineArray.length == 0) {
      landReport.report(
          Reportable.REPORT,
          dxfData.getFileName() + "にポリラインはありません");
      return;
    }
    // チェック毎の連番
    consecutiveChecked = 0;
    // ポリラインを処理
    int wrongPolylineCount1 = 0;
    // Each polyline ends up in exactly one counter: counters 1 to 5 are the reasons for skipping
    // it, and counter 6 counts the polylines whose first Z was changed.
    int wrongPolylineCount2 = 0;
    int wrongPolylineCount3 = 0;
    int wrongPolylineCount4 = 0;
    int wrongPolylineCount5 = 0;
    int wrongPolylineCount6 = 0;
    for (int iPline = 0; iPline < dxfPolylineArray.length; iPline++) {
      // 頂点数が2以下のポリラインの場合
      int count = dxfPolylineArray[iPline].getCount();
      // At least three vertices are needed, because the rule compares vertex 1 with the vertices
      // after it.
      if (count <= 2) {
        wrongPolylineCount1++;
        continue;
      }
      // ポリラインの標高値が未定義の場合
      if (dxfPolylineArray[iPline].isUndefElevation()) {
        wrongPolylineCount2++;
        continue;
      }
      double[] x = dxfPolylineArray[iPline].getX();
      double[] y = dxfPolylineArray[iPline].getY();
      double[] z = dxfPolylineArray[iPline].getZ();
      if (Geom1d.isSameValue(z)) {
        // 標高値が全て等しいポリラインの場合
        wrongPolylineCount3++;
        continue;
      }
      double zFirst = z[0];
      double zSecond = z[1];
      // Reaching here means not all Z values are equal, so equal first and second values show that
      // a later vertex differs, and the polyline is left alone.
      if (zFirst == zSecond) {
        // 1番目と2番目の標高値が等しい場合
        wrongPolylineCount4++;
        continue;
      }
      // wrong stays true only if z[2..count-1] all equal z[1]; for example {5, 10, 10, 10} is
      // fixed to 10, but {5, 10, 10, 12} goes to counter 5.
      boolean wrong = true;
      for (int i = 2; i < count; i++) {
        if (z[i] != zSecond) {
          wrong = false;
          break;
        }
      }
      if (!wrong) {
        // 2番目以降の標高値が同じでない場合
        wrongPolylineCount5++;
        continue;
      }
      // 1番目の標高値を2番目の標高値と同じにする
      dxfPolylineArray[iPline].setZ(0, zSecond);
      wrongPolylineCount6++;
      // 線分のエラーを追加：追加する場合
      if (checkInfo != null) {
        // hide is asked with the number before the increment, while addInfo gets the incremented
        // one, so entries are numbered from 1; when hidden, all three geometry arguments are null.
        boolean hideInfo = AppOpt.hide(consecutiveChecked++);
        // 変更後のポリライン
        Polyline3d polyline3dBefore = dxfPolylineArray[iPline].createPolyline3d();
        // 変更内容
        Polyline3d polyline3dAfter = new Polyline3d(2);
        // The "after" geometry is a vertical segment at the first vertex, running from the old Z
        // to the new Z.
        polyline3dAfter.add(x[0], y[0], zFirst);
        polyline3dAfter.add(x[0], y[0], zSecond);
        // 注目点
        Point3d attention = new Point3d(x[0], y[0], zSecond);
        // チェック情報を追加
        checkInfo.addInfo(
            consecutiveChecked,
            "始点のZ値を修正 " + dxfData.getFileName() + " " +
                "レイヤー" + dxfPolylineArray[iPline].getLayerName() +
              " 頂点数=" + dxfPolylineArray[iPline].getCount() +
              " Z値の変更 " + zFirst + " -> " + zSecond,
              hideInfo ? null : polyline3dBefore,
                  hideInfo ? null : attention,
                      hideInfo ? null : polyline3dAfter);
          }
    }
    // All six counts are reported for every file that has polylines, including zero counts.
    landReport.report(
        Reportable.REPORT,
        dxfData.getFileName() +
          " 頂点数が2以下のポリライン数="
          +wrongPolylineCount1);
    landReport.report(
        Reportable.REPORT,
        dxfData.getFileName() +
          " Z値が未定義のポリライン数="
          +wrongPolylineCount2);
    landReport.report(
        Reportable.REPORT,
        dxfData.getFileName() +
          " Z値が全て同じポリライン数="
          +wrongPolylineCount3);
    landReport.report(
        Reportable.REPORT,
        dxfData.getFileName() +
          " 1番目と2番目のZ値が同じポリライン数="
          +wrongPolylineCount4);
    landReport.report(
        Reportable.REPORT,
        dxfData.getFileName() +
          " 2点目以降が同じZ値ではないポリライン数="
          +wrongPolylineCount5);
    landReport.report(
        Reportable.REPORT,
        dxfData.getFileName() +
          " 1点目のZ値を修正したポリライン数="
          +wrongPolylineCount6);
  }

  /*****************************************************
   *
   *  3次処理
   *  -- 2点目以降のZ値を1点目と同じにする
   *
   ******************************************************/
  private void process20(
      DXFData dxfData,
      CheckInfo checkInfo) {
    DXFPolyline[] dxfPolylineArray =
        dxfData.getPolylineArray();
    if (dxfPolylineArray == null ||
        dxfPolylineArray.length == 0) {
      landReport.report(
          Reportable.REPORT,
          dxfData.getFileName() + "にポリラインはありません");
      return;
    }
    // チェック毎の連番
    consecutiveChecked = 0;
    // ポリラインを処理
    int wrongPolylineCount1 = 0;
    int wrongPolylineCount2 = 0;
    int wrongPolylineCount3 = 0;
    int wrongPolylineCount4 = 0;
    for (int iPline = 0; iPline < dxfPolylineArray.length; iPline++) {
      // 頂点数が2未満のポリラインの場合
      int count = dxfPolylineArray[iPline].getCount();
      // Two vertices are enough here, unlike the three needed in process10, because every later
      // vertex is compared with vertex 0.
      if (count < 2) {
        wrongPolylineCount1++;
        continue;
      }
      // ポリラインの標高値が未定義の場合
      if (dxfPolylineArray[iPline].isUndefElevation()) {
        wrongPolylineCount2++;
        continue;
      }
      double[] x = dxfPolylineArray[iPline].getX();
      double[] y = dxfPolylineArray[iPline].getY();
      double[] z = dxfPolylineArray[iPline].getZ();
      // Polylines whose Z values are all equal need no change and are only counted.
      if (Geom1d.isSameValue(z)) {
        // 標高値が全て等しいポリラインの場合
        wrongPolylineCount3++;
        continue;
      }
      double zFirst = z[0];
      double zChanged = zFirst;
      int nodeChanged = -1;
      // Every later vertex whose Z differs from z[0] is set to z[0], but only the first such
      // vertex is remembered for the check entry; for example {5, 7, 5, 9} becomes all 5, with
      // nodeChanged 1 and zChanged 7.
      for (int i = 1; i < count; i++) {
        if (z[i] != zFirst) {
          if (nodeChanged == -1) {
            zChanged = z[i];
            nodeChanged = i;
          }
          dxfPolylineArray[iPline].setZ(i, zFirst);
        }
      }
      // Counts every polyline that passed the three skip tests, whether or not a vertex actually
      // changed.
      wrongPolylineCount4++;
      // 線分のエラーを追加：追加する場合
      if (checkInfo != null &&
          nodeChanged > -1) {
        boolean hideInfo = AppOpt.hide(consecutiveChecked++);
        // 変更後のポリライン
        Polyline3d polyline3dBefore = dxfPolylineArray[iPline].createPolyline3d();
        // 変更内容
        Polyline3d polyline3dAfter = new Polyline3d(2);
        // The segment shows the first changed vertex moving from its old Z to z[0]; the attention
        // point uses vertex 0's X and Y with the old Z.
        polyline3dAfter.add(x[nodeChanged], y[nodeChanged], zChanged);
        polyline3dAfter.add(x[nodeChanged], y[nodeChanged], zFirst);
        // 注目点
        Point3d attention = new Point3d(x[0], y[0], zChanged);
        // チェック情報を追加
        checkInfo.addInfo(
            consecutiveChecked,
            "始点のZ値を修正 " + dxfData.getFileName() + " " +
                "レイヤー" + dxfPolylineArray[iPline].getLayerName() +
              " 頂点数=" + dxfPolylineArray[iPline].getCount() +
              " Z値の変更 " + zChanged + " -> " + zFirst,
              hideInfo ? null : polyline3dBefore,
                  hideInfo ? null : attention,
                      hideInfo ? null : polyline3dAfter);
          }
    }
    // Four counts are reported per file, matching the three skip reasons plus the fixed polylines.
    landReport.report(
        Reportable.REPORT,
        dxfData.getFileName() +
          " 頂点数が2未満のポリライン数="
          +wrongPolylineCount1);
    landReport.report(
        Reportable.REPORT,
        dxfData.getFileName() +
          " Z値が未定義のポリライン数="
          +wrongPolylineCount2);
    landReport.report(
        Reportable.REPORT,
        dxfData.getFileName() +
          " Z値が全て同じポリライン数="
          +wrongPolylineCount3);
    landReport.report(
        Reportable.REPORT,
        dxfData.getFileName() +
          " 2点目以降のZ値を修正したポリライン数="
          +wrongPolylineCount4);
  }

}
