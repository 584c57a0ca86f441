/*
 * Reads every DM file in an input folder, clips each one into map-sheet rectangles, merges pieces
 * that share a sheet number across files, records the eight neighbouring sheet numbers and writes
 * one .dm file per sheet into an output folder. processDialog must run first: it sets hasLicense
 * and creates the dialog field that every later step reads. Then process00 → process01 → process02
 * checks the folders again, and process03 drives the work. process03 calls process10 per file to
 * fill a map from sheet number to DMData, then process20/21/22 for neighbours, then optional range
 * check info, then saving. The counters consecutiveChecked and consecutiveConfirm and the measure*
 * progress fields are shared state.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.RectChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * フォルダにあるDMファイルをすべて読み込み、図郭別に分割して、別のフォルダにDMファイルを作成する
 */
public class DMFromFolderToFolder8Action extends WelraTroAction {
  /** シリアル番号 */
  private static final long serialVersionUID = 1L;
  /** メニューの表示名 */
  private static final String MENU_NAME = "図郭別のファイルに分割";
  /** ダイアログ */
  private DMFromFolderToFolder8Dialog dmFromFolderToFolder8Dialog;

  /**
   * コンストラクタ
   * 
   * @param parm1_appMediator AppMediator
   */
  public DMFromFolderToFolder8Action(final AppMediator parm1_appMediator) {
    super(MENU_NAME, parm1_appMediator);
  }

