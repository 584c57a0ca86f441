/*
 * Shrinks BMP images by a ratio and centres each shrunken copy on a background-filled canvas the
 * size of the original, either for one file or for every BMP listed in a folder. A run begins with
 * processDialog (interactive, and it may ask about the missing license) or processDialogForBatch
 * (no prompt). Both create or refresh the shared dialog, whose fields every later step reads.
 * process00 to process04 then report, validate paths and loop over the inputs, process10 reads and
 * scales one image, and process11 overwrites the original image in place before it is saved.
 * Without a license the run still goes ahead after a warning.
 */
package ixdefen.main.bmp;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ixdefen.file.bmp.BMPFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/** BMPを切り取るアクション。
 *  縮小した画像を背景色の中央に配置する。
 */
public class BMPPhotoClipping0Action extends WelraTroAction
{
  private static final long serialVersionUID = 1L;
  private static final String MENU_NAME = "BMPをクリッピング";

  /**
   * ARGB value that setRGB writes to every pixel outside the centred copy; 0 is fully transparent
   * black, which shows as black in images without an alpha channel.
   */
  private static final int RBG_BACKGROUND = 0;

  // コンポーネント
  private BMPPhotoClipping0Dialog bmpPhotoClipping0Dialog;


  /** コンストラクタ
   *  @param isBatch バッチかどうか
   *  @param appMediator 仲介者
   */
  public BMPPhotoClipping0Action(boolean isBatch, AppMediator appMediator)
  {
    super(MENU_NAME, isBatch, appMediator);
  }


  /** ライセンス処理
   * 
   *   AppOpt.isLicenseOK を回答するのみ。
   */
  private void processCheckLicense()
  {
    // Only ever sets hasLicense to true and never clears it, so a flag set by an earlier call
    // stays set.
    if (AppOpt.isLicenseOK() == true)
    {
      hasLicense = true;
    }
  }


  /** ダイアログを処理
   *  @return 続行するならtrue。
   */
  public boolean processDialog()
  {
    // ライセンス処理
    processCheckLicense();
    // Without a license the user must accept the warning; declining stops the run before the
    // dialog appears.
    if ((hasLicense == false) &&
        (appMediator.showConfirmDialog(MENU_NAME,
                          "ライセンスが設定されていないので、一部のデータを改変します")
          == false))
    {
      return false;
    }
    // ライセンス処理ここまで
    String className = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is created on first use with no target file and reused afterwards; packing and
    // centring happen only at creation, so later openings keep their layout.
    if (bmpPhotoClipping0Dialog == null)
    {
      bmpPhotoClipping0Dialog
        = new BMPPhotoClipping0Dialog(MENU_NAME, className, null, appMediator);
      bmpPhotoClipping0Dialog.initialize();
      bmpPhotoClipping0Dialog.pack();
      bmpPhotoClipping0Dialog.setLocationToCenter(landFrame);
    }
    else
    {
      bmpPhotoClipping0Dialog.initialize();
    }
    bmpPhotoClipping0Dialog.setVisible(true);
    // The dialog's result is read as soon as setVisible returns; false cancels the run.
    if (bmpPhotoClipping0Dialog.isOK() == false)
    {
      return false;
    }
    return true;
  }


  /** ダイアログを処理 バッチ用
   *  @param changeFile 処理対象ファイル
   *  @param reportable レポート出力先
   */
  public void processDialogForBatch(File changeFile, Reportable reportable)
  {
    // ライセンス処理
    processCheckLicense();
    // ライセンス処理ここまで
    String className = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    if (bmpPhotoClipping0Dialog == null)
    {
      // In batch use the dialog is never shown and no confirmation is asked; the target file goes
      // to the constructor on first use and through updateIni on later calls, before initialize
      // reloads the fields.
      bmpPhotoClipping0Dialog
         = new BMPPhotoClipping0Dialog(MENU_NAME, className, 
                                    changeFile, appMediator);
      bmpPhotoClipping0Dialog.initialize();
      bmpPhotoClipping0Dialog.pack();
      bmpPhotoClipping0Dialog.setLocationToCenter(landFrame);
    }
    else
    {
      bmpPhotoClipping0Dialog.updateIni(true, changeFile);
      bmpPhotoClipping0Dialog.initialize();
    }
  }


