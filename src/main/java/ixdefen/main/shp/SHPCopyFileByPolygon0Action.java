/*
 * Copies each shapefile found in an input folder into a subfolder of an output folder, naming the
 * subfolder after attribute values of the reference polygon that contains the centre of that
 * file's bounding box. processDialog shows a dialog that is created once and kept in a field.
 * process00 then runs process01 through process05 in sequence: folder checks, loading the
 * reference polygons, the per-file loop, and the copy of a single file. The dialog, the inherited
 * landReport, the consecutiveConfirm counter and the measure fields are shared between these
 * steps.
 */
package ixdefen.main.shp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import ixdefen.check.PolygonChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 参照ポリゴンの属性ごとのフォルダに、シェープファイルをコピーするツール。
 */

public class SHPCopyFileByPolygon0Action
  extends WelraTroAction{

  private static final long serialVersionUID = 1L;
  
  /**
   * Used both as the action's name and as the title of its dialogs.
   */
  private static final String MENU_NAME = "シェープファイルをコピー(フォルダ分け)" ; 
  
  /**
   * Folder used when the centre falls in no reference polygon, or when no attribute-named folder
   * accepted the copy.
   */
  private static final String FOLDER_NAME_ELSE = "参照の範囲外" ;
  
  /**
   * Created on the first processDialog call and reused afterwards; every process method reads its
   * inputs from it.
   */
  private SHPCopyFileByPolygon0Dialog shpCopyFileByPolygon0Dialog;

  /**
   * コンストラクタ。
   * @param hasLicense ライセンスを持っているか。trueだと持っている。
   */
  public SHPCopyFileByPolygon0Action(boolean hasLicense,
      AppMediator appMediator){
    super(MENU_NAME, hasLicense, appMediator);
  }

  /**
   * ダイアログ呼び出し。
   * @return trueだと、OKボタンを押した。
   */
  @Override
  public boolean processDialog(){
    // An option-level license overrides the constructor flag. Without any license, the user must
    // confirm before going on.
    if (AppOpt.isLicenseOK()) {
      this.hasLicense = true;
    }
    if (!this.hasLicense) {
      boolean booleanDecide = appMediator.showConfirmDialog(
          MENU_NAME,
          "ライセンスが設定されていないので、一部のデータが保存されません");
      if (!booleanDecide) {
        return false;
      }
    }

    LandFrame landFrame = appMediator.getLandFrame();
    // Packing and centring are done only when the dialog is first created; later calls only re-run
    // initialize.
    if (shpCopyFileByPolygon0Dialog == null) {
      shpCopyFileByPolygon0Dialog = new SHPCopyFileByPolygon0Dialog(
          MENU_NAME, appMediator);
      shpCopyFileByPolygon0Dialog.initialize();
      shpCopyFileByPolygon0Dialog.pack();
      shpCopyFileByPolygon0Dialog.setLocationToCenter(landFrame);
    } else {
      shpCopyFileByPolygon0Dialog.initialize();
    }
    shpCopyFileByPolygon0Dialog.setVisible(true);
    if (!shpCopyFileByPolygon0Dialog.isOK()) {
      return false;
    }
    return true;
  }

  /**
   * 処理の入口。
   * @param checkInfoSimpleError
   * @param editedInfoSimpleError
   * @param viewRect3d
   * @param geoStateEdit
   */
  @Override
  public boolean process00(
      CheckInfo checkInfoSimpleError,
      CheckInfo editedInfoSimpleError,
      Rect3d viewRect3d,
      GeoStateEdit geoStateEdit){
    process01(checkInfoSimpleError, editedInfoSimpleError, viewRect3d);
    return true;
  }

  /**
   * メイン。
   * @param checkInfoSimpleError
   * @param editedInfoSimpleError
   * @param viewRect3d
   */
  private void process01(
      CheckInfo checkInfoSimpleError,
      CheckInfo editedInfoSimpleError,
      Rect3d viewRect3d){

    process02(checkInfoSimpleError, editedInfoSimpleError, viewRect3d) ;
    
  }

  /**
   * フォルダの存在チェック。
   * @param checkInfoSimpleError
   * @param editedInfoSimpleError
   * @param viewRect3d
   */
  private void process02(
      CheckInfo checkInfoSimpleError,
      CheckInfo editedInfoSimpleError,
      Rect3d viewRect3d){

    // 処理対象シェープファイル群
    
    String openShpTarget = shpCopyFileByPolygon0Dialog.getOpenShpTarget() ;
    File fileOpenShpTarget = new File(openShpTarget) ;
    File[] fileArrayShp = SHPUtil.listupShpFiles(fileOpenShpTarget, landReport) ;
    // At least two .shp files are needed. Zero or one file stops here with a warning.
    if (fileArrayShp == null || fileArrayShp.length == 0) {
      appMediator.showWarningDialog("フォルダ[" + openShpTarget + "]に.shpファイルがありません");
      return;
    }
    if (fileArrayShp.length == 1) {
      appMediator.showWarningDialog("フォルダ[" + openShpTarget + "]にはひとつのシェープファイルしかありません");
      return;
    }
    if (fileArrayShp.length == 1) {
      appMediator.showWarningDialog("入力フォルダのシェープファイルはひとつです");
      return;
    }
    
    // 出力先フォルダ
    
    String saveShpTarget = shpCopyFileByPolygon0Dialog.getSaveShpTarget() ;
    // An empty output path stops silently, whereas a missing output folder gets a warning.
    if(saveShpTarget == null || saveShpTarget.length() == 0) {
      return ;
    }
    File fileSaveShpTarget = new File(saveShpTarget) ;
    if (!fileSaveShpTarget.exists()) {
      appMediator.showWarningDialog("シェープファイルの出力フォルダ「" + fileSaveShpTarget.getAbsolutePath() + "」がありません");
      return;
    }
       
    process03(
        fileArrayShp,
        fileSaveShpTarget,
        checkInfoSimpleError, editedInfoSimpleError, viewRect3d) ;
    
  }

  /**
   * 参照のシェープファイルの読み込み。
   * @param fileArrayShpTarget
   * @param fileSaveShpTarget
   * @param checkInfoSimpleError
   * @param editedInfoSimpleError
   * @param viewRect3d
   */
  private void process03(
      File[] fileArrayShpTarget,
      File fileSaveShpTarget,
      CheckInfo checkInfoSimpleError,
      CheckInfo editedInfoSimpleError,
      Rect3d viewRect3d){
    
    String openShpRefer = shpCopyFileByPolygon0Dialog.getOpenShpRefer() ;
    if(openShpRefer == null || openShpRefer.length() == 0) {
      ErrorLog.println("SHPCopyFileByPolygon0Dialog::process03 null stringOpenShp") ;
      return ;
    }
    File fileOpenShpRefer = new File(openShpRefer) ;
    // Returns null when the reference cannot be read, and process03 then stops without a further
    // message.
    SHPData shpDataRefer = SHPReadAction.readShpFile(
       fileOpenShpRefer,
       appMediator) ;
    if (shpDataRefer == null) {
      return;
    }
    if (!shpDataRefer.isPolygon()) {
      landReport.report(Reportable.WARNING,
          "参照のシェープファイル「" +
          fileOpenShpRefer.getAbsolutePath() +
          "」はポリゴンではありません");
      return;
    }
    
    String[] fieldNameRefer = shpCopyFileByPolygon0Dialog.getFieldNameRefer();
    if (fieldNameRefer == null) {
      ErrorLog.println("SHPCopyFileByPolygon0Dialog::process03 null fieldNameRefer");
      return;
    }
    
    // シェープファイルにフィールド名が設定されているかの調査。
    
    for(int ii=0 ; ii<fieldNameRefer.length ; ii++) {
      if (!shpDataRefer.hasFieldName(fieldNameRefer[ii])) {
        landReport.report(Reportable.WARNING,
            "参照のシェープファイル「" +
            fileOpenShpRefer.getAbsolutePath() +
            "」にフィールド「" +
            fieldNameRefer[ii] +
            "」がありません");
      return;
      }
    }
    
    if (shpDataRefer.getRecordArrayAlive() == null) {
      ErrorLog.println("SHPCopyFileByPolygon0Dialog::process03 null shpRecordRefer");
      return;
    }
    
    // ポリゴンのチェッカー
    
    PolygonChecker polygonChecker = SHPDataUtil.createPolygonChecker(
        shpDataRefer, 1.0);
    Chk.wrt("SHPCopyFileByPolygon0Dialog::process03 after createPolygonChecker");
    
    // Records the reference polygons under a label built from the file name, so they appear in
    // checkInfoSimpleError.
    shpDataRefer.processCheckInfo(
        fileOpenShpRefer.getName() + "のポリゴン",
        checkInfoSimpleError);
    
    process04(fileArrayShpTarget,
        fieldNameRefer,
        polygonChecker,
        fileSaveShpTarget,
        checkInfoSimpleError,
        editedInfoSimpleError,
        viewRect3d) ;
    
  }
  
  /**
   * シェープファイルをコピーするメインループ。
   * @param fileArrayShpTarget
   * @param fieldNameArray
   * @param polygonChecker
   * @param fileSaveShpTarget
   * @param checkInfoSimpleError
   * @param editedInfoSimpleError
   * @param viewRect3d
   */
  private void process04(
      File[] fileArrayShpTarget,
      String[] fieldNameArray,
      PolygonChecker polygonChecker,
      File fileSaveShpTarget,
      CheckInfo checkInfoSimpleError,
      CheckInfo editedInfoSimpleError,
      Rect3d viewRect3d){
    
    // consecutiveConfirm is inherited. It counts successful copies and also serves as the number
    // of each added info entry, so it must start from zero here.
    consecutiveConfirm = 0;
    measureCountAll = fileArrayShpTarget.length;
    
    for(int ii = 0 ; ii < fileArrayShpTarget.length ; ii++) {
      
      measureCountCurrent = ii;
      // For example, the third of ten files gives "3 / 10 name.shp".
      measureString0 = (ii + 1) + " / " + fileArrayShpTarget.length + " " + fileArrayShpTarget[ii].getName();

      SHPData shpDataTarget = SHPReadAction.readShpFile(
          fileArrayShpTarget[ii],
          appMediator);
      if (shpDataTarget == null) {
        continue;
      }
      
      // 範囲の中心で、参照ポリゴンを探す
      Rect3d bounding = shpDataTarget.getBoundingBox() ;
      // The centre of the bounding box is the single test point. With minX 0 and maxX 10, centerX
      // is 5.
      double centerX = 0.5 * (bounding.minX + bounding.maxX) ;
      double centerY = 0.5 * (bounding.minY + bounding.maxY) ;
      PolygonOutside polygonOutside[] = polygonChecker.getPolygonByPoint(
          centerX, centerY, true);
      
      // A null result means no reference polygon contains the centre.
      if (polygonOutside == null) {
        
        // ポリゴン外
        Chk.wrt("SHPCopyFileByPolygon0Dialog::process04 ii=" + ii + " outside");
        if(process05(fileArrayShpTarget[ii], bounding, fileSaveShpTarget, FOLDER_NAME_ELSE, editedInfoSimpleError)) {
          // コピーした
        } else {
          // コピーに失敗
        }
        
      } else {

        // ポリゴン内
        Chk.wrt("SHPCopyFileByPolygon0Dialog::process04 ii=" + ii + " polygonOutside=" + polygonOutside.length) ;
        
        boolean hit = false ;
        for (int jj = 0; jj < polygonOutside.length; jj++) {
          // The checker keeps the source SHPRecord as each polygon's temporary object, which is
          // why this cast is needed.
          SHPRecord shpRecordSrc = (SHPRecord) polygonOutside[jj].getTemporary() ;
          String folderName = null ;
          // Non-empty values are joined with "_" in field order. Values "X" and "Y" give "X_Y",
          // while "X" with an empty second value gives just "X". If every value is empty, the name
          // stays null and this polygon is skipped.
          for(int kk=0 ; kk<fieldNameArray.length ; kk++) {
            String fieldValue = shpRecordSrc.getAttributeString(fieldNameArray[kk]) ;
            if (fieldValue != null && fieldValue.length() > 0) {
              if (folderName == null) {
                folderName = fieldValue ;
              } else {
                folderName = folderName + "_" + fieldValue ;
              }
            }
          }
          if (folderName != null) {
            // Only the first successful copy counts. A failed copy moves on to the next containing
            // polygon.
            if(process05(fileArrayShpTarget[ii], bounding, fileSaveShpTarget, folderName, editedInfoSimpleError)) {
              hit = true ;
              break ;
            }
          }
        } // for
        
        // This fallback also covers the case where every containing polygon produced no folder
        // name.
        if (!hit) {
          if(process05(fileArrayShpTarget[ii], bounding, fileSaveShpTarget, FOLDER_NAME_ELSE, editedInfoSimpleError)) {
          }
        }
      } // else
      // Cancellation is checked only after a file is finished, so a copy in progress always
      // completes.
      if(measureCanceled) {
        break ;
      }
    } // for
    landReport.report(Reportable.REPORT, "対象の.shpファイル数 = " + Fmt.insertComma(fileArrayShpTarget.length)) ;
    landReport.report(Reportable.REPORT, "コピーした.shpファイル数 = " + Fmt.insertComma(consecutiveConfirm)) ;
  }
  
  /**
   * Creates the folder folderName under the output folder and copies fileSrc into it. It returns
   * true only when the copy succeeds, and then counts it and adds the file's bounding box to
   * editedInfoSimpleError.
   */
  private boolean process05(
      File fileSrc,
      Rect3d bounding,
      File fileSaveShpTarget,
      String folderName,
      CheckInfo editedInfoSimpleError){
    
    Chk.wrt("SHPCopyFileByPolygon0Dialog::process04 folderName=[" +folderName + "]");
    
    File fileDst = new File(fileSaveShpTarget, folderName);
    // An attribute value such as "../x" could resolve to a path outside the output folder, so the
    // resolved path is checked before any folder is made.
    if (!isInsideFolder(fileSaveShpTarget, fileDst)) {
      Chk.wrt("SHPCopyFileByPolygon0Dialog::process04 folder outside output folder");
      landReport.report(Reportable.WARNING,
          "フォルダ「" + fileDst + "」が作成できません");
      return false;
    }
    if (!fileDst.exists()) {
      if(!fileDst.mkdirs()) {
        Chk.wrt("SHPCopyFileByPolygon0Dialog::process04 cannot make folder");
        landReport.report(Reportable.WARNING,
            "フォルダ「" + fileDst + "」が作成できません");
        return false;
      }
    }
    
    boolean ret = SHPUtil.copyFileCmd(
        fileSrc,
        fileDst);
    if(ret) {
      
      landReport.report(Reportable.GOODNEWS,
          "コピー先フォルダ名=「" + folderName + "」　コピーしたファイル名=「" + fileSrc.getName() + "」") ;
      
      Polyline3d polyline3d = bounding.createPolyline3dBox1();
      Point3d point3d = bounding.createPoint3d() ;
      // The counter is incremented before addInfo, so entries are numbered 1, 2, 3 and so on in
      // copy order.
      consecutiveConfirm++ ;
      editedInfoSimpleError.addInfo(
          consecutiveConfirm,
          folderName + " " + fileSrc.getName(),
          polyline3d,
          point3d,
          polyline3d);
      return true ;
    } else {
      landReport.report(Reportable.WARNING, fileSrc.getName() + "コピーできません");
      return false ;
    }
  }

  /**
   * フォルダが出力先フォルダの中にあるか。
   * @param base 出力先フォルダ
   * @param target 調べるフォルダ
   * @return trueだと、出力先フォルダの中にある。
   */
  private static boolean isInsideFolder(File base, File target){
    try {
      Path basePath = base.getCanonicalFile().toPath();
      Path targetPath = target.getCanonicalFile().toPath();
      return targetPath.startsWith(basePath) && !targetPath.equals(basePath);
    } catch (IOException e) {
      return false;
    }
  }
  
}
