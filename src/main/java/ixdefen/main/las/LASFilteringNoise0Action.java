/*
 * Removes isolated noise points from LAS point clouds, for one file or for every .las file in a
 * folder. All parameters come from the cached dialog, so processDialog or processDialogForBatch
 * must run before process00. For each file, process03 reads the points through the processLasPoint
 * callback into arrayListLasPoint, converting latitude/longitude to plane coordinates if that
 * option is on. process04 then indexes the points in a PointChecker and counts each point's
 * neighbours within a sphere. Sparse points become noise unless the optional upward check finds a
 * non-candidate point above them. Kept points go to one LAS file, and noise points go to a second
 * LAS file and to a DXF of circles.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.check.PointChecker;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 計測　LASのノイズを除去
 * 近傍点検索法：
 * 指定した半径の球の内側にある他の点が、指定した点数以下ならば、ノイズとする。
 * 近傍点検索 PointChecker pointChecker
 * 球の上方向にノイズ候補以外の点があれば、ノイズとしない（オプション）。
 * ノイズを除いたLAS、ノイズとした点のLAS、ノイズとした点の円のDXFを保存。
 * 範囲ファイルが指定された時は、範囲外の点はフィルタリングしない。
 */
public class LASFilteringNoise0Action extends WelraTroAction implements LASContainer
{
private static final long serialVersionUID = 1L;

// メニュー名
private static final String MENU_NAME = "LASのノイズを除去";
private static final boolean IS_USE_IS_IN_SPHERE = true;  // 計算を正しく行う。

// ノイズ判定用
private static final int STATUS_YET = 0;        // 未処理。　ノイズを除去しない、
/**
 * Set on a point in process04 when it is judged noise. The main loop skips any point whose status
 * is no longer STATUS_YET.
 */
private static final int STATUS_DONE_NOISE = 1; // 処理済み。ノイズと判定。除去する。
/**
 * Set when a point has enough neighbours or is rescued by the upward check. Points outside the
 * area file are kept but stay STATUS_YET.
 */
private static final int STATUS_DONE_NORMAL = 2;// 処理済み。ノイズとしない。除去しない。

/**
 * Non-null only while process03 runs: it is created per file there and nulled in the finally
 * blocks of process03 and process01. processLasPoint appends to it, so reading must happen only
 * inside process03.
 */
private ArrayList arrayListLasPoint;  // 読み込んだLASオブジェクト。読み込みの最初で生成。最後でfinally句でnull化

/**
 * Copied from the dialog in process02 before any file is read, and consulted by processLasPoint
 * for every point.
 */
private boolean isTransformBlToXy = false;  // BL座標系から平面直角座標系への変換。ON/OFF
/**
 * Forced to 0 in process02 when conversion is off; only used by processLasPoint when conversion is
 * on.
 */
private int coordSystemNumber = 0;          // 平面直角座標系の系番号。isTransformBlToXy = ON の時有効

/**
 * Created on the first dialog call and then reused, so settings persist between runs; process02,
 * process04 and the save methods all read their parameters from it.
 */
private LASFilteringNoise0Dialog lasFilteringNoise0Dialog;

/**
 * コンストラクタ
 */
public LASFilteringNoise0Action(boolean isMenu, AppMediator appMediator)
{
super(MENU_NAME, isMenu, appMediator);
}

/**
 * 動作ライセンスを確認
 * LAS計測、マクロ実行時に、毎回ライセンスを確認。
 */
private void processCheckLicense()
  {
  // Either the option or a valid license sets hasLicense to true. Neither branch clears it, so
  // this method only ever moves it from false to true.
  if (OptOpt.optionAerotech() == true)
    {
    hasLicense = true;      // オプションを持っていれば、ライセンスがなくても動作
    }

//机上ライセンスを使う時、以下の処理を実行。
  if (AppOpt.isLicenseOK() == true)
    {
    hasLicense = true;      // 動作ライセンス正常あり
    }
  }

/**
 * ダイアログを表示して、ユーザにデータを入力させる。
 * 親はメインフレーム。
 */
@Override
public boolean processDialog()
  {
  // Without a license the user must confirm that part of the output data will be altered;
  // declining cancels. hasLicense is later passed to the LAS and DXF writers.
  processCheckLicense();
  if (hasLicense == false)
    {
    if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します") == false)
      {
      return false;   // キャンセル
      }
    }

  String menuText = Util.getClassName();  // ダイアログタイトル表示用
  LandFrame landFrame = appMediator.getLandFrame(); // ランドフレームを得る。

  // On first use the dialog is built, sized and centred on the main frame; later calls only re-run
  // initialize, so the previous inputs remain.
  if (lasFilteringNoise0Dialog == null)        // ダイアログのインスタンスが未だない時
    {
    lasFilteringNoise0Dialog = new LASFilteringNoise0Dialog(MENU_NAME, menuText, null, appMediator);
    lasFilteringNoise0Dialog.initialize();              // 有効・無効チェック
    lasFilteringNoise0Dialog.pack();                    // スクリーンサイズにフィット
    lasFilteringNoise0Dialog.setLocationToCenter(landFrame);  // 指定コンポーネントの中心に配置
    }
  else
    {                                     // ダイアログがある時
    lasFilteringNoise0Dialog.initialize();              // 有効・無効チェック
    }
  // The outcome depends on isOK read after the dialog is shown; false is treated as cancel.
  lasFilteringNoise0Dialog.setVisible(true);            // 可視化：true
  if (lasFilteringNoise0Dialog.isOK() == false)
    {
    return false;               // キャンセル
    }
  return true;
  }

/**
 * バッチ用にダイアログを準備する。
 * 親はメインフレーム。
 */
public void processDialogForBatch(File openFile, Reportable reportable)
  {
  // Unlike processDialog, there is no confirmation prompt without a license and the dialog is
  // never shown; openFile goes to the constructor on first use, or to updateIni when the dialog
  // already exists.
  processCheckLicense();
  String menuText = Util.getClassName();  // ダイアログタイトル表示用
  LandFrame landFrame = appMediator.getLandFrame(); // ランドフレームを得る。

  if (lasFilteringNoise0Dialog == null)        // ダイアログのインスタンスが未だない時
    {
    lasFilteringNoise0Dialog = new LASFilteringNoise0Dialog(MENU_NAME, menuText, openFile, appMediator);
    lasFilteringNoise0Dialog.initialize();              // 有効・無効チェック
    lasFilteringNoise0Dialog.pack();                    // スクリーンサイズにフィット
    lasFilteringNoise0Dialog.setLocationToCenter(landFrame);  // 指定コンポーネントの中心に配置
    }
  else
    {                                     // ダイアログがある時
    // The existing dialog is refreshed with the batch input file before its enable/disable state
    // is recomputed.
    lasFilteringNoise0Dialog.updateIni(true, openFile);        // 独自ダイアログ更新
    lasFilteringNoise0Dialog.initialize();              // 有効・無効チェック
    }
  }

/**
 * 処理１
 * 処理メイン
 */
@Override
public boolean process00(CheckInfo menuCheckInfo, CheckInfo macroCheckInfo, Rect3d selectRect3d)
  {
  // Returns true whatever happens; problems and cancellation are only reported through landReport.
  process01(menuCheckInfo, macroCheckInfo, selectRect3d);
  return true;
  }

/**
 * 処理０１
 * 処理
 */
public void process01(CheckInfo menuCheckInfo, CheckInfo macroCheckInfo, Rect3d selectRect3d)
  {
  // A missing license only produces a warning; processing continues and the writers receive
  // hasLicense = false.
  if (hasLicense == false)              // ライセンスなし
    {
    landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
    }
  // The finally block releases the point list even if process02 throws; process03 also clears it
  // per file.
  try
    {
    process02(menuCheckInfo, macroCheckInfo, selectRect3d);
    }
  finally
    {
    arrayListLasPoint = null;   // LASオブジェクト
    }
  }

/**
 * 処理０２
 * 処理
 */
public void process02(CheckInfo menuCheckInfo, CheckInfo macroCheckInfo, Rect3d selectRect3d)
  {
//ダイアログから、条件を取得。
  isTransformBlToXy = lasFilteringNoise0Dialog.isTransformBlToXy();
  // The coordinate settings must be stored in the fields before reading starts, because
  // processLasPoint uses them for every point.
  if (isTransformBlToXy == true)
    {                                  // BL座標系から平面直角座標系の指定 = ON
    coordSystemNumber = lasFilteringNoise0Dialog.getCoordSystemNumber();
    }
  else
    {                                  // BL座標系から平面直角座標系の指定 = OFF
    coordSystemNumber = 0;
    }

//ログ表示
  if (isTransformBlToXy == true)
    {                                  // BL座標系から平面直角座標系の指定 = ON
    landReport.report(Reportable.REPORT, "平面直角座標系への変換 = ON");
    landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);
    }
  else
    {                                  // BL座標系から平面直角座標系の指定 = OFF
    landReport.report(Reportable.REPORT, "平面直角座標系への変換 = OFF");
    }