  /** 主処理 共通式
   *  @param clipping クリッピング領域
   *  @param boundsLAS1Show LAS境界箱表示
   *  @param eachCheckInfo 選択対象領域設定情報
   *  @return 常にtrue
   */
  public boolean process00(CheckInfo clipping, CheckInfo eachCheckInfo,
                           Rect3d boundsLAS1Show)
  {
    // Everything is delegated, and the return value is true whatever process01 reports.
    process01(clipping, eachCheckInfo, boundsLAS1Show);
    return true;
  }


  /** 主処理
   *  @param clipping クリッピング領域
   *  @param boundsLAS1Show LAS境界箱表示
   *  @param eachCheckInfo 選択対象領域設定情報
   */
  public void process01(CheckInfo clipping, CheckInfo eachCheckInfo,
                        Rect3d boundsLAS1Show)
  {
    // ライセンス処理
    if (hasLicense == false)
    {
      // The missing license is only reported as a warning, and processing carries on to process02.
      landReport.report(Reportable.WARNING, 
                        menuName + " - " +
                        "ライセンスが設定されていません");
      // process02 以降も進む
    }
    // ライセンス処理ここまで
    process02(clipping, eachCheckInfo, boundsLAS1Show);
  }


  /** 主処理2
   *  @param clipping クリッピング領域
   *  @param boundsLAS1Show LAS境界箱表示
   *  @param eachCheckInfo 選択対象領域設定情報
   */
  public void process02(CheckInfo clipping, CheckInfo eachCheckInfo,
                        Rect3d boundsLAS1Show)
  {
    // 情報
    boolean processShrink0 = bmpPhotoClipping0Dialog.isProcessShrink0();
    // Reports the shrink option and, only when it is on, its ratio, then scrolls the report to its
    // last row before the actual work starts.
    landReport.report(Reportable.REPORT,
                      "縮める（比率を指定 0.01 から 0.99まで） = "
                      + processShrink0);
    if (processShrink0 == true)
    {
      double shrink0 = bmpPhotoClipping0Dialog.getProcessShrink0();
      landReport.report(Reportable.REPORT,
                        " 比率 = " + shrink0);
    }
    // レポート表示
    appMediator.showReportLastRow();
    process03(clipping, eachCheckInfo, boundsLAS1Show);
  }


