/*
 * Shows a settings dialog, then runs one test on the first image of panel 2 on a new thread,
 * writing to the report and, in most tests, saving images into the dialog's output folder.
 * actionPerformed creates the dialog or reinitializes it, and spawn starts process0 only when isOK
 * is true after show returns. process0 wraps process1 with the wait cursor, timing, memory reports
 * and a monitor, and its finally block restores the cursor and sets measureProcessDone on every
 * exit. process1 loads the image if needed and uses a constant to pick a processTest method. Those
 * methods read the output folder from the kept dialog field and set measureString0 before each
 * long call to ImageFractale1.test00.
 */
package ixdefen.main.image;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.image.ImageData;
import ixdefen.file.image.ImageFractale0;
import ixdefen.file.image.ImageFractale1;
import ixdefen.file.image.ImageUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

//####################################################################################
//概要
// * ImageFractaleTest0Action
//     * フラクタル次元解析テスト0メニューのアクション
//####################################################################################
public class ImageFractaleTest0Action extends MeasurableAction {
	//########## 定数 ##########
	
	private static final String MENU_NAME = "フラクタル次元解析テスト0";
	
	//########## クラス変数 ##########
	
	private ImageFractaleTest0Dialog imageFractaleTest0Dialog;
	
	/**
	 * Mediator through which every step reaches the frame, report, status bar, image list and
	 * warning dialogs; set once in the constructor.
	 */
	private AppMediator appMediator;
	
	//####################################################################
	//コンストラクタ
	//####################################################################
	public ImageFractaleTest0Action(AppMediator appMediator) {
		// The menu label is the name plus an ellipsis, marking that a dialog opens before any work
		// starts.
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
		if (imageFractaleTest0Dialog == null) {
			// The dialog is built on the first invocation only and kept in the field, so later
			// runs reuse it and the processTest methods can read its output folder from the worker
			// thread.
			imageFractaleTest0Dialog = new ImageFractaleTest0Dialog(MENU_NAME, appMediator);
			imageFractaleTest0Dialog.initialize();
			// Packing and centering happen only at creation, so a dialog the user has moved keeps
			// its place on later runs.
			imageFractaleTest0Dialog.pack();
			imageFractaleTest0Dialog.setLocationToCenter(landFrame);
		} else {
			imageFractaleTest0Dialog.initialize();
		}
		
		//########## ダイアログの表示 ##########
		imageFractaleTest0Dialog.show();
		// isOK is read right after show returns; on cancel nothing is reported and no thread
		// starts.
		if (!imageFractaleTest0Dialog.isOK()) {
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
			// Runs on the new thread, so the whole test, file writing included, happens off the
			// thread that delivered the action event.
			public void run() {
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
		// Start messages go to both report and status bar; the finally block sends the matching
		// end messages on every exit path.
		landStatusBar.message(MENU_NAME + "開始...");
		
		//########## フレームの取得 ##########
		LandFrame landFrame = appMediator.getLandFrame();
		// The current cursor is saved before the wait cursor is set, so the finally block puts
		// back exactly what was there.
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
			// After an out-of-memory error, System.gc is requested and a warning goes to both
			// report and dialog. The return still passes through finally, so timing, end messages
			// and measureProcessDone are produced even on failure.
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
			appMediator.showWarningDialog("フラクタル次元解析テスト0",
					"パネル2に画像がよみこまれていません");
			// With no image in panel 2 the user is warned and the method returns normally, so
			// process0 still writes its end report.
			return;
		}
		
		//########## ImageDataの取得 ##########
		ImageData imageData =
			((ImageMediator) imageMediatorList.get(0)).getImageData();
		Chk.wrt("ImageFractaleTest0::process1 widht=" + imageData.getWidth() +
				" height=" + imageData.getHeight());	
		//########## BufferedImageの取得 ##########
		BufferedImage bufferedImage = imageData.getBufferedImage();
		// The pixel data may not be in memory yet, so loadImage(true) is tried once. If the image
		// is still null, the run ends with only a log line and no warning dialog.
		if (bufferedImage == null) {
			imageData.loadImage(true);
			bufferedImage = imageData.getBufferedImage();
			
			//########## 非nullのチェック ##########
			if (bufferedImage == null) {
				Chk.wrt(
				"ImageFractaleTest0::process1 null bufferedImage");
					return;
			}
		}
		
		//########## 開始位置の設定 ##########
		Point3d startPosition = new Point3d(800.0, 1400.0, 0.0);
		
		//########## 処理インデックス ##########
		final int processIndex = 3;
		
		//########## 処理の実行 ##########
		switch (processIndex) {
		// processIndex is a constant, so every run takes the same branch; with the value 3 that is
		// processTest03.
		case 0:
			//########## テスト0 ##########
			processTest00(0, 800, 1400, 64, bufferedImage);
			// Test 0 reads the 64 by 64 red block starting at x 800, y 1400, so the image must be
			// at least 864 by 1464 pixels. Otherwise getRGB throws, and the catch in process0 only
			// prints the stack trace.
			break;
		case 1:
			//########## テスト01 ##########
			processTest01(bufferedImage); 
			break;
		case 2:
			//########## 各色actual差分画像保存処理 ##########
			processTest02(imageData.getFileName(), bufferedImage);
			break;
		case 3:
			//########## 実周期二値化画像保存処理 ##########
			processTest03(imageData.getFileName(), bufferedImage);
			break;
		}
	}
	
	//####################################################################
	//テスト0
	//####################################################################
	private double processTest00(final int rgbIndex,
			final int minX, final int minY, final int size,
			BufferedImage bufferedImage) {
		//########## レポートの取得 ##########
		LandReport landReport = appMediator.getLandReport();
		
		//########## levelsの生成 ##########
		int[][] levels = new int[size][];
		// levels is size by size and indexed [x][y], column first, matching the loops below.
		for (int i = 0; i < size; i++) levels[i] = new int[size];
		
		//########## levelsの設定 ##########
		int rgb;
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				// getRGB returns packed ARGB in the default sRGB model, and each case shifts the
				// wanted channel down and masks eight bits. For 0xFF336699, red gives 0x33 (51),
				// green 0x66 (102) and blue 0x99 (153).
				rgb = bufferedImage.getRGB(minX + x, minY + y);
				switch (rgbIndex) {
				case 0: //赤色
					levels[x][y] = (rgb >> 16) & 0xff;
					break;
				case 1: //緑色
					levels[x][y] = (rgb >> 8) & 0xff;
					break;
				case 2: //青色
					levels[x][y] = (rgb >> 0) & 0xff;
					break;
				}
			}
		}
		
