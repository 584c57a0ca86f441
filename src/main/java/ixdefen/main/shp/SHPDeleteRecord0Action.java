/*
 * Deletes shapefile records whose 1-based numbers are listed in a text file with the same base
 * name, and writes the reduced shapefiles to an output folder. processDialog sets hasLicense,
 * shows the settings dialog (kept across runs and only re-initialized) and checks the shapefile
 * input folder. process00 then hands off to deleteFromFolders, which pairs each shapefile with a
 * text file and calls deleteFromShp for each pair. deleteFromShp gets flags from readDeleteFlags,
 * marks those records deleted, optionally logs each one to deleteInfo, and writes the result.
 * processDialog must run before process00, because the license state and the dialog settings are
 * read during processing.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * テキストファイルを参照してシェープファイルのレコードを削除する
 */
public class SHPDeleteRecord0Action extends WelraTroAction {
  private static final long serialVersionUID = 1L;
  private static final String MENU_NAME="レコードを削除する";

  private SHPDeleteRecord0Dialog shpDeleteRecord0Dialog;

  public SHPDeleteRecord0Action(AppMediator am) {
    super(MENU_NAME, am);
  } // SHPDeleteRecord0Action

  /**
   * 処理のための設定ダイアログを表示して設定されたらtrue
   */
  @Override
  public boolean processDialog() {
    // hasLicense set here is read later by deleteFromShp to decide whether the written file
    // carries a license notice.
    if (AppOpt.isLicenseOK()) {
      hasLicense=true;
    } else {
      appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータしか保存しません");
      hasLicense=false;
    }

    LandFrame landFrame=appMediator.getLandFrame();
    // The dialog is built, sized and centered only on first use; later runs reuse the same
    // instance and just re-initialize it.
    if (shpDeleteRecord0Dialog==null) {
      shpDeleteRecord0Dialog=new SHPDeleteRecord0Dialog(MENU_NAME, appMediator);
      shpDeleteRecord0Dialog.initialize();
      shpDeleteRecord0Dialog.pack();
      shpDeleteRecord0Dialog.setLocationToCenter(landFrame);
    } else {
      shpDeleteRecord0Dialog.initialize();
    }

    shpDeleteRecord0Dialog.setVisible(true);
    // Only the shapefile input folder is checked here with dialogs; the text and output folders
    // are checked later in deleteFromFolders, where problems go to the report instead.
    if (!shpDeleteRecord0Dialog.isOK()) return false;

    String openShp=shpDeleteRecord0Dialog.getOpenShp();
    if (openShp==null||openShp.length()==0) {
      appMediator.showWarningDialog("入力フォルダが指定されていません");
      return false;
    }
    File openShpFolder=new File(openShp);
    if (!openShpFolder.exists()) {
      appMediator.showWarningDialog("フォルダ["+openShp+"]がありません");
      return false;
    }
    if (!openShpFolder.isDirectory()) {
      appMediator.showWarningDialog("フォルダ["+openShp+"]はフォルダではありません");
      return false;
    }
    // listFiles returns null on an I/O error, so null and an empty array are both treated as "no
    // files".
    File[] files=openShpFolder.listFiles();
    if (files==null||files.length==0) {
      appMediator.showWarningDialog("フォルダ["+openShp+"]にファイルがありません");
      return false;
    }

    return true;
  } // processDialog

  @Override
  public boolean process00(CheckInfo info, CheckInfo deleteInfo, Rect3d totalBbox, GeoStateEdit geoStateEdit) {
    deleteFromFolders(info, deleteInfo, totalBbox);
    return true;
  }

  /**
   * フォルダ内の入力ファイル(シェープファイルとテキストファイル)をまとめて処理する<br>
   *                        deleteInfo nullでOK
   *                        totalBbox  nullはNG
   */
  private void deleteFromFolders(CheckInfo info, CheckInfo deleteInfo, Rect3d totalBbox) {
    String openShp=shpDeleteRecord0Dialog.getOpenShp();
    File shpOpenFolder=new File(openShp);
    // A null list means the helper found nothing usable and has already reported it, so the method
    // just stops.
    File[] shpFiles=SHPUtil.listupShpFiles(shpOpenFolder, landReport);
    if (shpFiles==null) return;

    String openTxt=shpDeleteRecord0Dialog.getOpenTxt();
    File txtOpenFolder=new File(openTxt);
    File[] txtFiles=TXTFileUtil.listupTxtFiles(txtOpenFolder, landReport);
    if (txtFiles==null) return;

    String saveShp=shpDeleteRecord0Dialog.getSaveShp();
    File saveFolder=new File(saveShp);
    if (!saveFolder.exists()) {
      String s="フォルダ「"+saveFolder.getAbsolutePath()+"]がありません";
      landReport.report(Reportable.WARNING, s);
      return;
    } // if

    landReport.report(Reportable.REPORT,"SHP入力フォルダ "+shpOpenFolder.getAbsolutePath());
    landReport.report(Reportable.REPORT,"TXT入力フォルダ "+txtOpenFolder.getAbsolutePath());
    landReport.report(Reportable.REPORT,"SHP出力フォルダ "+saveFolder.getAbsolutePath());

    // The progress total is the larger of the two file counts. For example, 5 shapefiles and 3
    // text files give 5, though only matched pairs advance the counter.
    measureCountAll=shpFiles.length>txtFiles.length ? shpFiles.length:txtFiles.length;
    measureCountCurrent=0;
    for (int i=0; i<shpFiles.length; i++) {
      String shpBodyName=StringUtil.getBodyName(shpFiles[i].getName());
      // Each shapefile is paired with the first text file whose base name matches ignoring case,
      // so roads.shp pairs with ROADS.txt. The break stops further matching, and a shapefile with
      // no partner is skipped without a message.
      for (int j=0; j<txtFiles.length; j++) {
        String txtBodyName=StringUtil.getBodyName(txtFiles[j].getName());
        if (txtBodyName.compareToIgnoreCase(shpBodyName)==0) {
          measureString0=(measureCountCurrent+1)+" / "+measureCountAll+" "+shpFiles[i].getName();
          measureCountCurrent++;
          // Counters are reset per shapefile so the confirmation numbers added to deleteInfo start
          // again at 1.
          consecutiveChecked=0;
          consecutiveConfirm=0;

          deleteFromShp(shpFiles[i], txtFiles[j], saveFolder, info, deleteInfo, totalBbox);
          break;
        } // if
      } // for j
    } // for i
  } // deleteFromFolders

