/*
 * Converts every DM/KIH file in an input folder and writes the result under the same file name
 * into an output folder, in one of two directions chosen in the dialog. Two-vertex lines (E2) that
 * start on a point (E5) of the same class code can be merged with that point into one direction
 * (E6), or each direction (E6) can be split back into a point (E5) followed by one two-vertex line
 * (E2) per direction. processDialog validates the folders first, and process00 then goes through
 * processFolder, processFiles and processFile, which sends each file to processE2E5ToE6 or
 * processE6ToE2E5. Every setting is read from the dialog field, so the dialog must already exist
 * before process00 runs. Replaced elements are flagged deleted rather than removed, each change is
 * recorded in confirmInfo, and E2 lines that stay unconverted are recorded in checkInfo.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * フォルダ内のDM/KIHを、点と線を方向に変換、または方向を点と線に変換する
 * ①　点(E5)と線(E2)を方向(E6)へ変換
 * ②　方向(E6)を点(E5)と線(E2)へ変換
 */
public class DMFromFolderToFolder5Action extends WelraTroAction {
  private static final long serialVersionUID = 1L;
  private static final String MENU_NAME = "点と線を方向へ変換";

  /**
   * Number of line start vertices snapped onto a point in the current file; processE2E5ToE6 resets
   * it for each file and changePointToDirections increments it, and it is reported only when
   * misalignment recovery is enabled.
   */
  private int countRecoverMisalignment;
  /**
   * Created on the first processDialog call and reused afterwards; the later processing steps read
   * all their settings from it, so they rely on processDialog having run first.
   */
  private DMFromFolderToFolder5Dialog dmFromFolderToFolder5Dialog;

  public DMFromFolderToFolder5Action(AppMediator appMediator) {
    super(MENU_NAME, appMediator);
  }

  @Override
  public boolean processDialog() {
    // ライセンスの確認
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    } else {
      // Without a license the user may still continue after confirming, and hasLicense is handed
      // to DMWriteUtil.saveDmfile for every output file; declining the confirmation ends the
      // action here.
      hasLicense = false;
      String title = MENU_NAME;
      String message = "ライセンスが設定されていないので、一部のデータしか保存しません";
      if (!appMediator.showConfirmDialog(title, message))
        return false;
    }

    LandFrame landFrame = appMediator.getLandFrame();
    // pack and centering happen only when the dialog is first created; on later calls only
    // initialize runs, so the existing window is reused with its fields set up again.
    if (dmFromFolderToFolder5Dialog == null) {
      // ダイアログを新しく作ったとき
      dmFromFolderToFolder5Dialog = new DMFromFolderToFolder5Dialog(MENU_NAME, appMediator);
      dmFromFolderToFolder5Dialog.initialize();
      dmFromFolderToFolder5Dialog.pack();
      dmFromFolderToFolder5Dialog.setLocationToCenter(landFrame);
    } else {
      // 2回目以降は、ダイアログを初期化し直す
      dmFromFolderToFolder5Dialog.initialize();
    }

    // ダイアログを表示
    dmFromFolderToFolder5Dialog.setVisible(true);
    // Anything other than OK returns false before any folder is checked.
    if (dmFromFolderToFolder5Dialog.isOK() == false)
      return false;

    // 「OK」ボタンが押されたとき
    String openDm = dmFromFolderToFolder5Dialog.getOpenDm();
    // Both folders are checked here for an empty path and for existence; processFolder repeats the
    // same checks when the run starts.
    if (openDm == null || openDm.length() == 0) {
      String message = "入力ファイルが指定されていません";
      appMediator.showWarningDialog(message);
      return false;
    }

    File inputFolder = new File(openDm);
    if (!inputFolder.exists()) {
      String message = "入力フォルダ[" + inputFolder + "]がありません";
      appMediator.showWarningDialog(message);
      return false;
    }

    String saveDm = dmFromFolderToFolder5Dialog.getSaveDm();
    if (saveDm == null || saveDm.length() == 0) {
      String message = "出力ファイルが指定されていません";
      appMediator.showWarningDialog(message);
      return false;
    }

    File saveFolder = new File(saveDm);
    if (!saveFolder.exists()) {
      String message = "出力フォルダ[" + saveFolder + "]がありません";
      appMediator.showWarningDialog(message);
      return false;
    }