  // These values are only logged here; process04 and processSaveDxf read them again from the
  // dialog.
  double radiusSphere = lasFilteringNoise0Dialog.getRadiusSphere();
  landReport.report(Reportable.REPORT, "球の半径（メートル） = " + radiusSphere);
  int countOfOther = lasFilteringNoise0Dialog.getCountOfOther();
  landReport.report(Reportable.REPORT, "ノイズと判定できる近傍の他のポイント数 = " + countOfOther);
  boolean isCheckOver = lasFilteringNoise0Dialog.isCheckOver();
  landReport.report(Reportable.REPORT, "球の上方に他の点があればノイズとしない = " + isCheckOver);
  double radiusCircle = lasFilteringNoise0Dialog.getRadiusCircle();
  landReport.report(Reportable.REPORT, "保存するDXFの円の半径（メートル） = " + radiusCircle);

//範囲ファイルの読み込み
  TriPointTile areaFileTriPointTile = null;   // 範囲ファイルの指定範囲
  // The area file is optional. When it is given but cannot be turned into a tile, the whole run
  // stops before any LAS is read.
  if (lasFilteringNoise0Dialog.isOpenFile() == true)        // 範囲ファイルを開く時
    {
    String openArea = lasFilteringNoise0Dialog.getOpenFile();
    if (openArea != null && openArea.length() > 0)
      {
      areaFileTriPointTile = DifferentExtensions.createTriPointTile(2,
          openArea, lasFilteringNoise0Dialog.getCoordSystemNumber(), menuCheckInfo, appMediator);
      // A null tile means the area file could not be used, so nothing is processed.
      if (areaFileTriPointTile == null)
        {
        return;                   // 範囲ファイルを読めない
        }
      }
    }