  /**
   * 入力ファイル(シェープファイルとテキストファイル)を処理する<br>
   *                        deleteInfo nullでOK
   *                        totalBbox  nullはNG
   */
  private void deleteFromShp(File shpFile, File txtFile, File saveFolder,
      CheckInfo info, CheckInfo deleteInfo, Rect3d totalBbox) {
    SHPData shpData=SHPReadAction.readShpFile(shpFile, this.appMediator);
    if (shpData==null) return;

    // Numbers read from the text file are taken as 1-based positions in this array.
    SHPRecord[] shpRecords=shpData.getRecordArrayAlive();
    if (shpRecords==null||shpRecords.length==0) {
      landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() +" レコードがありません");
      return;
    } // if
    landReport.report(Reportable.REPORT, shpFile.getName() +" レコード数 = "+ shpRecords.length);


    // A null result means the text file was empty or named no valid record, which has already been
    // reported, so nothing is written for this shapefile.
    boolean[] delete=readDeleteFlags(shpRecords.length, txtFile);
    if (delete==null) return;

    int deleteNumber=0;
    for (int i=0; i<shpRecords.length; i++) {
      if (delete[i]) {
        if (deleteInfo!=null) {
          // The record's reference point is used as both corners of the entry so the deleted
          // record can be located.
          Point3d point3d=shpRecords[i].getReferPoint();
          String s=shpFile.getName()+" 削除したレコード番号 = "+(i+1);
          consecutiveConfirm++;
          deleteInfo.addInfo(consecutiveConfirm, s, point3d,point3d);
        } // if
        // Records are flagged in place rather than removed from shpData, which is the object
        // written below.
        shpRecords[i].setDeleted(null);
        deleteNumber++;
      } // if
    } // for i
    
    // A file is produced only when some but not all records were flagged; if all records are
    // flagged, the run stops with an attention message.
    if (deleteNumber==shpRecords.length) {
      landReport.report(Reportable.ATTENTION, shpFile.getName() +" 全てのレコードが削除の対象なので、出力フォルダにシェープファイルを作成しません");
      return;
    } else if (deleteNumber>0) {
      // シェープ範囲を更新する
      totalBbox.expand(shpData.getBoundingBox());

      // The output keeps the input file name inside the save folder.
      File outFile=new File(saveFolder, shpFile.getName());
      boolean addLicenseNotice=(!hasLicense);
      SHPWriteUtil.writeShpFile(shpData, outFile, landReport, null, addLicenseNotice);
    } // if
  } // deleteFromShp

  /**
   * 入力テキストファイルを読んで、削除するレコードのフラグを返す
   * @return 削除するレコードがtrueの配列、削除するレコードがなければnull
   */
  final boolean[] readDeleteFlags(int shpRecordCount, File txtFile) {
    String[] lines=TXTFileUtil.readTxtToStrings(txtFile, this.landReport);
    if (lines==null||lines.length==0) {
      String s=txtFile.getAbsolutePath()+" 空白です";
      landReport.report(Reportable.WARNING, s);
      return null;
    }

    // Flags are indexed from 0 while the text lines hold 1-based record numbers.
    boolean[] delete=new boolean[shpRecordCount];
    for (int j=0; j<delete.length; j++) delete[j]=false;

    int deleteNumber=0;
    for (int i=0; i<lines.length; i++) {
      // Blank lines are skipped silently, while non-integer lines are reported with their 1-based
      // line number and then skipped.
      if (lines[i]==null||lines[i].length()==0) continue;

      if (!StringUtil.isIntegerNumber(lines[i])) {
        String s=txtFile.getAbsolutePath()+" "+(i+1)+"行の「"+lines[i]+"」は整数ではありません";
        landReport.report(Reportable.WARNING, s);
        continue;
      }

      int recordNumber=StringUtil.parseInt(lines[i]);
      // Valid numbers run from 1 to the record count. With 10 records, "10" flags index 9, while
      // "0" or "11" is reported as out of range.
      if (recordNumber<=0||shpRecordCount<recordNumber) {
        String s=txtFile.getAbsolutePath()+" "+(i+1)+"行の「"+lines[i]+"」はシェープファイルのレコード番号の範囲外です";
        landReport.report(Reportable.WARNING, s);
      } else {
        delete[recordNumber-1]=true;
        deleteNumber++;
      } // if
    } // for i

    // Returning null when no valid number was found lets the caller skip the shapefile instead of
    // rewriting it unchanged.
    if (deleteNumber==0) {
      String s=txtFile.getAbsolutePath()+" 削除するレコード数 = "+deleteNumber;
      landReport.report(Reportable.WARNING, s);
      return null;
    }

    String s=txtFile.getAbsolutePath() +" 削除するレコード数 = "+ deleteNumber;
    landReport.report(Reportable.REPORT, s);
    return delete;
  } // readDeleteFlags
} // class SHPDeleteRecord0Action
