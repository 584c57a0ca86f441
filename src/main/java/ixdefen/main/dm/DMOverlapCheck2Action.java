/*
 * Finds overlaps between DM polylines of a "target" set of class codes and those of a "reference"
 * set, both chosen in a lazily created dialog. actionPerformed shows that dialog and, on OK, calls
 * process0, which turns the dialog's choices into two boolean masks indexed by class code.
 * process1 then gets a HoriChecker filled with reference polylines from createHoriChecker. It
 * walks every target polyline segment by segment, and each overlap that is not skipped goes into a
 * CheckInfo. process0 and process1 read the dialog field directly, so it must already exist;
 * actionPerformed and initializeDialog create it first.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.check.HoriChecker;
import ixdefen.check.VerticalChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * DMの線の重複チェック(組み合わせ)
 */
public class DMOverlapCheck2Action extends AbstractAction {
   private static final long serialVersionUID = 1L;

   /**
    * メニュー名
    */
   public static final String MENU_NAME = "線の重複チェック(組み合わせ)";

   /**
    * メディエータ
    */
   private AppMediator appMediator;

   /**
    * DMの線の重複チェック(組み合わせ)ダイアログ(遅延生成)
    */
   private DMOverlapCheck2Dialog dmOverlapCheck2Dialog;

   /**
    * 連番
    */
   private int consecutiveNumber;

   /**
    * コンストラクタ
    *
    * @param appMediator メディエータ
    */
   public DMOverlapCheck2Action(AppMediator appMediator) {
      // The action label is MENU_NAME followed by an ellipsis, while getMenuName returns the bare
      // name.
      super(MENU_NAME + "...");

      this.appMediator = appMediator;
   }

   /**
    * メニュー名
    *
    * @return メニュー名
    */
   String getMenuName() {
      return MENU_NAME;
   }

   /**
    * ダイアログを初期化する
    *
    * @param csvFile ファイル
    * @param reporter 出力インターフェース
    */
   void initializeDialog(File csvFile, Reportable reporter) {
      // Class codes index these arrays and the masks directly, so the code relies on every
      // element's class code lying in 0..9999.
      int[] classCodeCount = new int[10000];
      int[] classCodeCountPolyline = new int[10000];
      countClassCode(classCodeCount, classCodeCountPolyline);

      boolean exists3D = appMediator.isExtendDm();

      // On the first call the dialog is built with the given CSV file, packed and centred; later
      // calls only refresh its counts and pass the file to updateIni.
      if (dmOverlapCheck2Dialog == null) {
         LandFrame landFrame = appMediator.getLandFrame();
         dmOverlapCheck2Dialog = new DMOverlapCheck2Dialog(
               MENU_NAME, classCodeCount, classCodeCountPolyline, exists3D,
               csvFile, landFrame, appMediator);
         dmOverlapCheck2Dialog.initialize(classCodeCount,
               classCodeCountPolyline, exists3D);
         dmOverlapCheck2Dialog.pack();
         dmOverlapCheck2Dialog.setLocationToCenter(landFrame);
      }
      else {
         dmOverlapCheck2Dialog.initialize(classCodeCount,
               classCodeCountPolyline, exists3D);
         dmOverlapCheck2Dialog.updateIni(true, csvFile);
      }
   }

   /**
    * アクションイベントの処理
    *
    * @param event アクションイベント
    */
   @Override
   public void actionPerformed(ActionEvent event) {
      // With no DM data the action shows a help dialog and stops before the report panel or dialog
      // is touched.
      ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
      if (dmMediatorList == null || dmMediatorList.size() <= 0) {
         OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません",
               "DMOverlapCheck2Dialog", appMediator.getLandFrame());
         return;
      }

      appMediator.popReportPanel();

      int[] classCodeCount = new int[10000];
      int[] classCodeCountPolyline = new int[10000];
      countClassCode(classCodeCount, classCodeCountPolyline);

