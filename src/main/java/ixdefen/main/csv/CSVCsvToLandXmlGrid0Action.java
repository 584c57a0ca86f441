/*
 * Converts every point file of one chosen extension in an input folder into a LandXML grid, one
 * output per input, in a chosen output folder. processDialog shows the reused modal dialog and
 * checks the folders and extension before the run. process00 calls process01, which reads the
 * dialog again, repeats those checks and passes the matching files to convertFiles. convertFile
 * reads each file's points, places them in a RectGridXY that spans their bounding rectangle with
 * the dialog's grid size, and writes that grid through LandXmlWriter. processDialog must have set
 * the dialog field before process00 runs.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.file.xml.LandXmlWriter;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.StringUtil;

/**
 * CSVからLandXML(grid)
 *
 */
public class CSVCsvToLandXmlGrid0Action
    extends WelraTroAction {
  /**
   * Required because WelraTroAction is Serializable; bump it only on an incompatible field change.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Used as the action name, the dialog title and the license confirmation title.
   */
  private static final String MENU_NAME = "CSVからLandXML(grid)";

  /** このメニューのダイアログ */
  private CSVCsvToLandXmlGrid0Dialog csvCsvToLandXmlGrid0Dialog;

  /**
   * コンストラクタ
   * @param hasLicense ライセンスがある
   * @param appMediator アプリロケータ
   */
  public CSVCsvToLandXmlGrid0Action(final boolean hasLicense, final AppMediator appMediator) {
    // The license flag and mediator are kept in fields that processDialog and convertFile read
    // later.
    super(MENU_NAME, appMediator);
    this.hasLicense = hasLicense;
    this.appMediator = appMediator;
  }

  /**
   * 実行本体
   */
  @Override
  public boolean processDialog() {
    // Without a license the user must accept that some grids will not be saved; declining cancels
    // before the dialog opens.
    if (!hasLicense) {
      if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のグリッドが保存されません")) {
        return false;
      }
    }

    // ダイアログ
    final LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is created, packed and centred only on the first run; later runs only
    // re-initialize it, keeping its size and position.
    if (this.csvCsvToLandXmlGrid0Dialog == null) {
      this.csvCsvToLandXmlGrid0Dialog = new CSVCsvToLandXmlGrid0Dialog(MENU_NAME, appMediator);
      this.csvCsvToLandXmlGrid0Dialog.initialize();
      this.csvCsvToLandXmlGrid0Dialog.pack();
      this.csvCsvToLandXmlGrid0Dialog.setLocationToCenter(landFrame);
    }
    else {
      this.csvCsvToLandXmlGrid0Dialog.initialize();
    }
    // The dialog is modal, so this call returns only after the user closes it, and isOK reflects
    // that choice.
    this.csvCsvToLandXmlGrid0Dialog.setVisible(true);// modal
    if (!this.csvCsvToLandXmlGrid0Dialog.isOK()) {
      return false;
    }
    appMediator.popReportPanel();
    appMediator.messageToStatusbar(null);

    // A missing or empty input path, a nonexistent path, or a path that is not a folder each show
    // a warning and return false.
    final String openCsv = this.csvCsvToLandXmlGrid0Dialog.getOpenCsv();
    if (openCsv == null || openCsv.length() == 0) {
      appMediator.showWarningDialog("入力フォルダが指定されていません");
      return false;
    }

    final File openFolder = new File(openCsv);
    if (!openFolder.exists()) {
      appMediator.showWarningDialog("フォルダ[" + openCsv + "]がありません");
      return false;
    }
    if (!openFolder.isDirectory()) {
      appMediator.showWarningDialog("フォルダ[" + openCsv + "]はフォルダではありません");
      return false;
    }

    // listFiles gives null on an I/O error; that case and an empty folder are both treated as
    // having no files.
    final File[] files = openFolder.listFiles();
    if (files == null || files.length == 0) {
      appMediator.showWarningDialog("フォルダ[" + openCsv + "]にファイルがありません");
      return false;
    }

    final String saveXml = this.csvCsvToLandXmlGrid0Dialog.getSaveXml();
    if (saveXml == null || saveXml.length() == 0) {
      appMediator.showWarningDialog("出力フォルダが指定されていません");
      return false;
    }

    final File saveFolder = new File(saveXml);
    if (!saveFolder.exists()) {
      appMediator.showWarningDialog("フォルダ[" + saveXml + "]がありません");
      return false;
    }
    if (!saveFolder.isDirectory()) {
      appMediator.showWarningDialog("フォルダ[" + saveXml + "]はフォルダではありません");
      return false;
    }

    // The checks run in the order csv, txt, dat, sim, and each true check overwrites ext. If
    // isFormatDat alone is true, only .dat files are used.
    String ext = "csv";
    if (this.csvCsvToLandXmlGrid0Dialog.isFormatCsv()) {
      ext = "csv";
    }
    if (this.csvCsvToLandXmlGrid0Dialog.isFormatTxt()) {
      ext = "txt";
    }
    if (this.csvCsvToLandXmlGrid0Dialog.isFormatDat()) {
      ext = "dat";
    }
    if (this.csvCsvToLandXmlGrid0Dialog.isFormatSim()) {
      ext = "sim";
    }

    // Only names with the selected extension are kept; if none match, the action is cancelled with
    // a warning naming the extension.
    final ArrayList<File> filelist = new ArrayList<File>(files.length);
    for (int i = 0; i < files.length; i++) {
      final String inputFileName = files[i].getName();
      if (StringUtil.isSameExtension(inputFileName, ext)) {
        filelist.add(files[i]);
      }
    }
    if (filelist.isEmpty()) {
      appMediator.showWarningDialog("フォルダ[" + openCsv + "]には拡張子" + ext + "のファイルがありません");
      return false;
    }

    final Object[] arr = filelist.toArray();
    final File[] csvs = new File[arr.length];
    System.arraycopy(arr, 0, csvs, 0, arr.length);

    // A true result lets the run proceed; the paths are read and checked again in process01.
    return true;
  }

  /**
   * 実行本体
   * @param checkInfo チェック情報
   * @param otherCheckInfo 距離判定用チェック情報
   * @param aoi 範囲
   */
  @Override
  public boolean process00(final CheckInfo checkInfo, final CheckInfo otherCheckInfo, final Rect3d aoi) {
    // Returns true even when process01 stopped early, since process01 reports problems only
    // through warnings.
    process01(checkInfo, otherCheckInfo, aoi);
    return true;
  }

  /**
   * ファイル入出力。
   * @param checkInfo チェック情報
   * @param otherCheckInfo 距離判定用チェック情報
   * @param aoi 範囲
   */
  public void process01(final CheckInfo checkInfo, final CheckInfo otherCheckInfo, final Rect3d aoi) {
    // The same checks are repeated here on the dialog's current values, because no file list is
    // carried over from processDialog.
    final String openCsv = this.csvCsvToLandXmlGrid0Dialog.getOpenCsv();
    if (openCsv == null || openCsv.length() == 0) {
      appMediator.showWarningDialog("入力フォルダが指定されていません");
      return;
    }

    final File openFolder = new File(openCsv);
    if (!openFolder.exists()) {
      appMediator.showWarningDialog("フォルダ[" + openCsv + "]がありません");
      return;
    }
    if (!openFolder.isDirectory()) {
      appMediator.showWarningDialog("フォルダ[" + openCsv + "]はフォルダではありません");
      return;
    }

    final File[] files = openFolder.listFiles();
    if (files == null || files.length == 0) {
      appMediator.showWarningDialog("フォルダ[" + openCsv + "]にファイルがありません");
      return;
    }

    final String saveXml = this.csvCsvToLandXmlGrid0Dialog.getSaveXml();
    if (saveXml == null || saveXml.length() == 0) {
      appMediator.showWarningDialog("出力フォルダが指定されていません");
      return;
    }

    final File saveFolder = new File(saveXml);
    if (!saveFolder.exists()) {
      appMediator.showWarningDialog("フォルダ[" + saveXml + "]がありません");
      return;
    }
    if (!saveFolder.isDirectory()) {
      appMediator.showWarningDialog("フォルダ[" + saveXml + "]はフォルダではありません");
      return;
    }

    String ext = "csv";
    if (this.csvCsvToLandXmlGrid0Dialog.isFormatCsv()) {
      ext = "csv";
    }
    if (this.csvCsvToLandXmlGrid0Dialog.isFormatTxt()) {
      ext = "txt";
    }
    if (this.csvCsvToLandXmlGrid0Dialog.isFormatDat()) {
      ext = "dat";
    }
    if (this.csvCsvToLandXmlGrid0Dialog.isFormatSim()) {
      ext = "sim";
    }
    final ArrayList<File> filelist = new ArrayList<File>(files.length);
    for (int i = 0; i < files.length; i++) {
      final String inputFileName = files[i].getName();
      if (StringUtil.isSameExtension(inputFileName, ext)) {
        filelist.add(files[i]);
      }
    }
    if (filelist.isEmpty()) {
      appMediator.showWarningDialog("フォルダ[" + openCsv + "]には拡張子" + ext + "のファイルがありません");
      return;
    }

    final Object[] arr = filelist.toArray();
    final File[] csvs = new File[arr.length];
    System.arraycopy(arr, 0, csvs, 0, arr.length);

    // Converts the files in the order listFiles returned them.
    convertFiles(csvs, saveFolder, checkInfo);
    return;
  }

  /**
   * ファイル入出力
   * @param csvs csvファイル
   * @param saveFolder 出力先フォルダ
   * @param checkInfo チェック情報
   */
  private void convertFiles(final File[] csvs, final File saveFolder, final CheckInfo checkInfo) {
    for (int i = 0; i < csvs.length; i++) {
      // The output name is the input body name plus ".xml". For example, "area.sim" becomes
      // "area.xml" in the output folder.
      final String body = StringUtil.getBodyName(csvs[i].getName());
      final File landXml = new File(saveFolder, body + ".xml");

      convertFile(csvs[i], landXml, checkInfo);
    }
    return;
  }

  /**
   * ファイル入出力
   * @param csv csvファイル
   * @param landXml landxmlファイル
   * @param checkInfo チェック情報
   */
  private void convertFile(final File csv, final File landXml, final CheckInfo checkInfo) {
    // Records the file being read in measureString0 before reading starts.
    this.measureString0 = "リード " + csv.getAbsolutePath();

    final int xColumn = this.csvCsvToLandXmlGrid0Dialog.getColumnIndexX();
    final int yColumn = this.csvCsvToLandXmlGrid0Dialog.getColumnIndexY();
    final int zColumn = this.csvCsvToLandXmlGrid0Dialog.getColumnIndexZ();
    // The one grid size value is used both as the reader's delNear distance and as the mesh size.
    final double gridSize = this.csvCsvToLandXmlGrid0Dialog.getGridSize();

    // リード
    final boolean delAll = true;
    final double delNear = gridSize;
    final int delStart = this.csvCsvToLandXmlGrid0Dialog.hasHeader() ? 1 : 0;
    // Where the CgPoint variant passes 0.0, this call passes gridSize as delNear, with delAll
    // true. A null result ends this file's conversion without writing output.
    final Point3s[] points = TXTReadPointUtil.readPointFile0(csv, xColumn, yColumn, zColumn, delAll, delNear, delStart, this, landReport);
    if (points == null) {
      return;
    }

    // The grid bounds come from the X and Y extent of the points that were read. For example,
    // points from (10, 20) to (110, 70) give minX 10, minY 20, maxX 110, maxY 70.
    final Rect2d aoi = new Rect2d();
    aoi.expand(points);

    final double meshSize = gridSize;
    // The grid spans exactly the points' bounding rectangle, with cells of meshSize.
    final RectGridXY grid = new RectGridXY(aoi.minX, aoi.minY, aoi.maxX, aoi.maxY, meshSize, true);
    // Every point that was read is added to the grid with its X, Y and Z, passing null as the last
    // argument.
    for (int i = 0; i < points.length; i++) {
      final Point3s p = points[i];
      grid.addPoint(p.x, p.y, p.z, null);
    }

    // The grid fills the second slot while the point slot and the remaining data slots are null;
    // the license flag and the dialog's schema version, date, time and surface name are passed to
    // the writer.
    LandXmlWriter.writeLandXml(
        null,
        grid,
        null,
        null,
        null,
        this.csvCsvToLandXmlGrid0Dialog.getSchemaVersion(),
        this.csvCsvToLandXmlGrid0Dialog.getStringDate(),
        this.csvCsvToLandXmlGrid0Dialog.getStringTime(),
        this.csvCsvToLandXmlGrid0Dialog.getSurfaceName(),
        this.hasLicense, landXml, landReport);
    return;
  }

}
