/*
 * Implements the Swing action behind the four DM save and convert menu items. The menu name picks
 * a convert mode. actionPerformed works out the license state and shows a reused file chooser with
 * a mode-specific options panel, then hands an approved choice to a new thread. On that thread
 * process0 wraps the work with the wait cursor, status bar and report output. process1 either
 * writes one file or splits the sheet into four quadrant files, and process2 reorders the data and
 * writes each file through DMWriter. The chooser and panels are built once per action, and their
 * settings are read later by the worker thread.
 */
package ixdefen.main.dm;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFFileFilter;
import ixdefen.file.dm.DMFileFilter;
import ixdefen.file.dm.DMSavePanelExtend;
import ixdefen.file.dm.DMSavePanelNormal;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dm.KIHFileFilter;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

public class DMWriteAction extends AbstractAction {
  private static final long serialVersionUID = 1L;

  public static final String MENU_NAME_NORMAL_NORMAL   = "保存 DM";
  public static final String MENU_NAME_EXTEND_EXTEND   = "保存 拡張DM";
  public static final String MENU_NAME_EXTEND_NORMAL   = "コンバート DM";
  public static final String MENU_NAME_NORMAL_EXTEND   = "コンバート 拡張DM";

  private String            menuName;
  /**
   * Fixed in the constructor at 0 to 3. It chooses which save panel is built and is passed to
   * DMWriter.writeDmFile.
   */
  private int               convertMode;
  private DMData            dmDataTarget;
  private DMMediator        dmMediator;
  private AppMediator       appMediator;

  /**
   * Holds the last approved file; the worker methods use their own parameter instead.
   */
  private File              selectedFile;
  /**
   * Null until the first actionPerformed, then reused, so the directory, filter and panel settings
   * carry over between saves.
   */
  private JFileChooser      fileChooser;
  /**
   * At most one of the two panels is ever non-null for an action, because the chooser is built
   * once for a fixed mode. Later code tests which one is non-null to decide the backup and writer
   * options.
   */
  private DMSavePanelNormal dmSavePanelNormal;
  private DMSavePanelExtend dmSavePanelExtend;

