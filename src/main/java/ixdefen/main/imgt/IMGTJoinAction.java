/*
 * Joins BMP image sequences from several camera folders into composite images, one per group of
 * consecutive frames: each camera slot becomes a horizontal band and each frame a column.
 * actionPerformed shows the reused dialog and, if confirmed, starts a worker thread that runs
 * runJoin, joinAll, checkFolders, joinGroups and joinGroup in that order. joinGroup crops each
 * frame through IMGTUtil, draws it with compositeRegion after scaling and rotating it in
 * createImageScaleRotate, and saves the result. Dialog settings are read afresh at each step, and
 * progress and cancellation go through the measure fields inherited from MeasurableAction, which
 * are shared with the MonitorMulti built from this action.
 */
package ixdefen.main.imgt;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/** IMGTJoinAction 連続画像作成アクションクラス */

public class IMGTJoinAction extends MeasurableAction {
	private static final long	serialVersionUID = 1; //直列化ＩＤ
	private static final String	MENU_NAME = "連続画像作成";
	private static final String	FILE_EXTENSION_OPEN = "bmp";
	/**
	 * Digit count passed to Fmt.fmtZero when the group number is added to the output file name.
	 */
	private static final int	NUMBER_DIGIT = 5;//ファイル名末尾の数字桁数
	/**
	 * Number of folder slots, indexed 0 to 5; which slots a camera count uses is set in
	 * checkFolders.
	 */
	private static final int	ARRAY_SIZE_6 = 6;
	private AppMediator			appMediator; // 中枢と連絡を行う
	/**
	 * Created on first use and kept, so later runs call initialize on the same dialog instead of
	 * building it again; the worker thread reads its settings.
	 */
	private IMGTJoinDialog		imgtJoinDialog; // 連続画像ダイアログクラス

