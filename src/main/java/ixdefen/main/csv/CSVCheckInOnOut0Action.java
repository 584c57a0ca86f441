/*
 * Takes polygon boundaries from a shapefile or DXF file and checks, for each point in CSV or text
 * point files, whether it lies inside them. Each point within range of a polygon edge is recorded
 * with its horizontal distance and several inside/outside results. Points that the combined
 * triangle-and-polygon test finds inside are copied verbatim to a combined output file, a per-file
 * output file, or both. processDialog (interactive) or processDialogForBatch must prepare the
 * shared dialog field first. process00 then runs the chain process01 → process02 → process03, and
 * process03 calls process04 once per input file.
 */
package ixdefen.main.csv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataInside;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataInside;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileInside;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 内外判定を調べる(CSV)
 */
public class CSVCheckInOnOut0Action extends WelraTroAction {
  private static final long serialVersionUID = 1L;
  private static final String MENU_NAME = "内外判定を調べる(CSV)";
  /**
   * Created on first use and then reused; later calls only re-initialize it. process02 to
   * process04 read every setting from it, so a dialog-preparing method must have run before
   * process00.
   */
  private CSVCheckInOnOut0Dialog csvCheckInOnOut0Dialog;

  /**
   * コンストラクタ
   */
  public CSVCheckInOnOut0Action(boolean checkProperty, AppMediator appMediator) {
    super(MENU_NAME, checkProperty, appMediator);
  }

