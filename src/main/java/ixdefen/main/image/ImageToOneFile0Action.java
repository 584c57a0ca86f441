/*
 * Merges several georeferenced images into one output image, placing them by their world files.
 * processDialog or processDialogForBatch creates and sets up the dialog that every later step
 * reads, so one of them must run before process00. process00 passes through process01 and
 * process02, which log the dialog settings, to process03, which lists the input files. process04
 * builds a DataSetImage for each file from its world file, sizes an ARGB canvas from the union or
 * a user rectangle, and has process05 paint each image onto it by world coordinates. It then saves
 * the canvas and writes its world file.
 */
package ixdefen.main.image;

import java.awt.image.BufferedImage;
import java.io.File;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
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

import org.jogamp.vecmath.Point3d;

/**
 * [画像] 複数の画像を1ファイルに変換する
 */
public class ImageToOneFile0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "複数の画像を1ファイルへ";

	/** 背景色(透明な白) */
	private static final int ARGB_BACKGROUND_WHITEE = 0x00ffffff;

	/**
	 * Created on first use and reused afterwards; process02 to process05 read their folder,
	 * extension, area and rectangle settings from it, so they fail if no dialog method has run
	 * first.
	 */
	private ImageToOneFile0Dialog imageToOneFile0Dialog;


	/**
	 * [画像]複数の画像を1ファイルへを開始する
	 * @param hasLicense ライセンスがあるか。
	 * @param appMediator 運用時パラメータ等を統括する
	 */
	public ImageToOneFile0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * ライセンスのチェックを行う
	 */
	private void processCheckLicense() {

		// ライセンスチェックを行い、チェック結果がOKの場合
		if (AppOpt.isLicenseOK()) {
			// Only ever sets the flag to true here; a missing license leaves the value passed to
			// the constructor unchanged.
			hasLicense = true; //処理可
		}
	}

	/**
	 * ダイアログを表示する
	 * @return [処理可能]画像を1ファイルにまとめる
	 */
	public boolean processDialog() {

		// ライセンスのチェックを行う
		processCheckLicense();

		// ライセンス設定なし
		if (!hasLicense) {
			// Only a warning: the dialog is still shown and processing can go on without a
			// license.
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、" + "一部を改変します");
		}

		// 表示前の前進処理
		super.measureInitialize();

		// ダイアログの作成・表示* * * * * * * * * * * * * * *

		// 現在のクラス情報を呼び出し元に渡す
		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログを表示する
		if (imageToOneFile0Dialog == null) {

			// 、[ダイアログ生成時]ダミーのデータが生成されるので、もう一度初期化する
			imageToOneFile0Dialog = new ImageToOneFile0Dialog(MENU_NAME, className, null, appMediator);
			imageToOneFile0Dialog.initialize(); // Reset Dialog
			imageToOneFile0Dialog.pack();
			imageToOneFile0Dialog.setLocationToCenter(landFrame);

		} else {

			// [ダイアログ表示時]ダイアログの内容を表示しなおすため、dialogを初期化
			imageToOneFile0Dialog.initialize(); // Reset Dialog
		}

		// ダイアログ表示(表示中は制御が返らない)
		imageToOneFile0Dialog.setVisible(true);

		// ダイアログでOK以外の処理が選択されたときには何もしない。
		if (!imageToOneFile0Dialog.isOK()) {
			// Cancel or close returns false so the caller skips process00.
			return false; // 処理不可
		}

		// 全てのチェックが正常の場合の戻り値
		return true;
	}

	/**
	 * ダイアログを表示する(バッチ用)
	 * @param file ダイアログに渡すファイル
	 * @param landReport 報告先ログ
	 */
	public void processDialogForBatch(File file, Reportable landReport) {

		// ライセンスのチェックを行う
		processCheckLicense();

		// 現在のクラス情報を呼び出し元に渡す
		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログを表示する
		if (imageToOneFile0Dialog == null) {

			// 、[ダイアログ生成時]ダミーのデータが生成されるので、もう一度初期化する
			imageToOneFile0Dialog = new ImageToOneFile0Dialog(MENU_NAME, className, file, appMediator);
			imageToOneFile0Dialog.initialize(); // Reset Dialog
			imageToOneFile0Dialog.pack();
			imageToOneFile0Dialog.setLocationToCenter(landFrame);

		} else {

			// [ダイアログ表示時]iniファイルの内容を更新してから、dialogを初期化
			imageToOneFile0Dialog.updateIni(true, file);
			// The ini is refreshed from the new file before initialize so the dialog's fields
			// reflect that file; in batch mode the dialog is never made visible.
			imageToOneFile0Dialog.initialize(); // Reset Dialog
		}
	}

	/**
	 * データの処理を行う
	 * @param checkInfo 表示用情報
	 * @param dataSetInfo データセット情報
	 * @param rectangle3d 処理範囲
	 * @return 処理結果(成功時は、true,処理中止はfalse
	 */
	public boolean process00(CheckInfo checkInfo, CheckInfo dataSetInfo, Rect3d rectangle3d) {

		// 処理の開始ログ出力==================

		// ライセンス付与確認
		if (!hasLicense) {
			// Logged only; process01 still runs.
			landReport.report(Reportable.WARNING, menuName + " - " + "ライセンスが設定されていません");
		}

		// 処理本体==================

		// 画像の処理
		process01(checkInfo, dataSetInfo, rectangle3d);

		// 正常終了は、trueで戻す
		return true;
	}

	/**
	 * 選択した画像を1ファイルで出力する
	 * @param checkInfo 表示用情報
	 * @param dataSetInfo データセット情報
	 * @param rect 処理範囲
	 */
	public void process01(CheckInfo checkInfo, CheckInfo dataSetInfo, Rect3d rect) {

		// 画像サイズを入力し、対象ファイルのリストアップを行う。
		process02(checkInfo, dataSetInfo, rect);

	}

	/**
	 * ダイアログの設定を報告し、入力フォルダの処理を行う
	 * @param checkInfo 表示用情報
	 * @param dataSetInfo データセット情報
	 * @param rect 処理範囲
	 */
	public void process02(CheckInfo checkInfo, CheckInfo dataSetInfo, Rect3d rect) {

		//-----------------------------------------------
		// ダイアログからの入力
		// 対象のファイルの拡張子

		// 拡張子の選択、ラジオボタンで選択したものの拡張子を認識する。
		String ext = imageToOneFile0Dialog.getFileExtension();
		landReport.report(Reportable.REPORT, "入力ファイルの拡張子 = " + ext);

		// 対象範囲の選択
		boolean isAreaWhole = imageToOneFile0Dialog.isAreaWhole();
		boolean isAreaRectangle = imageToOneFile0Dialog.isAreaRectangle();

		landReport.report(Reportable.REPORT, "全体 = " + isAreaWhole);
		landReport.report(Reportable.REPORT, "矩形 = " + isAreaRectangle);

		//-----------------------------------------------
		// フォルダの読み込み

		process03(checkInfo, dataSetInfo, rect);
	}

	/**
	 * 入力フォルダから画像ファイルを読み取る
	 * @param checkInfo 表示用情報
	 * @param dataSetInfo データセット情報
	 * @param rect 処理範囲
	 */
	public void process03(CheckInfo checkInfo, CheckInfo dataSetInfo, Rect3d rect) {

		//-----------------------------------------------
		// 画像ファイルの取り込み

		String folder = imageToOneFile0Dialog.getOpenImage();

		// 画像ファイルを選択
		if ((folder == null) || (folder.length() == 0)) {
			landReport.report(Reportable.WARNING, "入力画像ファイルのフォルダが指定されていません");
			return;
		}

		// 処理対象「フォルダが指定されたとき」チェック

		File fileOpenImageFolder = new File(folder);
		if (!fileOpenImageFolder.exists()) {
			landReport.report(Reportable.WARNING, folder + " フォルダがありません");

			return;
		}

		// フォルダが選択された場合、そのフォルダ内で条件に合ったファイルを全てリストアップする
		String ext = imageToOneFile0Dialog.getFileExtension();
		// A null result is the only case treated as "no files"; an empty array passes through to
		// process04.
		File[] files = ImageFileUtil.listupImageFiles(ext, fileOpenImageFolder, landReport);

		// ファイルが存在しない場合、処理を終了する
		if (files == null) {
			landReport.report(Reportable.WARNING, fileOpenImageFolder.getAbsolutePath() + "に." + ext + "がありません");

			return;
		}

		//-----------------------------------------------
		// 画像の処理

		process04(files, checkInfo, dataSetInfo);
	}

	/**
	 * 画像を1つのファイルに出力する
	 * @param files 入力画像のファイル群
	 * @param checkInfo 表示用情報
	 * @param dataSetInfo データセット情報
	 */
	public void process04(File[] files, CheckInfo checkInfo, CheckInfo dataSetInfo) {

		// 画像の情報を取得する
		DataSetImage[] dateSetImages = processCreateDataSet(files, checkInfo);
		if (dateSetImages == null) {
			ErrorLog.println("ImageToOneFile0Action::process04 dateSetImage is null");
			return;
		}

		// 分解能の取得

		// サンプル画像ファイルから画像ファイルを読み込む
		BufferedImage bufferedImage = ImageUtil.readImageFile(files[0], landReport);
		// The output resolution comes from files[0] alone: its world-file extent divided by its
		// pixel count. Other images are assumed to share it only when the canvas grid is built.
		int nx = bufferedImage.getWidth(); // 画素数
		int ny = bufferedImage.getHeight(); // 画素数

		// サンプル画像の座標の取得(単位はm)
		double dx = dateSetImages[0].getSizeX(); // 距離x(m)
		double dy = dateSetImages[0].getSizeY(); // 距離y(m)

		// Example: an image 1000 m wide with 2000 pixels gives unitX = 0.5 m per pixel.
		double unitX = dx / nx;
		double unitY = dy / ny;// TODO 変換が正しいか要確認
		Chk.wrt("ImageToOneFile0Action::process04 unitX = " + unitX);
		Chk.wrt("ImageToOneFile0Action::process04 unitY = " + unitY);

		// 画像の範囲を取得する
		Rect2d rectImages = new Rect2d();
		// rectImages becomes the union of every image extent and is the output area when "whole"
		// is selected.
		for (int i = 0; i < dateSetImages.length; i++) {
			rectImages.expand(dateSetImages[i].rect2dImage);
		}

		// 保存領域を抜き取る

		// 選択範囲を読み取る
		boolean isAreaWhole = imageToOneFile0Dialog.isAreaWhole();
		boolean isAreaRectangle = imageToOneFile0Dialog.isAreaRectangle();

		// TODO 画像の最小公約数を取得する

		// 保存するデータの範囲を設定する(m)
		Rect2d rectSave = new Rect2d();

		// 全体を選択の場合
		if (isAreaWhole) {
			// Cloned so rectSave is a separate object from rectImages.
			rectSave = (Rect2d) rectImages.clone();

		} else if (isAreaRectangle) {

			// 矩形の入力
			double minx = imageToOneFile0Dialog.getRectangMinX();
			double miny = imageToOneFile0Dialog.getRectangMinY();
			double maxx = imageToOneFile0Dialog.getRectangMaxX();
			double maxy = imageToOneFile0Dialog.getRectangMaxY();

			boolean isOk = true;

			// エラーチェック
			if (minx >= maxx) {
				// Equal bounds are rejected too, since a zero-width area would give a zero-pixel
				// canvas.
				landReport.report(Reportable.WARNING, "範囲指定で、" + "西側=" + minx + "が東側=" + maxx + "より大きい");
				isOk = false;
			}
			if (miny >= maxy) {
				landReport.report(Reportable.WARNING, "範囲指定で、" + "南側=" + miny + "が北側=" + maxy + "より大きい");
				isOk = false;
			}

			if (isOk) {

				rectSave = new Rect2d(minx, miny, maxx, maxy);

				Polyline3d polyline3d = rectSave.createPolyline3d();
				Point3d point3dBaricenter = rectSave.createPoint3d();
				// The requested rectangle is shown before rounding, so the display matches what
				// the user typed.
				checkInfo.addInfo(1, "範囲指定", polyline3d, point3dBaricenter, polyline3d);

				// 端数処理 画像単位で端数処理
				rectSave.expandRoundXy(unitX, unitY);

				// 指定範囲と画像の範囲に重複がない場合、処理を中止
				if (!rectSave.isIntersect(rectImages.minX, rectImages.minY, rectImages.maxX, rectImages.maxY)) {
					// The overlap test runs on the rectangle after it has been rounded to whole
					// pixels, and is checked against the union of the image extents.
					landReport.report(Reportable.WARNING, "ダイアログで指定された範囲と、入力画像の範囲が重なりません");
					isOk = false;
				}
			}

			// エラーが一つでも存在するとき、処理を中止する
			if (!isOk) {
				return;
			}
		} else {

			// ダイアログで選択された範囲指定が想定外の場合
			ErrorLog.println("ImageToOneFile0Action::process04 not yet support area");
			return;
		}

		// 保存範囲の画素数を確定する
		// 画像の範囲はrectSaveの西南起点、東北終点で分解能unitX, unitYごとに取得

		int nxSave = (int) ((rectSave.maxX - rectSave.minX) / unitX + 0.001);
		// The 0.001 keeps a floating-point result such as 3999.9999 from truncating one pixel
		// short. Example: a 2000 m span at 0.5 m per pixel gives 4000.
		int nySave = (int) ((rectSave.maxY - rectSave.minY) / unitY + 0.001);

		Chk.wrt("ImageToOneFile0Action::process04 widthSave = " + nxSave);
		Chk.wrt("ImageToOneFile0Action::process04 heightSave = " + nySave);

		landReport.report(Reportable.REPORT, "保存する画像のサイズ(dot) 幅 = " + nxSave);
		landReport.report(Reportable.REPORT, "保存する画像のサイズ(dot) 高 = " + nySave);

		// 保存先の領域設定
		BufferedImage bufferedImageSave = null;

		// The BufferedImage constructor throws for a zero or negative size. The return inside
		// finally then ends the method with a warning, and the exception is not propagated.
		try {

			// 保存用の画像
			bufferedImageSave = new BufferedImage(nxSave, nySave, BufferedImage.TYPE_INT_ARGB);

		} finally {

			// エラーチェック
			if (bufferedImageSave == null) {

				landReport.report(Reportable.WARNING, "保存用の画像データが生成できません");// 中止
				return;
			}
		}

		// 画像の初期化処理(白色(見やすいように)
		for (int x = 0; x < nxSave; x++) {
			for (int y = 0; y < nySave; y++) {

				// Alpha is 0, so areas that no image covers stay transparent in formats that keep
				// alpha.
				int rgb = ARGB_BACKGROUND_WHITEE;

				bufferedImageSave.setRGB(x, y, rgb);
			}
		}

		// 各ファイルごとに描画する
		for (int i = 0; i < dateSetImages.length; i++) {

			// Images are painted in files-array order, so where extents overlap, a later file's
			// pixels replace an earlier one's.
			process05(dateSetImages[i], rectSave, bufferedImageSave, checkInfo, dataSetInfo);
		}

		// 画像ファイル保存(拡張子がない場合はPNG)

		// テキストフィールドから出力ファイル名を取得する
		String fileName = imageToOneFile0Dialog.getSaveImage();

		// 保存先が指定されている場合
		if ((fileName != null) && (fileName.length() > 0)) {

			// 拡張子が決められてない場合は、png
			if (!StringUtil.hasExtension(fileName)) {
				// ".png" is appended only when the name has no extension; a given extension is
				// passed as is to saveImageFile.
				fileName += ".png";
			}

			// 保存先ファイル
			File fileSaveImage = new File(fileName);

			// 結合した画像を出力する
			if (ImageUtil.saveImageFile(bufferedImageSave, fileSaveImage, landReport)) {

				// ワールドファイルの出力
				TFWDataUtil.writeWorldFile(fileSaveImage, rectSave, nxSave, nySave, landReport);

				// 保存範囲の表示
				Polyline3d polyline3d = rectSave.createPolyline3d();
				Point3d point3d = rectSave.createPoint3d();

				String info = fileSaveImage.getName() + " 幅=" + nxSave;

				// The world file and the display entry are written only after the image saves
				// successfully; an empty file name skips saving altogether.
				dataSetInfo.addInfo(1, info + " 高さ=" + nySave, polyline3d, point3d, polyline3d);
			}
		}
	}

	/**
	 * ファイルから読み込みを行い、対応するbufferedImageSaveを修正する
	 *
	 * @param dataSetImage 格納対象
	 * @param rectBufferedImage 保存用イメージの範囲
	 * @param bufferedImageSave 保存用イメージ
	 * @param checkInfo 表示用情報
	 * @param dataSetInfo データセット情報
	 */
	public void process05(DataSetImage dataSetImage, Rect2d rectBufferedImage, BufferedImage bufferedImageSave,
			CheckInfo checkInfo, CheckInfo dataSetInfo) {

		// イメージファイルの読み込み
		BufferedImage bufferedImage = ImageUtil.readImageFile(dataSetImage.fileOpenImage, landReport);

		// ソースイメージ
		int widthDataSet = bufferedImage.getWidth(); // 画素数
		int heightDataSet = bufferedImage.getHeight(); // 画素数

		// サンプル画像の座標の取得(単位はm)
		double dx = dataSetImage.getSizeX(); // 距離x(m)
		double dy = dataSetImage.getSizeY(); // 距離y(m)

		// This unit comes from this image's own extent and pixel count; the output grid's own unit
		// is used below to index into the output image.
		double unitX = dx / widthDataSet;
		double unitY = dy / heightDataSet;// TODO 変換が正しいか要確認
		// Derived from the canvas itself. It matches process04's unitX except for the truncation
		// in nxSave, which keeps indices consistent with the actual canvas size.
		double saveUnitX = (rectBufferedImage.maxX - rectBufferedImage.minX) / bufferedImageSave.getWidth();
		double saveUnitY = (rectBufferedImage.maxY - rectBufferedImage.minY) / bufferedImageSave.getHeight();

		double dx_2 = unitX / 2;
		double dy_2 = unitY / 2;

		for (int x = 0; x < widthDataSet; x++) {//横軸
			for (int y = 0; y < heightDataSet; y++) {//縦軸

				// x, yの画素の中心をワールド座標に変換する(左上が(0,0))
				double pointx = dataSetImage.rect2dImage.minX + unitX * x + dx_2;
				// Image rows run downward from the north edge, so y is subtracted from maxY.
				// Example: maxY 500, unitY 0.5, y=0 gives 499.75, the centre of the top row.
				double pointy = dataSetImage.rect2dImage.maxY - unitY * y - dy_2;

				// ワールド座標を書き込み先の画素点に変換する
				int indexx = (int) ((pointx - rectBufferedImage.minX) / saveUnitX + 0.001);
				// Using pixel centres avoids landing on cell borders. Example: canvas maxY 500,
				// unit 0.5, point 499.75 gives (0.25/0.5)+0.001, which truncates to row 0.
				int indexy = (int) ((rectBufferedImage.maxY - pointy) / saveUnitY + 0.001);

				// 書き込み先の範囲内のときのみ書き込む
				if (indexx >= 0 && indexy >= 0 && indexx < bufferedImageSave.getWidth()
						&& indexy < bufferedImageSave.getHeight()) {

					// Nearest-pixel copy with no blending: the source alpha is copied too, and
					// source pixels that fall outside the canvas are dropped.
					bufferedImageSave.setRGB(indexx, indexy, bufferedImage.getRGB(x, y));

				}
			}
		}
	}

	/** 画像ファイルデータの構造体 */
	private class DataSetImage implements Comparable {

		/** 画像の入力ファイル */
		File fileOpenImage;

		/** 画像の範囲 */
		Rect2d rect2dImage;

		/**
		 * コンストラクタ
		 * @param fileOpenImage 対象画像のファイル
		 * @param rect2dImage 対象画像の範囲
		 * */
		DataSetImage(File fileOpenImage, Rect2d rect2dImage) {

			this.fileOpenImage = fileOpenImage;
			this.rect2dImage = rect2dImage;
		}

		/**
		 * X方向の大きさ
		 * */
		double getSizeX() {
			// Width in world units (m) taken from the world-file rectangle, not from pixels.
			return rect2dImage.maxX - rect2dImage.minX;
		}

		/**
		 * Y方向の大きさ
		 * */
		double getSizeY() {
			return rect2dImage.maxY - rect2dImage.minY;
		}

		/**
		 * ファイル名で比較する
		 * @param o 比較対象候補
		 * @return ファイル名の比較結果
		 */
		public int compareTo(Object o) {

			// ファイル名順で比較する
			DataSetImage dataSetImage = (DataSetImage) o;
			// Uses case-sensitive String ordering of the bare file names; the directory is
			// ignored.
			return this.fileOpenImage.getName().compareTo(dataSetImage.fileOpenImage.getName());
		}
	}

	/**
	 * 各画像ファイルの範囲からデータセットを作成する
	 * @param files 入力画像群
	 * @param checkInfo 表示用情報
	 * @return 処理結果のデータセット
	 */
	private DataSetImage[] processCreateDataSet(final File[] files, CheckInfo checkInfo) {

		// データセット情報
		DataSetImage[] dataSetImages = new DataSetImage[files.length];

		for (int i = 0; i < files.length; i++) {

			// TFWファイルの読み込み
			Rect2d rect2d = null;

			// A null name means no world-file name could be derived, and the file is treated like
			// a missing world file.
			String tfwFileName = TFWDataUtil.getWorldFileName(files[i].getAbsolutePath());

			// 同名ファイルが存在する
			if (tfwFileName != null && new File(tfwFileName).exists()) {

				TFWData tfwData = new TFWData();
				if (tfwData.readWorldFile(tfwFileName, landReport)) {
					rect2d = tfwData.getWorldRectangle(files[i]);
				}
			}

			if (rect2d == null) {

				landReport.report(Reportable.WARNING, files[i].getAbsolutePath() + "の範囲が取得できません");
				// One image without a readable world file aborts the whole merge; process04 then
				// logs and returns without drawing.
				return null; // エラーのため、処理中止
			}

			// 見える化(各画像の範囲表示を行う)
			double sizeX = rect2d.maxX - rect2d.minX;
			double sizeY = rect2d.maxY - rect2d.minY;

			Polyline3d polyline3d = rect2d.createPolyline3d();
			Point3d point3dBaricenter = rect2d.createPoint3d();
			// Entry indices start at 1 and follow the files-array order; sizes are shown in metres
			// to three decimals.
			checkInfo.addInfo(i + 1, files[i].getName() + " 幅=" + Fmt.fmt(sizeX, 3) + "m 高さ=" + Fmt.fmt(sizeY, 3)
					+ "m", polyline3d, point3dBaricenter, polyline3d);

			landReport.reportOpen(files[i], " 幅=" + Fmt.fmt(sizeX, 3) + "m 高さ=" + Fmt.fmt(sizeY, 3) + "m");

			dataSetImages[i] = new DataSetImage(files[i], rect2d);

		}

		// Every slot is filled here, because any failure returns null before the loop ends.
		return dataSetImages;
	}

}
