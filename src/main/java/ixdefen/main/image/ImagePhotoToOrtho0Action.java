/*
 * Turns photos from a fixed camera into north-up orthoimages on a plane rectangular coordinate
 * grid. processDialog checks the folders, then process00 runs process01. process01 reads the
 * settings CSV through processOpenCsv, which fills the camera and triangle coordinate fields that
 * every later step reads, and returns one DataSet per photo. process02 builds the output extent
 * from the three feature points and hands each listed image to process03, which finds the photo's
 * DataSet by file name, and then to process04, which resamples the photo through an affine
 * world-to-pixel matrix and writes the image with a world file. processSaveKml draws the camera
 * line and the triangle into an optional KML or KMZ.
 */
package ixdefen.main.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

import ixdefen.file.csv.CSVData;
import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Degree;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * 平面直角座標系、撮影写真
 */
public class ImagePhotoToOrtho0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー項目名称 */
	private static final String MENU_NAME = "監視カメラからオルソ画像";

	/** ダイアログ */
	private ImagePhotoToOrtho0Dialog imagePhotoToOrtho0Dialog;

	/** 保存画像サイズＸ */
	private static final int IMAGE_SIZE_X = 1280;

	/** 背景色 RGB白 */
	private static final int RBG_BACKGROUND = -1;

	/** 外周の１目盛追加量 */
	private static final double RECT_WORLD_UNIT = 10;

	/** カメラのＸ座標 */
	private double[] coordXCamera;

	/** カメラのＹ座標 */
	private double[] coordYCamera;

	/** 範囲指定用の境界点のＸ座標 */
	private double[] coordXTriangle;

	/** 範囲指定用の境界点のＹ座標 */
	private double[] coordYTriangle;

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンス
	 * @param appMediator メディエータ
	 */
	public ImagePhotoToOrtho0Action(final boolean hasLicense,
		final AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		this.hasLicense = hasLicense;
	}

	/**
	 * ダイアログ処理
	 * @return 継続の場合:true
	 * 	(true:処理継続、false:処理中止)
	 */
	@Override
	public boolean processDialog() {
		final LandFrame landFrame = appMediator.getLandFrame();
		String strOpenImage;  //画像入力フォルダ

		//ダイアログ生成
		if (imagePhotoToOrtho0Dialog == null) {
			// The dialog is built, packed and centred only once and kept in the field; later runs
			// only reinitialize it, and process01 and processOpenCsv read their settings from this
			// same instance.
			imagePhotoToOrtho0Dialog = new ImagePhotoToOrtho0Dialog(
				MENU_NAME, appMediator);
			imagePhotoToOrtho0Dialog.initialize();
			imagePhotoToOrtho0Dialog.pack();
			imagePhotoToOrtho0Dialog.setLocationToCenter(landFrame);
		} else {
			imagePhotoToOrtho0Dialog.initialize();
		}
		imagePhotoToOrtho0Dialog.setVisible(true);

		// Cancelling returns false, and so does each folder check below after its warning, so the
		// run stops without a usable input or output folder.
		if (!(imagePhotoToOrtho0Dialog.isOK())) {
			return false;
		}
		strOpenImage = imagePhotoToOrtho0Dialog.getOpenImage();
		if (strOpenImage == null || strOpenImage.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		}
		File inputDir = new File(strOpenImage);
		if (!(inputDir.exists())) {
			appMediator.showWarningDialog("入力フォルダ[" + inputDir
				+ "]がありません");
			return false;
		}
		//出力先
		String strSaveImage = imagePhotoToOrtho0Dialog.getSaveImage();
		if (strSaveImage == null || strSaveImage.length() == 0) {
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return false;
		}

		File saveDir = new File(strSaveImage);
		if (!(saveDir.exists())) {
			appMediator.showWarningDialog("出力フォルダ[" + saveDir
				+ "]がありません");
			return false;
		}
		return true;
	}

	/**
	 * 処理
	 * @param errorCheck エラーチェック情報 editInfo辞書データ
	 * @param errorCheckA エラーチェック情報 editInfoA辞書データ
	 * @param rectWorld ワールドサイズ
	 * @return true:使用 false:未使用
	 */
	@Override
	public boolean process00(final CheckInfo errorCheck,
		final CheckInfo errorCheckA, final Rect3d rectWorld) {
		// errorCheckA and rectWorld are not used, and the result is true whatever process01 does,
		// even when it stops early on a warning.
		process01(errorCheck);
		return true;
	}

	/**
	 * 本処理(1)
	 * @param errorCheck エラーチェック情報 editInfo辞書データ
	 */
	private void process01(final CheckInfo errorCheck) {
		File saveDir, inputDir;  //入出力フォルダ

		String strOpenImage = imagePhotoToOrtho0Dialog.getOpenImage();
		if (strOpenImage == null || strOpenImage.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		inputDir = new File(strOpenImage);
		if (!(inputDir.exists())) {
			appMediator.showWarningDialog("ファイル[" + strOpenImage
				+ "]がありません");
			return;
		}
		// An empty output entry skips the existence check here, but the null test below turns it
		// into a warning too, so both paths need an existing folder.
		saveDir = null;
		String strSaveImage = imagePhotoToOrtho0Dialog.getSaveImage();
		if (strSaveImage != null && strSaveImage.length() > 0) {
			saveDir = new File(strSaveImage);
			if (!(saveDir.exists())) {
				appMediator.showWarningDialog("フォルダ[" + saveDir
					+ "]がありません");
				return;
			}
		}
		if (saveDir == null) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}

		landReport.report(Reportable.REPORT,
			"画像ファイル入力フォルダ " + inputDir.getAbsolutePath());
		landReport.report(Reportable.REPORT,
			"画像ファイルの拡張子 = "
				+ imagePhotoToOrtho0Dialog.getFileExtension());

		landReport.report(Reportable.REPORT,
			"設定CSVファイル = " + imagePhotoToOrtho0Dialog.getOpenCsv());
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = "
			+ imagePhotoToOrtho0Dialog.getCoordSystemNumber());
		landReport.report(Reportable.REPORT, "設定確認用kml・kmz = "
			+ imagePhotoToOrtho0Dialog.getSaveKml());
		landReport.report(Reportable.REPORT,
			"画像ファイル出力フォルダ " + saveDir.getAbsolutePath());

		//設定CSVファイルを読み込み 配列
		DataSet arrayDataSet[];  //設定用
		// processOpenCsv must run before the polylines and the KML below, because it is what fills
		// coordXCamera, coordYCamera, coordXTriangle and coordYTriangle; null means a message was
		// already logged.
		arrayDataSet = processOpenCsv(errorCheck);
		if (arrayDataSet == null) {
			return;
		}
		//画像ファイル名をキーに変換
		HashMap hmData = new HashMap(arrayDataSet.length);
		// Keyed by bare file name, so a name listed twice in the CSV keeps only its last block.
		for (int ii = 0; ii < arrayDataSet.length; ii++) {
			DataSet data = arrayDataSet[ii];
			hmData.put(data.fileName, data);
		}
		//kmlなどに使用
		Polyline3d polyline3dCaptureDir = new Polyline3d(
			2, coordXCamera, coordYCamera, 0);
		Point3d pointStart = polyline3dCaptureDir.getFirstPoint();
		// Each check entry takes the next value of the inherited counter, so entry numbers stay
		// distinct across this run.
		consecutiveChecked++;
		errorCheck.addInfo(consecutiveChecked, "カメラ位置と方向",
			polyline3dCaptureDir, pointStart, polyline3dCaptureDir);
		// Four points, the fourth repeating the first, so the triangle shows closed.
		Polyline3d polylineTriangle = new Polyline3d(
			3, coordXTriangle, coordYTriangle, 0);
		Point3d point3dTriangle = polylineTriangle.getFirstPoint();
		consecutiveChecked++;
		errorCheck.addInfo(consecutiveChecked, "範囲指定の３点",
			polylineTriangle, point3dTriangle, polylineTriangle);

		// KML export runs before any image is converted and returns at once inside processSaveKml
		// when no KML path is set.
		processSaveKml();
		process02(inputDir, hmData, saveDir, errorCheck);
		appMediator.showReportLastRow();
	}

	/**
	 * 本処理(2)
	 * @param inputDir 画像入力フォルダ
	 * @param hmData 変換設定 辞書配列
	 * @param saveDir 画像出力フォルダ
	 * @param errorCheck エラーチェック情報 editInfo辞書データ
	 */
	private void process02(
		final File inputDir, final HashMap hmData, final File saveDir,
		final CheckInfo errorCheck) {
        File[] arrayFile;  //画像

		//作成する画像範囲を定義
		Rect2d rect = new Rect2d();
		double mi0;
		// Only indices 0 to 2 are used; index 3 repeats point 0 and would not change the extent.
		for (int ii =0; ii < 3; ii++) {
			mi0 = coordXTriangle[ii];
			rect.expand(mi0, coordYTriangle[ii]);
		}
		//撮影方向の前後を拡張
		rect.minX -= RECT_WORLD_UNIT;
		rect.minY -= RECT_WORLD_UNIT * 10;
		rect.maxX += RECT_WORLD_UNIT;
		rect.maxY += RECT_WORLD_UNIT * 10;
		//１０単位に拡張
		double dlen = RECT_WORLD_UNIT;
		rect.expandRound(dlen, dlen);
		//誤り候補用のポリライン
		Polyline3d polylineRect = rect.createPolyline3d();
		polylineRect.setZ(0);
		Point3d pointStart = polylineRect.getFirstPoint();
		consecutiveChecked++;
		errorCheck.addInfo(consecutiveChecked, "作成する画像の範囲",
			polylineRect, pointStart, polylineRect);

		//画像ファイルリスト
		String fileExtension = imagePhotoToOrtho0Dialog.getFileExtension();
		// A null list ends the run with a warning; otherwise every listed file goes through
		// process03 in array order.
		arrayFile = ImageFileUtil.listupImageFiles(
			fileExtension, inputDir, landReport);
		if (arrayFile == null) {
			landReport.report(Reportable.WARNING,
  				inputDir.getAbsolutePath() + "に." + fileExtension
  					+ "がありません");
			return;
		}
		//画像ファイルを変換
		for (int ii = 0; ii < arrayFile.length; ii++) {
			File fileA = arrayFile[ii];
			process03(fileA, hmData, rect, saveDir, errorCheck);
		}
	}

	/**
	 * 本処理 画像ファイルを変換
	 * @param fileImage 画像
	 * @param hmData 変換設定 辞書配列
	 * @param rect 画像の範囲
	 * @param saveDir 画像出力フォルダ
	 * @param errorCheck エラーチェック情報 editInfo辞書データ
	 */
	private void process03(final File fileImage,
		final HashMap hmData, final Rect2d rect,
		final File saveDir, final CheckInfo errorCheck) {

		String fileBase = fileImage.getName();
		// The lookup uses the name without its folder, matching the first cell of a file-name row
		// in the CSV; a photo without a block is skipped with a warning.
		DataSet data = (DataSet)hmData.get(fileBase);
		if (data == null) {
			landReport.report(Reportable.WARNING,
  				"画像ファイル「" + fileImage.getAbsolutePath()
  					+ "」の変換設定がCSVにありません");
			return;
		}
		process04(fileImage, data, rect, saveDir, errorCheck);
	}

	/**
	 * 本処理 画像ファイルを変換
	 * @param fileImage 画像
	 * @param data 変換設定
	 * @param rectWorld 画像の範囲
	 * @param saveDir 画像出力フォルダ
	 * @param errorCheck エラーチェック情報 editInfo辞書データ
	 */
	private void process04(
		final File fileImage, final DataSet data,
		final Rect2d rectWorld, final File saveDir,
		final CheckInfo errorCheck) {

		Chk.wrt("ImagePhotoToOrtho0Action::process04 called");

		// The matrix comes from the three world points and this photo's three pixel points, and
		// below it maps world (x, y) to a source pixel, with row 0 giving the column and row 1
		// giving the row.
		double[][] matrix = Geom2d.getMatrix(
			coordXTriangle[0], coordYTriangle[0],
			coordXTriangle[1], coordYTriangle[1],
			coordXTriangle[2], coordYTriangle[2],
			data.pixelX[0], data.pixelY[0],
			data.pixelX[1], data.pixelY[1],
			data.pixelX[2], data.pixelY[2]);
		//画像ファイル読み込み
		BufferedImage bufferedImage;
		// A read error, or a format ImageIO cannot decode (null result), skips this photo without
		// writing anything.
		try {
			bufferedImage = ImageIO.read(fileImage);
		} catch (IOException ee) {
			ee.printStackTrace();
			return;
		}
		if (bufferedImage == null) {
			return;
		}
		int sizeOpenX = bufferedImage.getWidth();
		int sizeOpenY = bufferedImage.getHeight();
		Chk.wrt("ImagePhotoToOrtho0Action::process04 sizeOpenX = " + sizeOpenX);
		Chk.wrt("ImagePhotoToOrtho0Action::process04 sizeOpenY = " + sizeOpenY);

		double dlen = rectWorld.maxY - rectWorld.minY;
		double dlen2 = rectWorld.maxX - rectWorld.minX;
		double ratio = dlen / dlen2;
		Chk.wrt("ImagePhotoToOrtho0Action::process03 ratio = " + ratio);

		//保存画像サイズ、縦横比は範囲に合わせる
		int sizeSaveX = IMAGE_SIZE_X;
		// Example: a rectangle 80 wide and 300 tall gives ratio 3.75 and a 1280 by 4800 image; the
		// cast drops any fraction.
		int sizeSaveY = (int)(ratio * sizeSaveX);
		Chk.wrt("ImagePhotoToOrtho0Action::process04 sizeSaveX = " + sizeSaveX);
		Chk.wrt("ImagePhotoToOrtho0Action::process04 sizeSaveY = " + sizeSaveY);

		BufferedImage saveImage = new BufferedImage(
			sizeSaveX, sizeSaveY, BufferedImage.TYPE_INT_RGB);
		// The whole image is filled with white first, so output pixels whose source lies outside
		// the photo stay white.
		for (int ii = 0; ii < sizeSaveY; ii++) {
			for (int jj = 0; jj < sizeSaveX; jj++) {
				saveImage.setRGB(jj, ii, RBG_BACKGROUND);
			}
		}
		//単位　[m/pixel]
		double rotX = (rectWorld.maxX - rectWorld.minX) / (double)sizeSaveX;
		double rotY = (rectWorld.maxY - rectWorld.minY) / (double)sizeSaveY;
		//ピクセル座標にするとき半分を引く
		double half = rotX / 2;
		Chk.wrt("ImagePhotoToOrtho0Action::process04 pitchX = " + rotX);
		Chk.wrt("ImagePhotoToOrtho0Action::process04 pitchY = " + rotY);

		//画像の変換 配列版
		double dyWorld;
		double dxWorld;
		int jjOpen, iiOpen;
		// Output row 0 is the top of the rectangle, so Y runs down from maxY while X runs right
		// from minX. Each output pixel is traced back to the photo, rather than each photo pixel
		// forward, so the output has no gaps.
		for (int ii = 0; ii < sizeSaveY; ii++) {
			dyWorld = rectWorld.maxY - rotY * (double)(ii) - half;
			for (int jj = 0; jj < sizeSaveX; jj++) {
				dxWorld = rectWorld.minX + rotX * (double)jj + half;
				//アフィン変換マトリクス
				jjOpen = (int)(matrix[0][0] * dxWorld + matrix[0][1] * dyWorld
					+ matrix[0][2]);
				iiOpen = (int)(matrix[1][0] * dxWorld + matrix[1][1] * dyWorld
					+ matrix[1][2]);
				if (jjOpen < 0 || jjOpen >= sizeOpenX) {
					continue;
				}
				if (iiOpen < 0 || iiOpen >= sizeOpenY) {
					continue;
				}
				saveImage.setRGB(jj, ii, bufferedImage.getRGB(jjOpen, iiOpen));
			}
		}

		//特徴点を線で結ぶ
    	int numberOfPoint = coordXTriangle.length;
        double[] xmi = coordXTriangle;
        double[] ymi = coordYTriangle;
        //対象画像の座標
        int[] ix = new int[numberOfPoint];
        int[] iy = new int[numberOfPoint];
        //変換
        for (int ii = 0; ii < numberOfPoint; ii++) {
            // This uses the same scaling as the resampling loop but without the half-pixel offset,
            // and iy is flipped so a larger world Y is nearer the top. Example: for X 993 to 1057
            // and Y 1905 to 2180 with a 1280 by 5500 image, point (1025, 2180) lands at column
            // 640, row 0.
            ix[ii] = (int)(sizeSaveX * (xmi[ii] - rectWorld.minX)
            	/ (rectWorld.maxX - rectWorld.minX));
            iy[ii] = (int)(sizeSaveY * (rectWorld.maxY - ymi[ii])
            	/ (rectWorld.maxY - rectWorld.minY));
        }
		Graphics2D g2 = saveImage.createGraphics();
		// The lines are drawn in the same white as the background.
		g2.setColor(Color.WHITE);
       	int nn = 0;
    	for (int ii = 1; ii < numberOfPoint; ii++) {
    		g2.drawLine(ix[nn], iy[nn], ix[ii], iy[ii]);
    		nn++;
    	}

    	//保存
		File fileSave = new File(saveDir, fileImage.getName());
		ImageUtil.saveImageFile(saveImage, fileSave, landReport);
		String sizeMessage = "サイズ" + sizeSaveX + "\u00d7" + sizeSaveY;
		landReport.reportSave(fileSave, sizeMessage);

		//ワールドファイル
		TFWDataUtil.writeWorldFile(
			fileSave, rectWorld, sizeSaveX, sizeSaveY, landReport);

		appMediator.showReportLastRow();
	}

	/**
	 * 視線に対して垂直な離れ点
	 * @param xCapture 対象点x
	 * @param yCapture 対象点y
	 * @return 補正後の位置2d
	 */
	private Point2d process05(final double xCapture, final double yCapture) {
		double xmi, ymi, x, y, len, len2, miFactor, dx, dy;
		// The result is read from Geom2d.intersectionX and intersectionY right after this call.
		Geom2d.getFootLine(xCapture, yCapture,
			coordXCamera[0], coordYCamera[0], coordXCamera[1], coordYCamera[1]);
		xmi = Geom2d.intersectionX;
		ymi = Geom2d.intersectionY;
		dx = coordXCamera[1] - coordXCamera[0];
		dy = coordYCamera[1] - coordYCamera[0];
		len = Math.sqrt(dx * dx + dy * dy);
		dx = xmi - coordXCamera[0];
		dy = ymi - coordYCamera[0];
		len2 = Math.sqrt(dx * dx + dy * dy);
		// miFactor is 1 minus the ratio of the camera-start-to-foot distance to the camera line
		// length. Example: camera (0,0) to (0,100), input (10,50) and foot (0,50) give len 100,
		// len2 50, factor 0.5 and result (5,50).
		miFactor = (1 - len2 / len);
		x = xCapture + (xmi - xCapture) * miFactor;
		y = yCapture + (ymi - yCapture) * miFactor;

		return new Point2d(x, y);
	}

	/**
	 * 変換設定CSV configXY読み込み
	 * @param errorCheck エラーチェック情報 editInfo辞書データ
	 * @return DataSet配列
	 */
	private DataSet[] processOpenCsv(final CheckInfo errorCheck) {
		int ii, jj, kk, numberOfLine;
		Degree[] arrayDegreeY;  //緯度
		Degree[] arrayDegreeX;  //経度
		double[] arrayDegreeYd;  //緯度
		double[] arrayDegreeXd;  //経度

		// The coordinate system number chosen in the dialog is used for every latitude and
		// longitude conversion below.
		int ikei = imagePhotoToOrtho0Dialog.getCoordSystemNumber();
		//設定CSVファイルを読み込み
		String strOpenCsv = imagePhotoToOrtho0Dialog.getOpenCsv();
		if (strOpenCsv == null || strOpenCsv.length() == 0) {
			ErrorLog.println(
				"ImagePhotoToOrtho0Action::processOpenCsv null string");
			return null;
		}
		File configFile = new File(strOpenCsv);
		if (!(configFile.exists())) {
			landReport.report(Reportable.WARNING,
				configFile.getAbsolutePath() + "がありません");
			return null;
		}
		CSVData csvData = CSVData.readCsvFile(configFile, landReport);
		if (csvData == null) {
			ErrorLog.println(
				"ImagePhotoToOrtho0Action::processOpenCsv null csvData");
			return null;
		}
		numberOfLine = csvData.getRowCount();
		String[] strRow;
		//カメラ設置位置
		arrayDegreeY = new Degree[2];
		arrayDegreeX = new Degree[2];
		// The camera rows are at indices 2 and 4; each holds latitude degrees, minutes and seconds
		// in columns 0 to 2 and longitude in columns 3 to 5.
		ii = 2;
		for (jj = 0; jj < 2; jj++) {
			strRow = csvData.getString(ii);
			//緯度
			kk = 0;
			arrayDegreeY[jj] = new Degree(
				StringUtil.parseInt(strRow[kk]),
				StringUtil.parseInt(strRow[kk + 1]),
				StringUtil.parseDouble(strRow[kk + 2]));
			//経度
			kk += 3;
			arrayDegreeX[jj] = new Degree(
				StringUtil.parseInt(strRow[kk]),
				StringUtil.parseInt(strRow[kk + 1]),
				StringUtil.parseDouble(strRow[kk + 2]));
			ii += 2;
		}
		arrayDegreeYd = new double[2];
		arrayDegreeXd = new double[2];
		for (jj = 0; jj < 2; jj++) {
			arrayDegreeYd[jj] = arrayDegreeY[jj].getValueDegree();
			arrayDegreeXd[jj] = arrayDegreeX[jj].getValueDegree();
		}
		coordXCamera = new double[2];
		coordYCamera = new double[2];
		for (jj = 0; jj < 2; jj++) {
			// BL2XY takes longitude first, then latitude, and leaves its result in the static
			// fields coordinateX and coordinateY, which are read straight after each call; one
			// failed conversion aborts the whole read.
			if (!(BL2XY.calcXYDegree(arrayDegreeXd[jj], arrayDegreeYd[jj],
				ikei))) {
				ErrorLog.println(
					"ImagePhotoToOrtho0Action::processOpenCsv fail BL to XY");
				return null;
			}
 			coordXCamera[jj] = BL2XY.coordinateX;
			coordYCamera[jj] = BL2XY.coordinateY;
			Chk.wrt("ImagePhotoToOrtho0Action::processOpenCsv "
				+ "ii=" + jj + " coordXCamera=" + coordXCamera[jj]);
			Chk.wrt("ImagePhotoToOrtho0Action::processOpenCsv "
				+ "ii=" + jj + " coordYCamera=" + coordYCamera[jj]);
		}

		//特徴点の座標
		arrayDegreeY = new Degree[3];
		arrayDegreeX = new Degree[3];
		// The feature-point rows follow at indices 6, 7 and 8 in the same six-column layout.
		ii = 6;
		for (jj = 0; jj < 3; jj++) {
			strRow = csvData.getString(ii);
			//緯度
			kk = 0;
			arrayDegreeY[jj] = new Degree(
				StringUtil.parseInt(strRow[kk]),
				StringUtil.parseInt(strRow[kk + 1]),
				StringUtil.parseDouble(strRow[kk + 2]));
			//経度
			kk += 3;
			arrayDegreeX[jj] = new Degree(
				StringUtil.parseInt(strRow[kk]),
				StringUtil.parseInt(strRow[kk + 1]),
				StringUtil.parseDouble(strRow[kk + 2]));
			ii++;
		}
		arrayDegreeYd = new double[3];
		arrayDegreeXd = new double[3];
		for (jj = 0; jj < 3; jj++) {
			arrayDegreeYd[jj] = arrayDegreeY[jj].getValueDegree();
			arrayDegreeXd[jj] = arrayDegreeX[jj].getValueDegree();
		}
		// There are four slots so that index 3 can repeat point 0 and close the triangle for the
		// polylines, the KML and the drawing.
		coordXTriangle = new double[4];
		coordYTriangle = new double[4];
		for (jj = 0; jj < 3; jj++) {
			if (!(BL2XY.calcXYDegree(arrayDegreeXd[jj], arrayDegreeYd[jj],
				ikei))) {
				ErrorLog.println(
					"ImagePhotoToOrtho0Action::processOpenCsv fail BL to XY");
				return null;
			}
			coordXTriangle[jj] = BL2XY.coordinateX;
			coordYTriangle[jj] = BL2XY.coordinateY;
			Chk.wrt("ImagePhotoToOrtho0Action::processOpenCsv "
				+ "ii=" + jj + " coordXTriangle=" + coordXTriangle[jj]);
			Chk.wrt("ImagePhotoToOrtho0Action::processOpenCsv "
				+ "ii=" + jj + " coordYTriangle=" + coordYTriangle[jj]);
		}
		//始点に戻して閉じる
		coordXTriangle[3] = coordXTriangle[0];
		coordYTriangle[3] = coordYTriangle[0];

		//各データを配列に保存
		ArrayList arrayList = new ArrayList();
		// From index 10 the file repeats four-row blocks: a row with the image file name in column
		// 0, then three rows with pixel X in column 1 and pixel Y in column 2, one per feature
		// point in order. Example: rows 10 to 13 are the first image and 14 to 17 the second.
		// Reading stops at the end, or at a null or empty file-name row.
		ii = 10;
		DataSet data;
		while (ii < numberOfLine) {
			strRow = csvData.getString(ii++);  //画像ファイル名
			if (strRow == null || strRow.length == 0) {
				break;
			}
			data = new DataSet();
			data.fileName = strRow[0];  //画像ファイル名
			for (jj = 0; jj < 3; jj++) {
				strRow = csvData.getString(ii++);  //画像にて座標
				data.pixelX[jj] = StringUtil.parseInt(strRow[1]);
				data.pixelY[jj] = StringUtil.parseInt(strRow[2]);
			}
			arrayList.add(data);
		}
		// No image block at all counts as failure, so process01 stops before any output is
		// written.
		if (arrayList.isEmpty()) {
			ErrorLog.println("ImagePhotoToOrtho0Action::processOpenCsv "
				+ "arrayList is empty");
			return null;
		}
		//ArrayList ⇒ 配列
		Object arrayObject[] = arrayList.toArray();
		DataSet arrayDataSet[] = new DataSet[arrayObject.length];
		System.arraycopy(arrayObject, 0, arrayDataSet, 0, arrayObject.length);

		return arrayDataSet;
	}

	/**
	 * 本処理 設定kmlなど
	 */
	private void processSaveKml() {
		String strSaveKml = imagePhotoToOrtho0Dialog.getSaveKml();
		// No KML path means no KML is written; a path without a kml or kmz extension gets .kml
		// appended.
		if (strSaveKml == null || strSaveKml.length() == 0) {
			return;
		}

		final int number2 = 2;
		//kmlライン
		File fileKml;
		if (!(StringUtil.isSameExtension(strSaveKml, "kml")
		 	|| StringUtil.isSameExtension(strSaveKml, "kmz"))) {
			strSaveKml += ".kml";
		}
		String[] text = new String[number2];
		Polyline2d[] polyline2d = new Polyline2d[number2];
		text[0] = "監視カメラの視線";
		// The camera line uses two points and the triangle four, the last closing it.
		polyline2d[0] = new Polyline2d(2, coordXCamera, coordYCamera);
		text[1] = "特徴点を結んだ３点";
		polyline2d[1] = new Polyline2d(4, coordXTriangle, coordYTriangle);

		fileKml = new File(strSaveKml);
		int iKei = imagePhotoToOrtho0Dialog.getCoordSystemNumber();
		KMLSaveUtil.saveKmlFile(
			text, polyline2d, iKei, fileKml, landReport);
	}

	/**
	 * 変換設定
	 */
	private class DataSet {

		/** ファイル名 */
		String fileName;

		/** 画像にて座標 */
		int[] pixelX = new int[3];
		/**
		 * Entry jj of pixelX and pixelY is the photo pixel matching feature point jj of
		 * coordXTriangle and coordYTriangle; process04 passes the three pairs to Geom2d.getMatrix
		 * in that order.
		 */
		int[] pixelY = new int[3];

	}

}
