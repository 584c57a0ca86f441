/*
 * Opens one or more VRML (.wrl) files as TIN surfaces and adds each one to the scene.
 * processDialog shows a multi-select file chooser with a TINOpenWrl0Panel accessory; on approval
 * it saves the panel's settings and the chosen folder. processDialogForBatch builds the same
 * chooser and panel without showing them, loading settings from a given file. process00 then walks
 * the chooser's selection and keeps only the .wrl files. For each file it reads triangles using
 * the coordinate and winding options from the panel, then appends the resulting tile to the scene
 * graph. The chooser and panel are created once and used by both the dialog and processing steps,
 * so one of the two dialog methods must run before process00.
 */
package ixdefen.main.tin;

import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.wrl.TINWrlReader2;
import ixdefen.file.wrl.WRLFileFilter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.LastFolder;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

/**
 * WRL [ファイルの複数選択を許可]用
 */
public class TINOpenWrl0Action extends WelraTroAction {

  private static final long serialVersionUID = 1L;

  /**
   * These four names are the only ones getLastFolderID maps to separate IDs, so each menu reads
   * and writes its own last-folder entry.
   */
  public static final String MENU_NAME_0 = "開く TIN(.wrl)";
  public static final String MENU_NAME_1 = "開く TIN(.wrl) 1";
  public static final String MENU_NAME_2 = "開く TIN(.wrl) 2";
  public static final String MENU_NAME_3 = "開く TIN(.wrl) 3";
  private static final String FILE_EXTENSION = "wrl";

  /**
   * Created on first use by createFileChooser and then kept; process02 reads the selection from it
   * after the dialog has closed.
   */
  private JFileChooser jFileChooser; 
  private TINOpenWrl0Panel tinOpenWrl0Panel;

  /**
   * コンストラクタ
   * @param menuName
   * @param appMediator
   */
  public TINOpenWrl0Action(String menuName, AppMediator appMediator) {
    super(menuName, appMediator);
  }

  /**
   * ライセンスチェック用（現在は何もしない）
   */
  private void processCheckLicense() {
  }

  /**
   * init
   */
  @Override
  public boolean processDialog() {
    return processDialog(null);
  }

  /**
   * 実体
   * @return
   */
  @Override
  public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
    
    //
    // ライセンスチェックする場合
    //
    processCheckLicense();
    
    //ファイル選択ダイアログの生成
    createFileChooser(null);

    //Drag&Drop 状態なら選択状態を復元
    if (dragAndDropInfo != null) {
      // A drop preselects the dropped files and opens the chooser in the first file's parent
      // folder; a null or empty array leaves the chooser's current folder as it was.
      File[] files = dragAndDropInfo.getSelectedFile();
      if (files != null && files.length > 0) {
        jFileChooser.setCurrentDirectory(files[0].getParentFile());
        jFileChooser.setSelectedFiles(files);
      }
    }

    //ファイル選択
    LandFrame landFrame = appMediator.getLandFrame();
    int result = jFileChooser.showOpenDialog(landFrame);
    // Cancel, close or error all return false, so no reading takes place.
    if (result != JFileChooser.APPROVE_OPTION) {
      return false;
    }

    File selectedFile = jFileChooser.getSelectedFile();
    if (selectedFile == null) {
      return false;
    }

    // Settings are written only on approval, so a cancelled dialog returns before anything is
    // saved.
    tinOpenWrl0Panel.updateIni(false, null); //設定を保存
    // The folder is recorded under this menu's own ID, the same ID createFileChooser uses to
    // choose the starting folder.
    LastFolder.setFolderName(selectedFile, getLastFolderID(), "wrl"); //拡張子

