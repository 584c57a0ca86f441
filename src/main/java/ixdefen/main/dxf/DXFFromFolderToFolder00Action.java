/*
 * Menu action that renames DXF text styles in one DXF file, or in every .dxf file of a folder,
 * using up to three source and destination name pairs taken from its dialog. processDialog handles
 * the license prompt, shows the dialog (created once and then reused) and returns whether the user
 * pressed OK. process00 then runs the work: each file is read, rootRect is widened by its bounds,
 * its styles are listed and renamed, and the result is written when an output path is given.
 * Without a license the output is written in limited mode, reports go to landReport, and the
 * cancel flag stops the folder loop between files.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFStyle;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class DXFFromFolderToFolder00Action
      extends WelraTroAction
{
   private static final long serialVersionUID = 1L;

   /**
    * Used as the action name, as the title argument of the dialog and as the heading of the
    * license confirmation.
    */
   private static final String MENU_NAME = "DXFの文字スタイル名を変更";

   /**
    * Created on the first processDialog and kept, so entered settings persist between runs;
    * process01 reads from it, so processDialog must have run first.
    */
   private DXFFromFolderToFolder00Dialog dxfFromFolderToFolder00Dialog;

   // ////////////////////////////////////////////////////
   // コンストラクタ

   /**
    * 構築子
    * @param isReference boolean
    * @param appMediator AppMediator
    */
   public DXFFromFolderToFolder00Action(boolean isReference, AppMediator appMediator)
   {
      super(MENU_NAME, isReference, appMediator);
   }

   /**
    * ダイアログ表示
    * @return boolean true=続行, false=中止
    */
   public boolean processDialog()
   {
      // When this option is on, the license is treated as present.
      if (OptOpt.optionAym() == true) {
         this.hasLicense = true;
      }
      if (this.hasLicense == false) {
         // The user may still continue without a license; the write in process02 then uses limited
         // output.
         boolean isContinue = appMediator.showConfirmDialog(MENU_NAME,
               "ライセンスが設定されていないので、一部のデータしか保存しません");
         if (isContinue == false) {
            return false;
         }
      }

      LandFrame landFrame = appMediator.getLandFrame();
      if (this.dxfFromFolderToFolder00Dialog == null) {
         this.dxfFromFolderToFolder00Dialog = new DXFFromFolderToFolder00Dialog(MENU_NAME,
               appMediator);
         // initialize is called on both paths so each showing starts fresh, while pack and
         // centering happen only once.
         this.dxfFromFolderToFolder00Dialog.initialize();
         this.dxfFromFolderToFolder00Dialog.pack();
         this.dxfFromFolderToFolder00Dialog.setLocationToCenter(landFrame);
      }
      else {
         this.dxfFromFolderToFolder00Dialog.initialize();
      }

      this.dxfFromFolderToFolder00Dialog.setVisible(true);
      // ここで処理は止まる

      if (dxfFromFolderToFolder00Dialog.isOK() == false) {
         return false;
      }
      return true;
   }

   /**
    * 処理
    * @param refInfo CheckInfo
    * @param othInfo CheckInfo
    * @param rootRect Rect3d
    * @return boolean
    */
   public boolean process00(
         CheckInfo refInfo,
         CheckInfo othInfo,
         Rect3d rootRect)
   {
      // Always returns true; problems found in process01 are shown to the user rather than
      // returned.
      process01(refInfo, othInfo, rootRect);
      return true;
   }

   /**
    * DXFFromFolderToFolder00での処理
    * @param refInfo CheckInfo
    * @param othInfo CheckInfo
    * @param rootRect Rect3d
    */
   public void process01(
         CheckInfo refInfo,
         CheckInfo othInfo,
         Rect3d rootRect)
   {
      // The same dialog fields hold either a folder path or a file path, depending on this mode.
      if (dxfFromFolderToFolder00Dialog.isFileOrFolderFile() == false) {
         // フォルダモードが選択されている場合

         String folderSrc = dxfFromFolderToFolder00Dialog.getOpenDxf();
         if ((folderSrc == null) || (folderSrc.length() == 0)) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return;
         }
         File folderSrcFile = new File(folderSrc);
         if (folderSrcFile.exists() == false) {
            appMediator.showWarningDialog("フォルダ[" + folderSrc + "]がありません");
            return;
         }
         if (folderSrcFile.isDirectory() == false) {
            appMediator.showWarningDialog("フォルダ[" + folderSrc + "]はフォルダではありません");
            return;
         }

         // 入力フォルダにあるファイル
         String[] flist = folderSrcFile.list();
         // File.list returns null when the path cannot be listed and an empty array for an empty
         // folder; either case ends the run.
         if ((flist == null) || (flist.length == 0)) {
            appMediator.showWarningDialog("フォルダ[" + folderSrc + "]にファイルがありません");
            return;
         }

         // 入力フォルダを表示
         this.landReport.report(Reportable.REPORT,
               "入力フォルダ " + folderSrcFile.getAbsolutePath());

         // 入力フォルダにあるdxfファイル
         ArrayList<File> fileArray = new ArrayList<File>(flist.length);
         // Entries are resolved against the input folder and kept in the order File.list gives,
         // which is not guaranteed to be sorted.
         for (int i = 0; i < flist.length; i++) {
            File file = new File(folderSrcFile, flist[i]);
            // 拡張子がdxfでないファイルを除外
            if (StringUtil.isSameExtension(file.getName(), "dxf") == false) {
               continue;
            }
            fileArray.add(file);
         }
         if (fileArray.isEmpty() == true) {
            appMediator.showWarningDialog("フォルダ[" + folderSrc + "]に拡張子「.dxf」のファイルがありません");
            return;
         }
         // Copies the list into a File[]; System.arraycopy checks each element's type at runtime.
         Object[] objs = fileArray.toArray();
         File[] folderSrcFiles = new File[objs.length];
         System.arraycopy(objs, 0, folderSrcFiles, 0, objs.length);

         // 出力フォルダ（nullの場合は保存しない）
         File folderDstFile = null;
         String folderDst = dxfFromFolderToFolder00Dialog.getSaveDxf();
         // An empty output path means files are processed and reported but not written; a given
         // folder must already exist.
         if ((folderDst != null) && (folderDst.length() > 0)) {
            folderDstFile = new File(folderDst);
            if (folderDstFile.exists() == false) {
               appMediator.showWarningDialog("DXF出力のフォルダ[" + folderDstFile.getAbsolutePath()
                     + "]がありません");
               return;
            }
         }

         // フォルダのdxfを一括処理の実行
         for (int i = 0; i < folderSrcFiles.length; i++) {
            // Checked before each file, so cancelling stops after the file in progress, and
            // outputs already written stay.
            if (this.measureCanceled == true) {
               break;
            }
            File dstFile = null;
            if (folderDstFile != null) {
               // Each output keeps the input's file name inside the output folder, for example
               // in/a.dxf goes to out/a.dxf.
               dstFile = new File(folderDstFile, folderSrcFiles[i].getName());
            }
            process02(folderSrcFiles[i], dstFile, refInfo, othInfo, rootRect);
         }
         if (this.measureCanceled == true) {
            return;
         }
      }
      else {
         // 単一ファイルモードが選択されている場合
         String fileSrc = dxfFromFolderToFolder00Dialog.getOpenDxf();
         if ((fileSrc == null) || (fileSrc.length() == 0)) {
            appMediator.showWarningDialog("入力ファイルが指定されていません");
            return;
         }
         File fileSrcFile = new File(fileSrc);
         if (fileSrcFile.exists() == false) {
            appMediator.showWarningDialog("ファイル[" + fileSrc + "]がありません");
            return;
         }
         if (fileSrcFile.isFile() == false) {
            appMediator.showWarningDialog("ファイル[" + fileSrc + "]はファイルではありません");
            return;
         }

         // 入力ファイルを表示
         this.landReport.report(Reportable.REPORT,
               "入力ファイル " + fileSrcFile.getAbsolutePath());

         // 出力ファイル（nullの場合は保存しない）
         File fileDstFile = null;
         String fileDst = dxfFromFolderToFolder00Dialog.getSaveDxf();
         if ((fileDst != null) && (fileDst.length() > 0)) {
            fileDstFile = new File(fileDst);
            // 出力ファイルの確認は行わない
         }

         // dxfの処理を行う
         process02(fileSrcFile, fileDstFile, refInfo, othInfo, rootRect);
      }
   }

   /**
    * dxfの処理
    * @param dxfRefFile File
    * @param dxfOutFile File
    * @param refInfo CheckInfo
    * @param othInfo CheckInfo
    * @param rootRect Rect3d
    */
   private void process02(
         File dxfRefFile,
         File dxfOutFile,
         CheckInfo refInfo,
         CheckInfo othInfo,
         Rect3d rootRect)
   {
      // 計測結果への報告：呼び出し元
      this.measureString0 = "リード " + dxfRefFile.getAbsolutePath();

      // A null result means the file could not be read; that file is skipped and the folder loop
      // moves on to the next one.
      DXFData refDxf = DXFReadUtil.readDxfFileWithoutDisplay(dxfRefFile, true,
            appMediator);
      if (refDxf == null) {
         return;
      }

      landReport.reportOpen(dxfRefFile);

      refDxf.getBoundingBox();
      // rootRect accumulates the bounds of every file read in this run.
      rootRect.expand(refDxf.getBoundingBox());

      // 実行部
      process03(refDxf, refInfo, othInfo);

      // Writing happens after process03, so the output carries the renamed styles; reportSave runs
      // only when writeToFile returns true.
      if (dxfOutFile != null) {
         ArrayList[][] xyArray = null;
         boolean outLimited = !hasLicense;
         if (refDxf.writeToFile(dxfOutFile.getAbsolutePath(), xyArray, outLimited, landReport) == true) {
            this.landReport.reportSave(dxfOutFile);
         }
      }
   }

   /**
    * dxfを処理する
    * @param refDxf DXFData
    * @param refInfo CheckInfo
    * @param othInfo CheckInfo
    */
   private void process03(
         DXFData refDxf,
         CheckInfo refInfo,
         CheckInfo othInfo)
   {
      // 文字スタイル一覧を取得
      DXFStyle[] styleArray = refDxf.getDxfStyleArray();
      // A file without styles is reported as a warning and left unchanged, but process02 still
      // writes it when an output is set.
      if (styleArray == null) {
         landReport.report(Reportable.WARNING,
               refDxf.getFileName() + "には文字スタイルがありません");
         return;
      }

      // 文字スタイル一覧を表示
      landReport.report(Reportable.REPORT, "文字スタイル名");
      for (int i = 0; i < styleArray.length; i++) {
         landReport.report(Reportable.REPORT, "  「" + styleArray[i].getStyleName()
               + "」");
      }

      // The three pairs run in order 1, 2, 3 on the same data, so each later pair sees the names
      // as left by the earlier ones.
      if (dxfFromFolderToFolder00Dialog.isChangeStyleName1() == true) {
         process04(refDxf, dxfFromFolderToFolder00Dialog.getStyleNameSrc1(), dxfFromFolderToFolder00Dialog.getStyleNameDst1());
      }
      if (dxfFromFolderToFolder00Dialog.isChangeStyleName2() == true) {
         process04(refDxf, dxfFromFolderToFolder00Dialog.getStyleNameSrc2(), dxfFromFolderToFolder00Dialog.getStyleNameDst2());
      }
      if (dxfFromFolderToFolder00Dialog.isChangeStyleName3() == true) {
         process04(refDxf, dxfFromFolderToFolder00Dialog.getStyleNameSrc3(), dxfFromFolderToFolder00Dialog.getStyleNameDst3());
      }
   }

   private void process04(
         DXFData refDxf,
         String styleNameSrc,
         String styleNameDst)
   {
      // A null or empty name on either side skips the pair silently, so an enabled but unfilled
      // row does nothing.
      if ((styleNameSrc == null) || (styleNameSrc.length() == 0)) {
         return;
      }
      if ((styleNameDst == null) || (styleNameDst.length() == 0)) {
         return;
      }
      // A missing source style is reported as ATTENTION and nothing is renamed.
      DXFStyle dxfStyle = refDxf.searchDxfStyle(styleNameSrc);
      if (dxfStyle == null) {
         landReport.report(Reportable.ATTENTION,
               refDxf.getFileName() + "には文字スタイル「" + styleNameSrc + "」がありません");
         return;
      }

      // 文字スタイル名の入れ替え
      int count = refDxf.changeStyleName(styleNameSrc, styleNameDst);

      // The count returned by changeStyleName is reported as the number of texts changed, and it
      // is reported even when it is 0.
      landReport.report(Reportable.REPORT, "文字スタイル名を「" + styleNameSrc
            + "」から「" + styleNameDst + "」に変更、変更したテキストの数=" + count);

   }

}
