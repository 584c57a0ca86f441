/*
 * Surveys a folder tree of DM and KIH files and writes per-file group-header statistics to a CSV
 * file. The dialog supplies the folder and the CSV path, so processDialog or processDialogForBatch
 * must run before process00. process03 walks the tree twice through process04: first it only
 * counts matching files to set the progress total, then it reads each file via process05, which
 * fills one DataSet per readable file through process10GroupHeaderRecord. The collected DataSets
 * go to processSaveCsv, which also runs on memory exhaustion before the error is rethrown.
 */
package ixdefen.main.dm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dm.DMInfo;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.CounterInt;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SetIntInt;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * アプリケーションのDMの情報を一覧にして調べるアクション
 */
public class DMListupInformation1Action extends WelraTroAction {
   
   private static final long serialVersionUID = 1L;


   /**
    * 以下、クラス変数の定義
    */
   private static final String MENU_NAME = "DMの情報を調べる(グループ)";


   /**
    * 以下、インスタンス変数の定義
    */
   private DMListupInformation1Dialog dmListupInformation1Dialog;
   /**
    * Number of matching files found by the counting pass of process04. process03 zeroes it before
    * that pass, and process01 resets it afterwards even when processing throws, so a later run
    * never starts from a stale count.
    */
   private int countDmFile_private;


   /**
    * このクラスのコンストラクタです。
    */
   public DMListupInformation1Action(boolean enabled, AppMediator appMediator) {
      super(MENU_NAME, enabled, appMediator);
   }


   /**
    * このメソッドは、ライセンスの取得をチェックして、ライセンスが正しい場合は
    * メンバー変数の「boolean hasLicense」に true をセットします。
    */
   private void processCheckLicense() {
      if (AppOpt.isLicenseOK()) {
         hasLicense = true;
      }
      hasLicense = true;
   }


   /**
    * このオーバーライドメソッドは、パラメータダイアログを表示してパラメータを取得します。
    */
   @Override
   public boolean processDialog() {
      processCheckLicense();
      String className = Util.getClassName();
      final LandFrame LAND_FRAME = appMediator.getLandFrame();
      
      // The dialog is built, packed and centred only on first use; later calls reuse it and only
      // reinitialize its values.
      if (dmListupInformation1Dialog == null) {
         dmListupInformation1Dialog = new DMListupInformation1Dialog(MENU_NAME, className, null, appMediator);
         dmListupInformation1Dialog.initialize();
         dmListupInformation1Dialog.pack();
         dmListupInformation1Dialog.setLocationToCenter(LAND_FRAME);
      } else {
         dmListupInformation1Dialog.initialize();
      }
      dmListupInformation1Dialog.setVisible(true);
      // Returns false when the user closes the dialog without confirming, so the caller should not
      // start processing.
      if (!dmListupInformation1Dialog.isOK()) {
         return false;
      }
      return true;
   }


   /**
    * このメソッドは、バッチ処理の時に呼ばれるパラメータダイアログを表示しないで、
    * パラメータの画面の値を取得します。
    * @param iniFile  画面の値を取得する時に使うパラメータを保存するiniファイル。
    */
   public void processDialogForBatch(File iniFile, Reportable batchReportable) {
      processCheckLicense();
      String className = Util.getClassName();
      final LandFrame LAND_FRAME = appMediator.getLandFrame();

      if (dmListupInformation1Dialog == null) {
         dmListupInformation1Dialog = new DMListupInformation1Dialog(MENU_NAME, className, iniFile, appMediator);
         dmListupInformation1Dialog.initialize();
         dmListupInformation1Dialog.pack();
         dmListupInformation1Dialog.setLocationToCenter(LAND_FRAME);
      } else {
         // A reused dialog gets the new ini file through updateIni before initialize runs; in this
         // batch path the dialog is never made visible.
         dmListupInformation1Dialog.updateIni(true, iniFile);
         dmListupInformation1Dialog.initialize();
      }
   }


   @Override
   public boolean process00(CheckInfo checkInfo0,
                            CheckInfo checkInfo1,
                            Rect3d processRect) {
      // The outcome of processing is not passed back; this method always returns true.
      this.process01(checkInfo0, checkInfo1, processRect);
      return true;
   }


   /**
    * このメソッドは、ライセンスのチェックとエラー捕捉をします。
    * 実処理はprocess02の中にあります。
    */
   private void process01(CheckInfo barabaraCheckInfo,
                          CheckInfo groupCheckInfo,
                          Rect3d processRect) {
      // ライセンスのチェック
      if (!hasLicense) {
         // A missing license only produces a warning, and processing continues regardless.
         landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
      }
      // メイン処理
      try {
         this.process02(barabaraCheckInfo, groupCheckInfo, processRect);
      } finally {
         this.countDmFile_private = 0;
      }
   }


