/*
 * Runs a set of network checks over the polylines of the DM data listed for checking, driven by
 * options in a DMNetworkCheckDialog that processDialog or initializeDialog must create before
 * process0 or process00 runs, since both read every option from it. Most checks build a NetWork
 * from the polylines of one class code, leaving out figure kind 99, and add numbered findings to
 * CheckInfo lists. The gap check can join nearby ends, and the terminal-joining and cut-at-branch
 * steps, run last, rewrite geometry. Each polyline they touch has its prior state stored in one
 * GeoStateEdit, so the whole run can be undone. The fields connectCount and consecutiveNumber are
 * numbering counters shared by the checks, and each check resets them.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.check.PointChecker;
import ixdefen.check.RoundChecker;
import ixdefen.check.VerticalChecker;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetNode;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SortDouble;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 数値地図点列ネットワークチェック
 */
public class DMNetworkCheckAction extends WelraTroAction {

   private static final long serialVersionUID = 1L;
   /**
    * Label passed to the superclass constructor and returned by getMenuName. The dialogs and
    * report lines in this class write the same text as literals, so changing this constant does
    * not change them.
    */
   public static final String MENU_NAME = "ネットワークチェック";
   /**
    * Created lazily by processDialog or initializeDialog and then reused for the life of this
    * action. process0, process00 and the helpers they call dereference it without a null test, so
    * one of those two methods must run first.
    */
   private DMNetworkCheckDialog dmNetworkCheckDialog;
   /**
    * Passed as the third constructor argument to every NetWork, RoundChecker and PointChecker
    * built in this class, together with the bounding rectangle and the vertex count.
    */
   private static final int POINT_PER_TILE = 20;
   /**
    * Caps the join loop in processTermConnect4 at 1,000,000 iterations for one base polyline. The
    * loop normally stops earlier, when no further matching element is found.
    */
   private static final int MAX_LOOP = 100*10000;
   private static final int PLACE_ANGLE = 3; // 角度表示の小数点以下桁数
   /**
    * These four values select the branch taken in processMisc1. MISC_TYPE_TERM has no test of its
    * own there: it is the code that runs after the angle, switchback and short-link branches have
    * each returned.
    */
   private static final int MISC_TYPE_TERM = 0; // 端点距離 
   private static final int MISC_TYPE_ANGLE = 1; // 水平方向の角度
   private static final int MISC_TYPE_SWITCHBACK = 2; // スイッチバック
   private static final int MISC_TYPE_SHORT_LINK = 3; // 短いリンク
   /**
    * Reset to 0 by processTermConnect0 and post-incremented once per join in processTermConnect4.
    * Its value before the increment goes to AppOpt.hide, and its value after the increment is the
    * entry number, so join numbers run 1, 2, 3 across all files and groups of one run.
    */
   private int connectCount;
   /**
    * Numbering counter shared by the gap joining, cut-at-branch and direction checks. Each of them
    * resets it before use, so it is only meaningful inside one check. checkDirection0 reads its
    * final value as the mismatch count for its summary line.
    */
   private int consecutiveNumber;
   /**
    * Scratch point that processTermConnect4 overwrites with the current last vertex on every loop
    * pass. It is copied into a new Point3d before being stored in a CheckInfo, because the next
    * pass reuses it.
    */
   private Point3d workPoint3dL = new Point3d();


   /**
    * Only registers the action under MENU_NAME. The dialog is built later, on the first call to
    * processDialog or initializeDialog.
    */
   public DMNetworkCheckAction(AppMediator appMediator) {
      super(MENU_NAME, false, appMediator);
   }

   @Override
   public String getMenuName() {
      return MENU_NAME;
   }

   /**
    * Sets hasLicense to true when AppOpt reports a valid license and never sets it back to false.
    * A missing license therefore only affects the warning in process01 and does not stop any
    * check.
    */
   private void processCheckLicense() {
      if (!AppOpt.isLicenseOK()) {
         return;
      }
      this.hasLicense = true;
   }

   /**
    */
   @Override
   public boolean processDialog() {
      processCheckLicense();
      // An empty or null list means there is nothing to check. The help dialog is shown and false
      // is returned, so the caller does not go on to run the checks.
      ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
      if ((dmMediatorListForCheck==null) || (dmMediatorListForCheck.size() <= 0)) {
         // 出力すべきデータがない
         OkHelpDialog.showDialog("ネットワークチェック", "DMデータファイルがありません", 
            "DMNetworkCheckDialog", appMediator.getLandFrame());
         return false;
      }
      // コードごとの点、線数を数える
      appMediator.popReportPanel();
      // Both arrays are indexed by class code 0 to 9999. countClassCode adds every file's line and
      // point counts into them, and the dialog uses them to offer the codes that actually occur.
      int[] classCodeLineCount = new int[10000];
      int[] classCodePointCount = new int[10000];
      countClassCode(classCodeLineCount, classCodePointCount);
      LandFrame landFrame = appMediator.getLandFrame();
      boolean isExtendDm = appMediator.isExtendDm();
      // The first call builds the dialog with no settings file, then initializes, packs and
      // centers it. Later calls only re-initialize it with fresh counts, so the codes shown follow
      // the data currently loaded while the window keeps its position.
      if (dmNetworkCheckDialog == null) {
         File iniFile = null; // 初回のダイアログ作成時は iniFile を指定しない
         String className = Util.getClassName();
         dmNetworkCheckDialog = new DMNetworkCheckDialog("ネットワークチェック", className,
            iniFile, classCodeLineCount, classCodePointCount, isExtendDm, landFrame, appMediator);
         dmNetworkCheckDialog.initialize(classCodeLineCount, classCodePointCount, isExtendDm);
         dmNetworkCheckDialog.pack();
         dmNetworkCheckDialog.setLocationToCenter(landFrame);
      } else {
         dmNetworkCheckDialog.initialize(classCodeLineCount, classCodePointCount, isExtendDm);
      }
      dmNetworkCheckDialog.show();
      // isOK is read after show returns. A cancel returns false here, so no check runs and the
      // status bar message is left as it was.
      if (!dmNetworkCheckDialog.isOK()) {
         return false;
      }
      appMediator.messageToStatusbar(null);
      return true;
   }


   /**
    * ファイルからダイアログを初期化する。
    * ダイアログが未作成なら作成し、作成済みなら設定ファイルの内容で更新する。
    */
   public void initializeDialog(File inputFile, Reportable rd) {
      // Unlike processDialog, this method returns early only for a null list, so an empty list
      // still creates or updates the dialog, with all counts at zero.
      processCheckLicense();
      ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
      if (dmMediatorListForCheck==null) {
         return;
      }
      int[] classCodeLineCount = new int[10000];
      int[] classCodePointCount = new int[10000];
      countClassCode(classCodeLineCount, classCodePointCount);
      boolean isExtendDm = appMediator.isExtendDm();
      // The first call passes inputFile straight to the constructor. Later calls re-initialize
      // with the current counts first and then call updateIni with the file, so the file's
      // settings are applied after the code list has been refreshed.
      if (dmNetworkCheckDialog == null) { // 最初の１回だけの設定
         String className = Util.getClassName();
         LandFrame landFrame = appMediator.getLandFrame();
         dmNetworkCheckDialog = new DMNetworkCheckDialog("ネットワークチェック", className,
            inputFile, classCodeLineCount, classCodePointCount, isExtendDm, landFrame, appMediator);
         dmNetworkCheckDialog.initialize(classCodeLineCount, classCodePointCount, isExtendDm);
         dmNetworkCheckDialog.pack();
         dmNetworkCheckDialog.setLocationToCenter(landFrame);
      } else {
         dmNetworkCheckDialog.initialize(classCodeLineCount,
            classCodePointCount, isExtendDm);
         dmNetworkCheckDialog.updateIni(true, inputFile);
      }
   }


   /**
    * コマンドスクリプトなど連続処理用。ファイル選択済み。
    */
   @Override
   public boolean process00(
      CheckInfo checked1, // in 完成データ
      CheckInfo checked2, // in 要目検査済み、目視確認不要(ok)
      CheckInfo confirm, // 現地調査等による確認が必要
      Rect3d aoi, // 本処理は使用しない
      GeoStateEdit edit)
   {
      // Always returns true, whatever the checks found. Results reach the caller only through the
      // CheckInfo arguments and the edit.
      this.process01(checked1, checked2, confirm, aoi, edit);
      return true;
   }


   private void process01(
      CheckInfo checked1, // in 完成データ
      CheckInfo checked2, // in 要目検査済み、目視確認不要(ok)
      CheckInfo confirm, // 現地調査等による確認が必要
      Rect3d aoi, // 本処理は使用しない
      GeoStateEdit edit)
   {
      // The inherited landReport receives only a warning here; process02 runs either way.
      if (!hasLicense) {
         landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
      }
      this.process02(checked1, checked2, confirm, aoi, edit);
   }
      

   private void process02(
      CheckInfo checked1, // in 完成データ
      CheckInfo checked2, // in 要目検査済み、目視確認不要(ok)
      CheckInfo confirm, // 現地調査等による確認が必要
      Rect3d aoi, // 本処理は使用しない
      GeoStateEdit edit)
   {

      // Same sequence of checks as process1, but the results go into the caller's CheckInfo
      // objects and the caller's edit. Nothing is reported, redrawn or registered for undo here.
      int[] classCodeLineCount = new int[10000];
      int[] classCodePointCount = new int[10000];
      countClassCode(classCodeLineCount, classCodePointCount);
      boolean[] selectClassCode = new boolean[10000];
      // In the all-codes mode a code is selected when any loaded file has at least one line or
      // point with it. For example, a code counted 0 lines and 3 points is still checked.
      if (dmNetworkCheckDialog.isTargetAll()) {
         // 作用対象 全コード
         for (int i = 0; i < 10000; i++) {
            if ((classCodeLineCount[i] > 0) || (classCodePointCount[i] > 0)) {
               selectClassCode[i] = true;
            }
         }
      } else {
         // 作用対象 選択コード
         dmNetworkCheckDialog.getSelectedCode(selectClassCode);
      }
      // Checks run in a fixed order: terminal points, branches, gaps, angles, switchbacks, short
      // links, direction, then joining at terminals and cutting at branches. The last two write to
      // confirm and change geometry after all the reporting checks have seen the data.
      if (dmNetworkCheckDialog.isTerminalPointProcess()) { // 端点処理
         // 端点の表示＆報告
         CheckInfo terminalPointInfo = processTerminaPoint0(selectClassCode);
         if (terminalPointInfo != null) {
            checked1.merge(terminalPointInfo);
         }
      }
      if (dmNetworkCheckDialog.isBranchCheck()) { // 分岐
         // Unlike processTerminaPoint0, checkBranch0 is not null-checked here. Its result is
         // merged as returned.
         CheckInfo branchInfo = checkBranch0(selectClassCode, landReport);
         checked1.merge(branchInfo);
      }

      // Passed to all four misc checks, but processMisc1 returns from the angle, switchback and
      // short-link branches before reading it. Only the gap check joins ends when it is set.
      boolean isConnectNear = dmNetworkCheckDialog.isConnectNear();
      if (dmNetworkCheckDialog.isTermDist()) { // 端点距離
         CheckInfo termDistInfo = processMisc0(MISC_TYPE_TERM, isConnectNear, selectClassCode, confirm, edit, landReport);
         checked1.merge(termDistInfo);
      }
      if (dmNetworkCheckDialog.isHorizontalAngle()) { // 水平方向の角度
         CheckInfo horizontalAngleInfo = processMisc0(MISC_TYPE_ANGLE, isConnectNear, selectClassCode, confirm, edit, landReport);
         checked1.merge(horizontalAngleInfo);
      }
      if (dmNetworkCheckDialog.isSwitchback()) { // スイッチバックチェック
         CheckInfo swichbackInfo = processMisc0(MISC_TYPE_SWITCHBACK, isConnectNear, selectClassCode, confirm, edit, landReport);
         checked1.merge(swichbackInfo);
      }
      if (dmNetworkCheckDialog.isShortLink()) { // 短いリンク
         CheckInfo shortLinkInfo = processMisc0(MISC_TYPE_SHORT_LINK, isConnectNear, selectClassCode, confirm, edit, landReport);
         checked1.merge(shortLinkInfo);
      }
      // The per-code run (true) compares directions only among polylines of the same code. The
      // all-codes run (false) passes class code -1 and compares across every selected code. When
      // both options are set, both run and a mismatch can be listed twice.
      if (dmNetworkCheckDialog.isDirectionEach()) {
         // 点列の方向チェック
         checkDirection0(selectClassCode, true, true, checked1, landReport);
      }
      if (dmNetworkCheckDialog.isDirectionAll()) {
         // 点列の方向チェック
         checkDirection0(selectClassCode, false, true, checked1, landReport);
      }

      // The dialog's isTermConnectDir value becomes isEachCode in the join helpers. When it is
      // true, only pieces whose original direction agrees are joined.
      if (dmNetworkCheckDialog.isTermConnectMain()) { // 端点同士の接続
         CheckInfo termConnectInfo = processTermConnect0(selectClassCode,
            dmNetworkCheckDialog.isTermConnectDir(), edit, landReport);
         confirm.merge(termConnectInfo);
      }
      if (dmNetworkCheckDialog.isCutAtBranch()) { //  分岐で切断
         CheckInfo cutAtBranchInfo = processCutAtBranch0(
               selectClassCode, dmNetworkCheckDialog.isCutAtUpDown(), edit);
         confirm.merge(cutAtBranchInfo);
      }

      // Builds the caller's checked2 from checked1 and the dialog's OK list CSV.
      CheckedReadAction.appendStatusOK(checked1, dmNetworkCheckDialog.getOkListCsv(), checked2, appMediator);

   }