  /**
   * ライセンスを確認する
   */
  private void processCheckLicense() {
    // This method only ever sets the inherited flag to true; nothing in this class sets it back to
    // false.
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    }
  }

  /**
   * ダイアログを読み込む
   */
  @Override
  public boolean processDialog() {
    processCheckLicense();
    if (!hasLicense) {
      // When unlicensed, the user must confirm before continuing; declining cancels the action by
      // returning false.
      if (! appMediator.showConfirmDialog(MENU_NAME,
          "ライセンスが設定されていないので、一部のデータが改変します")) {
        return false;
      }
    }
    String className = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    // On first use the dialog is built, packed and centred on the main frame; afterwards the
    // existing window is re-initialized and shown again.
    if (csvCheckInOnOut0Dialog == null) {
      csvCheckInOnOut0Dialog = new CSVCheckInOnOut0Dialog(
          MENU_NAME, className, null, appMediator);
      csvCheckInOnOut0Dialog.initialize();
      csvCheckInOnOut0Dialog.pack();
      csvCheckInOnOut0Dialog.setLocationToCenter(landFrame);
    } else {
      csvCheckInOnOut0Dialog.initialize();
    }
    csvCheckInOnOut0Dialog.setVisible(true);
    // The action continues only when the dialog reports OK; any other close stops it here.
    if (!csvCheckInOnOut0Dialog.isOK()) {
      return false;
    }
    return true;
  }

  /**
   * ダイアログを読み込む
   */
  public void processDialogForBatch(File folderFile, Reportable batchReport) {
    // Batch variant: it asks for no confirmation and never shows the dialog. The folder goes to
    // the constructor the first time, or through updateIni before re-initializing an existing
    // dialog.
    processCheckLicense();
    String className = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    if (csvCheckInOnOut0Dialog == null) {
      csvCheckInOnOut0Dialog = new CSVCheckInOnOut0Dialog(
          MENU_NAME, className, folderFile, appMediator);
      csvCheckInOnOut0Dialog.initialize();
      csvCheckInOnOut0Dialog.pack();
      csvCheckInOnOut0Dialog.setLocationToCenter(landFrame);
    } else {
      csvCheckInOnOut0Dialog.updateIni(true, folderFile);
      csvCheckInOnOut0Dialog.initialize();
    }
  }

  /**
   * 処理を開始する
   */
  @Override
  public boolean process00(CheckInfo checkInfoOn, CheckInfo checkInfoOuter, Rect3d extentRect) {
    // Always returns true, even when a later step stops early; failures are reported through the
    // report rather than the return value.
    process01(checkInfoOn, checkInfoOuter, extentRect);
    return true;
  }

  /**
   * ライセンスが設定されているかチェックする
   */
  private void process01(CheckInfo checkInfoOn, CheckInfo checkInfoOuter, Rect3d extentRect) {
    // A missing license only produces a warning here; processing still continues.
    if (!hasLicense) {
      landReport.report(Reportable.WARNING,
          menuName + " - ライセンスが設定されていません");
    }
    process02(checkInfoOn, checkInfoOuter, extentRect);
  }

  /**
   * 列と水平距離の最大値を報告する
   */
  private void process02(CheckInfo checkInfoOn, CheckInfo checkInfoOuter, Rect3d extentRect) {
    int indexX = csvCheckInOnOut0Dialog.getColumnIndexXYX();
    int indexY = csvCheckInOnOut0Dialog.getColumnIndexXYY();
    // Column indices are zero-based, so they are reported plus one; for example, index 0 is shown
    // as column 1.
    landReport.report(Reportable.REPORT,
        "数学X、測量Y、東西 = " + (indexX + 1) + "　列");
    landReport.report(Reportable.REPORT,
        "数学Y、測量X、南北 = " + (indexY + 1) + "　列");
    double maximumHorizontalDistance = csvCheckInOnOut0Dialog.getMaximumHorizontalDistance(landReport);
    // A negative distance from the dialog counts as invalid and ends the run before any file is
    // read.
    if (maximumHorizontalDistance < 0) {
      return;
    }
    landReport.report(Reportable.REPORT,
        "ポイントとポリゴンの線分との水平距離の最大値（メートル）北 = " + maximumHorizontalDistance);
    appMediator.showReportLastRow();
    process03(checkInfoOn, checkInfoOuter, extentRect);
  }

  /**
   * 点の内外判定を行う
   */
  public void process03(CheckInfo checkInfoOn, CheckInfo checkInfoOuter, Rect3d extentRect) {
    /* 点の内外判定 */
    TriPointTile triPointTile = null;
    // A one-element array acts as an out-parameter, so each open method can return the tile and
    // also set the polygon area.
    double[] areas = new double[1];
    // If both the shapefile and DXF options are set, the shapefile wins here and again below, so
    // both steps use the same source.
    if (csvCheckInOnOut0Dialog.isOpenShp()) {
      triPointTile = openShpFile(areas);
    } else if (csvCheckInOnOut0Dialog.isOpenDxf()) {
      triPointTile = openDxfFile(areas, checkInfoOn);
    }
    // Null means no source was chosen or loading failed; the open methods report most of these
    // failures themselves.
    if (triPointTile == null) {
      return;
    }
    Chk.wrt("CSVCheckInOnOut0Action::process03 triPointTile size = " + Fmt.insertComma(triPointTile.size()));
    appMediator.showReportLastRow();
    appMediator.updateMemoryStatus();
    /* 内外判定で多角形と点との距離を調べる */
    /* ユーザが指定した（シェープファイルのポリゴンとDXFファイルのポリゴン）のどちらかを使う */
    SHPData checkSHPData = null;
    DXFData checkDXFData = null;
    CheckSegmentTile checkSegmentTile = null;
    java.awt.Component userObject = null;
    if (csvCheckInOnOut0Dialog.isOpenShp()) {
      String shapeFileName = csvCheckInOnOut0Dialog.getOpenShp();
      // The same polygon file is read again to get the data used by the segment tile and by the
      // strict inside tests in process04.
      checkSHPData = SHPReadUtil.readShapeFile(new File(shapeFileName), landReport, userObject);
      if (checkSHPData == null) {
        return;
      }
      checkSegmentTile = SHPDataUtil.createCheckSegmentTile(checkSHPData, landReport);
    } else if (csvCheckInOnOut0Dialog.isOpenDxf()) {
      String dxfFileName = csvCheckInOnOut0Dialog.getOpenDxf();
      checkDXFData = DXFReaderUtil.readDxfFile(new File(dxfFileName), landReport);
      if (checkDXFData == null) {
        return;
      }
      checkSegmentTile = DXFDataUtil.createCheckSegmentTile(checkDXFData, true);
    }
    if (checkSegmentTile == null) {
      ErrorLog.println("CSVCheckInOnOut0Action::process03 checkSegmentTile is null");
      return;
    }
    appMediator.showReportLastRow();
    appMediator.updateMemoryStatus();
    /* 出力するファイルがあるか */
    File saveFile = null;
    PrintStream savePRS = null;
    // The combined output is optional. When it is set, inside points from all input files go into
    // one stream; a null or empty name means no combined file.
    String saveFileString = csvCheckInOnOut0Dialog.getSaveWhole();
    if (saveFileString != null && saveFileString.length() > 0) {
      saveFile = new File(saveFileString);
      try {
        FileOutputStream savePS = new FileOutputStream(saveFile);
        savePRS = new PrintStream(savePS);
      } catch (IOException e) {
        landReport.report(Reportable.WARNING,
            saveFile.getAbsolutePath() + "ファイルを開くことができません");
        return;
      }
    }
    int pointCount = 0;
    // True selects single-file mode; otherwise the setting names a folder whose matching files are
    // each processed.
    if (csvCheckInOnOut0Dialog.isFileOrFolderFile()) {
      /* ファイルIO */
      /* 入力ファイル */
      String openString = csvCheckInOnOut0Dialog.getFolderOpenPoint();
      if (openString == null || openString.length() == 0) {
        landReport.report(Reportable.WARNING,
            "入力ファイルが指定されていません");
        return;
      }
      File openFile = new File(openString);
      if (!openFile.exists()) {
        landReport.report(Reportable.WARNING,
            openFile.getAbsolutePath() + "がありません");
        return;
      }
      String saveString = csvCheckInOnOut0Dialog.getFolderSavePoint();
      // The per-file output is optional; null means process04 writes only to the combined stream,
      // if any.
      File saveMemberFile = null;
      if (saveString != null && saveString.length() > 0) {
        saveMemberFile = new File(saveString);
      }
      /* ファイルIO １対１処理 */
      int retCount = process04(true, openFile, checkSHPData, checkDXFData, triPointTile, checkSegmentTile, areas[0], savePRS, saveMemberFile, checkInfoOn);
      // process04 returns -1 when a file cannot be read or its output cannot be opened, so only
      // positive counts are added.
      if (retCount > 0) {
        pointCount += retCount;
      }
    } else {
      /* フォルダIO */
      /* 入力フォルダ */
      String openString = csvCheckInOnOut0Dialog.getFolderOpenPoint();
      if (openString == null || openString.length() == 0) {
        landReport.report(Reportable.WARNING,
            "入力フォルダが指定されていません");
        return;
      }
      File openFile = new File(openString);
      if (!openFile.exists()) {
        landReport.report(Reportable.WARNING,
            openString + " フォルダがありません");
        return;
      }
      if (!openFile.isDirectory()) {
        landReport.report(Reportable.WARNING,
            openString + " フォルダではありません");
        return;
      }
      // listFiles returns null on an I/O error, so null and an empty folder both stop the run.
      File[] openFiles = openFile.listFiles();
      if (openFiles == null || openFiles.length == 0) {
        landReport.report(Reportable.WARNING,
            openString + " フォルダにファイルがありません");
        return;
      }
      landReport.report(Reportable.REPORT,
          "入力フォルダ " + openFile.getAbsolutePath());
      /* フォルダIO 保存 */
      String saveFolder = csvCheckInOnOut0Dialog.getFolderSavePoint();
      File saveFolderFile = null;
      if (saveFolder != null && saveFolder.length() > 0) {
        saveFolderFile = new File(saveFolder);
        if (!saveFolderFile.exists()) {
          landReport.report(Reportable.WARNING,
              saveFolder + " フォルダがありません");
          return;
        }
        if (!saveFolderFile.isDirectory()) {
          landReport.report(Reportable.WARNING,
              saveFolder + " フォルダではありません");
          return;
        }
        landReport.report(Reportable.REPORT,
            "出力フォルダ " + saveFolderFile.getAbsolutePath());
      }
      // The default is csv. Each later flag overrides the earlier ones, so if several are set the
      // last true one wins (rnd over dat over txt over csv).
      String fileExt = "csv";
      if (csvCheckInOnOut0Dialog.isFormatCsv()) {
        fileExt = "csv";
      }
      if (csvCheckInOnOut0Dialog.isFormatTxt()) {
        fileExt = "txt";
      }
      if (csvCheckInOnOut0Dialog.isFormatDat()) {
        fileExt = "dat";
      }
      if (csvCheckInOnOut0Dialog.isFormatRnd()) {
        fileExt = "rnd";
      }
      /* 入力ファイルフォルダから指定された拡張子のファイルをリストに出力する */
      ArrayList<File> folderPointFileList = new ArrayList<File>(openFiles.length);
      for (int ii = 0; ii < openFiles.length; ii++) {
        if (StringUtil.isSameExtension(openFiles[ii].getName(), fileExt)) {
          folderPointFileList.add(openFiles[ii]);
        }
      }
      /* 入力ファイルフォルダから指定された拡張子のファイルが無い処理を行う */
      if (folderPointFileList.isEmpty()) {
        landReport.report(Reportable.WARNING,
            openString + " フォルダには拡張子" + fileExt + "のファイルがありません");
        return;
      }
      /* リストを配列で受け取る */
      Object[] listObject = folderPointFileList.toArray();
      File folderTakenFile[] = new File[listObject.length];
      System.arraycopy(listObject, 0, folderTakenFile, 0, listObject.length);
      /* ファイルIO フォルダ間でループ */
      for (int ii = 0; ii < folderTakenFile.length; ii++) {
        // Only the first file in listing order is flagged as first. File.listFiles guarantees no
        // particular order.
        boolean firstFile = (ii == 0);
        File saveFileMember = null;
        if (saveFolderFile != null) {
          // Each output file takes its input file's name inside the output folder, so an existing
          // file of that name is overwritten.
          saveFileMember = new File(saveFolderFile, folderTakenFile[ii].getName());
        }
        int retCount = process04(firstFile, folderTakenFile[ii], checkSHPData, checkDXFData, triPointTile, checkSegmentTile, areas[0], savePRS, saveFileMember, checkInfoOn);
        if (retCount > 0) {
          pointCount += retCount;
        }
      }
    }
    // The combined stream is closed once after all files; process04 only writes to it.
    if (savePRS != null) {
      savePRS.close();
    }
    if (saveFile != null) {
      // The reported total is the sum of the inside counts returned by process04.
      landReport.reportSave(saveFile, "点数=" + Fmt.insertComma(pointCount));
    }
  }

  /**
   * 計測ファイルの点の内外判定を行う（読み込めない場合は-1を返す）
   */
  private int process04(boolean firstFile,
        File openFile, SHPData userSHPData, DXFData userDXFData,
        TriPointTile triPointTile, CheckSegmentTile checkSegmentTile,
        double area, PrintStream savePRS, File saveFile,
        CheckInfo checkInfoOn) {
    Chk.wrt("CSVCheckInOnOut0Action::process04 fileOpen = " + openFile.getAbsolutePath());
    /* ファイルをXY列分の二次元配列として読み込む */
    boolean latLonOrZy = false;
    double epsilon = 0.0;
    // getSource on each returned point is later cast to String and written out as the original
    // line, so the reader must store the raw row there.
    Point3s[] point3s = TXTReadPointUtil.readPointFile0(openFile,
        csvCheckInOnOut0Dialog.getColumnIndexXYX(), csvCheckInOnOut0Dialog.getColumnIndexXYY(), -1, latLonOrZy, epsilon,
        csvCheckInOnOut0Dialog.getHeaderRow(),
        this, landReport);
    if (point3s == null) {
      return -1;
    }
    Chk.wrt("CSVCheckInOnOut0Action::process04 point3s.length = " + Fmt.insertComma(point3s.length));
    TriPoint[] triPointArray = triPointTile.getTriPointArray();
    // Debug dump of the first apex of at most eleven triangles: index 10 is logged before the
    // break, so indices 0 to 10 appear.
    for (int ii = 0; ii < triPointArray.length; ii++) {
      Chk.wrt("CSVCheckInOnOut0Action::process04 triPoint1[" + ii + "].x = " + triPointArray[ii].apex0.x);
      Chk.wrt("CSVCheckInOnOut0Action::process04 triPoint1[" + ii + "].y = " + triPointArray[ii].apex0.y);
      Chk.wrt("CSVCheckInOnOut0Action::process04 triPoint1[" + ii + "].z = " + triPointArray[ii].apex0.z);
      if (ii >= 10) {
        break;
      }
    }
    // Read again for each file, so every file in a folder run uses the same radius.
    double maximumHorizontalDistance = csvCheckInOnOut0Dialog.getMaximumHorizontalDistance(landReport);
    /* 処理 */
    Point3d nearestPoint3d = new Point3d(); // 作業用
    int pickedCount = 0; // 最近の線分が見つかった点の個数
    measureCountAll = point3s.length; // 進捗ダイアログ用
    for (int pick = 0; pick < point3s.length; pick++) {
      measureCountCurrent = pick; // 進捗ダイアログ用
      // Returns null when no segment lies within the radius. Such points get no check entry but
      // still go through the counting and output loops below.
      Segment3p nearest = checkSegmentTile.pickNearestByCircle(
          point3s[pick].x, point3s[pick].y,
          maximumHorizontalDistance,
          nearestPoint3d);
      if (nearest != null) {
        Chk.wrt("CSVCheckInOnOut0Action::process04 pick ii = " + pick);
        double dx = nearestPoint3d.x - point3s[pick].x;
        double dy = nearestPoint3d.y - point3s[pick].y;
        // Distance is horizontal only; for example dx = 3 and dy = 4 give 5.
        double distance = Math.sqrt(dx * dx + dy * dy);
        String information =
            "距離=" + Fmt.fmt(distance, 15);
        int triangleIndex = 0;
        boolean isOn;
        isOn = triPointTile.isInTriangle(point3s[pick].x, point3s[pick].y);
        information += " TINの" + (isOn ? "内側" : "外側");
        boolean isOnPoly = false;
        // Only shapefile or DXF polylines as the segment's source give a polygon result; any other
        // or null source leaves isOnPoly false.
        Object nearestSource = nearest.getSource();
        if (nearestSource != null) {
          if (nearestSource instanceof SHPPolyline) {
            isOnPoly = ((SHPPolyline) nearestSource).isInsideAngle(point3s[pick].x, point3s[pick].y, false, false);
            information += " ポリゴンの" + (isOnPoly ? "内側" : "外側");
          } else if (nearestSource instanceof DXFPolyline) {
            isOnPoly = ((DXFPolyline) nearestSource).isInsideAngle(point3s[pick].x, point3s[pick].y, false, false);
            information += " ポリゴンの" + (isOnPoly ? "内側" : "外側");
          }
        }
        // process03 supplies at most one of the two polygon data sets, so at most one of the next
        // two blocks runs. With neither, the result stays false.
        boolean isOnZzz = false;
        if (userSHPData != null) {
          isOnZzz = SHPDataInside.isInsideStrictly(userSHPData, point3s[pick].x, point3s[pick].y);
          information += " ポリゴンの" + (isOnZzz ? "内側" : "外側");
        }
        if (userDXFData != null) {
          isOnZzz = DXFDataInside.isInsideStrictly(userDXFData, point3s[pick].x, point3s[pick].y);
          information += " ポリゴンの" + (isOnZzz ? "内側" : "外側");
        }
        pickedCount++;
        // Marks points where the triangle, nearest-polyline and strict polygon results disagree.
        // For example, inside the TIN and the polyline but not strictly inside the data gives "
        // *".
        if (isOn != isOnPoly || isOnPoly != isOnZzz || isOnZzz != isOn) {
          information += " *";
        }
        Point3d position = new Point3d(point3s[pick].x, point3s[pick].y, point3s[pick].z);
        // pickedCount is incremented first, so entries are numbered from 1 in the order points
        // were found near a segment.
        checkInfoOn.addInfo(pickedCount, information, position, position, nearest.createPolyline3d());
      }
    }
    // These counting passes only feed the debug log and the progress fields; their counts are not
    // returned.
    if (userSHPData != null) {
      Chk.wrt("CSVCheckInOnOut0Action::process04 check SHPDataInside.isInsideStrictly start point3s.length = " + Fmt.insertComma(point3s.length));
      int countShp = 0;
      measureString1 = "check SHPDataInside";
      measureCountAll = point3s.length;
      for (int pick = 0; pick < point3s.length; pick++) {
        measureCountCurrent = pick;
        boolean shpIsInside = SHPDataInside.isInsideStrictly(userSHPData, point3s[pick].x, point3s[pick].y);
        if (shpIsInside) {
          countShp++;
        }
      }
      Chk.wrt("CSVCheckInOnOut0Action::process04 check SHPDataInside.isInsideStrictly end countShp = " + Fmt.insertComma(countShp));
    }
    if (userDXFData != null) {
      Chk.wrt("CSVCheckInOnOut0Action::process04 check dxfDataInside.isInsideStrictly start point3s.length = " + Fmt.insertComma(point3s.length));
      int countDxf = 0;
      measureString1 = "check dxfDataInside";
      measureCountAll = point3s.length;
      for (int pick = 0; pick < point3s.length; pick++) {
        measureCountCurrent = pick;
        boolean dxfIsInside = DXFDataInside.isInsideStrictly(userDXFData, point3s[pick].x, point3s[pick].y);
        if (dxfIsInside) {
          countDxf++;
        }
      }
      Chk.wrt("CSVCheckInOnOut0Action::process04 check DXFDataInside.isInsideStrictly end countDxf = " + Fmt.insertComma(countDxf));
    }
    Chk.wrt("CSVCheckInOnOut0Action::process04 check TriPointTileInside.isInsideStrictly start point3s.length = " + Fmt.insertComma(point3s.length));
    // This combined test alone decides which points are counted and written out.
    TriPointTileInside triPointTileInside = new TriPointTileInside(userSHPData, userDXFData, triPointTile);
    PrintStream memberPRS = null;
    // The per-file stream opens only after the checking passes. If it cannot be opened, the
    // entries already added to checkInfoOn remain and -1 is returned.
    if (saveFile != null) {
      try {
        memberPRS = new PrintStream(new FileOutputStream(saveFile));
      } catch (IOException e) {
        landReport.report(Reportable.WARNING,
            saveFile.getAbsolutePath() + "ファイルを開くことができません");
        return -1;
      }
    }
    int countZzz = 0;
    measureString1 = "check TriPointTileInside";
    measureCountAll = point3s.length;
    for (int pick = 0; pick < point3s.length; pick++) {
      measureCountCurrent = pick;
      boolean isInside = triPointTileInside.isInsideStrictly(point3s[pick].x, point3s[pick].y);
      if (isInside) {
        countZzz++;
        String line = (String) point3s[pick].getSource();
        if (savePRS != null) {
          // The original input line is written unchanged, so output rows keep every column and the
          // input's format.
          savePRS.println(line);
        }
        if (memberPRS != null) {
          memberPRS.println(line);
        }
      }
    }
    if (memberPRS != null) {
      memberPRS.close();
    }
    Chk.wrt("CSVCheckInOnOut0Action::process04 check TriPointTileInside.isInsideStrictly end countZzz = " + Fmt.insertComma(countZzz));
    // The number of inside points, which process03 adds to the combined total.
    return countZzz;
  }

  /**
   * シェープファイルを読み込む
   */
  private TriPointTile openShpFile(double[] areas) {
    // Reset first, so any early return leaves the area at zero.
    areas[0] = 0.0;
    /* 範囲指定ファイル */
    /* シェープファイルを読み込む */
    String shapeFileName = csvCheckInOnOut0Dialog.getOpenShp();
    if (shapeFileName == null || shapeFileName.length() == 0) {
      landReport.report(Reportable.WARNING,
          "範囲指定のシェープファイルが指定されていません");
      return null;
    }
    File shapeFile = new File(shapeFileName);
    if (!shapeFile.exists()) {
      landReport.report(Reportable.WARNING,
          "範囲指定のシェープファイル「" + shapeFile.getAbsolutePath()
          + "がありません");
      return null;
    }
    /* 範囲指定ファイルのシェープリーダ初期化 */
    SHPReader shpReader = new SHPReader();
    String[] attributeNames = null;
    Rect2d extentRect2d = null;
    LandFrame landFrame = appMediator.getLandFrame();
    SHPData shpData = shpReader.readShpFile(shapeFile.getAbsolutePath(), shapeFile.getName(), attributeNames, extentRect2d, landReport, false, landFrame);
    // Cancellation is checked before the null result, so a cancelled read gets its own message
    // instead of "cannot open".
    if (shpReader.isCanceled()) {
      landReport.report(Reportable.WARNING,
          "範囲指定のシェープファイル「" + shapeFile.getAbsolutePath() + "の" + "リードがキャンセルされました");
      return null;
    }
    if (shpData == null) {
      landReport.report(Reportable.WARNING,
          "範囲指定のシェープファイル「" + shapeFile.getAbsolutePath() + "が開けません");
      return null;
    }
    // Only polygon shapefiles can bound the test; other geometry types are refused here.
    if (!shpData.isPolygon()) {
      landReport.report(Reportable.WARNING,
          "範囲指定のシェープファイル「" + shapeFile.getAbsolutePath() + "はポリゴンではありません");
      return null;
    }
    TriPointTile triPointTile = SHPTinUtil.createPolygonTin(shpData, landReport);
    if (triPointTile == null) {
      landReport.report(Reportable.WARNING,
          "範囲指定のシェープファイル「" + shapeFile.getAbsolutePath() + "から判定用のデータ構造が作成できませんでした");
      return null;
    }
    // The area comes from the shape data itself and is reported with one decimal place.
    areas[0] = shpData.getArea2D();
    landReport.report(Reportable.REPORT,
          "範囲指定シェープファイル " + shapeFile.getAbsolutePath() + " 面積=" + Fmt.fmt(areas[0], 1) + "㎡");
    return triPointTile;
  }

  /**
   * ＤＸＦファイルを読み込む
   */
  private TriPointTile openDxfFile(double[] areas, CheckInfo checkInfoOn) {
    areas[0] = 0.0;
    /* 範囲指定ＤＸＦファイル */
    /* ＤＸＦファイルを読み込む */
    String dxfFileName = csvCheckInOnOut0Dialog.getOpenDxf();
    if (dxfFileName == null || dxfFileName.length() == 0) {
      landReport.report(Reportable.WARNING,
          "範囲指定のDXFファイルが指定されていません");
      return null;
    }
    File dxfFile = new File(dxfFileName);
    if (!dxfFile.exists()) {
      landReport.report(Reportable.WARNING,
          "範囲指定のDXFファイル「" + dxfFile.getAbsolutePath()
          + "がありません");
      return null;
    }
    DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(dxfFile, appMediator);
    // A null result ends the run without an extra warning from this method.
    if (dxfData == null) {
      return null;
    }
    // A null tile is taken to mean the file has no closed polylines, and that is what gets
    // reported.
    TriPointTile checkDxf = DXFDataUtil.createTriPointTile(dxfData, null, checkInfoOn);
    if (checkDxf == null) {
      landReport.report(Reportable.WARNING,
          "範囲指定のポリゴンのDXF " + dxfFile.getAbsolutePath() + "には閉じたポリラインがありません");
      return null;
    }
    // The area comes from the triangle tile here and, unlike the shapefile path, is not reported.
    areas[0] = checkDxf.getArea2D();
    return checkDxf;
  }
}