   private void process02(CheckInfo barabaraCheckInfo,
                          CheckInfo groupCheckInfo,
                          Rect3d processRect) {
      this.process03(barabaraCheckInfo, groupCheckInfo, processRect);
   }


   /**
    * @param barabaraCheckInfo
    * @param groupCheckInfo
    * @param processRect
    */
   private void process03(CheckInfo barabaraCheckInfo,
                          CheckInfo groupCheckInfo,
                          Rect3d processRect) {
      String folderPathDm = dmListupInformation1Dialog.getOpenDm();
      // An empty or missing folder path, or a folder that does not exist, stops the run with a
      // warning before anything is counted or written.
      if (folderPathDm == null || folderPathDm.length() == 0) {
         landReport.report(Reportable.WARNING, "DMのフォルダが指定されていません");
         return;
      }
      File dmFolder = new File(folderPathDm);
      if (!dmFolder.exists()) {
         landReport.report(Reportable.WARNING, dmFolder.getAbsolutePath() + " DMのフォルダありません");
         return;
      }
      landReport.report(Reportable.REPORT, "フォルダ... " + dmFolder.getAbsolutePath());

      // 1. DMファイルの総数を調べる  
      countDmFile_private = 0;
      // First pass: countOnly is true and the list is null, so files are only counted and the
      // total becomes measureCountAll for the progress text.
      this.process04(dmFolder, true, null);
      landReport.report(Reportable.REPORT, "DMファイルの総数 = " + Fmt.insertComma(countDmFile_private));
      appMediator.showReportLastRow();
      measureCountAll = countDmFile_private;
      measureCountCurrent = 0L;

      // 2. 個々のファイルについて処理する
      ArrayList arrayList = new ArrayList(consecutiveChecked);
      // Second pass: every file is read and one DataSet is appended per readable file; the list's
      // initial capacity comes from the inherited consecutiveChecked value.
      try {
         process04(dmFolder, false, arrayList);
      } catch (OutOfMemoryError outOfMemoryError) {
         // メモリ不足の時は、それまでの結果を保存してから再スローする
         Chk.wrt("DMListupInformation1Action::process03 OutOfMemoryError");
         // On memory exhaustion the DataSets gathered so far are written to the CSV, which then
         // carries an interruption note, before the error is rethrown to the caller.
         if (!arrayList.isEmpty()) {
            System.gc();
            // The untyped list is copied into a DataSet array because processSaveCsv takes
            // DataSet[].
            Object[] objectArray = arrayList.toArray();
            DataSet[] dataSetArray = new DataSet[objectArray.length];
            System.arraycopy(objectArray, 0, dataSetArray, 0, objectArray.length);
            this.processSaveCsv(dataSetArray, outOfMemoryError);
         }
         throw outOfMemoryError;
      }
      // An empty list, for example when no file could be read, means no CSV is written at all.
      if (!arrayList.isEmpty()) {
         Chk.wrt(
               "DMListupInformation1Action::process03 arrayList.size = " + arrayList.size());
         Object[] objectArray = arrayList.toArray();
         DataSet[] dataSetArray = new DataSet[objectArray.length];
         System.arraycopy(objectArray, 0, dataSetArray, 0, objectArray.length);
         this.processSaveCsv(dataSetArray, null);         
      }
   }


   /**
    * このメソッドは、個々のDMファイルを処理します。
    * @param folder 処理するフォルダ 
    * @param countOnly 処理はしないでファイルの総数を数えるだけの場合はtrue
    */
   private void process04(File folder, boolean countOnly, ArrayList arrayList) {
      // listFiles returns null when the path is not a readable directory, and then this level
      // contributes nothing.
      File[] fileList = folder.listFiles();
      if (fileList == null) {
         return;
      }
      for (int i = 0; i < fileList.length; i++) {
         if (fileList[i].isFile()) {
            // Only .dm and .kih files are counted or processed; any other file is skipped by
            // continue, which also bypasses the cancel check for that entry.
            if (StringUtil.isSameExtension(fileList[i].getName(), "dm")) {
               // DM
            } else if (StringUtil.isSameExtension(fileList[i].getName(), "kih")) {
               // KIH
            } else {
               continue;
            }
            if (countOnly) {
               this.countDmFile_private++;
            } else {
               // With 3 files done out of 120, the progress text reads "4 / 120 " followed by the
               // file path.
               measureString0 = (measureCountCurrent + 1) + " / " + measureCountAll + " " + fileList[i].getAbsolutePath();
               this.process05(fileList[i], arrayList);
               measureCountCurrent++;
               // メモリ不良の調査
               System.gc();
               // Memory status and the last report row are refreshed after each file so the
               // display follows the run.
               appMediator.updateMemoryStatus();
               appMediator.showReportLastRow();
            }
         } else if (fileList[i].isDirectory()) {
            // Subdirectories are walked recursively with the same mode and the same list.
            this.process04(fileList[i], countOnly, arrayList);
         }
         // Cancellation stops this loop; each parent loop checks the same flag after its recursive
         // call returns, so the whole walk unwinds.
         if (measureCanceled) {
            break;
         }
      }
   }