  /** 主処理3
   *  @param clipping クリッピング領域
   *  @param boundsLAS1Show LAS境界箱表示
   *  @param eachCheckInfo 選択対象領域設定情報
   */
  private void process03(CheckInfo clipping, CheckInfo eachCheckInfo,
                        Rect3d boundsLAS1Show)
  {
    // False selects folder mode; getOpenBmp and getSaveBmp hold folder paths in this branch and
    // file paths in the single-file branch.
    if (bmpPhotoClipping0Dialog.isFileOrFolderFile() == false)
    {
      // フォルダ処理
      // 入力フォルダ指定か
      String openFolderPath = bmpPhotoClipping0Dialog.getOpenBmp();
      if ((openFolderPath != null) && (0 < openFolderPath.length()))
      {
        // フォルダがあるか
        File openFolder = new File(openFolderPath);
        // Each failed check reports a warning and stops before any file is processed.
        if (openFolder.exists() == false)
        {
          landReport.report(Reportable.WARNING,
                            openFolderPath + " フォルダがありません");
          return;
        }
        // フォルダか
        if (openFolder.isDirectory() == false)
        {
          landReport.report(Reportable.WARNING,
                            openFolderPath + " フォルダではありません");
          return;
        }
        // bmpファイルあるか
        File[] bmpFiles = BMPFileUtil.listupBmpFile(openFolder, landReport);
        // A null listing ends the run with a warning.
        if (bmpFiles == null)
        {
          landReport.report(Reportable.WARNING,
                       openFolderPath + " フォルダにBMPファイルがありません");
          return;
        }
        landReport.report(Reportable.REPORT,
                          "BMP入力フォルダ " + openFolder.getAbsolutePath());

        // 出力フォルダ指定あるか
        String saveFolderPath = bmpPhotoClipping0Dialog.getSaveBmp();
        if ((saveFolderPath != null) && (0 < saveFolderPath.length()))
        {
          // フォルダがあるか
          File saveFolder = new File(saveFolderPath);
          if (saveFolder.exists() == false)
          {
            landReport.report(Reportable.WARNING,
                           saveFolderPath + " BMP出力フォルダがありません");
            return;
          }
          // フォルダか
          if (saveFolder.isDirectory() == false)
          {
            landReport.report(Reportable.WARNING,
                              saveFolderPath + " フォルダではありません");
            return;
          }
          landReport.report(Reportable.REPORT,
                        "BMP出力フォルダ " + saveFolder.getAbsolutePath());

          // BMPループ
          measureCountAll = bmpFiles.length;
          for (int pos = 0; pos < bmpFiles.length; pos++)
          {
            measureCountCurrent = pos;
            // 経過表示
            measureString0 = (pos + 1) + " / " + bmpFiles.length +
                                  " " + bmpFiles[pos].getName();
            // ファイル名
            String bodyName = StringUtil.getBodyName(bmpFiles[pos].getName());
            // Each output goes into the output folder under the input's body name with a .bmp
            // extension.
            File saveFile = new File(saveFolder, bodyName + ".bmp");
            process04(bmpFiles[pos], saveFile);
          }
          
        }
        else
        {
          landReport.report(Reportable.WARNING, 
                            "BMP出力フォルダが指定されていません");
        }
      }
      else
      {
        landReport.report(Reportable.WARNING,
                          "入力フォルダが指定されていません");
      }
    }
    // 単体ファイル処理
    else
    {
      // 入力ファイル指定か
      String openFilePath = bmpPhotoClipping0Dialog.getOpenBmp();
      if ((openFilePath == null) || (openFilePath.length() == 0))
      {
        landReport.report(Reportable.WARNING,
                          "入力ファイルが指定されていません");
        return;
      }
      // ファイルがあるか
      File openFile = new File(openFilePath);
      if (openFile.exists() == false)
      {
        landReport.report(Reportable.WARNING,
            openFilePath + " ファイルがありません");
        return;
      }
      // ファイルか
      if (openFile.isFile() == false)
      {
        landReport.report(Reportable.WARNING,
            openFilePath + " ファイルではありません");
        return;
      }
      // 出力ファイル指定あるか
      String saveFilePath = bmpPhotoClipping0Dialog.getSaveBmp();
      if ((saveFilePath == null) || (saveFilePath.length() == 0))
      {
        landReport.report(Reportable.WARNING,
                          "BMP出力ファイルが指定されていません");
        return;
      }
      // 拡張子処理
      if (StringUtil.isSameExtension(saveFilePath, "bmp") == false)
      {
        // A path that does not end in bmp gets .bmp appended, e.g. "out" becomes "out.bmp" and
        // "out.png" becomes "out.png.bmp".
        saveFilePath = saveFilePath + ".bmp";
      }
      File saveFile = new File(saveFilePath);

      process04(openFile, saveFile);
    }
  }


  /** 主処理4
   *  @param openFile 開くファイル
   *  @param saveFile 保存ファイル
   */
  private void process04(File openFile, File saveFile)
  {
    process10(openFile, saveFile);
  }