  // Both modes take their input path from getOpenLas; in file mode it names one file, in folder
  // mode a directory.
  if (lasFilteringNoise0Dialog.isFileOrFolderFile() == true)
    {                                     // ファイル単位の時
    String openPoint = lasFilteringNoise0Dialog.getOpenLas();
    if (openPoint == null || openPoint.length() == 0)
      {
      landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
      return;
      }
    File openPointFile = new File(openPoint);
    if (openPointFile.exists() == false)
      {
      landReport.report(Reportable.WARNING, openPointFile.getAbsolutePath() + "がありません");
      return;
      }
    File saveFile = null;                 // 保存ファイル、出力ファイル
    String saveLas = lasFilteringNoise0Dialog.getSaveLas();
    // An empty output name means that output is skipped. A missing extension is appended, e.g.
    // "result" becomes "result.las".
    if (saveLas != null && saveLas.length() > 0)
      {
      if (StringUtil.isSameExtension(saveLas, "las") == false)
        {
        saveLas += ".las";
        }
      saveFile = new File(saveLas);
      }

    // Output for the points judged noise; it is skipped when empty, just like the kept-point
    // output.
    File saveFilteredFile = null;
    String saveLasFiltered = lasFilteringNoise0Dialog.getSaveLasFiltered();
    if (saveLasFiltered != null && saveLasFiltered.length() > 0)
      {
      if (StringUtil.isSameExtension(saveLasFiltered, "las") == false)
        {
        saveLasFiltered += ".las";
        }
      saveFilteredFile = new File(saveLasFiltered);
      }

    File saveDxfFile = null;
    String saveDxf = lasFilteringNoise0Dialog.getSaveDxf();
    if (saveDxf != null && saveDxf.length() > 0)
      {
      if (StringUtil.isSameExtension(saveDxf, "dxf") == false)
        {
        saveDxf += ".dxf";
        }
      saveDxfFile = new File(saveDxf);
      }

    // Prefix used in the progress strings built in process03 and process04.
    String batchTitle = openPointFile.getName() + " ";  // 進捗表示用
//-------------------------------------------------------------------------
    process03(batchTitle, openPointFile, areaFileTriPointTile, saveFile, saveFilteredFile, saveDxfFile, menuCheckInfo);
//-------------------------------------------------------------------------
    return;
    }
  else                                    // フォルダ単位の時
    {
    String openFolder = lasFilteringNoise0Dialog.getOpenLas();
    if (openFolder == null || openFolder.length() == 0)
      {
      landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
      return;
      }
    File openFolderFile = new File(openFolder);
    if (openFolderFile.exists() == false)
      {
      landReport.report(Reportable.WARNING, openFolderFile + " フォルダがありません");
      return;
      }
    if (openFolderFile.isDirectory() == false)
      {
      landReport.report(Reportable.WARNING, openFolderFile + " フォルダではありません");
      return;
      }
    // Only the listed .las files are processed; a null or empty list stops the run with a warning.
    File openFileList[] = LASFileUtil.listupLasFiles(openFolderFile, landReport);
    if (openFileList == null || openFileList.length == 0)
      {
      landReport.report(Reportable.WARNING, openFolderFile + " フォルダに.lasファイルがありません");
      return;
      }
    landReport.report(Reportable.REPORT, "入力フォルダ " + openFolderFile.getAbsolutePath());   // デバッグトレース

    // Output folders must already exist and are never created. A missing or non-directory path
    // aborts the batch before any file is processed.
    File saveDirectory = null;            // 保存フォルダ
    String saveLasFolder = lasFilteringNoise0Dialog.getSaveLas();
    if (saveLasFolder != null && saveLasFolder.length() > 0)
      {
      saveDirectory = new File(saveLasFolder);
      if (saveDirectory.exists() == false)
        {
        landReport.report(Reportable.WARNING, saveLasFolder + " フォルダがありません");
        return;
        }
      if (saveDirectory.isDirectory() == false)
        {
        landReport.report(Reportable.WARNING, saveLasFolder + " はフォルダではありません");
        return;
        }
      landReport.report(Reportable.REPORT, "LAS出力フォルダ " + saveDirectory.getAbsolutePath());   // デバッグトレース
      }

    File saveFilteredDirectory = null;     // ノイズとした点の LASファイル出力フォルダ
    String saveLasFilteredFolder = lasFilteringNoise0Dialog.getSaveLasFiltered();
    if (saveLasFilteredFolder != null && saveLasFilteredFolder.length() > 0)
      {
      saveFilteredDirectory = new File(saveLasFilteredFolder);
      if (saveFilteredDirectory.exists() == false)
        {
        landReport.report(Reportable.WARNING, saveLasFilteredFolder + " フォルダがありません");
        return;
        }
      if (saveFilteredDirectory.isDirectory() == false)
        {
        landReport.report(Reportable.WARNING, saveLasFilteredFolder + " はフォルダではありません");
        return;
        }
      landReport.report(Reportable.REPORT, "LAS出力フォルダ " + saveFilteredDirectory.getAbsolutePath());   // デバッグトレース
      }

    File saveDxfDirectory = null;         // 検出ノイズ のDXF出力フォルダ
    String saveDxfFolder = lasFilteringNoise0Dialog.getSaveDxf();
    if (saveDxfFolder != null && saveDxfFolder.length() > 0)
      {
      saveDxfDirectory = new File(saveDxfFolder);
      if (saveDxfDirectory.exists() == false)
        {
        landReport.report(Reportable.WARNING, saveDxfFolder + " フォルダがありません");
        return;
        }
      if (saveDxfDirectory.isDirectory() == false)
        {
        landReport.report(Reportable.WARNING, saveDxfFolder + " はフォルダではありません");
        return;
        }
      landReport.report(Reportable.REPORT, "DXF出力フォルダ " + saveDxfDirectory.getAbsolutePath());   // デバッグトレース
      }

  // The postfix only marks the noise outputs. For input "a.las" and postfix "_n", the kept points
  // go to "a.las" in the save folder, and noise goes to "a_n.las" and "a_n.dxf".
  String postfix = lasFilteringNoise0Dialog.getPostfixFiltered();
  for (int fileno = 0; fileno < openFileList.length; ++fileno)
    {
    // Progress title, e.g. the second of five files gives "2 / 5 a.las ".
    String batchTitle = (fileno + 1) + " / " + openFileList.length + " " + openFileList[fileno].getName() + " ";  // 進捗表示用
    String bodyName = StringUtil.getBodyName(openFileList[fileno].getName());

    File saveFile = null;                 // ノイズとしない点のLASファイル、出力ファイル
    if (saveDirectory != null)
      {
      String fullName = bodyName + ".las";
      saveFile = new File(saveDirectory, fullName);
      }

    File saveFilteredFile = null;         // ノイズとした点のLASファイル、出力ファイル
    if (saveFilteredDirectory != null)
      {
      String fullName = bodyName + postfix + ".las";
      saveFilteredFile = new File(saveFilteredDirectory, fullName);
      }
 
    File saveDxfFile = null;              // DXFファイル、出力ファイル
    if (saveDxfDirectory != null)
      {
      String fullName = bodyName + postfix + ".dxf";
      saveDxfFile = new File(saveDxfDirectory, fullName);
      }

//----- LASファイルを開いて読み込み
    process03(batchTitle, openFileList[fileno], areaFileTriPointTile, saveFile, saveFilteredFile, saveDxfFile, menuCheckInfo);
//-----

    System.gc();
    // Cancellation is checked after each file, so the remaining files are skipped.
    if (measureCanceled == true)  // バッチ処理中断時
      {
      return;                     // 途中終了
      }
    }
  }
  }