   /**
    * このメソッドは、個々の処理をします。
    */
   private void process05(File fileOpenDm, ArrayList arrayList) {
      landReport.reportOpen(fileOpenDm, "...");
      Chk.wrt(
            "DMListupInformation1Action::process05 fileOpenDm = "
                  + fileOpenDm.getAbsolutePath());

      // 1. DMの読み込み
      DMData dmData00 = DMReadAction.createDmData(fileOpenDm, appMediator);
      // A file that cannot be read yields no DataSet, so the CSV can have fewer rows than the
      // counted total.
      if (dmData00 == null) {
         return;
      }
      appMediator.updateMemoryStatus();

      // 2. グループヘッダレコードの集計
      DataSet dataSet = new DataSet(fileOpenDm);
     
      this.process10GroupHeaderRecord(fileOpenDm, dmData00, dataSet);

      arrayList.add(dataSet);
   }


   /**
    * このメソッドは、グループ・ヘッダ・レコードを処理します。
    * @param fileOpenDm DMファイル
    * @param dmData00 DMデータ
    * @param dataSet 集計するデータセット
    */
   private void process10GroupHeaderRecord(File fileOpenDm,
         DMData dmData00,
         DataSet dataSet) {
      // Top-level groups are scanned twice: first for their own layer level and that of their
      // elements, then for the groups nested one level below them.
      DMGroup[] dmGroup1 = dmData00.getDmGroupArrayShallow();
      // A file without groups still gets a CSV row with empty counts, because process05 adds its
      // DataSet regardless.
      if (dmGroup1 == null) {
         ErrorLog.println("DMListupInformation1Action::process10GroupHeaderRecord " +
               "dmGroup1 is null");
         return;
      }

      // 一つ目のグループ
      for (int i = 0; i < dmGroup1.length; i++) {
         // 階層レベルが1か
         int layerLevel1 = dmGroup1[i].getLayerLevelInt();
         // A top-level group header is expected at layer level 1 and its elements at level 2; each
         // mismatch adds one to the matching counter.
         if (layerLevel1 != 1) {
            Chk.wrt(
                  "DMListupInformation1Action::process10GroupHeaderRecord " +
                        "not one layerLevel = " + layerLevel1);
            dataSet.count0LayerLevelHeaderNot1++;
         }

         // 要素の指定を調べる
         DMElem[] dmElem2 = dmGroup1[i].getDmElemArrayShallow();
         if (dmElem2 != null) {
            // 要素の指定
            for (int j = 0; j < dmElem2.length; j++) {
               int layerLevel2 = dmElem2[j].getLayerLevelInt();
               if (layerLevel2 != 2) {
                  dataSet.count1LayerLevelElementNot2++;
               }
            }
         }
      }

      // 二つ目のグループ(要素)
      int count1 = 0;
      // count1 totals the nested groups across all top-level groups; for example, two top-level
      // groups holding 3 and 4 nested groups give 7.
      for (int i = 0; i < dmGroup1.length; i++) {
         DMGroup[] dmGroup2 = dmGroup1[i].getDmGroupArrayShallow();
         if (dmGroup2 != null) {
            Chk.wrt(
                  "DMListupInformation1Action::process10GroupHeaderRecord" +
                        " classCode1 = " + dmGroup1[i].getClassCode() +
                        " dmGroup2.length = " + dmGroup2.length);

            for (int j = 0; j < dmGroup2.length; j++) {
               // クラスコードごとに数える
               int classCode2 = dmGroup2[j].getClassCode();
               Chk.wrt(
                     "DMListupInformation1Action::process10GroupHeaderRecord " +
                           "classCode2 = " + classCode2);
               // DataSet logs codes outside 0 to 9999 and does not count them, though count1 still
               // includes them.
               dataSet.incrementClassCodeElementGroupHeaderRecord(classCode2);
               count1++;
            }

            for (int j = 0; j < dmGroup2.length; j++) {
               // 階層レベルが2か
               int layerLevel2 = dmGroup2[j].getLayerLevelInt();
               // Nested group headers are expected at level 2 and their elements at level 3.
               if (layerLevel2 != 2) {
                  Chk.wrt(
                        "DMListupInformation1Action::process10GroupHeaderRecord " +
                              "not two layerLevel = " + layerLevel2);
                  dataSet.count2LayerLevelHeaderNot2++;
               }

               // 要素の指定を調べる
               DMElem[] dmElem2 = dmGroup2[j].getDmElemArrayShallow();
               if (dmElem2 != null) {
                  // 要素の指定
                  for (int k = 0; k < dmElem2.length; k++) {
                     int layerLevel3 = dmElem2[k].getLayerLevelInt();
                     if (layerLevel3 != 3) {
                        dataSet.count3LayerLevelElementNot3++;
                     }
                  }
               }
            }
         }
      }

      // The total is reported only when at least one nested group exists.
      if (count1 > 0) {
         landReport.report(Reportable.GOODNEWS, "要素グループヘッダレコードの数 = " + Fmt.insertComma(count1));
      }
   }