      boolean exists3D = appMediator.isExtendDm();

      LandFrame landFrame = appMediator.getLandFrame();
      // Unlike initializeDialog, the dialog is created here with a null CSV file, and a reused
      // dialog gets no updateIni call.
      if (dmOverlapCheck2Dialog == null) {
         dmOverlapCheck2Dialog = new DMOverlapCheck2Dialog(
               MENU_NAME, classCodeCount, classCodeCountPolyline, exists3D,
               null, landFrame, appMediator);
         dmOverlapCheck2Dialog.initialize(classCodeCount,
               classCodeCountPolyline, exists3D);
         dmOverlapCheck2Dialog.pack();
         dmOverlapCheck2Dialog.setLocationToCenter(landFrame);
      }
      else {
         dmOverlapCheck2Dialog.initialize(classCodeCount,
               classCodeCountPolyline, exists3D);
      }

      dmOverlapCheck2Dialog.setVisible(true);
      // isOK is read once setVisible returns; any result other than OK ends the action without
      // running the check.
      if (!dmOverlapCheck2Dialog.isOK()) {
         return;
      }

      appMediator.messageToStatusbar(null);

      // The previous cursor is restored in the finally block, so the wait cursor is cleared after
      // an OutOfMemoryError and after any other exception, which still propagates.
      Cursor cursorDefault = landFrame.getCursor();
      landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      try {
         process0();
      }
      catch (OutOfMemoryError e) {
         // Only OutOfMemoryError is caught: the code requests garbage collection, writes a warning
         // and a separator to the report, and shows a warning dialog.
         System.gc();
         LandReport report = appMediator.getLandReport();
         report.report(Reportable.WARNING,
               "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
         report.report(Reportable.SEPARATOR, null);
         appMediator.showWarningDialog("メモリ不足で処理を中断しました");
      }
      finally {
         landFrame.setCursor(cursorDefault);
      }
   }

   /**
    * 処理本体(少し)
    */
   void process0() {
      LandReport report = appMediator.getLandReport();
      report.report(Reportable.REPORT, MENU_NAME + "開始...");
      appMediator.messageToStatusbar(MENU_NAME + "開始...");

      // エラーリスト
      CheckInfo errList = new CheckInfo(1000);

      // Counts are recomputed from the current DM data because process0 takes no parameters; they
      // are needed only for the "all" modes below.
      int[] classCodeCount = new int[10000];
      int[] classCodeCountPolyline = new int[10000];
      countClassCode(classCodeCount, classCodeCountPolyline);

      // 対象の分類コード
      boolean[] targetClassCode = new boolean[10000];
      // In "all" mode a code is selected when it has at least one element or polyline, e.g.
      // classCodeCount[2101]=3 marks 2101, and codes with zero counts stay false.
      if (dmOverlapCheck2Dialog.isTargetAll()) {
         for (int i = 0; i < 10000; i++) {
            if (classCodeCount[i] > 0 || classCodeCountPolyline[i] > 0) {
               targetClassCode[i] = true;
            }
         }
      }
      else {
         // Otherwise the dialog writes its own selection into the array passed in.
         dmOverlapCheck2Dialog.getTargetCode(targetClassCode);
      }

      // 参照の分類コード
      boolean[] referClassCode = new boolean[10000];
      if (dmOverlapCheck2Dialog.isReferAll()) {
         for (int i = 0; i < 10000; i++) {
            if (classCodeCount[i] > 0 || classCodeCountPolyline[i] > 0) {
               referClassCode[i] = true;
            }
         }
      }
      else {
         dmOverlapCheck2Dialog.getReferCode(referClassCode);
      }

      // 処理本体
      process1(targetClassCode, referClassCode, errList);

      // エラーリストから"OK"を削除
      CheckInfo errList2 = new CheckInfo(1000);
      // errList2 is filled by CheckedReadAction.appendStatusOK from errList and the dialog's OK
      // list CSV; errList2 goes to setCheckInfoChecked2, while errList is reported and goes to
      // setCheckInfoChecked1.
      CheckedReadAction.appendStatusOK(errList,
            dmOverlapCheck2Dialog.getOkListCsv(), errList2, appMediator);

      // レポート
      if (dmOverlapCheck2Dialog.isReport()) {
         errList.report(report);
      }

      report.report(Reportable.REPORT, MENU_NAME + "終了");
      report.report(Reportable.SEPARATOR, null);
      appMediator.messageToStatusbar(MENU_NAME + "終了");

      appMediator.setCheckInfoChecked2(errList2);  // チェック済みとする
      appMediator.setCheckInfoChecked1(errList, MENU_NAME);
      // The coordinate list panel is raised only when at least one overlap was recorded.
      if (errList.size() > 0) {
         appMediator.popCoordListPanelChecked1();
      }
      appMediator.showReportLastRow();
   }