  public DMWriteAction(
    String      menuName, 
    DMData      dmDataTarget, 
    DMMediator  dmMediator,
    AppMediator appMediator) {
    
    super(menuName + "...");
    this.menuName      = menuName;
    this.dmDataTarget  = dmDataTarget;
    this.dmMediator    = dmMediator;
    this.appMediator   = appMediator;

    // compareTo returns 0 only for identical strings. Note that NORMAL_EXTEND maps to 2 and
    // EXTEND_NORMAL to 3. Modes 0 and 3 later get the normal panel, and 1 and 2 the extended
    // panel.
    if      (menuName.compareTo(MENU_NAME_NORMAL_NORMAL)   == 0) convertMode = 0;
    else if (menuName.compareTo(MENU_NAME_EXTEND_EXTEND)   == 0) convertMode = 1;
    else if (menuName.compareTo(MENU_NAME_NORMAL_EXTEND)   == 0) convertMode = 2;
    else if (menuName.compareTo(MENU_NAME_EXTEND_NORMAL)   == 0) convertMode = 3;
    else {
      // An unknown name is only logged, and the action then behaves as the MENU_NAME_NORMAL_NORMAL
      // action.
      ErrorLog.println("DMWriteAction::DMWriteAction menuName=[" + menuName + "]");
      convertMode = 0; // Default（エラー回避用）
    }

  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Recomputed on every call and passed down to writeDmFile. The warnings below show before the
    // chooser opens, so they appear even if the user then cancels.
    boolean license80 = false;
    
    switch (AppOpt.getOptKeyType()) {
    // Key type 51 skips every license check, leaving license80 false.
    case 51:
      break;
      
    // For key type 44, only the OptOpt check decides whether output is reduced.
    case 44 : {
        boolean option;
        
        option = false;
        if (OptOpt.option_c_survey_co_jp_20170809()) option = true;
        if (!option) {
          appMediator.showWarningDialog(menuName, "ライセンスが設定されていないので約80%の要素を出力します");
          license80 = true;
        }
        break;
      }
      
    // For all other key types, either no license or a license flagged by isOptCheck turns on
    // license80.
    default:
      if (!AppOpt.isLicenseOK()) {  // ライセンスの設定なし
        appMediator.showWarningDialog(menuName, "ライセンスが設定されていないので約80%の要素を出力します");
        license80 = true;
      } else {
        if (AppOpt.isOptCheck()) {  // チェック版
          appMediator.showWarningDialog(menuName, "ライセンスはチェック版です。\n評価用として約80%の要素を出力します");
          license80 = true;
        }
      }
      break;
    }

    boolean normalPanelFlag;
    // True only for key types 9 and 11. It reaches only the DMSavePanelNormal constructor, so it
    // matters only on the call that builds the chooser.
    switch (AppOpt.getOptKeyType()) {
    case 9 :
    case 11 :
      normalPanelFlag = true;
      break;
      
    default:
      normalPanelFlag = false;
      break;
    }
    
    // Built only once, so the initial filter and preselected file are set only the first time.
    if (fileChooser == null) {
      switch (convertMode) {
      case 0:
      case 3:
        dmSavePanelNormal = new DMSavePanelNormal(menuName, normalPanelFlag);
        // The normal panel starts from the target data's current record settings, and process2
        // later reads the user's choices back from it.
        dmSavePanelNormal.initialize(
          dmDataTarget.getContourIs3DRecord(),
          dmDataTarget.getPointHasCoordRecord(),    // 点データ座標持ち
          dmDataTarget.getTypicalPointZero(),
          dmDataTarget.getAttributeValueSpace(),
          dmDataTarget.isJspSimaDm());
        
        fileChooser = new JFileChooser();
        fileChooser.setAccessory(dmSavePanelNormal);
        SwingUtil.increaseFileChooserHeight(fileChooser);
        appMediator.updateCurrentDirectory(fileChooser, 0);
    
        if (dmDataTarget.isJspSimaDm()) { // JSP図面単位DM
          fileChooser.setFileFilter(new DMFFileFilter());
        } else {
          // setFileFilter makes its argument the current filter, so in each pair the second call
          // wins. A .kih file ends with KIHFileFilter selected, and every other case, including no
          // open file or no extension, ends with DMFileFilter.
          String fullName = dmDataTarget.getFullName();
          if (fullName != null) { // DMファイルを開いている
            String extName = Util.getFileExtension(fullName);
            if (extName != null) {
              if (extName.compareTo("kih") == 0) {
                fileChooser.setFileFilter(new DMFileFilter());
                fileChooser.setFileFilter(new KIHFileFilter());
              } else {
                fileChooser.setFileFilter(new KIHFileFilter());
                fileChooser.setFileFilter(new DMFileFilter());
              }
            } else { // 拡張子なし
                fileChooser.setFileFilter(new KIHFileFilter());
                fileChooser.setFileFilter(new DMFileFilter());
            }
          } else {
            fileChooser.setFileFilter(new KIHFileFilter());
            fileChooser.setFileFilter(new DMFileFilter());
          }
        }
        break;

      case 1:
      case 2:
        dmSavePanelExtend = new DMSavePanelExtend(menuName);
        dmSavePanelExtend.initialize();
        
        fileChooser = new JFileChooser();
        fileChooser.setAccessory(dmSavePanelExtend);
        SwingUtil.increaseFileChooserHeight(fileChooser);
        appMediator.updateCurrentDirectory(fileChooser, 0);
        // The extended modes offer only DMFileFilter.
        fileChooser.setFileFilter(new DMFileFilter());
        break;
        
      default : 
        ErrorLog.println("DMWriteAction::actionPerformed convertMode=" + convertMode);
        return;
      }
    
      // Preselects the file the mediator reports as open, if any.
      File openFile = dmMediator.getOpenFile();
      if (openFile != null) fileChooser.setSelectedFile(openFile);

    }

    LandFrame landFrame = appMediator.getLandFrame();
    // showSaveDialog blocks until the dialog closes; a cancel is only logged through Chk.
    if (fileChooser.showSaveDialog(landFrame) == JFileChooser.APPROVE_OPTION) {
        selectedFile = fileChooser.getSelectedFile();
        if (selectedFile != null) {
          // Only the panel built for this mode exists, and updateIni(false) is called on it before
          // the save starts.
          if(dmSavePanelNormal != null) dmSavePanelNormal.updateIni(false);
          if(dmSavePanelExtend != null) dmSavePanelExtend.updateIni(false);
          spawn(selectedFile, license80);
        }
    } else Chk.wrt("DMWriteAction::actionPerformed cancelled by user.");
  }
    