	/** コンストラクタ */
	public IMGTJoinAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/** アクションイベント */
	@Override
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize(); //フラグ初期化
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first run packs and centres the dialog over the main frame; later runs just
		// reset its fields.
		if (imgtJoinDialog == null) {
			imgtJoinDialog = new IMGTJoinDialog(MENU_NAME, appMediator);
			imgtJoinDialog.initialize();
			imgtJoinDialog.pack();
			imgtJoinDialog.setLocationToCenter(landFrame);
		} else {
			imgtJoinDialog.initialize();
		}
		imgtJoinDialog.setVisible(true);
		// isOK is checked only after setVisible returns, so the dialog must be closed by then for
		// this test to see the user's choice.
		if (imgtJoinDialog.isOK() == false) { // 取消ならば何もしない
			return;
		}
		//メインパネルをレポートパネルにする
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);
		// The join runs off the event thread so the UI and progress monitor stay responsive while
		// large images are built.
		spawn();//スレッドを生成して実行
	}

	/** スレッドを生成して実行 */
	private void spawn() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				runJoin();//連続画像作成実行
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/** 連続画像作成を実行 */
	private void runJoin() {
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The original cursor is saved first so the finally block can restore it on success, error
		// or out-of-memory.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			// Starts the progress monitor before any work, so it can show measureString0 and the
			// counts that joinGroup updates.
			monitorMulti.spawn(appMediator.getLandFrame());
			joinAll();
		} catch (OutOfMemoryError ooe) {//メモリ不足の対応
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			measureProcessDone = true;
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			landFrame.setCursor(cursor);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			appMediator.showReportLastRow();
			// Set in finally so the monitor sees the end of processing on every exit path,
			// including a caught exception.
			measureProcessDone = true;
		}
	}

	/** 作成の実行 */
	private void joinAll() {
		LandReport landReport = appMediator.getLandReport();
		Performance performance = new Performance();
		checkFolders(); //フォルダの確認
		// Cancellation is only reported here; the actual stop happens by early returns inside
		// joinGroups, joinGroup and compositeRegion.
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "処理がキャンセルされました");
		}
		performance.report(landReport);
		appMediator.updateDraw();
	}

	/** フォルダの確認 */
	private void checkFolders() {
		LandReport landReport = appMediator.getLandReport();
		boolean camera1 = imgtJoinDialog.isCamera1();
		boolean camera3 = imgtJoinDialog.isCamera3();
		boolean camera4 = imgtJoinDialog.isCamera4();
		boolean camera5 = imgtJoinDialog.isCamera5();
		if (camera1)
			landReport.report(Reportable.REPORT, "カメラの台数 = 1");
		if (camera3)
			landReport.report(Reportable.REPORT, "カメラの台数 = 3");
		if (camera4)
			landReport.report(Reportable.REPORT, "カメラの台数 = 4");
		if (camera5)
			landReport.report(Reportable.REPORT, "カメラの台数 = 5");
		// Slots used by camera count: 1 uses slot 0; 3 uses 0, 2, 4; 4 uses 0, 2, 4, 5; 5 uses 0
		// to 4. Unused slots stay null and are skipped everywhere after this.
		String[] folderNames = new String[ARRAY_SIZE_6];
		folderNames[0] = imgtJoinDialog.getFolderOpen0();
		if (camera3 || camera4 || camera5) {
			folderNames[2] = imgtJoinDialog.getFolderOpen2();
			folderNames[4] = imgtJoinDialog.getFolderOpen4();
		}
		if (camera5) {
			folderNames[1] = imgtJoinDialog.getFolderOpen1();
			folderNames[3] = imgtJoinDialog.getFolderOpen3();
		}
		if (camera4) {
			folderNames[5] = imgtJoinDialog.getFolderOpen5();
		}
		File[] folders = new File[folderNames.length];
		File folder;
		for (int ii = 0; ii < folderNames.length; ii++) {
			// Validation stops at the first bad folder with one warning dialog, and joinGroups is
			// not called at all.
			if (folderNames[ii] == null) { //使用しないカメラ
				continue;
			}
			folders[ii] = new File(folderNames[ii]);
			folder = folders[ii];
			if (folder.exists() == false) {
				appMediator.showWarningDialog("フォルダ[" + folder + "]がありません");
				return;
			}
			if (folder.isDirectory() == false) {
				appMediator.showWarningDialog("フォルダ[" + folder + "]はフォルダではありません");
				return;
			}
			// This counts every entry in the folder; whether any of them are BMP files is checked
			// later in joinGroups.
			File[] files = folder.listFiles();
			if (files == null || files.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + folder + "]にファイルがありません");
				return;
			}
		}
		joinGroups(folders);
	}

	/** 作成実行 */
	private void joinGroups(File[] folders) {
		imgtJoinDialog.isCamera1();
		boolean camera3 = imgtJoinDialog.isCamera3();
		boolean camera4 = imgtJoinDialog.isCamera4();
		boolean camera5 = imgtJoinDialog.isCamera5();
		// Rows for unused slots stay null because getImageFiles returns null for a null folder.
		File[][] files = new File[folders.length][];
		for (int ii = 0; ii < folders.length; ii++) {
			files[ii] = getImageFiles(folders[ii]);
		}
		// Each slot that the chosen camera count needs must hold at least one BMP file, in the
		// same slot pattern as checkFolders.
		if (files[0] == null) {
			appMediator.showWarningDialog("連続画像作成", folders[0].getAbsolutePath()
					+ "には画像ファイルがありません");
			return;
		}
		if (camera3 || camera4 || camera5) {
			if (files[2] == null) {
				appMediator.showWarningDialog("連続画像作成", folders[2].getAbsolutePath()
						+ "には画像ファイルがありません");
				return;
			}
			if (files[4] == null) {
				appMediator.showWarningDialog("連続画像作成", folders[4].getAbsolutePath()
						+ "には画像ファイルがありません");
				return;
			}
		}
		if (camera5) {
			if (files[1] == null) {
				appMediator.showWarningDialog("連続画像作成", folders[1].getAbsolutePath()
						+ "には画像ファイルがありません");
				return;
			}
			if (files[3] == null) {
				appMediator.showWarningDialog("連続画像作成", folders[3].getAbsolutePath()
						+ "には画像ファイルがありません");
				return;
			}
		}
		if (camera4) {
			if (files[5] == null) {
				appMediator.showWarningDialog("連続画像作成", folders[5].getAbsolutePath()
						+ "には画像ファイルがありません");
				return;
			}
		}
		// Every pair of slots is compared, so one odd folder can log several warnings;
		// checkFileCount treats unused slots as matching.
		boolean fileCountSame = true;
		for (int ii = 0; ii < files.length - 1; ii++) {
			for (int jj = ii + 1; jj < files.length; jj++) {
				if (checkFileCount(files[ii], files[jj], folders[ii], folders[jj]) == false) {
					fileCountSame = false;
				}
			}
		}
		if (fileCountSame == false) {
			appMediator.showWarningDialog("連続画像作成", "各フォルダの画像ファイルの数が異なります");
			return;
		}
		int countNumber4 = imgtJoinDialog.getCountNumber();
		int startNumber5 = imgtJoinDialog.getStartNumber();
		// The extra group is dropped by the init24 test below when the count divides evenly: with
		// 10 files and 4 per group, groups are 0-3, 4-7 and 8-9; with 8 files, only two groups are
		// made.
		int numberGroup = files[0].length / countNumber4 + 1;
		int init24 = 0; //始まり
		int term24 = -1; //終わり
		for (int jj = 0; jj < numberGroup; jj++) {
			// The last group is cut short at the final file, so it may have fewer columns than
			// countNumber4.
			term24 = init24 + countNumber4 - 1; //終わり
			if (term24 >= files[0].length) {
				term24 = files[0].length - 1;
			}
			// Progress text such as "2/3" for the monitor.
			measureString0 = (jj + 1) + "/" + numberGroup;
			// Output numbers run from startNumber5 upward, one per group; a false result means
			// memory failure or cancellation, so the rest is abandoned.
			if (joinGroup(files, init24, term24, startNumber5 + jj) == false) {
				return;
			}
			if (measureCanceled) {
				return;
			}
			init24 += countNumber4; //次のグループ
			if (init24 >= files[0].length) {
				return;
			}
		}
	}

	/** グループ毎の連続画像作成 */
	private boolean joinGroup(File[][] files, int init, int term, int numberLast) {
		LandReport landReport = appMediator.getLandReport();
		Chk.wrt("IMGTJoinAction::process4 init=" + init + " term=" + term);
		boolean camera1 = imgtJoinDialog.isCamera1();
		boolean camera3 = imgtJoinDialog.isCamera3();
		boolean camera4 = imgtJoinDialog.isCamera4();
		boolean camera5 = imgtJoinDialog.isCamera5();
		// Column count for this group; all slots share the same frame index range init..term.
		int count = term - init + 1;
		int sizeX = imgtJoinDialog.getSizeX();
		int[] sizeYA = new int[ARRAY_SIZE_6];
		int[] sizeYB = new int[ARRAY_SIZE_6];
		sizeYA[0] = imgtJoinDialog.getSizeY0A();
		sizeYB[0] = imgtJoinDialog.getSizeY0B();
		// Heights for unused slots are forced to zero, so they add nothing to the output height or
		// the row offsets.
		sizeYA[1] = camera5 ? imgtJoinDialog.getSizeY1A() : 0;
		sizeYB[1] = camera5 ? imgtJoinDialog.getSizeY1B() : 0;
		sizeYA[2] = camera3 || camera4 || camera5 ? imgtJoinDialog.getSizeY2A() : 0;
		sizeYB[2] = camera3 || camera4 || camera5 ? imgtJoinDialog.getSizeY2B() : 0;
		sizeYA[3] = camera5 ? imgtJoinDialog.getSizeY3A() : 0;
		sizeYB[3] = camera5 ? imgtJoinDialog.getSizeY3B() : 0;
		sizeYA[4] = camera3 || camera4 || camera5 ? imgtJoinDialog.getSizeY4A() : 0;
		sizeYB[4] = camera3 || camera4 || camera5 ? imgtJoinDialog.getSizeY4B() : 0;
		sizeYA[5] = camera4 ? imgtJoinDialog.getSizeY5A() : 0;
		sizeYB[5] = camera4 ? imgtJoinDialog.getSizeY5B() : 0;
		for (int hh = 0; hh < sizeYA.length; hh++) {
			Chk.wrt("IMGTJoinAction::process4 sizeYA[" + hh + "]=" + sizeYA[hh]
					+ " sizeYB[" + hh + "]=" + sizeYB[hh]);
		}
		// With four cameras, every pixel is moved down by slot 5's lower height and wraps to the
		// top (see compositeRegion).
		int sizeYExDiffer = 0;
		if (imgtJoinDialog.isCamera4()) {
			sizeYExDiffer = sizeYB[5];
		}
		// For example, three cameras, sizeX 200 and a 4-frame group give an output 800 wide; its
		// height is the sum of all sizeYA and sizeYB.
		int dstX = sizeX * count;
		int dstY = 0;
		for (int hh = 0; hh < sizeYA.length; hh++) {
			dstY += sizeYA[hh] + sizeYB[hh];
		}
		Chk.wrt("IMGTJoinAction::process4 dstX=" + dstX + " dstY=" + dstY);
		BufferedImage bufferedImageDst = null;
		try {
			bufferedImageDst = new BufferedImage(dstX, dstY, BufferedImage.TYPE_INT_RGB);
		} catch (OutOfMemoryError e) {
			System.gc();
			appMediator.showWarningDialog("連続画像作成", "連続画像用のメモリが取得できませんでした");
			return false;
		}
		BufferedImage bufferedImageSrc;
		Rectangle rectangle;
		double[] centerScale = new double[4]; //中心X、中心Y、スケール、回転
		// Progress total is frames times cameras, for example 4 frames with 3 cameras gives 12.
		if (camera1) {
			measureCountAll = count;
		}
		if (camera3) {
			measureCountAll = count * 3;
		}
		if (camera4) {
			measureCountAll = count * 4;
		}
		if (camera5) {
			measureCountAll = count * 5;
		}
		measureCountCurrent = 0;
		int offsetY = 0;
		String fileExtension = null;
		// Rows are stacked in slot order 0 to 5, not in camera count order.
		for (int ii = 0; ii < files.length; ii++) { //行
			if (files[ii] == null) {
				continue;
			}
			int offsetX = 0;
			for (int jj = init; jj <= term; jj++) { //列
				measureCountCurrent++;
				// createRectangle also fills centerScale with center X, center Y, scale and
				// rotation in degrees for this frame, which compositeRegion and the log line use.
				rectangle = IMGTUtil.createRectangle(files[ii][jj], sizeX, sizeYA[ii], sizeYB[ii],
						centerScale, landReport);
				// A skipped frame does not advance offsetX, so the following frames of this row
				// are drawn one column further left.
				if (rectangle == null) {
					continue;
				}
				bufferedImageSrc = null;
				try {
					bufferedImageSrc = IMGTUtil.createBufferedImage(//補正画像リード
							files[ii][jj]);
				} catch (OutOfMemoryError e) {
					System.gc();
					appMediator.showWarningDialog("連続画像作成", "補正画像リード用のメモリが取得できませんでした");
					return false;
				}
				if (bufferedImageSrc == null) {
					Chk.wrt("IMGTJoinAction::process4 bufferedImageSrc is null for ii=" + ii
							+ " jj=" + jj + " " + files[ii][jj].getAbsolutePath());
					landReport.report(Reportable.WARNING, files[ii][jj].getAbsolutePath()
							+ "リードできませんでした");
					continue;
				}
				// The saved file takes the extension of the first frame that was read.
				if (fileExtension == null) {
					fileExtension = StringUtil.getFileExtension(files[ii][jj].getName());
				}
				int bufferedImageSrcX = bufferedImageSrc.getWidth();
				int bufferedImageSrcY = bufferedImageSrc.getHeight();
				String messageRead = files[ii][jj].getAbsolutePath() + "リード"
						+ " 幅=" + bufferedImageSrcX
						+ " 高さ=" + bufferedImageSrcY
						+ " 中心X=" + centerScale[0]
						+ " 中心Y=" + centerScale[1]
						+ " スケール=" + centerScale[2]
						+ " 回転=" + centerScale[3] + "度";
				landReport.report(Reportable.REPORT, messageRead);
				// The frame's region is drawn at (offsetX, offsetY) in the shared output image.
				compositeRegion(bufferedImageSrc, rectangle, centerScale,
						offsetX, offsetY, sizeYExDiffer, bufferedImageDst);
				// Each column is exactly sizeX wide, whatever the source width.
				offsetX += sizeX;
				bufferedImageSrc.flush();
				appMediator.showReportLastRow();
				if (measureCanceled) {
					return false;
				}
			}
			if (measureCanceled) {
				return false;
			}
			// Advances to the next band by this slot's full height.
			offsetY += sizeYA[ii];//sizeYの合計を加える
			offsetY += sizeYB[ii];
		}
		// Name is the dialog prefix followed by numberLast formatted with NUMBER_DIGIT digits.
		String fileName = imgtJoinDialog.getPrefix() + Fmt.fmtZero(numberLast, NUMBER_DIGIT);
		IMGTUtil.saveImageFile(bufferedImageDst, imgtJoinDialog.getFolderSave0(), fileName,
				fileExtension, landReport);
		bufferedImageDst.flush();
		return true;
	}

	/** 画像の一部を回転して複合 */
	private void compositeRegion(BufferedImage bufferedImageSrc, Rectangle rectangleReal,
			double[] centerScale, int offsetX, int offsetY, int sizeYExDiffer,
			BufferedImage imageDst) {
		int sx;
		int sy;
		int dx;
		int dy;
		int color;
		Chk.wrt("IMGTJoinAction::process5 rectangle " + rectangleReal);
		// The whole frame is scaled and rotated about its own centre first; the crop rectangle is
		// then applied to the transformed image.
		BufferedImage bufferedImage = createImageScaleRotate(//回転
				bufferedImageSrc, centerScale[2], centerScale[3]);
		int imageWidth = bufferedImage.getWidth();
		int imageHeight = bufferedImage.getHeight();
		int dstX = imageDst.getWidth();
		int dstY = imageDst.getHeight();
		// Source and destination are clipped pixel by pixel, so a rectangle reaching past either
		// image just leaves those pixels unchanged.
		for (int ii = 0; ii < rectangleReal.width; ii++) {
			sx = rectangleReal.x + ii;
			dx = ii + offsetX;
			if (sx < 0 || sx >= imageWidth || dx < 0 || dx >= dstX) {
				continue;
			}
			for (int jj = 0; jj < rectangleReal.height; jj++) {
				sy = rectangleReal.y + jj;
				dy = jj + offsetY;
				if (sy < 0 || sy >= imageHeight || dy < 0 || dy >= dstY) {
					continue;
				}
				color = bufferedImage.getRGB(sx, sy); //カラー情報取得
				// Without a shift, pixels are copied straight to their place in the output.
				if (sizeYExDiffer == 0) {
					imageDst.setRGB(dx, dy, color); //カラー情報設定
				} else {
					// The shift wraps within the output height: with dstY 1000 and a shift of 100,
					// row 950 goes to row 50.
					imageDst.setRGB(dx, (dy + sizeYExDiffer) % dstY, color);
				}
			}
			// Cancellation is checked once per copied column, so a large region stops part way
			// through.
			if (measureCanceled) {
				return;
			}
		}
	}

	/** ファイル配列取得 */
	final File[] getImageFiles(File folder) {
		// Null means no usable images: no folder, an empty or unreadable folder, or no matching
		// BMP files.
		if (folder == null) {
			return null;
		}
		File[] folderFiles = folder.listFiles();
		if (folderFiles == null || folderFiles.length == 0) {
			return null;
		}
		ArrayList<File> arrayList = new ArrayList<File>(folderFiles.length);
		for (int ii = 0; ii < folderFiles.length; ii++) {
			// Only files whose extension matches FILE_EXTENSION_OPEN are kept.
			if (StringUtil.isSameExtension(folderFiles[ii].getName(), FILE_EXTENSION_OPEN)) {
				arrayList.add(folderFiles[ii]);
			}
		}
		if (arrayList.isEmpty()) {
			return null;
		}
		// Frame order within a row follows IMGTUtil.sortFile, and the same index is taken from
		// every folder.
		File[] files = IMGTUtil.sortFile(arrayList);
		if (files == null) {
			return null;
		}
		return files;
	}

	/** ファイル数チェック */
	final boolean checkFileCount(File[] filesA, File[] filesB, File folderA, File folderB) {
		// A null list stands for an unused slot, so it never causes a mismatch.
		if (filesA == null || filesB == null) {
			return true;
		}
		// The mismatch is also logged to the report with both folder paths and counts.
		if (filesA.length != filesB.length) {
			String message = folderA.getAbsolutePath() + "の画像ファイル数=" + filesA.length
					+ "と" + folderB.getAbsolutePath() + "の数=" + filesB.length + "が異なります";
			appMediator.getLandReport().report(Reportable.WARNING, message);
			return false;
		}
		return true;
	}

	/** スケールと回転を変化した新イメージを作成 */
	private BufferedImage createImageScaleRotate(BufferedImage imageSrc, double scale, double degree) {
		// No transform is needed, so the source is returned as is and no copy is made.
		if (scale == 1 && degree == 0) {
			return imageSrc;
		}
		// A zero scale would make 1/scale infinite, so it is logged and the source is used
		// untransformed.
		if (scale == 0) {
			ErrorLog.println("IMGTJoinAction::createImageScaleRotate zero scale");
			return imageSrc;
		}
		Chk.wrt("IMGTJoinAction::createImageScaleRotate scale=" + scale);
		Chk.wrt("IMGTJoinAction::createImageScaleRotate degree=" + degree);
		int srcX = imageSrc.getWidth();
		int srcY = imageSrc.getHeight();
		double centerX = srcX / 2.0;
		double centerY = srcY / 2.0;
		// Mapping is inverse: each output pixel is looked up in the source, so the matrix uses
		// 1/scale, for example scale 2 maps output pixels to source points half as far from the
		// centre.
		double scaleInverse = 1 / scale;
		double radian = Math.toRadians(degree);
		double[][] matrixScaleRotate = Geom2d.getMatrixScaleRotate(centerX, centerY,
				scaleInverse, radian);
		int dstX;
		int dstY;
		double[] point = new double[2];
		BufferedImage imageDst = new BufferedImage(srcX, srcY, BufferedImage.TYPE_INT_RGB);
		for (int xx = 0; xx < srcX; xx++) {
			for (int yy = 0; yy < srcY; yy++) {
				//マトリックス処理
				Geom2d.transform(matrixScaleRotate, xx, yy, point);
				// Adding 0.49999 then truncating rounds to the nearest pixel, with exact halves
				// going down: 2.5 gives 2, and 2.6 gives 3.
				dstX = (int) (point[0] + 0.49999);
				dstY = (int) (point[1] + 0.49999);
				// Output pixels whose source lies outside the image keep the BufferedImage default
				// of zero, which is black for TYPE_INT_RGB.
				if (dstX < 0 || dstX >= srcX || dstY < 0 || dstY >= srcY) {
					continue;
				}
				imageDst.setRGB(xx, yy, imageSrc.getRGB(dstX, dstY));
			}
		}
		return imageDst;
	}
}
