/*
 * Splits or re-marks DM polylines of the chosen target class codes by checking where they overlap
 * reference elements, setting the hidden kind to 1 on the overlapping parts. processDialog counts
 * the class codes and shows the dialog. process00 then runs process01, which reads the target and
 * reference selections back from that same dialog field, so processDialog must have created the
 * dialog first. process01 builds a LineSubtract, and process02 sends each matching polyline to
 * process03. process03 either sets hidden kind 1 on a fully overlapped line or splits a partly
 * overlapped one into pieces. Each change is stored into the GeoStateEdit before it is made and is
 * logged in the hit CheckInfo.
 */
package ixdefen.main.dm;

import java.util.ArrayList;

import ixdefen.check.LineSubtract;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.j3d.loader.DMSceneUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
  DM 間断区分をするアクション(線E2)クラス。
*/
public class DMHiddenKindPolyline0Action extends WelraTroAction {

  private static final long serialVersionUID = 1L;

  /** メニュー名 */
  private static final String MENU_NAME = "間断区分(線E2)";

  /** DM 間断区分をするダイアログ(線E2)クラス */
  private DMHiddenKindPolyline0Dialog dmHiddenKindPolyline0Dialog;

  /**
    コンストラクタ。
  */
  public DMHiddenKindPolyline0Action(AppMediator appMediator) {
    super(MENU_NAME, appMediator);
  }

  /**
    ダイアログを表示する。
  */
  public boolean processDialog() {
    /** DM データ配列 */
    DMData[] dmDataArray = appMediator.getDmDataArray();
    // With no DM data, a message is shown and false is returned before any dialog is built.
    if (dmDataArray == null) {
      OkHelpDialog.showDialog(MENU_NAME, "DMデータがありませ",
        "DMHiddenKindPolyline0Dialog", appMediator.getLandFrame());
      return false;
    }
    /** 線E2 分類コードの数 */
    int[] classCodeCountE2 = new int[10000];    
    /** 線 分類コードの数 */
    int[] classCodePolyline = new int[10000];    
    // Both arrays are indexed directly by class code, so only codes 0 to 9999 fit; they hold
    // per-code counts that the dialog uses to offer its choices.
    DMDataUtil.getClassCodeCountE2(dmDataArray, classCodeCountE2);
    DMDataUtil.getClassCodeCountPolyline(dmDataArray, classCodePolyline);
    /** 数値地図拡張データファイルか？ */
    boolean isExtendDm = appMediator.isExtendDm();
    /// 画面
    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built, sized and centred only once and then reused; later calls only re-run
    // initialize, so the counts shown stay current with the loaded data.
    if (dmHiddenKindPolyline0Dialog == null) {
      dmHiddenKindPolyline0Dialog = new DMHiddenKindPolyline0Dialog(classCodeCountE2,
        classCodePolyline, isExtendDm, null, landFrame, MENU_NAME, appMediator);
      dmHiddenKindPolyline0Dialog.initialize(classCodeCountE2, classCodePolyline,
        isExtendDm);
      dmHiddenKindPolyline0Dialog.pack();
      dmHiddenKindPolyline0Dialog.setLocationToCenter(landFrame);
    }
    else {
      // 初期化処理を行う。
      dmHiddenKindPolyline0Dialog.initialize(classCodeCountE2, classCodePolyline,
        isExtendDm);
    }
    dmHiddenKindPolyline0Dialog.setVisible(true);
    // The result reflects only whether the dialog was confirmed with OK.
    if (dmHiddenKindPolyline0Dialog.isOK() == false) {
      return false;
    }
    return true;
  }

  /**
    処理00。
  */
  public boolean process00(CheckInfo ciHit, CheckInfo ciErr, GeoStateEdit stateEdit) {
    // Always returns true, even when process01 stops early on a warning.
    process01(ciHit, ciErr, stateEdit);
    return true;
  }