    return true;
  }

  /**
   * バッチ処理用
   */
  public void processDialogForBatch(File applyFile, Reportable reportable) {

    //
    // ライセンスチェックする場合
    //
    processCheckLicense();
    
    //ファイル選択中画面を作らず、擬似的にjFileChooser＋tinOpenPanelを生成
    createFileChooser(applyFile);
    
    //Panelの押下時と同じ処理
    tinOpenWrl0Panel.updateEnabled();

    return;
  }

  /**
   * JFileChooser、Panelを生成
   * 
   * @param applyFile
   */
  private void createFileChooser(File applyFile) {
    
    // The chooser and panel are built only on the first call, so applyFile takes effect only then;
    // later calls, including batch calls with a different file, reuse the existing chooser and
    // panel with their current settings.
    if (jFileChooser == null) {

      //
      // ファイル選択の生成
      //
      jFileChooser = new JFileChooser();
      String title = menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応";
      jFileChooser.setDialogTitle(title);
      // Directories can be selected too; process02 passes the whole selection to
      // FileFileUtil.listupFileWithExtension0 to pick out the .wrl files.
      jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      jFileChooser.setMultiSelectionEnabled(true);
      jFileChooser.setFileFilter(new WRLFileFilter()); //拡張子

      int fileID = getLastFolderID();
      LastFolder.updateCurrentDirectory(jFileChooser, fileID);

      //
      // Panelの生成
      //
      String className = Util.getClassName();
      // The panel constructor loads saved settings into its controls, from applyFile when it is
      // given and otherwise from the default store.
      tinOpenWrl0Panel = new TINOpenWrl0Panel(
        menuName,
        className,
        applyFile,
        jFileChooser,
        appMediator);
      // On a tablet the panel is wrapped in AccessoryPanelForTablet instead of being set directly
      // as the accessory.
      if (RunEnvironment.isTablet()) {
        jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, tinOpenWrl0Panel));
      } else {
        jFileChooser.setAccessory(tinOpenWrl0Panel);
      }

      tinOpenWrl0Panel.initialize();
    }
  }

  /**
   * 前フォルダ名、カレントの読み書き
   * @return
   */
  private int getLastFolderID() {
    // Maps MENU_NAME_0 through MENU_NAME_3 to 920 through 923 in order; any other name is logged
    // and falls back to 920, sharing MENU_NAME_0's entry.
    if (menuName.compareTo(MENU_NAME_0) == 0) {
      return 920;
    }
    if (menuName.compareTo(MENU_NAME_1) == 0) {
      return 921;
    }
    if (menuName.compareTo(MENU_NAME_2) == 0) {
      return 922;
    }
    if (menuName.compareTo(MENU_NAME_3) == 0) {
      return 923;
    }
    ErrorLog.println("TINOpenWrl0Action::getLastFolderID unknown");
    return 920;
  }

  /**
   * 実体
   */
  @Override
  public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo20, Rect3d windowClip) {
    // Always returns true, however many files were read; the count goes to the report instead.
    process01(checkInfo, checkInfo20, windowClip);
    return true;
  }

  
  private void process01(CheckInfo checkInfo, CheckInfo checkInfo20, Rect3d windowClip) {
    process02();
  }

  /**
   * ファイル群毎のループ
   */
  private void process02() {
    //
    // ファイル群から対象ファイルの抽出
    //
    File[] fileWRL = FileFileUtil.listupFileWithExtension0(jFileChooser.getSelectedFiles(), FILE_EXTENSION);
    // A null result ends processing without any report line.
    if (fileWRL == null) {
      return;
    }

    //
    // ファイル毎のループ
    //
    int countRead = 0;

    // The inherited measure fields are updated before each file; for example, with 3 files the
    // second pass sets the current index to 1 and the text to "2 / 3 " plus the file name.
    measureCountAll = fileWRL.length;
    for (int i = 0; i < fileWRL.length; i++) {
      measureCountCurrent = i;
      measureString0 = (i + 1) + " / " + fileWRL.length + " " + fileWRL[i].getName();

      boolean rc = process03(fileWRL[i]);
      if (rc) {
        countRead++;
      }
      // Cancellation is checked only after a file finishes, so that file is still added; returning
      // here also skips the final count report.
      if (measureCanceled) {
        return;
      }
      appMediator.showReportLastRow();
    }

    // countRead includes only files for which process03 returned true, meaning the read succeeded
    // and found at least one triangle.
    landReport.report(Reportable.REPORT, "リードしたファイル数 = " + countRead);
  }

  /**
   * ファイル毎の処理
   * @param fileWRL
   * @return
   */
  private boolean process03(File fileWRL) {

    //
    // パネル入力から各要素について処理
    //
    int coordMode = 2;
    // The panel choice becomes the reader's mode: rotate gives 0, south-north reverse gives 1, and
    // the remaining math option gives 2.
    if (tinOpenWrl0Panel.isCoordRotate()) {
      coordMode = 0;
    } else if (tinOpenWrl0Panel.isCoordReverse()) {
      coordMode = 1;
    } else {
      coordMode = 2;
    }

    // True when the counterclockwise point order is selected in the panel.
    boolean isTimeCounterClockWize = false;
    if (tinOpenWrl0Panel.isRotationCounterClockwize()) {
      isTimeCounterClockWize = true;
    } else {
      isTimeCounterClockWize = false;
    }

    //
    // 各ポリゴンについて座標を読み込む
    //
    TINWrlReader2 tinWrlReader = new TINWrlReader2();

    //進捗表示のMonitor、ファイル毎に生成
    Monitor monitor0 = null;

    LandFrame landFrame = appMediator.getLandFrame();
    // A Monitor is built around each file's reader only when a frame exists; without a frame,
    // reading runs with no Monitor.
    if (landFrame != null) {
      monitor0 = new Monitor(tinWrlReader, fileWRL.getName());
      monitor0.spawn(landFrame);
    }

    boolean rc = tinWrlReader.readWrlFile(fileWRL.getAbsolutePath(), coordMode, isTimeCounterClockWize, landReport);
    // A failed read returns false with no warning added here; landReport is passed to the reader.
    if (!rc) {
      return false;
    }
    
    //個数なければreturn
    if (tinWrlReader.getCount() <= 0) {
      // A file with no triangles counts as not read and adds a warning line.
      landReport.report(Reportable.WARNING, fileWRL.getAbsolutePath() + " 三角ポリゴンがありません");
      return false;
    }

    TriPointTile triPointTile = tinWrlReader.createTriPointTile();
    // The texture flags and offset come from the panel; for example, the default offset button
    // gives -0.1.
    TINOpenUtil.appendToSceneGraph(
      0,
      true,
      true,
      tinOpenWrl0Panel.isTextureMap(),
      tinOpenWrl0Panel.isTextureHigh(),
      tinOpenWrl0Panel.getOffsetMeter(),
      true,
      fileWRL,
      triPointTile,
      appMediator);

    return true;
  }
}
