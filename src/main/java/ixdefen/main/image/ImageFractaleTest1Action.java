/*
 * Shows a dialog, then on a new thread splits the first image of panel 2 into hue bands 10 wide
 * and saves one JPEG per band into the dialog's output folder. actionPerformed starts work only
 * when the dialog returns OK. process0 wraps the run with the wait cursor, timing, memory reports
 * and a monitor, and finishes in its finally block on every path. process1 loads the image if
 * needed, checks the folder and calls process2 once per band. Each process2 call builds a fresh
 * black image, copies the pixels whose hsv[0] lies in the band, and saves it.
 */
package ixdefen.main.image;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.image.ImageData;
import ixdefen.file.image.ImageUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

//####################################################################################
//概要
// * 	ImageFractaleTest1Action
//     * フラクタル次元解析テスト1メニューのアクション
//####################################################################################
public class ImageFractaleTest1Action extends MeasurableAction {
	//########## 定数 ##########
	
	private static final String MENU_NAME = "フラクタル次元解析テスト1";
	
	//########## クラス変数 ##########
	
	private ImageFractaleTest1Dialog imageFractaleTest1Dialog;
	
	/**
	 * Mediator for frame, report, status bar, image list and warnings; set once in the constructor
	 * and used from both threads.
	 */
	private AppMediator appMediator;
	
	//####################################################################
	//コンストラクタ
	//####################################################################
	public ImageFractaleTest1Action(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator; 
	}
	
	//####################################################################
	//アクション起動
	//####################################################################
	public void actionPerformed(ActionEvent actionEvent) {
		//########## 計測クリア ##########
		super.measureInitialize();
		
		//########## フレームの取得 ##########
		LandFrame landFrame = appMediator.getLandFrame();
		
		//########## ダイアログの生成または取得 ##########
		if (imageFractaleTest1Dialog == null) {
			// Created on first use and then kept, so layout and position from the first showing
			// stay; later runs only call initialize again.
			imageFractaleTest1Dialog = new ImageFractaleTest1Dialog(MENU_NAME, appMediator);
			imageFractaleTest1Dialog.initialize();
			imageFractaleTest1Dialog.pack();
			imageFractaleTest1Dialog.setLocationToCenter(landFrame);
		} else {
			imageFractaleTest1Dialog.initialize();
		}
		
		//########## ダイアログの表示 ##########
		imageFractaleTest1Dialog.show();
		// A false isOK after show returns ends here, with no report and no thread.
		if (!imageFractaleTest1Dialog.isOK()) {
			return;
		}
		
		//########## ポップアップレポートパネルの表示処理 ##########
		appMediator.popReportPanel();
		
		//########## 起動 ##########
		spawn();
	}
	
	//####################################################################
	//起動
	//####################################################################
	private void spawn() {
		//########## ランナブルの生成 ##########
		Runnable runnable = new Runnable() {
			public void run() {
				// Runs on its own thread, so the 36 band images, and the showReportLastRow call
				// after each save, are all handled off the event-delivering thread.
				process0();
			}
		};
		
		//########## スレッドの起動 ##########
		new Thread(runnable).start();
		
	}
	
	//####################################################################
	//処理0
	//####################################################################
	private void process0() {
		
		//########## 性能測定オブジェクトの生成(時間計測開始) ##########
		Performance performance = new Performance();
		
		//########## レポートの取得 ##########
		LandReport landReport = appMediator.getLandReport();
		
		//########## メモリ量の報告 ##########
		landReport.report(Reportable.SEPARATOR,
				performance.getMemoryInformation(false));
		
		//########## レポートの報告 ##########
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		
		//########## 状態バーの報告 ##########
		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message(MENU_NAME + "開始...");
		
		//########## フレームの取得 ##########
		LandFrame landFrame = appMediator.getLandFrame();
		// Saved so the finally block restores this cursor on every exit, including out-of-memory
		// and other exceptions.
		Cursor cursor = landFrame.getCursor();
		
		//########## カーソルの表示 ##########
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		//########## 例外処理付き処理 ##########
		try {
			//########## モニタースレッドの生成開始 ##########
			(new MonitorMulti(this, MENU_NAME)).spawn(appMediator.getLandFrame());
			
			//########## 処理1 ##########
			process1();
			
		} catch (OutOfMemoryError ex) {
			//########## メモリ不足時の初期化 ##########
			System.gc();
			
			//########## 報告 ##########
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			// After the out-of-memory warning, the return still passes through finally, so the end
			// messages are written and measureProcessDone is set.
			landReport.report(Reportable.SEPARATOR, null);
			
			//########## 警告表示 ##########
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			
			//########## 処理の中断 ##########
			return;
			
		} catch (Exception ex) {
			//########## スタックトレースの報告 ##########
			ex.printStackTrace();
			
			//########## 処理の終了 ##########
			return;
			
		} finally {
			//########## カーソルの復元 ##########
			landFrame.setCursor(cursor);
			
			//########## 性能測定(時間計測終了) ##########
			performance.report(landReport);
			
			//########## レポートの報告 ##########
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			
			//########## メモリ量の報告 ##########
			landReport.report(Reportable.SEPARATOR,
					performance.getMemoryInformation(true));
			
			//########## ステータスバーの報告 ##########
			landStatusBar.message(MENU_NAME + "終了");
			
			//########## レポートの最終行の表示 ##########
			appMediator.showReportLastRow();
			
			//########## 計測完了の設定 ##########
			measureProcessDone = true;
		}
	}
	