/**
 * 処理０３
 * 処理
 */
private void process03(String batchTitle, File openFile, TriPointTile areaFileTriPointTile,
    File saveFile, File saveFilteredFile, File saveDxfFile, CheckInfo menuCheckInfo)
  {
  // A fresh list per file, preallocated for ten million entries; processLasPoint fills it during
  // readLasFile.
  arrayListLasPoint = new ArrayList(10000000);                // 読み込んだLASオブジェクト。最後でfinally句でnull化
  try
    {
    measureString0 = batchTitle + "リード";

    LASReader lasReader = new LASReader();
    LandFrame landFrame = appMediator.getLandFrame();  // ランドフレーム 親フレーム　進捗表示用のダイアログを、ここの中心に配置
    // readLasFile calls back processLasPoint on this container for each point in the file.
    lasReader.readLasFile(openFile, this, landReport, true, landFrame);

  // An empty list, e.g. when every point failed coordinate conversion, ends this file with no
  // output.
  if (arrayListLasPoint.isEmpty() == true)
    {
    landReport.report(Reportable.WARNING, openFile.getAbsolutePath()
        + " 指定された範囲内にポイントがありません");
    return;
    }
  // The raw list gives Object[], so it is copied into a typed LASPoint array for process04.
  Object objectsCloud[] = arrayListLasPoint.toArray();
  LASPoint saveCloud[] = new LASPoint[objectsCloud.length];
  System.arraycopy(objectsCloud, 0, saveCloud, 0, objectsCloud.length);

//メッセージエリアをリフレッシュ
  appMediator.showReportLastRow();

  // Stops before filtering if the user cancelled during reading.
  if (measureCanceled == true)  // 中断時
    {
    return;                     // 途中終了
    }

//LASポイントをフィルタリング
  LASPoint savePointsCloud[] = process04(batchTitle, openFile, areaFileTriPointTile, saveDxfFile, saveFilteredFile, saveCloud);
  // process04 also returns null on cancellation, so the flag is checked again before writing.
  if (measureCanceled == true)  // 中断時
    {
    return;                     // 途中終了
    }
  
// ノイズとしないLASポイントがあるときは、LASファイル出力
  if (savePointsCloud != null && saveFile != null)
    {
    // The kept-point file reuses the header of the file just read. Its variable-length records are
    // always copied here, whereas processSaveLas copies them only when the dialog option is on.
    LASHeader srtSHeader = lasReader.getLasHeader();
    byte generatingySoftware[] = null;        // 作成ソフトウェア名を設定する
    // The generating-software field is carried over only when the dialog option is on; otherwise
    // null is passed.
    if (lasFilteringNoise0Dialog.isGenerationSoftwareOpen() == true)
      {
      generatingySoftware = srtSHeader.getGenerationSoftware0();
      //else = null
      }
    long numberOfVariableLengthRecords = srtSHeader.getNumberOfVariableLengthRecords();   // 可変長レコード数
    byte valiableLengthRecord[] = srtSHeader.getValiableLengthRecord();       // 可変長レコード
    int pointDataFormatID = srtSHeader.getPointDataFormatID1();
    measureString0 = "保存 " + saveFile.getAbsolutePath();
    // Here the last argument is this, while processSaveLas passes null.
    int countLasPoint = new LASWriter().saveLasFile1(
        srtSHeader,
        savePointsCloud,
        generatingySoftware,
        numberOfVariableLengthRecords,
        pointDataFormatID,
        valiableLengthRecord,
        saveFile,
        this.hasLicense,
        this);
    // A save is reported only when the writer returns a positive point count.
    if (countLasPoint > 0)
      {
      landReport.reportSave(saveFile, "点数=" + Fmt.insertComma(countLasPoint));
      }
    appMediator.showReportLastRow();

    if (measureCanceled == true)  // 中断時
      {
      return;                     // 途中終了
      }
  }
  }
  finally
    {
    // Drops the reference to the whole point list so that memory can be reclaimed before the next
    // file in a batch.
    arrayListLasPoint = null;   // LASオブジェクト
    }
  }

