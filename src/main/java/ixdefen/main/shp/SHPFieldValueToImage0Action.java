/*
 * Reads a polygon shapefile whose records are equal-sized rectangles and writes a PNG in which
 * each rectangle becomes one pixel, coloured from the string value of a chosen field, plus a world
 * file. processDialog, or processDialogForBatch, prepares the shared dialog instance, and
 * process00 then passes control through process01, process02, process03 and process10, each of
 * which reads its settings from that dialog. The dialog must therefore be created before process00
 * runs. hasLicense is set by the license check and later passed to ImageTrial before the image is
 * saved.
 */
package ixdefen.main.shp;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ixdefen.file.image.ImageTrial;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileColor;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * シェープファイルの属性指定フィールド値を画像の色で表現するアクション
 * フィールド値は文字列で入っている想定
 * ポリゴンを矩形とみなして処理する
 */
public class SHPFieldValueToImage0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private final static String MENU_NAME = "シェープのフィールド値の画像作成";

	/** PNGファイルの拡張子 */
	private static final String EXTENSION_PNG = "png";

	/** 大きさの比較の許容誤差 (10のマイナス8乗) */
	private static final double SMALL_VALUE = 0.00000001;

	/** 設定値の参照 */
	private SHPFieldValueToImage0Dialog shpFieldValueToImage0Dialog = null;	// ダイアログのインスタンス

	/**
	 * コンストラクター
	 * @param undoable
	 */
	public SHPFieldValueToImage0Action(boolean undoable, AppMediator appMediator) {
		super(MENU_NAME, undoable, appMediator);
	}

