/*
 * Saves the current 3D view matrices and reference point to a comma-separated file, or reads such
 * a file back and applies it; the menu name given at construction picks which. actionPerformed
 * checks preconditions, shows a lazily created file chooser on the calling thread and hands the
 * chosen file to a new thread, where process0 wraps the work in wait cursor, report and status
 * messages. The file holds a header line (id, version), six matrix rows and one reference point
 * row, and processOpen0 checks this layout before changing any state. processInit reuses the
 * reading path for a file given by name.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVData;
import ixdefen.file.gc3.GC3FileFilter;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 視線視点情報をファイルから読み込み、また、保存する。
 * 
 */
public class MatrixInfoAction extends AbstractAction {
  private static final long serialVersionUID = 1L;

  final static String MENU_NAME_SAVE = "視線情報保存";

  final static String MENU_NAME_OPEN = "視線情報開く";

  private static final String EXTENSION = "gc3";

  /**
   * Header id and version are written as the first line and must match exactly when reading.
   */
  private static final String HEADER_ID = "WelraTro3D-eye";

  private static final String HEADER_VERSION = "1";

  /**
   * Compared with MENU_NAME_SAVE to choose saving; any other value, including the empty name used
   * by processInit, means opening.
   */
  private String menuName;

  /**
   * Created on first use and kept, so the directory, filter and accessory persist between
   * invocations.
   */
  private JFileChooser jFileChooser;

  private AppMediator appMediator;

  /**
   * コンストラクタ
   * 
   * @param menuName 操作
   */
  public MatrixInfoAction(String menuName,
      AppMediator appMediator) {
    super(menuName + "...");
    this.menuName = menuName;
    this.appMediator = appMediator;
  }

  /*
   * (非 Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // A menu invocation carries no drag-and-drop file.
    actionPerformed((DragAndDropInfo) null);
  }

  /**
   * 視線情報ファイルを選択し、保存または読み込みを行う。
   * 
   * @param dragAndDropInfo ＤＡＤのファイル情報またはnull
   */
  public void actionPerformed(DragAndDropInfo dragAndDropInfo) {
    if (appMediator.getTrunkScene() == null) {
      appMediator.showWarningDialog( // GUI
          menuName, "３次元表示情報がありません");
      return;
    }
    int panelIndex = appMediator.getPanelIndex(-1);
    // Only saving needs a reference point, because processSave1 writes it without a null check.
    if (appMediator.getReferencePoint(panelIndex) == null
        && menuName.compareTo(MENU_NAME_SAVE) == 0) {
      appMediator.showWarningDialog( // GUI
          menuName, "参照点が設定されていません");
      return;
    }
    if (jFileChooser == null) {
      jFileChooser = new JFileChooser();
      // The open title advertises batch-open support; the save title is just the menu name.
      if (menuName.compareTo(MENU_NAME_OPEN) == 0) {
        jFileChooser.setDialogTitle(menuName
            + " --- 「開く バッチ処理(複数メニュー指定)」対応");
      } else {
        jFileChooser.setDialogTitle(menuName);
      }
      appMediator.updateCurrentDirectory(jFileChooser, 55);
      jFileChooser.setFileFilter(new GC3FileFilter());
      MatrixInfoPanel matrixInfoPanel = new MatrixInfoPanel();
      jFileChooser.setAccessory(matrixInfoPanel);
    }
    // A dropped file preselects its directory and the first file, but the dialog is still shown
    // for confirmation.
    if (dragAndDropInfo != null) { // ＤＡＤのファイル情報
      File[] files = dragAndDropInfo.getSelectedFile();
      if (files != null && files.length > 0) {
        jFileChooser.setCurrentDirectory(files[0].getParentFile());
        jFileChooser.setSelectedFile(files[0]);
      }
    }
    LandFrame landFrame = appMediator.getLandFrame();
    int status;
    if (menuName.compareTo(MENU_NAME_SAVE) == 0) {
      status = jFileChooser.showSaveDialog(landFrame);
    } else {
      status = jFileChooser.showOpenDialog(landFrame);
    }
    // Cancel, close or error all leave without starting any work.
    if (status != JFileChooser.APPROVE_OPTION) { // キャンセル時
      return;
    }
    File file = jFileChooser.getSelectedFile();
    if (file == null) {
      return;
    }
    // The chosen directory is recorded before the background work starts.
    appMediator.setDirectory(file, 55, EXTENSION);
    spawn(file);
  }