/**
 * 処理０４
 * ノイズを判定し、ノイズとした点を保存。ノイズとしない点を返す。
 */
private LASPoint[] process04(String batchTitle, File openFile, TriPointTile areaFileTriPointTile,
    File saveDxfFile, File saveFilteredFile, LASPoint objects[])
  {
  // Each point gets a fresh DataSet with STATUS_YET, so nothing from an earlier run affects this
  // one.
  for (int loop = 0; loop < objects.length; ++loop)
    {
    objects[loop].setTemporary(new DataSet());
    }

// 点群検索用のクラス生成
  Rect2d indexRect2d = new Rect2d();
  // The bounding rectangle of all points sizes the search index.
  indexRect2d.expand(objects);

//----- 点群インデックス作成
  PointChecker pointChecker = new PointChecker(indexRect2d, objects.length);
  measureString0 = batchTitle + "点数=" + Fmt.insertComma(objects.length) + " 検索構造作成...";
  measureCountAll = objects.length;
  for (int loop = 0; loop < objects.length; ++loop)
    {
    measureCountCurrent = loop;
    // Each point is indexed with its LASPoint as source, so query results can be mapped back
    // through getSource when candidates are compared.
    pointChecker.addPoint(objects[loop].x, objects[loop].y, objects[loop].z, objects[loop], true);
    }
//-----
  if (measureCanceled == true)    // 測量処理中断時
    {
    return null;                // 失敗終了
    }
//-----

//作業用パラメータ
  int noiseCount = 0;    // ノイズと判定したポイント数。デバッグ表示用

  // The filter parameters are read again from the dialog, with the same values process02 logged.
  double radiusSphere = lasFilteringNoise0Dialog.getRadiusSphere();
  int countOfOther = lasFilteringNoise0Dialog.getCountOfOther();
  boolean isCheckOver = lasFilteringNoise0Dialog.isCheckOver();

//ノイズとしないLASオブジェクトを格納
  ArrayList arrayListSavePoint = new ArrayList(objects.length);       // ノイズとしないLASオブジェクト
  // Collects the noise points; they are written only when at least one is found.
  ArrayList arrayListSaveNoisePoint = new ArrayList(10000);           // LASノイズ用
  //
  int sizeMax = 0;                      //検索管理点数を調べる
  int checkOverCount = 0;               // 球の上方に他の点があるのでノイズとしなかったポイント数。デバッグ表示用
  //
  measureString0 = batchTitle + "点数=" + Fmt.insertComma(objects.length) + " フィルタリング処理...";
  measureCountAll = objects.length;
  // Each point is visited once in array order, and only the current point's status is changed.
  for (int loop0 = 0; loop0 < objects.length; ++loop0)
    {
    measureString1 = "検出したノイズの点数=" + Fmt.insertComma(noiseCount)
      + " 検査状況 " + Fmt.insertComma(loop0) + " / " + Fmt.insertComma(objects.length);

    measureCountCurrent = loop0;
    // Skips points whose status has already been set.
    if (((DataSet)(objects[loop0].getTemporary())).status != STATUS_YET)
      {                                 // 処理済み
      continue;
      }
    DataSet thisDataSet  = (DataSet)objects[loop0].getTemporary();    // 注目点を中心とした球の内側の点数でノイズを判定

    // With an area file, points whose x, y fall outside its triangles are kept without any test
    // and keep STATUS_YET.
    if (areaFileTriPointTile != null)
    {
    if (areaFileTriPointTile.isInTriangle(objects[loop0].x, objects[loop0].y) == false)
      {//エリア外と確定したら、すぐにこれをセットして除外。
      arrayListSavePoint.add(objects[loop0]);

      continue;
      }
    }

    // Filled by listInSphere. The count includes the point itself, since it is in the index too.
    ArrayList nearPointArrayList = new ArrayList(10);
    //------- ポイント数のカウント
    int pointSum = pointChecker.listInSphere(  // 指定座標を中心とした、指定半径の球の内側の点リストを得る
        objects[loop0].x,
        objects[loop0].y,
        objects[loop0].z,
        radiusSphere,
        nearPointArrayList);
    //-----

    if (pointSum - 1 > countOfOther)
      {                                 // ノイズとしない。自分自身を除いた点数なので、-1
      // Kept when the other points in the sphere exceed countOfOther. With countOfOther = 3, a
      // sphere holding the point plus 3 others gives pointSum 4 and 4 - 1 = 3, which is not
      // greater, so it is a noise candidate; with 4 others, 5 - 1 = 4 and it is kept.
      arrayListSavePoint.add(objects[loop0]);
      thisDataSet.status = STATUS_DONE_NORMAL;
      }
    else
      {
      // Upward check: a sparse point is rescued if something that is not one of its own candidates
      // lies above it.
      if (isCheckOver == true)
        {                               // 球の上方に他の点があればノイズとしない
        // The candidate set holds every point found in the sphere, including the point itself.
        HashSet noiseHashSet = new HashSet(10);
        for (int loop1 = 0; loop1 < pointSum; ++loop1)
          {                             // ノイズ候補のLASPointを登録
          // The sphere results are Point3s, and their sources are the indexed LASPoint objects.
          noiseHashSet.add((LASPoint)((Point3s)nearPointArrayList.get(loop1)).getSource());
          }

//----- 上方の検索
        Point3s nearPoints[] = pointChecker.listInCircle(   // 球の上方を検索
            objects[loop0].x,
            objects[loop0].y,
            radiusSphere);

        // listInCircle takes only x, y and the radius. Together with the z test below, the search
        // keeps only points above the target within that radius around it.
        boolean isCheckOverFound = false;
        if (nearPoints != null)
          {                             // 近傍点がある時
          for (int loop1 = 0; loop1 < nearPoints.length; ++loop1)
            {                           // 近傍点がノイズ候補ではなく、注目座標の上方にあるならば、この球の内側はノイズとしない。
            // Only strictly higher points count. With radius 1 and target z = 10, a point straight
            // above at z = 10.5 is inside the sphere, so it is a candidate and ignored; one at z =
            // 12 is not a candidate and rescues the target.
            if (nearPoints[loop1].z > objects[loop0].z)
              {//注目点より高い位置の点が、ノイズ候補でなければ、フラグを調整
              if (noiseHashSet.contains((LASPoint)(nearPoints[loop1].getSource())) == false)
                {                       // 注目ポイントの上方にノイズ候補でないポイントが存在
                // One qualifying point is enough, so the scan stops.
                isCheckOverFound = true;
                break;
                }
              }
            }
          }
//-----

        if (isCheckOverFound == true)
          {                             // 球の上方に他の点があるのでノイズとしなかったポイント数に登録
          // Rescued points are kept and counted in checkOverCount for the log.
          arrayListSavePoint.add(objects[loop0]);
          thisDataSet.status = STATUS_DONE_NORMAL;
          ++checkOverCount;
          }
        else
          {                                             // ノイズとする
          // No qualifying point above, so the candidate is noise.
          arrayListSaveNoisePoint.add(objects[loop0]);   // ノイズ点座標
          ++noiseCount;                                 // 検出した点数に登録
          thisDataSet.status = STATUS_DONE_NOISE;
          }

        // Cancellation is polled only in this slower branch.
        if (measureCanceled == true)    // 測量処理中断時
          {
          return null;                  // 失敗終了
          }
        }
      else
        {
        // Without the upward check, every sparse point is noise directly.
        arrayListSaveNoisePoint.add(objects[loop0]);   // ノイズ点座標
        ++noiseCount;                                 // 検出した点数に登録
        thisDataSet.status = STATUS_DONE_NOISE;       // 処理済み。ノイズと判定。除去する。
        }
      }
    }

  // Clears the secondary progress line once the loop ends.
  measureString1 = null;  // 進捗情報消去
  Chk.wrt("LASFilteringNoise0Action::process04 sizeMax=" + sizeMax);

//----- 結果をログに表示
  if (isCheckOver == true)
    {                                   // 上方チェックありの時、メッセージ表示
    // The rescue count is only meaningful, and only logged, when the upward check is on.
    landReport.report(Reportable.REPORT, openFile.getName()
        + " 球の上方に他の点があり、ノイズとしなかった点数 = " + Fmt.insertComma(checkOverCount));
    }
  landReport.report(Reportable.REPORT, openFile.getName()
      + " フィルタリングされなかった点数 = " + Fmt.insertComma(arrayListSavePoint.size()));
  landReport.report(Reportable.REPORT, openFile.getName()
      + " フィルタリングされた点数 = " + Fmt.insertComma(arrayListSaveNoisePoint.size()));
//-----

  if (measureCanceled == true)  // 中断時
    {
    return null;                // 途中終了
    }

//ノイズ点をファイルに保存
  LASPoint errorLasPoint[] = null;
  // Noise LAS and DXF files are written only when noise exists, so no empty noise files are
  // created.
  if (arrayListSaveNoisePoint.isEmpty() == false)
    {                                     // ノイズ点がある
//-----
    errorLasPoint = new LASPoint[arrayListSaveNoisePoint.size()];
    arrayListSaveNoisePoint.toArray(errorLasPoint);
    // Both savers return at once when their output file is null, i.e. not requested.
    processSaveLas(openFile, errorLasPoint, saveFilteredFile);
    processSaveDxf(errorLasPoint, saveDxfFile);
//-----
    }

  LASPoint savePoint[] = null;
  // Returns null when every point was noise; process03 then writes no kept-point file.
  if (arrayListSavePoint.isEmpty() == false)
    {
    savePoint = new LASPoint[arrayListSavePoint.size()];
    arrayListSavePoint.toArray(savePoint);
    }
  return savePoint;
  }