// Licenseが設定されていない場合について

	/**
	 * ライセンスのチェック
	 */
	private void processCheckLicense() {
		// hasLicense is only ever set to true here, so once a license is seen it stays set for
		// this action instance.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

// メイン処理

	/**
	 * ダイアログの表示
	 */
	@Override
	public boolean processDialog() {

		processCheckLicense();

		// Without a license the user may cancel; confirming continues with partly altered output.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します")) {
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame parentFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only once; later calls only re-run initialize,
		// so its window size and position are kept between runs.
		if (shpFieldValueToImage0Dialog == null) {
			shpFieldValueToImage0Dialog = new SHPFieldValueToImage0Dialog(menuName, className, null, appMediator);
			shpFieldValueToImage0Dialog.initialize();
			shpFieldValueToImage0Dialog.pack();
			shpFieldValueToImage0Dialog.setLocationToCenter(parentFrame);
		}
		else {
			shpFieldValueToImage0Dialog.initialize();
		}
		shpFieldValueToImage0Dialog.setVisible(true);

		// isOK is read after setVisible returns and decides whether process00 is allowed to run.
		if (!shpFieldValueToImage0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * バッチ処理
	 * @param xlsPath 設定ファイルのある場所
	 * @param reportable 書き出し処理クラス
	 */
	public void processDialogForBatch(File xlsPath, Reportable reportable) {

		// Unlike processDialog, no confirmation is asked and the dialog is never shown; settings
		// come from the file at xlsPath.
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame parentFrame = appMediator.getLandFrame();

		if (shpFieldValueToImage0Dialog == null) {
			shpFieldValueToImage0Dialog = new SHPFieldValueToImage0Dialog(MENU_NAME, className, xlsPath, appMediator);
			shpFieldValueToImage0Dialog.initialize();
			shpFieldValueToImage0Dialog.pack();
			shpFieldValueToImage0Dialog.setLocationToCenter(parentFrame);
		}
		else {
			// The settings source is switched to xlsPath before initialize, so the reused dialog
			// loads the new batch settings rather than the previous ones.
			shpFieldValueToImage0Dialog.updateIni(true, xlsPath);
			shpFieldValueToImage0Dialog.initialize();
		}
	}

	/**
	 * 処理1    ダイアログを使ってメイン処理
	 * @param checkInfo
	 * @param checkInfo2
	 * @param rect3d
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {
		// The result of the work is never passed back; failures appear only as warnings in the
		// report or dialogs.
		process01(checkInfo, checkInfo2, rect3d);
		return true;	// 強制的にtrueを返す
	}

	/**
	 * ライセンスのチェック ライセンスがなければ報告を書いて続行
	 * @param checkInfo
	 * @param checkInfo2
	 * @param rect3d
	 */
	private void process01(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {

		// A missing license only adds a warning; processing still goes on.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		// メイン処理02
		process02(checkInfo, checkInfo2, rect3d);
	}

	/**
	 * メイン処理02
	 * @param checkInfo
	 * @param checkInfo2
	 * @param rect3d
	 */
	private void process02(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {

		String searchFieldName = shpFieldValueToImage0Dialog.getFieldName();
		if (searchFieldName == null || searchFieldName.length() == 0) {
			appMediator.showWarningDialog("シェープファイルのフィールド名が指定されていません");
			return;
		}
		landReport.report(Reportable.REPORT, "フィールド名 = " + searchFieldName);

		// A false value selects folder mode, where every shapefile in the input folder is
		// converted into the output folder.
		if (!shpFieldValueToImage0Dialog.isFileOrFolderFile()) {	// フォルダ → フォルダ

			String folderPathSHP = shpFieldValueToImage0Dialog.getOpenShp();
			if (folderPathSHP == null || folderPathSHP.length() == 0) {
				return;
			}

			File folderSHP = new File(folderPathSHP);	// シェープファイルのあるフォルダ
			if (!folderSHP.exists()) {
				landReport.report(Reportable.WARNING, folderSHP.getAbsolutePath() + "がありません");
				return;
			}

			// SHPファイルのリストを作成
			File[] files = SHPUtil.listupShpFiles(folderSHP, landReport);
			// A null list stops the run; an empty array simply makes the loop below do nothing.
			if (files == null) {
				return;
			}

			String folderPathPng = shpFieldValueToImage0Dialog.getSavePng();
			if (folderPathPng == null || folderPathPng.length() == 0) {
				return;
			}

			File folderPng = new File(folderPathPng);	// 保存するPNGのあるフォルダ
			if (!folderPng.exists()) {
				landReport.report(Reportable.WARNING, folderPng.getAbsolutePath() + "がありません");
				return;
			}

			for (int index = 0 ; index < files.length ; index++) {
				// Progress text such as "2 / 5 roads.shp"; the PNG for that file is named
				// roads.png inside the output folder.
				measureString0 = (index + 1) + " / " + files.length + " " + files[index].getName();

				// 同名のPNGファイルがあれば上書きされる
				String bodyName = StringUtil.getBodyName(files[index].getName());
				File filePng = new File(folderPng, bodyName + "." + EXTENSION_PNG);	// 保存するPNGのパス
				process03(files[index], searchFieldName, filePng, checkInfo, checkInfo2, rect3d);
			}
		}
		else {	// ファイル → ファイル

			String filePathSHP = shpFieldValueToImage0Dialog.getOpenShp();
			if (filePathSHP == null || filePathSHP.length() == 0) {
				appMediator.showWarningDialog("入力のファイルが指定されていません");
				return;
			}

			File fileSHP = new File(filePathSHP);	// 入力SHPファイル
			if (!fileSHP.exists()) {
				appMediator.showWarningDialog("ファイル[" + filePathSHP + "]がありません");
				return;
			}
			else if (!fileSHP.isFile()) {
				appMediator.showWarningDialog("ファイル[" + filePathSHP + "]はファイルではありません");
				return;
			}

			String filePathPng = shpFieldValueToImage0Dialog.getSavePng();
			if (filePathPng == null || filePathPng.length() == 0) {
				return;
			}

			// 拡張子がなければ付加する
			if (!StringUtil.isSameExtension(filePathPng, EXTENSION_PNG)) {
				// For example "out" becomes "out.png", so ImageIO later gets "png" as the format
				// taken from the extension.
				filePathPng += "." + EXTENSION_PNG;
			}

			File filePng = new File(filePathPng);
			measureString0 = fileSHP.getName();
			process03(fileSHP, searchFieldName, filePng, checkInfo, checkInfo2, rect3d);
		}
	}

	/**
	 * メイン処理03
	 * @param inFile 入力SHPファイル
	 * @param fieldName 設定フィールド名
	 * @param outFile 保存PNGファイル
	 * @param checkInfo
	 * @param checkInfo2
	 * @param rect3d
	 */
	private void process03(File inFile, String fieldName, File outFile, CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {

		// SHPファイルの読み込み
		SHPData shpData = SHPReadAction.readShpFile(inFile, appMediator);
		// A file that cannot be read stops only this file; in folder mode the loop moves on to the
		// next one.
		if (shpData == null) {
			return;
		}

		if (!shpData.hasFieldName(fieldName)) {
			landReport.report(Reportable.WARNING,
					inFile.getAbsolutePath() +
					"　フィールド「" + fieldName + "」がありません");
			return;
		}

		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		if (shpRecords == null) {
			landReport.report(Reportable.WARNING, inFile.getAbsolutePath() + "　レコードがありません");
			return;
		}
		landReport.report(Reportable.REPORT, "レコード数 = " + Fmt.insertComma(shpRecords.length));

		// Only the rectangle pattern is handled; any other setting logs an error and writes
		// nothing.
		if (shpFieldValueToImage0Dialog.isPatternRectangle()) {
			process10(shpData, shpRecords, fieldName, outFile);
		}
		else {
			ErrorLog.println("SHPFieldValueToImage0Action::process03 unknown pattern");
		}
	}

// ポリゴンの長方形処理

	/**
	 * ポリゴンを長方形とみなして、画像ファイルを出力します
	 * @param shpData
	 * @param shpRecords
	 * @param fieldName フィールド名
	 * @param outFile
	 */
	public void process10(
			SHPData shpData, SHPRecord[] shpRecords, String fieldName, File outFile) {

		// Non-polygon shapefiles are rejected before any record is examined.
		if (!shpData.isPolygon()) {
			landReport.report(Reportable.WARNING,
					shpData.getFullName() + " " + "ポリゴンのシェープファイルではありません");
			return;
		}

		double sizeX0 = 0.0;	// レコードの1つ目の幅
		double sizeY0 = 0.0;	// レコードの1つ目の高さ
		Rect2d rect2dWhole = new Rect2d();	// 全レコードを含む長方形

		// すべてのレコードが同じ大きさ前提
		for (int ii = 0 ; ii < shpRecords.length ; ii++) {
			// This first pass only validates: any record without exactly one live polygon of five
			// points, or with a different size, aborts the whole file with no image.
			SHPElem[] shpElems = shpRecords[ii].getShpElemsAlive();
			if (shpElems == null || shpElems.length == 0) {
				landReport.report(Reportable.WARNING,
						shpData.getFullName() + " " +
						Fmt.insertComma(ii + 1) + "番目のレコードにポリゴンがありません");
				return;
			}
			else if (shpElems.length != 1) {
				landReport.report(Reportable.WARNING,
						shpData.getFullName() + " " +
						Fmt.insertComma(ii + 1) + "番目のレコードにポリゴン数=" + shpElems.length + "です");
				return;
			}

			SHPPolyline shpElem = (SHPPolyline) shpElems[0];

			int count = shpElem.getCount();
			// Five points means a closed ring with four corners. Only the bounding box is used
			// afterwards, so the corners themselves are not checked.
			if (count != 5) {	// 4角形の始点と終点が同じ
				landReport.report(Reportable.WARNING,
						shpData.getFullName() + " " +
						Fmt.insertComma(ii + 1) + "番目のレコードにポリゴンの頂点数=" + count + "です");
				return;
			}

			Rect2d rect2d = shpElem.getRectangle();

			// The first record's width and height become the cell size; for example 10.0 by 10.0,
			// with every later record required to match within 1e-8.
			if (ii == 0) {
				sizeX0 = rect2d.maxX - rect2d.minX;
				sizeY0 = rect2d.maxY - rect2d.minY;
			}
			else {
				double sizeX = rect2d.maxX - rect2d.minX;
				double sizeY = rect2d.maxY - rect2d.minY;

				if (Math.abs(sizeX - sizeX0) > SMALL_VALUE) {
					landReport.report(Reportable.WARNING,
							shpData.getFullName() + " " +
							Fmt.insertComma(ii + 1) + "番目のレコードにポリゴンの幅が、最初のレコードと異なります");
					return;
				}
				else if (Math.abs(sizeY - sizeY0) > SMALL_VALUE) {
					landReport.report(Reportable.WARNING,
							shpData.getFullName() + " " +
							Fmt.insertComma(ii + 1) + "番目のレコードにポリゴンの高さが、最初のレコードと異なります");
					return;
				}
			}

			// rect2dWhole grows to the bounding box of all records and is later used as the extent
			// of the world file.
			rect2dWhole.expand(rect2d);	// 範囲を拡げる
		}

		Chk.wrt("SHPFieldValueToImage0Action::process10 sizeX0 = " + sizeX0);
		Chk.wrt("SHPFieldValueToImage0Action::process10 sizeY0 = " + sizeY0);
		Chk.wrt("SHPFieldValueToImage0Action::process10 rect2dWhole = " + rect2dWhole);

	// ファイルの範囲のメッセージ

		landReport.report(Reportable.REPORT, shpData.getFullName());
		landReport.report(Reportable.REPORT, "　長方形の幅 = " + sizeX0);
		landReport.report(Reportable.REPORT, "　長方形の高さ = " + sizeY0);
		landReport.report(Reportable.REPORT, "　範囲　東西 " + Fmt.fmt(rect2dWhole.minX, 5) + " , " +
													   		Fmt.fmt(rect2dWhole.maxX, 5) + "　幅　" +
													   		Fmt.fmt(rect2dWhole.maxX - rect2dWhole.minX, 5));
		landReport.report(Reportable.REPORT, "　範囲　南北 " + Fmt.fmt(rect2dWhole.minY, 5) + " , " +
													   		Fmt.fmt(rect2dWhole.maxY, 5) + "　高　" +
													   		Fmt.fmt(rect2dWhole.maxY - rect2dWhole.minY, 5));
		// 空間参照
		boolean bBL = DecimalLatitudeAndLongitude.mayBeBl
				(rect2dWhole.minX, rect2dWhole.minY, rect2dWhole.maxX, rect2dWhole.maxY);
		// bBL chooses below between a latitude/longitude grid and a plane-coordinate grid.
		landReport.report(Reportable.REPORT, "　 " +
				shpData.getFileName() + " " +
				"XY座標は" + (bBL ? "十進緯度経度" : "平面直角座標系") );

		appMediator.showReportLastRow();

	// 画像の大きさ

		int imageSizeX = (int) ((rect2dWhole.maxX - rect2dWhole.minX + SMALL_VALUE) / sizeX0);
		// For example an extent width of 99.99999999 with cell 10.0 would truncate to 9, but
		// adding SMALL_VALUE gives 10.000000000999 and so 10 pixels.
		int imageSizeY = (int) ((rect2dWhole.maxY - rect2dWhole.minY + SMALL_VALUE) / sizeY0);
		Chk.wrt("SHPFieldValueToImage0Action::process10 imageSizeX = " + imageSizeX);
		Chk.wrt("SHPFieldValueToImage0Action::process10 imageSizeY = " + imageSizeY);

		landReport.report(Reportable.REPORT, "　保存するJPEGの幅 = " + imageSizeX);
		landReport.report(Reportable.REPORT, "　保存するJPEGの高 = " + imageSizeY);

		// Shrinking the extent by half a cell makes the grid bounds the centres of the edge cells;
		// for example minX 0 with cell 10 gives a first centre at 5.
		Rect2d rect2d = new Rect2d(
				rect2dWhole.minX + sizeX0 / 2.0,
				rect2dWhole.minY + sizeY0 / 2.0,
				rect2dWhole.maxX - sizeX0 / 2.0,
				rect2dWhole.maxY - sizeY0 / 2.0);

	// 全レコードをグリッドに貼り付け

		RectGridXY rectGridXY = null;
		RectGridBL rectGridBL = null;

		// The XY grid takes X before Y, while the BL grid takes latitude (Y) before longitude (X),
		// so the argument order is swapped between the two.
		if (!bBL) {
			rectGridXY = new RectGridXY(
					rect2d.minX, rect2d.minY,
					rect2d.maxX, rect2d.maxY,
					sizeX0, sizeY0,
					true);
		}
		else {
			rectGridBL = new RectGridBL(
					rect2d.minY, rect2d.minX,
					rect2d.maxY, rect2d.maxX,
					sizeY0, sizeX0);	// ★sizeDLat, sizeDLon
		}

		for (int recordIndex = 0 ; recordIndex < shpRecords.length ; recordIndex++) {

			SHPElem[] shpElems = shpRecords[recordIndex].getShpElemsAlive();
			// No checks are needed here because the first pass already proved that every record
			// has exactly one polygon.
			SHPPolyline shpPolyline = (SHPPolyline) shpElems[0];

			// ★ポリゴンのパーツ数考慮せず、外接長方形の中心点を取得する仕様
			Rect2d rect2dFloat = shpPolyline.getRectangle();

			// The rectangle's centre picks the grid cell, so small coordinate noise does not shift
			// a record into a neighbouring cell.
			double floatX = (rect2dFloat.minX + rect2dFloat.maxX) / 2.0;
			double floatY = (rect2dFloat.minY + rect2dFloat.maxY) / 2.0;

	// 属性情報取得

			// 属性をフィールド名で取得
			String attribute = shpRecords[recordIndex].getAttributeString(fieldName);

			// Records with an empty value leave their cell unset, and that pixel stays white.
			if (attribute == null || attribute.length() <= 0) {
				continue;
			}
			if (rectGridXY != null) {
				rectGridXY.setAttribute(rectGridXY.getIndexX(floatX), rectGridXY.getIndexY(floatY), attribute);
			}
			else {
				rectGridBL.setAttribute(rectGridBL.getIndexB(floatY), rectGridBL.getIndexL(floatX), attribute);
			}
		}

	// 画像ファイルを出力する

		if (outFile != null) {
			// BufferedImageのコンストラクタ
		    BufferedImage image = new BufferedImage(imageSizeX, imageSizeY, BufferedImage.TYPE_INT_RGB);

		    // Every pixel starts white so cells without a value or without a colour stay white.
		    int rgbWhite = Color.WHITE.getRGB();
		    for (int jj = 0 ; jj < imageSizeY ; jj++) {
		    	for (int ii = 0 ; ii < imageSizeX ; ii++) {
				    image.setRGB(ii, jj, rgbWhite);
		    	}
		    }

		    // Image rows run top-down, so image row 0 reads the last grid row and grid row 0 ends
		    // up in the bottom image row.
		    for (int jj = 0 ; jj < imageSizeY ; jj++) {
		    	for (int ii = 0 ; ii < imageSizeX ; ii++) {

		    		String attribute = null;
		    		if (rectGridXY != null) {
		    			attribute = rectGridXY.getAttribute(ii, imageSizeY - jj - 1);
		    		}
		    		else {
		    			// The BL grid is indexed row first, then column, matching its
		    			// latitude-first construction.
		    			attribute = rectGridBL.getAttribute(imageSizeY - jj - 1, ii);
		    		}
		    		if (attribute == null || attribute.length() == 0) {
		    			continue;
		    		}

		    		// A value for which FileColor returns no colour is skipped and leaves the
		    		// pixel white.
		    		Color color = FileColor.decideColor(attribute);
		    		if (color == null) {
				    	continue;
				    }
				    image.setRGB(ii, jj, color.getRGB());
		    	}
		    }

			try {
				// The image format is taken from the output extension; both modes produce a ".png"
				// name.
				String type = StringUtil.getExtension(outFile.getName());

				// hasLicense is handed to ImageTrial before the image is written, so its effect is
				// saved in the file.
				ImageTrial.drawStringTrial(image, hasLicense);
				ImageIO.write(image, type, outFile);
				landReport.reportSave(outFile, null);

				// The world file is written after the image, using the full extent and the pixel
				// counts computed above.
				TFWDataUtil.writeWorldFile(outFile, rect2dWhole, imageSizeX, imageSizeY, landReport);
			} catch (IOException e) {
				// If writing fails, the stack trace is printed and the world file is not written.
				e.printStackTrace();
				return;
			}
		}

		Chk.wrt("SHPFieldValueToImage0Action::process10 end");
	}
}