   /**
    */
   void process0() {
      // The wait cursor is restored in the finally block on every path. An OutOfMemoryError is
      // caught, followed by a gc request, a warning line, a separator and a warning dialog, so the
      // application keeps running with whatever edits were already made.
      LandFrame landFrame = appMediator.getLandFrame();
      Cursor oldCursor = landFrame.getCursor();
      landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      try {
         process1();
      } catch (OutOfMemoryError ex) {
         System.gc();
         LandReport landReport = appMediator.getLandReport();
         landReport.report(Reportable.WARNING, "メモリ不足のためネットワークチェックが実行できませんでした");
         landReport.report(Reportable.SEPARATOR, null);
         appMediator.showWarningDialog("メモリ不足で処理を中断しました");
      } finally {
         landFrame.setCursor(oldCursor);
      }
   }


   /**
    */
   private void process1() {

      LandReport landReport = appMediator.getLandReport();
      landReport.report(Reportable.REPORT, "ネットワークチェック開始...");
      appMediator.messageToStatusbar("ネットワークチェック開始...");
      // 結果報告リストを用意する
      CheckInfo checked1 = new CheckInfo(1000);
      CheckInfo confirm = new CheckInfo(1000);
      Vector3d offsetVector = appMediator.getOffsetVector();
      // Collects the pre-change state of every polyline altered in this run. It becomes a single
      // undo step at the end, and only if something was stored.
      GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
      String undoMessage ="ネットワークチェック";
      GeoStateEdit edit = new GeoStateEdit(geoStateInfo, undoMessage);

      int[] classCodeLineCount = new int[10000];
      int[] classCodePointCount = new int[10000];
      countClassCode(classCodeLineCount, classCodePointCount);
      boolean[] selectClassCode = new boolean[10000];
      if (dmNetworkCheckDialog.isTargetAll()) {
         // 作用対象 全コード
         for (int i = 0; i < 10000; i++) {
            if ((classCodeLineCount[i] > 0) || (classCodePointCount[i] > 0)) {
               selectClassCode[i] = true;
            }
         }
      } else {
         // 作用対象 選択コード
         dmNetworkCheckDialog.getSelectedCode(selectClassCode);
      }
      if (dmNetworkCheckDialog.isTerminalPointProcess()) { // 端点処理
         // 端点の表示＆報告
         CheckInfo terminalPointInfo = processTerminaPoint0(selectClassCode);
         if (terminalPointInfo != null) {
            checked1.merge(terminalPointInfo);
         }
      }
      if (dmNetworkCheckDialog.isBranchCheck()) { // 分岐
         CheckInfo branchInfo = checkBranch0(selectClassCode, landReport);
         checked1.merge(branchInfo);
      }

      boolean isConnectNear = dmNetworkCheckDialog.isConnectNear();
      if (dmNetworkCheckDialog.isTermDist()) { // 端点距離
         CheckInfo termDistInfo = processMisc0(MISC_TYPE_TERM, isConnectNear, selectClassCode, confirm, edit, landReport);
         checked1.merge(termDistInfo);
      }
      if (dmNetworkCheckDialog.isHorizontalAngle()) { // 水平方向の角度
         CheckInfo horizontalAngleInfo = processMisc0(MISC_TYPE_ANGLE, isConnectNear, selectClassCode, confirm, edit, landReport);
         checked1.merge(horizontalAngleInfo);
      }
      if (dmNetworkCheckDialog.isSwitchback()) { // スイッチバックチェック
         CheckInfo swichbackInfo = processMisc0(MISC_TYPE_SWITCHBACK, isConnectNear, selectClassCode, confirm, edit, landReport);
         checked1.merge(swichbackInfo);
      }
      if (dmNetworkCheckDialog.isShortLink()) { // 短いリンク
         CheckInfo shortLinkInfo = processMisc0(MISC_TYPE_SHORT_LINK, isConnectNear, selectClassCode, confirm, edit, landReport);
         checked1.merge(shortLinkInfo);
      }
      if (dmNetworkCheckDialog.isDirectionEach()) {
         // 点列の方向チェック
         checkDirection0(selectClassCode, true, true, checked1, landReport);
      }
      if (dmNetworkCheckDialog.isDirectionAll()) {
         // 点列の方向チェック
         checkDirection0(selectClassCode, false, true, checked1, landReport);
      }

      if (dmNetworkCheckDialog.isTermConnectMain()) { // 端点同士の接続
         CheckInfo termConnectInfo = processTermConnect0(selectClassCode,
            dmNetworkCheckDialog.isTermConnectDir(), edit, landReport);
         confirm.merge(termConnectInfo);
      }
      if (dmNetworkCheckDialog.isCutAtBranch()) { //  分岐で切断
         CheckInfo cutAtBranchInfo = processCutAtBranch0(
               selectClassCode, dmNetworkCheckDialog.isCutAtUpDown(), edit);
         confirm.merge(cutAtBranchInfo);
      }

      // Unlike process02, this method builds checked2 itself and hands it to the mediator together
      // with checked1 and confirm.
      CheckInfo checked2 = new CheckInfo(1000);
      CheckedReadAction.appendStatusOK(checked1, dmNetworkCheckDialog.getOkListCsv(), checked2, appMediator);
      appMediator.setCheckInfoChecked2(checked2);

      appMediator.setCheckInfoChecked1(checked1, "ネットワークチェック");
      appMediator.setCheckInfoConfirm(confirm);
      // Report lines are written only when the dialog's report option is on: confirm first, then
      // checked1. The mediator receives the lists either way.
      if (dmNetworkCheckDialog.isReport()) {
         if (confirm.size() > 0) {
            confirm.report(landReport);
         }
         if (checked1.size() > 0) {
            checked1.report(landReport);
         }
      }
      // The joining and cutting paths log each join or cut into confirm, so a non-empty confirm is
      // taken as the cue that geometry changed and the view needs redrawing.
      if (confirm.size() > 0) {
         appMediator.updateDraw();
      }
      landReport.report(Reportable.REPORT, "ネットワークチェック終了");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.messageToStatusbar("ネットワークチェック終了");
      // When both lists have entries, the confirm list panel is shown rather than the checked1
      // panel.
      if (confirm.size() > 0) {
         appMediator.popCoordListPanelConfirm();
      } else if (checked1.size() > 0) {
         appMediator.popCoordListPanelChecked1();
      }
      // end closes the compound edit before it is handed over. An empty edit is dropped, so a run
      // that changed nothing adds no undo entry.
      if (!edit.isEmpty()) {
         edit.end();
         appMediator.addUndoableEdit(edit, false);
      }
      appMediator.showReportLastRow();

   }


   /**
    * 選択コードの端点で接続
    */
   private CheckInfo processTermConnect0(boolean[] classCodeChecked, boolean isEachCode, 
      GeoStateEdit edit, LandReport landReport_)
   {
      // Each file is handled separately, so pieces from different files are never joined. Returns
      // null when no join happened, after reporting that fact.
      this.connectCount = 0;
      CheckInfo checked2 = new CheckInfo(1000);

      ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
      if (dmMediatorListForCheck==null) {
         return null;
      }

      int mediatorLength = dmMediatorListForCheck.size();
      for (int i = 0; i < mediatorLength; i++) {
         DMData dmData = ((DMMediator)dmMediatorListForCheck.get(i)).getDmData();
         processTermConnect1(dmData, classCodeChecked, isEachCode, edit, checked2, landReport_);
      }

      if (checked2.size() == 0) {
         landReport_.report(Reportable.REPORT, "端点で接続した要素はありません");
         return null;
      }
      landReport_.report(Reportable.REPORT, checked2.size() + "箇所の端点で接続しました");
      return checked2;
   }


   private void processTermConnect1(
      DMData dmData,
      boolean[] classCodeChecked,
      boolean isEachCode,  
      GeoStateEdit edit,
      CheckInfo checked2,
      LandReport landReport_)
   {

      // Runs the join once per selected class code within this file.
      for (int i = 0; i < 10000; i++) {
         if (classCodeChecked[i]) {
            processTermConnect2(dmData, i, isEachCode, edit, checked2, landReport_);
         }
      }
   }


   private void processTermConnect2(
      DMData dmData,
      int classCode,
      boolean isEachCode,  
      GeoStateEdit edit,
      CheckInfo checked2,
      LandReport landReport_)
   {

      // Deleted polylines are not filtered out here. They are skipped later inside the join loops.
      ArrayList dmPolylineList = new ArrayList(1000);
      ArrayList dmData_ = dmData.getPolylineList();
      int lineLength = dmData_.size();
      Object[] dataSetArray = dmData_.toArray();
      for (int j = 0; j < lineLength; j++) {
         DMPolyline dmPolyline = (DMPolyline)dataSetArray[j];
         if ((dmPolyline.getClassCode() == classCode) && (dmPolyline.getFigureKind() != 99)) {
            // classCode が合い、図形区分が 99 以外
            dmPolylineList.add(dmPolyline);
         }
      }

      int dmPolylineLength = dmPolylineList.size();
      if (dmPolylineLength == 0) {
         return;
      }

      Rect2d sheetRect = dmData.getSheetRect();
      DMPolyline[] dmPolylineArray = new DMPolyline[dmPolylineLength];
      for (int j = 0; j < dmPolylineLength; j++) {
         dmPolylineArray[j] = (DMPolyline)dmPolylineList.get(j);
      }

      // Joins happen only inside a group of equal class code, hidden kind h from 0 to 9, and
      // figure kind 0, 11 or 12. For example, a figure kind 11 piece and a figure kind 12 piece of
      // the same code are never joined together.
      for (int h = 0; h < 10; h++) { // 0～9
         processTermConnect3(classCode, h, 0, dmPolylineArray, dmData, sheetRect, isEachCode, edit, checked2);
         processTermConnect3(classCode, h, 11, dmPolylineArray, dmData, sheetRect, isEachCode, edit, checked2);
         processTermConnect3(classCode, h, 12, dmPolylineArray, dmData, sheetRect, isEachCode, edit, checked2);
      }

   }


