/*
 * Deletes shapefile records whose value in one chosen attribute field meets any enabled condition
 * from the settings dialog: blank, made only of half-width asterisks, inside a numeric range, or
 * equal to a listed string. Work starts from processDialog, which is interactive, or from
 * processDialogForBatch, which prepares the dialog from a given file without showing it; both set
 * hasLicense first. process00 then runs checkAndRun, reportSettings and deleteTarget in a chain,
 * each ending by calling the next, so the settings are logged before any file is read.
 * deleteTarget handles either a folder of shapefiles or a single file. deleteInShp reads each one,
 * flags matches through countMatching, and writes the remaining records when an output is set.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * シェープファイルのレコードを削除する<br>
 * 属性テーブルの条件に応じてレコードを削除する<br>
 * 複数のシェープファイル(*.shp)を同じ設定で一括処理することもできる<br>
 * シェープファイルが複数あるフォルダ、または1つのシェープの.shpファイルを、フォルダまたはファイルで選択する<br>
 */
public class SHPDeleteRecord1Action extends WelraTroAction {
  private static final long serialVersionUID=1L;
  public static final String MENU_NAME="シェープのレコードを削除";

  private static final char CHAR_ASTERISK='*';

  private SHPDeleteRecord1Dialog shpDeleteRecord1Dialog;

  public SHPDeleteRecord1Action(boolean batchMode, AppMediator am) {
    super(MENU_NAME, batchMode, am);
  } // SHPDeleteRecord1Action

  /**
   * Either check alone sets hasLicense to true; this method otherwise leaves the field unchanged.
   */
  private void processCheckLicense() {
    if (OptOpt.option_fukken_co_jp_20190201()) {
      hasLicense=true;
    }
    if (AppOpt.isLicenseOK()) {
      hasLicense=true;
    }
  } // processCheckLicense

  /**
   * 処理のための設定ダイアログを表示して設定されたらtrue
   */
  @Override
  public boolean processDialog() {
    processCheckLicense();
    // Without a license the user may still continue after confirming; declining cancels before the
    // dialog opens.
    if (!hasLicense) {
      if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を出力しません")) {
        return false;
      }
    }

    String currentFolder=Util.getClassName();
    LandFrame landFrame=appMediator.getLandFrame();
    // The dialog is created and placed once and then reused; later calls only re-initialize it.
    if (shpDeleteRecord1Dialog==null) {
      shpDeleteRecord1Dialog=new SHPDeleteRecord1Dialog(MENU_NAME, currentFolder, null, appMediator);
      shpDeleteRecord1Dialog.initialize();
      shpDeleteRecord1Dialog.pack();
      shpDeleteRecord1Dialog.setLocationToCenter(landFrame);
    } else {
      shpDeleteRecord1Dialog.initialize();
    }

    shpDeleteRecord1Dialog.setVisible(true);
    if (!shpDeleteRecord1Dialog.isOK()) return false;

