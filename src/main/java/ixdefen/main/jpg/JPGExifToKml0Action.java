/*
 * Reads EXIF data from one JPEG or from every JPEG in a folder, and writes one KML file per image
 * showing a camera-view pyramid. processDialog (or processDialogForBatch) creates and fills the
 * dialog. After that, process00 runs process01, process02 and process03 in order, and process02
 * onward reads the dialog field directly. For each image, processDataSet0 and processDataSet1 fill
 * a fresh DataSet with GPS position and altitude. processSaveKmlPyramid then converts the position
 * to plane rectangular coordinates, builds a pyramid from the dialog's sensor and focal values,
 * saves the KML, and adds entries to the shared CheckInfo objects and inherited counters.
 */
package ixdefen.main.jpg;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.List;

import ixdefen.file.exif.ExifInfo;
import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.FourSidePyramid;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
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

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.ImagingException;
import org.apache.commons.imaging.common.ImageMetadata;
import org.apache.commons.imaging.common.RationalNumber;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Point3d;

/**
 * 
 * JPEGのEXIF情報からKML
 *
 */

public class JPGExifToKml0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "JPEGのEXIF情報からKML";

	/**
	 * Created on the first dialog call and reused afterwards; later calls only re-initialize it.
	 */
	private JPGExifToKml0Dialog jpgExifToKml0Dialog;

	/**
	 * Sentinel for "tag not found"; DataSet fields start at this value and are compared with exact
	 * != checks.
	 */
	private static final double UNDEFINED_DOUBLE = Double.MAX_VALUE;

	/**
	 * Passed to KMLSaveUtil together with the blue and cyan colours of each pyramid placemark.
	 */
	private static final float TRANSPARENCY = 0.5F;

	/**
	 * コンストラクタ
	 * 
	 * @param isBatchMode,
	 *            true ... バッチモード false ... 非バッチモード
	 * @param appMediator 
	 */

	public JPGExifToKml0Action(boolean isBatchMode,
			AppMediator appMediator) {
		super(MENU_NAME, isBatchMode, appMediator);
	}

	/**
	 * 
	 * license
	 * 
	 */

	private void processCheckLicense() {
		// Only ever sets hasLicense to true here, so once a license check passes the instance
		// stays licensed.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * 
	 * ダイアログ
	 * 
	 * @return true ... 続ける, false ... 中止する
	 */

	@Override
	public boolean processDialog() {
		processCheckLicense();

		if (!hasLicense) {
			// Without a license the user must confirm; declining returns false before the settings
			// dialog is shown.
			boolean jobon = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
			if (!jobon) {
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame owner = appMediator.getLandFrame();

		// The first call packs and centres the dialog; reuse keeps its size and position and only
		// re-initializes its values.
		if (jpgExifToKml0Dialog == null) {
			jpgExifToKml0Dialog = new JPGExifToKml0Dialog(MENU_NAME, className, null, appMediator);
			jpgExifToKml0Dialog.initialize();
			jpgExifToKml0Dialog.pack();
			jpgExifToKml0Dialog.setLocationToCenter(owner);
		} else {
			jpgExifToKml0Dialog.initialize();
		}

		// Blocks until the modal dialog closes, and isOK then decides whether processing
		// continues.
		jpgExifToKml0Dialog.setVisible(true); // モーダル

		if (!jpgExifToKml0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * 
	 * バッチ処理のダイアログ
	 * 
	 */

	public void processDialogForBatch(File file, Reportable report) {
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame owner = appMediator.getLandFrame();

		if (jpgExifToKml0Dialog == null) {
			jpgExifToKml0Dialog = new JPGExifToKml0Dialog(MENU_NAME,
					className, file, appMediator);
			jpgExifToKml0Dialog.initialize();
			jpgExifToKml0Dialog.pack();
			jpgExifToKml0Dialog.setLocationToCenter(owner);
		} else {
			// On reuse the batch file is handed over through updateIni before initialize; on first
			// creation it goes in through the constructor instead. The dialog is never made
			// visible in this path.
			jpgExifToKml0Dialog.updateIni(true, file); // バッチファイルmode
			jpgExifToKml0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo input_polygons,
			CheckInfo confirm, Rect3d message) {
		// Returns true even when process03 stops early on a warning.
		process01(input_polygons, confirm, message);

		return true;
	}

	/*
	 * ライセンス
	 */

	private void process01(CheckInfo input_polygons,
			CheckInfo confirm, Rect3d message) {
		// A missing license only adds a warning; processing still continues.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName
					+ " - " + "ライセンスが設定されていません");
		}
		process02(input_polygons, confirm, message);
	}

	/**
	 * 
	 * ダイアログの値の取得
	 * 
	 * 
	 * @param input_polygons
	 * @param confirm
	 * @param message
	 */

	private void process02(CheckInfo input_polygons,
			CheckInfo confirm, Rect3d message) {
		// These values are only reported here; processSaveKmlPyramid reads them again from the
		// dialog for each image.
		double sensorWidth = jpgExifToKml0Dialog.getSensorWidth();
		double sensorHeight = jpgExifToKml0Dialog.getSensorHeight();
		landReport.report(Reportable.REPORT, "センサーサイズ 幅 = " + sensorWidth);
		landReport.report(Reportable.REPORT, "センサーサイズ 高 = " + sensorHeight);

		double focalLength = jpgExifToKml0Dialog.getFocalLength();
		landReport.report(Reportable.REPORT, "焦点距離 = " + focalLength);

		int normalizeKey = jpgExifToKml0Dialog.getCoordSystemNumber();
		landReport.report(Reportable.REPORT, "平面直角座標系 = " + normalizeKey);

		process03(input_polygons, confirm, message);
	}

	/*
	 * 保存処理
	 */

	private void process03(CheckInfo input_polygons,
			CheckInfo confirm, Rect3d message) {
		// Stays null when KML output is off; images are still parsed, but nothing is saved or
		// recorded.
		File kmlPyramidFolder = null;
		if (jpgExifToKml0Dialog.isSaveKmlPyramid()) {
			String pyramidFolderName = jpgExifToKml0Dialog.getSaveKmlPyramid();
			// A blank or nonexistent output folder stops the whole run before any image is read.
			if (pyramidFolderName == null || pyramidFolderName.length() == 0) {
				landReport.report(Reportable.WARNING, "KML出力フォルダが指定されていません");
				return;
			}
			kmlPyramidFolder = new File(pyramidFolderName);
			if (!kmlPyramidFolder.exists()) {
				landReport.report(Reportable.WARNING,
						pyramidFolderName + " "
								  + "KML出力フォルダがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "KML出力フォルダ "
					+ kmlPyramidFolder.getAbsolutePath());
		}

		// The same getOpenJpg path is read as a folder when this is false and as a single file
		// otherwise.
		if (!jpgExifToKml0Dialog.isFileOrFolderFile()) {
			// folder
			String folder_path = jpgExifToKml0Dialog.getOpenJpg();
			if (folder_path == null || folder_path.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			File folder = new File(folder_path);
			if (!folder.exists()) {
				landReport.report(Reportable.WARNING,
						folder_path + " "
								  + "フォルダがありません");
				return;
			}
			if (!folder.isDirectory()) {
				landReport.report(Reportable.WARNING,
						folder_path + " "
								  + "フォルダではありません");
				return;
			}

			// ---- フォルダのリストアップ

			File[] files = JPGFileUtil.listupJpgFiles(folder, landReport);
			// Only null is reported as "no JPGs"; an empty array passes and the loop simply does
			// nothing.
			if (files == null) {
				landReport.report(Reportable.WARNING,
						folder_path + " "
								  + "フォルダにJPGファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "JPG入力フォルダ "
					+ folder.getAbsolutePath());

			// --- JPGファイルの処理
			for (int id = 0; id < files.length; id++) {
				// A new DataSet per file keeps one image's GPS values from carrying over to the
				// next.
				DataSet dataSet = new DataSet();
				processDataSet0(files[id], dataSet);

				if (kmlPyramidFolder != null) {
					processSaveKmlPyramid(files[id], dataSet, kmlPyramidFolder,
							input_polygons, confirm);
				}
			}
		} else {
			// single file
			String file_path = jpgExifToKml0Dialog.getOpenJpg();
			if (file_path == null || file_path.length() == 0) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}
			File file = new File(file_path);
			if (!file.exists()) {
				landReport.report(Reportable.WARNING,
						file_path + " "
								  + "ファイルがありません");
				return;
			}
			if (!file.isFile()) {
				landReport.report(Reportable.WARNING,
						file_path + " "
								  + "ファイルではありません");
				return;
			}

			// ファイルの処理
			DataSet dataSet = new DataSet();
			processDataSet0(file, dataSet);

			if (kmlPyramidFolder != null) {
				processSaveKmlPyramid(file, dataSet, kmlPyramidFolder,
						input_polygons, confirm);
			}

		}
	}

	/**
	 * 
	 * PlacemarkをKMLフォルダに保持する
	 * 
	 * @param file
	 * @param dataSet
	 * @param pyramidFolderName
	 * @param input_polygons
	 * @param confirm
	 */

	private void processSaveKmlPyramid(File file, DataSet dataSet,
			File pyramidFolderName, CheckInfo input_polygons,
			CheckInfo confirm) {
		//　平面直角座標系
		int normalizeKey = jpgExifToKml0Dialog.getCoordSystemNumber();

		// 位置
		double latitude = dataSet.getGpsLatitude();
		double longitude = dataSet.getGpsLongitude();
		double coordinateX = 0.0;
		double coordinateY = 0.0;
		// KML位置
		if (latitude != UNDEFINED_DOUBLE && longitude != UNDEFINED_DOUBLE) {
			// 変換
			if (BL2XY.calcXYDegree(longitude, latitude, normalizeKey)) {
				coordinateX = BL2XY.coordinateX;
				coordinateY = BL2XY.coordinateY;
			} else {
				ErrorLog.println("JPGExifToKml0Action::processSaveKmlPyramid "
						+ "cannot get x y");
				return;
			}
		} else {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + " "
					  + "経度緯度の情報がありません");
			return;
		}

		// 高度
		double sensorZ = dataSet.getGpsAltitude();
		// Altitude is required because it is used both as the sensor Z and as the distance to the
		// ground.
		if (sensorZ == UNDEFINED_DOUBLE) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + " "
					  + "高度の情報がありません");
			return;
		}

		// センサーサイズ
		double sensorWidth = jpgExifToKml0Dialog.getSensorWidth();
		double sensorHeight = jpgExifToKml0Dialog.getSensorHeight();
		// 焦点距離
		double focalLength = jpgExifToKml0Dialog.getFocalLength();
		// 大地座標系の地表からセンサーまでの距離
		double sensor2ground_distance = sensorZ;

		// Builds the name suffix from the dialog values: focal 8.8, width 13.2 and height 8.8 give
		// "_8.8_13.2_8.8". The file's body name is prefixed later.
		String placemarkName = "";
		placemarkName += "_" + focalLength;
		placemarkName += "_" + sensorWidth;
		placemarkName += "_" + sensorHeight;

		// 回転
		Matrix3d rotation = new Matrix3d();
		// Stays the identity when the image has no direction, so the pyramid is then left
		// unrotated about Z.
		rotation.setIdentity();

		ExifInfo exifInfo = new ExifInfo(file);
		if (exifInfo.isValidDirection()) {
			// 方向 XY平面のY軸に対して
			double direction = exifInfo.getDirection();
			Chk.wrt("JPGExifToKml0Action::processSaveKmlPyramid "
					 + "direction = " + direction + " degree");

			double roll_theta = 0.0; // 回転角 x軸に対しての回転角度 −方向＋９０°
			// Turns the direction into a Z rotation of 90 minus the direction, in degrees.
			// Direction 0 gives 90°, direction 30 gives 60°, and direction 90 gives 0°. The
			// initial roll_theta of 0 adds nothing.
			roll_theta = Math.toRadians((-direction + 90.0) + roll_theta);
			rotation.rotZ(roll_theta);

		} else {
			landReport.report(Reportable.ATTENTION, file.getAbsolutePath() + " "
					  + "カメラの向き（方位角）情報がありません");
		}

		// 四角すい
		TriPoint[] fourSidePyramid = FourSidePyramid.getFourSidePyramid0(
				focalLength, sensorWidth, sensorHeight, sensor2ground_distance,
				rotation, coordinateX, coordinateY, sensorZ);

		Chk.wrt("JPGExifToKml0Action::processSaveKmlPyramid");

		// KMLファイル名の作成
		String bodyName = StringUtil.getBodyName(file.getName());
		placemarkName = bodyName + placemarkName;

		// KMLデータの作成
		File kmlFile = new File(pyramidFolderName, placemarkName + ".kml");
		Kml kml = new Kml();
		boolean extrude = true;
		// Extruded faces with absolute set to false are passed to KMLSaveUtil along with the
		// coordinate system number.
		boolean absolute = false;
		Folder folder = kml.createAndSetFolder();
		KMLSaveUtil.addPlacemarkPolygonToFolder(bodyName, fourSidePyramid,
				extrude, normalizeKey, absolute, Color.BLUE, Color.CYAN,
				TRANSPARENCY, folder);
		// A marshal failure is only printed; the image is still recorded in input_polygons below.
		try {
			kml.marshal(kmlFile);
			landReport.reportSave(kmlFile);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// データの保持
		Point3d point = new Point3d(coordinateX, coordinateY, sensorZ);

		// The inherited counter gives each saved image its own id in input_polygons.
		consecutiveChecked++;
		input_polygons.addInfo(consecutiveChecked, bodyName + " Z="
				+ sensorZ, point, point);

		// All faces of one pyramid share a single consecutiveConfirm id, which is advanced once
		// per image.
		if (jpgExifToKml0Dialog.isConfirmPlyramid()) {
			consecutiveConfirm++;
			for (int index = 0; index < fourSidePyramid.length; index++) {
				Polyline3d polyline3d = fourSidePyramid[index]
						.createPolyline3d();
				Point3d point_i = new Point3d(coordinateX, coordinateY, sensorZ);
				confirm.addInfo(consecutiveConfirm, bodyName + " Z="
						+ sensorZ, polyline3d, point_i, polyline3d);
			}
		}
	}

	/**
	 * 
	 * dataSetの処理
	 * 
	 * @param file
	 * @param dataSet
	 */

	private void processDataSet0(File file, DataSet dataSet) {

		ImageMetadata imageMetadata = null;
		try {
			// On a read error the DataSet keeps its sentinels, so processSaveKmlPyramid later
			// reports the missing latitude and longitude.
			imageMetadata = Imaging.getMetadata(file);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		if (imageMetadata == null) {
			landReport.report(Reportable.ATTENTION, file.getAbsolutePath() + " "
					  + "ImageMetadata が取得できません");
			Chk.wrt("JPGExifToKml0Action::processDataSet0 imageMetadata is null");
			return;
		}

		// ---- EXIF ---
		if (imageMetadata instanceof JpegImageMetadata) {
			final JpegImageMetadata metadata = (JpegImageMetadata) imageMetadata;
			// The null EXIF case is guarded before getAllFields is called.
			List<TiffField> list = (metadata.getExif() == null) ? null : metadata.getExif().getAllFields();
			if (list == null || list.isEmpty()) {
				Chk.wrt("JPGExifToKml0Action::processDataSet0 list is null");
				return;
			}
			processDataSet1(list, dataSet);

		} else {
			Chk.wrt("JPGExifToKml0Action::processDataSet0 "
					 + "imageMetadata is not JpegImageMetadata");
			return;
		}
		return;
	}

	/**
	 * 
	 * dataSet 入力
	 * 
	 * @param list
	 * @param dataSet
	 */
	private void processDataSet1(List<TiffField> list, DataSet dataSet) {
		int n = list.size();
		// The N/S and E/W references are collected during the loop and applied after it, because
		// the reference tag may come before or after its value tag.
		String gpsLatitudeRef = null;
		String gpsLongitudeRef = null;
		for (int i = 0; i < n; i++) {
			TiffField jpgExif = list.get(i);

			jpgExif.getTag();
			String tagName = jpgExif.getTagName();

			Object object = null;
			try {
				// A field whose value cannot be read, or is null, is skipped and does not stop the
				// scan.
				object = jpgExif.getValue();
			} catch (ImagingException e1) {
				e1.printStackTrace();
				continue;
			}
			if (object == null) {
				continue;
			}

			// Tag names are matched case-insensitively, and each value is cast to the type the
			// branch expects: RationalNumber, an array of them, or String.
			if (tagName.compareToIgnoreCase("FocalLength") == 0) {
				RationalNumber rational = (RationalNumber) object;
				double focalLength = rational.doubleValue();
				Chk.wrt("JPGExifToKml0Action::processDataSet1 "
						 + "focalLength = " + focalLength);
				dataSet.setFocalLength(focalLength);
			} else if (tagName.compareToIgnoreCase("GPSLatitudeRef") == 0) {
				gpsLatitudeRef = (String) object;
			} else if (tagName.compareToIgnoreCase("GPSLongitudeRef") == 0) {
				gpsLongitudeRef = (String) object;
			} else if (tagName.compareToIgnoreCase("GPSLatitude") == 0) {
				RationalNumber[] rationals = (RationalNumber[]) object;
				int degree = rationals[0].intValue();
				double minute = rationals[1].doubleValue();
				double second = rationals[2].doubleValue();

				Chk.wrt("JPGExifToKml0Action::processDataSet1 "
						+ "GPSLatitude degree = " + degree + " minute = "
						+ minute + " second = " + second);
				// Converts degrees, minutes and seconds to decimal degrees: 35, 41 and 22.2 give
				// 35 + 0.68333 + 0.00617 = 35.6895.
				double gpsLatitude = degree + minute / 60.0 + second / 3600.0;
				dataSet.setGpsLatitude(gpsLatitude);
			} else if (tagName.compareToIgnoreCase("GPSLongitude") == 0) {
				RationalNumber[] rationals = (RationalNumber[]) object;
				int degree = rationals[0].intValue();
				double minute = rationals[1].doubleValue();
				double second = rationals[2].doubleValue();
				Chk.wrt("JPGExifToKml0Action::processDataSet1 "
						+ "GPSLongitude degree = " + degree + " minute = "
						+ minute + " second = " + second);
				double gpsLongitude = degree + minute / 60.0 + second / 3600.0;
				dataSet.setGpsLongitude(gpsLongitude);
			}

			else if (tagName.compareToIgnoreCase("GPSAltitude") == 0) {
				RationalNumber rational2 = (RationalNumber) object;
				double gpsAltitude = rational2.doubleValue();
				Chk.wrt("JPGExifToKml0Action::processDataSet1 "
						 + "GPSLongitude gpsAltitude = " + gpsAltitude);
				dataSet.setGpsAltitude(gpsAltitude);
			}
		}
		// 南緯・西経は負の値
		if ("S".equalsIgnoreCase(gpsLatitudeRef) && dataSet.getGpsLatitude() != UNDEFINED_DOUBLE) {
			dataSet.setGpsLatitude(-dataSet.getGpsLatitude());
		}
		if ("W".equalsIgnoreCase(gpsLongitudeRef) && dataSet.getGpsLongitude() != UNDEFINED_DOUBLE) {
			dataSet.setGpsLongitude(-dataSet.getGpsLongitude());
		}
	}

	/*** ----------- dataSet ------------ **/

	/**
	 * 
	 * データセット
	 */

	private class DataSet {
		/**
		 * Each field starts at UNDEFINED_DOUBLE until a matching EXIF tag sets it.
		 */
		private double focalLength = UNDEFINED_DOUBLE;
		private double gpsLatitude = UNDEFINED_DOUBLE;
		private double gpsLongitude = UNDEFINED_DOUBLE;
		private double gpsAltitude = UNDEFINED_DOUBLE;

		DataSet() {
		}

		void setFocalLength(double focalLength) {
			this.focalLength = focalLength;
		}

		double getFocalLength() {
			return focalLength;
		}

		void setGpsLatitude(double latitude) {
			gpsLatitude = latitude;
		}

		double getGpsLatitude() {
			return gpsLatitude;
		}

		void setGpsLongitude(double longitude) {
			gpsLongitude = longitude;
		}

		double getGpsLongitude() {
			return gpsLongitude;
		}

		void setGpsAltitude(double altitude) {
			gpsAltitude = altitude;
		}

		double getGpsAltitude() {
			return gpsAltitude;
		}
	}

}