   private void processTermConnect3(
      int classCode,
      int h,
      int f,
      DMPolyline[] dmPolylineArray,
      DMData dmData,
      Rect2d sheetRect_,
      boolean isEachCode, 
      GeoStateEdit edit,
      CheckInfo checked2)
   {

      // A quick pass that returns before any list, sort or network is built when no element of
      // this class code, hidden kind h and figure kind f exists.
      boolean found = false;
      int arrayLength = dmPolylineArray.length;
      for (int j = 0; j < arrayLength; j++) {
         DMPolyline dmPolyline = dmPolylineArray[j];
         if ((dmPolyline.getClassCode() == classCode) &&
             (dmPolyline.getHiddenKind() == h) &&
             (dmPolyline.getFigureKind() == f))
         {
            found = true;
            break;
         }
      }
      if (found == false) {
         return;
      }

      // 長い順にリストを作成
      ArrayList dmPolylineListK = new ArrayList(arrayLength);
      for (int j = 0; j < arrayLength; j++) {
         DMPolyline dmPolyline = dmPolylineArray[j];
         if ((dmPolyline.getClassCode() == classCode) &&
             (dmPolyline.getHiddenKind() == h) &&
             (dmPolyline.getFigureKind() == f))
         {
            dmPolylineListK.add(dmPolyline);
         }
      }
      Object[] dmPolylineArrayK = dmPolylineListK.toArray();
      // SortDouble pairs each polyline with its 2D length. Arrays.sort puts them shortest first,
      // and the copy below reverses them. For example, lengths 5, 12 and 8 sort to 5, 8, 12 and
      // end up as 12, 8, 5, so the longest pieces are the bases that absorb shorter ones.
      SortDouble[] sortDoubleArray = new SortDouble[dmPolylineArrayK.length];
      for (int j = 0; j < dmPolylineArrayK.length; j++) {
         DMPolyline dmPolyline = (DMPolyline)dmPolylineArrayK[j];
         sortDoubleArray[j] = new SortDouble(dmPolyline.getLength2D(), dmPolylineArrayK[j]);
      }
      Arrays.sort(sortDoubleArray);
      for (int j = 0, k = sortDoubleArray.length-1; j < dmPolylineArrayK.length; j++, k--) {
         // 昇順のソート結果を逆に並べて長い順にする
         dmPolylineArrayK[j] = sortDoubleArray[k].getObject();
      }

      // 端点ネットワーク作成
      int count = dmData.getVertexCount(false);
      // The network covers the whole file's bounding box and vertex count, not just this group,
      // but links are added only for the group's polylines.
      Rect3d boundingBox = dmData.getBoundingBox();
      Rect2d boundingRect2d = new Rect2d(boundingBox.minX, boundingBox.minY, 
         boundingBox.maxX, boundingBox.maxY);
      NetWork netWork = new NetWork(boundingRect2d, count, POINT_PER_TILE);
      arrayLength = dmPolylineArrayK.length;
      // The network is built once from the geometry before joining and is not updated as pieces
      // are merged or deleted, so every end test below sees the original topology.
      for (int j = 0; j < arrayLength; j++) {
         DMPolyline dmPolyline =  (DMPolyline)dmPolylineArrayK[j];
         netWork.addLink(dmPolyline.getCount(), dmPolyline.getX(), dmPolyline.getY(),
            dmPolyline.getZ(), dmPolyline);
      }
      // First pass: an end counts as fixed when the network's isOnTerminalPoint or isOnBranchPoint
      // is true for it, or when it lies on the sheet rectangle. Elements with both ends fixed are
      // skipped, and those with exactly one fixed end are grown from the other end.
      for (int j = 0; j < arrayLength; j++) {
         DMPolyline dmPolyline = (DMPolyline)dmPolylineArrayK[j];
         if (!dmPolyline.isDeleted() && !dmPolyline.isClosed()) {
            int dmPolylineLength = dmPolyline.getCount();
            double[] dmPolylineX = dmPolyline.getX();
            double[] dmPolylineY = dmPolyline.getY();
            int last = dmPolylineLength - 1;
            boolean isOnTerminalPoint0 = netWork.isOnTerminalPoint(dmPolylineX[0], dmPolylineY[0]);
            boolean isOnTerminalPoint1 = netWork.isOnTerminalPoint(dmPolylineX[last], dmPolylineY[last]);
            if (!isOnTerminalPoint0) {
               isOnTerminalPoint0 = netWork.isOnBranchPoint(dmPolylineX[0], dmPolylineY[0]);
            }
            if (!isOnTerminalPoint1) {
               isOnTerminalPoint1 = netWork.isOnBranchPoint(dmPolylineX[last], dmPolylineY[last]);
            }
            if (!isOnTerminalPoint0 && sheetRect_.isOn(dmPolylineX[0], dmPolylineY[0])) {
               isOnTerminalPoint0 = true;
            }
            if (!isOnTerminalPoint1 && sheetRect_.isOn(dmPolylineX[last], dmPolylineY[last])) {
               isOnTerminalPoint1 = true;
            }
            // processTermConnect4 always extends at the last vertex. When only the last end is
            // fixed, the polyline is reversed so that its free start becomes last, and it is
            // reversed back after joining, so the merged result keeps the original direction.
            boolean isReverse = false;
            if (isOnTerminalPoint0 && isOnTerminalPoint1) {
               continue;
            }
            if (isOnTerminalPoint0) {
               // 始点側が接続済みなので向きはそのまま
            } else if (isOnTerminalPoint1) {
               isReverse = true;
            } else {
               // 両端とも未接続のものはここでは処理しない
               continue;
            }
            // The state is stored before any reversal or join, so undo returns the original
            // geometry. It is stored even if no join then happens.
            dmPolyline.storeState(edit.getPreState());
            if (isReverse) {
               dmPolyline.reversePolyline();
            }
            processTermConnect4(dmPolyline, dmPolylineArrayK, dmData, isReverse, isEachCode, edit, checked2, false);
            if (isReverse) {
               dmPolyline.reversePolyline();
            }
         }
      }

      // 両端点共にネットワークに接続されていない要素のみ
      for (int j = 0; j < arrayLength; j++) {
         // Second pass: only elements whose ends are both unfixed, including any left unabsorbed
         // by the first pass. They grow from their existing last vertex without reversal, and
         // isDouble adds the closed-element note to their messages.
         DMPolyline dmPolyline = (DMPolyline)dmPolylineArrayK[j];
         if (!dmPolyline.isDeleted() && !dmPolyline.isClosed()) {
            int dmPolylineLength = dmPolyline.getCount();
            double[] dmPolylineX = dmPolyline.getX();
            double[] dmPolylineY = dmPolyline.getY();
            int last = dmPolylineLength - 1;
            boolean isOnTerminalPoint0 = netWork.isOnTerminalPoint(dmPolylineX[0], dmPolylineY[0]);
            boolean isOnTerminalPoint1 = netWork.isOnTerminalPoint(dmPolylineX[last], dmPolylineY[last]);
            if (!isOnTerminalPoint0) {
               isOnTerminalPoint0 = netWork.isOnBranchPoint(dmPolylineX[0], dmPolylineY[0]);
            }
            if (!isOnTerminalPoint1) {
               isOnTerminalPoint1 = netWork.isOnBranchPoint(dmPolylineX[last], dmPolylineY[last]);
            }
            if (!isOnTerminalPoint0 && sheetRect_.isOn(dmPolylineX[0], dmPolylineY[0])) {
               isOnTerminalPoint0 = true;
            }
            if (!isOnTerminalPoint1 && sheetRect_.isOn(dmPolylineX[last], dmPolylineY[last])) {
               isOnTerminalPoint1 = true;
            }
            boolean isReverse = false;
            if (isOnTerminalPoint0 && isOnTerminalPoint1) {
               continue;
            }
            if (isOnTerminalPoint0) {
               // 片端点も接続されてないもののみ
               continue;
            }
            if (isOnTerminalPoint1) {
               continue; // 片端点も接続されてないもののみ
            }
            dmPolyline.storeState(edit.getPreState());

            processTermConnect4(dmPolyline, dmPolylineArrayK, dmData, isReverse, isEachCode, edit, checked2, true);
         }
      }

   }


   private void processTermConnect4(
      DMPolyline dmPolyline,
      Object[] dmPolylineArrayK,
      DMData dmData,
      boolean isReverse,
      boolean isEachCode,
      GeoStateEdit edit, 
      CheckInfo checked2, 
      boolean isDouble)
   {

      // newPolyline starts as a copy of the base polyline's points and accumulates joined pieces.
      // The base DMPolyline receives it only after the loop ends.
      Polyline3d newPolyline = new Polyline3d(dmPolyline.getCount(), dmPolyline.getX(),
         dmPolyline.getY(), dmPolyline.getZ());
      int arrayLength = dmPolylineArrayK.length;
      // 接続
      for (int k = 0; k < MAX_LOOP; k++) {
         newPolyline.getLast(workPoint3dL);
         DMPolyline nextDmPolyline = null;
         boolean isNextReversed = false;
         // next を探す
         for (int j = 0; j < arrayLength; j++) {
            DMPolyline dmPolyline_ = (DMPolyline)dmPolylineArrayK[j];
            // Pieces already absorbed are marked deleted, so each piece is joined at most once.
            // The base never matches itself.
            if ((dmPolyline_ == dmPolyline) || dmPolyline_.isDeleted()) {
               // 自分自身と既に接続してしまったものは使用しない
               continue;
            }
            int count = dmPolyline_.getCount();
            double[] dmPolylineX = dmPolyline_.getX();
            double[] dmPolylineY = dmPolyline_.getY();
            double[] dmPolylineZ = dmPolyline_.getZ();
            int count1 = count - 1;
            // A candidate matches when its first or last vertex equals the current last vertex in
            // 2D according to Geom2d.isSame and in Z according to Geom3d.isSameZ. Candidates are
            // tried in longest-first order, and the first match wins.
            if (Geom2d.isSame(workPoint3dL.x, workPoint3dL.y, dmPolylineX[0], dmPolylineY[0]) &&
               Geom3d.isSameZ(workPoint3dL.z, dmPolylineZ[0]))
            {
               // With isEachCode false, either end may match, and a piece matched at its last
               // vertex is reversed so its first vertex meets the join point. With isEachCode
               // true, a start match is taken only for an unreversed base and an end match only
               // for a reversed base, so every piece joined flows in the same original direction
               // as the base.
               if (isEachCode == false) {
                  nextDmPolyline = dmPolyline_;
                  break;
               } else {
                  if (!isReverse) {
                     nextDmPolyline = dmPolyline_;
                     break;
                  }
               }
            } else if (Geom2d.isSame(workPoint3dL.x, workPoint3dL.y, dmPolylineX[count1], dmPolylineY[count1]) &&
               Geom3d.isSameZ(workPoint3dL.z, dmPolylineZ[count1]))
            {
               if (isEachCode == false) {
                  dmPolyline_.reversePolyline();
                  isNextReversed = true;
                  nextDmPolyline = dmPolyline_;
                  break;
               } else {
                  if (isReverse) {
                     dmPolyline_.reversePolyline();
                     isNextReversed = true;
                     nextDmPolyline = dmPolyline_;
                     break;
                  }
               }
            }
         }
         if (nextDmPolyline == null) { // 次が見つからなかったら終了
            break;
         }
         // 次の点列を第一の点列に結合
         int nextCount = nextDmPolyline.getCount();
         double[] nextDmPolylineX = nextDmPolyline.getX();
         double[] nextDmPolylineY = nextDmPolyline.getY();
         double[] nextDmPolylineZ = nextDmPolyline.getZ();
         // The next piece's first vertex duplicates the join point, so it is skipped. For example,
         // a base of 4 points joined to a piece of 3 points gives 6 points.
         for (int i = 1; i < nextCount; i++) { // 先頭の点は不要なので i=1 開始
            newPolyline.add(nextDmPolylineX[i], nextDmPolylineY[i], nextDmPolylineZ[i]);
         }
         // hide receives the zero-based count and the entry gets the incremented one-based number.
         // When hide is true, the entry carries no element or point, and the coordinates go to
         // Fmt.getCoord with isOmit set.
         boolean isOmit = AppOpt.hide(this.connectCount++);
         String messageText = dmData.getFileName() + " : " + "接続点 " + DMInfo.getMessage(dmPolyline, false) + " " + Fmt.getCoord(workPoint3dL, isOmit) +
            (isDouble ? " 閉じた要素" : "");
         checked2.addInfo(this.connectCount, messageText, isOmit ? null : dmPolyline,
            isOmit ? null : new Point3d(workPoint3dL.x, workPoint3dL.y, workPoint3dL.z));
         // Restore the original order and store the state before marking it deleted so undo can
         // bring the element back.
         if (isNextReversed) {
            nextDmPolyline.reversePolyline();
         }
         // The state is stored only after the reversal above has been undone, and the deleted flag
         // is set after that, so undo restores the piece as it was and later searches skip it.
         nextDmPolyline.storeState(edit.getPreState());
         nextDmPolyline.setDeleted(true);
      }
      // Applied even when the loop made no join, in which case the polyline receives its own
      // points again.
      dmPolyline.setPolyline(newPolyline); // DMPolyline 更新
   }