  /**
   * Saving runs on a new thread, so this returns right away. The worker gets the chosen file as
   * an argument, so a later save that sets the selectedFile field does not change it.
   */
  private void spawn(File selectedFile, boolean license80) {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        process0(selectedFile, license80);
      }
    };
    Thread thread = new Thread(runnable);
    thread.start();
  }
    
  private void process0(File selectedFile, boolean license80) {
    // Created first so the final memory and performance report covers the whole save.
    Performance performance = new Performance();

    LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
        
    LandStatusBar landStatusBar = appMediator.getLandStatusBar();
    landStatusBar.message(menuName + " " + selectedFile.getName() + "...");
        
    LandFrame landFrame = appMediator.getLandFrame();
    Cursor prevCursor = landFrame.getCursor();
    // Restored in the finally block, whether process1 returns normally, stops at the user's
    // refusal, or throws.
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        
    try {
      process1(selectedFile, license80); // 実処理
    } catch (OutOfMemoryError e) {
      System.gc();
      landReport.report(Reportable.WARNING, "メモリ不足でファイル保存処理を中断しました");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      landFrame.setCursor(prevCursor);
      landStatusBar.message(menuName + " " + selectedFile.getName() + " 終了 (" + 
                                       performance.getMemoryInformation(true) + ")");
      landReport.report(Reportable.SEPARATOR, null);
      performance.report(landReport);
      landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
      appMediator.showReportLastRow();
    }
  }
    
  private void process1(File selectedFile, boolean license80) {
    LandReport landReport = appMediator.getLandReport();
    // Brings the report panel forward before anything is written.
    appMediator.popReportPanel();
        
    LandFrame landFrame = appMediator.getLandFrame();
    // Splitting is offered only through the normal panel, so modes 1 and 2 always write a single
    // file.
    if (dmSavePanelNormal != null && dmSavePanelNormal.isDivide4()) {
      // Declining the confirmation writes nothing.
      if (!appMediator.showConfirmDialog(menuName, "分割して４ファイルを保存します")) return;
            
      Rect2d sheetRect    = dmDataTarget.getSheetRect();
      double sheetRectMinX = sheetRect.minX;
      double sheetRectMinY = sheetRect.minY;
      double sheetRectMaxX = sheetRect.maxX;
      double sheetRectMaxY = sheetRect.maxY;
      // The quadrants meet at the sheet's midpoint. For a sheet from (0,0) to (400,300), the
      // center is (200,150), so NW covers x 0..200 and y 150..300.
      double centerX      = (sheetRect.minX + sheetRect.maxX) / 2.0;
      double centerY      = (sheetRect.minY + sheetRect.maxY) / 2.0;
    
      String fullName     = selectedFile.getAbsolutePath();            
      String body         = StringUtil.getBodyName(fullName);
      String extension    = StringUtil.getFileExtension(fullName);

      // This one rectangle is rewritten on each of the four passes, and clipBySheetRect gets its
      // own clone of it.
      Rect2d clipSheetRect = new Rect2d();
      for (int i = 0; i < 4; i++) {
        switch (i) {
        case 0: // 左上 NW
          clipSheetRect.minX = sheetRectMinX;
          clipSheetRect.maxX = centerX;
          clipSheetRect.minY = centerY;
          clipSheetRect.maxY = sheetRectMaxY;
          break;
        case 1: // 右上 NE
          clipSheetRect.minX = centerX;
          clipSheetRect.maxX = sheetRectMaxX;
          clipSheetRect.minY = centerY;
          clipSheetRect.maxY = sheetRectMaxY;
          break;
        case 2: // 左下 SW
          clipSheetRect.minX = sheetRectMinX;
          clipSheetRect.maxX = centerX;
          clipSheetRect.minY = sheetRectMinY;
          clipSheetRect.maxY = centerY;
          break;
        case 3: // 右下 SE
          clipSheetRect.minX = centerX;
          clipSheetRect.maxX = sheetRectMaxX;
          clipSheetRect.minY = sheetRectMinY;
          clipSheetRect.maxY = centerY;
          break;
        }
      
        // Each quadrant starts from a clone of the target, so dmDataTarget itself is not clipped.
        // changeSheetRect gets the quadrant number 1 to 4.
        DMData newDmData = (DMData)dmDataTarget.clone();
        newDmData.changeSheetRect(clipSheetRect, i + 1);
        DMClipAction.clipBySheetRect(newDmData, (Rect2d)clipSheetRect.clone());
        
        // The quadrant number is appended to the body name. With body /d/map and extension dm, the
        // NE pass writes /d/map2.dm.
        File divideFile = new File(body + (i + 1) + "." + extension);
        // Quadrants left empty by clipping are reported and skipped.
        if (newDmData.hasElement()) {
          process2(newDmData, divideFile, landFrame, license80);
        } else {
          landReport.report(Reportable.REPORT,  divideFile.getName() + "には要素がないのでファイルを作成しません");
        }
      }
    } else {
      // Without splitting, the target itself is written to the chosen file.
      process2(dmDataTarget, selectedFile, landFrame, license80);
    }
  }
    
  private void process2(DMData dmData, File saveAsFile, Component parent, boolean license80) {
    LandReport landReport = appMediator.getLandReport();

    // If the active panel has backup enabled, the file at the save path is first renamed through
    // Util.renameToBackup.
    if ((dmSavePanelNormal != null && dmSavePanelNormal.isBackup()) ||
        (dmSavePanelExtend != null && dmSavePanelExtend.isBackup())) {
      Util.renameToBackup(saveAsFile.getAbsolutePath(), false, landReport);
    }
        
    // Regrouping and both sorts change dmData itself, which in the single-file case is
    // dmDataTarget.
    dmData.moveToProperGroup();
    dmData.sortByClassCode();
    dmData.sortByGroupCode();

    // These defaults apply when no normal panel exists, that is in modes 1 and 2.
    boolean contourTo3D   = false;
    boolean pointHasCoord = false;
    boolean typicalZero   = true;
    boolean attValueSpace = true;
    
    if (dmSavePanelNormal != null) { // 通常DMの保存パネルの設定を使う
      contourTo3D   = dmSavePanelNormal.isContourTo3D();
      pointHasCoord = dmSavePanelNormal.pointHasCoordRecord();
      typicalZero   = dmSavePanelNormal.isTypicalPointZero();
      attValueSpace = dmSavePanelNormal.isAttributeValueSpace();
    }
    DMWriter dmWriter = new DMWriter(
        dmData,            // 出力データ
        contourTo3D,
        pointHasCoord,
        typicalZero,
        attValueSpace);
    dmWriter.setUp();
        
    try {
      // A false result returns early, so resetEditCount and updateEditStatus run only after a
      // successful write.
      if (!dmWriter.writeDmFile(
        saveAsFile.getAbsolutePath(),
        convertMode,
        landReport,
        license80)) return;
      landReport.reportSave(saveAsFile);
      dmData.resetEditCount();
      appMediator.updateEditStatus();
    } catch (IncorrectFormatException iFEx) {
      iFEx.printStackTrace();
    } catch (ParsingErrorException pEx) {
      pEx.printStackTrace();
    } catch (OutOfMemoryError e) {
      System.gc();
      landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    }
  }
  
}
