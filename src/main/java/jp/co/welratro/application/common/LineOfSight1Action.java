/*
 * Maps pixels of a photograph to the ground points they show. It casts a sight segment from a
 * known eye point through every pixel and intersects it with TIN surfaces, then exports the hits.
 * processDialog collects the inputs, and process00 runs process01. process01 checks the folders,
 * then uses process11 to fit azimuth and elevation as straight-line functions of pixel position
 * from two reference pixels and builds a DataSet grid of segments. process20 to process22 then
 * keep each pixel's nearest TIN crossing over all TIN files. That grid comes from the first image
 * alone but colors DXF, LAS and confirmation output for every image, with entry numbering kept in
 * inherited counters.
 */
package jp.co.welratro.application.common;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/*
	写真に写っている範囲 を特定
 */
public class LineOfSight1Action extends WelraTroAction
{
	private static final long	serialVersionUID		= 1L;

	/**
	 * Used both as the action's menu label and as the title of the dialog.
	 */
	private static final String	MENU_NAME		= "写真に写っている範囲";

	/**
	 * Created lazily in processDialog and read by every later step, so processDialog must have run
	 * before process00 is called.
	 */
	private LineOfSight1Dialog	lineOfSight1Dialog;

	public LineOfSight1Action(boolean hasLicense, AppMediator appMediator)
	{
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * Forces hasLicense to true before showing the dialog, so the DXF trial flag computed later
	 * comes out false; returns false when the dialog was not accepted, so no processing follows.
	 */
	@Override
	public boolean processDialog()
	{
		/*
		 * ライセンスの有無にかかわらず使えるようにする
		 */
		hasLicense = true;

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centered only on first use; later runs reuse the same
		// instance and only re-initialize its fields.
		if (lineOfSight1Dialog == null) {
			lineOfSight1Dialog = new LineOfSight1Dialog(MENU_NAME, appMediator);
			lineOfSight1Dialog.initialize();
			lineOfSight1Dialog.pack();
			lineOfSight1Dialog.setLocationToCenter(landFrame);
		}
		else {
			lineOfSight1Dialog.initialize();
		}

		lineOfSight1Dialog.setVisible(true);
		if (!lineOfSight1Dialog.isOK()) {
			return false;
		}

		return true;
	}
	/**
	 * Always returns true, even when process01 stops early on a missing folder or a failed image
	 * read; such failures surface only through landReport or ErrorLog.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d)
	{
		process01(checkInfo, confirmInfo, rect3d);
		return true;
	}
	/**
	 * Inputs are checked in order: image folder, TIN folder, then the optional DXF and LAS output
	 * folders. An empty path, a null file list or a named output folder that does not exist ends
	 * the run before any geometry is computed.
	 */
	private void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d)
	{
		String theDirJpg = lineOfSight1Dialog.getOpenJpg();

		if (null == theDirJpg || 0 == theDirJpg.length()) {
			return;
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		// 画像ファイルの取得
		File imageFiles[] = ImageFileUtil.listupImageFiles("jpg,png", new File(theDirJpg), landReport);
		// listupImageFiles is asked for both jpg and png extensions; a null result ends the run.
		if (imageFiles == null) {
			return;
		}

		String theDirTinTxt = lineOfSight1Dialog.getOpenTinTxt();
		if (null == theDirTinTxt || 0 == theDirTinTxt.length()) {
			return;
		}
		File tinFiles[] = TXTFileUtil.listupTxtFiles(new File(theDirTinTxt), landReport);
		if (tinFiles == null) {
			return;
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		File saveDxf = null;
		String theDirDxf = lineOfSight1Dialog.getSaveDxf();
		// The DXF folder is optional. An empty path leaves saveDxf null and skips DXF export,
		// while a path that does not exist aborts the whole run with a warning.
		if (theDirDxf != null && theDirDxf.length() > 0) {
			saveDxf = new File(theDirDxf);
			if (!saveDxf.exists()) {
				landReport.report(Reportable.WARNING, "DXFを保存するフォルダ「" + saveDxf.getAbsolutePath() + "」がありません");
				return;
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		File saveLas = null;
		String theDirLas = lineOfSight1Dialog.getSaveLas();
		// Same rule as the DXF folder, applied to LAS output.
		if (theDirLas != null && theDirLas.length() > 0) {
			saveLas = new File(theDirLas);
			if (!saveLas.exists()) {
				landReport.report(Reportable.WARNING, "LASを保存するフォルダ「" + saveLas.getAbsolutePath() + "」がありません");
				return;
			}
		}

		/////////////////////////////////////////////////////////////////////////////////////////
		Point3d visualPoint = new Point3d(lineOfSight1Dialog.getVisualPointX(), lineOfSight1Dialog.getVisualPointY(), lineOfSight1Dialog.getVisualPointZ());
		// The report labels the y component as survey X and the x component as survey Y, so the
		// world x/y used in all computations are swapped relative to the printed survey axes.
		landReport.report(Reportable.REPORT, "視点 測量X = " + Fmt.fmt(visualPoint.y, 3));
		landReport.report(Reportable.REPORT, "視点 測量Y = " + Fmt.fmt(visualPoint.x, 3));
		landReport.report(Reportable.REPORT, "視点 標高値 = " + Fmt.fmt(visualPoint.z, 3));

		Point3d readPoint1 = new Point3d(lineOfSight1Dialog.getReadCoordX1(), lineOfSight1Dialog.getReadCoordY1(), lineOfSight1Dialog.getReadCoordZ1());
		landReport.report(Reportable.REPORT, "基準となる点1 測量X = " + Fmt.fmt(readPoint1.y, 3));
		landReport.report(Reportable.REPORT, "基準となる点1 測量Y = " + Fmt.fmt(readPoint1.x, 3));
		landReport.report(Reportable.REPORT, "基準となる点1 標高値 = " + Fmt.fmt(readPoint1.z, 3));

		Point3d readPoint2 = new Point3d(lineOfSight1Dialog.getReadCoordX2(), lineOfSight1Dialog.getReadCoordY2(), lineOfSight1Dialog.getReadCoordZ2());
		landReport.report(Reportable.REPORT, "基準となる点2 測量X = " + Fmt.fmt(readPoint2.y, 3));
		landReport.report(Reportable.REPORT, "基準となる点2 測量Y = " + Fmt.fmt(readPoint2.x, 3));
		landReport.report(Reportable.REPORT, "基準となる点2 標高値 = " + Fmt.fmt(readPoint2.z, 3));

		/*
		 * 視点
		 */
		if (null != checkInfo) {
			// The eye point is cloned, so the check entry holds its own Point3d rather than the
			// one used in the geometry below.
			Point3d wpvPoint = (Point3d) visualPoint.clone();

			consecutiveChecked++;
			checkInfo.addInfo(consecutiveChecked, "視点", wpvPoint, wpvPoint);
		}

		/*
		 * 視点から基準とする点1・点2への線
		 */
		{
			Point3d tempPoint = visualPoint;

			// The azimuth from the eye to reference point 1 is measured counterclockwise from +x
			// in the XY plane by atan2; here it only feeds the check label.
			double difX = readPoint1.x - tempPoint.x;
			double difY = readPoint1.y - tempPoint.y;

			double radian = Math.atan2(difY, difX);

			if (null != checkInfo) {
				Polyline3d polyline3d = new Polyline3d(2);
				polyline3d.add(visualPoint);
				polyline3d.add(readPoint1);

				Point3d wpvPoint = (Point3d) readPoint1.clone();

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, "視点から基準となる点1への線 " + Fmt.fmt(Math.toDegrees(radian), 3) + "度", polyline3d, wpvPoint, polyline3d);
			}

		}

		{
			Point3d tempPoint = visualPoint;

			// Same construction for reference point 2.
			double difX = readPoint2.x - tempPoint.x;
			double difY = readPoint2.y - tempPoint.y;

			double radian = Math.atan2(difY, difX);

			if (null != checkInfo) {
				Polyline3d polyline3d = new Polyline3d(2);
				polyline3d.add(visualPoint);
				polyline3d.add(readPoint2);

				Point3d wpvPoint = (Point3d) readPoint2.clone();

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, "視点から基準となる点2への線 " + Fmt.fmt(Math.toDegrees(radian), 3) + "度", polyline3d, wpvPoint, polyline3d);
			}

		}

		/*
		 * 画像の各ピクセルに対応する方向を算出
		 */
		DataSet dataSets[][] = process10(imageFiles[0], visualPoint, readPoint1, readPoint2, checkInfo, confirmInfo);

		// The grid is built from imageFiles[0] only and reused below for every image. It is null
		// when that image could not be read or a line fit failed.
		if (dataSets == null) {
			return;
		}

		// With the check-only option the run ends once the camera geometry entries exist, skipping
		// TIN intersection and all output.
		if (lineOfSight1Dialog.isProcessCheck()) {
			return;
		}

		/*
		 * 画像とTINの交点を算出（計測）
		 */
		process20(tinFiles, visualPoint, dataSets);

		/*
		 * 画像とTINの交点（DXF保存）
		 */
		if (saveDxf != null) {
			// Each image gets its own DXF pair, colored from its own pixels but placed by the
			// shared intersection grid.
			for (int i = 0; i < imageFiles.length; i++) {
				processSaveDxf0(dataSets, imageFiles[i], saveDxf);
			}
		}

		/*
		 * 画像とTINの交点（LAS保存）
		 */
		if (saveLas != null) {
			for (int i = 0; i < imageFiles.length; i++) {
				processSaveLas0(dataSets, imageFiles[i], saveLas);
			}
		}

		// Runs whether or not any output folder was chosen; it does its own option check.
		processConfirm(dataSets, confirmInfo);
	}

	/**
	 * <PRE>
	 * 画像を読み込み、各ピクセルに対応する方向を算出
	 * </PRE>
	 *
	 */
	private DataSet[][] process10(File imageFile, Point3d visualPoint, Point3d rwpPoint1, Point3d rwpPoint2, CheckInfo checkInfo, CheckInfo confirmInfo)
	{
		// ImageIO.read returns null when no registered reader handles the file. That case and an
		// IOException both yield null, so process01 stops.
		try {
			BufferedImage wb = ImageIO.read(imageFile);

			if (wb == null) {
				return null;
			}

			return process11(imageFile, wb, visualPoint, rwpPoint1, rwpPoint2, checkInfo, confirmInfo);
		}
		catch (IOException e) {
			ErrorLog.println("LineOfSight1Action::process10 exception");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * <PRE>
	 * 画像の各ピクセルに対応する視線方向の点を視点から一定距離の位置に作ります。
	 * </PRE>
	 *
	 */
	private DataSet[][] process11(File imageFile, BufferedImage wb, Point3d visualPoint, Point3d rwpPoint1, Point3d rwpPoint2, CheckInfo checkInfo, CheckInfo confirmInfo)
	{
		// The grid dimensions come from this image: dataSets gets imageWidth columns of
		// imageHeight entries each.
		int imageWidth = wb.getWidth();
		int imageHeight = wb.getHeight();
		landReport.report(Reportable.REPORT, imageFile.getAbsolutePath() + " 幅=" + imageWidth + " 高さ=" + imageHeight);
		Chk.wrt("LineOfSight1Action::process11 image width = " + imageWidth);
		Chk.wrt("LineOfSight1Action::process11 image height = " + imageHeight);

		/*
		 * imageX1, imageY1に対しワールドX,Y
		 */
		int imageX1 = lineOfSight1Dialog.getImageX1();
		int imageY1 = lineOfSight1Dialog.getImageY1();
		int imageX2 = lineOfSight1Dialog.getImageX2();
		int imageY2 = lineOfSight1Dialog.getImageY2();

		// Horizontal unit vectors toward each reference point. If a reference point shares the
		// eye's x and y, the distance is zero and the division gives NaN.
		double difX1 = rwpPoint1.x - visualPoint.x;
		double difY1 = rwpPoint1.y - visualPoint.y;

		double distance1 = Math.sqrt(difX1 * difX1 + difY1 * difY1);

		double directionX1 = difX1 / distance1;
		double directionY1 = difY1 / distance1;

		double difX2 = rwpPoint2.x - visualPoint.x;
		double difY2 = rwpPoint2.y - visualPoint.y;

		double distance2 = Math.sqrt(difX2 * difX2 + difY2 * difY2);

		double directionX2 = difX2 / distance2;
		double directionY2 = difY2 / distance2;

		/*
		 * 角度をラジアン単位で取得
		 */
		double radian1 = Math.atan2(directionY1, directionX1);
		double radian2 = Math.atan2(directionY2, directionX2);
		// Keeps radian2 within half a turn of radian1 so the fit does not span the ±180° cut.
		radian2 -= 2 * Math.PI * Math.round((radian2 - radian1) / (2 * Math.PI));

		// Example of the shift above: radian1 = 170° and radian2 = -170° differ by -340°, which
		// rounds to -1 turn, so radian2 becomes 190° and the fit spans 20° instead of 340°.
		Chk.wrt("LineOfSight1Action::process11 degree1 = " + Math.toDegrees(radian1));
		Chk.wrt("LineOfSight1Action::process11 degree2 = " + Math.toDegrees(radian2));

		// t1 and t2 are normalized pixel positions written to the log only; nothing below reads
		// them.
		double t1 = imageX1 / (double) imageWidth;
		double t2 = imageX2 / (double) imageWidth;
		Chk.wrt("LineOfSight1Action::process11 t1 = " + t1);
		Chk.wrt("LineOfSight1Action::process11 t2 = " + t2);

		// Fits azimuth as a straight line through (imageX1, radian1) and (imageX2, radian2). The
		// coefficients land in static Geom2d fields, so they are copied at once, before the
		// elevation fit overwrites them.
		if (!Geom2d.getLineCoefficient(imageX1, radian1, imageX2, radian2)) {
			ErrorLog.println("LineOfSight1Action::process11 cannot solve line equation");
			return null;
		}
		double a = Geom2d.coefficientA;
		double b = Geom2d.coefficientB;
		double c = Geom2d.coefficientC;
		Chk.wrt("LineOfSight1Action::process11 coefficientA = " + a);
		Chk.wrt("LineOfSight1Action::process11 coefficientB = " + b);
		Chk.wrt("LineOfSight1Action::process11 coefficientC = " + c);

		// Solving a·x + b·y + c = 0 for y at x = 0, half width and full width gives the left-edge,
		// center and right-edge azimuths. Example: columns 100 at 30° and 300 at 10° in a
		// 400-pixel image give -0.1° per pixel, so L = 40°, C = 20° and R = 0°.
		double radianL = (-c - a * 0) / b;

		double radianC = (-c - a * 0.5 * imageWidth) / b;

		double radianR = (-c - a * imageWidth) / b;

		Chk.wrt("LineOfSight1Action::process11 radianL = " + Fmt.fmt(Math.toDegrees(radianL), 3));
		Chk.wrt("LineOfSight1Action::process11 radianC = " + Fmt.fmt(Math.toDegrees(radianC), 3));
		Chk.wrt("LineOfSight1Action::process11 radianR = " + Fmt.fmt(Math.toDegrees(radianR), 3));

		/*
		 * imageY1, imageY2に対する仰俯角
		 */

		/*
		 * 視点からrwpPoint1方向への仰俯角を取得
		 */
		double elevationDirectionX1 = rwpPoint1.x - visualPoint.x;
		double elevationDirectionY1 = rwpPoint1.y - visualPoint.y;
		double elevationDirectionZ1 = rwpPoint1.z - visualPoint.z;

		double horizontalDistance1 = Math.sqrt(elevationDirectionX1 * elevationDirectionX1 + elevationDirectionY1 * elevationDirectionY1);

		/*
		 * 視点からrwpPoint2方向への仰俯角を取得
		 */
		double elevationDirectionX2 = rwpPoint2.x - visualPoint.x;
		double elevationDirectionY2 = rwpPoint2.y - visualPoint.y;
		double elevationDirectionZ2 = rwpPoint2.z - visualPoint.z;

		double horizontalDistance2 = Math.sqrt(elevationDirectionX2 * elevationDirectionX2 + elevationDirectionY2 * elevationDirectionY2);

		/*
		 * 仰俯角をラジアン単位で取得
		 */
		double zenith1 = Math.atan2(elevationDirectionZ1, horizontalDistance1);
		double zenith2 = Math.atan2(elevationDirectionZ2, horizontalDistance2);

		Chk.wrt("LineOfSight1Action::process11 elevation degree1 = " + Math.toDegrees(zenith1));
		Chk.wrt("LineOfSight1Action::process11 elevation degree2 = " + Math.toDegrees(zenith2));

		// t3 and t4 are only logged, under the t1/t2 labels.
		double t3 = imageY1 / (double) imageHeight;
		double t4 = imageY2 / (double) imageHeight;
		Chk.wrt("LineOfSight1Action::process11 t1 = " + t3);
		Chk.wrt("LineOfSight1Action::process11 t2 = " + t4);

		Chk.wrt("LineOfSight1Action::process11 imageY1 = " + imageY1);
		Chk.wrt("LineOfSight1Action::process11 imageY2 = " + imageY2);
		// The same fit for elevation against image row. The code treats row 0 as the top edge (T)
		// and imageHeight as the bottom (B).
		if (!Geom2d.getLineCoefficient(imageY1, zenith1, imageY2, zenith2)) {
			ErrorLog.println("LineOfSight1Action::process11 cannot solve line equation");
			return null;
		}
		double elevationCoefficientA = Geom2d.coefficientA;
		double elevationCoefficientB = Geom2d.coefficientB;
		double elevationCoefficientC = Geom2d.coefficientC;
		Chk.wrt("LineOfSight1Action::process11　elevation coefficientA = " + elevationCoefficientA);
		Chk.wrt("LineOfSight1Action::process11 elevation coefficientB = " + elevationCoefficientB);
		Chk.wrt("LineOfSight1Action::process11 elevation coefficientC = " + elevationCoefficientC);

		// Example: rows 100 at 5° and 300 at -5° in a 400-row image give -0.05° per row, so T =
		// 10°, C = 0° and B = -10°.
		double elevationRadianT = (-elevationCoefficientC - elevationCoefficientA * 0) / elevationCoefficientB;

		double elevationRadianC = (-elevationCoefficientC - elevationCoefficientA * 0.5 * imageHeight) / elevationCoefficientB;

		double elevationRadianB = (-elevationCoefficientC - elevationCoefficientA * imageHeight) / elevationCoefficientB;

		Chk.wrt("LineOfSight1Action::process11 radianElevationT = " + Fmt.fmt(Math.toDegrees(elevationRadianT), 3));
		Chk.wrt("LineOfSight1Action::process11 radianElevationC = " + Fmt.fmt(Math.toDegrees(elevationRadianC), 3));
		Chk.wrt("LineOfSight1Action::process11 radianElevationB = " + Fmt.fmt(Math.toDegrees(elevationRadianB), 3));

		// The horizontal reach of every sight segment: each endpoint lies this far from the eye in
		// plan view, raised or lowered by distance·tan(elevation).
		double distance = lineOfSight1Dialog.getDistanceFromEye();

		if (null != checkInfo) {
			{
				// Check lines are the center ray, the left and right edges at center elevation,
				// and the top and bottom at center azimuth, all at the same horizontal distance.
				Point3d middlePoint = new Point3d(visualPoint.x + distance * Math.cos(radianC), visualPoint.y + distance * Math.sin(radianC), visualPoint.z + distance * Math.tan(elevationRadianC));

				Polyline3d polyline3d = new Polyline3d(2);
				polyline3d.add(visualPoint);
				polyline3d.add(middlePoint);

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, "カメラの視線 " + Fmt.fmt(Math.toDegrees(radianC), 3) + "度 (仰角=" + Fmt.fmt(Math.toDegrees(elevationRadianC), 3) + "度", polyline3d, middlePoint, polyline3d);
			}

			{
				Point3d centerPoint = new Point3d(visualPoint.x + distance * Math.cos(radianL), visualPoint.y + distance * Math.sin(radianL), visualPoint.z + distance * Math.tan(elevationRadianC));

				Polyline3d polyline3d = new Polyline3d(2);
				polyline3d.add(visualPoint);
				polyline3d.add(centerPoint);

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, "カメラの視野（左側) " + Fmt.fmt(Math.toDegrees(radianL), 3) + "度", polyline3d, centerPoint, polyline3d);
			}

			{
				Point3d centerPoint = new Point3d(visualPoint.x + distance * Math.cos(radianR), visualPoint.y + distance * Math.sin(radianR), visualPoint.z + distance * Math.tan(elevationRadianC));

				Polyline3d polyline3d = new Polyline3d(2);
				polyline3d.add(visualPoint);
				polyline3d.add(centerPoint);

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, "カメラの視野（右側) " + Fmt.fmt(Math.toDegrees(radianR), 3) + "度", polyline3d, centerPoint, polyline3d);
			}

			{
				Point3d middleTopPoint = new Point3d(visualPoint.x + distance * Math.cos(radianC), visualPoint.y + distance * Math.sin(radianC), visualPoint.z + distance * Math.tan(elevationRadianT));

				Polyline3d polyline3d = new Polyline3d(2);
				polyline3d.add(visualPoint);
				polyline3d.add(middleTopPoint);

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, "カメラの視野（上） " + Fmt.fmt(Math.toDegrees(elevationRadianT), 3) + "度", polyline3d, middleTopPoint, polyline3d);
			}

			{
				Point3d middleBottomPoint = new Point3d(visualPoint.x + distance * Math.cos(radianC), visualPoint.y + distance * Math.sin(radianC), visualPoint.z + distance * Math.tan(elevationRadianB));

				Polyline3d polyline3d = new Polyline3d(2);
				polyline3d.add(visualPoint);
				polyline3d.add(middleBottomPoint);

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, "カメラの視野（下） " + Fmt.fmt(Math.toDegrees(elevationRadianB), 3) + "度", polyline3d, middleBottomPoint, polyline3d);
			}
		}