  private void process01(CheckInfo ciHit, CheckInfo ciErr, GeoStateEdit stateEdit) {
    DMData[] dmDataArray = appMediator.getDmDataArray();
    /** 線E2の分類コードリスト(対象) */
    boolean[] classCodeTar = new boolean[10000];
    // The dialog fills classCodeTar by code index and returns how many codes it selected; zero
    // stops the run before any data is changed.
    int countTar = dmHiddenKindPolyline0Dialog.getClassCodeTar(classCodeTar);
    if (countTar <= 0) {
      appMediator.showWarningDialog(MENU_NAME, "対象の線の分類コードが選択されていません");
      return;
    }
    /** 拡張部 */
    boolean isExtendDm = dmDataArray[0].isFromExtendDm();
    // Logs each selected target code with its name, using the extended-data flag of the first DM
    // data.
    landReport.report(Reportable.REPORT, "対象...");
    for (int i=0; i<classCodeTar.length; ++i) {
      if (classCodeTar[i] == true) {
        landReport.report(Reportable.REPORT, "  "+i+" "+DMInfo.getCodeName(
          i, true, isExtendDm));
      }
    }
    /** 面E3の分類コードリスト(参照) */
    boolean[] classCodeRef = new boolean[10000];
    int countRef = dmHiddenKindPolyline0Dialog.getClassCodeRef(classCodeRef);
    if (countRef <= 0) {
      appMediator.showWarningDialog(MENU_NAME, "参照の分類コードが選択されていません");
      return;
    }
    landReport.report(Reportable.REPORT, "参照...");
    for (int i=0; i<classCodeRef.length; ++i) {
      if (classCodeRef[i] == true) {
        landReport.report(Reportable.REPORT, "  "+i+" "+DMInfo.getCodeName(
          i, true, isExtendDm));
      }
    }

    // The LineSubtract is built from every element across all DM data whose code is flagged in
    // classCodeRef; null means none were found.
    LineSubtract lineSubtract = DMDataUtil.createLineSubtract(dmDataArray,
      classCodeRef);
    if (lineSubtract == null) {
      landReport.report(Reportable.WARNING, "参照の分類コードの面・線がありません");
      return;
    }
    process02(dmDataArray, classCodeTar, lineSubtract, ciHit, ciErr, stateEdit);
  }

  /**
    線E2。
    @param dmDataArray DM データ配列
    @param classCodeTar 線E2の対象分類コード
    @param lineSubtract ライン引き算
    @param ciHit 正常ＣＩ
    @param ciErr エラーＣＩ
    @param stateEdit ステイト編集
  */
  private void process02(DMData[] dmDataArray,
                         boolean[] classCodeTar,
                         LineSubtract lineSubtract,
                         CheckInfo ciHit, CheckInfo ciErr, GeoStateEdit stateEdit) {
    for (int i=0; i<dmDataArray.length; ++i) {
      /** DM 線E2配列 */
      DMPolyline[] dmPolylineArray = dmDataArray[i].getDmPolylineArray();
      if (dmPolylineArray == null) {continue;}
      // The consecutive counters restart for each DM data, so confirmation numbers in the
      // CheckInfo begin again at 1 per data set.
      consecutiveChecked = 0;
      consecutiveConfirm = 0;
      for (int k=0; k<dmPolylineArray.length; ++k) {
        int classCode = dmPolylineArray[k].getClassCode();
        // The class code is used directly as an array index, so it must lie in 0 to 9999.
        if (classCodeTar[classCode]) {
          process03(dmPolylineArray[k], lineSubtract, ciHit, ciErr, stateEdit);
        }
      }
    }
  }