   /**
    * 選択コードの分岐をチェック
    */
   private CheckInfo checkBranch0(boolean[] classCodeChecked, LandReport landReport_) {

      // Polylines of all files are pooled into one array with a combined bounding box and total
      // vertex count, so a branch formed by lines from different files is found. Returns null only
      // when the list itself is null.
      ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
      if (dmMediatorListForCheck==null) {
         return null;
      }
      // 全ファイルの要素を集める
      int mediatorLength = dmMediatorListForCheck.size();
      ArrayList dmPolylineList = new ArrayList(10000);
      Rect3d boundingBox = new Rect3d();
      int count = 0;
      for (int i = 0; i < mediatorLength; i++) {
         DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
         DMData dmData = dmMediator.getDmData();
         boundingBox.union(dmData.getBoundingBox());
         count += dmData.getVertexCount(false);
         ArrayList dmData_ = dmData.getPolylineList();
         int lineLength = dmData_.size();
         Object[] dataSetArray = dmData_.toArray();
         for (int k = 0; k < lineLength; k++) {
            dmPolylineList.add(dataSetArray[k]);
         }
      }
      Rect2d boundingRect2d = new Rect2d(boundingBox.minX, boundingBox.minY,
         boundingBox.maxX, boundingBox.maxY);
      Object[] dataSetArray = dmPolylineList.toArray();
      boolean isExtendDm = appMediator.isExtendDm();
      CheckInfo checked2 = new CheckInfo(100);
      // One network is built per selected class code, so branches are found only among lines
      // sharing a code.
      for (int i = 0; i < classCodeChecked.length; i++) {
         if (classCodeChecked[i]) {
            checkBranch1(i, isExtendDm, dataSetArray, count, boundingRect2d, checked2);
         }
      }
      if (checked2.size() == 0) {
         landReport_.report(Reportable.GOODNEWS, "分岐している要素はありません");
      }
      return checked2;
   }


   private void checkBranch1(
      int classCode,
      boolean isExtendDm,
      Object[] dataSetArray,
      int vertexCount,
      Rect2d boundingRect2d,
      CheckInfo checked2)
   {

      // A branch length of 0 switches off the short-branch filter in checkBranch2, and every
      // branch node is reported.
      double branchLength = 0;
      if (dmNetworkCheckDialog.isBranchLength()) {
         branchLength = dmNetworkCheckDialog.getBranchLength();
      }
      boolean isSameZ = dmNetworkCheckDialog.isBranchSameZ();
      VerticalChecker verticalChecker = null;
      if (dmNetworkCheckDialog.isSkipVertical()) {
         // Only when the skip-vertical option is on. Branch nodes that this checker places in a
         // vertical area are then left out.
         verticalChecker = DMIntersectionAction.createVerticalChecker(appMediator);
      }
      NetWork netWork = new NetWork(boundingRect2d, vertexCount, POINT_PER_TILE);
      int arrayLength = dataSetArray.length;
      for (int j = 0; j < arrayLength; j++) {
         DMPolyline dmPolyline = (DMPolyline)dataSetArray[j];
         if (dmPolyline.isDeleted()) {
            continue;
         }
         if ((dmPolyline.getClassCode() == classCode) && (dmPolyline.getFigureKind() != 99)) {
            // classCode が合い、図形区分が 99 以外
            netWork.addLink(dmPolyline.getCount(), dmPolyline.getX(), dmPolyline.getY(),
               dmPolyline.getZ(), dmPolyline);
         }
      }
      // A null result means the network has no branch nodes for this code.
      NetNode[] netNode = netWork.getBranchNode();
      if (netNode == null) {
         return;
      }
      for (int i = 0; i < netNode.length; i++) {
         if (verticalChecker != null) {
            boolean isInVertical = verticalChecker.isInVertical(netNode[i].getCoordX(), netNode[i].getCoordY());
            if (isInVertical) { // 鉛直方向のため除外
               continue;
            }
         }
         checkBranch2(netNode[i], branchLength,
            isSameZ, DMInfo.getCodeName(classCode, false, isExtendDm), checked2);
      }

   }


   private void checkBranch2(
      NetNode netNode,
      double branchLength,
      boolean isSameZ,
      String codeName,
      CheckInfo checked2)
   {

      // Nodes with 2 or fewer links are logged to ErrorLog and ignored.
      int linkCount = netNode.getLinkCount(); // ２本接続は元から除外されている
      if (linkCount <= 2) { // デバッグ用
         ErrorLog.println("DMNetworkCheckAction::checkBranch2 linkCount=" + linkCount);
         return;
      }
      String targetLineName = "";
      // The file name defaults to the first link's source. The same-Z test below can replace it
      // with the file of the first link that lacks the vertex.
      DMPolyline dmPolyline = (DMPolyline)netNode.getLink(0).getSource();
      targetLineName = dmPolyline.getFileName();
      double minLinkLength = Double.POSITIVE_INFINITY;
      // With a positive limit, each link is walked from the node with NetWork.createPath. A branch
      // counts only when the path is shorter than the limit in 2D and ends at a node with one
      // link. For example, with a 5 m limit, dead-end paths of 3.2 m and 40 m plus a 2.1 m path to
      // another branch give a minimum of 3.2 m and a report. The 2.1 m path does not count.
      if (branchLength > 0) {
         // 最短の枝線を求める
         boolean countUp = false;
         for (int j = 0; j < linkCount; j++) {
            NetPath netPath = NetWork.createPath(netNode, netNode.getLink(j));
            double pathLength = netPath.getLength2D();
            if ((pathLength < branchLength) && (netPath.getLastNode().getLinkCount()==1)) {
               countUp = true;
               if (pathLength < minLinkLength) { // 最短を取得
                  minLinkLength = pathLength;
               }
            }
         }
         if (countUp == false) {
            return;
         }
      }
      Point3d branchPoint = new Point3d(netNode.getCoordX(), netNode.getCoordY(),
         netNode.getCoordZ());
      // When every link's polyline has a vertex exactly at the branch point, including Z, the
      // branch is treated as properly connected and skipped. Only branches where some line passes
      // without a shared 3D vertex are reported.
      if (isSameZ) { // すべて接続されている場合は除外
         boolean isLinkAllSamePoint = true;
         for (int j = 0; j < linkCount; j++) {
            DMPolyline dataSet = (DMPolyline)netNode.getLink(j).getSource();
            int index = dataSet.hasSamePoint(branchPoint.x, branchPoint.y, branchPoint.z);
            if (index < 0) {
               isLinkAllSamePoint = false;
               targetLineName = dataSet.getFileName(); // 不整合リンクのファイル名
               break;
            }
         }
         if (isLinkAllSamePoint) {
            return;
         }
      }

      // The size before adding serves as the zero-based hide index, and size plus one is the entry
      // number. Branch entries never carry an element, only a point.
      int number = checked2.size();
      boolean isOmit = AppOpt.hide(number);
      String messageHeader = targetLineName + " " + codeName + "の分岐" + 
         "（分岐数=" + linkCount + ") " + Fmt.getCoord(branchPoint, isOmit);
      if (branchLength > 0) {
         messageHeader += " 最短分岐の長さ" + Fmt.fmt(minLinkLength, 3) + "m";
      }
      int messageNumber = number + 1;
      checked2.addInfo(messageNumber, messageHeader, null,
            isOmit ? null : new Point3d(netNode.getCoordX(), netNode.getCoordY(), netNode.getCoordZ()));

   }


   /**
    * 端点距離・水平方向の角度・スイッチバック・短いリンクのチェック
    * 近接端点の接続を行う場合は confirm に追加
    */
   private CheckInfo processMisc0(
      int miscType, // MISC_TYPE_TERM or MISC_TYPE_ANGLE or MISC_TYPE_SWITCHBACK or MISC_TYPE_SHORT_LINK
      boolean isConnectNear,
      boolean[] classCodeChecked,
      CheckInfo confirm,
      GeoStateEdit edit,
      LandReport landReport_)
   {
      // The gap distances are read for every misc type, because processMisc1 receives them all.
      // Squaring lets the later tests skip square roots. For example, a maximum of 0.5 gives 0.25,
      // and a minimum of 0.01 gives 0.0001. A minimum of 0 or less leaves the lower bound off.
      double distanceMax = dmNetworkCheckDialog.getTermDistMax();
      double distanceMin = dmNetworkCheckDialog.getTermDistMin();
      // 距離の比較は２乗で行う
      double distanceMaxSquare = distanceMax * distanceMax;
      double distanceMinSquare;;
      if (distanceMin <= 0) {
         distanceMinSquare = 0.0; // 使用しない
      } else {
         distanceMinSquare = distanceMin * distanceMin;
      }
      // The dialog gives degrees and the comparisons use radians. For example, 30 degrees becomes
      // about 0.5236. Only the angle and switchback checks set a limit here.
      double horizontalAngleLimit = 0.0; // ないものは0
      if (miscType == MISC_TYPE_ANGLE) {
         horizontalAngleLimit = dmNetworkCheckDialog.getHorizontalAngle() * Math.PI / 180.0;
      } else if (miscType == MISC_TYPE_SWITCHBACK) {
         horizontalAngleLimit = dmNetworkCheckDialog.getSwitchbackAngle() * Math.PI / 180.0;
      }

      ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
      if (dmMediatorListForCheck==null) {
         return null;
      }

      int mediatorLength = dmMediatorListForCheck.size();
      // Each file's sheet rectangle is cloned into its own array so that gap ends on any sheet
      // border can be excluded. All polylines of all files are pooled, as in checkBranch0.
      Rect2d[] sheetRectArray = new Rect2d[mediatorLength];
      ArrayList dmPolylineList = new ArrayList(10000);
      Rect3d boundingBox = new Rect3d();
      int vertexCount = 0; // ネットワーク用の節点の総数
      for (int i = 0; i < mediatorLength; i++) {
         DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
         DMData dmData = dmMediator.getDmData();
         Rect3d boundingBox_ = dmData.getBoundingBox();
         sheetRectArray[i] = (Rect2d)dmData.getSheetRect().clone();
         boundingBox.union(boundingBox_);
         vertexCount += dmData.getVertexCount(false);
         ArrayList dmData_ = dmData.getPolylineList();
         int lineLength = dmData_.size();
         Object[] dataSetArray = dmData_.toArray();
         for (int k = 0; k < lineLength; k++) {
            dmPolylineList.add(dataSetArray[k]);
         }
      }
      Rect2d boundingRect2d = new Rect2d(boundingBox.minX, boundingBox.minY,
         boundingBox.maxX, boundingBox.maxY);
      Object[] dataSetArray = dmPolylineList.toArray();
      CheckInfo checked2 = new CheckInfo(100);
      for (int i = 0; i < classCodeChecked.length; i++) {
         if (classCodeChecked[i]) {
            // The minimum is clamped to 0 before it is passed, matching the squared value computed
            // above.
            processMisc1(miscType, isConnectNear, i, dataSetArray, distanceMax,
               distanceMaxSquare, (distanceMin > 0) ? distanceMin : 0.0, distanceMinSquare,
               horizontalAngleLimit, vertexCount, boundingRect2d, sheetRectArray, checked2, confirm, edit);
         }
      } 
      // With isConnectNear, the gap check writes its joins to confirm and leaves checked2 empty,
      // so this message is also written in that case.
      if (checked2.size() == 0) {
         if (miscType == MISC_TYPE_TERM) {
            landReport_.report(Reportable.GOODNEWS, "端点間の隙間チェックで、指定された値 " +
               ((distanceMin > 0) ? (distanceMin+"より大きく") : "") +
               Fmt.fmtX(distanceMax) + " より小さい隙間はありませんでした");
         } else if (miscType == MISC_TYPE_ANGLE) {
            landReport_.report(Reportable.GOODNEWS, "水平方向の角度チェックで、指定された角度 " + 
               Fmt.fmt(dmNetworkCheckDialog.getHorizontalAngle(), PLACE_ANGLE) + " より小さい角はありませんでした");
         } else if (miscType == MISC_TYPE_SWITCHBACK) {
            landReport_.report(Reportable.GOODNEWS, "スイッチバックチェックで、指定された角度 " + 
               Fmt.fmt(dmNetworkCheckDialog.getSwitchbackAngle(), PLACE_ANGLE) + " より小さい角のスイッチバックはありませんでした");
         } else if (miscType == MISC_TYPE_SHORT_LINK) {
            landReport_.report(Reportable.GOODNEWS, "短いリンクで、指定された長さ " + 
               Fmt.fmt(dmNetworkCheckDialog.getShortLink(), 3) + " より短いリンクはありませんでした");
         }
      }
      return checked2;

   }