		// Per-pixel angle steps. Column ix uses radianL + sx·ix, and iz counts up from the bottom
		// edge, so iz = 0 is the lowest image row. With the examples above, sx = -0.1° and sz =
		// 0.05°. The last column and last row stop one step short of radianR and elevationRadianT.
		double sx = (radianR - radianL) / imageWidth;
		double sz = (elevationRadianT - elevationRadianB) / imageHeight;

		DataSet dataSets[][] = new DataSet[imageWidth][];
		for (int ix = 0; ix < imageWidth; ix++) {
			double rx = radianL + sx * ix;
			// Azimuth is fixed per column, so the plan position of the endpoint is computed once
			// per column and shared by all its rows.
			double vpx = visualPoint.x + distance * Math.cos(rx);
			double vpy = visualPoint.y + distance * Math.sin(rx);

			dataSets[ix] = new DataSet[imageHeight];
			for (int iz = 0; iz < imageHeight; iz++) {
				double rz = elevationRadianB + sz * iz;
				// tan grows without bound near ±90°, so steep angles push the endpoint far up or
				// down. For example, distance 1000 at 5° puts it about 87.5 above the eye.
				double vpz = visualPoint.z + distance * Math.tan(rz);

				// Each DataSet starts with parameter at Double.MAX_VALUE, which marks that no TIN
				// hit has been found yet.
				dataSets[ix][iz] = new DataSet(vpx, vpy, vpz);
			}
		}