		//########## 調査用出力 ##########
		Chk.wrt(
				"ImageFractaleTest0::processTest00 maximumlevel=" +
				ImageFractale0.maximumlevel(size, levels));
		
		//########## フラクタル次元数の求め方 ##########
		for (int level = 1; level <= 255; level++) {
			// Each level from 1 to 255 is evaluated and logged separately, which makes 255 calls
			// to fractaldimension on the same block. The method itself returns 0.0, so the results
			// exist only in the log.
			Chk.wrt(
					"ImageFractaleTest0::processTest00 rgbIndex=" + rgbIndex +
					" minX=" + minX +
					" minY=" + minY + " size=" + size + " level=" + level +
					" result=" + ImageFractale0.fractaldimension(size, levels, level));
		}
		
		//########## 処理の完了 ##########
		return 0.0;
	}
	
	//####################################################################
	//テスト01
	//####################################################################
	private void processTest01(BufferedImage bufferedImage) {
		//########## レポートの取得 ##########
		LandReport landReport = appMediator.getLandReport();
		
		//########## 画像ファイルフォルダの取得 ##########
		String folderSave = imageFractaleTest0Dialog.getFolderSave();
		
		//########## 画像ファイルフォルダの生成 ##########
		File fileFolderSave = new File(folderSave);
		
		//########## パラメータ0の設定 ##########
		int rgbIndex = 1; //緑
		
		//########## パラメータの設定 ##########
		Chk.wrt("ImageFractaleTest0::processTest01 rgbIndex=" + rgbIndex);
		// The logged values are the same literals passed to test00 below: green channel, threshold
		// 128, processSize 64, pitchSize 8.
		Chk.wrt("ImageFractaleTest0::processTest01 threshold=" + 128);
		Chk.wrt("ImageFractaleTest0::processTest01 processSize=" + 64);
		Chk.wrt("ImageFractaleTest0::processTest01 pitchSize=" + 8);
		
		//########## テスト00の呼び出し ##########
		measureString0 = "processTest01"; //計測文字列
		// measureString0 is set just before test00, which receives this action and the report, so
		// the inherited measurement label names the test now running.
		BufferedImage resultImage = ImageFractale1.test00(bufferedImage,
				rgbIndex, 128, 64, 8, landReport, this);
			
		Chk.wrt("ImageFractaleTest0::processTest00 end");
		
		//########## 保存確認 ##########
		if (resultImage != null) {
			//########## 保存ファイルの設定 ##########
			File fileSave = new File("D:\\temp\\test.jpg");
			
			//########## 画像の保存 ##########
			if(ImageUtil.saveImageFile(resultImage, fileSave, landReport)) {
				//########## 報告 ##########
				landReport.report(Reportable.REPORT, "保存 " +
						fileSave.getAbsolutePath());
			}
		}
		
	}
	
	//####################################################################
	//処理2(各色actual差分画像保存処理)
	//####################################################################
	private void processTest02(String fileName, BufferedImage bufferedImage) {
		//########## レポートの取得 ##########
		LandReport landReport = appMediator.getLandReport();
		
		//########## 画像ファイルフォルダの取得 ##########
		String folderSave = imageFractaleTest0Dialog.getFolderSave();
		
		//########## 出力フォルダチェック ##########
		if (folderSave == null || folderSave.length() == 0) {
			// An empty or null folder setting is rejected before any image is produced; the return
			// lets process0 finish its report normally.
			appMediator.showWarningDialog("フラクタル次元解析テスト0",
					"ダイアログの出力フォルダが空白です");
			
			return;
		}
		
		//########## 画像ファイルフォルダの生成 ##########
		File fileFolderSave = new File(folderSave);
		// Only existence is checked and the folder is never created here, so a missing folder
		// stops the run with a warning.
		if (!fileFolderSave.exists()) {
			appMediator.showWarningDialog("フラクタル次元解析テスト0",
					"フォルダ「" + fileFolderSave.getAbsolutePath() + "」がありません");
			return;
		}
		
		//########## ファイル名の取得 ##########
		String fileNameBody = StringUtil.getBodyName(fileName);
		
		//########## 各色のactual(no.filter)出力 ##########
		
		//########## すべての色に対して繰り返す ##########
		for (int rgbIndex = 0; rgbIndex <= 2; rgbIndex++) {
			//########## 色名の取得 ##########
			String colorName = "r";
			// rgbIndex 0, 1 and 2 map to suffixes r, g and b. When getBodyName yields photo, the
			// first loop writes photo_r.jpg, photo_g.jpg and photo_b.jpg.
			if (rgbIndex == 1) {
				colorName = "g";
			}
			if (rgbIndex == 2) {
				colorName = "b";
			}
			
			//########## 色画像のbufferedImageの取得 ##########
			BufferedImage resultImage = ImageUtil.createRgbOneImage(bufferedImage, rgbIndex);
			// A null channel image is skipped without a message, and a failed save adds no report
			// line here; either way the loop moves on to the next color.
			if (resultImage != null) {
				//########## フルファイル名の取得 ##########
				String fullFileNameSave = fileNameBody + "_" + colorName + ".jpg";
					
				//########## 保存ファイルの設定 ##########
				File fileSave = new File(fileFolderSave, fullFileNameSave);
				
				//########## 画像の保存 ##########
				if(ImageUtil.saveImageFile(resultImage, fileSave, landReport)) {
					//########## 報告 ##########
					landReport.report(Reportable.REPORT, "保存 " +
							fileSave.getAbsolutePath());
				}
			}
		}
			
		//########## 各色のフィルタ(actual差分)出力 ##########
		for (int rgbIndex = 0; rgbIndex <= 2; rgbIndex++) {
			//########## 色名の取得 ##########
			String colorName = "r";
			if (rgbIndex == 1) {
				colorName = "g";
			}
			if (rgbIndex == 2) {
				colorName = "b";
			}
			
			//########## すべての閾値について繰り返す ##########
			for (int threshold = 50; threshold <= 200; threshold += 10) {
				//########## フルファイル名の取得 ##########
				String fullFileNameSave = fileNameBody + "_" + colorName +
					"_" + Fmt.fmtZero(threshold, 3) + ".jpg";
					
				// Thresholds run 50, 60, up to 200, which is 16 values per color. The second loop
				// therefore calls test00 48 times, and with the three plain channel images the
				// method writes up to 51 files.
				Chk.wrt(
						"ImageFractaleTest0::processTest02 fileNameSave=" + fullFileNameSave);
						
				// Updated per output file, so the label names each of the 48 filtered images while
				// it is computed.
				measureString0 = fullFileNameSave; //計測文字列
				//########## フィルタリング実行 ##########
				BufferedImage resultImage = ImageFractale1.test00(bufferedImage,
					rgbIndex, threshold, 64, 8, landReport, this);
					
				if (resultImage != null) {
					//########## 保存ファイルの設定 ##########
					File fileSave = new File(fileFolderSave, fullFileNameSave);
					
					//########## 画像の保存 ##########
					if(ImageUtil.saveImageFile(
							resultImage, fileSave, landReport)) {
						//########## 報告 ##########
						landReport.report(Reportable.REPORT, "保存 " +
								fileSave.getAbsolutePath());
					}
				}
			}
		}
	}
	
	//####################################################################
	//処理3(実周期二値化画像保存処理)
	//####################################################################
	private void processTest03(String fileName, BufferedImage bufferedImage) {
		Chk.wrt("ImageFractaleTest0::processTest03 called");
		//########## レポートの取得 ##########
		LandReport landReport = appMediator.getLandReport();
		
		//########## 画像ファイルフォルダの取得 ##########
		String folderSave = imageFractaleTest0Dialog.getFolderSave();
		
		//########## 出力フォルダチェック ##########
		if (folderSave == null || folderSave.length() == 0) {
			appMediator.showWarningDialog("フラクタル次元解析テスト0",
					"ダイアログの出力フォルダが空白です");
			
			return;
		}
		
		//########## 画像ファイルフォルダの生成 ##########
		File fileFolderSave = new File(folderSave);
		if (!fileFolderSave.exists()) {
			appMediator.showWarningDialog("フラクタル次元解析テスト0",
					"フォルダ「" + fileFolderSave.getAbsolutePath() + "」がありません");
			return;
		}
		
		//########## ファイル名の取得 ##########
		String fileNameBody = StringUtil.getBodyName(fileName);
		
		//########## 閾値 ##########
		final int threshold = -1;
		
		//########## すべての色に対して繰り返す ##########
		for (int rgbIndex = 0; rgbIndex <= 2; rgbIndex++) {
			//########## 色名の取得 ##########
			String colorName = "r";
			if (rgbIndex == 1) {
				colorName = "g";
			}
			if (rgbIndex == 2) {
				colorName = "b";
			}
			
			//########## フルファイル名の取得 ##########
			String fullFileNameSave = fileNameBody + "_" + colorName +
				".jpg";
					
			// Unlike processTest02, this writes no plain channel copies and no threshold in the
			// name. The same value -1 goes to test00 for all three colors, so the outputs differ
			// only in channel.
			Chk.wrt(
					"ImageFractaleTest0::processTest03 fileNameSave=" + fullFileNameSave);
						
			measureString0 = fullFileNameSave; //計測文字列
			//########## フィルタリング実行 ##########
			BufferedImage resultImage = ImageFractale1.test00(bufferedImage,
					rgbIndex, threshold, 64, 8, landReport, this);
					
			if (resultImage != null) {
				//########## 保存ファイルの設定 ##########
				File fileSave = new File(fileFolderSave, fullFileNameSave);
					
				//########## 画像の保存 ##########
				if(ImageUtil.saveImageFile(
					resultImage, fileSave, landReport)) {
					//########## 報告 ##########
					landReport.report(Reportable.REPORT, "保存 " +
						fileSave.getAbsolutePath());
				}
			}

		}
		
	}
}
