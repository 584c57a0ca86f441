/*
 * Builds a point shapefile with a matching .prj, and optionally a KML file, from the GPS Exif tags
 * of JPEG and TIFF photos in a folder chosen in a dialog. processDialog must run first, because
 * every later step reads the input folder, output names, 2D/3D choice and coordinate system number
 * from that dialog. process00 then collects the images that have valid latitude and longitude into
 * DataSet pairs. The SHP and KML writers each convert those degrees to plane coordinates through
 * BL2XY, whose results come back in static fields read straight after each call. A blank output
 * name skips that output.
 */
package ixdefen.main.image;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.exif.ExifInfo;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;

public class ImageExifToShp0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String	MENU_NAME = "写真Exifから位置SHP作成";

	/**
	 * Number of attribute columns; it sizes the parallel field arrays in processSaveShp1, which
	 * fill exactly six slots in order.
	 */
	private static final int	SHP_RECORD_COUNT = 6;
	private static final String	FIELD_NMAE_FILE_NAME = "ファイル名";
	private static final String	FIELD_NMAE_LATITUDE = "緯度";
	private static final String	FIELD_NMAE_LONGITUDE = "経度";
	private static final String	FIELD_NMAE_HEIGHT = "高度";
	private static final String	FIELD_NMAE_DIRECTION = "方向";
	private static final String	FIELD_NMAE_DATE_TIME = "日時";

	// **************************************************************************
	// *     メンバ変数
	// **************************************************************************

	private ImageExifToShp0Dialog	imageExifToShp0Dialog;

	// **************************************************************************
	// *     初期化
	// **************************************************************************
	public ImageExifToShp0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}	

	// ************************************************************************
	// *     ダイアログ
	// ************************************************************************
	@Override
	public boolean processDialog() {
		super.measureInitialize();
		if(OptOpt.option_tgt_co_jp_20170501()) {	// ライセンス不要か
			hasLicense = true;
		}
		hasLicense = true;
		final LandFrame lf = appMediator.getLandFrame();
		// The dialog is built and centred only once and then reused, so later runs only call
		// initialize to show the stored settings again.
		if(imageExifToShp0Dialog == null) {
			imageExifToShp0Dialog = new ImageExifToShp0Dialog(MENU_NAME, appMediator);
			imageExifToShp0Dialog.initialize();
			imageExifToShp0Dialog.pack();
			imageExifToShp0Dialog.setLocationToCenter(lf);
		}
		else {
			imageExifToShp0Dialog.initialize();	// 設定値を画面に反映する
		}
		imageExifToShp0Dialog.setVisible(true);
		// Returning false tells the caller the user cancelled, so process00 is not reached.
		if(!imageExifToShp0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo chkInfo1, CheckInfo chkInfo2, Rect3d rect3d) {
		process01();
		return true;
	}

	private void process01() {
		process02();
	}
	private void process02() {
		// A null result means a warning dialog has already been shown, so neither the SHP nor the
		// KML is written.
		final DataSet[]	dataSet = processOpenJpg0();
		if(dataSet == null) {
			return;
		}
		processSaveShp0(dataSet);
		processSaveKml0(dataSet);
	}
	//**************************************************************************
	//*     画像ファイル読み込み
	//**************************************************************************
	private DataSet[] processOpenJpg0() {
		final String folder = imageExifToShp0Dialog.getFolderOpen();
		if((folder == null) || (folder.length() == 0)) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return null;
		}
		final File	folderF = new File(folder);
		if(!folderF.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folder + "]がありません");
			return null;
		}
		if(!folderF.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folder + "]はフォルダではありません");
			return null;
		}
		// listFiles returns null when the path cannot be read, so both null and an empty folder
		// give the same warning.
		final File[]	files = folderF.listFiles();
		if((files == null) || (files.length == 0)) {
			appMediator.showWarningDialog("フォルダ[" + folder + "]にファイルがありません");
			return null;
		}
		final DataSet[]	dataSet = processOpenJpg1(files);
		return dataSet;
	}
	private DataSet[] processOpenJpg1(final File[] files) {
		final ArrayList<DataSet>	list = new ArrayList<DataSet>(files.length);
		for(int ii=0; ii<files.length; ii++) {
			// Subfolders are skipped, and the extension test ignores case, so "IMG_01.JPG" and
			// "scan.Tif" are read while "a.png" or a name with no extension is skipped.
			if(!files[ii].isFile()) {
				continue;
			}
			final String	ext = StringUtil.getFileExtension(files[ii].getName());
			if((ext == null) || (ext.length() == 0)) {
				continue;
			}
			if((ext.compareToIgnoreCase("tif")  != 0) &&
			   (ext.compareToIgnoreCase("tiff") != 0) &&
			   (ext.compareToIgnoreCase("jpeg") != 0) &&
			   (ext.compareToIgnoreCase("jpg")  != 0)) {
				continue;
			}
			final ExifInfo	exifInfo = new ExifInfo(files[ii]);
			// An image without usable coordinates is only reported as a warning, so one bad photo
			// does not stop the others.
			if(exifInfo.isValidBL()) {
				final DataSet	data = new DataSet(files[ii], exifInfo);
				list.add(data);
			}
			else {
				String msg = files[ii].getName() + "にExif情報はありません";
				landReport.report(Reportable.WARNING, msg);
			}
		}
		if(list.isEmpty()) {
			appMediator.showWarningDialog("Exif情報があるファイルはありません");
			return null;
		}
		// Copies the list into a typed array, which is what the SHP and KML steps index by
		// position.
		final Object[] writableBuffer = list.toArray();
		DataSet[] dataSet = new DataSet[writableBuffer.length];
		System.arraycopy(writableBuffer, 0, dataSet, 0, writableBuffer.length);
		return dataSet;
	}
	//*************************************************************************
	//*     位置SHP出力
	//*************************************************************************
	private void processSaveShp0(final DataSet[] dataSet) {
		final String	saveShp = imageExifToShp0Dialog.getSaveShp();
		if((saveShp == null) || (saveShp.length() == 0)) {
			return;
		}
		final String	shpSaveFullName = StringUtil.appendExtension(saveShp, "shp", true);
		final File	shpSave = new File(shpSaveFullName);
		processSaveShp1(dataSet, shpSave);
	}
	private void processSaveShp1(final DataSet[] dataSet, final File shpSave) {
		final String[]	fieldName = new String[SHP_RECORD_COUNT];
		final char[]	fieldType = new char[SHP_RECORD_COUNT];
		final int[]		len      = new int   [SHP_RECORD_COUNT];
		final int[]		numOfDec = new int   [SHP_RECORD_COUNT];
		final int[]		first    = new int   [SHP_RECORD_COUNT];
		final int[]		last     = new int   [SHP_RECORD_COUNT];
		int index = -1;
		// Column width is the longest file name in bytes in the platform default charset, never
		// below 1; for example, four Japanese characters plus ".jpg" in UTF-8 give 12 + 4 = 16
		// bytes.
		int maxFileName = 1;
		for(int ii=0; ii<dataSet.length; ii++) {
			final String	fileName = dataSet[ii].fileOpenJpg.getName();
			final byte[] bb = fileName.getBytes();
			if(bb.length > maxFileName) {
				maxFileName = bb.length;
			}
		}
		// ファイル名
		index++;
		fieldName[index] = FIELD_NMAE_FILE_NAME;
		fieldType[index] = 'C';
		len[index] = maxFileName;	// 最大バイト数
		numOfDec[index] = 0;
		// 緯度
		index++;
		fieldName[index] = FIELD_NMAE_LATITUDE;
		fieldType[index] = 'N';
		// Numeric width 12 with 8 decimals matches the Fmt.fmt(lat, 8) text written later; for
		// example, "35.12345678" takes 11 characters.
		len[index] = 12;
		numOfDec[index] = 8;
		// 経度
		index++;
		fieldName[index] = FIELD_NMAE_LONGITUDE;
		fieldType[index] = 'N';
		len[index] = 12;
		numOfDec[index] = 8;
		// 高度
		index++;
		fieldName[index] = FIELD_NMAE_HEIGHT;
		fieldType[index] = 'N';
		len[index] = 10;
		numOfDec[index] = 3;
		// 方向
		index++;
		fieldName[index] = FIELD_NMAE_DIRECTION;
		fieldType[index] = 'N';
		len[index] = 8;
		numOfDec[index] = 1;
		// 日時
		int maxDateTime = 1;
		for(int ii=0; ii<dataSet.length; ii++) {
			final ExifInfo exifInfo = dataSet[ii].exifInfo;
			final String	dateTime = exifInfo.getDateTime();
			if(dateTime == null) {
				continue;
			}
			final byte[] bb = dateTime.getBytes();
			if(bb.length > maxDateTime) {
				maxDateTime = bb.length;
			}
		}
		index++;
		fieldName[index] = FIELD_NMAE_DATE_TIME;
		fieldType[index] = 'C';
		len[index] = maxDateTime;
		numOfDec[index] = 0;

		// SHP形状タイプ (2D:1, 3D:11)
		final int applicationID;
		// In the shapefile format, type 1 is a plain Point and type 11 is PointZ, which also
		// stores the altitude passed to each SHPPoint.
		if(imageExifToShp0Dialog.isFormat2D()) {
			applicationID = 1;
		}
		else {
			applicationID = 11;
		}
		final SHPData data = new SHPData(applicationID, shpSave.getName(), shpSave.getAbsolutePath(),
						fieldName, fieldType, len, numOfDec, first, last, landReport);
		data.setEditable();
		// 画像ごとに位置とテキスト属性を編集する
		for(int ii=0; ii<dataSet.length; ii++) {
			processSaveShp2(dataSet[ii], data);
		}
		// If every coordinate conversion failed, no record was added, and then neither the .shp
		// nor the .prj file is written.
		if(data.hasAliveShape()) {
			final boolean applicationMode = !hasLicense;
			final SHPPoint[] point  = data.getPointArray();
			final String msg = "ポイント数=" + point.length;
			SHPWriteUtil.writeShpPoint(data.getFullName(), data, 0, -1, false, landReport, msg, applicationMode);
			// 座標系のprj出力
			final int coordSystemNumber = imageExifToShp0Dialog.getCoordSystemNumber();
			PRJWriter.writePrjFile(data.getFullName(), coordSystemNumber, landReport);
		}
	}
	private void processSaveShp2(final DataSet dataSet, final SHPData data) {
		final int coordSystemNumber = imageExifToShp0Dialog.getCoordSystemNumber();
		final ExifInfo exifInfo = dataSet.exifInfo;
		final double lat  = exifInfo.getDegreeB();
		final double lon = exifInfo.getDegreeL();
		// Longitude goes first in this call; when the conversion fails the image gets no record,
		// so the shapefile can hold fewer points than dataSet.
		final boolean calc = BL2XY.calcXYDegree(lon, lat, coordSystemNumber);
		if(!calc) {
			return;
		}
		// BL2XY returns its results in static fields that the next call overwrites, so they are
		// read right after a successful call.
		final double xx = BL2XY.coordinateX;
		final double yy = BL2XY.coordinateY;
		final SHPRecord record = data.createNewRecord();
		// ファイル名
		final String fileName = dataSet.fileOpenJpg.getName();
		record.setAttributeString(FIELD_NMAE_FILE_NAME, fileName);
		// 緯度
		final String lat0 = Fmt.fmt(lat, 8);
		record.setAttributeString(FIELD_NMAE_LATITUDE, lat0);
		// 経度
		final String lon0 = Fmt.fmt(lon, 8);
		record.setAttributeString(FIELD_NMAE_LONGITUDE, lon0);
		// 高度
		double altitude = -999;
		if(exifInfo.isValidAltitude()) {
			altitude = exifInfo.getAltitude();
			final String height = Fmt.fmt(altitude, 3);
			record.setAttributeString(FIELD_NMAE_HEIGHT, height);
		}
		// 方向
		if(exifInfo.isValidDirection()) {
			final String direction = Fmt.fmt(exifInfo.getDirection(), 1);
			record.setAttributeString(FIELD_NMAE_DIRECTION, direction);
		}
		// 日時
		final String dateTime = exifInfo.getDateTime();
		if(dateTime != null) {
			record.setAttributeString(FIELD_NMAE_DATE_TIME, dateTime);
		}
		// ポイント
		record.addElement(new SHPPoint(xx, yy, altitude, true, true, record));
		data.addRecord(record);
	}
	private void processSaveKml0(final DataSet[] dataSet) {
		final String saveKml = imageExifToShp0Dialog.getSaveKml();
		if((saveKml == null) || (saveKml.length() == 0)) {
			return;
		}
		String fullName = saveKml;
		// ".kml" is appended unless the name already ends in kml or kmz; for example, "photos"
		// becomes "photos.kml" and "photos.kmz" is kept.
		if(!StringUtil.isSameExtension(fullName, "kml") && !StringUtil.isSameExtension(fullName, "kmz")) {
			fullName += ".kml";
		}
		final File file = new File(fullName);

		final int coordSystemNumber = imageExifToShp0Dialog.getCoordSystemNumber();
		final String[] fileName = new String[dataSet.length];
		final Point2d[] xy = new Point2d[dataSet.length];
		for(int ii=0; ii<dataSet.length; ii++) {
			fileName[ii] = dataSet[ii].fileOpenJpg.getName();
			final double lat  = dataSet[ii].exifInfo.getDegreeB();
			final double lon = dataSet[ii].exifInfo.getDegreeL();
			final boolean calc = BL2XY.calcXYDegree(lon, lat, coordSystemNumber);
			// Unlike the SHP step, one failed conversion here abandons the whole KML file, and the
			// failure goes only to the error log.
			if(!calc) {
				ErrorLog.println("ImageExifToShp0Action::processSaveKml0 cannot get bl");
				return;
			}
			final double xx = BL2XY.coordinateX;
			final double yy = BL2XY.coordinateY;
			xy[ii] = new Point2d(xx, yy);
		}
		// Plane coordinates are passed together with their coordinate system number, and the file
		// names label the points one by one in the same order.
		KMLSaveUtil.saveKmlFile(fileName, xy, coordSystemNumber, file, landReport, "ポイント数=" + dataSet.length);
	}
	// ************************************************************************
	// *     メンバークラス
	// ************************************************************************
	private class DataSet {
		/**
		 * Each entry pairs an image file with the Exif data already parsed from it, so later steps
		 * need not read the file again.
		 */
		final File		fileOpenJpg;
		final ExifInfo	exifInfo;
		DataSet(final File fileOpenJpg, final ExifInfo exifInfo) {
			this.fileOpenJpg = fileOpenJpg;
			this.exifInfo = exifInfo;
		}
	}
}