	//####################################################################
	//処理1
	//####################################################################
	private void process1() {
		//########## フレーム/レポートの取得 ##########
		LandFrame landFrame = appMediator.getLandFrame();
		LandReport landReport = appMediator.getLandReport();
		
		//########## ImageMediatorリストの取得 ##########
		ArrayList imageMediatorList = appMediator.getImageMediatorList(2);
		
		//########## nullまたはアイテムがない場合の処理 ##########
		if (imageMediatorList == null || imageMediatorList.isEmpty()) {
			//########## 報告 ##########
			appMediator.showWarningDialog("フラクタル次元解析テスト1",
					"パネル2に画像がよみこまれていません");
			// With no image in panel 2 the user is warned and the method returns; process0 still
			// adds its end lines to the report.
			return;
		}
		
		//########## ImageDataの取得 ##########
		ImageData imageData =
			((ImageMediator) imageMediatorList.get(0)).getImageData();
		Chk.wrt("ImageFractaleTest1::process1 widht=" + imageData.getWidth() +
				" height=" + imageData.getHeight());	
		//########## BufferedImageの取得 ##########
		BufferedImage bufferedImage = imageData.getBufferedImage();
		// loadImage(true) is tried once for an image not yet in memory; if it stays null, the run
		// ends with only a log line.
		if (bufferedImage == null) {
			imageData.loadImage(true);
			bufferedImage = imageData.getBufferedImage();
			
			//########## 非nullのチェック ##########
			if (bufferedImage == null) {
				Chk.wrt(
				"ImageFractaleTest1::process1 null bufferedImage");
					return;
			}
		}
		
		//########## 画像ファイルフォルダの取得 ##########
		String folderSave = imageFractaleTest1Dialog.getFolderSave();
		
		//########## 出力フォルダチェック ##########
		if (folderSave == null || folderSave.length() == 0) {
			// The folder is validated once, before any of the 36 bands is computed, so a bad
			// setting costs no pixel work.
			appMediator.showWarningDialog("フラクタル次元解析テスト1",
					"ダイアログの出力フォルダが空白です");
			
			return;
		}
		
		//########## 画像ファイルフォルダの生成 ##########
		File fileFolderSave = new File(folderSave);
		// The folder must already exist; it is never created here.
		if (!fileFolderSave.exists()) {
			appMediator.showWarningDialog("フラクタル次元解析テスト1",
					"フォルダ「" + fileFolderSave.getAbsolutePath() + "」がありません");
			return;
		}
		
		//########## ファイル名の取得 ##########
		String fileNameBody = StringUtil.getBodyName(imageData.getFileName());
		
		//########## すべての色相について繰り返す ##########
		for (int hueMin = 0; hueMin <= 350; hueMin += 10) {
			//########## 処理2の呼び出し ##########
			process2(bufferedImage, hueMin, hueMin + 10, fileNameBody, fileFolderSave);
		}
	}
	
	//####################################################################
	//処理2
	//    ・色相における画像の生成
	//####################################################################
	private void process2(BufferedImage bufferedImageSrc, int hueMin, int hueMax,
			String fileNameBody, File fileFolderSave) {
		
		// This is called with hueMin = 0, 10, up to 350 and hueMax = hueMin + 10, which makes 36
		// images covering hues from 0 to 360.
		Chk.wrt("ImageFractaleTest1::process2 called");
		
		//########## レポートの取得 ##########
		LandReport landReport = appMediator.getLandReport();
		
		//########## bufferedImageSrcサイズの取得 ##########
		int imageWidth = bufferedImageSrc.getWidth();
		int imageHeight = bufferedImageSrc.getHeight();
			
		//########## BufferedImageの生成 ##########
		BufferedImage bufferedImage =
		new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
		
		// A new TYPE_INT_RGB image starts with every pixel 0, which is black, so only the pixels
		// copied below are non-black in the saved file.
		int rgb;
		double[] hsv;
		
		//########## 色相範囲内の画素のコピー(範囲外は黒のまま) ##########
		for (int y = 0; y < imageHeight; y++) {
			for (int x = 0; x < imageWidth; x++) {
				// Every call scans the whole source image, so a run makes 36 full passes.
				rgb = bufferedImageSrc.getRGB(x, y);
				hsv = ColorUtil.rgb2hsv(rgb);
				// Both band ends are inclusive, so a pixel whose hsv[0] is exactly 10 is copied
				// into both the band 0 to 10 and the band 10 to 20. A null hsv leaves the pixel
				// black.
				if (hsv != null && hueMin <= hsv[0] && hsv[0] <= hueMax) {
					// The source's packed value is copied unchanged, so kept pixels keep their
					// exact color; the RGB target type has no alpha.
					bufferedImage.setRGB(x, y, rgb);
				}
			}
		}

		//########## フルファイル名の取得 ##########
		String fullFileNameSave = fileNameBody + "_" +
				Fmt.fmtZero(hueMin, 3) + "_" + Fmt.fmtZero(hueMax, 3) + ".jpg";
				
		//########## 保存ファイルの設定 ##########
		File fileSave = new File(fileFolderSave, fullFileNameSave);
		
		//########## 画像の保存 ##########
		if(ImageUtil.saveImageFile(bufferedImage, fileSave, landReport)) {
			//########## 報告 ##########
			landReport.report(Reportable.REPORT, "保存 " +
					fileSave.getAbsolutePath());
			// Each file is named from the body and both band ends. The report view is moved to its
			// last row after each successful save so it follows progress through the 36 files, and
			// a failed save skips this.
			appMediator.showReportLastRow();
		}
	}
}
