/*
 * Builds a PatchJGD input file from the extent of a folder of DM files. processDialog sets the
 * license flag and shows a dialog that collects the folder, grid size, coordinate system number
 * and output path. The process00 chain then reads each DM file and records each file's box and the
 * enlarged overall range in checkInfo1. Finally it writes the grid file through INFileUtil. The
 * dialog is created once and reused, and later steps read their settings from it.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.in.INFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * PatchJGD用の入力ファイルを作成.
 */
public class DMPatchJgdToSampling0Action extends WelraTroAction {
  /**
  * serialVersionUID.
  */
  private static final long serialVersionUID = 1L;

  /** メニュー名.
  */
  public static final String MENU_NAME = "DMの範囲でPatchJGDの入力ファイル作成";
  
  /**
   * Created on the first processDialog call and reused; process02 and process03 read settings from
   * it, so processDialog must have created it before they run.
   */
  private DMPatchJgdToSampling0Dialog dmPatchJgdToSampling0Dialog;

  /** PatchJGD用の入力ファイルを作成.
   * @param hasLicense ライセンスの有無
   * @param appMediator アプリケーションMediator
  */
  public DMPatchJgdToSampling0Action( boolean hasLicense, AppMediator appMediator) {
    super( MENU_NAME, hasLicense, appMediator);
  }

  /**
   * ダイアログの処理.
   * @return true:OK
   */
  public boolean processDialog() {
    // 暫定ライセンス付与
    if ( OptOpt.option_kk_atec_jp_20191210()) { 
      // Either check only ever sets hasLicense to true; nothing here clears it.
      hasLicense = true;
    }
    
    // 正式なライセンス付与
    if ( AppOpt.isLicenseOK()) {
      hasLicense = true;
    }
    
    // ダイアログ表示
    LandFrame landFrame = appMediator.getLandFrame();
    if ( dmPatchJgdToSampling0Dialog == null) {
      // ダイアログ未生成
      dmPatchJgdToSampling0Dialog = new DMPatchJgdToSampling0Dialog( 
        menuName, appMediator);
      dmPatchJgdToSampling0Dialog.initialize();
      dmPatchJgdToSampling0Dialog.pack();
      dmPatchJgdToSampling0Dialog.setLocationToCenter( landFrame);
    } else {
      dmPatchJgdToSampling0Dialog.initialize();
    }
    dmPatchJgdToSampling0Dialog.setVisible( true);
    if ( !dmPatchJgdToSampling0Dialog.isOK()) {
      return false;
    }
    
    return true;
  }

  /** 処理本体.
  * @param checkInfo1 範囲の出力先
  * @param checkInfoNotFound Unused
  * @param envelope Unused
  * @return 常にtrue
  */
  public boolean process00( CheckInfo checkInfo1, CheckInfo checkInfoNotFound, Rect3d envelope) {
    // Always reports success, even when process02 stops early on a missing folder or an empty
    // range.
    process01( checkInfo1, checkInfoNotFound, envelope);
    return true;
  }
  
  /**
   * @param checkInfo1 範囲の出力先
   * @param checkInfoNotFound Unused
   * @param envelope Unused
   */
  private void process01( CheckInfo checkInfo1, CheckInfo checkInfoNotFound, Rect3d envelope) {
    process02( checkInfo1, checkInfoNotFound, envelope);
  }

  /**
   * @param checkInfo1 範囲の出力先
   * @param checkInfoNotFound Unused
   * @param envelope Unused
   */
  private void process02( CheckInfo checkInfo1, CheckInfo checkInfoNotFound, Rect3d envelope) {
    // DM入力
    String txt = dmPatchJgdToSampling0Dialog.getOpenDm();
    // An empty folder path ends the run silently, while a path that does not exist shows a
    // warning.
    if ( txt == null || txt.length() == 0) {return;}
    File inputDir = new File( txt);
    
    if ( !inputDir.exists()) {
      appMediator.showWarningDialog( "フォルダ[" + inputDir.getAbsolutePath() + "]がありません");
      return;
    }
    
    // ファイル取得
    File[] files = DMFileUtil.listupDmFiles( inputDir, landReport);
    if ( files == null) {return;}

    Rect3d rect3d = new Rect3d();

    for ( int i=0; i < files.length; i++) {
      // 読込
      DMData dmData = DMReadAction.createDmData( files[i], appMediator);
      // Files that fail to read are skipped and get no range entry.
      if ( dmData == null) {continue;} // 読み込み失敗
      
      // 指定ファイル
      landReport.reportOpen( files[i]);
    
      Rect2d sheetRect = dmData.getSheetRect();
      Rect3d bbox = dmData.getBoundingBox();
      // A box without valid Z gets Z 0 before merging, so the merged range has defined Z values.
      if ( !bbox.isValidZ()) {
        bbox.minZ = 0;
        bbox.maxZ = 0;
      }
      // Both the sheet rectangle and the data bounding box widen the overall range, so it covers
      // whichever is larger.
      rect3d.expand( sheetRect);
      rect3d.expand( bbox);
      
      // find borders
      Polyline3d line3d = bbox.createPolyline3dBox1();
      Point3d mnemonicPoint = line3d.getFirstPoint();
      
      // consecutiveChecked is inherited and numbers the entries; each file adds one entry whose
      // line, mnemonic point and polyline are its box outline.
      consecutiveChecked++;
      checkInfo1.addInfo( 
          consecutiveChecked,
          files[i].getName() + "の範囲",
          line3d, 
          mnemonicPoint, 
          line3d);
    }
    
    // If no file gave a valid XY range, nothing is written.
    if ( !rect3d.isValidXY()) {
      landReport.report( Reportable.WARNING, "DMファイルからXYの範囲が取得できません");
      return;
    }
    
    double spaceXy = dmPatchJgdToSampling0Dialog.getGridSize();
    landReport.report( Reportable.REPORT, "グリッドの間隔 = " + spaceXy);
    
    // グリッドの間隔で範囲を拡大する
    Rect2d rect2d = new Rect2d(
        rect3d.minX-spaceXy, rect3d.minY-spaceXy, rect3d.maxX+spaceXy,rect3d.maxY+spaceXy);
    // The range is first widened by one grid spacing on every side; for example, minX 1000 with
    // spacing 50 becomes 950. Then expandRound is applied with the spacing in X and Y.
    rect2d.expandRound( spaceXy, spaceXy);
    
    // 表示用
    Polyline3d line3d = rect2d.createPolyline3d();
    Point3d mnemonicPoint = line3d.getFirstPoint();
    
    consecutiveChecked++;
    checkInfo1.addInfo( 
        consecutiveChecked,
        "拡大した範囲",
        line3d, 
        mnemonicPoint, 
        line3d);

    // Only the enlarged range reaches the writer; the per-file boxes are only added to checkInfo1.
    process03( rect2d);    
  }

  private void process03( Rect2d rect2d) {
    String txt = dmPatchJgdToSampling0Dialog.getSaveTxt();
    // An empty output path skips writing without a message.
    if ( txt == null || txt.length() == 0) {return;}
    File saveFile = new File( txt);
    
    int coordSystemNumber = dmPatchJgdToSampling0Dialog.getCoordSystemNumber();    
    
    // The grid size is read again from the dialog here rather than passed in from process02.
    INFileUtil.saveInFile00( 
      rect2d, 
      dmPatchJgdToSampling0Dialog.getGridSize(), 
      coordSystemNumber,
      saveFile, landReport);
  }
}