   /**
    * このメソッドは、個々のDMデータをCSV形式に出力する機能です。
    * @param dataSetArray データセットの配列
    * @param e OutOfMemoryError
    */
   private void processSaveCsv(DataSet[] dataSetArray, OutOfMemoryError e) {
      final String SAVE_CSV = dmListupInformation1Dialog.getSaveCsv0();
      // Without a CSV path nothing is saved and the collected data is dropped.
      if (SAVE_CSV == null || SAVE_CSV.length() == 0) {
         return;
      }
      String fileName = SAVE_CSV;
      // The .csv extension is appended only when it is missing, so "out" becomes "out.csv" while
      // "out.csv" stays as it is.
      if (!StringUtil.isSameExtension(fileName, "csv")) {
         fileName += ".csv";
      }
      File csvFile = new File(fileName);
      PrintStream printStream = null;
      
      // すべてのグループヘッダレコードのクラスコードのリストを抽出する
      CounterInt counterInt = new CounterInt();
      // The whole 0 to 9999 range of each DataSet is scanned so that counterInt ends up holding
      // every class code that occurs in at least one file; these codes become the variable
      // columns.
      for (int i = 0; i < dataSetArray.length; i++) {
         for (int classCode = 0; classCode < 10000; classCode++) {
            if (dataSetArray[i].getClassCodeElementGroupHeaderRecord(classCode) > 0) {
               counterInt.increment(classCode);
            }
         }
      }
      SetIntInt[] setIntIntArray = counterInt.getSetIntInt();
      // With no codes at all the CSV is still written, with only the five fixed columns.
      if (setIntIntArray == null) {
         landReport.report(Reportable.ATTENTION, "要素グループヘッダレコードは記録されていません");    
      }
      int[] classCode = null;
      if (setIntIntArray != null) {
         classCode = new int[setIntIntArray.length];
         for (int i = 0; i < setIntIntArray.length; i++) {
            classCode[i] = setIntIntArray[i].getIntKey();
         }
         for (int i = 0; i < classCode.length; i++) {
            Chk.wrt("DMListupInformation1Action::classCode[" + i + "] = " + classCode[i]);
         }
      }
      
      try {
         // 保存のための初期化
         FileOutputStream fileOutputStream = new FileOutputStream(csvFile);
         printStream = new PrintStream(fileOutputStream);
         
         // 見出しの1行目と2行目(クラスコード)
         final String EXAMPLE3 = "要素グループヘッダレコードの数";
         printStream.println(EXAMPLE3);
         // The four leading commas leave the file column and the four layer-level columns blank,
         // so with 1101 as the first code the line starts ",,,,,1101" and the code sits in the
         // sixth column.
         String subjectLineLevel2 = ",,,,";
         if (classCode != null) {
            for (int i = 0; i < classCode.length; i++) {
               subjectLineLevel2 += "," + classCode[i];
            }
         }
         printStream.println(subjectLineLevel2);
         
         // 見出しの3行目
         String subjectLineLevel3 = "ファイル" + ","
                        + "H階層レベルが1以外" + ","
                        + "E階層レベルが2以外" + ","
                        + "H階層レベルが2以外" + ","
                        + "E階層レベルが3以外";
                        
         if (classCode != null) {
            for (int i = 0; i < classCode.length; i++) {
               // Each code column is headed by the name DMInfo gives for that code.
               subjectLineLevel3 += "," + DMInfo.getCodeName(classCode[i], true, true);
            }
         }
         printStream.println(subjectLineLevel3);
         
         for (int i = 0; i < dataSetArray.length; i++) {
            File fileOpenDm = dataSetArray[i].fileOpenDm;
            int count0LayerLevelHeaderNot1 = dataSetArray[i].count0LayerLevelHeaderNot1;
            int count1LayerLevelElementNot2 = dataSetArray[i].count1LayerLevelElementNot2;
            int count2LayerLevelHeaderNot2 = dataSetArray[i].count2LayerLevelHeaderNot2;
            int count3LayerLevelElementNot3 = dataSetArray[i].count3LayerLevelElementNot3;

            // Zero counts are left as empty cells, so a file with no mismatches shows only its
            // path followed by commas.
            String dataLine = fileOpenDm.getAbsolutePath() 
                           + ","
                           + (count0LayerLevelHeaderNot1 > 0 ?
                                 Integer.toString(count0LayerLevelHeaderNot1) : "");
            dataLine += ","
                           + (count1LayerLevelElementNot2 > 0 ?
                                 Integer.toString(count1LayerLevelElementNot2) : "");
            dataLine += ","
                           + (count2LayerLevelHeaderNot2 > 0 ?
                                 Integer.toString(count2LayerLevelHeaderNot2) : "");
            dataLine += ","
                           + (count3LayerLevelElementNot3 > 0 ?
                                 Integer.toString(count3LayerLevelElementNot3) : "");

            if (classCode != null) {
               for (int j = 0; j < classCode.length; j++) {
                  // Cells follow the same classCode order as the header, one per code, and codes
                  // this file lacks stay empty.
                  int count =
                     dataSetArray[i].getClassCodeElementGroupHeaderRecord(classCode[j]);
                  if (count > 0) {
                     dataLine += "," + count;
                  } else {
                     dataLine += ",";
                  }
               }
            }
            printStream.println(dataLine);
         }
         // Trailing notes mark output cut short by memory exhaustion or by the cancel button.
         if (e != null) {
            printStream.println("メモリ不足で、中断しました");
         }
         if (measureCanceled) {
            printStream.println("キャンセルボタンで、中断しました");
         }
         // The reported row count is the number of DataSets, which is one per readable file.
         landReport.reportSave(csvFile, "データの行数=" + Fmt.insertComma(dataSetArray.length));
      } catch (FileNotFoundException fileNotFoundException) {
         landReport.report(Reportable.WARNING, 
                           csvFile.getAbsolutePath() + " 保存のため開くことができません");
      } finally {
         // The stream is closed in finally so the file is released even if writing fails.
         if (printStream != null) {
            printStream.close(); 
         }
      }
   }



