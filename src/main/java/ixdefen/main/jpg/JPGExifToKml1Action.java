/*
 * Reads EXIF GPS position, altitude, image direction and lens data from one JPEG, or from every
 * JPEG in a folder, and turns each image into map and picture outputs. Per image it can write a
 * KML with the camera point, a horizontal line of sight, field-of-view edges and a fan of
 * depression-angle segments. It can also write a PNG with guide lines drawn on it and a JPEG copy
 * that keeps the original EXIF, and after all images it can write two CSV files built from every
 * EXIF record read. processDialog or processDialogForBatch must build the dialog first. process00
 * then runs process01, process02, process03, process04 and processSavePng in turn, each reading
 * its settings from that same dialog field.
 */
package ixdefen.main.jpg;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import ixdefen.file.exif.ExifAngleUtil;
import ixdefen.file.exif.ExifReadInfo;
import ixdefen.file.exif.ExifReadInfoUtil;
import ixdefen.file.exif.ExifUpdateUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.OpticalAxisUtil;
import ixdefen.geometry.Polyline3d;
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

import org.jogamp.vecmath.Point3d;

/**
 * Relies on inherited state: hasLicense, landReport, menuName, appMediator, the measure progress
 * and cancel fields, and consecutiveChecked.
 */
public class JPGExifToKml1Action extends WelraTroAction {
	/** Version Id */
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME_0 = "JPEGのEXIF情報からKML(航空機からの斜め写真)";
	public static final String MENU_NAME_1 = "俯角推定";

	/**
	 * Created lazily by either dialog method and reused on later runs. All process steps read
	 * their settings from it, so it must exist before process00 is called.
	 */
	private JPGExifToKml1Dialog jpgExifToKml1Dialog;

	/**
	 * 16776960 is 0xFFFF00, which is full red and green with no blue. setRGB writes it for the
	 * angle guide columns in the PNG.
	 */
	private final static int COLOR_YELLOW = 16776960;

	// ------------------------------------------------------------------
	public JPGExifToKml1Action(String menuName, boolean isPrereleaseVersion, AppMediator appMediator) {
		super(menuName, isPrereleaseVersion, appMediator);
	}