   /**
    * 処理本体(多く)
    *
    * @param targetClassCode 対象の分類コード
    * @param referClassCode 参照の分類コード
    * @param errList エラーリスト
    */
   private void process1(boolean[] targetClassCode, boolean[] referClassCode,
         CheckInfo errList) {
      LandReport report = appMediator.getLandReport();

      report.report(Reportable.REPORT, "対象の分類コード "
            + (dmOverlapCheck2Dialog.isTargetAll()?
            "(すべての分類コード)" : "(分類コードで指定)"));
      // Each selected class code is logged on its own line under the heading.
      for (int i = 0; i < targetClassCode.length; i++) {
         if (targetClassCode[i]) {
            report.report(Reportable.REPORT, " " + i);
         }
      }
      report.report(Reportable.REPORT, "参照の分類コード "
            + (dmOverlapCheck2Dialog.isReferAll()?
            "(すべての分類コード)" : "(分類コードで指定)"));
      for (int i = 0; i < referClassCode.length; i++) {
         if (referClassCode[i]) {
            report.report(Reportable.REPORT, " " + i);
         }
      }

      // 対象
      boolean isHiddenTarget = dmOverlapCheck2Dialog.isHiddenTarget();
      // Despite the names, a true flag excludes that figure kind: the switch below skips the
      // element on true, and the log prints ■ next to "対象外".
      boolean is00Target = dmOverlapCheck2Dialog.is00Target();
      boolean is11Target = dmOverlapCheck2Dialog.is11Target();
      boolean is12Target = dmOverlapCheck2Dialog.is12Target();
      boolean is99Target = dmOverlapCheck2Dialog.is99Target();

      // その他の設定
      boolean checkXYZ = dmOverlapCheck2Dialog.isCheckXYZ();
      // These flags drop specific pairs of figure kinds after an overlap is found, not single
      // elements.
      boolean skip1112 = dmOverlapCheck2Dialog.isSkip1112();
      boolean skip1212 = dmOverlapCheck2Dialog.isSkip1212();
      boolean skip1200 = dmOverlapCheck2Dialog.isSkip1200();
      boolean skipVertical = dmOverlapCheck2Dialog.isSkipVertical();

      // ログ
      report.report(Reportable.REPORT, "対象の設定");
      report.report(Reportable.REPORT, (isHiddenTarget? " ■" : " □")
            + " 陰線(間断する)は対象外");
      report.report(Reportable.REPORT, (is00Target? " ■" : " □") + " 非区分は対象外");
      report.report(Reportable.REPORT, (is11Target? " ■" : " □")
            + " 射影部の上端は対象外");
      report.report(Reportable.REPORT, (is12Target? " ■" : " □")
            + " 射影部の下端は対象外");
      report.report(Reportable.REPORT, (is99Target? " ■" : " □")
            + " 表現補助データは対象外");

      // 参照データ
      HoriChecker checker = createHoriChecker(referClassCode);
      // A null checker means no DM list or no reference vertices; createHoriChecker has already
      // reported why, and no overlap summary is written, though process0 still finishes its
      // reporting.
      if (checker == null) {
         return;
      }

      // 垂直な面
      VerticalChecker vertChkr =
            (skipVertical? DMIntersectionAction.createVerticalChecker(
              appMediator) : null);

      report.report(Reportable.REPORT, "その他の設定");
      // Exactly one of the two XYZ/XY lines is marked, since both come from the single checkXYZ
      // flag.
      report.report(Reportable.REPORT, (checkXYZ? " ■" : " □")
            + " XYZ座標での重複");
      report.report(Reportable.REPORT, (checkXYZ? " □" : " ■")
            + " XY座標での重複");
      report.report(Reportable.REPORT, (skip1112? " ■" : " □")
            + " 射影部の上端と下端の組み合わせは対象外");
      report.report(Reportable.REPORT, (skip1212? " ■" : " □")
            + " 射影部の下端と下端の組み合わせは対象外");
      report.report(Reportable.REPORT, (skip1200? " ■" : " □")
            + " 射影部の下端と非区分の組み合わせは対象外");
      report.report(Reportable.REPORT, (skipVertical? " ■" : " □")
            + " 垂直な面の中なら除外");

      // wk is one output buffer reused for every query: after a hit its x, y and z give the
      // overlap position and w gives the length printed in the message.
      Point4d wk = new Point4d();
      ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
      if (dmMediatorList == null) { return; }
      int size = dmMediatorList.size();
      int allCount = 0;
      // consecutiveNumber restarts at 0 for each DM data set, so after the inner loop it holds
      // that set's overlap count, which is added to allCount.
      for (int iDM = 0; iDM < size; iDM++) {
         DMData dmData = (((DMMediator)dmMediatorList.get(iDM))).getDmData();
         Object[] array = dmData.getElementArray();
         int len = array.length;

         // 連番を初期化
         consecutiveNumber = 0;

         for (int i = 0; i < len; i++) {
            DMElem elem = (DMElem)array[i];
            // Deleted elements are skipped before their class code is used as an index.
            if (elem.isDeleted()) { continue; }  // 削除された線は対象外

            // 対象の分類コードか
            if (!targetClassCode[elem.getClassCode()]) { continue; }

            // 陰線(間断する)か
            if (isHiddenTarget) {
               // With the hidden-line option on, any element whose hidden kind is nonzero is
               // excluded.
               if (elem.getHiddenKind() != 0) { continue; }  // 陰線対象外
            }

            // 図形種別が対象外なら除外
            int figureKind = elem.getFigureKind();
            // Only figure kinds 0, 11, 12 and 99 can be excluded here; any other kind always goes
            // on to the check.
            switch (figureKind) {
            case 0:
               if (is00Target) { continue; }
               break;
            case 11:
               if (is11Target) { continue; }
               break;
            case 12:
               if (is12Target) { continue; }
               break;
            case 99:
               if (is99Target) { continue; }
               break;
            default:
               break;
            }

            // Only polylines are checked; other element types pass the filters and are then
            // ignored.
            if (elem instanceof DMPolyline) {
               DMPolyline polyline = (DMPolyline)elem;

               int num = polyline.getCount();
               // A polyline needs at least two points to form a segment.
               if (num < 2) { continue; }
               double[] dmXArray = polyline.getX();
               double[] dmYArray = polyline.getY();
               double[] dmZArray = polyline.getZ();

               // nextPoint holds the previous vertex, so a four-point polyline is tested as
               // segments 0-1, 1-2 and 2-3.
               int nextPoint = 0;
               for (int iPoint = 1; iPoint < num; iPoint++) {
                  // checkXYZ selects overlap in XYZ or XY coordinates, as logged above. The call
                  // returns a single segment, so each target segment yields at most one error.
                  Segment3p seg = checker.isSegmentOnSegmentPart(
                        dmXArray[nextPoint], dmYArray[nextPoint],
                        dmZArray[nextPoint], dmXArray[iPoint],
                        dmYArray[iPoint], dmZArray[iPoint], checkXYZ,
                        polyline, wk);
                  if (seg != null) {
                     // The cast holds because createHoriChecker adds only DMPolyline elements,
                     // each passed as the source.
                     DMPolyline source = (DMPolyline)seg.getSource();

                     // 組み合わせ
                     int sourceFigureKind = source.getFigureKind();
                     // && binds tighter than ||, so each clause is an independent reason to skip.
                     // For example, target kind 11 with source kind 12 is skipped when skip1112 is
                     // set, while 12 with 12 needs skip1212; the vertical test uses only wk.x and
                     // wk.y.
                     boolean skip = skip1112
                           && (figureKind==11 && sourceFigureKind==12
                           || figureKind==12 && sourceFigureKind==11)
                           || skip1212 && figureKind==12 && sourceFigureKind==12
                           || skip1200
                           && (figureKind==0 && sourceFigureKind==12
                           || figureKind==12 && sourceFigureKind==0)
                           // 垂直な面の中なら除外
                           || vertChkr != null && vertChkr.isInVertical(wk.x, wk.y);

                     if (!skip) {
                        // The post-increment gives AppOpt.hide the zero-based number and addInfo
                        // the one-based one: the first overlap calls hide(0) and is stored as 1.
                        // When hide returns true, the entry carries no polyline or position.
                        boolean isDetail = AppOpt.hide(consecutiveNumber++);
                        Point3d pos = new Point3d(wk.x, wk.y, wk.z);
                        errList.addInfo((consecutiveNumber),
                              polyline.getFileName() + " 線の重複 "
                              + "長さ="+ Fmt.fmt(wk.w, 3) + " "
                              + DMInfo.getCodeName(polyline) + " : "
                              + DMInfo.getCodeName(source) + " "
                              + Fmt.getCoord(pos, isDetail),
                              isDetail? null : polyline,
                              isDetail? null : pos);
                     }
                  }

                  // The end of this segment becomes the start of the next.
                  nextPoint = iPoint;
               }
            }
         }

         // allCount sums the per-data-set counts, because consecutiveNumber is reset for every DM
         // data set.
         allCount += consecutiveNumber;
      }

      // レポート
      if (allCount == 0) {
         report.report(Reportable.GOODNEWS,
               "指定された要素間での重複はありません");
      }
      else {
         report.report(Reportable.WARNING,
               "指定された要素間での重複が" + allCount + "個あります");
      }
   }