  /**
   * 別スレッドで処理開始を行う。
   * 
   * @param file オープンファイル
   */
  private void spawn(final File file) {
    Runnable runnable = new Runnable() {
      public void run() {
        process0(file);
      }
    };
    // Nothing waits for this thread, so actionPerformed returns right after starting it.
    new Thread(runnable).start();
  }

  /**
   * 別スレッドで呼び出される。
   * 
   * @param file オープンファイル
   */
  public void process0(File file) {
    Performance performance = new Performance();
    LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.SEPARATOR, performance
        .getMemoryInformation(false));
    landReport.report(Reportable.REPORT, menuName + "開始...");
    LandStatusBar landStatusBar = appMediator.getLandStatusBar();
    landStatusBar.message(menuName + "...");
    LandFrame landFrame = appMediator.getLandFrame();
    Cursor cursor1 = landFrame.getCursor();
    // The previous cursor is kept so that finally can restore it.
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try {
      process1(file);
    } catch (OutOfMemoryError e) {
      // On out-of-memory or any other exception the method returns, but the finally block still
      // restores the cursor and writes the closing report lines.
      System.gc();
      landReport.report(Reportable.WARNING, "メモリ不足でファイル読み"
          + "込み処理を中断しました");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
      return;
    } catch (Exception e) {
      e.printStackTrace();
      return;
    } finally { // 共通終了処理
      landFrame.setCursor(cursor1);
      landReport.report(Reportable.REPORT, menuName + "終了");
      landStatusBar.message(menuName + "終了");
      performance.report(landReport);
      landReport.report(Reportable.SEPARATOR, performance
          .getMemoryInformation(true));
      appMediator.showReportLastRow(); // GUI
    }
  }

  /**
   * メニュー別の処理開始を行う（別スレッド）。
   * 
   * @param file 選択ファイル
   */
  private void process1(File file) {
    appMediator.getLandReport();
    if (menuName.compareTo(MENU_NAME_SAVE) == 0) {
      processSave0(file);
    } else { // ファイル開く
      processOpen0(file);
    }
  }

  /**
   * 視線情報を保存する。
   * 
   * @param file 選択ファイル
   */
  private void processSave0(File file) {
    LandReport landReport = appMediator.getLandReport();
    // The output name is built from the chosen path and EXTENSION by StringUtil.appendExtension.
    String outFileName = StringUtil.appendExtension(file.getAbsolutePath(),
        EXTENSION, true);
    FileOutputStream fileOutputStream;
    try {
      fileOutputStream = new FileOutputStream(outFileName);
      BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
          fileOutputStream);
      PrintStream printStream = new PrintStream(bufferedOutputStream);
      processSave1(printStream);
      // Closing the PrintStream flushes the buffer and closes the underlying file stream.
      printStream.close();
      landReport.reportSave((new File(outFileName)));
    } catch (FileNotFoundException e) {
      // A file that cannot be opened for writing is only reported as a warning; nothing reaches
      // process0.
      landReport.report(Reportable.WARNING, "ファイル[" + outFileName
          + "]は別プロセスが使用していて保存できません");
    }
  }

  /**
   * 視線情報を保存する。
   * 
   * @param out PrintStream
   */
  private void processSave1(PrintStream out) {
    // The header goes first, so an early return below leaves a file with just that line, which the
    // reader rejects for having fewer than 8 rows.
    out.println(HEADER_ID + "," + HEADER_VERSION);
    double[][] matrix =  appMediator.getTrunkScene().getMatrix();
    if (matrix == null) {
      ErrorLog.println("MatrixInfoAction::processSave1 null matrix");
      return;
    }
    // Exactly six rows are required; each is written as its values joined by commas without a
    // trailing comma, so {1.0, 0.0} becomes "1.0,0.0".
    if (matrix.length != 6) {
      ErrorLog.println("MatrixInfoAction::processSave1 matrix.length="
          + matrix.length);
      return;
    }
    for (int i = 0; i < matrix.length; i++) {
      double[] a = matrix[i];
      for (int j = 0; j < a.length; j++) {
        out.print(a[j]);
        if (j < a.length - 1) {
          out.print(",");
        }
      }
      out.println();
    }
    int panelIndex = appMediator.getPanelIndex(-1);
    Point3d point3d = appMediator.getReferencePoint(panelIndex);
    // Last line: reference point as x,y,z.
    out.println(point3d.x + "," + point3d.y + "," + point3d.z);
  }

  /**
   * 視線情報を読み込み、適用する。
   * 
   * @param file 読み込むファイル
   * @return 適用できた場合true
   */
  boolean processOpen0(File file) {
    LandReport landReport = appMediator.getLandReport();
    int panelIndex = appMediator.getPanelIndex(-1);
    TrunkScene trunkScene = appMediator.getTrunkScene();
    CSVData csvData = new CSVData();
    if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), landReport)) {
      return false;
    }
    String path = file.getAbsolutePath();
    int nRow = csvData.getRowCount();
    // 8 rows = 1 header row + 6 matrix rows + 1 reference point row.
    if (nRow < 8) {
      landReport.report(Reportable.WARNING, path + "には" + nRow + "行しか"
          + "ありません");
      return false;
    }
    int nColumn = csvData.getColumnCount(0);
    if (nColumn < 2) {
      landReport.report(Reportable.WARNING, path + "の１行目には" + nColumn
          + "列しかありません");
      return false;
    }
    String header = csvData.getString(0, 0);
    if (header == null || header.compareTo(HEADER_ID) != 0) {
      landReport.report(Reportable.WARNING, path + "はGeoCoach3Dシリーズ"
          + "の視線情報ファイルではありません");
      return false;
    }
    String version = csvData.getString(0, 1);
    if (version == null || version.compareTo(HEADER_VERSION) != 0) {
      landReport.report(Reportable.WARNING, path + "は未サポートのバージョ" + "ンです");
      return false;
    }
    // Rows 1 to 6 fill matrix[0] to matrix[5]; each needs at least 16 columns and only the first
    // 16 are read, so extra values are ignored.
    double[][] matrix = new double[6][];
    int iRow = 1; // ヘッダー行無視
    for (int i = 0; i < matrix.length; i++) {
      int nc = csvData.getColumnCount(iRow);
      if (nc < 16) {
        landReport.report(Reportable.WARNING, path + "の" + (iRow + 1)
            + "行目には" + nc + "列しかありません");
        return false;
      }
      matrix[i] = new double[16];
      for (int j = 0; j < 16; j++) {
        String str = csvData.getString(iRow, j);
        matrix[i][j] = StringUtil.parseDouble(str);
      }
      iRow++;
    }
    // After the loop iRow is 7, the reference point row; its three columns are read without a
    // column count check.
    Point3d refPoint = new Point3d();
    refPoint.x = StringUtil.parseDouble(csvData.getString(iRow, 0));
    refPoint.y = StringUtil.parseDouble(csvData.getString(iRow, 1));
    refPoint.z = StringUtil.parseDouble(csvData.getString(iRow, 2));
    // 以下、視線情報の適用
    trunkScene.setMatrix(matrix); // 保存された視線情報に移行
    // Scale and elevation are read back from the scene after setMatrix, so the mediator's zoom and
    // elevation settings follow the restored matrices.
    double zoomScale = trunkScene.getScale(); // 表示スケール補正
    appMediator.setZoomScale(zoomScale,
        4, panelIndex);
    double eyeScale = trunkScene.getElevationScale(); // 立体スケール補正
    appMediator.setElevationScale(eyeScale, panelIndex, false);
    appMediator.updateRefCoord(refPoint,
        7, panelIndex);
    landReport.reportOpen(file, "視線情報を適用しました");
    return true;
  }

  /**
   * 指定ファイルから視線情報を読み込む。
   */
  public static final boolean processInit(String nameMatrix,
      AppMediator appMediator) {
    // Missing or non-file paths show a warning; a wrong extension returns false without a message.
    File file = new File(nameMatrix);
    if (!file.exists()) {
      appMediator.showWarningDialog("ファイル" + "「"
          + file.getAbsolutePath() + "」"
          + "がありません");
      return false;
    }
    if (!file.isFile()) {
      appMediator.showWarningDialog("ファイル" + "「"
          + file.getAbsolutePath() + "」"
          + "はファイルではありません");
      return false;
    }
    if (!StringUtil.isSameExtension(nameMatrix, EXTENSION)) {
      return false;
    }
    // The empty menu name selects the open path, and the file is read on the calling thread,
    // unlike the spawn path.
    MatrixInfoAction matrixInfoAction = new MatrixInfoAction("",
        appMediator);
    return matrixInfoAction.processOpen0(file);
  }
}
