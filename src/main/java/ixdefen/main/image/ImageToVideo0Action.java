/*
 * Turns a folder of images with one chosen extension into a video with cross-fades between them. A
 * modal dialog supplies the input folder, image extension, output path and frame size; in batch
 * mode the same dialog is filled from an ini file and is never shown. process00 checks those
 * values, lists the images and opens an FFmpeg recorder, then writes the frames. Each image is
 * scaled to the frame size and stamped with its name, held for one second, and reached from the
 * previous image by a one-second blend. Inherited progress fields advance once per frame, and
 * processDialog or processDialogForBatch must run before process00.
 */
package ixdefen.main.image;

import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.AttributedString;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class ImageToVideo0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;	// warning対処

	/**
	 * Serves as the action's menu label and, through the dialog, as its title prefix and the name
	 * given to DialogInit for saved settings.
	 */
	private static final String MENU_NAME = "画像から動画作成";
	
	/** 秒あたりのフレーム数 */
	private static final int FRAME_PER_SECOND = 24;
	
	/** ダイアログ */
	private ImageToVideo0Dialog	imageToVideo0Dialog;
	
	/**
	 * コンストラクタ
	 * @param isBatch バッチ処理可能か？
	 * @param appMediator Mediatorパターン
	 */
	public ImageToVideo0Action(boolean isBatch, AppMediator appMediator)
	{
		super(MENU_NAME, isBatch, appMediator);
	}
	
	/**
	 * ライセンス処理
	 */
	private void processCheckLicense()	// ライセンス処理
	{
		// 無償機能：ライセンスが有効なら注意書きのダイアログを出さない
		if(AppOpt.isLicenseOK() == true)
			hasLicense = true;
	}	
	
	/**
	 * ダイアログ表示のための関数
	 * @return
	 * 		true = O.K.で戻る
	 * 	    false= キャンセルで戻る
	 */
	@Override
	public boolean processDialog()	// ダイアログを処理する
	{
		// ライセンス処理(#START)
		processCheckLicense();
		// ライセンス処理(#CONTINUE)
		
		String className = Util.getClassName();
		// The frame is used only to centre the dialog when it is first created.
		LandFrame landFrame = appMediator.getLandFrame();
		
		// このクラスでdialogは最初作成されてない
		if(imageToVideo0Dialog == null)
		{
			// The dialog is created lazily with a null ini, so its settings come from the default
			// ini file; later calls reuse this instance and keep whatever the user last entered.
			imageToVideo0Dialog = new ImageToVideo0Dialog(MENU_NAME, className, null, appMediator);
			imageToVideo0Dialog.initialize();
			imageToVideo0Dialog.pack();
			// Centring has to follow pack, because setLocationToCenter reads the dialog's current
			// size.
			imageToVideo0Dialog.setLocationToCenter(landFrame);	// これをしないと左下に表示される
		}
		else
			imageToVideo0Dialog.initialize();
		
		// ダイアログ表示（OK or Cancel）
		imageToVideo0Dialog.setVisible(true);
		// setVisible blocks here because the dialog is modal; isOK is true only when the OK button
		// passed validation.
		if(imageToVideo0Dialog.isOK() == false)
			return false;	// キャンセルダイアログで戻る
		
		return true;	// O.K.で戻る
	}
	
	/**
	 * ダイアログ表示のための関数（バッチ処理用：ダイアログは表示しない）
	 * @param ini iniファイル。null = デフォルト
	 * @param batchReportable 実行方法などのファイル
	 */
	public void processDialogForBatch(File ini, Reportable batchReportable)
	{
		processCheckLicense();
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		
		// このクラスでdialogは最初作成されてない
		if(imageToVideo0Dialog == null)
		{
			// In batch mode the given ini is loaded during construction and the dialog is never
			// shown, so isOK is never consulted and the values come straight from the ini.
			imageToVideo0Dialog = new ImageToVideo0Dialog(MENU_NAME, className, ini, appMediator);
			imageToVideo0Dialog.initialize();
			imageToVideo0Dialog.pack();
			imageToVideo0Dialog.setLocationToCenter(landFrame);	// これをしないと左下に表示される
		}
		else
		{
			// A reused dialog must reload the batch ini explicitly, because the constructor's load
			// ran only once.
			imageToVideo0Dialog.updateIni(true, ini);
			imageToVideo0Dialog.initialize();
		}
	}
	
	/**
	 * 処理
	 * @param openCheckInfo	処理対象の画像ファイル情報
	 * @param openCheckInfoAttribute	処理対象の属性
	 * @param rect 処理対象の範囲
	 * @return アクション結果
	 * 		true = 成功
	 * 	    false= 失敗
	 */
	@Override
	public boolean process00(CheckInfo openCheckInfo, CheckInfo openCheckInfoAttribute, Rect3d rect)
	{
		// The Z range is zeroed, and nothing below reads rect.
		rect.minZ = 0.0;
		rect.maxZ = 0.0;
		
		process01(openCheckInfo, openCheckInfoAttribute, rect);
		
		// The result is true whatever happens below; problems show up only as warning dialogs,
		// report lines or printed stack traces.
		return true;	// 成功
	}
	
	/**
	 * 処理01(ダイアログ処理後：ライセンスNo取込み後)
	 * @param openCheckInfo	処理対象の画像ファイル情報
	 * @param openCheckInfoAttribute	処理対象の属性
	 * @param rect 処理対象の範囲
	 */
	private void process01(CheckInfo openCheckInfo, CheckInfo openCheckInfoAttribute, Rect3d rect)
	{
		process02(openCheckInfo, openCheckInfoAttribute, rect);
	}	
	
	
	/**
	 * 処理02(ダイアログ処理後：ライセンスNo取込み後)
	 * @param openCheckInfo	処理対象の画像ファイル情報
	 * @param openCheckInfoAttribute	処理対象の属性
	 * @param rect 処理対象の範囲
	 */
	private void process02(CheckInfo openCheckInfo, CheckInfo openCheckInfoAttribute, Rect3d rect)
	{
		String openImage = imageToVideo0Dialog.getOpenImage();
		// An empty path can still arrive here in batch mode, where the dialog's checkValid never
		// runs.
		if(openImage == null || openImage.length() == 0)
		{
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		File openImageF = new File(openImage);	// オープン画像ファイル
		if(openImageF.exists() == false)
		{
			appMediator.showWarningDialog("ファイル[" + openImage+"]がありません");
			return;
		}
		
		// 開く画像ファイル取得
		String fileExtensionOpen = imageToVideo0Dialog.getFileExtensionOpen();
		File openFiles[] = ImageFileUtil.listupImageFiles(fileExtensionOpen, openImageF, landReport);
		// A null listing is reported as the folder having no files with the chosen extension.
		if(openFiles == null)
		{
			landReport.report(Reportable.WARNING, openImageF.getAbsolutePath() + "に."+fileExtensionOpen +"がありません");
			return;
		}
		// 保存動画ファイル取得
		File saveVideoF = null;
		String saveVideo = imageToVideo0Dialog.getSaveVideo();
		if(saveVideo != null && saveVideo.length()>0)
			saveVideoF = new File(saveVideo);
		// When no output path is given, nothing is recorded and no message is shown.
		if(saveVideoF != null)
			process03(openFiles, saveVideoF);
	}
	
	/**
	 * 処理03(ダイアログ処理後：ライセンスNo取込み後)
	 * @param openFiles 開く画像ファイル
	 * @param videoFile 保存ファイル
	 */
	private void process03(File openFiles[], File videoFile)
	{
		// 動画のフレームのサイズ
		int videoWidth, videoHeight;
		if(imageToVideo0Dialog.isVideoSize0720x0480())
		{
			videoWidth = 720;
			videoHeight= 480;
		}
		else if(imageToVideo0Dialog.isVideoSize1920x1080())
		{
			videoWidth = 1920;
			videoHeight= 1080;
		}
		else if(imageToVideo0Dialog.isVideoSizeSameToImage())
		{
			// 1枚目の画像のサイズを使用
			BufferedImage openImage = ImageUtil.readImageFile(openFiles[0], landReport);
			// The first listed image fixes the frame size, and every later image is scaled to that
			// width and height whatever its own size.
			videoWidth = openImage.getWidth();
			videoHeight = openImage.getHeight();
			landReport.report(Reportable.REPORT, "元画像の幅 = "+videoWidth);
			landReport.report(Reportable.REPORT, "元画像の高さ = "+videoHeight);
		}
		else
		{
			// If no size button is selected, the frame size falls back to 720 x 480 after logging.
			ErrorLog.println("ImageToVideo0Action::process03 video size");
			videoWidth = 720;
			videoHeight= 480;
		}
		
		// フレーム・レコーダーの設定
		FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(videoFile, videoWidth, videoHeight, 0);
		// 保存動画の拡張子
		recorder.setFormat(StringUtil.getExtension(videoFile.getName()));
		// Each image segment is written as FRAME_PER_SECOND frames, so at this rate every hold and
		// every blend lasts one second.
		recorder.setFrameRate(FRAME_PER_SECOND);
		recorder.setVideoOption("preset", "ultrafast");	// 超高速で動画にエンコード
		recorder.setTimestamp(0); // オプション
		
		try
		{
			// フレーム・レコーダーの開始
			recorder.start();
			// If any frame write fails, process04 returns -1, and that value is what gets reported
			// as the frame count.
			int countFrame = process04(openFiles, videoWidth, videoHeight, recorder);
			// 動画ファイルを仕上げる
			recorder.stop();
			landReport.reportSave(videoFile, "フレーム数=" + Fmt.insertComma(countFrame));
		}
		catch(FrameRecorder.Exception e)
		{
			// Only failures from start or stop reach this handler; per-frame failures are caught
			// inside process04.
			e.printStackTrace();
		}
	}
	
	/**
	 * 処理04(ダイアログ処理後：ライセンスNo取込み後)
	 * @param openFiles 開く画像ファイル
	 * @param videoWidth 画像の幅
	 * @param videoHeight 画像の高さ
 	 * @param recorder 動画保存オブジェクト
 	 * @return フレーム数
	 */
	private int process04(File openFiles[], int videoWidth, int videoHeight, FFmpegFrameRecorder recorder)
	{
		Chk.wrt("ImageToVideo0Action::process04 start");
		// Sets the progress total. For 3 images it is 24*3*2+24 = 168, while the loops below write
		// 24 + 2*48 = 120 frames.
		measureCountAll = FRAME_PER_SECOND*openFiles.length*2 + FRAME_PER_SECOND;
		measureCountCurrent = 0;
		
		int countFrame = 0;
		// imageLast keeps the scaled image without the name label, so blends mix unlabelled images
		// and the label appears only during the holds.
		BufferedImage imageLast = null;	// 直前画像

		String name;
		
		// １枚目の画像(#START)
		name = openFiles[0].getName();
		measureString0 = "1 / "+openFiles.length + " " + name;
		// 画像を読込み、動画のサイズに変換
		BufferedImage image = ImageUtil.readImageFile(openFiles[0], landReport);
		// Scaling is required because the recorder was opened at exactly videoWidth x videoHeight.
		image = ImageUtil.createScaledBufferedImage(image, videoWidth, videoHeight);
		// 文字入れ用のコピー
		BufferedImage image0 = ImageUtil.createCopy(image);
		// The label is drawn on a copy so that the clean scaled image stays available for the next
		// blend.
		processBufferedImage(openFiles[0], image0);	// 画像に文字を入れる
		for(int j=0; j< FRAME_PER_SECOND; j++)
		{	// １枚目の画像は1秒挿入
			// A failed write abandons the whole sequence with -1, leaving the frames already
			// recorded in the file.
			if(process04(image0, recorder) == false)
				return -1;
			countFrame++;
		}
		imageLast = image;
		
		// 2枚目の画像から
		for(int i=1; i< openFiles.length; i++)
		{
			name = openFiles[i].getName();
			// Progress text is 1-based, so the second of five files shows as "2 / 5 " followed by
			// its name.
			measureString0 = (i + 1) + " / "+openFiles.length + " " + name;
			// i枚目のファイル処理
			image = ImageUtil.readImageFile(openFiles[i], landReport);
			image = ImageUtil.createScaledBufferedImage(image, videoWidth, videoHeight);
			image0 = ImageUtil.createCopy(image);
			processBufferedImage(openFiles[i], image0);	// 画像に文字を入れる
			// 直前画像と比率を変えながら次画像挿入
			for(int j=0; j< FRAME_PER_SECOND; j++)
			{	// 1秒かけて直前画像から次画像へ切り替え
				// The weight falls from 24/24 = 1.0 at j=0 to 1/24 at j=23 and never reaches 0;
				// the held frames that follow supply the final image.
				BufferedImage imageX = ImageUtil.createBlendBufferedImage(imageLast, image, (FRAME_PER_SECOND-j)/((double)FRAME_PER_SECOND));
				if(process04(imageX, recorder) == false)
					return -1;
				countFrame++;
			}
			for(int j=0; j< FRAME_PER_SECOND; j++)
			{	// i枚目の画像は1秒挿入
				if(process04(image0, recorder) == false)
					return -1;
				countFrame++;
			}
			// The unlabelled version is kept so the next blend starts from it.
			imageLast = image;
		}
		Chk.wrt("ImageToVideo0Action::process04 countFrame = " + countFrame);
		return countFrame;
	}
	
	/**
	 * 処理04(ダイアログ処理後：ライセンスNo取込み後)
	 * @param image 画像
	 * @param recorder 動画保存オブジェクト
 	 * @return 成功？
	 */
	private boolean process04(BufferedImage image, FFmpegFrameRecorder recorder)
	{
	    // Every frame is converted to an IplImage because that is the type handed to record here.
	    opencv_core.IplImage iplImage = opencv_core.IplImage.createFrom(image);
	    boolean ret = true;
		// 動画にフレーム書き込み
		try
		{
			recorder.record(iplImage);
		}
		catch(FrameRecorder.Exception ex)
		{
			ret = false;
			ex.printStackTrace();
		}
		// The progress counter advances even when the write failed.
		measureCountCurrent++;
		return ret;
	}
	
	/**
	 * 画像に文字(画像ファイル名)を付け加える
	 * @param file 画像ファイル
	 * @param image 文字を書き込む画像
	 */
	private void processBufferedImage(File file, BufferedImage image)
	{
		String name = file.getName();
		name = StringUtil.getBodyName(name);

		Graphics2D g = image.createGraphics();
		
		Font font = new Font("Dialog", Font.BOLD, 24);
		AttributedString as = new AttributedString(name);
		as.addAttribute(TextAttribute.FONT, font);
		as.addAttribute(TextAttribute.BACKGROUND, Color.WHITE);
		as.addAttribute(TextAttribute.FOREGROUND, Color.BLACK);
		// The y argument is the text baseline, so 34 with a 24-point font puts the label roughly
		// 10 pixels from the top, matching the left margin; the white background keeps it readable
		// on any image.
		g.drawString(as.getIterator(), 10, 34);
	}
}