/**
 *  LASオブジェクトの配列からLASファイルを開いて保存
 */
private void processSaveLas(File openFile, LASPoint points[], File saveLasFile)
  {
  // A null file means this output was not requested.
  if (saveLasFile == null)
    {
    return;
    }

  // The header is read from the input file again rather than taken from the reader used in
  // process03.
  LASHeader lasHeader = LASReaderUtil.readLasHeader(openFile, landReport);

  byte generatingySoftware[] = null;        // 作成ソフトウェア名を設定する
  if (lasFilteringNoise0Dialog.isGenerationSoftwareOpen() == true)
    {
    generatingySoftware = lasHeader.getGenerationSoftware0();
    //else = null
    }
  // Variable-length records default to none and are copied only when the dialog option is on.
  long numberOfVariableLengthRecords = 0;   // 可変長レコード数=0:付属情報なし
  byte valiableLengthRecord[] = null;       // 可変長レコード
  if (lasFilteringNoise0Dialog.isVariableLengthRecords() == true)
    {
    numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
    valiableLengthRecord = lasHeader.getValiableLengthRecord();
    //else = 0 , null
    }

  // The noise file keeps the input's point data format.
  int pointDataFormatID = lasHeader.getPointDataFormatID1();
//-----
  int countLasPoint = new LASWriter().saveLasFile1(
      lasHeader,
      points,
      generatingySoftware,
      numberOfVariableLengthRecords,
      pointDataFormatID,
      valiableLengthRecord,
      saveLasFile,
      this.hasLicense,
      null);
//-----
  if (countLasPoint > 0)
    {
    landReport.reportSave(saveLasFile, "点数=" + Fmt.insertComma(countLasPoint));
    }
  }