		// Visibility confirmation draws only the border pixels' segments, 2·W + 2·H − 4 entries
		// (1396 for a 400×300 image). The counter restarts at 0, so numbering begins at 1.
		if (lineOfSight1Dialog.isConfirmVisibility()) {
			consecutiveConfirm = 0;
			for (int ix = 0; ix < imageWidth; ix++) {
				for (int iz = 0; iz < imageHeight; iz++) {
					if (ix == 0 || ix == imageWidth - 1 || iz == 0 || iz == imageHeight - 1) {
						Polyline3d polyline3d = new Polyline3d(2);
						polyline3d.add(visualPoint.x, visualPoint.y, visualPoint.z);
						polyline3d.add(dataSets[ix][iz].dirX, dataSets[ix][iz].dirY, dataSets[ix][iz].dirZ);

						Point3d wpvPoint = new Point3d(dataSets[ix][iz].dirX, dataSets[ix][iz].dirY, dataSets[ix][iz].dirZ);

						consecutiveConfirm++;
						confirmInfo.addInfo(consecutiveConfirm, "方向 " + ix + " " + iz, polyline3d, wpvPoint, polyline3d);
					}
				}
			}
		}
		return dataSets;
	}

	/**
	 * ＴＩＮデータを読み込み、スキャンライン（複数）とＴＩＮとの交点を調べます。
	 * ※ 計測
	 *
	 */
	private void process20(File[] tinFiles, Point3d visualPoint, DataSet dataSets[][])
	{
		// Visits the TIN files in order, reading each into a TriPointTile and testing every pixel
		// against it. Because process22 keeps only nearer hits, the result is the closest crossing
		// over all files, up to ties. Tiles that fail to load (null) are skipped.
		Chk.wrt("LineOfSight1Action::process20 called");
		for (int i = 0; i < tinFiles.length; i++) {
			/*
			 * 進捗表示はＴＩＮデータファイル単位
			 */
			measureString0 = "TIN(.txt)ファイル別の処理 " + (i + 1) + " / " + tinFiles.length + " " + tinFiles[i].getName();
			// Progress is tracked per file: the label names the file and the current count
			// restarts, while process21 sets the total to the column count.
			measureCountCurrent = 0;

			TriPointTile tile = TINTxtReader.createTriPointTile(tinFiles[i], landReport);

			if (tile != null) {
				Rect3d rect3d = tile.getRect3d();

				//////////////////////////////////////////////////////////////////////////////////
				process21(tinFiles[i], tile, rect3d, visualPoint, dataSets);

				// A cancel set during process21 skips the remaining files. Hits found so far stay
				// in dataSets, and process01 still exports them.
				if (measureCanceled) {
					return;
				}
			}
		}
	}

	/**
	 * Returns how many pixel segments crossed this tile, counting crossings even when an earlier
	 * file already stored a nearer one; the caller ignores the value. On cancel it returns 0
	 * without reporting.
	 */
	private int process21(File tinFile, TriPointTile tile, Rect3d rect3d, Point3d visualPoint, DataSet dataSets[][])
	{
		int tinPointCnt = 0;
		measureCountAll = dataSets.length;
		for (int ix = 0; ix < dataSets.length; ix++) {
			// Progress advances per column, matching measureCountAll, which is set to the column
			// count.
			measureCountCurrent = ix;

			for (int iz = 0; iz < dataSets[ix].length; iz++) {
				if (process22(tile, rect3d, visualPoint, dataSets[ix][iz])) {
					tinPointCnt++;
				}

				if (measureCanceled) {
					return 0;
				}
			}
		}

		landReport.report(Reportable.REPORT, tinFile.getName() + " スキャンラインとTINが交差したピクセル数 = " + tinPointCnt);
		appMediator.showReportLastRow();
		return tinPointCnt;
	}

	private boolean process22(TriPointTile tile, Rect3d rect3d, Point3d visualPoint, DataSet dataSet)
	{
		boolean hasTinPoint = false;

		// The tile's bounding box is tested first, so segments that miss the box never reach the
		// triangle search.
		if (!rect3d.isIntersectForSegment3D(visualPoint.x, visualPoint.y, visualPoint.z, dataSet.dirX, dataSet.dirY, dataSet.dirZ, false)) {
			return hasTinPoint;
		}

		/*
		 * x: crossX y: crossY z: crossZ w: 交点のパラメータ
		 */
		Point4d point4d = new Point4d();

		// point4d receives the nearest crossing in this tile, with w as the position along the
		// segment from the eye; a null return means no crossing.
		if (tile.getIntersectionNear3D(visualPoint.x, visualPoint.y, visualPoint.z, dataSet.dirX, dataSet.dirY, dataSet.dirZ, point4d) == null) {
			return hasTinPoint;
		}

		hasTinPoint = true;

		// Only a crossing nearer than the stored one replaces it, and the initial Double.MAX_VALUE
		// lets the first crossing always be stored. True is still returned for a farther crossing.
		if (point4d.w >= dataSet.parameter) {
			return hasTinPoint;
		}

		dataSet.tinX = point4d.x;
		dataSet.tinY = point4d.y;
		dataSet.tinZ = point4d.z;

		dataSet.parameter = point4d.w;
		return hasTinPoint;
	}

	/**
	 * <PRE>
	 * 画像とTINの交点をもとにDXFに出力
	 * </PRE>
	 *
	 * @param dataSets
	 *            写真の各ピクセルに対応する点情報
	 */
	private void processSaveDxf0(DataSet dataSets[][], File imageFile, File saveDxf)
	{
		// Writes <body>_rgb.dxf and <body>_hsv.dxf into the chosen folder. Both hold the same
		// points, grouped into layers by an RGB-based or HSV-based color number.
		String philename = StringUtil.getBodyName(imageFile.getName());

		File rgbDxfFile = new File(saveDxf, philename + "_rgb.dxf");
		File hsvDxfFile = new File(saveDxf, philename + "_hsv.dxf");

		// The data rectangle starts null and is recomputed by updateDataRect once points exist.
		Rect3d rect3d = null;

		DXFData rgbDxfData = new DXFData(rect3d, rgbDxfFile.getName(), rgbDxfFile.getAbsolutePath());
		DXFData hsvDxfData = new DXFData(rect3d, hsvDxfFile.getName(), hsvDxfFile.getAbsolutePath());

		processSaveDxf1(dataSets, imageFile, rgbDxfData, hsvDxfData);

		// A file is written only if at least one entity was added, so an image with no TIN hits
		// produces no DXF.
		if (rgbDxfData.hasEntity()) {
			rgbDxfData.updateDataRect();

			ArrayList atrialPolylineList[][] = null;

			// The trial flag is the negation of hasLicense, which processDialog sets to true.
			boolean isTrial = hasLicense ? false : true;

			if (rgbDxfData.writeToFile(rgbDxfFile.getAbsolutePath(), atrialPolylineList, isTrial, landReport)) {
				landReport.reportSave(rgbDxfFile);
			}
		}

		if (hsvDxfData.hasEntity()) {
			hsvDxfData.updateDataRect();

			ArrayList atrialPolylineList[][] = null;

			boolean isTrial = hasLicense ? false : true;

			if (hsvDxfData.writeToFile(hsvDxfFile.getAbsolutePath(), atrialPolylineList, isTrial, landReport)) {
				landReport.reportSave(hsvDxfFile);
			}
		}
	}
	/**
	 * <PRE>
	 * 画像とTINの交点をもとにDXFに出力（画像）
	 * </PRE>
	 *
	 * @param dataSets
	 *            写真の各ピクセルに対応する点情報
	 */
	private void processSaveDxf1(DataSet dataSets[][], File imageFile, DXFData rgbDxfData, DXFData hsvDxfData)
	{
		// The image is read again here, separately from process10. A null read or an IOException
		// leaves both DXF objects empty, so nothing gets written.
		try {
			BufferedImage wb = ImageIO.read(imageFile);

			if (wb == null) {
				return;
			}

			processSaveDxf2(dataSets, wb, rgbDxfData, hsvDxfData);
		}
		catch (IOException e) {
			ErrorLog.println("LineOfSight1Action::processSaveDxf1 exception");
			e.printStackTrace();
		}
	}
	/**
	 * <PRE>
	 * 画像とTINの交点をもとにDXFに出力
	 * 交点のあるピクセルごとに、画素の色からRGB・HSVの色番号を求め、
	 * その色番号のレイヤがなければ作成して点を追加する。
	 * </PRE>
	 *
	 * @param dataSets
	 *            写真の各ピクセルに対応する点情報
	 */
	private void processSaveDxf2(DataSet dataSets[][], BufferedImage wb, DXFData rgbDxfData, DXFData hsvDxfData)
	{
		// Only pixels with a stored hit (0 < parameter ≤ 1) are exported; pixels never hit keep
		// Double.MAX_VALUE and fail the test.
		int imageHeight = wb.getHeight();
		for (int col = 0; col < dataSets.length; col++) {
			for (int row = 0; row < dataSets[col].length; row++) {
				if (0 < dataSets[col][row].parameter && dataSets[col][row].parameter <= 1.0) {
					// Grid rows count up from the bottom, while BufferedImage rows count down, so
					// grid row r reads image row imageHeight − r − 1. In a 300-row image, row 0
					// reads y = 299.
					int wwRgb = wb.getRGB(col, imageHeight - row - 1);

					int dxfRgbColorNumber = DXFColor.getColorNumberRgb(wwRgb);
					int dxfHsvColorNumber = DXFColor.getColorNumberHsv(wwRgb);

					String rgbLayerName = Integer.toString(dxfRgbColorNumber);
					String hsvLayerName = Integer.toString(dxfHsvColorNumber);

					// A layer is created once per distinct color number, named and colored by that
					// number; later pixels of the same color reuse it.
					if (!rgbDxfData.hasDxfLayer(rgbLayerName)) {
						rgbDxfData.addLayer(rgbLayerName, dxfRgbColorNumber, 0);
					}

					if (!hsvDxfData.hasDxfLayer(hsvLayerName)) {
						hsvDxfData.addLayer(hsvLayerName, dxfHsvColorNumber, 0);
					}

					rgbDxfData.addPoint(dataSets[col][row].tinX, dataSets[col][row].tinY, dataSets[col][row].tinZ, rgbLayerName);
					hsvDxfData.addPoint(dataSets[col][row].tinX, dataSets[col][row].tinY, dataSets[col][row].tinZ, hsvLayerName);
				}
			}
		}
	}
	/**
	 * <PRE>
	 * 画像とTINの交点をもとに確認
	 * </PRE>
	 *
	 */
	private void processConfirm(DataSet dataSets[][], CheckInfo confirmInfo)
	{
		// Adds one confirm entry per hit pixel at its TIN point, labeled with grid column and row
		// (row counted from the bottom). Numbering restarts at 1 even if visibility markers were
		// added earlier.
		if (!lineOfSight1Dialog.isConfirmPixel()) {
			return;
		}

		consecutiveConfirm = 0;
		for (int col = 0; col < dataSets.length; col++) {
			for (int row = 0; row < dataSets[col].length; row++) {
				if (0 < dataSets[col][row].parameter && dataSets[col][row].parameter <= 1.0) {
					Point3d wpvPoint = new Point3d(dataSets[col][row].tinX, dataSets[col][row].tinY, dataSets[col][row].tinZ);

					consecutiveConfirm++;
					confirmInfo.addInfo(consecutiveConfirm, "TINの点 ピクセル X=" + col + " Y=" + row, wpvPoint, wpvPoint);
				}
			}
		}
	}
	/**
	 * <PRE>
	 * 画像とTINの交点をもとにLAS保存
	 * </PRE>
	 *
	 * @param dataSets
	 */
	private void processSaveLas0(DataSet dataSets[][], File imageFile, File saveLas)
	{
		// A null array means the image could not be read or no pixel had a TIN hit; the image is
		// then skipped with a warning.
		Point3c workPoints[] = processSaveLas1(dataSets, imageFile);

		if (workPoints == null) {
			landReport.report(Reportable.WARNING, imageFile.getName() + "について、画像に対応するXYZが特定できません");
			return;
		}

		LASPoint lasPoints[] = LASPointUtil.createLasPoint(workPoints, 2);

		String philename = StringUtil.getBodyName(imageFile.getName());

		// The output name is <body>.las, so images that differ only in extension write to the same
		// file.
		File lasFile = new File(saveLas, philename + ".las");

		LASWriter lasWriter = new LASWriter();

		int savedPointSize = lasWriter.saveLasFile0(null, 0L, 2, null, lasPoints, lasFile, hasLicense, this);

		// saveLasFile0 returns the number of points written; a count of zero or less is not
		// reported as a save.
		if (savedPointSize > 0) {
			landReport.reportSave(lasFile, "点数=" + Fmt.insertComma(savedPointSize));
		}

		appMediator.showReportLastRow();
	}

	/**
	 * <PRE>
	 * 画像とTINの交点をもとにLAS保存（画像）
	 * </PRE>
	 *
	 */
	private Point3c[] processSaveLas1(DataSet dataSets[][], File imageFile)
	{
		// Reads the image again. Any read failure returns null, which processSaveLas0 reports as
		// an image with no XYZ.
		try {
			BufferedImage wb = ImageIO.read(imageFile);

			if (wb == null) {
				return null;
			}

			return processSaveLas2(dataSets, wb);
		}
		catch (IOException e) {
			ErrorLog.println("LineOfSight1Action::processSaveLas1 exception");
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * <PRE>
	 * 画像とTINの交点をもとにLAS保存
	 * </PRE>
	 *
	 * @param dataSets
	 *            写真の各ピクセルに対応する点情報
	 * @param wb
	 *            写真のビットマップイメージ
	 * @return LASのポイントレコードに出力できる3次元点データの配列
	 */
	private Point3c[] processSaveLas2(DataSet[][] dataSets, BufferedImage wb)
	{
		// Collects one colored point per hit pixel, using the raw ARGB int from getRGB as its
		// color. Capacity for every pixel is reserved up front.
		int imageWidth = wb.getWidth();
		int imageHeight = wb.getHeight();
		ArrayList workList = new ArrayList(imageWidth * imageHeight);
		for (int col = 0; col < dataSets.length; col++) {
			for (int row = 0; row < dataSets[col].length; row++) {
				if (0 < dataSets[col][row].parameter && dataSets[col][row].parameter <= 1.0) {
					int wwRgb = wb.getRGB(col, imageHeight - row - 1);

					Point3c workPoint = new Point3c(dataSets[col][row].tinX, dataSets[col][row].tinY, dataSets[col][row].tinZ, wwRgb);

					workList.add(workPoint);
				}
			}
		}

		// An empty list returns null rather than an empty array, and processSaveLas0 treats that
		// as a failure.
		if (workList.isEmpty()) {
			return null;
		}

		// toArray without an argument yields Object[], so the elements are copied into a typed
		// Point3c array.
		Object works[] = workList.toArray();
		Point3c workPoints[] = new Point3c[works.length];

		System.arraycopy(works, 0, workPoints, 0, works.length);

		return workPoints;
	}

/**
 * <PRE>
 * 写真の各ピクセルに対応する３次元点データクラス
 * </PRE>
 *
 */
private class DataSet implements Comparable
{
	/**
	 * 写真の画素に対応する方向ベクトルのＸ成分
	 */
	double dirX;
	/**
	 * 写真の画素に対応する方向ベクトルのＹ成分
	 */
	double dirY;
	/**
	 * 写真の画素に対応する方向ベクトルのＺ成分
	 */
	double dirZ;
	/**
	 * 視点からdir点への線分上での交点の位置を表すパラメータ
	 */
	double parameter;
	/**
	 * 写真の画素に対応するＴＩＮとの交点のＸ座標
	 */
	double tinX;
	/**
	 * 写真の画素に対応するＴＩＮとの交点のＹ座標
	 */
	double tinY;
	/**
	 * 写真の画素に対応するＴＩＮとの交点のＺ座標
	 */
	double tinZ;
	/**
	 * 視点から当該点への距離の２乗 compareTo()を実装するために設けた
	 */
	double distance2;

	/**
	 * The three arguments are the far endpoint of the pixel's sight segment, not a unit direction.
	 * parameter starts at Double.MAX_VALUE, so the first real crossing always counts as nearer.
	 */
	DataSet(double pdirX, double pdirY, double pdirZ)
	{
		this.parameter = Double.MAX_VALUE;

		this.dirX = pdirX;
		this.dirY = pdirY;
		this.dirZ = pdirZ;

		this.distance2 = Double.MAX_VALUE;
	}

	/**
	 * Orders ascending by distance2. Equal values, and any comparison involving NaN, return 0.
	 */
	public int compareTo(Object object)
	{
		DataSet dataSet = (DataSet) object;

		if (this.distance2 < dataSet.distance2) {
			return -1;
		}
		else if (this.distance2 > dataSet.distance2) {
			return 1;
		}
		else {
			return 0;
		}
	}
}
}