    return true;
  } // processDialog

  /**
   * 処理のための設定ダイアログを表示せずに準備する<br>
   * 同時に複数のシェープファイル処理の場合
   */
  public void processDialogForBatch(File f, Reportable rp) {
    // No license prompt and no visible dialog here. The dialog object is still prepared so that
    // its getters can supply the settings read by deleteTarget and countMatching.
    processCheckLicense();

    String currentFolder=Util.getClassName();
    LandFrame landFrame=appMediator.getLandFrame();
    if (shpDeleteRecord1Dialog==null) {
      shpDeleteRecord1Dialog=new SHPDeleteRecord1Dialog(MENU_NAME, currentFolder, f, appMediator);
      shpDeleteRecord1Dialog.initialize();
      shpDeleteRecord1Dialog.pack();
      shpDeleteRecord1Dialog.setLocationToCenter(landFrame);
    } else {
      // An existing dialog is handed the file through updateIni before re-initializing; a new
      // dialog receives the same file through its constructor.
      shpDeleteRecord1Dialog.updateIni(true, f);
      shpDeleteRecord1Dialog.initialize();
    }
  } // processDialogForBatch

  @Override
  public boolean process00(CheckInfo info, CheckInfo deleteInfo, Rect3d totalBbox) {
    checkAndRun(info, deleteInfo, totalBbox);
    return true;
  }

  /**
   * シェープファイル(*.shp)の属性テーブルの値が条件に一致する場合に、レコードを削除する<br>
   * ライセンスがない場合はその旨を報告してから処理する
   */
  private void checkAndRun(CheckInfo info, CheckInfo deleteInfo, Rect3d totalBbox) {
    // Unlicensed runs still proceed; the warning only goes to the report, and the written files
    // get a license notice.
    if (!hasLicense) {
      landReport.report(Reportable.WARNING, menuName+" - ライセンスが設定されていません");
    }
    reportSettings(info, deleteInfo, totalBbox);
  } // checkAndRun

  private void reportSettings(CheckInfo info, CheckInfo deleteInfo, Rect3d totalBbox) {
    landReport.report(Reportable.REPORT, "フィールド名 = 「"+shpDeleteRecord1Dialog.getFieldName()+"」");

    boolean blankSpace=shpDeleteRecord1Dialog.isBlankSpace();
    landReport.report(Reportable.REPORT, "フィールドの内容が空白 = "+blankSpace);

    boolean halfAsterisk=shpDeleteRecord1Dialog.isHalfAsterisk();
    landReport.report(Reportable.REPORT, "フィールドの内容が全て半角アスタリスク「"+CHAR_ASTERISK+"」 = "+halfAsterisk);

    boolean minMax=shpDeleteRecord1Dialog.isMinMax();
    landReport.report(Reportable.REPORT, "フィールドの値の範囲 = "+minMax);
    if (minMax) {
      landReport.report(Reportable.REPORT, " 最小値 ="+shpDeleteRecord1Dialog.getMinMaxMin());
      landReport.report(Reportable.REPORT, " 最大値 ="+shpDeleteRecord1Dialog.getMinMaxMax());
    }

    boolean sameString=shpDeleteRecord1Dialog.isSameString();
    landReport.report(Reportable.REPORT, "文字列が一致 = "+sameString);
    if (sameString) {
      String[] s=shpDeleteRecord1Dialog.getSameString();
      if (s!=null&&s.length>0) {
        for (int i=0; i<s.length; i++) {
          landReport.report(Reportable.REPORT, " 「"+s[i]+"」");
        }
      }
    }

    // Processing continues from here, so the settings above are logged before any file is read.
    deleteTarget(info, deleteInfo, totalBbox);
  } // reportSettings

  private void deleteTarget(CheckInfo info, CheckInfo deleteInfo, Rect3d totalBbox) {
    // The dialog's mode chooses between a whole folder of .shp files and a single .shp file. In
    // folder mode, an empty input path ends the run without a message.
    if (!shpDeleteRecord1Dialog.isFileOrFolderFile()) {
      String openShp=shpDeleteRecord1Dialog.getOpenShp();
      if (openShp==null||openShp.length()==0) return;

      File openShpFolder=new File(openShp);
      if (!openShpFolder.exists()) {
        landReport.report(Reportable.WARNING, openShpFolder.getAbsolutePath()+"がありません");
        return;
      }

      File[] shpFiles=SHPUtil.listupShpFiles(openShpFolder, landReport);
      if (shpFiles==null) return;

      // An empty output setting leaves saveFolder null, so records are still matched and counted
      // but nothing is written.
      File saveFolder=null;
      String saveShp=shpDeleteRecord1Dialog.getSaveShp();
      if (saveShp!=null&&saveShp.length()>0) {
        saveFolder=new File(saveShp);
        if (!saveFolder.exists()) {
          landReport.report(Reportable.WARNING, saveFolder.getAbsolutePath()+"がありません");
          return;
        } // if
      } // if

      for (int i=0; i<shpFiles.length; i++) {
        measureString0=(i+1)+" / "+shpFiles.length+" "+shpFiles[i].getName();
        String bodyName=StringUtil.getBodyName(shpFiles[i].getName());
        File saveFile=null;
        if (saveFolder!=null) {
          // Each output is named from the input's base name plus .shp inside the save folder.
          saveFile=new File(saveFolder, bodyName+".shp");
        } // if
        deleteInShp(shpFiles[i], saveFile, info, deleteInfo, totalBbox);
        // Called after each file so the report view moves to its latest line during a folder run.
        appMediator.showReportLastRow();
      } // for i
    } else {
      String openShp=shpDeleteRecord1Dialog.getOpenShp();
      if (openShp==null||openShp.length()==0) {
        landReport.report(Reportable.WARNING, "入力のTIN(.txt)ファイルが指定されていません");
        return;
      }
      File shpFile=new File(openShp);
      if (!shpFile.exists()) {
        landReport.report(Reportable.WARNING, "ファイル["+openShp+"]がありません");
        return;
      } else if (!shpFile.isFile()) {
        landReport.report(Reportable.WARNING, "ファイル["+openShp+"]はファイルではありません");
        return;
      }

      File saveFile=null;
      String saveShp=shpDeleteRecord1Dialog.getSaveShp();
      if (saveShp!=null&&saveShp.length()>0) {
        // A missing or different extension gets .shp appended, so "out" becomes "out.shp" and
        // "out.dbf" becomes "out.dbf.shp".
        String extension=StringUtil.getExtension(saveShp);
        if (extension==null||extension.compareToIgnoreCase("shp")!=0) {
          saveShp=saveShp+".shp";
        }
        saveFile=new File(saveShp);
      } // if

      measureString0=shpFile.getName();
      deleteInShp(shpFile, saveFile, info, deleteInfo, totalBbox);
    }

  } // deleteTarget

  private void deleteInShp(File shpFile, File saveFile, CheckInfo info, CheckInfo deleteInfo, Rect3d totalBbox) {
    SHPData shpData=SHPReadAction.readShpFile(shpFile, appMediator);
    if (shpData==null) return;

    String fieldName=shpDeleteRecord1Dialog.getFieldName();
    // A file lacking the chosen field is skipped with a warning; in folder mode the remaining
    // files still run.
    if (!shpData.hasFieldName(fieldName)) {
      landReport.report(Reportable.WARNING, shpData.getFullName()+"にはフィールド「"+fieldName+"」がありません");
      return;
    } // if

    SHPRecord[] shpRecords=shpData.getRecordArrayAlive();
    if (shpRecords==null) {
      landReport.report(Reportable.WARNING, shpData.getFullName()+"にはレコードがありません");
      return;
    } // if

    // countMatching flags records in place; its return value is used only for the summary text
    // below.
    int deleteCount=countMatching(shpRecords);

    // This is checked after flagging, so if every record matched, nothing is written.
    if (!shpData.hasAliveShape()) {
      landReport.report(Reportable.ATTENTION, shpData.getFullName()+" レコードが残りません");
      return;
    }

    if (saveFile!=null) {
      shpData.getRecordCountAlive();
      boolean addLicenseNotice=(!hasLicense);

      // The summary subtracts the deleted count from the original count. For example, 1,200
      // records with 200 deleted report 1,000 saved.
      String s="元のレコード数="+Fmt.insertComma(shpRecords.length);
      s=s+" 削除したレコード数="+Fmt.insertComma(deleteCount);
      s=s+" 保存したレコード数="+Fmt.insertComma(shpRecords.length-deleteCount);

      // The projection file is copied only when the shapefile write succeeds.
      if (SHPWriteUtil.writeShpFile(shpData, saveFile, landReport, s, addLicenseNotice)) {
        PRJWriter.copyPrjFile(shpFile, saveFile, landReport);
      }
    } // if
  } // deleteInShp

  /**
   * 条件と一致するシェープレコードを削除済みにする
   * @return 削除したレコード数
   */
  private int countMatching(SHPRecord[] shpRecords) {
    String fieldName=shpDeleteRecord1Dialog.getFieldName();

    boolean minMax;
    // The range bounds stay 0.0 unless range matching is enabled, and they are read only when
    // minMax is true.
    double minMin=0.0;
    double minMax_max=0.0;

    boolean blankSpace=shpDeleteRecord1Dialog.isBlankSpace(); // 空白文字(" ")だけの値は一致しない
    boolean halfAsterisk=shpDeleteRecord1Dialog.isHalfAsterisk();
    minMax=shpDeleteRecord1Dialog.isMinMax();
    if (minMax) {
      minMin=shpDeleteRecord1Dialog.getMinMaxMin();
      minMax_max=shpDeleteRecord1Dialog.getMinMaxMax();
    }

    boolean sameString=shpDeleteRecord1Dialog.isSameString();
    String[] s=null;
    if (sameString) {
      s=shpDeleteRecord1Dialog.getSameString();
    }

    int deleteCount=0;
    // For each record the checks run in this order: blank, asterisk, range, string list. Any one
    // of them matching is enough, and later checks are skipped once match is true.
    for (int i=0; i<shpRecords.length; i++) {
      boolean match=false;
      // 空白チェック
      String field=shpRecords[i].getAttributeString(fieldName);
      String attributeString=field;

      // A null or empty value matches only when the blank option is on. Otherwise such a record
      // reaches the continue statements below and is never deleted.
      if (blankSpace) {
        if (attributeString==null||attributeString.length()==0) {
          match=true;
        }
      } // if

      if (!match) {
        if (attributeString==null) continue;

        int length=attributeString.length();
        if (length<=0) continue;

        // 全て半角アスタリスクか
        if (!match&&halfAsterisk) {
          if (length>0) {
            boolean half=true;
            // Every character must be '*', so "***" matches but "**1" does not.
            for (int j=0; j<length; j++) {
              if (attributeString.charAt(j)!=CHAR_ASTERISK) {
                half=false;
                break;
              }
            }
            if (half) {
              match=true;
            } // if
          } // if
        } // if

        // 範囲チェック
        if (!match&&minMax&&StringUtil.isNumber(attributeString)) {
          double value=StringUtil.parseDouble(attributeString);
          if (minMin<=value&&value<=minMax_max) {
            match=true;
          } // if
        } // if

        // 文字列一致
        if (!match&&sameString&&s!=null) {
          for (int j=0; j<s.length; j++) {
            // The comparison ignores case, so "Road" matches a listed "road".
            if (attributeString.compareToIgnoreCase(s[j])==0) {
              match=true;
              break;
            } // if
          } // for
        } // if
      } // if

      if (match) {
        // setDeleted(null) flags the record inside shpData, which deleteInShp later passes to the
        // writer.
        shpRecords[i].setDeleted(null);
        deleteCount++;
      } // if
    } // for i

    return deleteCount;
  } // countMatching
} // class SHPDeleteRecord1Action