/**
 *  LASオブジェクトの配列から、円を DXFファイルに保存
 */
private void processSaveDxf(LASPoint points[], File saveDxfFile)
  {
  // An empty array produces no DXF file.
  if (points == null || points.length == 0)
    {
    return;
    }
  if (saveDxfFile == null)
    {
    return;
    }

  // The circle radius is a separate dialog value, independent of the search sphere radius.
  double radius = lasFilteringNoise0Dialog.getRadiusCircle();

  // The DXF model gets the file's name and absolute path before any circles are added.
  DXFData dxfData = new DXFData(null, saveDxfFile.getName(), saveDxfFile.getAbsolutePath()); // DXFファイル管理インスタンス

//-----
  for (int loop = 0; loop < points.length; ++loop)
    {
    // One circle per noise point, centred on its converted x, y and original z.
    dxfData.addCircle(points[loop].x, points[loop].y, points[loop].z, radius, "0", 256, null);
    }
//-----

// 全データのサイズと座標系を更新
  dxfData.updateDataRect();

//-----
  @SuppressWarnings("rawtypes")
  ArrayList[][] daSecsArrayList = null;

  // Unlicensed output is flagged to the DXF writer, matching the hasLicense passed to the LAS
  // writer.
  boolean unlicensed = (hasLicense == false);
  // This local report, taken from appMediator, hides the field with the same name within this
  // method.
  LandReport landReport = appMediator.getLandReport();  // ログ出力
  // The save is reported only when the writer returns true.
  boolean result = dxfData.writeToFile(saveDxfFile.getAbsolutePath(), daSecsArrayList, unlicensed, landReport);
  if (result == true)
    {                                   // 保存された
    landReport.reportSave(saveDxfFile, "円の数=" + Fmt.insertComma(points.length));
    }
//-----
  }