   /**
    * 水平方向の重複チェッカーを作成する
    *
    * @param referClassCode 参照の分類コード
    * @return 水平方向の重複チェッカー(nullはエラー)
    */
   private HoriChecker createHoriChecker(boolean[] referClassCode) {
      LandReport report = appMediator.getLandReport();

      // 参照データの設定
      boolean isHiddenRefer = dmOverlapCheck2Dialog.isHiddenRefer();
      // As with the target flags, true here means the figure kind is left out of the reference
      // data.
      boolean is00Refer = dmOverlapCheck2Dialog.is00Refer();
      boolean is11Refer = dmOverlapCheck2Dialog.is11Refer();
      boolean is12Refer = dmOverlapCheck2Dialog.is12Refer();
      boolean is99Refer = dmOverlapCheck2Dialog.is99Refer();

      // ログ
      report.report(Reportable.REPORT, "参照の設定");
      report.report(Reportable.REPORT, (isHiddenRefer? " ■" : " □")
            + " 陰線(間断する)は対象外");
      report.report(Reportable.REPORT, (is00Refer? " ■" : " □")
            + " 非区分は対象外");
      report.report(Reportable.REPORT, (is11Refer? " ■" : " □")
            + " 射影部の上端は対象外");
      report.report(Reportable.REPORT, (is12Refer? " ■" : " □")
            + " 射影部の下端は対象外");
      report.report(Reportable.REPORT, (is99Refer? " ■" : " □")
            + " 表現補助データは対象外");

      // 参照データの範囲
      ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
      // A null list yields null with no warning written.
      if (dmMediatorList == null) { return null; }
      int size = dmMediatorList.size();
      // The extent and vertex count are taken from each DM data set as a whole, before any
      // class-code or figure-kind filter below.
      Rect3d bbox = new Rect3d();
      int referCount = 0;
      for (int iDM = 0; iDM < size; iDM++) {
         DMData dmData = ((DMMediator)dmMediatorList.get(iDM)).getDmData();
         bbox.union(dmData.getBoundingBox());
         referCount += dmData.getVertexCount(false);
      }
      // With zero vertices a warning and a separator are reported and null is returned, which
      // makes process1 stop.
      if (referCount < 1) {
         report.report(Reportable.WARNING,
               "参照要素の点数が" + referCount + "なので、チェックすることができません");
         report.report(Reportable.SEPARATOR, null);
         return null;
      }

      // Z is dropped because the checker is given a 2D extent.
      Rect2d bbox2d = new Rect2d(bbox.minX, bbox.minY, bbox.maxX, bbox.maxY);

      // 参照データ
      HoriChecker checker = new HoriChecker(bbox2d, referCount, true);
      // Reference elements pass the same deleted, class-code, hidden-line and figure-kind filters
      // as targets, but use the reference settings.
      for (int iDM = 0; iDM < size; iDM++) {
         DMData dmData = ((DMMediator)dmMediatorList.get(iDM)).getDmData();
         Object[] array = dmData.getElementArray();
         int len = array.length;

         for (int i = 0; i < len; i++) {
            DMElem elem = (DMElem)array[i];
            if (elem.isDeleted()) { continue; }  // 削除された線は対象外

            // 参照の分類コードか
            if (!referClassCode[elem.getClassCode()]) { continue; }

            // 陰線(間断する)か
            if (isHiddenRefer) {
               if (elem.getHiddenKind() != 0) { continue; }  // 陰線対象外
            }

            // 図形種別が対象外なら除外
            int figureKind = elem.getFigureKind();
            switch (figureKind) {
            case 0:
               if (is00Refer) { continue; }
               break;
            case 11:
               if (is11Refer) { continue; }
               break;
            case 12:
               if (is12Refer) { continue; }
               break;
            case 99:
               if (is99Refer) { continue; }
               break;
            default:
               break;
            }

            if (elem instanceof DMPolyline) {
               DMPolyline polyline = (DMPolyline)elem;

               int num = polyline.getCount();
               double[] dmXArray = polyline.getX();
               double[] dmYArray = polyline.getY();
               double[] dmZArray = polyline.getZ();
               // Unlike the target loop, no minimum point count is enforced here; each passing
               // polyline is added with all its coordinates and itself as the source.
               checker.addPolyline(num, dmXArray, dmYArray, dmZArray,
                     polyline);
            }
         }
      }

      return checker;
   }

   /**
    * 分類コードごとの個数をカウントする
    *
    * @param classCodeCount 分類コードごとの要素数
    * @param classCodeCountPolyline 分類コードごとの線要素数
    */
   private void countClassCode(int[] classCodeCount,
         int[] classCodeCountPolyline) {
      // A null list leaves both arrays untouched. Otherwise the same two arrays are passed to each
      // DM data set in turn.
      ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
      if (dmMediatorList == null) { return; }
      int size = dmMediatorList.size();
      for (int iDM = 0; iDM < size; iDM++) {
         DMData dmData = ((DMMediator)dmMediatorList.get(iDM)).getDmData();
         dmData.getClassCodeCountPolyline(classCodeCount,
               classCodeCountPolyline, true, true);
      }
   }
}