   private void processMisc1(
      int miscType, // MISC_TYPE_TERM or MISC_TYPE_ANGLE or MISC_TYPE_SWITCHBACK
                    // or MISC_TYPE_SHORT_LINK
      boolean isConnectNear,
      int classCode,
      Object[] dataSetArray,
      double distanceMax,
      double distanceMaxSquare,
      double distanceMin,
      double distanceMinSquare,
      double horizontalAngleLimit, // 角度は許容範囲
      int vertexCount,
      Rect2d boundingRect2d,
      Rect2d[] sheetRectArray,
      CheckInfo checked2,
      CheckInfo confirm, // out
      GeoStateEdit edit) // in/out
   {

      if (dmNetworkCheckDialog.isBranchLength()) {
         dmNetworkCheckDialog.getBranchLength();
      }
      // One network per class code from the pooled polylines, leaving out deleted elements and
      // figure kind 99.
      NetWork netWork = new NetWork(boundingRect2d, vertexCount, POINT_PER_TILE);
      int arrayLength = dataSetArray.length;
      for (int j = 0; j < arrayLength; j++) {
         DMPolyline dmPolyline = (DMPolyline)dataSetArray[j];
         if (dmPolyline.isDeleted()) {
            continue;
         }
         if ((dmPolyline.getClassCode() == classCode) && (dmPolyline.getFigureKind() != 99)) {
            // classCode が合い、図形区分が 99 以外
            netWork.addLink(dmPolyline.getCount(), dmPolyline.getX(), dmPolyline.getY(),
               dmPolyline.getZ(), dmPolyline);
         }
      }

      // 水平方向の角度チェック
      if (miscType == MISC_TYPE_ANGLE) { // 点列の接続部で角度を比較
         // Each node returned carries its angle in radians as a Double in getGeneral, and the
         // message shows it in degrees with PLACE_ANGLE decimals. The loop index k gives both the
         // zero-based hide index and the one-based entry number k+1.
         NetNode[] netNode = netWork.listupAngle(horizontalAngleLimit);
         if (netNode == null) {
            return;
         }
         for (int k = 0; k < netNode.length; k++) {
            double angle = ((Double)netNode[k].getGeneral()).doubleValue();
            DMPolyline dmPolyline = (DMPolyline)netNode[k].getSource();
            Point3d point3d = new Point3d(netNode[k].x, netNode[k].y, netNode[k].z);
            boolean isOmit = AppOpt.hide(k);
            int messageNumber = k + 1;
            String messageHeader = dmPolyline.getFileName() + " 水平方向の角度 " +
               Fmt.fmt(angle * 180.0 / Math.PI, PLACE_ANGLE) +
               " " + DMInfo.getMessage(dmPolyline, true) + " " + Fmt.getCoord(point3d, isOmit);
            checked2.addInfo(messageNumber, messageHeader,
               isOmit ? null : dmPolyline,
               isOmit ? null : point3d);
         }
         return;
      }

      // スイッチバック
      if (miscType == MISC_TYPE_SWITCHBACK) {
         // Every path from getAllPath is scanned with a sliding window of three nodes. Angles
         // above pi are folded to 2*pi minus the angle, so for example 350 degrees becomes 10
         // degrees and the turn direction does not matter.
         ArrayList pathList = new ArrayList(1000);
         int pathCount = netWork.getAllPath(pathList);
         if (pathCount == 0) {
            return;
         }
         int count0 = 0;
         Object[] pathArray = pathList.toArray();
         for (int k = 0; k < pathArray.length; k++) {
            NetPath netPath = (NetPath)pathArray[k];
            NetNode[] netNodePath = netPath.getNetNode();
            // Two consecutive angles need at least four nodes.
            if (netNodePath.length < 4) { // 連続する２つの角を調べるため４点以上
               continue;
            }
            double angleBefore = Geom2d.getAngle(netNodePath[0].x, netNodePath[0].y,
               netNodePath[1].x, netNodePath[1].y, netNodePath[2].x, netNodePath[2].y);
            if (angleBefore > Math.PI) {
               angleBefore = 2.0 * Math.PI - angleBefore;
            }
            for (int j = 1, j1 = 2, j2 = 3; j2 < netNodePath.length; j++, j1++, j2++) {
               double angle = Geom2d.getAngle(netNodePath[j].x, netNodePath[j].y,
                  netNodePath[j1].x, netNodePath[j1].y, netNodePath[j2].x, netNodePath[j2].y);
               if (angle > Math.PI) {
                  angle = 2.0 * Math.PI - angle;
               }
               // A switchback is reported when two consecutive windows are both at or below the
               // limit. The location is netNodePath[j], the first node of the second window. For
               // example, with a 20 degree limit, angles of 10 and 15 degrees in a row give one
               // entry.
               if ((angleBefore <= horizontalAngleLimit) && (angle <= horizontalAngleLimit)) {
                  DMPolyline dmPolyline = (DMPolyline)netNodePath[j].getSource();
                  Point3d point3d = new Point3d(netNodePath[j].x, netNodePath[j].y, netNodePath[j].z);
                  // count0 is incremented first, so hide receives the zero-based value and the
                  // entry gets the one-based number.
                  count0++;
                  boolean isOmit = AppOpt.hide(count0-1);
                  String messageHeader = dmPolyline.getFileName() + " スイッチバック " +
                     Fmt.fmt(angleBefore * 180.0 / Math.PI, PLACE_ANGLE) + "° " +
                     Fmt.fmt(angle * 180.0 / Math.PI, PLACE_ANGLE) + "° " +
                     DMInfo.getMessage(dmPolyline, true) + " " + Fmt.getCoord(point3d, isOmit);
                  checked2.addInfo(count0, messageHeader,
                     isOmit ? null : dmPolyline,
                     isOmit ? null : point3d);
               }
               angleBefore = angle;
            }
         }
         return;
      }

      // 短いリンク
      if (miscType == MISC_TYPE_SHORT_LINK) {
         // A path is reported only when its 2D length is at or below the limit, it is not closed,
         // at least one end node has fewer than 3 links, and not both ends lie on the sheet
         // rectangle of the first link's file within 0.00001. A path between two branch nodes is
         // therefore never reported as short.
         ArrayList pathList = new ArrayList(1000);
         int pathCount = netWork.getAllPath(pathList);
         if (pathCount == 0) {
            return;
         }
         int count0 = 0;
         double lengthLimit = dmNetworkCheckDialog.getShortLink();
         Object[] pathArray = pathList.toArray();
         for (int k = 0; k < pathArray.length; k++) {
            NetPath netPath = (NetPath)pathArray[k];
            Polyline3d path3d = netPath.createPolyline3d();
            double pathLength = path3d.getLength2D();
            if (pathLength > lengthLimit) {
               continue;
            }
            if (netPath.isClosed()) {
               continue;
            }
            NetNode firstNetNode = netPath.getFirstNode();
            NetNode lastNetNode = netPath.getLastNode();
            if ((firstNetNode.getLinkCount() >= 3) && (lastNetNode.getLinkCount() >= 3)) {
               continue;
            }
            DMPolyline dmPolyline = (DMPolyline)netPath.getFirstLink().getSource();
            DMData dmData = dmPolyline.getDmData();
            Rect2d sheetRect = dmData.getSheetRect();
            boolean isFirstOnSheet =sheetRect.isOn(firstNetNode.x, firstNetNode.y, 0.00001);
            boolean isLastOnSheet =sheetRect.isOn(lastNetNode.x, lastNetNode.y, 0.00001);
            // 両端とも図郭上にあるものは除外
            if (isFirstOnSheet && isLastOnSheet) {
               continue;
            }

            // The reported point is the path's reference point. The path polyline itself is
            // attached to the entry twice, once as the element and once as the extra argument.
            Point3d point3d = path3d.getReferPoint(true);
            boolean isOmit = AppOpt.hide(count0);
            count0++;
            String messageHeader = dmPolyline.getFileName() + " 短いリンク " + Fmt.fmt(pathLength, 5) + 
               "m " + DMInfo.getMessage(dmPolyline, true) + " " + Fmt.getCoord(point3d, isOmit);
            checked2.addInfo(count0, messageHeader,
                  isOmit ? null : path3d,
                  isOmit ? null : point3d,
                  isOmit ? null : path3d);
         }
         return;
      }
      
      // 端点間の隙間
      ArrayList dataSetSpaceList = new ArrayList(1000);
      // Gap search: the test runs for each start or end that lies on no sheet rectangle and that
      // the network reports as a terminal point, on every non-deleted polyline of this code that
      // has at least two points that Geom2d.isSame does not treat as all the same.
      for (int k = 0; k < arrayLength; k++) {
         DMPolyline dmPolyline = (DMPolyline)dataSetArray[k];
         if (dmPolyline.isDeleted()) {
            continue;
         }
         if ((dmPolyline.getClassCode() != classCode) || (dmPolyline.getFigureKind() == 99)) {
            // classCode が合わない、または図形区分が 99
            continue;
         }
         int polylineCount = dmPolyline.getCount();
         if (polylineCount < 2) {
            continue;
         }
         double[] dmPolylineX = dmPolyline.getX();
         double[] dmPolylineY = dmPolyline.getY();
         if (Geom2d.isSame(polylineCount, dmPolylineX, dmPolylineY)) {
            continue;
         }
         double[] dmPolylineZ = dmPolyline.getZ();
         if (!isOnSheetRect(dmPolylineX[0], dmPolylineY[0], sheetRectArray)) {
            if (netWork.isOnTerminalPoint(dmPolylineX[0], dmPolylineY[0])) {
               processMisc2(dmPolylineX[0], dmPolylineY[0], dmPolylineZ[0], classCode, dmPolyline, dataSetArray, netWork,
                  distanceMax, distanceMaxSquare, distanceMinSquare, dataSetSpaceList);
            }
         }
         int count1 = polylineCount - 1;
         if (!isOnSheetRect(dmPolylineX[count1], dmPolylineY[count1], sheetRectArray)) {
            if (netWork.isOnTerminalPoint(dmPolylineX[count1], dmPolylineY[count1])) {
               processMisc2(dmPolylineX[count1], dmPolylineY[count1], dmPolylineZ[count1],
                  classCode, dmPolyline, dataSetArray, netWork, distanceMax, distanceMaxSquare, distanceMinSquare, dataSetSpaceList);
            }
         }
      }
      int dataSetSpaceLength = dataSetSpaceList.size();
      if (dataSetSpaceLength == 0) {
         return;
      }
      // DataSetSpace sorts shortest first, so processConnectNear closes the smallest gaps before
      // larger ones.
      Object[] dataSetSpaceArray = dataSetSpaceList.toArray();
      Arrays.sort(dataSetSpaceArray);

      // When joining, no gap is listed in checked2. Each join instead adds its own entry to
      // confirm, numbered through consecutiveNumber.
      if (isConnectNear) { // 近接端点の報告か点列の接続か
         // 点列の接続
         this.consecutiveNumber = 0;
         for (int m = 0; m < dataSetSpaceLength; m++) {
            processConnectNear(m, dataSetSpaceArray, distanceMaxSquare, distanceMinSquare, confirm, edit);
         }
         return; // ここで終了
      }

      // 隙間の報告(checked2として出力)
      for (int k = 0; k < dataSetSpaceLength; k++) {
         boolean isOmit = AppOpt.hide(k);
         DataSetSpace dataSetSpace = (DataSetSpace)dataSetSpaceArray[k];
         String messageHeader = dataSetSpace.firstPolyline.getFileName() + " 端点間の隙間 " +
            Fmt.fmtX(dataSetSpace.distance) +
            " " + DMInfo.getMessage(dataSetSpace.firstPolyline, true) + " " + Fmt.getCoord(dataSetSpace.point3d, isOmit);
         int messageNumber = k + 1;
         checked2.addInfo(messageNumber, messageHeader,
            isOmit ? null : dataSetSpace.firstPolyline,
            isOmit ? null : dataSetSpace.point3d);
      }

   }


