/*
 * Extracts still images from a video file into a JPEG folder, a PNG folder, or both, as a menu
 * action. processDialog or processDialogForBatch creates and fills the shared ImageFromMp4Dialog.
 * process00 then checks the dialog's paths and runs the extraction, so one of the dialog methods
 * must run first or process01 meets a null dialog. The JavaCV path makes two passes over the file:
 * process20 counts the frames that carry an image, and process21 uses that count as the progress
 * total while it saves every samplingPitch-th image frame. The inherited measure fields carry
 * progress text and counts out of the loops, and measureCanceled carries a cancel request in.
 */
package ixdefen.main.image;

import com.googlecode.javacv.FFmpegFrameGrabber;
import com.googlecode.javacv.Frame;
import com.googlecode.javacv.FrameGrabber;
import com.googlecode.javacv.cpp.opencv_core;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.scale.AWTUtil;

/** 動画を画像ファイルに変換するアクション
  */
public class ImageFromMp4Action extends WelraTroAction {
    
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "MP4,MTSを画像ファイルに変換";
    
    /**
     * Width handed to Fmt.fmtZero when building output file names from a frame or image number.
     */
    public static final int FILE_NAME_PLACE = 6;
    
    /**
     * These flags choose which extraction process01 runs, and both may run. With these initial
     * values only the JavaCV path (process20) runs.
     */
    private boolean useJcodec = false;
    private boolean useJavaCV = true;
    
    /**
     * Created on the first dialog call and reused afterwards, so its entries persist between runs.
     */
    private ImageFromMp4Dialog imageFormMp4Dialog;
    
    /** コンストラクタ
      * @param isBatchProcess　一括処理フラグ
      * @param appMed    アプリケーション・メディータ 
      */
    public ImageFromMp4Action(final boolean isBatchProcess, final AppMediator appMed) {
        super(MENU_NAME, isBatchProcess, appMed);
    } //ImageFromMp4Action);

    
    /// ライセンスを確認する
    private void processCheckLicense() {
        // Only ever sets hasLicense to true, never back to false, so once a check succeeds later
        // calls cannot revoke it here.
        if (AppOpt.isLicenseOK()) 
            hasLicense = true; // ライセンスが取得できた場合、ライセンスを保有しているとする。
        return;
    } //processCheckLicense);

    
    