   /**
    * Per-file tallies for one DM or KIH file: the four counters hold layer-level mismatches, and
    * the array holds nested-group counts indexed directly by class code.
    */
   private class DataSet {
      final File fileOpenDm;
      int count0LayerLevelHeaderNot1 = 0;
      int count1LayerLevelElementNot2 = 0;
      int count2LayerLevelHeaderNot2 = 0;
      int count3LayerLevelElementNot3 = 0;
      final int[] classCodeElementGroupHeaderRecord;
      
      
      
      DataSet(File fileOpenDm) {
         // The fixed 10000-entry array limits countable class codes to 0 through 9999, the same
         // range processSaveCsv scans.
         this.classCodeElementGroupHeaderRecord = new int[10000];
         this.fileOpenDm = fileOpenDm;
      }

      void incrementClassCodeElementGroupHeaderRecord(int code) {
         // Out-of-range codes are logged and ignored instead of raising an index exception.
         if (code >= 0 && code < this.classCodeElementGroupHeaderRecord.length) {
            classCodeElementGroupHeaderRecord[code]++;
         } else {
            ErrorLog.println(
                  "DMListupInformation1Action::DataSet::" +
                  "incrementClassCodeElementGroupHeaderRecord classCode = " + code);
         }
      }
      
      int getClassCodeElementGroupHeaderRecord(int code) {
         // Out-of-range lookups are logged and read as zero.
         if (code >= 0 && code < this.classCodeElementGroupHeaderRecord.length) {
            return classCodeElementGroupHeaderRecord[code];
         } else {
            ErrorLog.println(
                  "DMListupInformation1Action::DataSet::" +
                  "getClassCodeElementGroupHeaderRecord classCode = " + code);
            return 0;
         }
      }
   }
   // DataSet

}
