/*
 * Converts each TIFF in a chosen folder into elevation point files, writing the CSV, shapefile,
 * SIM, PNT and KML outputs selected in the dialog. processDialog shows the dialog; process00 then
 * runs process01 to check the input folder, process02 to collect the TIFF files and report
 * settings, and process03 once per image. process03 finds the image's ground rectangle from
 * GeoTIFF tags, or else from a world file, samples its pixels and passes each kept point to
 * process04. Points go either to one DataSet per image or, through a map shared by all images, to
 * one DataSet per map sheet found from the point's position. closeFiles finishes each DataSet: it
 * writes the shapefile, ends the SIM stream and derives the PNT and KML files from what was
 * written.
 */
package ixdefen.main.image;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.sim.SIMWriteUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.GeoTiffIIOMetadataAdapter;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3dStream;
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
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;


/**
 * Every process method reads its options from the single dialog field, so processDialog must have
 * run before process00.
 */
public class ImageGeoTiff2PointFileAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME_0 = "GeoTIFFから点ファイル作成" ;
	public static final String MENU_NAME_1 = "TIFF(標高)から点ファイル作成" ;

	/**
	 * A pixel whose first band equals this value exactly is counted as undefined and skipped
	 * before any other filter is tried.
	 */
	private static final double TIFF_UNDEF_VALUE = 3.4028230607370965e38 * -1.0 ;

	/**
	 * Decimal places for every coordinate and elevation that is written to a file or reported.
	 */
	private static final int DECIMAL_PLACE = 3 ;

	/**
	 * Name of the only attribute field in shapefile output; writePoint sets it on each record to
	 * the formatted elevation.
	 */
	private static final String FIELD_NAME_ELEVATION = "標高値" ;

	/**
	 * Used only when the matching exclusion option is on: a value at or below it, or one
	 * Geom3d.isSameZ judges equal to it, is dropped.
	 */
	private static final double UNDEF_ELEVATION = -999 ;

	/**
	 * Scratch rectangle handed to SheetUtil.calcSheetRectFromPoint on every per-sheet point and
	 * reused across calls.
	 */
	private Rect2d rect2dWork = new Rect2d() ;




	/**
	 * Created on first use and kept for later runs; initialize is called again on each reuse.
	 */
	private ImageGeoTiff2PointFileDialog imageGeoTiff2PointFileDialog ;




	public ImageGeoTiff2PointFileAction(String process_type, boolean debug,
			AppMediator appMediator) {
		super(process_type, debug, appMediator);
	}




	/**
	 * Without a license from either check, the user must confirm that only part of the data is
	 * saved; hasLicense is later passed to the shapefile writer as a limit flag. Returns true only
	 * when the dialog is closed with OK.
	 */
	public boolean processDialog() {

		if ( OptOpt.option_tgt_co_jp_20170501() ) { hasLicense = true ; }
		if ( AppOpt.isLicenseOK() )               { hasLicense = true ; }
		if ( ! hasLicense ) {
			if ( ! appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、一部のデータしか保存しません") ) return false ;
		}

		LandFrame landFrame = appMediator.getLandFrame() ;

		// The first call builds, packs and centres the dialog; later calls only run initialize on
		// the existing one.
		if ( imageGeoTiff2PointFileDialog == null ) {

			imageGeoTiff2PointFileDialog = new ImageGeoTiff2PointFileDialog( menuName, appMediator ) ;

			imageGeoTiff2PointFileDialog.initialize() ;

			imageGeoTiff2PointFileDialog.pack() ;

			imageGeoTiff2PointFileDialog.setLocationToCenter( landFrame ) ;

		}
		else {

			imageGeoTiff2PointFileDialog.initialize() ;

		}

		imageGeoTiff2PointFileDialog.setVisible( true ) ;

		if ( ! imageGeoTiff2PointFileDialog.isOK() ) return false ;
		return true ;

	}




	/**
	 * Returns true even when validation fails; those failures are shown to the user as warning
	 * dialogs inside process01.
	 */
	public boolean process00(CheckInfo checkInfo, CheckInfo otherCheckInfo, Rect3d rectRange3d) {

		process01( checkInfo, otherCheckInfo, rectRange3d ) ;

		return true ;

	}




	/**
	 * The input path must be non-empty, must exist, must be a directory and must hold at least one
	 * entry; on any failure a warning is shown and no output is produced.
	 */
	private void process01(CheckInfo checkInfo, CheckInfo otherCheckInfo, Rect3d rectRange3d) {


		String inputTif1Folder = imageGeoTiff2PointFileDialog.getOpenTif() ;

		if ( inputTif1Folder == null || inputTif1Folder.length() == 0 ) {
			appMediator.showWarningDialog("入力フォルダが指定されていません") ;
			return ;
		}

		File dir1 = new File(inputTif1Folder) ;

		if ( ! dir1.exists() ) {
			appMediator.showWarningDialog("フォルダ[" + inputTif1Folder + "]がありません") ;
			return ;
		}

		if ( ! dir1.isDirectory() ) {
			appMediator.showWarningDialog("フォルダ[" + inputTif1Folder + "]はフォルダではありません") ;
			return ;
		}

		// listFiles returns null on an I/O error, so null and empty are handled the same way.
		File [] files = dir1.listFiles() ;
		if ( files == null || files.length == 0 ) {
			appMediator.showWarningDialog("フォルダ[" + inputTif1Folder + "]にファイルがありません") ;
			return ;
		}

		process02( files ) ;

	}




	private void process02(File [] files) {

		// Only existence is checked; createDataSet later creates its output files directly inside
		// this folder.
		String saveFolder = imageGeoTiff2PointFileDialog.getSaveEtc() ;
		File fileSave = new File(saveFolder) ;
		if ( ! fileSave.exists() ) {
			appMediator.showWarningDialog(menuName, "保存するフォルダ「" + saveFolder + "」がありません") ;
			return ;
		}


		// These values are only reported here; process03 reads them again from the dialog for each
		// image.
		int sample_step = imageGeoTiff2PointFileDialog.getSamplingStep() ;
		landReport.report(Reportable.REPORT, "サンプリング間隔 = " + sample_step) ;

		boolean ignore_z_0   = imageGeoTiff2PointFileDialog.isIgnore000() ;
		boolean ignore_z_1   = imageGeoTiff2PointFileDialog.isIgnore001() ;
		boolean ignore_z_500 = imageGeoTiff2PointFileDialog.isIgnore999() ;
		landReport.report(Reportable.REPORT, "除外するZ値 0.0 = " + ignore_z_0) ;
		landReport.report(Reportable.REPORT, "除外するZ値 -1.0 = " + ignore_z_1) ;
		landReport.report(Reportable.REPORT, "除外するZ値 -999.0以下 = " + ignore_z_500) ;

		double revision_z = 0.0 ;
		if ( imageGeoTiff2PointFileDialog.isRevision() ) {
			revision_z = imageGeoTiff2PointFileDialog.getRevisionZ() ;
			landReport.report(Reportable.REPORT, "標高値の補正量 = " + revision_z + " m") ;
		}
		else {
			landReport.report(Reportable.REPORT, "標高値の補正 = なし") ;
		}


		// Keeps regular files whose extension is "tif" or "tiff"; subfolders are ignored.
		ArrayList sheets = new ArrayList() ;
		for (int i = 0; i < files.length; i++) {
			if ( files[i].isFile() ) {
				String extension = StringUtil.getFileExtension(files[i].getName()) ;
				if ( extension.compareTo("tif") == 0 || extension.compareTo("tiff") == 0 ) {
					sheets.add(files[i]) ;
				}
			}
		}
		if ( sheets.isEmpty() ) {
			appMediator.showWarningDialog(menuName, imageGeoTiff2PointFileDialog.getOpenTif() + "にはTIFFファイルがありません") ;
			return ;
		}


		// Non-null only in per-sheet mode. The map lives across all images, so points from
		// neighbouring images that fall in the same sheet share one DataSet, which is closed only
		// after the loop.
		HashMap dataSets = null ;
		if ( imageGeoTiff2PointFileDialog.isPartToSheet() ) {
			dataSets = new HashMap() ;
		}


		int size = sheets.size() ;
		for (int i = 0; i < size; i++) {


			File file = (File) sheets.get(i) ;


			// Progress label; for example, the second of five files gives "2/5 a.tif".
			measureString0 = (i + 1) + "/" + size + " " + file.getName() ;


			process03(file, dataSets, revision_z, fileSave) ;


			appMediator.updateMemoryStatus() ;
			// Cancellation is checked after each file; process03 also returns as soon as it sees
			// the flag inside its pixel loop.
			if ( measureCanceled ) break ;


		}



		// Runs even after cancellation, so the sheet files filled so far are still written and
		// closed.
		if ( dataSets != null ) closeFiles( dataSets ) ;


		appMediator.updateMemoryStatus() ;


		if ( measureCanceled ) {
			landReport.report(Reportable.WARNING, "処理を中断したので、全てのデータがファイルに保存されていません") ;
		}


	}




	/**
	 * Order: open a per-image DataSet when that mode is chosen, open the reader, read size and
	 * metadata, find the ground rectangle, derive the pixel pitch, read the whole image, then
	 * filter and emit the sampled pixels. Every early return or exception still reaches finally,
	 * which disposes the reader and closes the per-image DataSet.
	 */
	private void process03(File file, HashMap fileSet, double revision_z, File fileSave) {


		DataSet dataSet = null ;
		// In per-image mode the output files are named after the image without its extension; if
		// they cannot be opened, the image is skipped.
		if ( imageGeoTiff2PointFileDialog.isPartToOne() ) {
			dataSet = createDataSet(StringUtil.getBodyName(file.getName()), fileSave) ;
			if ( dataSet == null ) return ;
		}


		ImageReader imageReader = null ;


		try {


			Iterator iterator = null ;


				// The file extension is used as the ImageIO format name, and the first reader
				// offered is taken.
				iterator = ImageIO.getImageReadersByFormatName( StringUtil.getFileExtension(file.getName()) ) ;
				if ( iterator == null ) {
					ErrorLog.println("ImageGeoTiff2PointFileAction::process03 null iterator") ;
					return ;
				}


					imageReader = (ImageReader) iterator.next() ;
					if ( imageReader == null ) {
						ErrorLog.println("ImageGeoTiff2PointFileAction::process03 null imageReader") ;
						return ;
					}


					ImageInputStream imageInputStream = ImageIO.createImageInputStream( file ) ;
					if ( imageInputStream == null ) {
						ErrorLog.println("ImageGeoTiff2PointFileAction::process03 null imageInputStream") ;
						return ;
					}


					// true puts the stream in seek-forward-only mode.
					imageReader.setInput( imageInputStream, true ) ;


						// Size and metadata are taken from image index 0, while pixels are later
						// read from getMinIndex.
						int width = imageReader.getWidth( 0 ) ;
						int height = imageReader.getHeight( 0 ) ;


						Chk.wrt("ImageGeoTiff2PointFileAction::process03 width=" + width) ;
						Chk.wrt("ImageGeoTiff2PointFileAction::process03 height=" + height) ;
						landReport.report(Reportable.REPORT, file.getName() + " 幅=" + width + " 高さ=" + height) ;



						IIOMetadata iioMetadata = imageReader.getImageMetadata(0) ;
						// Without metadata the image is skipped before the world-file fallback is
						// tried.
						if ( iioMetadata == null ) return ;


						Rect2d unit2dRectGeoTiff = null ;


						GeoTiffIIOMetadataAdapter geoTiffIIOMetadataAdapter = new GeoTiffIIOMetadataAdapter( iioMetadata ) ;


						double [] pixelScales = geoTiffIIOMetadataAdapter.getModelPixelScales() ;


						// Without a pixel scale there is no GeoTIFF rectangle; unit2dRectGeoTiff
						// stays null and the world-file fallback below is used.
						if ( pixelScales == null ) {

							Chk.wrt("ImageGeoTiff2PointFileAction::process03 null pixelScales " + file.getName()) ;
							landReport.report(Reportable.REPORT, file.getAbsolutePath() + "はGeoTIFFではありません") ;

						}
						else {

							for (int i = 0; i < pixelScales.length; i++) {
								Chk.wrt("ImageGeoTiff2PointFileAction::process03 pixelScales " + pixelScales[ i ]) ;
							}


							double [] tiePoints = geoTiffIIOMetadataAdapter.getModelTiePoints() ;


							if ( tiePoints == null ) {
								Chk.wrt("ImageGeoTiff2PointFileAction::process03 null tiePoints " + file.getName()) ;
								landReport.report(Reportable.REPORT, file.getAbsolutePath() + "はGeoTIFFではありません") ;
							}


							if ( tiePoints != null ) {

								for (int i = 0; i < tiePoints.length; i++) {
									Chk.wrt("ImageGeoTiff2PointFileAction::process03 tilePoint " + tiePoints[ i ]) ;
								}

								// Needs X and Y scales and one full six-value tie point; shorter
								// arrays end this image without trying a world file.
								if ( pixelScales.length < 3 ) {
									ErrorLog.println("ImageGeoTiff2PointFileAction::process03 pixelScales.length=" + pixelScales.length) ;
									return ;
								}

								if ( tiePoints.length < 6 ) {
									ErrorLog.println("ImageGeoTiff2PointFileAction::process03 tiePoints.length=" + tiePoints.length) ;
									return ;
								}

								appMediator.updateMemoryStatus() ;

								// Tie-point values 3 and 4 (model X and Y) are taken as the
								// upper-left corner, and the absolute scales extend right and
								// down. Example: tie (139.0, 36.0), scale 0.0001, width 1000,
								// height 2000 gives minX 139.0, minY 35.8, maxX 139.1, maxY 36.0.
								unit2dRectGeoTiff = new Rect2d(
										tiePoints[ 3 ],
										tiePoints[ 4 ] - Math.abs(pixelScales[ 1 ]) * height,
										tiePoints[ 3 ] + Math.abs(pixelScales[ 0 ]) * width,
										tiePoints[ 4 ]) ;

								// The geo key lookup only feeds debug output;
								// UnsupportedOperationException from the adapter is caught so that
								// it cannot stop the image.
								try {
									Chk.wrt("ImageGeoTiff2PointFileAction::process03 numGeoKeys=" + geoTiffIIOMetadataAdapter.getNumGeoKeys()) ;
									// 1025 = GTRasterTypeGeoKey
									GeoTiffIIOMetadataAdapter.GeoKeyRecord geoKeyRecord0 = geoTiffIIOMetadataAdapter.getGeoKeyRecord( 1025 ) ;
									if ( geoKeyRecord0 != null ) {
										Chk.wrt("ImageGeoTiff2PointFileAction::process03 GTRasterTypeGeoKey geoKeyRecord0.getCount()=" + geoKeyRecord0.getCount()) ;
										Chk.wrt("ImageGeoTiff2PointFileAction::process03 GTRasterTypeGeoKey geoKeyRecord0.getKeyID()=" + geoKeyRecord0.getKeyID()) ;
										Chk.wrt("ImageGeoTiff2PointFileAction::process03 GTRasterTypeGeoKey geoKeyRecord0.getTiffTagLocation()=" + geoKeyRecord0.getTiffTagLocation()) ;
										Chk.wrt("ImageGeoTiff2PointFileAction::process03 GTRasterTypeGeoKey geoKeyRecord0.getValueOffset()=" + geoKeyRecord0.getValueOffset()) ;
									}
								}
								catch (UnsupportedOperationException e) {
									Chk.wrt("ImageGeoTiff2PointFileAction::process03 catch UnsupportedOperationException") ;
								}

							}

						}


					// Fallback: a world file whose name TFWDataUtil derives from the image path,
					// used only if the file exists and reads successfully.
					if ( unit2dRectGeoTiff == null ) {


						String tfwFileName = TFWDataUtil.getWorldFileName(file.getAbsolutePath()) ;
						if ( tfwFileName != null ) {

							File fileTFWFile = new File(tfwFileName) ;
							boolean isExist = fileTFWFile.exists() ;
							if ( isExist ) {

								TFWData tfwData = new TFWData() ;

								if ( tfwData.readWorldFile( tfwFileName, landReport ) ) {
									unit2dRectGeoTiff = tfwData.getWorldRectangle( file ) ;
								}

							}

						}


					}


					// With neither source of position the image is reported and skipped.
					if ( unit2dRectGeoTiff == null ) {
						landReport.report(Reportable.REPORT, file.getAbsolutePath() + "の実座標の範囲が判定できません") ;
						return ;
					}

					int coordSystemNumber = imageGeoTiff2PointFileDialog.getCoordSystemNumber() ;
					int convert2DegreeFlag = 0 ;

					// Bounds strictly inside 0..180 and 0..90 are taken as longitude and latitude
					// in degrees, and every point is then converted to the plane rectangular
					// system chosen in the dialog. Other values pass through unchanged. Example:
					// 139.0..139.1 by 35.8..36.0 is converted; a rectangle with minX 0.0 is not,
					// because the limits are exclusive.
					if ( 0.0 < unit2dRectGeoTiff.minX && unit2dRectGeoTiff.minX < 180.0 && 0.0 < unit2dRectGeoTiff.minY && unit2dRectGeoTiff.minY < 90.0 &&
					     0.0 < unit2dRectGeoTiff.maxX && unit2dRectGeoTiff.maxX < 180.0 && 0.0 < unit2dRectGeoTiff.maxY && unit2dRectGeoTiff.maxY < 90.0 ) {


						convert2DegreeFlag = 1 ;
						landReport.report(Reportable.REPORT, file.getName() + " 平面直角座標系=" + coordSystemNumber + "に変換") ;
					}


					landReport.report(Reportable.REPORT, file.getName() + " 左下 西=" + Fmt.fmt( unit2dRectGeoTiff.minX, DECIMAL_PLACE ) + " 南=" + Fmt.fmt( unit2dRectGeoTiff.minY, DECIMAL_PLACE ) ) ;
					landReport.report(Reportable.REPORT, file.getName() + " 右上 東=" + Fmt.fmt( unit2dRectGeoTiff.maxX, DECIMAL_PLACE ) + " 北=" + Fmt.fmt( unit2dRectGeoTiff.maxY, DECIMAL_PLACE ) ) ;


					// Size of one pixel in input units; for the example above, 0.1 / 1000 = 0.0001
					// and 0.2 / 2000 = 0.0001.
					double pitchDegX = ( ( unit2dRectGeoTiff.maxX - unit2dRectGeoTiff.minX ) / width ) ;
					double pitchDegY = ( ( unit2dRectGeoTiff.maxY - unit2dRectGeoTiff.minY ) / height ) ;

					// The half pitches move each sample from the pixel corner to the pixel centre.
					double pitchDegHalfX = pitchDegX / 2.0 ;
					double pitchDegHalfY = pitchDegY / 2.0 ;

					// The output pitch starts as the input pitch and is replaced by metres only
					// when conversion applies and both conversions below succeed.
					double pitchOutX = pitchDegX ;
					double pitchOutY = pitchDegY ;

					landReport.report(Reportable.REPORT, file.getName() + " 点の間隔 東西=" + pitchDegX + " 南北=" + pitchDegY) ;


						if ( convert2DegreeFlag == 1 ) {

							// The pitch measured at the rectangle centre is used for every point
							// of this image.
							double centorLon = ( unit2dRectGeoTiff.minX + unit2dRectGeoTiff.maxX ) / 2.0 ;
							double centorLat = ( unit2dRectGeoTiff.minY + unit2dRectGeoTiff.maxY ) / 2.0 ;

							if ( BL2XY.calcXYDegree( centorLon, centorLat, coordSystemNumber ) ) {

								double currentX = BL2XY.coordinateX ;
								double currentY = BL2XY.coordinateY ;

								// A one-pixel step in degrees is converted here to give the
								// spacing in metres, which is reported and used as the output pitch.
								if ( BL2XY.calcXYDegree( centorLon + pitchDegX, centorLat + pitchDegY, coordSystemNumber ) ) {

									// BL2XY hands its results back through static fields after a
									// true return, so they must be read before the next call
									// overwrites them.
									double nextX = BL2XY.coordinateX ;
									double nextY = BL2XY.coordinateY ;

									pitchOutX = nextX - currentX ;
									pitchOutY = nextY - currentY ;

									landReport.report(Reportable.REPORT, file.getName() + " 点の間隔 東西=" + Fmt.fmt( nextX - currentX, DECIMAL_PLACE ) + "m 南北=" + Fmt.fmt( nextY - currentY ) + "m") ;
								}

							}

						}



						appMediator.updateMemoryStatus() ;

						int minImageIndex  = imageReader.getMinIndex() ;
						Chk.wrt("ImageGeoTiff2PointFileAction::process03 minIndex=" + minImageIndex ) ;
						// The whole image is read into memory; an OutOfMemoryError is caught below
						// and reported for this file only.
						BufferedImage bufferedImage = imageReader.read( minImageIndex ) ;
						appMediator.updateMemoryStatus() ;

						int imageType = bufferedImage.getType() ;
						Chk.wrt("ImageGeoTiff2PointFileAction::process03 imageType=" + imageType ) ;
						// Only logs the image type; the sampling below reads every type through
						// the Raster.
						switch (imageType) {
						case BufferedImage   .TYPE_CUSTOM         : Chk.wrt("ImageGeoTiff2PointFileAction::process03 imageType=TYPE_CUSTOM"        ) ; break ;
						case BufferedImage   .TYPE_INT_RGB        : Chk.wrt("ImageGeoTiff2PointFileAction::process03 imageType=TYPE_INT_RGB"       ) ; break ;
						case BufferedImage   .TYPE_INT_ARGB       : Chk.wrt("ImageGeoTiff2PointFileAction::process03 imageType=TYPE_INT_ARGB"      ) ; break ;
						case BufferedImage   .TYPE_INT_ARGB_PRE   : Chk.wrt("ImageGeoTiff2PointFileAction::process03 imageType=TYPE_INT_ARGB_PRE"  ) ; break ;
						case BufferedImage   .TYPE_INT_BGR        : Chk.wrt("ImageGeoTiff2PointFileAction::process03 imageType=TYPE_INT_BGR"       ) ; break ;
						case BufferedImage   .TYPE_3BYTE_BGR      : Chk.wrt("ImageGeoTiff2PointFileAction::process03 imageType=TYPE_3BYTE_BGR"     ) ; break ;
						case BufferedImage   .TYPE_4BYTE_ABGR     : Chk.wrt("ImageGeoTiff2PointFileAction::process03 imageType=TYPE_4BYTE_ABGR"    ) ; break ;
						case BufferedImage   .TYPE_4BYTE_ABGR_PRE : Chk.wrt("ImageGeoTiff2PointFileAction::process03 imageType=TYPE_4BYTE_ABGR_PRE") ; break ;
						case BufferedImage   .TYPE_USHORT_565_RGB : Chk.wrt("ImageGeoTiff2PointFileAction::process03 imageType=TYPE_USHORT_565_RGB") ; break ;
						case BufferedImage   .TYPE_USHORT_555_RGB : Chk.wrt("ImageGeoTiff2PointFileAction::process03 imageType=TYPE_USHORT_555_RGB") ; break ;
						case BufferedImage   .TYPE_BYTE_GRAY      : Chk.wrt("ImageGeoTiff2PointFileAction::process03 imageType=TYPE_BYTE_GRAY"     ) ; break ;
						case BufferedImage   .TYPE_USHORT_GRAY    : Chk.wrt("ImageGeoTiff2PointFileAction::process03 imageType=TYPE_USHORT_GRAY"   ) ; break ;
						case BufferedImage   .TYPE_BYTE_BINARY    : Chk.wrt("ImageGeoTiff2PointFileAction::process03 imageType=TYPE_BYTE_BINARY"   ) ; break ;
						case BufferedImage   .TYPE_BYTE_INDEXED   : Chk.wrt("ImageGeoTiff2PointFileAction::process03 imageType=TYPE_BYTE_INDEXED"  ) ; break ;
						default                                   : Chk.wrt("ImageGeoTiff2PointFileAction::process03 imageType=???"              ) ; break ;
						}


						// Options are read again from the dialog for each image.
						int sample_step = imageGeoTiff2PointFileDialog.getSamplingStep() ;
						boolean ignore_z_0   = imageGeoTiff2PointFileDialog.isIgnore000() ;
						boolean ignore_z_1   = imageGeoTiff2PointFileDialog.isIgnore001() ;
						boolean ignore_z_500 = imageGeoTiff2PointFileDialog.isIgnore999() ;
						boolean elevScale    = imageGeoTiff2PointFileDialog.isElevScale() ;


						Raster raster = null ;
						// Only band 0 is used as the elevation; z_arr is sized to the band count
						// because getPixel fills every band.
						raster = bufferedImage.getData() ;


						int bands = raster.getNumBands() ;
						Chk.wrt("ImageGeoTiff2PointFileAction::process03 bands=" + bands) ;
						float [] z_arr = new float[ bands ] ;


						// Per-image counters. A skipped pixel is counted only in the first
						// category it matches, in the order undefined, 0, -1, -999.
						int cntSampledDataOut = 0 ;


						int cntUndefValue = 0 ;
						int cnt000 = 0 ;
						int cnt001 = 0 ;
						int cnt999 = 0 ;


						// Bounds of the emitted points, in output units despite the names; they
						// stay at the infinities if no point is written.
						double min_x_deg = Double.POSITIVE_INFINITY ;
						double min_y_deg = Double.POSITIVE_INFINITY ;
						double min_z_deg = Double.POSITIVE_INFINITY ;

						double max_x_deg = Double.NEGATIVE_INFINITY ;
						double max_y_deg = Double.NEGATIVE_INFINITY ;
						double max_z_deg = Double.NEGATIVE_INFINITY ;


						// Progress is counted in rows: the total is height and the current value
						// is the row index, so with a step above 1 it advances by that step.
						measureCountAll = height ;


						// Visits every sample_step-th row and column, starting at 0; for example,
						// a step of 2 over 5 pixels visits 0, 2 and 4.
						for (int py = 0; py < height; py += sample_step) {


							measureCountCurrent = py ;


							// Row centre measured from the top edge; for example, maxY 36.0, pitch
							// 0.0001 and py 0 give 35.99995.
							double y = unit2dRectGeoTiff.maxY - pitchDegY * py - pitchDegHalfY ;


							for (int px = 0; px < width; px += sample_step) {


								// The same array is reused for every pixel.
								z_arr = raster.getPixel( px, py, z_arr ) ;

								float z = 0 ;
								// Exact comparison against the undefined marker, not a tolerance
								// check.
								if ( z_arr[ 0 ] == TIFF_UNDEF_VALUE ) {
									cntUndefValue ++ ;
									continue ;
								}
								else if ( ignore_z_0 && Geom3d.isSameZ(z_arr[ 0 ], 0.0) ) {
									cnt000 ++ ;
									continue ;
								}
								else if ( ignore_z_1 && Geom3d.isSameZ(z_arr[ 0 ], -1.0) ) {
									cnt001 ++ ;
									continue ;
								}
								else if ( ignore_z_500 && ( z_arr[ 0 ] <= UNDEF_ELEVATION || Geom3d.isSameZ(z_arr[ 0 ], UNDEF_ELEVATION) ) ) {
									cnt999 ++ ;
									continue ;
								}
								else {
									z = z_arr[ 0 ] ;
								}


								// Column centre measured from the west edge; for example, minX
								// 139.0, pitch 0.0001 and px 2 give 139.00025.
								double x = unit2dRectGeoTiff.minX + pitchDegX * px + pitchDegHalfX ;

								// the row coordinate y is shared by the whole row, so converted values go to separate variables
								double outX = x ;
								double outY = y ;

								if ( convert2DegreeFlag == 1 ) {


									// A failed conversion drops the point without counting it in
									// any skip category or in the output count.
									boolean flag = BL2XY.calcXYDegree( x, y, coordSystemNumber ) ;
									if ( ! flag ) {
										Chk.wrt("ImageGeoTiff2PointFileAction::process03 fail BL2XY.calcXYDegree") ;
										continue ;
									}

									outX = BL2XY.coordinateX ;
									outY = BL2XY.coordinateY ;

								}


								// The bounds use the raw z, taken before the scale and correction
								// steps below.
								if ( outX < min_x_deg ) min_x_deg = outX ;
								if ( outY < min_y_deg ) min_y_deg = outY ;
								if ( z < min_z_deg ) min_z_deg = z ;

								if ( outX > max_x_deg ) max_x_deg = outX ;
								if ( outY > max_y_deg ) max_y_deg = outY ;
								if ( z > max_z_deg ) max_z_deg = z ;


								// The scale option divides the stored value by 10, so 1234 becomes
								// 123.4; revision_z is added after that.
								if ( elevScale ) z /= 10 ;


								// The output pitch is passed on for sizing shapefile cells.
								process04(outX, outY, z + revision_z, pitchOutX, pitchOutY, fileSet, dataSet, fileSave) ;
								cntSampledDataOut ++ ;


								// On cancel this returns at once; finally still closes the
								// per-image DataSet, so the points written so far are saved.
								if ( measureCanceled ) return ;


							}
						}



						// Skip counts are reported only for filters that are on, and the undefined
						// count only when it is nonzero.
						if ( cntUndefValue > 0 )
						landReport.report(Reportable.REPORT, file.getName() + " Z値が未定義の点数=" + Fmt.insertComma( cntUndefValue )) ;
						if ( ignore_z_0 )
						landReport.report(Reportable.REPORT, file.getName() + " Z=0.0の点数="         + Fmt.insertComma( cnt000        )) ;
						if ( ignore_z_1 )
						landReport.report(Reportable.REPORT, file.getName() + " Z=-1.0の点数="        + Fmt.insertComma( cnt001        )) ;
						if ( ignore_z_500 )
						landReport.report(Reportable.REPORT, file.getName() + " Z=-999.0の点数="      + Fmt.insertComma( cnt999        )) ;
						landReport.report(Reportable.REPORT, file.getName() + " 出力した点数="       + Fmt.insertComma( cntSampledDataOut     )) ;


						landReport.report(Reportable.REPORT, file.getName() + " 東西の最小値="       + Fmt.fmt( min_x_deg, DECIMAL_PLACE ) ) ;
						landReport.report(Reportable.REPORT, file.getName() + " 東西の最大値="       + Fmt.fmt( max_x_deg, DECIMAL_PLACE ) ) ;
						landReport.report(Reportable.REPORT, file.getName() + " 南北の最小値="       + Fmt.fmt( min_y_deg, DECIMAL_PLACE ) ) ;
						landReport.report(Reportable.REPORT, file.getName() + " 南北の最大値="       + Fmt.fmt( max_y_deg, DECIMAL_PLACE ) ) ;
						landReport.report(Reportable.REPORT, file.getName() + " Zの最小値="       + Fmt.fmt( min_z_deg, DECIMAL_PLACE ) ) ;
						landReport.report(Reportable.REPORT, file.getName() + " Zの最大値="       + Fmt.fmt( max_z_deg, DECIMAL_PLACE ) ) ;


						// Closed here and set to null so that finally does not close it a second
						// time.
						if ( dataSet != null ) {
							closeFiles( dataSet ) ;
							dataSet = null ;
						}


				appMediator.showReportLastRow() ;
				appMediator.updateMemoryStatus() ;


		}
		catch (IOException e) {
			// Read failures, including those raised inside ImageIO, end only this image with a
			// warning; the next image still runs.
			Chk.wrt("ImageGeoTiff2PointFileAction::process03 IOException file=[" + file.getName() + "]") ;
			landReport.report(Reportable.WARNING, file.getName() + " 出力エラー発生") ;
		}
		catch (OutOfMemoryError e) {
			Chk.wrt("ImageGeoTiff2PointFileAction::process03 OutOfMemoryError file=[" + file.getName() + "]") ;
			landReport.report(Reportable.WARNING, file.getName() + " メモリ不足発生") ;
		}
		finally {
			// Runs on every exit path, including the early returns inside try.
			if ( imageReader != null ) {
				imageReader.dispose() ;
			}
			if ( dataSet != null ) closeFiles( dataSet ) ;
		}


	}




	/**
	 * Writes one point directly to the image's DataSet when one is given; otherwise it writes to
	 * the DataSet of the map sheet containing (x, y), creating that DataSet on first use.
	 */
	private void process04(double x, double y, double z, double pitchDegX, double pitchDegY, HashMap fileSet, DataSet dataSet, File fileSave) {


						if ( dataSet != null ) {
							dataSet.writePoint( x, y, z, pitchDegX, pitchDegY ) ;
						}
						else {


							// The sheet is found from the output coordinates, the system number
							// and the map level; a null name drops the point.
							String sheetName = SheetUtil.calcSheetRectFromPoint( imageGeoTiff2PointFileDialog.getCoordSystemNumber(), imageGeoTiff2PointFileDialog.getMapLevel(), false, false, x, y, rect2dWork, landReport ) ;


							if ( sheetName == null ) {
								Chk.wrt("ImageGeoTiff2PointFileAction::process04 null stirng") ;
								return ;
							}


							DataSet ds = (DataSet) fileSet.get( sheetName ) ;
							if ( ds == null ) {

								// 開けなかった図郭は、開き直さずに点を捨てる
								if ( fileSet.containsKey( sheetName ) ) return ;

								// The result is stored even when it is null, so a sheet that
								// failed to open stays marked and later points skip it through
								// containsKey.
								ds = createDataSet(sheetName, fileSave) ;

								fileSet.put( sheetName, ds ) ;
								if ( ds == null ) return ;

							}


							ds.writePoint( x, y, z, pitchDegX, pitchDegY ) ;


						}


	}




	/**
	 * Opens the outputs selected in the dialog for a base name inside fileSave. SIM is opened also
	 * when only PNT is chosen, because PNT is built from the SIM file at close. The shapefile is
	 * only built in memory here and is written by closeFiles. Returns null after a warning when a
	 * file cannot be opened.
	 */
	private DataSet createDataSet(String folderName, File fileSave) {


		File fileSaveCsvXyz = null ;
		File fileSaveShp = null ;
		SHPData shpDataSave = null ;

		File fileSaveSim = null ;


		if ( imageGeoTiff2PointFileDialog.isSaveFormatCsvXyz() ) {
			fileSaveCsvXyz = new File(fileSave, folderName + ".csv") ;
		}


		if ( imageGeoTiff2PointFileDialog.isSaveFormatShp() ) {
			fileSaveShp = new File(fileSave, folderName + ".shp") ;
			shpDataSave = createShpDataSave( fileSaveShp ) ;
		}


		if ( imageGeoTiff2PointFileDialog.isSaveFormatSim() || imageGeoTiff2PointFileDialog.isSaveFormatPnt() ) {
			fileSaveSim = new File(fileSave, folderName + ".sim") ;
		}


		if ( fileSaveSim != null ) Chk.wrt( "ImageGeoTiff2PointFileAction::createDataSet " + fileSaveSim.getAbsolutePath() ) ;

		// Tracks the file being opened so that the warning names the one that failed.
		File fileOpening = null ;


		int coordSystemNumber = imageGeoTiff2PointFileDialog.getCoordSystemNumber() ;


		try {


			PrintStream printStreamCsvXyz = null ;
			PrintStream printStreamSim = null ;


			if (fileSaveCsvXyz != null) {
				fileOpening = fileSaveCsvXyz ;
				FileOutputStream fileOutputStream = new FileOutputStream(fileSaveCsvXyz) ;
				printStreamCsvXyz = new PrintStream(fileOutputStream) ;
				printStreamCsvXyz.println( "数学X(東西),数学Y(南北),標高,平面直角座標系番号=" + coordSystemNumber ) ;
			}


			if (fileSaveSim != null) {
				fileOpening = fileSaveSim ;
				FileOutputStream fileOutputStream = new FileOutputStream(fileSaveSim) ;
				printStreamSim = new PrintStream(fileOutputStream) ;
				// The header and the "A00," line come before any point line, matching the "A99,"
				// line that closeFiles writes after them.
				SIMWriteUtil.writeHeader( 1, null, printStreamSim ) ;
				printStreamSim.println( "A00," ) ;
			}


			return new DataSet(fileSaveCsvXyz, printStreamCsvXyz, fileSaveShp, shpDataSave, fileSaveSim, printStreamSim) ;


		}
		catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, "ファイル" + fileOpening.getAbsolutePath() + "を開くことができません") ;
			return null ;
		}
		catch (IOException e) {
			landReport.report(Reportable.WARNING, "ファイル" + fileOpening.getAbsolutePath() + "の書き出しで何らかの問題が発生しました") ;
			return null ;
		}


	}




	/**
	 * Null values, which mark sheets that failed to open, are skipped.
	 */
	private void closeFiles(HashMap dataSets) {


		if ( dataSets.isEmpty() ) return ;


		Object [] dataSetArr = dataSets.values().toArray() ;
		for (int i = 0; i < dataSetArr.length; i++) {
			if ( dataSetArr[ i ] != null ) closeFiles( (DataSet) dataSetArr[ i ] ) ;
		}


	}




	/**
	 * Order matters here. The SIM stream is ended and closed before convertSim2Pnt reads it back,
	 * and the SIM file is deleted only after that conversion, when SIM itself was not requested.
	 * The shapefile is written in full from memory at this point.
	 */
	private void closeFiles(DataSet dataSet) {


		if ( dataSet.printStreamCsvXyz != null ) {
			dataSet.printStreamCsvXyz.close() ;
			landReport.reportSave( dataSet.fileSaveCsvXyz, "点数=" + dataSet.count ) ;
		}


		if ( dataSet.shpDataSave != null ) {

			boolean limitFlag = ! hasLicense ;

			// The point or polygon writer is chosen by the shape type given when the SHPData was
			// created.
			if ( dataSet.shpDataSave.isPoint() ) {
				SHPWriteUtil.writeShpPoint( dataSet.shpDataSave.getFullName(), dataSet.shpDataSave, 0, -1, false, landReport, limitFlag ) ;
			}
			else {
				SHPWriteUtil.writeShpPoly( dataSet.shpDataSave.getFullName(), dataSet.shpDataSave, 0, -1, false, landReport, limitFlag ) ;
			}

		}


		if ( dataSet.printStreamSim != null ) {
			dataSet.printStreamSim.println( "A99," );
			dataSet.printStreamSim.close() ;
		}


		// fileSaveSim is non-null whenever PNT is chosen, because createDataSet opens SIM for PNT
		// too; convertSim2Pnt returns quietly if the file is missing.
		if ( imageGeoTiff2PointFileDialog.isSaveFormatPnt() ) {
			convertSim2Pnt( dataSet.fileSaveSim ) ;
		}



		if ( imageGeoTiff2PointFileDialog.isSaveFormatSim() ) {
			landReport.reportSave( dataSet.fileSaveSim, "点数=" + Fmt.insertComma( dataSet.count ) ) ;
		} else {
			if ( dataSet.fileSaveSim != null ) dataSet.fileSaveSim.delete() ;
		}


		// KML is written only when the bounds of the written points are valid; it is named after
		// the first of the CSV, shapefile or SIM outputs present, in the same folder.
		if ( imageGeoTiff2PointFileDialog.isSaveFormatKml() && dataSet.rect3dWhole.isValid() ) {
			File fileKml = null ;
			if ( dataSet.fileSaveCsvXyz != null )
				fileKml = new File( dataSet.fileSaveCsvXyz.getParent(), StringUtil.getBodyName( dataSet.fileSaveCsvXyz.getName() ) + ".kml" ) ;
			else if ( dataSet.fileSaveShp != null )
				fileKml = new File( dataSet.fileSaveShp.getParent(), StringUtil.getBodyName( dataSet.fileSaveShp.getName() ) + ".kml" ) ;
			else if ( dataSet.fileSaveSim != null )
				fileKml = new File( dataSet.fileSaveSim.getParent(), StringUtil.getBodyName( dataSet.fileSaveSim.getName() ) + ".kml" ) ;
			if ( fileKml != null ) {
				int coordSystemNumber = imageGeoTiff2PointFileDialog.getCoordSystemNumber() ;
				KMLSaveUtil.saveKmlFile( StringUtil.getBodyName( fileKml.getName() ), dataSet.rect3dWhole, coordSystemNumber, fileKml, landReport ) ;
			}
		}


	}




	/**
	 * Rebuilds the SIM points as a binary PNT file. The sheet rectangle comes from the SIM file's
	 * base name at the dialog's map level, so this succeeds only when that name is a sheet name,
	 * as in per-sheet mode; otherwise it logs and returns.
	 */
	private void convertSim2Pnt(File fileSaveSim) {

		if ( ! fileSaveSim.exists() ) return ;

		int mapLevel = imageGeoTiff2PointFileDialog.getMapLevel() ;

		String simFileNameInHud = fileSaveSim.getName() ;
		String simFileNameBodyInHud = StringUtil.getBodyName(simFileNameInHud) ;
		Rect2d rect2d = SheetUtil.getSheetRect( simFileNameBodyInHud, mapLevel ) ;
		if ( rect2d == null ) {
			ErrorLog.println("ImageGeoTiff2PointFileAction::convertSim2Pnt null rect2d fileName=[" + simFileNameInHud + "]") ;
			return ;
		}

		Point3d [] pnt3dArr = readSimFile(fileSaveSim) ;
		if ( pnt3dArr == null ) {
			ErrorLog.println("ImageGeoTiff2PointFileAction::convertSim2Pnt null point3d fileName=[" + simFileNameInHud + "]") ;
			return ;
		}

		File filePnt = new File( fileSaveSim.getParentFile(), simFileNameBodyInHud + ".pnt" ) ;
		if ( Point3dStream.writeBinaryFile( pnt3dArr, rect2d, filePnt, landReport ) ) {
			landReport.report(Reportable.REPORT, "保存 " + filePnt + " 点数=" + pnt3dArr.length) ;
		}

		appMediator.showReportLastRow() ;

	}




	/**
	 * Reads back "A01" lines, taking columns 3, 4 and 5 as y, x and z to match writePoint's
	 * "A01,count,,y,x,z" layout. Lines with fewer than six columns are skipped. Returns null on a
	 * read error or when no points are found.
	 */
	private Point3d [] readSimFile(File fileSim) {
		try {
			ArrayList list = new ArrayList(100000) ;
			FileReader fileReader = new FileReader(fileSim) ;
			BufferedReader bufferedReader = new BufferedReader(fileReader) ;
			String line ;
			while ( ( line = bufferedReader.readLine() ) != null ) {
				if ( line.regionMatches(0, "A01", 0, 3) ) {
					ArrayList columnList = StringUtil.parseComma( line ) ;
					int size = columnList.size() ;
					if ( size > 5 ) {
						String xStr = (String) columnList.get(4) ;
						String yStr = (String) columnList.get(3) ;
						String zStr = (String) columnList.get(5) ;
						double x = StringUtil.parseDouble( xStr ) ;
						double y = StringUtil.parseDouble( yStr ) ;
						double z = StringUtil.parseDouble( zStr ) ;
						list.add( new Point3d(x, y, z) ) ;
					}
				}
			}
			bufferedReader.close() ;
			if ( list.isEmpty() ) return null ;
			Object [] pnt3dObj = list.toArray() ;
			Point3d [] pnt3dArr = new Point3d[ pnt3dObj.length ] ;
			System.arraycopy(pnt3dObj, 0, pnt3dArr, 0, pnt3dObj.length) ;
			return pnt3dArr ;
		}
		catch (IOException e) {
			return null ;
		}
	}




	/**
	 * Defines one numeric elevation field of width 10 with 3 decimals, matching DECIMAL_PLACE in
	 * writePoint.
	 */
	private SHPData createShpDataSave(File shpFile) {


		String [] fieldNameArr = new String[ 1 ] ;
		char   [] typeArr      = new char[ 1 ] ;
		int    [] lengthArr    = new int[ 1 ] ;
		int    [] decimalArr   = new int[ 1 ] ;
		int    [] offsetArr    = new int[ 1 ] ;
		int    [] reserved1Arr = new int[ 1 ] ;
		
		fieldNameArr[ 0 ] = FIELD_NAME_ELEVATION ;
		typeArr     [ 0 ] = 'N' ;
		lengthArr   [ 0 ] = 10 ;
		decimalArr  [ 0 ] = 3 ;
		offsetArr   [ 0 ] = 0 ;
		reserved1Arr[ 0 ] = 0 ;
		
		// 11 = PointZ, 15 = PolygonZ
		int shpType ;
		// The dialog chooses between one point per sample and one square polygon per sample.
		if ( imageGeoTiff2PointFileDialog.isSaveShapeTypePoint() ) {
			shpType = 11 ;
		}
		else {
			shpType = 15 ;
		}
		
		SHPData shpData = new SHPData( shpType, shpFile.getName(), shpFile.getAbsolutePath(), fieldNameArr, typeArr, lengthArr, decimalArr, offsetArr, reserved1Arr, landReport ) ;
		// Called before writePoint adds any records.
		shpData.setEditable() ;
		return shpData ;
		
	}


	/**
	 * Output targets for one image or one sheet; any of the CSV, shapefile or SIM targets may be
	 * null.
	 */
	private class DataSet {


		/**
		 * Incremented before each write, so SIM point numbers start at 1; it is also the count
		 * reported at close.
		 */
		long count        ;

		File fileSaveCsvXyz ;
		PrintStream printStreamCsvXyz ;

		File fileSaveShp ;
		SHPData shpDataSave ; 

		File fileSaveSim ;
		PrintStream printStreamSim ;

		/**
		 * Grown by every written point and used by closeFiles as the extent for KML output.
		 */
		Rect3d rect3dWhole = new Rect3d() ;


		DataSet(File fsc, PrintStream psc, File fss, SHPData ss, File fss2, PrintStream pss2) {
			count = 0 ;
			fileSaveCsvXyz = fsc ;
			printStreamCsvXyz = psc ;
			fileSaveShp = fss ;
			shpDataSave = ss ;
			fileSaveSim = fss2 ;
			printStreamSim = pss2 ;
		}
		
		
		/**
		 * Writes the point to every open target and then grows rect3dWhole.
		 */
		public void writePoint(double x, double y, double z, double pitchDegX, double pitchDegY) {

			count ++ ;
			
			if ( printStreamCsvXyz != null ) {
				printStreamCsvXyz.println( Fmt.fmt(x, DECIMAL_PLACE) + "," + Fmt.fmt(y, DECIMAL_PLACE) + "," + Fmt.fmt(z, DECIMAL_PLACE) ) ;
			}

			if ( shpDataSave != null ) {
			
				SHPRecord record3d = shpDataSave.createNewRecord() ;
				record3d.setAttributeMisc( FIELD_NAME_ELEVATION, Fmt.fmt(z, DECIMAL_PLACE), landReport ) ;
				
				if ( imageGeoTiff2PointFileDialog.isSaveShapeTypePoint() ) {
					SHPPoint element = new SHPPoint(x, y, z, true, true, record3d) ;
					record3d.addElement(element) ;
				}
				else {
					// Builds a closed square ring around the point with side pitch times sampling
					// step; for example, a pitch of 10 m and a step of 2 give half sides of 10 and
					// a 20 m square, closed by repeating the first corner.
					int samplingStep = imageGeoTiff2PointFileDialog.getSamplingStep() ;
					double halfLength = pitchDegX * samplingStep / 2.0 ;
					double halfWidth  = pitchDegY * samplingStep / 2.0 ;
					Polyline3d polyline3d = new Polyline3d(5) ;
					polyline3d.add( x - halfLength, y - halfWidth, z ) ;
					polyline3d.add( x - halfLength, y + halfWidth, z ) ;
					polyline3d.add( x + halfLength, y + halfWidth, z ) ;
					polyline3d.add( x + halfLength, y - halfWidth, z ) ;
					polyline3d.add( x - halfLength, y - halfWidth, z ) ;
					record3d.addElement( new SHPPolyline(polyline3d, true, true, record3d) ) ;
				}
				
				shpDataSave.addRecord( record3d ) ;

			}
			
			
			if ( printStreamSim != null ) {
				// Y is written before X, the column order readSimFile expects.
				printStreamSim.println( "A01," + (count) + ",," + Fmt.fmt( y, DECIMAL_PLACE ) + "," + Fmt.fmt( x, DECIMAL_PLACE ) + "," + Fmt.fmt( z, DECIMAL_PLACE ) ) ;
			}
		
			
			rect3dWhole.expand( x, y, z ) ;

			
		}


	}

}