   private void processMisc2(
      double x,
      double y,
      double z,
      int classCode, 
      DMPolyline dmPolyline,
      Object[] dataSetArray,
      NetWork netWork,
      double distance,
      double distanceSquare, 
      double distanceMinSquare, 
      ArrayList dataSetSpaceList_out) // out
   {
      
      // The search box is a square of half-width distance around the end. The distance test below
      // uses the full 3D offset, so a terminal inside the box can still be rejected for its height
      // difference.
      NetNode pickNode = netWork.pickNearestTerm(x, y, z, x - distance, y - distance, x + distance, y + distance,
         false, null);
      if (pickNode == null) { // 近所に端点はない
         return;
      }
      double dx = pickNode.getCoordX() - x;
      double dy = pickNode.getCoordY() - y;
      double dz = pickNode.getCoordZ() - z;
      // Squared 3D distance. For example, offsets of 0.3, 0.4 and 0 give 0.25, which passes a
      // maximum of 0.5 (0.25 squared limit) because the test only rejects larger values.
      double d = dx * dx + dy * dy + dz * dz;
      if (d > distanceSquare) {
         return;
      }
      if ((distanceMinSquare > 0) && (d < distanceMinSquare)) {
         return;
      }
      // A two-point element is not allowed to pair with its own other end. A longer element may,
      // and such pairs become the self-closing case in processConnectNear.
      if (dmPolyline.getCount() == 2) {
         if (dmPolyline == pickNode.getSource()) { // ２点の要素が自分自身の端点を拾った場合は除外
            return;
         }
      }

      // The point stored is this polyline's own end, not the picked terminal. processConnectNear
      // later looks this point up to decide which end to join.
      dataSetSpaceList_out.add(new DataSetSpace(dmPolyline, (DMPolyline)pickNode.getSource(), new Point3d(x, y, z), Math.sqrt(d)));

   }


   /**
    * 点列の接続
    */
   private void processConnectNear(
      int index,
      Object[] dataSetSpaceArray,
      double distanceMaxSquare, 
      double distanceMinSquare, 
      CheckInfo confirm,
      GeoStateEdit edit) // in/out
   {

      // Records are handled in sorted order. An element deleted by an earlier join in this loop is
      // skipped, and records that referred to it have already been retargeted.
      DataSetSpace dataSetSpace = (DataSetSpace)dataSetSpaceArray[index];
      DMPolyline dmPolyline0 = dataSetSpace.firstPolyline;
      DMPolyline dmPolyline1 = dataSetSpace.secondPolyline;
      if (dmPolyline0.isDeleted() || dmPolyline1.isDeleted()) {
         // 既に接続済
         return;
      }
      // Joins stay inside one file, so a gap across a file boundary is left as it is.
      if (dmPolyline0.getDmData() != dmPolyline1.getDmData()) {
         // 別オブジェクト(ファイル)のデータ
         return;
      }
      Polyline3d newPolyline3d;
      Point3d messagePoint3d = null; // 構文上初期化必要
      // Self-closing needs an open element with more than 2 points and a non-zero area, and an
      // end-to-end 2D distance within the limits. This test ignores Z, unlike processMisc2. For
      // example, ends at (0,0) and (0.3,0.4) give 0.25, which is accepted under a 0.5 maximum.
      if (dmPolyline0 == dmPolyline1) { // 同じ要素の始点と終点
         if (dmPolyline0.isClosed()) { // 最初から閉じているのは除外
            return;
         }
         int c = dmPolyline0.getCount();
         if (c <= 2) {
            return;
         }
         if (dmPolyline0.getArea2D() == 0) { // 面積がないものは閉じない
            return;
         }
         int c1 = c - 1;
         double[] x = dmPolyline0.getX();
         double[] y = dmPolyline0.getY();
         double[] z = dmPolyline0.getZ();
         double dx0 = x[c1] - x[0];
         double dy0 = y[c1] - y[0];
         double l0 = dx0 * dx0 + dy0 * dy0;
         if (l0 > distanceMaxSquare) {
            return;
         }
         if ((distanceMinSquare > 0) && (l0 < distanceMinSquare)) {
            return;
         }
         messagePoint3d = new Point3d((x[0] + x[c1]) / 2.0, (y[0] + y[c1]) / 2.0, (z[0] + z[c1]) / 2.0);
         // The new polyline holds all c points plus a copy of the first point, so its last vertex
         // equals its first.
         newPolyline3d = new Polyline3d(c + 1);
         for (int i = 0; i < c; i++) {
            newPolyline3d.add(x[i], y[i], z[i]);
         }
         newPolyline3d.add(x[0], y[0], z[0]); // 閉じるように１点追加
         dmPolyline0.storeState(edit.getPreState());
         dmPolyline0.setPolyline(newPolyline3d); // 閉線とする（最初の点＝最後の点）
      } else {
         // A record retargeted after an earlier join may now point at a vertex in the middle of
         // dmPolyline0. The end-index test below rejects it.
         int pos0 = dmPolyline0.hasSamePoint(dataSetSpace.point3d.x, dataSetSpace.point3d.y, dataSetSpace.point3d.z);
         if (pos0 == -1) {
Chk.wrt("DMNetworkCheckAction::processConnectNear point is not on");
            return;
         }
         int c0 = dmPolyline0.getCount();
         if ((pos0 != 0) && (pos0 != c0 - 1)) { // 端点以外は処理しない
Chk.wrt("DMNetworkCheckAction::processConnectNear point is not term");
            return;
         }
         int c1 = dmPolyline1.getCount();
         int cc1 = c1-1;
         double[] x1 = dmPolyline1.getX();
         double[] y1 = dmPolyline1.getY();
         double[] z1 = dmPolyline1.getZ();
         // These are the squared 2D distances from the gap point to each end of the second
         // element. The join proceeds when either end is within the maximum.
         double dx0 = x1[0] - dataSetSpace.point3d.x;
         double dy0 = y1[0] - dataSetSpace.point3d.y;
         double l0 = dx0 * dx0 + dy0 * dy0;
         double dx1 = x1[cc1] - dataSetSpace.point3d.x;
         double dy1 = y1[cc1] - dataSetSpace.point3d.y;
         double l1 = dx1 * dx1 + dy1 * dy1;
         if ((l0 > distanceMaxSquare) && (l1 > distanceMaxSquare)) {
Chk.wrt("DMNetworkCheckAction::processConnectNear dist over");
            return;
         }
         // Reverse so the gap end of dmPolyline0 is last. The nearer end of dmPolyline1 is then
         // compared with the farther one below.
         // Both states are stored before any change, so undo restores both elements.
         dmPolyline0.storeState(edit.getPreState());
         dmPolyline1.storeState(edit.getPreState());
         if (pos0 == 0) {
            dmPolyline0.reversePolyline(); // 接続点が終点になるように反転
         }
         // After the optional reversal, index cc0 holds the gap end of dmPolyline0.
         int cc0 = c0 - 1;
         // When the second element's last vertex is the nearer one, it is reversed so that its
         // nearer end directly follows the gap end.
         if (l1 < l0) {
            dmPolyline1.reversePolyline();
         }
         double[] x0 = dmPolyline0.getX();
         double[] y0 = dmPolyline0.getY();
         double[] z0 = dmPolyline0.getZ();
         messagePoint3d = new Point3d((x0[cc0] + x1[0]) / 2.0, (y0[cc0] + y1[0]) / 2.0, (z0[cc0] + z1[0]) / 2.0);
         // Both point lists are copied whole, because the two ends are separate points across a
         // gap. For example, 4 and 3 points give 7.
         newPolyline3d = new Polyline3d(c0 + c1);
         for (int i = 0; i < c0; i++) {
            newPolyline3d.add(x0[i], y0[i], z0[i]);
         }
         for (int i = 0; i < c1; i++) {
            newPolyline3d.add(x1[i], y1[i], z1[i]);
         }
         dmPolyline0.setPolyline(newPolyline3d);
         dmPolyline1.setDeleted(true);
         // 以降の隙間データで dmPolyline1 を参照しているものを dmPolyline0 に付け替える
         for (int k = index + 1; k < dataSetSpaceArray.length; k++) {
            DataSetSpace dataSetSpace1 = (DataSetSpace)dataSetSpaceArray[k];
            if (dataSetSpace1.firstPolyline == dmPolyline1) {
               dataSetSpace1.firstPolyline = dmPolyline0;
            }
            if (dataSetSpace1.secondPolyline == dmPolyline1) {
               dataSetSpace1.secondPolyline = dmPolyline0;
            }
         }
      }
      // hide receives the zero-based value, and the message shows the incremented one-based number
      // in parentheses.
      boolean isOmit = AppOpt.hide(this.consecutiveNumber++);
      String messageText = "(" + (this.consecutiveNumber) + ") " + 
         dmPolyline0.getDmData().getFileName() + " : " +
         "接続 " + DMInfo.getMessage(dmPolyline0, false) + " " +
         Fmt.getCoord(messagePoint3d, isOmit);
      confirm.addInfo(messageText, isOmit ? null : dmPolyline0, isOmit ? null : messagePoint3d);

   }


   /**
    * Returns true when the point lies on the border of any loaded file's sheet, so ends on map
    * borders are not treated as gaps.
    */
   private boolean isOnSheetRect(double x, double y, Rect2d[] sheetRectArray) {
      for (int i = 0; i < sheetRectArray.length; i++) {
         if (sheetRectArray[i].isOn(x, y)) {
            return true;
         }
      }
      return false;
   }


   /**
    * Each file is handled separately. The summary line counts cuts across all files. Returns null
    * only when the list itself is null.
    */
   private CheckInfo processCutAtBranch0(
      boolean[] classCodeChecked, // 切断対象
      boolean isPrevent, // true なら図形区分 11 と 12 をまとめて扱う
      GeoStateEdit edit) // in/out 自動追加 要素
   {
      CheckInfo cutElement = new CheckInfo(100);

      ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
      if (dmMediatorListForCheck==null) {
         return null;
      }
      int mediatorLength = dmMediatorListForCheck.size();
      for (int i = 0; i < mediatorLength; i++) {
         DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
         DMData dmData = dmMediator.getDmData();
         processCutAtBranch1(classCodeChecked, isPrevent, dmData, cutElement, edit);
      }
      LandReport landReport = appMediator.getLandReport();
      if (cutElement.size() == 0) {
         landReport.report(Reportable.GOODNEWS, "分岐で切断した要素はありません");
      } else {
         landReport.report(Reportable.GOODNEWS, "分岐で切断した要素が" + cutElement.size() + "個あります");
      }
      return cutElement;
   }

   private void processCutAtBranch1(
      boolean[] classCodeChecked, // 対象コード
      boolean isPreventUnderside,
      DMData dmData,
      CheckInfo cutElement,
      GeoStateEdit edit)
   {
      // The bounding box and vertex count come from the whole file, and are used for every
      // class-code group in it.
      int count = dmData.getVertexCount(false);
      Rect3d boundingBox = dmData.getBoundingBox();
      Rect2d boundingRect2d = new Rect2d(boundingBox.minX, boundingBox.minY, 
         boundingBox.maxX, boundingBox.maxY);
      for (int code = 0; code < classCodeChecked.length; code++) {
         if (!classCodeChecked[code]) {
            continue;
         }
         processCutAtBranch2(code, isPreventUnderside, dmData, 
               boundingRect2d, count, cutElement, edit);
      }
   }

   private void processCutAtBranch2(
      int classCode,
      boolean isPrevent,
      DMData dmData,
      Rect2d boundingRect2d,
      int vertexCount,
      CheckInfo cutElement,
      GeoStateEdit edit)
   {
      ArrayList dmPolylineList = new ArrayList(1000);
      ArrayList all = dmData.getPolylineList();
      int allLength = all.size();
      Object[] dataSetArray = all.toArray();
      for (int j = 0; j < allLength; j++) {
         DMPolyline dmPolyline = (DMPolyline)dataSetArray[j];
         if ((dmPolyline.getClassCode() == classCode) && (dmPolyline.getFigureKind() != 99)) {
            // classCode が合い、図形区分が 99 以外
            dmPolylineList.add(dmPolyline);
         }
      }

      int dmPolylineLength = dmPolylineList.size();
      if (dmPolylineLength == 0) {
         return;
      }
      DMPolyline[] dmPolylineArray = new DMPolyline[dmPolylineLength];
      for (int j = 0; j < dmPolylineLength; j++) {
         dmPolylineArray[j] =  (DMPolyline)dmPolylineList.get(j);
      }
      
      // -1 is passed as the second figure kind when a group should match only one. Grouping 11
      // with 12 lets a branch formed by one element of each kind be found.
      if (isPrevent) { // 図形区分 11 と 12 をまとめる
         for (int h = 0; h < 10; h++) { // 0～9
            processCutAtBranch3(classCode, h, 0, -1, dmPolylineArray, 
                  boundingRect2d, vertexCount, cutElement, edit);
            processCutAtBranch3(classCode, h, 11, 12, dmPolylineArray, 
                  boundingRect2d, vertexCount, cutElement, edit);
         }
         
      } else { // 図形区分ごとに扱う
         for (int h = 0; h < 10; h++) { // 0～9
            processCutAtBranch3(classCode, h, 0, -1, dmPolylineArray, 
                  boundingRect2d, vertexCount, cutElement, edit);
            processCutAtBranch3(classCode, h, 11, -1, dmPolylineArray, 
                  boundingRect2d, vertexCount, cutElement, edit);
            processCutAtBranch3(classCode, h, 12, -1, dmPolylineArray, 
                  boundingRect2d, vertexCount, cutElement, edit);
         }
      }
   }