    /**
     * Doメニューの対話
     * 
     * @return 対話結果　true ＝ OK = 計算実施、false = Cancel = 計算しない
     */
    @Override
    public boolean processDialog() {
        processCheckLicense();
        // Without a license the user may still go on after confirming; declining the confirmation
        // cancels the action.
        if (!hasLicense) {
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部改変します")) {
                return false;
            }
        }
        final String ownerClaName = Util.getClassName();
        final LandFrame landFrame = appMediator.getLandFrame();
        // Built, packed and centred once; later calls only re-run initialize on the existing
        // dialog.
        if (imageFormMp4Dialog == null) {
            imageFormMp4Dialog = new ImageFromMp4Dialog(MENU_NAME, ownerClaName, null, appMediator);
            imageFormMp4Dialog.initialize();
            imageFormMp4Dialog.pack();
            imageFormMp4Dialog.setLocationToCenter(landFrame);
        }
        else {
            imageFormMp4Dialog.initialize();
        }
        imageFormMp4Dialog.setVisible(true);
        //対話でキャンセルした場合、ここでお仕舞い。
        if (!imageFormMp4Dialog.isOK()) 
            return false;
        // 入力ファイルを得る
        final String openMp4 = imageFormMp4Dialog.getOpenMp4();
        // Catches a missing input early so the action is not started; process01 repeats this check
        // because the batch path skips this dialog.
        if (openMp4 == null || openMp4.length() == 0) {
            landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
            return false;
        }
        else {
            File mp4File = new File(openMp4);
            if (!mp4File.exists()) {
                landReport.report(Reportable.WARNING, openMp4 + " ファイルがありません");
                return false;
            }
        }
        return true;
    } //processDialog);


    /**
     * 一括処理用に対話を準備する
     * 
     * @param triggerFiles 一括処理の対象ファイル
     * @param landReport     レポート
     */
    public void processDialogForBatch(final File triggerFiles, final Reportable landReport) {
        processCheckLicense();
        final String ownerClaName = Util.getClassName();
        final LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is never shown here. On the first call triggerFiles goes to the constructor;
        // on later calls updateIni passes it to the existing dialog before initialize.
        if (imageFormMp4Dialog == null) {
            imageFormMp4Dialog = new ImageFromMp4Dialog(MENU_NAME, ownerClaName, triggerFiles, appMediator);
            imageFormMp4Dialog.initialize();
            imageFormMp4Dialog.pack();
            imageFormMp4Dialog.setLocationToCenter(landFrame);
        }
        else {
            // 一括処理でのファイル読み込みなので、第1引数は true
            imageFormMp4Dialog.updateIni(true, triggerFiles);
            imageFormMp4Dialog.initialize();
        }
    } //processDialogForBatch);


    @Override
    public boolean process00(CheckInfo chkInf, CheckInfo chkInf1, GeoStateEdit geoStateEdit) {
        // The CheckInfo and GeoStateEdit arguments are not used; the inputs all come from the
        // dialog.
        process01();
        return true;
    } //process00);
    
    
    // 入出力の確認をしてから変換する
    private void process01() {
        // The missing license is only reported, and conversion goes on without restriction.
        if (!hasLicense) {
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
            // 制限機能がないので return しない
        }
        // 入力ファイルを得る
        final String openMp4 = imageFormMp4Dialog.getOpenMp4();
        final File mp4File;
        if (openMp4 == null || openMp4.length() == 0) {
            landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
            return;
        }
        else {
            mp4File = new File(openMp4);
            if (!mp4File.exists()) {
                landReport.report(Reportable.WARNING, openMp4 + " ファイルがありません");
                return;
            }
        }
        // JPEGのフォルダを得る
        File jpgDir = null;
        String saveJpg = imageFormMp4Dialog.getSaveJpg();
        // Each output folder is optional, but a folder that is given must already exist, since
        // nothing here creates it. At least one folder must be given or nothing runs.
        if (saveJpg != null && saveJpg.length() > 0) {
            jpgDir = new File(saveJpg);
            if (!jpgDir.exists()) {
                landReport.report(Reportable.WARNING, jpgDir + " フォルダがありません");
                return;
            }
        }
        // Pngフォルダを得る
        File pngDir = null;
        String savePng = imageFormMp4Dialog.getSavePng();
        if (savePng != null && savePng.length() > 0) {
            pngDir = new File(savePng);
            if (!pngDir.exists()) {
                landReport.report(Reportable.WARNING, pngDir + " フォルダがありません");
                return;
            }
        }
        // 出力なしならば、終了
        if (jpgDir == null && pngDir == null) {
            landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
            return;
        }
        
        // The pitch is read here only to report it; process21 reads it again from the dialog.
        final int samplingPitch = imageFormMp4Dialog.getSamplingPitch();
        landReport.report(Reportable.REPORT, "動画から画像を取得する間隔 = " + samplingPitch);
        // 全フレームを出力
        if (useJcodec)
            process10(mp4File, jpgDir, pngDir);
        // 間隔指定可能
        if (useJavaCV)
            process20(mp4File, jpgDir, pngDir);
        
        landReport.report(Reportable.REPORT, "動画から画像を取得する間隔 = " + samplingPitch);
        appMediator.showReportLastRow();
        return;
    } //process01);

    
    /** FrameGrab.getFrameFromFile の繰り返し
      */
    private void process10(final File mp4File, final File jpgDir, final File pngDir) {
        int frameNumber = 0;
        try {
            // The loop ends at this fixed bound, at cancellation, or when one of the caught
            // exceptions is thrown; the frame number reached is then reported.
            for (frameNumber = 0; frameNumber < 10101; frameNumber++) {
                BufferedImage picture = AWTUtil.toBufferedImage(FrameGrab.getFrameFromFile(mp4File, frameNumber));
                
                // The name is frameNumber + 1, so frame 0 is saved under the name for 1, and the
                // same name is used in both folders.
                String frameText = Fmt.fmtZero( frameNumber + 1, FILE_NAME_PLACE);
                
                if (jpgDir != null) {
                    File outjpg = new File(jpgDir, frameText + ".jpg");
                    ImageIO.write(picture, "jpg", outjpg);
                    landReport.report(Reportable.REPORT, "保存 " + outjpg.getAbsolutePath());
                }
                
                if (pngDir != null) {
                    File outPng = new File(pngDir, frameText + ".png");    
                    ImageIO.write(picture, "png", outPng);
                    landReport.report(Reportable.REPORT, "保存 " + outPng.getAbsolutePath());
                }
                // Refreshes the report view after every frame, unlike process21, which refreshes
                // only every 100 images.
                appMediator.showReportLastRow();
                // キャンセルされたら処理を途中終了
                if (measureCanceled)
                    return;
            }
        }
        catch (ArrayIndexOutOfBoundsException aiobe) {
            Chk.wrt("ImageFromMp4Action::process10 ArrayIndexOutOfBoundsException frameNumber=" + frameNumber);
        }
        catch (IOException ioe) {
            Chk.wrt("ImageFromMp4Action::process10 IOException frameNumber=" + frameNumber);
            ioe.printStackTrace();
        } catch (JCodecException jce) {
            Chk.wrt("ImageFromMp4Action::process10 JCodecException frameNumber=" + frameNumber);
            jce.printStackTrace();
        }
        landReport.report(Reportable.REPORT, "フレーム数=" + frameNumber);
    } //process10);

    
    
    
    
    // フレーム数を数えてから画像を保存する
    private void process20(final File mp4File, final File jpgDir, final File pngDir) {
        // Shown as progress text while the counting pass runs, before process21 replaces it with
        // the file path.
        this.measureString0 = "フレーム数をカウント中...";
        int frameCount = 0;
        FrameGrabber grabber = new FFmpegFrameGrabber(mp4File);
        try {
            grabber.start();
            Frame frame = grabber.grabFrame();
            // Only frames with an image are counted. process21 applies the same test, so this
            // count matches the total used there for progress.
            while (frame != null) {
                // 動画によっては、画像を含まないFrameがあるので注意いる。
                if (frame.image != null)
                    frameCount++;
                frame = grabber.grabFrame();
                // キャンセルされたら処理を途中終了
                if (measureCanceled)
                    return;
            }
            // A cancel returns before this line, so the grabber is left running in that case.
            grabber.stop();
            grabber.release();
        }
        catch (FrameGrabber.Exception fge) {
            fge.printStackTrace();
        }
        landReport.report(Reportable.REPORT, "フレーム数 = " + Fmt.insertComma(frameCount));
        
        // Runs even if counting threw FrameGrabber.Exception, in which case frameCount holds
        // however many image frames were counted before the failure.
        process21(mp4File, jpgDir, pngDir, frameCount);
    } //process20);

    
    
    
    
    
    // 指定間隔ごとに画像を保存する
    private void process21(final File mp4File, final File jpgDir, final File pngDir, final int frameCount) {
        // With a pitch of 3, image frames 0, 3, 6 … are saved as images 1, 2, 3 …. A pitch of 0
        // would make the modulo below throw ArithmeticException, which is not caught here.
        final int samplingPitch = imageFormMp4Dialog.getSamplingPitch();
        this.measureString0 = mp4File.getAbsolutePath();
        // measureCountAll and measureCountCurrent give the progress total and position for the
        // inherited progress display.
        this.measureCountAll = (long) frameCount;
        this.measureCountCurrent = 0;
        int validFrameCount = 0;
        int savedImageCount = 0;
        FrameGrabber grabber = new FFmpegFrameGrabber(mp4File);
        try {
            grabber.start();
            Frame frame = grabber.grabFrame();
            while (frame !=  null) {
                if (frame.image != null) {
                    measureCountCurrent++;
                    measureString1 = measureCountCurrent + " / " + frameCount;
                    opencv_core.IplImage image = frame.image;
                    
                    // 最初だけ、サイズを報告する
                    if (savedImageCount == 0) {
                        // The first image frame always has validFrameCount 0 and is therefore
                        // saved at once, so the size is reported exactly once.
                        int ix = image.cvSize().width(); 
                        int iy = image.cvSize().height(); 
                        landReport.report(Reportable.REPORT, "画像の幅=" + ix);
                        landReport.report(Reportable.REPORT, "画像の高さ=" + iy);
                     }
                    // validFrameCount counts image frames only, so frames without an image do not
                    // shift the sampling.
                    if (validFrameCount % samplingPitch == 0) {
                        BufferedImage picture = image.getBufferedImage();
                        // Output names follow savedImageCount, not the frame position, so the
                        // saved files are numbered without gaps.
                        String frameText = Fmt.fmtZero(savedImageCount + 1, FILE_NAME_PLACE);
                        if (jpgDir != null) {
                            File outjpg = new File(jpgDir, frameText + ".jpg");
                            ImageIO.write(picture, "jpg", outjpg);
                            landReport.report(Reportable.REPORT, "保存 " + outjpg.getAbsolutePath());
                        }
                        if (pngDir != null) {
                            File outPng = new File(pngDir, frameText + ".png");
                            ImageIO.write(picture, "png", outPng);     
                            landReport.report(Reportable.REPORT, "保存 " + outPng.getAbsolutePath());
                        }
                        savedImageCount++;
                        // Refreshing the report only every 100 saved images keeps the UI updates
                        // down on long videos.
                        if (savedImageCount%100 == 0)
                            appMediator.showReportLastRow();
                    }
                    validFrameCount++;
                }
                frame = grabber.grabFrame();
                // キャンセルされたら処理を途中終了
                if (measureCanceled)
                    break;
            }
            // A cancel breaks out of the loop, so the grabber is still stopped and released here,
            // and the summary below is skipped.
            grabber.stop();
            grabber.release();
            if (!measureCanceled)
                landReport.report(Reportable.REPORT,
                        "全" + validFrameCount + "フレーム中" + (savedImageCount - 1/* 適当補正 */) + "枚の画像を保存");
            return;
        }
        catch (IOException ioe) {
            ioe.printStackTrace();    
        }
        catch (FrameGrabber.Exception fe) {
            fe.printStackTrace();    
        }
    } //process21)
    
    
    /**
     * Writes the grabber's image width, height and image mode through Chk.wrt.
     */
    private void processCheckFFmpegFrameGrabber(FFmpegFrameGrabber ffmpegFrameGrabber) {
        int width = ffmpegFrameGrabber.getImageWidth();
        int height = ffmpegFrameGrabber.getImageHeight();
        Chk.wrt("ImageFromMp4Action::processCheck width = " + width);
        Chk.wrt("ImageFromMp4Action::processCheck height = " + height);        
        Chk.wrt("ImageFromMp4Action::processCheck imageMode = " + ffmpegFrameGrabber.getImageMode().toString());
        Chk.wrt("ImageFromMp4Action::processCheck end");
    }
    /**
     * Writes the frame's toString text through Chk.wrt.
     */
    private void processCheckFrame(Frame frame) {
        Chk.wrt("ImageFromMp4Action::processCheck string = " + frame.toString());
    }
    
    
    
} //ImageFromMp4Action class)
