/*
 * Turns one elevation TIFF, or the TIFF files listed from a folder, into a Mexican hat wavelet
 * grid and a maximum tilt angle grid. It then writes whichever outputs the dialog names: TIFFs of
 * both grids, a CSV histogram of the wavelet values, coloured images with world files, a coloured
 * LAS point cloud and a tilt image with contour lines. processDialog or processDialogForBatch must
 * run first, because every later step reads its settings from the dialog they create. The work
 * runs as a chain from process00 to process05, where each step checks its inputs and either stops
 * with a warning or hands its grids and point arrays to the next.
 */
package ixdefen.main.tif;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.las.LASSaveUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Point3cUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYContour;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.DrawUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.CounterInt;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.SetIntInt;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class TIFFElevFallenRocks0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String	MENU_NAME = "TIFF(標高)から落石";

	/**
	 * Z値のスケールです。
	 */
	private static final	double	VALUE_SCALE = 1.0;

	/**
	 * この傾斜角以上で傾斜による色の変化が最大になります。
	 */
	private static final	double	SLOPE_ANGLE_DEGREE_70 = 70.0;

	/**
	 * 画像の背景の色です。
	 */
	private static final	int		ARGB_BACKGROUND = 0xffffff;

	/**
	 * 等高線を描く画像の拡大率です。
	 */
	private static final	int		IMAGE_RATIO_FOR_CONTOUR_3 = 3;

	/**
	 * Created on the first dialog call and kept afterwards, so later runs reuse the same dialog
	 * object and re-initialize it instead of rebuilding it.
	 */
	private	TIFFElevFallenRocks0Dialog	tiffElevFallenRocks0Dialog;

	public TIFFElevFallenRocks0Action(boolean menuIsTop, AppMediator appMediator) {
		super(MENU_NAME, menuIsTop, appMediator);
	}

	/**
	 * Only ever sets hasLicense to true; a failed check leaves the current value unchanged.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * Shows the license warning before the dialog opens, builds the dialog only on the first call,
	 * and returns the dialog's isOK result read right after setVisible.
	 */
	@Override
	public boolean processDialog() {

		processCheckLicense();
		if (!hasLicense) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");
		}

		super.measureInitialize();

		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		if (tiffElevFallenRocks0Dialog == null) {
			tiffElevFallenRocks0Dialog = new TIFFElevFallenRocks0Dialog(MENU_NAME, className, null, appMediator);
			tiffElevFallenRocks0Dialog.initialize();
			tiffElevFallenRocks0Dialog.pack();
			tiffElevFallenRocks0Dialog.setLocationToCenter(landFrame);
		}
		else {
			tiffElevFallenRocks0Dialog.initialize();
		}
		tiffElevFallenRocks0Dialog.setVisible(true);

		if (!tiffElevFallenRocks0Dialog.isOK()) {
			return	false;
		}

		return	true;
	}

	/**
	 * The batch variant gives the setting file to the constructor on the first call; on later
	 * calls it loads the file with updateIni before initialize. It does not make the dialog
	 * visible, so the settings come from the file rather than from user input.
	 */
	public void processDialogForBatch(File settingFile, Reportable settingReport) {

		processCheckLicense();
		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		if (tiffElevFallenRocks0Dialog == null) {
			tiffElevFallenRocks0Dialog = new TIFFElevFallenRocks0Dialog(MENU_NAME, className, settingFile, appMediator);
			tiffElevFallenRocks0Dialog.initialize();
			tiffElevFallenRocks0Dialog.pack();
			tiffElevFallenRocks0Dialog.setLocationToCenter(landFrame);
		}
		else {
			tiffElevFallenRocks0Dialog.updateIni(true, settingFile);
			tiffElevFallenRocks0Dialog.initialize();
		}
	}

	/**
	 * Always returns true, even when a later step stops early with a warning or log entry.
	 */
	@Override
	public boolean process00(CheckInfo pointCheckInfo, CheckInfo string3CheckInfo,
			Rect3d selectionRect) {

		process01(pointCheckInfo, string3CheckInfo, selectionRect);
		return	true;
	}

	/**
	 * メインのエントリです。
	 * 
	 * @param pointCheckInfo
	 * @param string3CheckInfo
	 * @param selectionRect
	 */
	public void process01(CheckInfo pointCheckInfo, CheckInfo string3CheckInfo,
			Rect3d selectionRect) {

		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		process02(pointCheckInfo, string3CheckInfo, selectionRect);
	}

	public void process02(CheckInfo pointCheckInfo, CheckInfo string3CheckInfo,
			Rect3d selectionRect) {

		// Only reports the settings; the computation itself starts in process03.
		landReport.report(Reportable.REPORT, "スケール = " + VALUE_SCALE);

		{
			// An expand value n stands for a window of 2n+1 grid cells on each side, so 3 gives
			// 7x7 and 12 gives 25x25. A value outside 3 to 12 is only logged here and is still
			// passed unchanged to the computation in process04.
			int	mexicanHatExpand = tiffElevFallenRocks0Dialog.getMexicanHatExpand();
			switch (mexicanHatExpand) {
				case	3:
					landReport.report(Reportable.REPORT, "メキシカンハットの計算範囲（グリッドの範囲） = 7x7");
					break;
				case	4:
					landReport.report(Reportable.REPORT, "メキシカンハットの計算範囲（グリッドの範囲） = 9x9");
					break;
				case	5:
					landReport.report(Reportable.REPORT, "メキシカンハットの計算範囲（グリッドの範囲） = 11x11");
					break;
				case	6:
					landReport.report(Reportable.REPORT, "メキシカンハットの計算範囲（グリッドの範囲） = 13x13");
					break;
				case	7:
					landReport.report(Reportable.REPORT, "メキシカンハットの計算範囲（グリッドの範囲） = 15x15");
					break;
				case	8:
					landReport.report(Reportable.REPORT, "メキシカンハットの計算範囲（グリッドの範囲） = 17x17");
					break;
				case	9:
					landReport.report(Reportable.REPORT, "メキシカンハットの計算範囲（グリッドの範囲） = 19x19");
					break;
				case	10:
					landReport.report(Reportable.REPORT, "メキシカンハットの計算範囲（グリッドの範囲） = 21x21");
					break;
				case	11:
					landReport.report(Reportable.REPORT, "メキシカンハットの計算範囲（グリッドの範囲） = 23x23");
					break;
				case	12:
					landReport.report(Reportable.REPORT, "メキシカンハットの計算範囲（グリッドの範囲） = 25x25");
					break;
				default:
					ErrorLog.println("TIFFElevFallenRocks0Action::process02 no report for mexicanHatExpand = " + mexicanHatExpand);
			}
		}

		double	psiTintsMin
			= tiffElevFallenRocks0Dialog.getPsiTintsMin();
		double	psiTintsMax
			= tiffElevFallenRocks0Dialog.getPsiTintsMax();

		landReport.report(Reportable.REPORT, "段彩するメキシカンハットの最低値 = " + psiTintsMin);
		landReport.report(Reportable.REPORT, "段彩するメキシカンハットの最高値 = " + psiTintsMax);

		double	contourStep
			= tiffElevFallenRocks0Dialog.getContourStep();

		// A step of zero or less means no contours, and process05 uses the same test to skip
		// contour drawing.
		if (contourStep > 0.0) {
			landReport.report(Reportable.REPORT, "等高線の間隔 = " + contourStep);
		}

		process03(pointCheckInfo, string3CheckInfo, selectionRect);
	}

	public void process03(CheckInfo pointCheckInfo, CheckInfo string3CheckInfo, Rect3d selectionRect) {

		// An empty path stops the whole run before any file is read.
		String	openTif = tiffElevFallenRocks0Dialog.getOpenTif();
		if (openTif == null || openTif.length() == 0) {
			appMediator.showWarningDialog("入力ファイルあるいはフォルダが指定されていません");
			return;
		}

		File[]	tifFiles = null;
		{
			// A single file path is not checked for existence here, unlike the folder branch.
			if (tiffElevFallenRocks0Dialog.isFileOrFolderFile()) {
				tifFiles = new File[1];
				tifFiles[0] = new File(openTif);
			}
			else {
				File	tifFolder = new File(openTif);
				if (!tifFolder.exists()) {
					appMediator.showWarningDialog("フォルダ["
							+ openTif + "]がありません");
					return;
				}
				tifFiles = TIFFileUtil.listupTifFiles(
						tifFolder, landReport);
			}
			// A null listing ends the run without a dialog, leaving any message to the listing
			// call.
			if (tifFiles == null) {
				return;
			}
		}

		TriPointTile	triPointTile = null;

		// When the range option is on, a range file is required, and a null TIN ends the run
		// before any grid is computed.
		if (tiffElevFallenRocks0Dialog.isOpenFile()) {
			String	openFile = tiffElevFallenRocks0Dialog.getOpenFile();
			if (openFile == null || openFile.length() == 0) {
				landReport.report(Reportable.WARNING, "範囲指定のファイルが指定されていません");
				return;
			}

			triPointTile = DifferentExtensions.createTriPointTile(
					2,
					openFile, tiffElevFallenRocks0Dialog.getCoordSystemNumber(),
					pointCheckInfo, appMediator);

			if (triPointTile == null) {
				return;
			}
		}

		process04(	tifFiles, triPointTile, pointCheckInfo, string3CheckInfo, selectionRect);
	}

	/**
	 * メキシカンハットと最大傾斜角を計算し、指定があればTriPointTileの中のポイントに絞ります。
	 */
	public void process04(File[] tifFiles, TriPointTile triPointTile,
			CheckInfo pointCheckInfo, CheckInfo string3CheckInfo,
			Rect3d selectionRect) {

		// The input TIFFs are merged into one grid whose pitch sets the cell size of every output.
		Chk.wrt("TIFFElevFallenRocks0Action::process04 start");

		RectGridXY	rectGridXyTif
			= TIFElevReadUtil.createRectGridXy(tifFiles,
					pointCheckInfo, landReport, false);
		// Without an elevation grid nothing can be derived, so the run ends with only a log entry.
		if (rectGridXyTif == null) {
			ErrorLog.println("TIFFElevFallenRocks0Action::process04 null rectGridXyTif");
			return;
		}
		appMediator.showReportLastRow();

		double	pitchX = rectGridXyTif.getPitchX();
		double	pitchY = rectGridXyTif.getPitchY();

		RectGridXY	rectGridMexicanHat0;
		{
			// measureString0 is set before each long computation that receives this, so it names
			// the computation that follows.
			this.measureString0 = "ウェーブレット解析のメキシカンハット";
			rectGridMexicanHat0
				= RectGridXYUtil.createRectGridXyMexicanHat0(
					VALUE_SCALE,
					rectGridXyTif,
					tiffElevFallenRocks0Dialog.getMexicanHatExpand(),
					this);
			if (rectGridMexicanHat0 == null) {
				landReport.report(Reportable.WARNING, "ウェーブレット解析のメキシカンハットが計算できません");
				return;
			}
		}

		// Each point carries the wavelet value in z at a grid cell position.
		Point3s[]	point3sMexicanHat0
			= rectGridMexicanHat0.getPoint3s();
		if (point3sMexicanHat0 == null || point3sMexicanHat0.length == 0) {
			ErrorLog.println("TIFFElevFallenRocks0Action::process04 point3sMexicanHat0 is null");
			return;
		}

		// Clipping replaces the array, and a null result means no point fell inside the range,
		// which ends the run.
		if (triPointTile != null) {
			point3sMexicanHat0 = Point3sUtil.selectInsideTin(
					point3sMexicanHat0, triPointTile);
			if (point3sMexicanHat0 == null) {
				landReport.report(Reportable.WARNING, "範囲指定のポリゴンの中に入るポイントがありません");
				return;
			}
		}

		{
			String	tifFileMexicanHat
					= tiffElevFallenRocks0Dialog.getSaveTifMexicanHat();

			// An empty name skips the TIFF; a name without the tif extension gets it appended, so
			// "hat" becomes "hat.tif".
			if (tifFileMexicanHat != null && tifFileMexicanHat.length() > 0) {
				if(!StringUtil.isSameExtension(tifFileMexicanHat, "tif")) {
					tifFileMexicanHat = tifFileMexicanHat + ".tif";
				}

				File	tifFile = new File(tifFileMexicanHat);

				// The input pitch is reused so the output cells line up with the source grid.
				TIFElevSaveUtil.saveTifElev(
						tiffElevFallenRocks0Dialog.getCoordSystemNumber(),
						pitchX, pitchY,
						point3sMexicanHat0,
						-3.4028230607370965E38,
						tifFile,
						null,
						hasLicense,
						landReport);
			}
		}

		// メキシカンハットのhistogramを出力します。
		processSaveCsvMexicanHat(point3sMexicanHat0);

		RectGridXY	rectGridXyMaximumTiltAngle0;
		{
			measureString0 = "傾斜角";
			rectGridXyMaximumTiltAngle0
				= RectGridXYUtil.createRectGridXyMaximumTiltAngle0(
					rectGridXyTif, this);
			if (rectGridXyMaximumTiltAngle0 == null) {
				landReport.report(Reportable.WARNING, "傾斜角が計算できません");
				return;
			}
		}

		// These points keep the TiltAngle objects as their source, which the degree conversion
		// below needs.
		Point3s[]	point3sMaximumTiltAngle0
				= rectGridXyMaximumTiltAngle0.getPoint3sTemporaryObject();
		if (point3sMaximumTiltAngle0 == null
				|| point3sMaximumTiltAngle0.length == 0) {
			ErrorLog.println("TIFFElevFallenRocks0Action::process04 point3sMaximumTiltAngle0 is null");
			return;
		}

		if (triPointTile != null) {
			point3sMaximumTiltAngle0 = Point3sUtil.selectInsideTin(
					point3sMaximumTiltAngle0, triPointTile);
			if (point3sMaximumTiltAngle0 == null) {
				landReport.report(Reportable.WARNING, "範囲指定のポリゴンの中に入るポイントがありません");
				return;
			}
		}

		// 傾斜角の度数を値にしたポイントをつくります。
		Point3s[]	point3sMaximumTiltDegree;
		{
			ArrayList<Point3s>	arrayList = new ArrayList<Point3s>(
					point3sMaximumTiltAngle0.length);
			// Points whose source is not a TiltAngle are dropped, so this array can be shorter
			// than the tilt points. If none remain, the run stops before any image is made.
			for (int i = 0; i < point3sMaximumTiltAngle0.length; i++) {
				Object	maximumTiltObj
					= point3sMaximumTiltAngle0[i].getSource();

				if (maximumTiltObj != null
						&& maximumTiltObj instanceof RectGridXYUtil.TiltAngle) {

					RectGridXYUtil.TiltAngle	maximumTiltAngle
						= (RectGridXYUtil.TiltAngle)maximumTiltObj;
					double	degree
							= maximumTiltAngle.getDegree(1);

					arrayList.add(
						new Point3s(
							point3sMaximumTiltAngle0[i].x,
							point3sMaximumTiltAngle0[i].y, degree,
							point3sMaximumTiltAngle0[i].getSource()));
				}
			}

			if (arrayList.isEmpty()) {
				Chk.wrt("TIFFElevFallenRocks0Action::process04 arrayList isEmpty");
				return;
			}

			point3sMaximumTiltDegree = Point3sUtil.systemArraycopy(arrayList);
		}

		{
			String	tifFileMaximumTiltAngle
					= tiffElevFallenRocks0Dialog.getSaveTifMaximumTiltAngle();

			if (tifFileMaximumTiltAngle != null && tifFileMaximumTiltAngle.length() > 0) {

				if(!StringUtil.isSameExtension(tifFileMaximumTiltAngle, "tif")) {
					tifFileMaximumTiltAngle = tifFileMaximumTiltAngle + ".tif";
				}

				File	tifFile = new File(tifFileMaximumTiltAngle);

				// The saved tilt TIFF holds degrees in z rather than the raw tilt grid values.
				TIFElevSaveUtil.saveTifElev(
						tiffElevFallenRocks0Dialog.getCoordSystemNumber(),
						pitchX, pitchY,
						point3sMaximumTiltDegree,
						-3.4028230607370965E38,
						tifFile,
						null,
						hasLicense,
						landReport);
			}
		}

		// process05 gets the unconverted tilt grid and recomputes degrees per point from it, not
		// from the degree array built above.
		process05(pitchX, pitchY,
				rectGridXyTif, point3sMexicanHat0,
				rectGridXyMaximumTiltAngle0, point3sMaximumTiltAngle0,
				pointCheckInfo, string3CheckInfo);
	}

	public void process05(double pitchX, double pitchY,
			RectGridXY rectGridXyTif,
			Point3s[] point3sMexicanHat0,
			RectGridXY rectGridXyMaximumTiltAngle0,
			Point3s[] point3sMaximumTiltAngle0,
			CheckInfo pointCheckInfo, CheckInfo string3CheckInfo) {

		// The extent covers both point sets so both images share one size and one world file
		// geometry.
		Rect2d	rect2d = new Rect2d();
		rect2d.expand(point3sMexicanHat0);
		rect2d.expand(point3sMaximumTiltAngle0);
		// The points are pixel centres, so the extent is widened by half a pitch on every side to
		// the pixel edges, as TIFElevSaveUtil does for the TIFF files.
		rect2d.expand(rect2d.minX - pitchX / 2.0, rect2d.minY - pitchY / 2.0,
				rect2d.maxX + pitchX / 2.0, rect2d.maxY + pitchY / 2.0);

		// The 1e-05 keeps an extent that is an exact multiple of the pitch from truncating one
		// cell short, and the points on both edges each get a pixel. Points 10.0 apart with
		// pitch 0.5 give an extent of 10.5 and 21 pixels.
		int	sizeX0 = (int)((rect2d.maxX - rect2d.minX
				+ 1e-05) / pitchX);
		// Uses the same rounding rule as the width in the line above.
		int	sizeY0 = (int)((rect2d.maxY - rect2d.minY
				+ 1e-05) / pitchY);

		Chk.wrt("TIFFElevFallenRocks0Action::process05 sizeX0 = " + sizeX0);
		Chk.wrt("TIFFElevFallenRocks0Action::process05 sizeY0 = " + sizeY0);

		// Both images have the same size, so the same pixel index in either one refers to the same
		// grid point.
		BufferedImage	bufferedImageMexicanHat
			= new BufferedImage(sizeX0, sizeY0, BufferedImage.TYPE_INT_ARGB);

		BufferedImage	bufferedImageMaximumTiltAngle
			= new BufferedImage(sizeX0, sizeY0, BufferedImage.TYPE_INT_ARGB);

		// The background value has a zero top byte, so in a TYPE_INT_ARGB image every pixel no
		// point lands on stays fully transparent.
		for (int i = 0; i < sizeY0; i++) {
			for (int j = 0; j < sizeX0; j++) {
				bufferedImageMexicanHat.setRGB(j, i,
						ARGB_BACKGROUND);
				bufferedImageMaximumTiltAngle.setRGB(j, i,
						ARGB_BACKGROUND);
			}
		}

		// 段彩はHSVのHueのみ変化させ、SaturationとValueは1とします。
		// 最低値未満はBlue, 最高値超はRedとします。
		double	psiTintsMin
			= tiffElevFallenRocks0Dialog.getPsiTintsMin();
		double	psiTintsMax
			= tiffElevFallenRocks0Dialog.getPsiTintsMax();
		// The span divides the hue scale, so it must be nonzero when hue tints are used.
		double	psiTintsELevation
			= psiTintsMax - psiTintsMin;

		// Hue tints take precedence when both flags are set.
		boolean	isTintsColorHue = tiffElevFallenRocks0Dialog.isTintsColorHue();
		boolean	isTintsColorWavelet = tiffElevFallenRocks0Dialog.isTintsColorWavelet();

		// LAS出力のポイントをつくっています。
		ArrayList<Point3c>	arrayListCSV = new ArrayList<Point3c>(point3sMexicanHat0.length);
		
		// Each Mexican hat point gets one colour for the hat image and a slope-shaded colour for
		// the tilt image, and may also add one LAS point.
		for (int i = 0; i < point3sMexicanHat0.length; i++) {
			int	rgbInt;
			{
				double	value = point3sMexicanHat0[i].z;

				if (isTintsColorHue) {
					if (value < psiTintsMin) {
						rgbInt= Color.BLUE.getRGB();
					}
					else if (value <= psiTintsMax) {
						// Hue runs linearly from 270 at the minimum down to 0 at the maximum. With
						// a minimum of -2, a maximum of 2 and a value of 0, the hue is 270 - 67.5
						// * 2 = 135.
						double	hue = 270.0 - 270.0 / psiTintsELevation
								* (value - psiTintsMin);
						rgbInt = ColorUtil.hsv2rgbInt(
								hue, 1.0, 1.0);
					}
					else {
						rgbInt= Color.RED.getRGB();
					}
				}
				else if (isTintsColorWavelet) {
					// The wavelet palette receives the maximum, the value and the minimum in that
					// order.
					Color	color = ColorUtil.getColorForWavelet(
							psiTintsMax, value, psiTintsMin);
					rgbInt = color.getRGB();
				}
				else {
					// With neither tint type selected, this return ends all of process05, so no
					// image, LAS or contour output is written.
					ErrorLog.println("TIFFElevFallenRocks0Action::process05 unknown tints color type");
					return;
				}
			}

			int	rgbInt2;
			{
				rgbInt2 = rgbInt;

				// The tilt is looked up at the hat point's coordinates, and a point with no
				// TiltAngle there keeps the plain tint in the tilt image.
				Object	maximumTiltObj
					= rectGridXyMaximumTiltAngle0.getTemporaryObject(point3sMexicanHat0[i].x, point3sMexicanHat0[i].y);

				if (maximumTiltObj != null
						&& maximumTiltObj instanceof RectGridXYUtil.TiltAngle) {

					RectGridXYUtil.TiltAngle	maximumTiltAngle
						= (RectGridXYUtil.TiltAngle)maximumTiltObj;
					double	degree
							= maximumTiltAngle.getDegree(1);
					// The shading angle grows linearly with the slope up to 70 degrees. A 35
					// degree slope gives r = 0.5 and an angle of 45, while 70 degrees or more
					// gives 90.
					double	r = 1.0 - degree / SLOPE_ANGLE_DEGREE_70;
					if (r < 0.0) {
						r = 0.0;
					}
					if (r > 1.0) {
						r = 1.0;
					}

					rgbInt2 = ColorUtil.getColorWithSlope(
							rgbInt, (1.0 - r) * 90.0);

				}
			}

			// LAS出力のために標高を求めます。
			Point3d	point3d = new Point3d();
			point3d.x = point3sMexicanHat0[i].x;
			point3d.y = point3sMexicanHat0[i].y;
			{
				// Only points whose elevation lookup succeeds with a height above -999.0 go into
				// the LAS list, carrying the slope-shaded colour.
				if (rectGridXyTif.getAltitudeJust(point3d) && point3d.z > -999.0) {
					arrayListCSV.add(
						new Point3c(point3d.x, point3d.y, point3d.z, rgbInt2));
				}
			}

			// 画像出力のために画素の場所を計算します。
			int	pixelX = (int)((point3sMexicanHat0[i].x - rect2d.minX
					+ 1e-05) / pitchX);
			// The extent starts half a pitch before the first point, so points land mid-cell. With
			// a pitch of 0.5, a point 0.25 past minX maps to pixel 0 and the next one, 0.75 past,
			// maps to pixel 1.
			int	pixelY = (int)((point3sMexicanHat0[i].y - rect2d.minY
					+ 1e-05) / pitchY);

			// The index is clamped into the image so it never falls outside the first or last
			// column or row.
			if (pixelX < 0) {
				pixelX = 0;
			}
			else if (pixelX >= sizeX0) {
				pixelX = sizeX0- 1;
			}
			if (pixelY < 0) {
				pixelY = 0;
			}
			else if (pixelY >= sizeY0) {
				pixelY = sizeY0 - 1;
			}

			// Image rows count downward while y grows upward, so the row is flipped, and the
			// lowest y goes to the bottom row.
			bufferedImageMexicanHat.setRGB(pixelX, sizeY0 - pixelY - 1, rgbInt);

			bufferedImageMaximumTiltAngle.setRGB(pixelX, 
					sizeY0 - pixelY - 1, rgbInt2);

		}

		// One extension setting applies to all three image outputs, and it is appended when a name
		// lacks it.
		String	imageFileExtension
				= tiffElevFallenRocks0Dialog.getImageFileExtension();

		{
			String	imageFileMexicanHat
					= tiffElevFallenRocks0Dialog.getSavePngMexicanHat();

			if (imageFileMexicanHat != null && imageFileMexicanHat.length() > 0) {
				if(!StringUtil.isSameExtension(imageFileMexicanHat, imageFileExtension)) {
					imageFileMexicanHat = imageFileMexicanHat + "." + imageFileExtension;
				}

				// 画像にメッセージを描きます。
				File	file = new File(imageFileMexicanHat);
				// Only the Mexican hat image and the contour image get the trial message, and it
				// depends on the license flag.
				ImageTrial.drawStringTrial(bufferedImageMexicanHat, hasLicense);
				if (ImageUtil.saveImageFile(bufferedImageMexicanHat, file, landReport)) {
					// The world file is written only when the image save reports success, using
					// the half-pitch-widened extent.
					TFWDataUtil.writeWorldFile(file, rect2d, sizeX0, sizeY0, landReport);
				}
			}
		}

		{
			String	imageFileMaximumTiltAngle
					= tiffElevFallenRocks0Dialog.getSavePngHatAngle();

			if (imageFileMaximumTiltAngle != null && imageFileMaximumTiltAngle.length() > 0) {
				if(!StringUtil.isSameExtension(imageFileMaximumTiltAngle, imageFileExtension)) {
					imageFileMaximumTiltAngle = imageFileMaximumTiltAngle + "." + imageFileExtension;
				}

				File	file = new File(imageFileMaximumTiltAngle);
				if (ImageUtil.saveImageFile(bufferedImageMaximumTiltAngle, file, landReport)) {
					TFWDataUtil.writeWorldFile(file, rect2d, sizeX0, sizeY0, landReport);
				}
			}
		}

		// The LAS file needs at least one point with a valid elevation as well as a file name.
		if (!arrayListCSV.isEmpty()) {
			Point3c[]	point3cs = Point3cUtil.systemArraycopy(arrayListCSV);
			String	lasFile
			= tiffElevFallenRocks0Dialog.getSaveLasMexicanHat();
			if (lasFile != null && lasFile.length() > 0) {
				if (!StringUtil.isSameExtension(lasFile, "las")) {
					lasFile = lasFile + ".las";
				}

				LASSaveUtil.saveLasFilePoint3c(
						point3cs, new File(lasFile), hasLicense, this, landReport);
			}
		}

		double	contourStep
				= tiffElevFallenRocks0Dialog.getContourStep();
		if (contourStep > 0.0) {
			// The step is turned into whole millimetres so the every-fifth-line test below works
			// on integers; a step of 1.0 gives 1000.
			int		millimeter = (int)(contourStep * 1000.0 + 0.0001);
			RectGridXYContour	rectGridContour
				= new RectGridXYContour(rectGridXyTif, contourStep);

			// Contours are traced on the original elevation grid, not on the wavelet values.
			Polyline3d[]	polylines = rectGridContour.process00(null, pointCheckInfo, string3CheckInfo, this);

			if (polylines != null) {
				// The contour image is three times larger in each direction so the lines are drawn
				// at a finer resolution than the grid cells.
				int	sizeX2 = sizeX0 * IMAGE_RATIO_FOR_CONTOUR_3;
				int	sizeY2 = sizeY0 * IMAGE_RATIO_FOR_CONTOUR_3;

				// The arguments pair the extent's top-left, bottom-left and top-right corners with
				// pixel (0,0), (0,sizeY2) and (sizeX2,0), in that order.
				double[][]	matrix = Geom2d.getMatrix(
						rect2d.minX, rect2d.maxY,
						rect2d.minX, rect2d.minY,
						rect2d.maxX, rect2d.maxY,
						0.0, 0.0, 0.0, sizeY2, sizeX2, 0.0);
	
				// The contours are drawn on an enlarged copy of the tilt image, so the plain tilt
				// image saved earlier has no lines.
				BufferedImage	bufferedImageMaximumTiltAngle2
						= ImageUtil.createScaledBufferedImage(
								bufferedImageMaximumTiltAngle, sizeX2, sizeY2);

				Graphics2D	graphics
						= bufferedImageMaximumTiltAngle2.createGraphics();

				for (int i = 0; i < polylines.length; i++) {
					// 5本ごとの等高線を黒で描きます。
					int	milieme = (int)(polylines[i].getFirstZ() * 1000.0 + 0.0001);
					// With a step of 1.0, a contour at 5.0 gives 5000 % 5000 == 0 and is drawn
					// black, while one at 3.0 is drawn gray.
					if ((milieme % (millimeter * 5)) == 0) {
						graphics.setColor(Color.BLACK);
					}
					else {
						graphics.setColor(Color.GRAY);
					}

					DrawUtil.drawPolyline(polylines[i].size(),
							polylines[i].getX(), polylines[i].getY(),
							matrix, graphics);
				}

				{
					// 等高線入りの画像を保存します。
					String	imageFileMaximumTiltAngle
							= tiffElevFallenRocks0Dialog.getSavePngHatAngleContour();

					if (imageFileMaximumTiltAngle != null && imageFileMaximumTiltAngle.length() > 0) {
						if(!StringUtil.isSameExtension(imageFileMaximumTiltAngle, imageFileExtension)) {
							imageFileMaximumTiltAngle = imageFileMaximumTiltAngle + "." + imageFileExtension;
						}

						// 画像にメッセージを描きます。
						File	file = new File(imageFileMaximumTiltAngle);
						ImageTrial.drawStringTrial(bufferedImageMaximumTiltAngle2, hasLicense);
						if (ImageUtil.saveImageFile(bufferedImageMaximumTiltAngle2, file, landReport)) {
							// The tripled pixel counts with the same extent give a world file
							// whose pixel size is a third of the pitch.
							TFWDataUtil.writeWorldFile(file, rect2d, sizeX2, sizeY2, landReport);
						}

					}
				}

				// flush releases the image's cached resources once its output is written.
				bufferedImageMaximumTiltAngle2.flush();
			}
		}

		bufferedImageMexicanHat.flush();
		bufferedImageMaximumTiltAngle.flush();
	}

	/**
	 * メキシカンハットの値のヒストグラムをCSVで保存します。
	 */
	private void processSaveCsvMexicanHat(Point3s[] point3sMexicanHat) {

		// A null array only produces a log entry and no report or CSV.
		if (point3sMexicanHat == null) {
			ErrorLog.println("TIFFElevFallenRocks0Action::processSaveCsvMexicanHat point3sMexicanHat is null");
			return;
		}

		// The extremes are reported even when no CSV name is set, because the name is only checked
		// after this scan.
		double	minDouble = Double.POSITIVE_INFINITY;
		double	maxDouble = Double.NEGATIVE_INFINITY;

		for (int i = 0; i < point3sMexicanHat.length; i++) {
			if (point3sMexicanHat[i].z > maxDouble) {
				maxDouble = point3sMexicanHat[i].z;
			}
			if (point3sMexicanHat[i].z < minDouble) {
				minDouble = point3sMexicanHat[i].z;
			}
		}
		Chk.wrt("TIFFElevFallenRocks0Action::processSaveCsvMexicanHat minDouble = "
				+ minDouble);
		Chk.wrt("TIFFElevFallenRocks0Action::processSaveCsvMexicanHat maxDouble = "
				+ maxDouble);
		landReport.report(Reportable.REPORT, "メキシカンハットの値の最高値 " + maxDouble);
		landReport.report(Reportable.REPORT, "メキシカンハットの値の最低値 " + minDouble);

		CounterInt	counterInt = new CounterInt();

		for (int i = 0; i < point3sMexicanHat.length; i++) {
			int	intValue;

			double	value = point3sMexicanHat[i].z;
			// Values are binned to the integer below: 1.7 goes to bin 1 and -0.4 becomes
			// (int)(-1.4), which is bin -1.
			if (value >= 0.0) {
				intValue = (int)value;
			}
			else {
				intValue = (int)(value - 1.0);
			}

			counterInt.increment(intValue);
		}

		SetIntInt[]	setIntInts = counterInt.getSetIntInt();

		for (int i = 0; i < setIntInts.length; i++) {
			Chk.wrt("TIFFElevFallenRocks0Action::processSaveCsvMexicanHat "
					+ setIntInts[i].getIntKey() + " "
					+ setIntInts[i].getIntValue());
		}

		// The written range covers every bin from the floor of the minimum up to the bin holding
		// the maximum.
		int	wholeMinInt;
		if (minDouble >= 0.0) {
			wholeMinInt = (int)minDouble;
		}
		else {
			wholeMinInt = (int)minDouble - 1;
		}

		int	wholeMaxInt;
		if (maxDouble >= 0.0) {
			wholeMaxInt = (int)maxDouble + 1;
		}
		else {
			wholeMaxInt = (int)maxDouble;
		}

		Chk.wrt("TIFFElevFallenRocks0Action::processSaveCsvMexicanHat "
				+ "minInt = " + wholeMinInt);
		Chk.wrt("TIFFElevFallenRocks0Action::processSaveCsvMexicanHat "
				+ "maxInt = " + wholeMaxInt);

		String	downLoadCSVFile
				= tiffElevFallenRocks0Dialog.getSaveCsvMexicanHat();
		// Without a file name, the histogram only goes to the debug output.
		if (downLoadCSVFile == null || downLoadCSVFile.length() <= 0) {
			return;
		}

		if(!StringUtil.isSameExtension(downLoadCSVFile, "csv")) {
			downLoadCSVFile = downLoadCSVFile + ".csv";
		}

		File	downLoadCSV = new File(downLoadCSVFile);

		try {
			FileOutputStream	fileOutputStream
					= new FileOutputStream(downLoadCSV);
			BufferedOutputStream	bufferedOutputStream
					= new BufferedOutputStream(fileOutputStream);
			PrintStream	printStream
					= new PrintStream(bufferedOutputStream);

			printStream.println("メキシカンハットのψ,メキシカンハットのψ,ポイント数");
			// Rows run from the highest bin down, each giving the lower bound, the upper bound and
			// the count, with 0 for empty bins. Values 0.3, 1.7 and -0.4 give rows "1,2,1",
			// "0,1,1" and "-1,0,1".
			for (int i = wholeMaxInt - 1; i >= wholeMinInt; i--) {
				int	pointN = 0;
				for (int j = 0; j < setIntInts.length; j++) {
					if (setIntInts[j].getIntKey() == i) {
						pointN = setIntInts[j].getIntValue();
						break;
					}
				}
				String	strA = (i + 0) + ",";
				String	strB = strA + (i + 1) + ",";
				String	strC = strB + pointN;
				printStream.println(strC);
			}
			// Closing the PrintStream also flushes and closes the buffered and file streams
			// beneath it.
			printStream.close();

			landReport.reportSave(downLoadCSV, "データの行数=" + setIntInts.length);
		}
		catch (FileNotFoundException fileNotFoundException) {
			// This is reached when the output file cannot be opened for writing, so no CSV is
			// written.
			landReport.report(Reportable.WARNING, downLoadCSV.getAbsolutePath() + "を保存のため開くことができません");
		}
		catch (IOException iOException) {
			landReport.report(Reportable.WARNING, downLoadCSV.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}
}