   private void processCutAtBranch3(
      int classCode,
      int h,
      int f,
      int f2,
      DMPolyline[] dmPolylineArray,
      Rect2d boundingRect2d,
      int vertexCount,
      CheckInfo cutElement,
      GeoStateEdit edit) // 自動追加記録
   {
      // A quick existence pass that returns before anything is built when the group is empty.
      boolean found = false;
      int arrayLength = dmPolylineArray.length;
      for (int j = 0; j < arrayLength; j++) {
         DMPolyline dmPolyline = dmPolylineArray[j];
         int figureKind = dmPolyline.getFigureKind();
         if ((dmPolyline.getClassCode() == classCode) &&
             (dmPolyline.getHiddenKind() == h) &&
             ((figureKind == f) || (figureKind == f2)))
         {
            found = true;
            break;
         }
      }
      if (found == false) {
         return;
      }
      ArrayList dmPolylineList = new ArrayList(arrayLength);
      for (int j = 0; j < arrayLength; j++) {
         DMPolyline dmPolyline = dmPolylineArray[j];
         int figureKind = dmPolyline.getFigureKind();
         if ((dmPolyline.getClassCode() == classCode) &&
             (dmPolyline.getHiddenKind() == h) &&
             ((figureKind == f) || (figureKind == f2)))
         {
            dmPolylineList.add(dmPolyline);
         }
      }
      Object[] dmPolylineArrayK = dmPolylineList.toArray();
      // 分岐ネットワーク作成
      NetWork netWork = new NetWork(boundingRect2d, vertexCount, POINT_PER_TILE);
      int arrayLength_ = dmPolylineArrayK.length;
      for (int j = 0; j < arrayLength_; j++) {
         DMPolyline dmPolyline =  (DMPolyline)dmPolylineArrayK[j];
         netWork.addLink(dmPolyline.getCount(), dmPolyline.getX(), dmPolyline.getY(),
            dmPolyline.getZ(), dmPolyline);
      }

      // Cut numbering restarts for every group, so entry numbers repeat across class codes, hidden
      // kinds and figure kinds.
      this.consecutiveNumber = 0;
      // Only interior vertices are tested, from the second-to-last down to index 1, and the cut is
      // made at the first branch vertex found. j-- re-examines the shortened element, so cuts
      // proceed from the end toward the start. For example, 6 points with branches at 2 and 4 are
      // cut at 4, then at 2. The new tail pieces are not in this array, so they are not scanned.
      for (int j = 0; j < arrayLength_; j++) {
         DMPolyline dmPolyline = (DMPolyline)dmPolylineArrayK[j];
         int count = dmPolyline.getCount();
         if (count < 3) { // 中間に点があるもののみ分岐で切断
            continue;
         }
         double[] x = dmPolyline.getX();
         double[] y = dmPolyline.getY();
         dmPolyline.getZ();
         for (int i = count - 2; i > 0; i--) {
            if (netWork.isOnBranchPoint(x[i], y[i])) {
               // 中間点のみ処理
               processCutAtBranch3(i, dmPolyline, cutElement, edit);
               j--; // 短くなった同じ要素をもう一度調べる
               break;
            }
         }
      }
   }

   private void processCutAtBranch3(
         int i, // 分岐点インデックス
         DMPolyline dmPolyline,
         CheckInfo cutElement,
         GeoStateEdit edit)
   {
      // The cut index must be an interior vertex, from 1 to count-2. Indices outside that range
      // are logged and no cut is made.
      if (i <= 0) {
         ErrorLog.println("DMNetworkCheckAction::processCutAtBranch3 index is zero");
         return;
      }
      // 新規線の作成準備
      DMPolyline newDmPolyline = (DMPolyline)dmPolyline.clone(); // 分岐以降の点で置き換え
      int newCount = newDmPolyline.getCount();
      if (i >= newCount - 1) { // 終点も分岐になることはないが
         ErrorLog.println("DMNetworkCheckAction::processCutAtBranch3 "
               + "index=" + i + " count=" + newCount);
         return;
      }
      double[] x = newDmPolyline.getX();
      double[] y = newDmPolyline.getY();
      double[] z = newDmPolyline.getZ();
      // 分岐以降が必要なデータ
      int startIndex = 0;
      int index = i;
      // The points from index i onward are shifted to the front of the clone's arrays. Reading
      // always runs ahead of writing, so the overlap is harmless. For example, with 6 points and i
      // equal to 4, entries 4 and 5 move to 0 and 1, and the new polyline has 2 points.
      while (i < newCount) {
         x[startIndex] = x[i];
         y[startIndex] = y[i];
         z[startIndex] = z[i];
         startIndex++; // 配列の手前に上書きしていく(重なっても大丈夫)
         i++;
      }
      DMData dmData = dmPolyline.getDmData();
      newDmPolyline.setPolyline(new Polyline3d(newCount-index, x, y, z));
      // When the element cannot be added, the method returns before any state is stored or the
      // original is shortened.
      if (!dmData.addElement(newDmPolyline, dmPolyline)) {
         ErrorLog.println("DMNetworkCheckAction::processCutAtBranch3 fail addElement");
         return;
      }
      Vector3d offsetVector = appMediator.getOffsetVector();
      DMScene dmScene = dmPolyline.getDmScene();
      newDmPolyline.getSceneType();
      boolean hiddenInScene = (dmPolyline.getHiddenKind() != 0);
      // When the original is shown in a scene, a matching line is added for the new element, using
      // the file's color table. It is drawn as 3D or 2D according to is3D, and marked hidden when
      // the hidden kind is non-zero.
      if (dmScene != null) {
         DMColorTable dmColorTable = dmData.getDmColorTable();
         newDmPolyline.setLinesProxy(dmScene.addPolyline(newDmPolyline.getCount(), 
            newDmPolyline.getX(), newDmPolyline.getY(), newDmPolyline.getZ(), 0.0, 
            newDmPolyline.getClassCode(), newDmPolyline.is3D() ? 3 : 2, hiddenInScene,
            dmColorTable, offsetVector));
         newDmPolyline.setDmScene(dmScene);
      }
      // The old line's state is stored before it is shortened below, and the new element is stored
      // as deleted, so undo removes the tail and restores the full original.
      dmPolyline.storeState(edit.getPreState()); // 旧線の状態を登録
      newDmPolyline.setDeleted(true); // 追加前の状態として削除状態を登録
      newDmPolyline.storeState(edit.getPreState());
      newDmPolyline.setDeleted(false);
      
      double[] oldDmPolylineX = dmPolyline.getX();
      double[] oldDmPolylineY = dmPolyline.getY();
      double[] oldDmPolylineZ = dmPolyline.getZ();
      // The original keeps points 0 to index, so the branch vertex ends up in both pieces. For
      // example, 6 points cut at 4 leave 5 points here and 2 in the new element.
      dmPolyline.setPolyline(new Polyline3d(index + 1, 
            oldDmPolylineX, oldDmPolylineY, oldDmPolylineZ));
      Point3d point3d = new Point3d(
         oldDmPolylineX[index], oldDmPolylineY[index], oldDmPolylineZ[index]);
      boolean isOmit = AppOpt.hide(this.consecutiveNumber++);
      String messageText = "(" + (this.consecutiveNumber) + ") " + dmData.getFileName() + 
         " : " + "分岐で切断 " + 
         DMInfo.getMessage(dmPolyline, false) + " " + Fmt.getCoord(point3d, isOmit);
      cutElement.addInfo(messageText, isOmit ? null : dmPolyline, 
            isOmit ? null : point3d);
   }


   /** 点列の方向チェック
    */
   private void checkDirection0(
      boolean[] classCodeChecked,
      boolean isEachCode,
      boolean checkBranchPoint,
      CheckInfo checked2,
      LandReport landReport_)
   {
      // Polylines of all files are pooled, leaving out deleted elements, figure kind 99 and those
      // with fewer than 2 points. A class code outside the checked array is always included.
      ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
      if (dmMediatorListForCheck==null) {
         return;
      }
      int mediatorLength = dmMediatorListForCheck.size();
      ArrayList dmPolylineList = new ArrayList(10000);
      Rect3d boundingBox = new Rect3d();
      int count = 0;
      for (int i = 0; i < mediatorLength; i++) {
         DMMediator dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
         DMData dmData = dmMediator.getDmData();
         boundingBox.union(dmData.getBoundingBox());
         count += dmData.getVertexCount(false);
         ArrayList dmData_ = dmData.getPolylineList();
         int lineLength = dmData_.size();
         Object[] dataSetArray = dmData_.toArray();
         for (int j = 0; j < lineLength; j++) {
            DMPolyline dmPolyline = (DMPolyline)dataSetArray[j];
            if (dmPolyline.isDeleted()) {
               continue;
            }
            if (dmPolyline.getFigureKind() == 99) { // 図形区分 99 を除く
               continue;
            }
            if (dmPolyline.getCount() < 2) { // 点要素などを除く
               continue;
            }
            int dmPolylineClassCode = dmPolyline.getClassCode();
            if ((dmPolylineClassCode < 0) || (dmPolylineClassCode >= classCodeChecked.length)) {
               // 範囲外の分類コードは対象に含める
               dmPolylineList.add(dmPolyline);
            } else {
               if (classCodeChecked[dmPolylineClassCode]) { // 分類コードに合う
                  dmPolylineList.add(dmPolyline);
               }
            }
         }
      }
      if (dmPolylineList.size() == 0) {
         return;
      }
      Rect2d boundingRect2d = new Rect2d(boundingBox.minX, boundingBox.minY,
         boundingBox.maxX, boundingBox.maxY);
      Object[] dataSetArray = dmPolylineList.toArray();
      int arrayLength = dataSetArray.length;
      // 長い順にソート
      DataSetLength[] dataSetLengthArray = new DataSetLength[arrayLength];
      for (int j = 0; j < arrayLength; j++) {
         DMPolyline dmPolyline = (DMPolyline)dataSetArray[j];
         dataSetLengthArray[j] = new DataSetLength(dmPolyline);
      }
      Arrays.sort(dataSetLengthArray);
      for (int j = 0; j < arrayLength; j++) {
         dataSetArray[j] = dataSetLengthArray[j].polyline;
      }
      
      // Reset once for the whole check. It counts mismatches over every class code and gives the
      // summary count below.
      this.consecutiveNumber = 0;
      boolean isExtendDm = appMediator.isExtendDm();
      if (isEachCode) {
         for (int j = 0; j < classCodeChecked.length; j++) {
            if (classCodeChecked[j]) {
               checkDirection1(checkBranchPoint, j, isExtendDm, dataSetArray, count, boundingRect2d, checked2);
            }
         } 
      } else {
         checkDirection1(checkBranchPoint, -1, isExtendDm, dataSetArray, count, boundingRect2d, checked2);
      }
      if (this.consecutiveNumber == 0) {
         landReport_.report(Reportable.GOODNEWS, "点列の向きが逆になっている要素はありません");
      } else {
         landReport_.report(Reportable.GOODNEWS, "点列の向きが逆になっている箇所が" + 
            this.consecutiveNumber + "個あります");
      }
   }