/**
 * LASコンテナからのデータ追加
 * LASファイルを読み込む時の外部オブジェクト
 */
@Override
public void processLasPoint(LASHeader lasHeader, double xx, double yy, double zz,
            int intensity, byte returnNumber, byte numberOfReturns,
            byte scanDirection, byte edgeOfFlightLine, byte classification,
            short scanAngle, int userData, double gpsTime,
            int red, int green, int blue, int nir, byte extraBytes[])
  {
  // The input coordinates are used unless conversion is on.
  double xx1 = xx;
  double yy1 = yy;
  if (isTransformBlToXy == true)
    {                                   // BL座標系から平面直角座標系の指定 = ON
    // On failure the point is logged and dropped, so it appears in no output file.
    boolean result = BL2XY.calcXYDegree(xx, yy, coordSystemNumber);
    if (result == false)
      {
      ErrorLog.println("LASFilteringNoise0Action::processLasPoint fail coordSystemNumber="
          + coordSystemNumber + " xx=" + xx + " yy=" + yy);
      return;
      }
    // The converted values are read from BL2XY's static fields, which calcXYDegree has just set.
    xx1 = BL2XY.coordinateX;
    yy1 = BL2XY.coordinateY;
    }

  // Only x and y may change; z and all other attributes are copied unchanged.
  LASPoint lasPoint = new LASPoint(lasHeader, xx1, yy1, zz,
      intensity,
      returnNumber,
      numberOfReturns,
      scanDirection,
      edgeOfFlightLine,
      classification,
      scanAngle,
      userData,
      gpsTime,
      red, green, blue,
      nir, extraBytes);

  // Points are appended in read order, which is the order process04 visits them.
  arrayListLasPoint.add(lasPoint);
  }

/**
 * LASPointの temporary に設定する作業用クラス
 */
private class DataSet // LASPoint temporary 用
{
/**
 * Stored in each LASPoint's temporary slot by process04; it starts as STATUS_YET until the point
 * is classified.
 */
int status = STATUS_YET;        // ノイズ除去用ステータス
}

}// LASFilteringNoise0Action クラス終わり