  /** 線E2をライン引き算して、間断区分を設定する。
    @param dmPolyline 線E2
    @param lineSubtract ライン引き算
    @param ciHit 正常ＣＩ
    @param ciErr エラーＣＩ
    @param stateEdit ステイト編集
  */
  private void process03(DMPolyline dmPolyline,
                         LineSubtract lineSubtract,
                         CheckInfo ciHit, CheckInfo ciErr, GeoStateEdit stateEdit) {
    // 線を引き算して残った線を算出する。
    ArrayList polyline3dArrayListDiff = new ArrayList();
    ArrayList polyline3dArrayListSame = new ArrayList();
    // When the subtraction returns false, the polyline is left untouched. By how they are used
    // below, the Diff list receives the pieces outside the reference elements and the Same list
    // the pieces on them.
    if (lineSubtract.getSubtractPolyline(dmPolyline.getCount(), dmPolyline.getX(),
         dmPolyline.getY(), dmPolyline.getZ(), false, polyline3dArrayListDiff,
         polyline3dArrayListSame) == false) {
      return;
    }
    int sizeDiff = polyline3dArrayListDiff.size();
    int sizeSame = polyline3dArrayListSame.size();
    // No Diff pieces means the whole line lies on reference elements; exactly one Same piece is
    // expected, and any other count is logged and the line is skipped.
    if (sizeDiff == 0) {
      if (sizeSame != 1) {
        ErrorLog.println("DMHiddenKindPolyline0Action::process03 sizeDiff is zero, sizeSame="+sizeSame);
        return;
      }
      int hiddenKind = dmPolyline.getHiddenKind();
      // 間断区分は１か？
      if (hiddenKind == 1) {
        return;
      }
      // 間断区分を１に変更する。
      boolean isExtendDm = dmPolyline.isExtendDm();
      String fileName = dmPolyline.getFileName();
      String title = fileName+" 間断区分を"+hiddenKind+"から1に変更";
      title += " "+dmPolyline.getClassCode();
      title += " "+DMInfo.getCodeName(dmPolyline.getClassCode(),
                 dmPolyline.is3D(), isExtendDm);
      Point3d hitPoint3d = dmPolyline.createPoint3dFirst();
      Polyline3d polyline3d = dmPolyline.createPolyline3d();
      // Pre-incrementing gives the first confirmation the number 1 within the current DM data.
      ++consecutiveConfirm;
      ciHit.addInfo(consecutiveConfirm, title, dmPolyline, hitPoint3d, polyline3d);
      // The prior state is stored before the hidden kind is changed, so the edit can restore the
      // old value.
      dmPolyline.storeState(stateEdit.getPreState());
      dmPolyline.setHiddenKind(1, true);
      return;
    }
    // Diff pieces with no Same piece mean nothing overlapped, so only a log line is written and
    // the line stays as it was.
    if (sizeSame == 0) {
      ErrorLog.println("DMHiddenKindPolyline0Action::process03 sizeSame is zero, sizeDiff="+sizeDiff);
      return;
    }
    Chk.wrt("DMHiddenKindPolyline0Action::process03 divide sizeDiff="+sizeDiff);
    Chk.wrt("DMHiddenKindPolyline0Action::process03 divide sizeSame="+sizeSame);
    /** 線E2の分割数 */
    int count = sizeDiff + sizeSame;
    /** 通算数 */
    int countTotal = 0;
    /** DM データ */
    DMData dmData = dmPolyline.getDmData();
    /** 数値地図拡張データファイルか？ */
    boolean isExtendDm = dmPolyline.isExtendDm();
    // Added pieces must go into the same data set and 3D scene as the source line, shifted by the
    // application offset.
    DMScene dmScene = dmPolyline.getDmScene();
    /** オフセットベクトル */
    Vector3d offset = appMediator.getOffsetVector();
    // 差し引きがあった場合
    ++consecutiveConfirm;
    /** 線E2 */
    DMPolyline dmPolylineTar;
    for (int i=0; i<sizeDiff; ++i) {
      Polyline3d polyline3d = (Polyline3d)polyline3dArrayListDiff.get(i);
      // The first Diff piece reuses the existing element by replacing its geometry. Every later
      // piece is a clone that must be added to the data.
      if (i == 0) {
        // データの線は、差分がある
        dmPolyline.storeState(stateEdit.getPreState());
        dmPolyline.setPolyline(polyline3d);
        // ＣＩ
        Point3d hitPoint3d = dmPolyline.createPoint3dFirst();
        Polyline3d ciPolyline3d = dmPolyline.createPolyline3d();
        double length = polyline3d.getLength2D();
        String fileName = dmPolyline.getFileName();
        String title = fileName+" 線(E2)を分割";
        title += " "+dmPolyline.getClassCode();
        title += " "+(++countTotal)+"/"+count;
        title += " 間断区分="+dmPolyline.getHiddenKind();
        title += " "+DMInfo.getCodeName(dmPolyline.getClassCode(),
                 dmPolyline.is3D(), isExtendDm);
        title += " 長さ="+Fmt.fmt(length, 3);
        ciHit.addInfo(consecutiveConfirm, title, dmPolyline, hitPoint3d, ciPolyline3d);
        continue;
      }
      // 差分の残りの線
      dmPolylineTar = (DMPolyline)dmPolyline.clone();
      dmPolylineTar.setPolyline(polyline3d);
      // The clone is marked deleted only while its state is stored, so the recorded prior state
      // shows it as absent while it stays live afterwards.
      dmPolylineTar.setDeleted(true);
      dmPolylineTar.storeState(stateEdit.getPreState());
      dmPolylineTar.setDeleted(false);
      // ＤＭデータ要素に追加する。
      dmData.addElement(dmPolylineTar, dmPolyline);
      DMSceneUtil.addPolyline(dmPolylineTar, dmScene, offset);
      // ＣＩ
      Point3d hitPoint3d = dmPolylineTar.createPoint3dFirst();
      Polyline3d ciPolyline3d = dmPolylineTar.createPolyline3d();
      double length = polyline3d.getLength2D();
      String fileName = dmPolylineTar.getFileName();
      String title = fileName+" 線(E2)を分割";
      title += " "+dmPolylineTar.getClassCode();
      title += " "+(++countTotal)+"/"+count;
      title += " 間断区分="+dmPolylineTar.getHiddenKind();
      title += " "+DMInfo.getCodeName(dmPolylineTar.getClassCode(),
                 dmPolyline.is3D(), isExtendDm);
      title += " 長さ="+Fmt.fmt(length, 3);
      ciHit.addInfo(consecutiveConfirm, title, dmPolylineTar, hitPoint3d, ciPolyline3d);
    }
    // 同じ場合
    for (int i=0; i<sizeSame; ++i) {
      Polyline3d polyline3d = (Polyline3d)polyline3dArrayListSame.get(i);
      // 非表示の線
      dmPolylineTar = (DMPolyline)dmPolyline.clone();
      dmPolylineTar.setPolyline(polyline3d);
      // Pieces on reference elements get hidden kind 1. This uses the one-argument setter, unlike
      // the two-argument call used for a whole line above.
      dmPolylineTar.setHiddenKind(1);
      dmPolylineTar.setDeleted(true);
      dmPolylineTar.storeState(stateEdit.getPreState());
      dmPolylineTar.setDeleted(false);
      // ＤＭデータ要素に追加する。
      dmData.addElement(dmPolylineTar, dmPolyline);
      DMSceneUtil.addPolyline(dmPolylineTar, dmScene, offset);
      // ＣＩ
      Point3d hitPoint3d = dmPolylineTar.createPoint3dFirst();
      Polyline3d ciPolyline3d = dmPolylineTar.createPolyline3d();
      double length = polyline3d.getLength2D();
      String fileName = dmPolylineTar.getFileName();
      String title = fileName+" 線(E2)を分割";
      title += " "+dmPolylineTar.getClassCode();
      title += " "+(++countTotal)+"/"+count;
      title += " 間断区分="+dmPolylineTar.getHiddenKind();
      title += " "+DMInfo.getCodeName(dmPolylineTar.getClassCode(), 
                 dmPolyline.is3D(), isExtendDm);
      title += " 長さ="+Fmt.fmt(length, 3);
      // Each piece is logged with its 2D length to three decimals, so the lengths of the pieces
      // can be compared with the original line.
      ciHit.addInfo(consecutiveConfirm, title, dmPolylineTar, hitPoint3d, ciPolyline3d);
    }
  }

}