	// ------------------------------------------------------------------
	private void processCheckLicense() {
		// Only ever sets hasLicense to true; nothing here resets it to false.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	// ------------------------------------------------------------------
	@Override
	public boolean processDialog() {
		// A declined confirmation ends the action before the dialog is built or shown.
		processCheckLicense();
		if (!hasLicense) {
			// ライセンス設定前は、一部のデータを改変します
			if (!appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、一部のデータを改変します")) {
				return false;
			}
		}
		// --------------------------------------------------------------------------
		final String actionString = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();
		// --------------------------------------------------------------------------
		if (jpgExifToKml1Dialog == null) {
			// The interactive path passes no start file; the batch path below passes one. On
			// reuse, initialize() resets the fields but keeps the dialog's size and position.
			jpgExifToKml1Dialog = new JPGExifToKml1Dialog(menuName, actionString, null, appMediator);
			jpgExifToKml1Dialog.initialize();
			jpgExifToKml1Dialog.pack();
			jpgExifToKml1Dialog.setLocationToCenter(landFrame);
		} else {
			// フィールドを初期化
			jpgExifToKml1Dialog.initialize();
		}
		// --------------------------------------------------------------------------
		jpgExifToKml1Dialog.setVisible(true);
		// --------------------------------------------------------------------------
		if (!jpgExifToKml1Dialog.isOK()) {
			// Cancelling or closing the dialog makes the caller skip process00.
			return false;
		}
		return true;
	}

	// ------------------------------------------------------------------
	public void processDialogForBatch(final File file, final Reportable reportable) {
		// Prepares the dialog with the given file but never shows it, so a later process00 runs on
		// the initialized field values.
		processCheckLicense();
		final String actionString = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();
		// --------------------------------------------------------------------------
		if (jpgExifToKml1Dialog == null) {
			// On reuse, updateIni is called with the new file before initialize, so the reset
			// fields pick up that file.
			jpgExifToKml1Dialog = new JPGExifToKml1Dialog(menuName, actionString, file, appMediator);
			jpgExifToKml1Dialog.initialize();
			jpgExifToKml1Dialog.pack();
			jpgExifToKml1Dialog.setLocationToCenter(landFrame);
		} else {
			// 起動ファイル名を更新
			jpgExifToKml1Dialog.updateIni(true, file);
			// フィールドを初期化
			jpgExifToKml1Dialog.initialize();
		}
	}

	// ------------------------------------------------------------------
	@Override
	public boolean process00(final CheckInfo checkInfo, final CheckInfo checkInfoBitmap, final Rect3d limitRect) {
		// Always reports success; problems found later only produce warnings in landReport.
		process01(checkInfo, checkInfoBitmap, limitRect);
		return true;
	}

	// ------------------------------------------------------------------
	private void process01(final CheckInfo checkInfo, final CheckInfo checkInfoBitmap, final Rect3d limitRect) {
		// Without a license the run still continues; only a warning is added here.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process02(checkInfo, checkInfoBitmap, limitRect);
	}

	// ------------------------------------------------------------------
	private void process02(final CheckInfo checkInfo, final CheckInfo checkInfoBitmap, final Rect3d limitRect) {
		// --------------------------------------------------------------------------
		final double segmentLength;
		final int coordSystemNumber;
		// --------------------------------------------------------------------------
		segmentLength = jpgExifToKml1Dialog.getSegmentLength();
		// Reads these two values only to report them. process04 reads them from the dialog again
		// for each image.
		landReport.report(Reportable.REPORT, "カメラの方向を示す線分などの長さ（メートル） = " + segmentLength);
		// --------------------------------------------------------------------------
		coordSystemNumber = jpgExifToKml1Dialog.getCoordSystemNumber();
		landReport.report(Reportable.REPORT, "平面直角座標系 = " + coordSystemNumber);
		// --------------------------------------------------------------------------
		process03(checkInfo, checkInfoBitmap, limitRect);
	}

	// ------------------------------------------------------------------
	private void process03(CheckInfo checkInfo, CheckInfo checkInfoBitmap, Rect3d limitRect) {
		// Validates every output setting before any JPEG is read. The first invalid setting stops
		// the whole run with a warning, so nothing is written.
		File fileKmlCamera = null;
		String kmlPointOutput = jpgExifToKml1Dialog.getSaveKmlPoint();
		// A null or empty path leaves fileKmlCamera null, which turns off the per-image camera KML
		// without an error. A non-empty path must be an existing directory.
		if (kmlPointOutput != null && kmlPointOutput.length() > 0) {
			fileKmlCamera = new File(kmlPointOutput);
			if (!fileKmlCamera.exists()) {
				landReport.report(Reportable.WARNING, fileKmlCamera.getAbsolutePath() + " KMLの出力フォルダありません");
				return;
			}
			if (!fileKmlCamera.isDirectory()) {
				landReport.report(Reportable.WARNING, fileKmlCamera.getAbsolutePath() + " フォルダではありません");
				return;
			}
		}
		// --------------------------------------------------------------------------
		File fileExifCsvOut = null;
		if (jpgExifToKml1Dialog.isSaveCsv()) {
			String saveCsv = jpgExifToKml1Dialog.getSaveCsv();
			if (saveCsv == null || saveCsv.length() == 0) {
				landReport.report(Reportable.WARNING, "CSV出力ファイルが指定されていません");
				return;
			}
			// A missing extension is appended, so "result" becomes "result.csv". A name that
			// already ends in csv is kept as it is.
			if (!StringUtil.isSameExtension(saveCsv, "csv")) {
				saveCsv = saveCsv + ".csv";
			}
			fileExifCsvOut = new File(saveCsv);
		}
		// --------------------------------------------------------------------------
		File fileFolderPng = null;
		if (jpgExifToKml1Dialog.isSavePng()) {
			String pngOutput = jpgExifToKml1Dialog.getSavePng();
			if (pngOutput == null || pngOutput.length() == 0) {
				landReport.report(Reportable.WARNING, "PNG出力フォルダが指定されていません");
				return;
			}
			fileFolderPng = new File(pngOutput);
			// Only existence is tested for the PNG folder; it is not checked to be a directory.
			if (!fileFolderPng.exists()) {
				landReport.report(Reportable.WARNING, pngOutput + " PNG出力フォルダがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "PNG出力フォルダ " + fileFolderPng.getAbsolutePath());
		}
		// --------------------------------------------------------------------------
		File fileFolderExifJpg = null;
		if (jpgExifToKml1Dialog.isSaveJpg()) {
			// JPEG export is honored only when PNG export is on, because the JPEG is encoded from
			// the annotated PNG image. With PNG off, fileFolderExifJpg stays null even if JPEG is
			// selected, and no warning is given.
			if (fileFolderPng != null) {
				String jpgOutput = jpgExifToKml1Dialog.getSaveJpg();
				if (jpgOutput == null || jpgOutput.length() == 0) {
					landReport.report(Reportable.WARNING, "JPG出力フォルダが指定されていません");
					return;
				}
				fileFolderExifJpg = new File(jpgOutput);
				if (!fileFolderExifJpg.exists()) {
					landReport.report(Reportable.WARNING, jpgOutput + " JPG出力フォルダがありません");
					return;
				}
				landReport.report(Reportable.REPORT, "JPG出力フォルダ " + fileFolderExifJpg.getAbsolutePath());
			}
		}
		// --------------------------------------------------------------------------
		File fileFolderKml = null;
		if (jpgExifToKml1Dialog.isSaveKml()) {
			String saveKml = jpgExifToKml1Dialog.getSaveKml();
			if (saveKml == null || saveKml.length() == 0) {
				landReport.report(Reportable.WARNING, "KML出力フォルダが指定されていません");
				return;
			}
			fileFolderKml = new File(saveKml);
			if (!fileFolderKml.exists()) {
				landReport.report(Reportable.WARNING, saveKml + " KML出力フォルダがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "KML出力フォルダ " + fileFolderKml.getAbsolutePath());
		}
		// --------------------------------------------------------------------------
		// 編集用CSV出力ファイル
		File fileCsvForEdit = null;
		if (jpgExifToKml1Dialog.isSaveCsvForEdit()) {
			String saveCsv = jpgExifToKml1Dialog.getSaveCsvForEdit();
			if (saveCsv == null || saveCsv.length() == 0) {
				landReport.report(Reportable.WARNING, "CSV出力ファイルが指定されていません");
				return;
			}
			if (!StringUtil.isSameExtension(saveCsv, "csv")) {
				saveCsv = saveCsv + ".csv";
			}
			fileCsvForEdit = new File(saveCsv);
		}
		// --------------------------------------------------------------------------
		final ArrayList<ExifReadInfo> arrayListExifReadInfo = new ArrayList<>();
		// --------------------------------------------------------------------------
		if (!jpgExifToKml1Dialog.isFileOrFolderFile()) { // フォルダの場合
			String jpgFolder = jpgExifToKml1Dialog.getOpenJpg();
			if (jpgFolder == null || jpgFolder.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			final File fileFolder = new File(jpgFolder);
			if (!fileFolder.exists()) {
				landReport.report(Reportable.WARNING, jpgFolder + " フォルダがありません");
				return;
			}
			if (!fileFolder.isDirectory()) {
				landReport.report(Reportable.WARNING, jpgFolder + " フォルダではありません");
				return;
			}
			// A null result means no JPEG files were found and ends the run. Otherwise each file
			// is handled in array order.
			final File[] filesJPG = JPGFileUtil.listupJpgFiles(fileFolder, landReport);
			if (filesJPG == null) {
				landReport.report(Reportable.WARNING, jpgFolder + " フォルダにJPGファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "JPG入力フォルダ " + fileFolder.getAbsolutePath());
			// --------------------------------------------------------------------------
			measureCountAll = filesJPG.length;
			// --------------------------------------------------------------------------
			for (int i = 0; i < filesJPG.length; i++) {
				// These fields drive the progress display. i is 0-based while the label is
				// 1-based, for example "3 / 10 a.jpg" when i is 2.
				measureCountCurrent = i;
				measureString0 = (i + 1) + " / " + filesJPG.length + " " + filesJPG[i].getName();
				// --------------------------------------------------------------------------
				final ExifReadInfo exifReadInfo = ExifReadInfoUtil.readJpgFile0(filesJPG[i], landReport);
				arrayListExifReadInfo.add(exifReadInfo);
				// --------------------------------------------------------------------------
				if (fileKmlCamera != null || fileFolderPng != null || fileFolderKml != null) {
					// Runs the per-image work only when camera KML, PNG or KML folder output is
					// set. JPEG export cannot be on without PNG, so it needs no separate test.
					process04(filesJPG[i], exifReadInfo, fileKmlCamera, fileFolderPng, fileFolderExifJpg, fileFolderKml,
							checkInfo, checkInfoBitmap);
				}
				// --------------------------------------------------------------------------
				if (measureCanceled) {
					// Cancellation is checked only after a file has been fully processed, so the
					// current file always finishes.
					break;
				}
				// --------------------------------------------------------------------------
				appMediator.showReportLastRow();
			}
		} else { // ファイルの場合
			String jpgFile = jpgExifToKml1Dialog.getOpenJpg();
			if (jpgFile == null || jpgFile.length() == 0) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}
			File fileJpgIn = new File(jpgFile);
			if (!fileJpgIn.exists()) {
				landReport.report(Reportable.WARNING, jpgFile + " ファイルがありません");
				return;
			}
			if (!fileJpgIn.isFile()) {
				landReport.report(Reportable.WARNING, jpgFile + " ファイルではありません");
				return;
			}
			// --------------------------------------------------------------------------
			final ExifReadInfo exifReadInfo = ExifReadInfoUtil.readJpgFile0(fileJpgIn, landReport);
			arrayListExifReadInfo.add(exifReadInfo);
			// --------------------------------------------------------------------------
			if (fileKmlCamera != null || fileFolderPng != null || fileFolderKml != null) {
				// As in folder mode, this runs when camera KML, PNG or KML folder output is set.
				process04(fileJpgIn, exifReadInfo, fileKmlCamera, fileFolderPng, fileFolderExifJpg, fileFolderKml,
						checkInfo, checkInfoBitmap);
			}
		}
		// A cancelled run returns before the CSV step, so neither CSV is written from a partial
		// list.
		if (measureCanceled) {
			return;
		}
		// --------------------------------------------------------------------------
		if (!arrayListExifReadInfo.isEmpty()) {
			// --------------------------------------------------------------------------
			final Object[] objectArray = arrayListExifReadInfo.toArray();
			// --------------------------------------------------------------------------
			final ExifReadInfo[] exifReadInfoArray = new ExifReadInfo[objectArray.length];
			// Copies the generic toArray result into a typed array, because both CSV writers take
			// ExifReadInfo[].
			System.arraycopy(objectArray, 0, exifReadInfoArray, 0, objectArray.length);
			// --------------------------------------------------------------------------
			if (fileExifCsvOut != null) {
				measureString0 = "保存 " + fileExifCsvOut.getName();
				// Passes this action along with the records; the progress label set just above
				// names the file being saved.
				ExifReadInfoUtil.saveToCsvFile(exifReadInfoArray, false, fileExifCsvOut, this, landReport);
			}
			// --------------------------------------------------------------------------
			if (fileCsvForEdit != null) {
				measureString0 = "保存 " + fileCsvForEdit.getName();
				// Written from the same records as the EXIF CSV. They may include image sizes that
				// process04 filled in from the decoded bitmap.
				ExifAngleUtil.saveCsvFile(exifReadInfoArray, fileCsvForEdit, landReport);
			}
		}
	}

	// ------------------------------------------------------------------
	private void process04(final File fileJpgIn, final ExifReadInfo exifReadInfo, final File fileKmlCamera,
			final File fileFolderPng, final File fileFolderExifJpg, final File fileFolderKml, final CheckInfo checkInfo,
			final CheckInfo checkInfoBitmap) {
		// These values are re-read from the dialog for each image. Each failed check below returns
		// with a warning, so an image lacking latitude, longitude, altitude or direction gets no
		// KML, PNG or JPEG.
		final double segmentLength = jpgExifToKml1Dialog.getSegmentLength();
		final int coordSystemNumber = jpgExifToKml1Dialog.getCoordSystemNumber();
		// --------------------------------------------------------------------------
		if (!exifReadInfo.isGpsLatitudeValid()) {
			landReport.report(Reportable.WARNING, fileJpgIn.getAbsolutePath() + " 緯度の情報がありません");
			return;
		}
		if (!exifReadInfo.isGpsLongitudeValid()) {
			landReport.report(Reportable.WARNING, fileJpgIn.getAbsolutePath() + " 経度の情報がありません");
			return;
		}
		if (!exifReadInfo.isGpsAltitudeValid()) {
			landReport.report(Reportable.WARNING, fileJpgIn.getAbsolutePath() + " 高度の情報がありません");
			return;
		}
		if (!exifReadInfo.isGPSImgDirectionValid()) {
			landReport.report(Reportable.WARNING, fileJpgIn.getAbsolutePath() + " 方位の情報がありません");
			return;
		}
		// --------------------------------------------------------------------------
		final double gpsLatitude = exifReadInfo.getGpsLatitude();
		// Longitude is passed before latitude, both in degrees, with the plane coordinate system
		// number. A false result is only logged and the image is skipped without a report entry.
		if (!BL2XY.calcXYDegree(exifReadInfo.getGpsLongitude(), gpsLatitude, coordSystemNumber)) {
			ErrorLog.println("JPGExifToKml1Action::process04 cannot get x y");
			return;
		}
		// --------------------------------------------------------------------------
		final double x = BL2XY.coordinateX;
		final double y = BL2XY.coordinateY;
		// --------------------------------------------------------------------------
		final double z = exifReadInfo.getGpsAltitude();
		// --------------------------------------------------------------------------
		BufferedImage bufferedImage = ImageUtil.readImageFile(fileJpgIn, landReport);
		if (bufferedImage == null) {
			landReport.report(Reportable.WARNING, fileJpgIn.getAbsolutePath() + " 画像としてリードできません");
			return;
		}
		// --------------------------------------------------------------------------
		final int bitmapWidth = bufferedImage.getWidth();
		final int bitmapHeight = bufferedImage.getHeight();
		// --------------------------------------------------------------------------
		final boolean validExifImageWidth = exifReadInfo.isExifImageWidthValid();
		final boolean validExifImageLength = exifReadInfo.isExifImageLengthValid();
		// --------------------------------------------------------------------------
		if (!validExifImageWidth || !validExifImageLength) {
			// Missing EXIF dimensions are written into exifReadInfo itself. The same object is in
			// the list built by process03, so the CSV rows see the decoded size too.
			if (!validExifImageWidth) {
				landReport.report(Reportable.WARNING,
						fileJpgIn.getAbsolutePath() + " 画像の幅 ExifImageWidth が記録されていません");
				landReport.report(Reportable.WARNING,
						fileJpgIn.getAbsolutePath() + "  画像の幅 " + bitmapWidth + " を ExifImageWidth とします");
				exifReadInfo.setExifImageWidth(bitmapWidth);
			}
			if (!validExifImageLength) {
				landReport.report(Reportable.WARNING,
						fileJpgIn.getAbsolutePath() + " 画像の高さ ExifImageLength が記録されていません");
				landReport.report(Reportable.WARNING,
						fileJpgIn.getAbsolutePath() + "  画像の高さ " + bitmapHeight + " を ExifImageLength とします");
				exifReadInfo.setExifImageLength(bitmapHeight);
			}
		}
		// --------------------------------------------------------------------------
		double filmW = exifReadInfo.getFilmW_mm();
		if (filmW <= 0d) {
			landReport.report(Reportable.WARNING, fileJpgIn.getAbsolutePath() + " 幅の情報が取得できません");
			return;
		}
		Chk.wrt("JPGExifToKml1Action::process04 filmW = " + filmW);
		// --------------------------------------------------------------------------
		double filmH = exifReadInfo.getFilmH_mm();
		if (filmH <= 0d) {
			landReport.report(Reportable.WARNING, fileJpgIn.getAbsolutePath() + " 高さの情報が取得できません");
			return;
		}
		Chk.wrt("JPGExifToKml1Action::process04 filmH = " + filmH);
		// --------------------------------------------------------------------------
		if (exifReadInfo.isFocalLengthValid() == false) {
			landReport.report(Reportable.WARNING, fileJpgIn.getAbsolutePath() + " 焦点距離 focalLength の情報がありません");
			return;
		}
		// --------------------------------------------------------------------------
		if (exifReadInfo.isFocalPlaneXResolutionValid() == false
				&& exifReadInfo.isFocalLength35mmFormatValid() == false) {
			// Focal length is required, plus either the focal plane X resolution or the 35 mm
			// equivalent. An image missing both is skipped.
			landReport.report(Reportable.WARNING,
					fileJpgIn.getAbsolutePath() + " 35mm判換算焦点距離 focalLength35mmFormat の情報がありません");
			return;
		}
		// --------------------------------------------------------------------------
		// 方向 0度は北
		double gpsImgDirection_survey = exifReadInfo.getGpsImgDirection();
		Chk.wrt("JPGExifToKml1Action::process04 gpsImgDirection_survey = " + gpsImgDirection_survey);
		// --------------------------------------------------------------------------
		// 方向 0度は東
		double gpsImgDirection_math = Geom1d.degreeFromSurveyToMath(gpsImgDirection_survey);
		// The converted math angle is used with cos for x and sin for y in every segment below.
		Chk.wrt("JPGExifToKml1Action::process04 gpsImgDirection_math = " + gpsImgDirection_math);
		// --------------------------------------------------------------------------
		if (fileKmlCamera != null) {
			// KMLファイルの作成
			ExifReadInfoUtil.saveKmlCamera(exifReadInfo, new File(fileKmlCamera,
					StringUtil.getBodyName(fileJpgIn.getName()) + ".kml"),
					landReport);
		}
		// --------------------------------------------------------------------------
		// KMLクラスの作成
		Kml kml = new Kml();
		// Each image gets its own Kml and Folder; every placemark below is added to this folder.
		Folder folder = kml.createAndSetFolder();
		// --------------------------------------------------------------------------
		Point3d point3d = new Point3d(x, y, z);
		// The camera placemark sits at the projected x, y and the GPS altitude, named after the
		// file's base name.
		KMLSaveUtil.addPlacemarkPointToFolderDefault(StringUtil.getBodyName(fileJpgIn.getName()), true, point3d, true,
				coordSystemNumber, folder);
		// --------------------------------------------------------------------------
		Polyline3d polylineOpticalAxis = new Polyline3d(2);
		polylineOpticalAxis.add(x, y, z);
		// --------------------------------------------------------------------------
		double gpsImgDirection_mathRadian = Math.toRadians(gpsImgDirection_math);
		// The end point lies segmentLength metres away along the math angle at the same altitude.
		// With angle 0 and length 100 it is (x+100, y, z); with angle 90 it is (x, y+100, z).
		polylineOpticalAxis.add(x + segmentLength * Math.cos(gpsImgDirection_mathRadian),
				y + segmentLength * Math.sin(gpsImgDirection_mathRadian), z);
		// --------------------------------------------------------------------------
		KMLSaveUtil.addPlacemarkPolylineToFolder("line of sight 2D", true, polylineOpticalAxis, false, coordSystemNumber,
				folder);
		// --------------------------------------------------------------------------
		double angleOfViewDegree_focalPlane = 0d;
		// --------------------------------------------------------------------------
		// 水平視野角（等脚台形において、上辺を除いた2辺が作る角）
		double angleOfViewHorizontal_radian = exifReadInfo.getAngleOfViewHorizontal_focalPlane();
		// The focal-plane angle is tried first; a value of zero or less falls back to the 35 mm
		// angle. If both are zero or less, no edges are drawn and angleOfViewDegree_focalPlane
		// stays 0, so the PNG gets only its centre cross.
		if (angleOfViewHorizontal_radian <= 0d) {
			angleOfViewHorizontal_radian = exifReadInfo.getAngleOfViewHorizontal_35mmFormat();
		}
		// --------------------------------------------------------------------------
		if (angleOfViewHorizontal_radian > 0d) {
			// --------------------------------------------------------------------------
			// 水平視野角（等脚台形において、上辺を除いた2辺が作る角）
			angleOfViewDegree_focalPlane = Math.toDegrees(angleOfViewHorizontal_radian);
			// --------------------------------------------------------------------------
			Chk.wrt("JPGExifToKml1Action::process04 getAngleOfViewHorizontal degree = "
					+ angleOfViewDegree_focalPlane);
			// --------------------------------------------------------------------------
			Polyline3d polyline = new Polyline3d(2);
			polyline.add(x, y, z);
			// --------------------------------------------------------------------------
			double degree = Math.toRadians(gpsImgDirection_math) - angleOfViewHorizontal_radian / 2.0;
			polyline.add(x + segmentLength * Math.cos(degree), y + segmentLength * Math.sin(degree), z);
			// --------------------------------------------------------------------------
			KMLSaveUtil.addPlacemarkPolylineToFolder("field of view", true, polyline, true, coordSystemNumber,
					folder);
			// --------------------------------------------------------------------------
			KMLSaveUtil.addPlacemarkPolylineToFolder("field of view", true, polyline, false, coordSystemNumber,
					folder);
			// --------------------------------------------------------------------------
			polyline = new Polyline3d(2);
			polyline.add(x, y, z);
			// --------------------------------------------------------------------------
			degree = Math.toRadians(gpsImgDirection_math) + angleOfViewHorizontal_radian / 2.0;
			polyline.add(x + segmentLength * Math.cos(degree), y + segmentLength * Math.sin(degree), z);
			// --------------------------------------------------------------------------
			KMLSaveUtil.addPlacemarkPolylineToFolder("field of view", true, polyline, true, coordSystemNumber,
					folder);
			// --------------------------------------------------------------------------
			KMLSaveUtil.addPlacemarkPolylineToFolder("field of view", true, polyline, false, coordSystemNumber,
					folder);
		}
		// --------------------------------------------------------------------------
		for (int i = 10; i <= 80; i++) {
			polylineOpticalAxis = OpticalAxisUtil.createSegment3d(x, y, z, segmentLength, gpsImgDirection_math, i)
					.createPolyline3d();
			// --------------------------------------------------------------------------
			KMLSaveUtil.addPlacemarkPolylineToFolder("angle of depression " + i, true, polylineOpticalAxis, true,
					coordSystemNumber, folder);
		}
		// --------------------------------------------------------------------------
		if (fileFolderKml != null) {
			// The KML built above reaches disk only when a KML folder is set; it is named after
			// the image's base name. A marshalling error is printed and the run continues.
			final File fileKml = new File(fileFolderKml,
					StringUtil.getBodyName(fileJpgIn.getName()) + ".kml");
			try {
				kml.marshal(fileKml);
				landReport.reportSave(fileKml);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// --------------------------------------------------------------------------
			Point3d pt = new Point3d(x, y, z);
			// The counter is increased before use, so each saved KML adds one check entry numbered
			// after the previous one. The camera point is used as both ends of the entry.
			consecutiveChecked++;
			checkInfo.addInfo(consecutiveChecked,
					StringUtil.getBodyName(fileJpgIn.getName()) + " Z=" + z,
					pt, pt);
		}
		// --------------------------------------------------------------------------
		if (fileFolderPng != null) {
			// Receives the view angle in degrees, or 0 when it was unknown.
			processSavePng(fileJpgIn, angleOfViewDegree_focalPlane, fileFolderPng, fileFolderExifJpg);
		}
	}
	
	// ------------------------------------------------------------------
	private void processSavePng(final File fileJpgIn, final double angleOfViewDegree_focalPlane,
			final File fileFolderPng, final File fileFolderExifJpg) {
		// --------------------------------------------------------------------------
		BufferedImage bufferedImage = ImageUtil.readImageFile(fileJpgIn, landReport);
		if (bufferedImage == null) {
			landReport.report(Reportable.WARNING, fileJpgIn.getAbsolutePath() + " 画像としてリードできません");
			return;
		}
		// --------------------------------------------------------------------------
		final int width = bufferedImage.getWidth();
		final int height = bufferedImage.getHeight();
		// --------------------------------------------------------------------------
		// ターゲット色
		final int white = Color.white.getRGB();
		// --------------------------------------------------------------------------
		// 中央線の上下線
		final int[] arrayX;
		// An even width of 4000 gives the two columns 1999 and 2000 on either side of the centre.
		// An odd width of 4001 gives the single column 2000.
		if (width % 2 == 0) {
			arrayX = new int[2];
			arrayX[0] = width / 2 - 1;
			arrayX[1] = width / 2;
		} else {
			arrayX = new int[1];
			arrayX[0] = width / 2;
		}
		// --------------------------------------------------------------------------
		// 縦方向
		for (int y = 0; y < height; y++) {
			for (int i2 = 0; i2 < arrayX.length; i2++) {
				bufferedImage.setRGB(arrayX[i2], y, white);
			}
		}
		// --------------------------------------------------------------------------
		if (angleOfViewDegree_focalPlane > 0d) {
			// --------------------------------------------------------------------------
			double angleOfViewDegree_focalPlane_half = angleOfViewDegree_focalPlane / 2.0;
			// --------------------------------------------------------------------------
			double tanAngleOfViewDegree = Math.tan(Math.toRadians(angleOfViewDegree_focalPlane_half));
			// --------------------------------------------------------------------------
			int centerY = height / 2;
			// --------------------------------------------------------------------------
			double ratio;
			// --------------------------------------------------------------------------
			int[] arrayColor = new int[] {
					0xFFFFFF, // white
					0xFF0000, // red
					0x00FF00, // green
					0x0000FF, // blue
					};
			// --------------------------------------------------------------------------
			for (int degree = 1; degree < 90; degree++) {
				// --------------------------------------------------------------------------
				ratio = Math.tan(Math.toRadians(degree)) / tanAngleOfViewDegree;
				Chk.wrt("JPGExifToKml1Action::processSavePng degree1 = " + degree + " ratio = " + ratio);
				// --------------------------------------------------------------------------
				for (int ii = 0; ii < 2; ii++) {
					// Maps an angle of degree off the optical axis to a pixel column through
					// tan(degree)/tan(half view). For width 4000 and a 60° view, degree 10 gives
					// ratio ≈0.305 and columns 2610 and 1389; near 30° the ratio reaches 1 and the
					// column reaches the edge.
					int xKuro = (int) ((double) width / 2d * (ii == 0 ? 1d + ratio : 1d - ratio));
					// 画面からはみ出したら描かない
					if (xKuro <= 0 || xKuro >= width - 1) {
						// Leaves the ii loop, so once the right-hand column is off the image the
						// left one is not drawn for that degree either. The degree loop still runs
						// to 89.
						break; // for ii
					}
					// --------------------------------------------------------------------------
					for (int y = 0; y < height; y++) {
						// Paints the whole column top to bottom in yellow.
						bufferedImage.setRGB(xKuro, y, COLOR_YELLOW);
					}
				}
			}
		}
		// --------------------------------------------------------------------------
		// 水平
		final int[] arrayY;
		// Uses the same even and odd rule as the columns. These rows are drawn after the yellow
		// columns, so the horizontal centre line stays white where they cross.
		if (height % 2 == 0) {
			arrayY = new int[2];
			arrayY[0] = height / 2 - 1;
			arrayY[1] = height / 2;
		} else {
			arrayY = new int[1];
			arrayY[0] = height / 2;
		}
		// --------------------------------------------------------------------------
		for (int x = 0; x < width; x++) {
			for (int i2 = 0; i2 < arrayY.length; i2++) {
				bufferedImage.setRGB(x, arrayY[i2], white);
			}
		}
		// --------------------------------------------------------------------------
		final String bodyName = StringUtil.getBodyName(fileJpgIn.getName());
		// --------------------------------------------------------------------------
		// PNG保存
		final File fileSave = new File(fileFolderPng, bodyName + ".png");
		// The PNG is named after the base name. A write failure is printed and returns, so no JPEG
		// is produced for this image.
		try {
			ImageIO.write(bufferedImage, "png", fileSave);
			landReport.reportSave(fileSave, width + "×" + height);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// --------------------------------------------------------------------------
		if (fileFolderExifJpg != null) {
			// --------------------------------------------------------------------------
			// PNG->JPG保存
			final File fileSave3;
			try {
				// The temporary JPEG goes into the JPEG folder with the prefix base name plus "_"
				// and a generated middle part. Failure warns and returns.
				fileSave3 = File.createTempFile(bodyName + "_", ".jpg", fileFolderExifJpg);
			} catch (IOException e) {
				landReport.report(Reportable.WARNING, fileFolderExifJpg.getAbsolutePath() + " 保存できません");
				e.printStackTrace();
				return;
			}
			try {
				// ImageIO encodes only the annotated pixels. copyExifInformation then merges the
				// original file's EXIF with the temporary image into base name plus "_2.jpg", and
				// the temporary file is deleted afterwards.
				ImageIO.write(bufferedImage, "jpg", fileSave3);
			} catch (IOException e) {
				landReport.report(Reportable.WARNING, fileFolderExifJpg.getAbsolutePath() + " 保存できません");
				e.printStackTrace();
				return;
			}
			// --------------------------------------------------------------------------
			// JPEGのEXIF情報追加
			final File fileSaveJpg = new File(fileFolderExifJpg, bodyName + "_2.jpg");
			// EXIF情報コピー
			ExifUpdateUtil.copyExifInformation(fileJpgIn, fileSave3, fileSaveJpg);
			// --------------------------------------------------------------------------
			// 一時ファイル削除
			fileSave3.delete();
			// --------------------------------------------------------------------------
			Chk.wrt("JPGExifToKml1Action::processSavePng save = " + fileSaveJpg.getAbsolutePath());
		}
	}

}