  /**
   * ダイアログを表示し、入力内容を確認する
   * 
   * @return boolean 実行するとき=true、実行しないときfalse
   */
  @Override
  public boolean processDialog() {
    // The hasLicense value set here is passed to DMWriteUtil.saveDmfile for every output file in
    // process03; without a license the user must confirm partial saving or the action stops.
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    } else {
      hasLicense = false;
      if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
        return false;
      }
    }
    // ダイアログ表示
    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built once and reused. On later runs only initialize() resets its OK flag, so
    // the previous field values stay in place; only the first creation packs and centres it.
    // MENU_NAME becomes the dialog title, which the dialog also uses as its settings key.
    if (dmFromFolderToFolder8Dialog == null) {
      dmFromFolderToFolder8Dialog = new DMFromFolderToFolder8Dialog(MENU_NAME, appMediator);
      dmFromFolderToFolder8Dialog.initialize();
      dmFromFolderToFolder8Dialog.pack();
      dmFromFolderToFolder8Dialog.setLocationToCenter(landFrame);
    } else {
      dmFromFolderToFolder8Dialog.initialize();
    }
    // The dialog is modal, so this call blocks until OK, cancel or close.
    dmFromFolderToFolder8Dialog.setVisible(true);
    if (!dmFromFolderToFolder8Dialog.isOK()) {
      return false;
    }
    // The dialog only checks that the paths are non-empty and differ; whether each folder exists
    // is checked here.
    String string = dmFromFolderToFolder8Dialog.getOpenDm();
    if (string == null || string.length() == 0) {
      appMediator.showWarningDialog("入力ファイルが指定されていません");
      return false;
    } else {
      File file = new File(string);
      if (!file.exists()) {
        appMediator.showWarningDialog("入力フォルダ[" + file + "]がありません");
        return false;
      }
    }
    string = dmFromFolderToFolder8Dialog.getSaveDm();
    if (string == null || string.length() == 0) {
      appMediator.showWarningDialog("出力ファイルが指定されていません");
      return false;
    } else {
      File file = new File(string);
      if (!file.exists()) {
        appMediator.showWarningDialog("出力フォルダ[" + file + "]がありません");
        return false;
      }
    }
    return true;
  }

  /**
   * (0) 一括処理を開始する
   * 
   * @return 常にtrue
   */
  @Override
  public boolean process00(final CheckInfo parm1_confirmInformationRect, final CheckInfo parm2_confirmInformationRect, final Rect3d parm3_measureAllRect) {
    // Returns true even when process02 stops early with a warning.
    process01(parm1_confirmInformationRect, parm2_confirmInformationRect, parm3_measureAllRect);
    return true;
  }

  /**
   * (0) メイン処理
   * 
   * @param parm1_confirmInformationRect 判定情報(データ範囲)
   * @param parm2_confirmInformationRect 判定情報(分割後データ)
   * @param parm3_measureAllRect         一括処理の作業範囲の保持
   */
  private void process01(final CheckInfo parm1_confirmInformationRect, final CheckInfo parm2_confirmInformationRect, final Rect3d parm3_measureAllRect) {
    process02(parm1_confirmInformationRect, parm2_confirmInformationRect, parm3_measureAllRect);
  }

  /**
   * (2) 入力フォルダと出力フォルダを確認し、図郭別ファイルを読み込み、新しい図郭別ファイルに分割する
   * 
   * @param parm1_confirmInformationRect  判定情報(データ範囲)
   * @param parm2_confirmInformationRect  判定情報(分割後データ)
   * @param parm3_measureAllRect 一括処理の作業範囲の保持
   */
  private void process02(final CheckInfo parm1_confirmInformationRect, final CheckInfo parm2_confirmInformationRect, final Rect3d parm3_measureAllRect) {
    String string;
    File file;
    File file2;
    // 入力フォルダかどうか
    string = dmFromFolderToFolder8Dialog.getOpenDm();
    if (string == null || string.length() == 0) {
      appMediator.showWarningDialog("入力フォルダが指定されていません");
      return;
    }
    file = new File(string);
    if (!file.exists()) {
      landReport.report(Reportable.WARNING, string + " 入力フォルダがありません");
      return;
    }
    // 出力フォルダかどうか
    string = dmFromFolderToFolder8Dialog.getSaveDm();
    if (string == null || string.length() == 0) {
      landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
      return;
    } else {
      file2 = new File(string);
      if (!file2.exists()) {
        landReport.report(Reportable.WARNING, file2 + " 出力フォルダがありません");
        return;
      }
    }
    landReport.report(Reportable.REPORT, "入力フォルダ " + file.getAbsolutePath());
    // This number is the one process10 later uses for the sheet calculation.
    landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + dmFromFolderToFolder8Dialog.getCoordSystemNumber());
    landReport.report(Reportable.REPORT, "出力フォルダ " + file2.getAbsolutePath());
    // 図郭別ファイルを読み込み、新しい図郭別ファイルに一括で分割してから保存
    process03(file, file2, parm1_confirmInformationRect, parm2_confirmInformationRect, parm3_measureAllRect);
    appMediator.showReportLastRow();
  }

  /**
   * 入力フォルダのDMファイルを読み込み、図郭別に分割して出力フォルダに保存する
   * 
   * @param parm1_openDm                 入力フォルダ
   * @param parm2_saveDm                 出力フォルダ
   * @param parm3_confirmInformationRect 判定情報(データ範囲)
   * @param parm4_confirmInformationRect 判定情報(分割後データ)
   * @param parm5_measureAllRect         一括処理の作業範囲の保持
   */
  private void process03(final File parm1_openDm, final File parm2_saveDm, final CheckInfo parm3_confirmInformationRect, final CheckInfo parm4_confirmInformationRect,
      final Rect3d parm5_measureAllRect) {
    // フォルダからファイル一覧を得る
    File[] arrayOfFiles = DMFileUtil.listupDmFiles(parm1_openDm, landReport);
    // ファイルがあるかどうか
    if (arrayOfFiles == null) {
      // Only a null result is reported. An empty array skips the loop, leaves the map empty and
      // returns at the isEmpty check without writing anything.
      landReport.report(Reportable.WARNING, parm1_openDm.getAbsolutePath() + "に.dmあるいは.kihがありません");
      return;
    }
    // 図郭番号ごとのDMデータ
    HashMap<String, DMData> hashMap = new HashMap<String, DMData>();
    // データの読み込みと図郭別の分割
    consecutiveChecked = 0;
    for (int ii = 0; ii < arrayOfFiles.length; ii++) {
      measureString0 = (ii + 1) + " / " + arrayOfFiles.length + "  " + arrayOfFiles[ii].getName();
      landReport.report(Reportable.SEPARATOR, null);
      process10(arrayOfFiles[ii], hashMap, parm3_confirmInformationRect, parm5_measureAllRect);
      // Cancelling stops reading further files, but sheets already collected are still given
      // neighbours and saved.
      if (measureCanceled) {
        break;
      }
    }
    if (hashMap.isEmpty()) {
      return;
    }
    // ハッシュからDMData配列に変換
    Object[] arrayOfObject = hashMap.values().toArray();
    DMData[] arrayOfDMDats = new DMData[arrayOfObject.length];
    System.arraycopy(arrayOfObject, 0, arrayOfDMDats, 0, arrayOfObject.length);
    // 9団子に隣接図郭番号をセットする
    process20(arrayOfDMDats);
    // 分割後のデータの範囲
    if (parm4_confirmInformationRect != null) {
      consecutiveConfirm = 0;
      for (int ii = 0; ii < arrayOfDMDats.length; ii++) {
        // The box is cloned so that forcing Z to -999 when Z is invalid does not change the
        // sheet's own bounding box.
        Rect3d rect3dClip = (Rect3d) arrayOfDMDats[ii].getBoundingBox().clone();
        if (!rect3dClip.isValidZ()) {
          rect3dClip.minZ = -999;
          rect3dClip.maxZ = -999;
        }
        Polyline3d pline = rect3dClip.createPolyline3dBox1();
        Point3d pt = rect3dClip.createPoint3d();
        consecutiveConfirm++;
        parm4_confirmInformationRect.addInfo(consecutiveConfirm, "分割したDMの範囲 " + arrayOfDMDats[ii].getSheetNumber(),
            pline, pt, pline);
      }
    }
    // ファイル保存
    for (int ii = 0; ii < arrayOfDMDats.length; ii++) {
      // The output name is the stored sheet number with spaces removed, plus ".dm", inside the
      // output folder.
      String shtNumber = StringUtil.removeSpace(arrayOfDMDats[ii].getSheetNumber());
      File saveDmFile = new File(parm2_saveDm, shtNumber + ".dm");
      DMWriteUtil.saveDmfile(arrayOfDMDats[ii], saveDmFile, hasLicense, landReport);
    }
  }

  /**
   * データの読み込みと図郭別の分割
   * 
   * @param parm1_dmFile                 読み込むDMファイル
   * @param parm2_sheet_dmData           図郭番号ごとのDMデータ
   * @param parm3_confirmInformationRect 判定情報(データ範囲)
   * @param parm4_measureAllRect         一括処理の作業範囲の保持
   */
  private void process10(final File parm1_dmFile, final HashMap<String, DMData> parm2_sheet_dmData, final CheckInfo parm3_confirmInformationRect, final Rect3d parm4_measureAllRect) {
    // An unreadable file is reported and skipped; the loop in process03 goes on with the next
    // file.
    DMData dmfileL = DMReadAction.createDmData(parm1_dmFile, appMediator);
    if (dmfileL == null) {
      landReport.report(Reportable.WARNING, parm1_dmFile.getAbsolutePath() + "がリードできません");
      return;
    }
    landReport.reportOpen(parm1_dmFile);
    // 地図レベル
    int mapLevel = dmfileL.getMapLevel();
    landReport.report(Reportable.REPORT, dmfileL.getFileName() + " 地図情報レベル = " + mapLevel);
    // DMファイルの範囲に含まれる値を設定する
    Rect2d rect2d1 = dmfileL.getBounding2D();
    Rect3d rect3d1 = dmfileL.getBoundingBox();
    // 2次元の範囲で3次元の範囲を広げる
    rect3d1.expand(rect2d1);
    // 要素の範囲を出力
    landReport.report(Reportable.REPORT,
        dmfileL.getFileName() + " 要素の範囲 東西 = " + Fmt.fmt(rect2d1.minX, 3) + " , " + Fmt.fmt(rect2d1.maxX, 3) + " 幅 " + Fmt.fmt(rect2d1.maxX - rect2d1.minX, 3));
    landReport.report(Reportable.REPORT,
        dmfileL.getFileName() + " 要素の範囲 南北 = " + Fmt.fmt(rect2d1.minY, 3) + " , " + Fmt.fmt(rect2d1.maxY, 3) + " 高 " + Fmt.fmt(rect2d1.maxY - rect2d1.minY, 3));
    // データの範囲
    if (parm3_confirmInformationRect != null) {
      Rect3d rect3dClip = (Rect3d) rect3d1.clone();
      if (!rect3dClip.isValidZ()) {
        rect3dClip.minZ = -999;
        rect3dClip.maxZ = -999;
      }
      Polyline3d pline = rect3dClip.createPolyline3dBox1();
      Point3d pt = rect3dClip.createPoint3d();
      consecutiveChecked++;
      parm3_confirmInformationRect.addInfo(consecutiveChecked, "元のDMの範囲 " + dmfileL.getFileName(),
          pline, pt, pline);
    }
    // 一括処理の作業範囲の保持
    parm4_measureAllRect.expand(rect3d1);
    // 平面直角座標系番号
    int coordSystemNumber = dmFromFolderToFolder8Dialog.getCoordSystemNumber();
    // 図郭の計算
    ArrayList<String> list_sheetName1 = new ArrayList<String>(10);
    ArrayList<Rect2d> list_sheetRect1 = new ArrayList<Rect2d>(10);
    boolean isFullName = false;
    boolean onlySheetNumber = false;
    // Fills the two lists in parallel, so the name at index ii belongs to the rectangle at index
    // ii. The returned count is the loop bound.
    int sheetCount = SheetUtil.calcSheetRect(coordSystemNumber, mapLevel, isFullName, onlySheetNumber,
        rect3d1.minX, rect3d1.minY, rect3d1.maxX, rect3d1.maxY,
        list_sheetName1, list_sheetRect1, landReport);
    measureCountAll = sheetCount;
    for (int ii = 0; ii < sheetCount; ii++) {
      measureCountCurrent = ii;
      // Each sheet gets its own clone of the whole file, clipped to that sheet, so clipping one
      // sheet never affects the next.
      DMData sheetDmFileL = (DMData) dmfileL.clone();
      Rect2d sheetRect2d = list_sheetRect1.get(ii);
      // The rectangle is cloned for storage and for clipping, so neither shares the list entry
      // that changeSheetRect receives later.
      sheetDmFileL.setSheetRect((Rect2d) sheetRect2d.clone());
      DMClipAction.clipBySheetRect(sheetDmFileL, (Rect2d) sheetRect2d.clone());
      // 要素がなかったら図郭は作らない
      if (sheetDmFileL.hasElement()) {
        sheetDmFileL.getElementCount();
        // 図郭番号
        String sheetNumber = list_sheetName1.get(ii);
        Chk.wrt("DMFromFolderToFolder8Action::process10 ii=" + ii + " sheetName=[" + sheetNumber + "]");
        // 同じ図郭番号があるかどうか
        if (parm2_sheet_dmData.containsKey(sheetNumber)) {
          // 同じ図郭番号があるとき
          DMData dmfileL2 = parm2_sheet_dmData.get(sheetNumber);
          dmfileL2.moveAllElement(sheetDmFileL);
          dmfileL2.setDataRect3d();
        } else {
          // 同じ図郭番号がないとき
          sheetDmFileL.setSheetNumber(Fmt.pad(8, sheetNumber));
          // SheetNameをセット(全角10文字)
          String sheetName = StringUtil.getFullString(sheetNumber, false);
          int strLen1 = sheetName.length();
          if (strLen1 < 10) {
            for (int ll = strLen1; ll < 10; ll++) {
              sheetName = sheetName + "　";
            }
          } else if (strLen1 > 10) {
            sheetName = sheetName.substring(0, 10);
          }
          sheetDmFileL.setSheetName(sheetName);
          // 新しい図郭範囲に変更
          sheetDmFileL.changeSheetRect(sheetRect2d);
          // ファイルの範囲
          sheetDmFileL.setDataRect3d();
          parm2_sheet_dmData.put(sheetNumber, sheetDmFileL);
        }
      }
    }
  }

  /**
   * 9団子に隣接図郭番号をセットする
   * 
   * @param parm1_dmFiles DMファイル
   */
  private void process20(final DMData[] parm1_dmFiles) {
    // The union of all sheet rectangles sizes the RectChecker. Each rectangle is then registered
    // with its DMData as the source, which process22 relies on.
    Rect2d rect2dAll = new Rect2d();
    for (int ii = 0; ii < parm1_dmFiles.length; ii++) {
      rect2dAll.expand(parm1_dmFiles[ii].getSheetRect());
    }
    RectChecker rectChecker = new RectChecker(rect2dAll, parm1_dmFiles.length);
    for (int ii = 0; ii < parm1_dmFiles.length; ii++) {
      Rect2d rect = parm1_dmFiles[ii].getSheetRect();
      rectChecker.addRect(rect.minX, rect.minY, rect.maxX, rect.maxY, parm1_dmFiles[ii]);
    }
    for (int ii = 0; ii < parm1_dmFiles.length; ii++) {
      process21(parm1_dmFiles[ii], rectChecker);
    }

  }

  /**
   * 9団子のそれぞれのセルを計算して、隣接図郭番号をセットする
   * 
   * @param parm1_dmFileL DMファイル
   * @param parm2_rectChecker 既に設定されている図郭一覧
   */
  private void process21(final DMData parm1_dmFileL, final RectChecker parm2_rectChecker) {
    // Each neighbour is probed at the centre of the cell one sheet width and height away. For a
    // sheet spanning x 0..400 and y 0..300, the centre is (200,150). Index 1 is probed at
    // (-200,450), 2 at (200,450), 3 at (600,450), 4 at (600,150), 5 at (600,-150), 6 at
    // (200,-150), 7 at (-200,-150) and 8 at (-200,150).
    Rect2d rect2d = parm1_dmFileL.getSheetRect();
    double xCenterL = (rect2d.minX + rect2d.maxX) / 2;
    double yCenterL = (rect2d.minY + rect2d.maxY) / 2;
    double dx1 = rect2d.maxX - rect2d.minX;
    double dy1 = rect2d.maxY - rect2d.minY;
    process22(1, xCenterL - dx1, yCenterL + dy1, parm2_rectChecker, parm1_dmFileL);
    process22(2, xCenterL + 0, yCenterL + dy1, parm2_rectChecker, parm1_dmFileL);
    process22(3, xCenterL + dx1, yCenterL + dy1, parm2_rectChecker, parm1_dmFileL);
    process22(4, xCenterL + dx1, yCenterL + 0, parm2_rectChecker, parm1_dmFileL);
    process22(5, xCenterL + dx1, yCenterL - dy1, parm2_rectChecker, parm1_dmFileL);
    process22(6, xCenterL + 0, yCenterL - dy1, parm2_rectChecker, parm1_dmFileL);
    process22(7, xCenterL - dx1, yCenterL - dy1, parm2_rectChecker, parm1_dmFileL);
    process22(8, xCenterL - dx1, yCenterL + 0, parm2_rectChecker, parm1_dmFileL);
  }

  /**
   * 9団子のそれぞれのセルに計算で求めた座標を与えて、隣接図郭番号をセットする
   * 
   * @param parm1_nextIndex 隣接図郭のインデックス1-8
   * @param parm2_x 隣接図郭の中心の座標X
   * @param parm3_y 隣接図郭の中心の座標Y
   * @param parm4_rectChecker 既に設定されている図郭一覧
   * @param parm5_dmFileL 隣接図郭番号をセットするDMファイル
   */
  private void process22(final int parm1_nextIndex, final double parm2_x, final double parm3_y,
      final RectChecker parm4_rectChecker, final DMData parm5_dmFileL) {
    ArrayList<Rect2s> arrayList1 = new ArrayList<Rect2s>();
    int index = parm4_rectChecker.getRectByPoint(parm2_x, parm3_y, arrayList1);
    // A return of 0 counts as no neighbour, and the slot is filled with 8 spaces.
    if (index == 0) {
      // 隣接図郭がないときは空白8文字
      String sheetNumber = "";
      for (int ll = 0; ll < 8; ll++) {
        sheetNumber += " ";
      }
      parm5_dmFileL.setNextSheet(parm1_nextIndex, sheetNumber);
      return;
    }
    // Only the first matching rectangle is used. Its source is a DMData because process20
    // registered the DMData objects as sources.
    Rect2s rect0 = arrayList1.get(0);
    DMData dmFileL1 = (DMData) rect0.getSource();
    String nextSheetNumber = dmFileL1.getSheetNumber();
    parm5_dmFileL.setNextSheet(parm1_nextIndex, nextSheetNumber);
  }
}