  /** 主処理10
   *  @param openFile 開くファイル
   *  @param saveFile 保存ファイル
   */
  private void process10(File openFile, File saveFile)
  {
    // The ratio is read from the dialog for each file; only values strictly between 0 and 1 can
    // lead to a saved file, and any other value leaves the output unwritten.
    double shrink0 = bmpPhotoClipping0Dialog.getProcessShrink0();

    BufferedImage bufferedImage0 = null;
    // リード
    try
    {
      // An IOException and a null result from ImageIO are both reported, and the file is skipped.
      bufferedImage0 = ImageIO.read(openFile);
    }
    catch (IOException ioe)
    {
      ErrorLog.println("BMPPhotoClipping0Action::process10 " +
                       "error for " + openFile.getAbsolutePath());
      landReport.report(Reportable.WARNING,
                        openFile.getAbsolutePath() + " リードできません");
      return;
    }
    if (bufferedImage0 == null)
    {
      ErrorLog.println("BMPPhotoClipping0Action::process10 " +
                        "bufferedImage0 is null " + 
                        "for " + openFile.getAbsolutePath());
      landReport.report(Reportable.WARNING,
                 openFile.getAbsolutePath() + " リードできません");
      return;
    }
    int width = bufferedImage0.getWidth();
    int height = bufferedImage0.getHeight();
    {
      // レポート
      landReport.reportOpen(openFile, "サイズ=" + width + "x" + height);
    }
    // ファイル保存フラグ
    boolean doSave = false;
    // 縮小処理
    if ((0.0 < shrink0) && (shrink0 < 1.0)) 
    {
      // Sizes are truncated toward zero, e.g. a 1000x800 image at 0.5 becomes 500x400, and a width
      // of 101 at 0.33 becomes 33.
      int newHeight = (int)(height * shrink0);
      int newWidth = (int)(width * shrink0);
      Chk.wrt("BMPPhotoClipping0Action::process10 size X " +
              width + " -> " + newWidth);
      Chk.wrt("BMPPhotoClipping0Action::process10 size Y " +
              height + " -> " + newHeight);
      // Very small results are skipped: the new width must be at least 1 and the new height at
      // least 2.
      if ((0 < newWidth) && (1 < newHeight))
      {
        BufferedImage bufferedImage1 = null;
        // 縮める
        bufferedImage1 = ImageUtil.createScaledBufferedImage(bufferedImage0,
                                                      newWidth, newHeight);
        if (bufferedImage1 != null)
        {
          Chk.wrt("BMPPhotoClipping0Action::process10 bufferedImage1 = " +
                  bufferedImage1);
          // Only a true result from process11 marks the file for saving; otherwise nothing is
          // written for this input.
          if (process11(bufferedImage0, bufferedImage1) == true)
          {
            // ファイル保存したい
            doSave = true;
          }
          bufferedImage1.flush();
        }
      }
    }
    // ファイル保存
    if (doSave == true)
    {
      // Saves bufferedImage0, which process11 has overwritten in place with the centred result.
      ImageUtil.saveImageFile(bufferedImage0, saveFile, landReport);
    }
    // 後始末
    bufferedImage0.flush();
  }


  /** bmp画像処理
   *  @param bufferedImage0 オリジナル画像
   *  @param bufferedImage1 縮小画像
   *  @return ファイル保存したければ、true
   */
  private boolean process11(BufferedImage bufferedImage0,
                            BufferedImage bufferedImage1)
  {
    int width0 = bufferedImage0.getWidth();
    int height0 = bufferedImage0.getHeight();
    int width1 = bufferedImage1.getWidth();
    int height1 = bufferedImage1.getHeight();
    // The offsets centre the shrunken copy by integer halving, e.g. (1000 - 500) / 2 = 250.
    int offsetX = (width0 - width1) / 2;
    int offsetY = (height0 - height1) / 2;
    // A zero offset is rejected, e.g. a width of 3 at ratio 0.9 gives 2 and an offset of (3 - 2) /
    // 2 = 0, so that image is not saved.
    if (offsetX <= 0)
    {
      ErrorLog.println("BMPPhotoClipping0Action::process11 " +
                       "offsetX = " + offsetX);
      return false;
    }
    if (offsetY <= 0)
    {
      ErrorLog.println("BMPPhotoClipping0Action::process11 " +
                        "offsetY = " + offsetY);
      return false;
    }
    // 初期化
    for (int sx = 0; sx < width0; sx++)
    {
      // The whole canvas is cleared before the copy; reversing the two loops would wipe out the
      // shrunken image.
      for (int sy = 0; sy < height0; sy++)
      {
        bufferedImage0.setRGB(sx, sy, RBG_BACKGROUND);
      }
    }
    // コピー
    for (int sx = 0; sx < width1; sx++)
    {
      for (int sy = 0; sy < height1; sy++)
      {
        // Each pixel is copied shifted by the offsets, leaving a background border of offsetX
        // columns on the left and offsetY rows on top, and at least as much on the opposite sides
        // because halving rounds down.
        bufferedImage0.setRGB(sx + offsetX, sy + offsetY,
                              bufferedImage1.getRGB(sx, sy));
      }
    }
    // ファイル保存したい
    return true;
  }


} // end of public class BMPPhotoClipping0Action extends WelraTroAction