    return true;
  }

  // ここから先は、フォルダをDMファイルへ処理する

  @Override
  public boolean process00(
    CheckInfo checkInfo, // チェック箇所の情報を入れる
    CheckInfo confirmInfo, // 変換箇所の情報を入れる
    Rect3d boundingBox) // 処理したデータの範囲を特定するため
  {
    // Always reports success; problems found in processFolder are shown as warnings instead of
    // being returned.
    processFolder(checkInfo, confirmInfo, boundingBox);
    return true;
  }

  /**
   * フォルダ内のDM/KIHを処理
   */
  private void processFolder(
    CheckInfo checkInfo, // チェック箇所の情報を入れる
    CheckInfo confirmInfo, // 変換箇所の情報を入れる
    Rect3d boundingBox) // 処理したデータの範囲を特定するため
  {
    String openDm = dmFromFolderToFolder5Dialog.getOpenDm();
    // An empty input path falls through to the else branch at the end, while an empty output path
    // leaves saveFolder null and is caught by the check below.
    if (openDm != null && openDm.length() != 0) {
      File inputFolder = new File(openDm);
      if (!inputFolder.exists()) {
        String message = "ファイル[" + openDm + "]がありません";
        appMediator.showWarningDialog(message);
        return;
      }

      File saveFolder = null;
      String saveDm = dmFromFolderToFolder5Dialog.getSaveDm();
      if (saveDm != null && saveDm.length() > 0) {
        saveFolder = new File(saveDm);
        if (!saveFolder.exists()) {
          String message = "フォルダ[" + saveFolder + "]がありません";
          appMediator.showWarningDialog(message);
          return;
        }
      }

      if (saveFolder == null) {
        String message = "出力フォルダが指定されていません";
        appMediator.showWarningDialog(message);
        return;
      }

      // The dialog settings are written to the report between the input and output folder lines,
      // before any file is touched.
      landReport.report(Reportable.REPORT,
        "入力フォルダ " + inputFolder.getAbsolutePath());
      dmFromFolderToFolder5Dialog.reportSetting(landReport);
      landReport.report(Reportable.REPORT,
        "出力フォルダ " + saveFolder.getAbsolutePath());

      processFiles(
        inputFolder,
        saveFolder,
        checkInfo,
        confirmInfo,
        boundingBox);

      appMediator.showReportLastRow();

    } else {
      String message = "入力ファイルが指定されていません";
      appMediator.showWarningDialog(message);
      return;
    }
  }

  /**
   * フォルダ内のDM/KIHファイルを処理
   */
  private void processFiles(
    File inputFolder, // フォルダ
    File saveFolder,
    CheckInfo checkInfo, // チェック箇所の情報を入れる
    CheckInfo confirmInfo, // 変換箇所の情報を入れる
    Rect3d boundingBox) {
    File[] files = DMFileUtil.listupDmFiles(inputFolder, landReport);
    // A null array means no .dm or .kih file was found; only a warning is logged and nothing is
    // written.
    if (files == null) {
      String message = inputFolder.getAbsolutePath() + "に.dmあるいは.kihがありません";
      landReport.report(Reportable.WARNING, message);
      return;
    }

    // These inherited progress fields hold the total, the zero-based current index and a label;
    // for example, the third of 10 files, named a.dm, gives "3 / 10  a.dm".
    measureCountAll = files.length; // 処理するファイルの数
    for (int i = 0; i < files.length; i++) {
      measureCountCurrent = i; // 処理中のファイルの番号
      measureString0 = (i + 1) + " / " + files.length + "  " + files[i].getName();
      landReport.report(Reportable.SEPARATOR, null);

      processFile(
        files[i],
        saveFolder,
        checkInfo,
        confirmInfo,
        boundingBox);

      // Cancellation is checked only after a file returns, so the file in progress is always
      // finished before the loop stops.
      if (measureCanceled) {
        break;
      }
    }
  }

  private void processFile(
    File dmFile,
    File saveFolder,
    CheckInfo checkInfo, // チェック箇所の情報を入れる
    CheckInfo confirmInfo, // 変換箇所の情報を入れる
    Rect3d boundingBox) // 処理したデータの範囲を特定するため
  {
    // The E2/E5-to-E6 option is tested first; if neither option is set, the file is neither
    // converted nor saved, but the report view is still refreshed.
    if (dmFromFolderToFolder5Dialog.isProcessE2E5ToE6())
      processE2E5ToE6(
        dmFile,
        saveFolder,
        checkInfo,
        confirmInfo,
        boundingBox);
    else if (dmFromFolderToFolder5Dialog.isProcessE6ToE2E5())
      processE6ToE2E5(
        dmFile,
        saveFolder,
        checkInfo,
        confirmInfo,
        boundingBox);

    appMediator.showReportLastRow();
  }

  //-------------------------------------------------
  //
  // 点(E5)と線(E2)を方向(E6)へ変換
  //
  //-------------------------------------------------

  /**
   * 点(E5)と線(E2)を方向(E6)へ変換
   */
  private void processE2E5ToE6(
    File dmFile,
    File saveFolder,
    CheckInfo checkInfo, // チェック箇所の情報を入れる
    CheckInfo confirmInfo, // 変換箇所の情報を入れる
    Rect3d boundingBox) // 処理したデータの範囲を特定するため
  {
    // A file that cannot be read is skipped with a warning and produces no output file.
    DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
    if (dmData == null) {
      String message = dmFile.getAbsolutePath() + "がリードできません";
      landReport.report(Reportable.WARNING, message);
      return;
    }

    int coordUnit = dmData.getCoordUnit();
    landReport.report(Reportable.REPORT, dmFile.getAbsolutePath()
      + " 開きました　座標値の単位=" + coordUnit);

    countRecoverMisalignment = 0; // +-1の座標値の位置ずれを補正した数を数える
    // Every class code from 0 to 9999 is scanned, and a class is processed only when it has both
    // points and lines; lines are matched only against points of the same class code.
    for (int classCode = 0; classCode < 10000; classCode++) {
      DMPoint[] points = dmData.getDmPointArray(classCode);
      if (points == null)
        continue;

      DMPolyline[] polylines = dmData.getDmPolylineArray(classCode, false);
      if (polylines == null)
        continue;

      // 点(E5)から方向(E6)へ変更する
      int count = 0; // 変更したら、その点数を数える
      for (int i = 0; i < points.length; i++) {
        // A point is converted when at least one undeleted two-vertex line starts on it; the lines
        // it uses are flagged deleted, so a later point in the same class cannot use them again.
        if (changePointToDirections(dmData, points[i], polylines, checkInfo, confirmInfo, boundingBox))
          count++;
      }

      if (count > 0) {
        String message = dmFile.getName() + " 分類コード=" + classCode;
        String message2 = " 点(E5)から方向(E6)へ変更した点数=" + count;
        landReport.report(Reportable.REPORT, message + message2);
      }

      // 最後まで点(E5)と結合されず、線(E2)のまま残ったものをマーカー表示する
      for (int i = 0; i < polylines.length; i++) {
        // Every line of the class still undeleted, including lines with more than two vertices, is
        // listed in checkInfo under its own consecutive number and anchored at its first vertex.
        if (polylines[i].isDeleted()) {
          // 既に削除されている
        } else {
          String message = "方向(E5)の方向にならなかった線(E2)";
          message += " " + dmFile.getName();
          message += " " + classCode;
          message += " " + DMInfo.getCodeName(polylines[i]);
          Polyline3d polyline3d = polylines[i].createPolyline3d();
          Point3d point3d = polylines[i].createPoint3dFirst();
          consecutiveChecked++;
          checkInfo.addInfo(consecutiveChecked, message,
            polyline3d, point3d, polyline3d);
        }
      }

    } // classCode 0 to 9999

    // The snapped-vertex count is reported only when the recovery option is on, although the field
    // is reset for every file.
    if (dmFromFolderToFolder5Dialog.isRecoverMisalignment()) {
      String message = "線(E2)の始点と点(E5)に座標値の単位程度のずれを補った箇所の数 = "
        + countRecoverMisalignment;
      landReport.report(Reportable.REPORT, message);
    }

    // 保存する
    DMWriteUtil.saveDmfile(dmData, new File(saveFolder, dmFile.getName()),
      hasLicense, landReport);
  }

  // 点(E5)を方向(E6)へ変換
  private boolean changePointToDirections(
    DMData dmData,
    DMPoint point,
    DMPolyline[] polylines,
    CheckInfo checkInfo, // チェック箇所の情報を入れる
    CheckInfo confirmInfo, // 変換箇所の情報を入れる
    Rect3d boundingBox) // 処理したデータの範囲を特定するため
  {
    // 座標値の単位を取得（この値を基準に評価する）
    double coordUnitMeter = dmData.getCoordUnitMeter();
    Chk.wrt("DMFromFolderToFolder5Action::process11 coordUnitMeter0 = " + coordUnitMeter);

    // 誤差を考慮して、10％のゆとりも取っておく
    double coordUnitMeter1 = coordUnitMeter * 1.1;

    boolean isRecoverMisalignment = dmFromFolderToFolder5Dialog.isRecoverMisalignment();

    double pointX = point.getCoordX();
    double pointY = point.getCoordY();
    double pointZ = point.getCoordZ();

    // 結合する線（2点）を抜き出し
    ArrayList<DMPolyline> list = new ArrayList<DMPolyline>(10);

    for (int i = 0; i < polylines.length; i++) {
      if (polylines[i].isDeleted()) {
        continue;
      }

      // 2点の線(E2)だけを対象にする
      if (polylines[i].getCount() != 2)
        continue;

      // The snap changes the line itself before the exact test below; the start vertex takes the
      // point's x and y and keeps its own z.
      if (isRecoverMisalignment) {
        // 点の座標値と線の始点の座標値をチェックして、単位程度だけずれているのを補正する
        Point3d pointFirst = polylines[i].createPoint3dFirst();
        if ((pointFirst.x != pointX || pointFirst.y != pointY)
          && Math.abs(pointFirst.x - pointX) <= coordUnitMeter1
          && Math.abs(pointFirst.y - pointY) <= coordUnitMeter1) {
          Chk.wrt("DMFromFolderToFolder5Action::process11　move first coordinate");
          polylines[i].setXYZ(0, pointX, pointY, pointFirst.z); // 始点を点の座標にスライド
          countRecoverMisalignment++;
        }
      } // isRecoverMisalignment

      // この線（2点）の始点が点と同じ位置のもの
      double[] x = polylines[i].getX();
      double[] y = polylines[i].getY();
      // Only exact equality of x and y is accepted and z is ignored, so a start vertex that merely
      // lies near the point is used only if recovery snapped it above.
      if (x[0] == pointX && y[0] == pointY) {
        list.add(polylines[i]);
      }
    }
    // With no matching line the point is left untouched and false is returned, so it is not
    // counted.
    if (list.isEmpty())
      return false;

    // 結合する線をリストから配列にコピー
    Object[] objects = list.toArray();
    DMPolyline[] editPolylines = new DMPolyline[objects.length];
    System.arraycopy(objects, 0, editPolylines, 0, objects.length);

    // 方向の長さをダイアログから取得
    double directionLength = dmFromFolderToFolder5Dialog.getDirectionLength();

    double x1[] = new double[editPolylines.length];
    double y1[] = new double[editPolylines.length];
    double z1[] = new double[editPolylines.length];

    // Each direction target lies at directionLength from the point, along the line toward its
    // second vertex, and the line's own length is discarded. Example: point (0,0), second vertex
    // (3,4), length 5 and directionLength 2 give the target (1.2, 1.6); z is taken from the point.
    for (int i = 0; i < editPolylines.length; i++) {
      // 方向の位置を指定するのに使用する
      double[] x = editPolylines[i].getX();
      double[] y = editPolylines[i].getY();
      // 方向を指示する点の位置
      double dx = x[1] - point.getCoordX();
      double dy = y[1] - point.getCoordY();
      double length = Math.sqrt(dx * dx + dy * dy);
      x1[i] = point.getCoordX() + directionLength * dx / length;
      y1[i] = point.getCoordY() + directionLength * dy / length;
      z1[i] = point.getCoordZ();
    }

    // 方向(E6)を作成
    // このとき、元の点(E5)の属性を引き継ぐ
    DMDirection direction = new DMDirection(
      point.getClassCode(),
      point.getFigureKind(),
      point.getPreciseKind0(),
      point.getPreciseKind1(),
      point.getHiddenKind(),
      point.getDateGet(),
      point.getCoordX(),
      point.getCoordY(),
      point.getCoordZ(),
      x1[0],
      y1[0],
      z1[0],
      point.is3D(),
      null,
      dmData);
    // element record E5 to E6
    String elementRecord = point.getElementRecord();
    // Only the two-character record type is replaced and the rest of the point's element record is
    // carried over, so the record must be at least two characters long for substring.
    elementRecord = "E6" + elementRecord.substring(2, elementRecord.length());
    direction.setElementRecord(elementRecord);
    // The first direction goes into the constructor and each further one is appended as an
    // (origin, target) pair, in the order the lines were matched; this is the alternating layout
    // that changeDirectionToPoint reads back.
    for (int i = 1; i < x1.length; i++)
      direction.addDataXyz(point.getCoordX(), point.getCoordY(), point.getCoordZ(), x1[i], y1[i],
        z1[i]);

    // 点(E5)を基準に追加する
    dmData.addElement(direction, point);

    // 元の点(E5)と線(E2)を削除
    point.setDeleted(true);
    // The point and its lines are only flagged deleted, which is how the later matching and the
    // unconverted-line scan in processE2E5ToE6 skip them.
    for (int i = 0; i < editPolylines.length; i++)
      editPolylines[i].setDeleted(true);

    // is3D and isExtendDm only select the class code name in the messages; the bounding box below
    // grows by the extent of the whole file, not just this point.
    boolean is3D = point.is3D();
    boolean isExtendDm = dmData.isFromExtendDm();
    // 処理したデータの範囲を広げる
    boundingBox.expand(dmData.getBoundingBox());

    // 変換箇所の情報を方向ごとに追加する
    consecutiveConfirm++;
    // consecutiveConfirm is raised once per point, so all directions of one point share one
    // number; each direction still gets its own entry, a two-vertex segment from the point to its
    // target labelled i/n.
    for (int i = 0; i < x1.length; i++) {
      Point3d point30 = new Point3d(pointX, pointY, pointZ);
      Polyline3d polyline3d01 = new Polyline3d(2);
      polyline3d01.add(pointX, pointY, pointZ);
      polyline3d01.add(x1[i], y1[i], z1[i]);

      String message01 = point.getFileName();
      message01 += " 点(E5)を方向(E6)に変更";
      message01 += " " + point.getClassCode();
      message01 += " " + DMInfo.getCodeName(point.getClassCode(), is3D, isExtendDm);
      message01 += " 方向 " + (i + 1) + "/" + x1.length;
      confirmInfo.addInfo(consecutiveConfirm, message01, polyline3d01, point30, polyline3d01);
    }

    return true;
  }

  //-------------------------------------------------
  //
  //  方向(E6)を点(E5)と線(E2)へ変換
  //
  //-------------------------------------------------

  /**
   * 方向(E6)を点(E5)と線(E2)へ変換
   */
  private void processE6ToE2E5(
    File dmFile,
    File saveFolder,
    CheckInfo checkInfo, // チェック箇所の情報を入れる
    CheckInfo confirmInfo, // 変換箇所の情報を入れる
    Rect3d boundingBox) // 処理したデータの範囲を特定するため
  {
    Chk.wrt("DMFromFolderToFolder5Action::process20 fileName " + dmFile.getName());
    // A file that cannot be read is skipped with a warning and produces no output file.
    DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
    if (dmData == null) {
      String message = dmFile.getAbsolutePath() + "がリードできません";
      landReport.report(Reportable.WARNING, message);
      return;
    }

    // 処理対象の条件をダイアログから取得
    boolean isOverTwoDirection = dmFromFolderToFolder5Dialog.isOverTwoDirection();
    boolean isSpecifyClassCode = dmFromFolderToFolder5Dialog.isSpecifyClassCode();
    int[] specifyClassCode = dmFromFolderToFolder5Dialog.getSpecifyClassCode();

    DMDirection[] directions = dmData.getDmDirectionArray();
    // A file with no directions at all returns here and is not written to the output folder.
    if (directions == null)
      return;

    for (int i = 0; i < directions.length; i++) {
      // Class filtering applies only when the option is on and a code list exists; a direction
      // whose class code is not in the list stays unchanged in the saved file.
      if (isSpecifyClassCode && specifyClassCode != null) {
        // 分類コードが一致するものだけ処理する
        int classCode = directions[i].getClassCode();
        boolean p = false;
        for (int j = 0; j < specifyClassCode.length; j++)
          if (specifyClassCode[j] == classCode) {
            p = true;
            break;
          }
        if (!p)
          continue;
      }

      int count0 = directions[i].getCountDirection();
      // With the over-two option, a direction holding fewer than two directions is left as it is.
      if (isOverTwoDirection && count0 < 2) {
        continue;
      }

      changeDirectionToPoint(directions[i], checkInfo, confirmInfo);

      // The box grows by the extent of the whole file after each converted direction.
      boundingBox.expand(dmData.getBoundingBox());
    }

    // 保存する
    DMWriteUtil.saveDmfile(dmData, new File(saveFolder, dmFile.getName()),
      hasLicense, landReport);
  }

  /**
   * 方向(E6)を点(E5)と線(E2)へ変換
   */
  private void changeDirectionToPoint(
    DMDirection direction,
    CheckInfo checkInfo, // チェック箇所の情報を入れる
    CheckInfo confirmInfo) // 変換箇所の情報を入れる
  {
    DMData dmData = direction.getDmData();
    boolean is3D = direction.is3D();
    boolean isExtendDm = dmData.isFromExtendDm();

    DMElem prev;
    {
      // 方向(E6)を分解して、点(E5)を作る
      DMPoint point = null;
      // One confirm number is shared by the new point and all the lines made from this direction.
      consecutiveConfirm++;
      // element record E6 to E5
      String elementRecord = direction.getElementRecord();
      // The E5 record keeps the direction's record after its first two characters; the point takes
      // only the class code, the coordinates and the 3D flag, not the other attributes of the
      // direction.
      elementRecord = "E5" + elementRecord.substring(2, elementRecord.length());
      point = new DMPoint(elementRecord,
        direction.getClassCode(), direction.getCoordX(), direction.getCoordY(),
        direction.getCoordZ(), direction.is3D(), null, dmData);

      // 方向(E6)を基準に追加する
      dmData.addElement(point, direction);

      String message = dmData.getFileName();
      message += " 方向(E6)を点(E5)に変更";
      message += " " + direction.getClassCode();
      message += " " + DMInfo.getCodeName(direction.getClassCode(), is3D, isExtendDm);

      Point3d point0 = new Point3d(direction.getCoordX(), direction.getCoordY(),
        direction.getCoordZ());
      confirmInfo.addInfo(consecutiveConfirm, message,
        point0, point0);

      // prev holds the element added last; each new line is added with it as the reference, and
      // then becomes the reference for the next line.
      prev = point;
    }

    // 方向(E6)を分解して、線(E2)を作る
    {
      double x[] = direction.getDataX();
      double y[] = direction.getDataY();
      double z[] = direction.getDataZ();

      int k = 0;
      // The data arrays alternate origin and target: index i (1, 3, 5, ...) is a target and k,
      // always i - 1, is its origin. Example: four entries give two lines from the pairs (0,1) and
      // (2,3), labelled 1/2 and 2/2 by (i + 1) / 2 over x.length / 2.
      for (int i = 1; i < x.length; i += 2) {
        // element record E6 to E2
        String elementRecord2 = direction.getElementRecord();
        elementRecord2 = "E2" + elementRecord2.substring(2, elementRecord2.length());
        double x2[] = new double[2];
        double y2[] = new double[2];
        double z2[] = new double[2];
        x2[0] = x[k];
        y2[0] = y[k];
        z2[0] = z[k]; // 0は方向の始点
        x2[1] = x[i];
        y2[1] = y[i];
        z2[1] = z[i]; // 1は方向を示す点
        DMPolyline polyline2 = new DMPolyline(elementRecord2,
          direction.getClassCode(), 2,
          x2, y2, z2,
          direction.is3D(), dmData);
        // 直前に追加した要素を基準に追加する
        dmData.addElement(polyline2, prev);
        prev = polyline2;

        {
          // 変換箇所の情報を追加する
          String message02 = dmData.getFileName();
          message02 += " 方向(E6)の方向を線(E2)に変更";

          message02 += " " + direction.getClassCode();
          message02 += " " + DMInfo.getCodeName(direction.getClassCode(), is3D, isExtendDm);
          message02 += " " + (i + 1) / 2 + "/" + (x.length / 2);

          Point3d point3 = new Point3d(direction.getCoordX(), direction.getCoordY(),
            direction.getCoordZ());
          // Each line is recorded in confirmInfo at its own two vertices, with the direction's
          // origin as the marked point.
          Polyline3d polyline3 = new Polyline3d(2, x2, y2, z2);
          confirmInfo.addInfo(consecutiveConfirm, message02, polyline3, point3, polyline3);
        }

        k += 2; // 方向を元にするので、更新は2つ飛び

      }// Polyline
    }

    // 元の方向(E6)を削除
    direction.setDeleted(true);
  }

}