   /**
    * 分岐部と端点接続間の点列の向きをチェックする。
    */
   private void checkDirection1(
      boolean checkBranchPoint,
      int classCode,
      boolean isExtendDm,
      Object[] dataSetArray,
      int count,
      Rect2d boundingRect2d,
      CheckInfo checked2)
   {
      // One RoundChecker indexes every start point, another every end point, and a NetWork holds
      // all the links. Together they let checkDirection2 ask which elements start or end at a
      // given location and whether it is a branch.
      RoundChecker startRoundChecker = new RoundChecker(boundingRect2d, count, POINT_PER_TILE);
      RoundChecker endRoundChecker = new RoundChecker(boundingRect2d, count, POINT_PER_TILE);
      NetWork netWork = new NetWork(boundingRect2d, count, POINT_PER_TILE);
      int arrayLength = dataSetArray.length;
      for (int j = 0; j < arrayLength; j++) {
         DMPolyline dmPolyline = (DMPolyline)dataSetArray[j];
         if ((classCode >= 0) && ((dmPolyline.getClassCode()) != classCode)) {
            continue;
         }
         int dmPolylineCount = dmPolyline.getCount();
         double[] dmPolylineX = dmPolyline.getX();
         double[] dmPolylineY = dmPolyline.getY();
         double[] dmPolylineZ = dmPolyline.getZ();
         startRoundChecker.addPoint(dmPolylineX[0], dmPolylineY[0],
            dmPolylineZ[0], 1, dmPolyline, false);
         int last = dmPolylineCount-1;
         endRoundChecker.addPoint(dmPolylineX[last], dmPolylineY[last],
            dmPolylineZ[last], 1, dmPolyline, false);
         netWork.addLink(dmPolylineCount, dmPolylineX, dmPolylineY, dmPolylineZ, dmPolyline);
      }

      // Records each endpoint location already examined, so every location is judged once, from
      // the first (longest) element that reaches it.
      PointChecker pointChecker = new PointChecker(boundingRect2d, count, POINT_PER_TILE);
      ArrayList tempDataSetList = new ArrayList(10);
      for (int j = 0; j < arrayLength; j++) {
         DMPolyline dmPolyline = (DMPolyline)dataSetArray[j];
         if ((classCode >= 0) && ((dmPolyline.getClassCode()) != classCode)) {
            continue;
         }
         final int last = dmPolyline.getCount() - 1;
         double[] dmPolylineX = dmPolyline.getX();
         double[] dmPolylineY = dmPolyline.getY();
         double[] dmPolylineZ = dmPolyline.getZ();
         double x0 = dmPolylineX[0];
         double y0 = dmPolylineY[0];
         double z0 = dmPolylineZ[0];
         double x1 = dmPolylineX[last];
         double y1 = dmPolylineY[last];
         double z1 = dmPolylineZ[last];
         if (pointChecker.searchPoint(x0, y0, z0, null) == null) {
            // x0 の点はまだチェックしていない点

            // 始点
            checkDirection2(true, checkBranchPoint, x0, y0, z0, dmPolyline, startRoundChecker,
               endRoundChecker, netWork, checked2, tempDataSetList);
            pointChecker.addPoint(x0, y0, z0, null, false);
         }
         if (pointChecker.searchPoint(x1, y1, z1, null) == null) {
            // x1 の点はまだチェックしていない点

            // 終点
            checkDirection2(false, checkBranchPoint, x1, y1, z1, dmPolyline, startRoundChecker,
               endRoundChecker, netWork, checked2, tempDataSetList);
            pointChecker.addPoint(x1, y1, z1, null, false);
         }
      }
   }
   

   /**
    * At a start point, any other element ending there proves a consistent direction. Otherwise
    * each other element that also starts there is reported as opposed. End points are handled the
    * same way with the roles swapped. getPointSource returns the count, and that many entries are
    * read from tempDataSetList.
    */
   private void checkDirection2(
      boolean isStart,
      boolean isCheckBranch,
      double x,
      double y,
      double z,
      DMPolyline dmPolyline,
      RoundChecker startRoundChecker,
      RoundChecker endRoundChecker,
      NetWork netWork,
      CheckInfo checked2,
      ArrayList tempDataSetList)
   {
      int pointSourceCount = 0;
      // With the branch option on, branch points are not judged at all, and neither are points
      // where more than one opposed element meets.
      if (isCheckBranch && netWork.isOnBranchPoint(x, y, z)) {
         return;
      }
      if (isStart) { // 点が点列の始点か
         if (endRoundChecker.getPointSource(x, y, z, dmPolyline, false, tempDataSetList) > 0) {
            // 他の点列の終点と一致するときは向きがそろっている
            return;
         }
         pointSourceCount = startRoundChecker.getPointSource(x, y, z, dmPolyline, false, tempDataSetList);
      } else { // 点が点列の終点か
         if (startRoundChecker.getPointSource(x, y, z, dmPolyline, false, tempDataSetList) > 0) {
            return;
         }
         pointSourceCount = endRoundChecker.getPointSource(x, y, z, dmPolyline, false, tempDataSetList);
      }
      if (pointSourceCount == 0) {
         return;
      }
      if (isCheckBranch && (pointSourceCount > 1)) {
         return;
      }
      for (int j = 0; j < pointSourceCount; j++) {
         DMPolyline dataSet1 = (DMPolyline)tempDataSetList.get(j);
         int count1 = dataSet1.getCount();
         double[] x1 = dataSet1.getX();
         double[] y1 = dataSet1.getY();
         double[] z1 = dataSet1.getZ();
         // The first interior vertex of the reported element that is a branch point is noted as a
         // one-based point number. It stays -1 when there is none.
         int branchPointCount = -1;
         for (int k = 1; k < count1 - 1; k++) { // 始点終点以外で分岐の検索
            if (netWork.isOnBranchPoint(x1[k], y1[k], z1[k])) {
               branchPointCount = k;
               break;
            }
         }
         Point3d point3d = new Point3d(x, y, z);
         boolean isOmit = AppOpt.hide(this.consecutiveNumber++);
         checked2.addInfo(this.consecutiveNumber, 
             dataSet1.getFileName() + " 点列の方向が不一致 " + DMInfo.getMessage(dataSet1, false) + " " +
             Fmt.getCoord(point3d, isOmit) +
             ((pointSourceCount > 1) ? " 分岐" : "") +
             ((branchPointCount >= 0) ?  " 分岐点(" + (branchPointCount+1) + "番の点)あり" : ""),
             isOmit ? null : dataSet1, isOmit ? null : point3d);
      }
   }


   /**
    * Counts are added, not assigned, so the caller must pass zeroed arrays. A null list leaves
    * them untouched.
    */
   private void countClassCode(int[] finishLineCount, int[] finishPointCount) {
      ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
      if (dmMediatorListForCheck==null) {
         return;
      }
      int mediatorLength = dmMediatorListForCheck.size();
      for (int i = 0; i < mediatorLength; i++) {
         DMData dmData = ((DMMediator)dmMediatorListForCheck.get(i)).getDmData();
         dmData.getClassCodeCountPolyline(finishLineCount, finishPointCount, true, true);
      }
   }


   /**
    * 端点のチェック
    */
   private CheckInfo processTerminaPoint0(boolean[] classCodeChecked) {

      LandReport landReport_ = appMediator.getLandReport();
      // This check reads the mediator's DM data array rather than the list for checking that the
      // other checks use.
      DMData[] dmDataArray = appMediator.getDmDataArray();
      if (dmDataArray==null) {
         return null;
      }

      DMPolyline[] dmPolyline = DMDataUtil.gatherDmPolyline(classCodeChecked, dmDataArray);
      if (dmPolyline == null) {
         landReport_.report(Reportable.WARNING, "「端点」のチェックで、指定された分類コードの面・線があ" +
            "りません");
         return null;
      }

      DMPolyline[] selectedDmPolylineArray;
      // With the figure-kind-0 option, only elements of figure kind 0 contribute terminal points.
      // When none exist, a warning is written and the check produces nothing.
      if (dmNetworkCheckDialog.isTerminalPointFigure0()) { // 図形区分=0 のみ
         ArrayList figureKind0DmPolylineList = new ArrayList(dmPolyline.length);
         for (int i = 0; i < dmPolyline.length; i++) {
            if (dmPolyline[i].getFigureKind() == 0) {
               figureKind0DmPolylineList.add(dmPolyline[i]);
            }
         }
         if (figureKind0DmPolylineList.isEmpty()) {
            landReport_.report(Reportable.WARNING, 
               "「端点」のチェックで、指定された分類コードの面・線(図形区分=0)があ" +
               "りません");
            return null;
         }
         Object[] objArray = figureKind0DmPolylineList.toArray();
         selectedDmPolylineArray = new DMPolyline[objArray.length];
         System.arraycopy(objArray, 0, selectedDmPolylineArray, 0, objArray.length);
      } else {
         selectedDmPolylineArray = dmPolyline;
      }

      NetWork netWork = DMPolylineUtil.createNetWork(selectedDmPolylineArray);
      if (netWork==null) {
         ErrorLog.println("DMNetworkCheckAction::processTerminaPoint0 netWork is null");
         return null;
      }
      NetNode[] netNode = netWork.getTerminalNode();
      if (netNode == null) {
         landReport_.report(Reportable.GOODNEWS,
            "「端点」のチェックで、指定された分類コードの端点はありません");
         return null;
      }
Chk.wrt("DMNetworkCheckAction::processTerminaPoint0 netNode.length = " + netNode.length);

      CheckInfo checked2 = new CheckInfo(netNode.length);
      // Terminal points lying on the combined outline of all files are not reported, so ends on
      // the data boundary are left out.
      CheckSegmentTile checkSegmentTile = CheckSegmentTileUtil.createCheckSegmentTile(
         DMDataUtil.createOutline(dmDataArray), -999.0);
      int terminalPointCount = 0;
      for (int i = 0; i < netNode.length; i++) {
         double x = netNode[i].getCoordX();
         double y = netNode[i].getCoordY();
         double z = netNode[i].getCoordZ();
         boolean isOn = checkSegmentTile.isOnSegment(x, y); // 外周上の端点は除外
         if (isOn == false) {
            String messageText = "";
            Object obj = netNode[i].getSource();
            if ((obj != null) && (obj instanceof DMPolyline)) {
               DMPolyline dataSet = (DMPolyline)obj;
               messageText += " " + dataSet.getFileName();
               messageText += DMInfo.getMessage(dataSet);
            }
            Point3d point3d = new Point3d(x, y, z);
            terminalPointCount++;
            // A terminal point entry attaches the point both as the element and as the location.
            checked2.addInfo(terminalPointCount, "[端点] " + messageText,
               point3d, point3d);
         }
      }
      return checked2;
   }


   /**
    * 端点間の隙間の情報を記録するクラス
    */
   private class DataSetSpace implements Comparable {
      /**
       * Holds one gap: the polyline whose end was tested, the polyline owning the nearest
       * terminal, that end point, and the 3D distance. The polyline fields are reassigned by
       * processConnectNear after joins.
       */
      DataSetSpace(
         DMPolyline firstPolyline_,
         DMPolyline secondPolyline_,
         Point3d point3d_,
         double distance_)
      {
         this.firstPolyline = firstPolyline_;
         this.secondPolyline = secondPolyline_;
         this.point3d = point3d_;
         this.distance = distance_;
      }


      DMPolyline firstPolyline;
      DMPolyline secondPolyline;
      Point3d point3d;
      double distance;


      // 短い順にする
      @Override
      public int compareTo(Object o) {
         // Orders gaps by ascending distance. Equal distances compare as 0.
         DataSetSpace other = (DataSetSpace)o;
         if (this.distance == other.distance) {
            return 0;
         } else if (this.distance < other.distance) {
            return -1;
         } else {
            return 1;
         }
      }
   }


   /**
    * 長い順にソートするクラス
    */
   private class DataSetLength implements Comparable {
      /**
       * The 3D length is computed once here, so sorting does not recompute it.
       */
      DataSetLength(DMPolyline polyline_) {
         this.polyline = polyline_;
         this.length = polyline_.getLength3D();
      }


      DMPolyline polyline;;
      double length;;


      @Override
      public int compareTo(Object o) {
         // Orders by descending length. Arrays.sort on objects is stable, so equal lengths keep
         // their collection order.
         DataSetLength other = (DataSetLength)o;
         if (this.length > other.length) {
            return -1;
         } else if (this.length < other.length) {
            return 1;
         } else {
            return 0;
         }
      }
   }

}
