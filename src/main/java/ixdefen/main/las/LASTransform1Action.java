/*
 * Converts the points of LAS files into a wall-based coordinate system defined by three reference
 * points entered in the dialog. processDialog shows the reused modal dialog. process01 builds a
 * WallFrame from the three points and reports the points, the wall direction and the slope. Unless
 * only a check was requested, process02 resolves the input and output paths and calls process03
 * once per file. process03 makes the reader call processLasPoint, which rotates each point through
 * the shared wallFrame into arrayListLasPoint; the collected points are then written out.
 * wallFrame and arrayListLasPoint are per-run state that must be set before reading starts.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * LASのXYZ座標を変換(城壁)。<br>
 * 入力の3点が作る壁面を基準に、LASの点を壁面の座標（Xは壁面に沿う水平方向、Yは壁面に沿う上方向、
 * Zは壁面からの離れ）に変換する。「LASのXYZ座標を変換(城壁)逆」(LASTransform2Action) の逆変換で、
 * ダイアログもそれと同じ項目を使う。
 */
public class LASTransform1Action extends WelraTroAction implements LASContainer {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "LASのXYZ座標を変換(城壁)";

	/** 壁面の向きを示す線の長さ(m) */
	private static final double DIRECTION_LENGTH = 10.0;

	/**
	 * Created on the first processDialog call and kept afterwards, so fields typed in one run are
	 * still there in the next.
	 */
	private LASTransform2Dialog lasTransform2Dialog;

	/** 壁面の座標系 */
	private WallFrame wallFrame;

	/** 変換した点（保存しないときはnull） */
	private ArrayList<LASPoint> arrayListLasPoint;

	public LASTransform1Action(boolean licensed, AppMediator appMediator) {
		super(MENU_NAME, licensed, appMediator);
	}

	/**
	 * 3点が作る壁面の座標系。中心は3点の平均、面の向き（法線の水平方向）と勾配から回転を決める。
	 */
	static final class WallFrame {
		final Point3d center;
		/** 面の向き（東を0度として反時計回り、ラジアン） */
		final double radianFacing;
		/** 面の勾配（水平面を0、鉛直面をπ/2、ラジアン） */
		final double radianSlope;
		private final double cosXy, sinXy, cosYz, sinYz;

		private WallFrame(Point3d center, double radianFacing, double radianSlope) {
			this.center = center;
			this.radianFacing = radianFacing;
			this.radianSlope = radianSlope;
			// 逆変換(LASTransform2Action)と同じく、3π/2 から面の向き角を引いた角で回す
			double radianXy = 1.5 * Math.PI - radianFacing;
			// Worked example: facing 0 gives radianXy = 3π/2, so cosXy = 0 and sinXy = 1; toWall
			// then maps dx→yTmp = -dx and dy→xTmp = dy.
			this.cosXy = Math.cos(-radianXy);
			this.sinXy = Math.sin(-radianXy);
			this.cosYz = Math.cos(radianSlope);
			this.sinYz = Math.sin(radianSlope);
		}

		/** 3点から作る。3点が平面を作らなければnull */
		static WallFrame create(Point3d p0, Point3d p1, Point3d p2) {
			// Returns false when the points define no plane; on true the plane parameters are left
			// in Geom3d's static fields, so they must be read right after this call, before any
			// other Geom3d plane calculation.
			if (!Geom3d.getPlaneParameter(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, p2.x, p2.y, p2.z)) {
				return null;
			}
			double a = Geom3d.parameterA;
			double b = Geom3d.parameterB;
			double c = Geom3d.parameterC;
			// The centre is the plain average of the three points, so the wall origin lies in the
			// plane but on none of the input points.
			Point3d center = new Point3d((p0.x + p1.x + p2.x) / 3.0, (p0.y + p1.y + p2.y) / 3.0, (p0.z + p1.z + p2.z) / 3.0);
			// atan2(b, a) is the angle of the horizontal part (a, b) of the plane parameters, in
			// the range -π to π; a horizontal plane with a = b = 0 gives 0.
			return new WallFrame(center, Math.atan2(b, a), Geom3d.getPlaneSlopeAngle(a, b, c));
		}

		/** 座標を壁面の座標にする（中心を引き、XYで回し、YZで回す） */
		Point3d toWall(double x, double y, double z) {
			double dx = x - center.x;
			double dy = y - center.y;
			double dz = z - center.z;
			// Translates to the centre, then rotates about Z so that the facing direction ends up
			// along the rotated -Y axis.
			double xTmp = dx * cosXy + dy * sinXy;
			double yTmp = -dx * sinXy + dy * cosXy;
			// Rotation about X by the slope. Example for a vertical wall facing east (facing 0,
			// slope π/2): a point 1 m east of the centre gives (0, 0, 1), 1 m north gives (1, 0,
			// 0), and 1 m up gives (0, 1, 0).
			return new Point3d(xTmp, yTmp * cosYz + dz * sinYz, -yTmp * sinYz + dz * cosYz);
		}
	}

	@Override
	public boolean processDialog() {
		// hasLicense is only ever raised here, never cleared, and it is passed to the writer in
		// process03.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			// Declining the confirmation aborts the run before the dialog opens.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if (lasTransform2Dialog == null) {
			lasTransform2Dialog = new LASTransform2Dialog(MENU_NAME, appMediator);
			lasTransform2Dialog.initialize();
			lasTransform2Dialog.pack();
			lasTransform2Dialog.setLocationToCenter(landFrame);
		}
		else {
			// initialize clears isOK so an earlier OK cannot carry over into this run.
			lasTransform2Dialog.initialize();
		}
		// The dialog is modal, so this blocks until OK or Cancel disposes it.
		lasTransform2Dialog.setVisible(true);
		return lasTransform2Dialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo infoFrom, CheckInfo infoTo, Rect3d rect3dAoi) {
		// Always returns true; problems are reported through landReport or warning dialogs
		// instead.
		process01(infoFrom);
		return true;
	}

	/**
	 * 壁面を求めて報告し、確認だけでなければLASを変換する
	 */
	private void process01(CheckInfo infoFrom) {
		Point3d[] points = {
			new Point3d(lasTransform2Dialog.getCoordFrom0x(), lasTransform2Dialog.getCoordFrom0y(), lasTransform2Dialog.getCoordFrom0z()),
			new Point3d(lasTransform2Dialog.getCoordFrom1x(), lasTransform2Dialog.getCoordFrom1y(), lasTransform2Dialog.getCoordFrom1z()),
			new Point3d(lasTransform2Dialog.getCoordFrom2x(), lasTransform2Dialog.getCoordFrom2y(), lasTransform2Dialog.getCoordFrom2z()) };
		Polyline3d polyline3dIn = new Polyline3d(3);
		for (int i = 0; i < points.length; i++) {
			// consecutiveChecked numbers each info entry, so it is incremented before every
			// addInfo.
			consecutiveChecked++;
			infoFrom.addInfo(consecutiveChecked, "入力ポイント", points[i], points[i]);
			polyline3dIn.add(points[i].x, points[i].y, points[i].z);
		}
		consecutiveChecked++;
		infoFrom.addInfo(consecutiveChecked, "入力ポイントを結ぶ線 1-2-3", polyline3dIn, points[0], polyline3dIn);

		wallFrame = WallFrame.create(points[0], points[1], points[2]);
		if (wallFrame == null) {
			// Happens for example with collinear or coincident points; nothing is read in this
			// case.
			landReport.report(Reportable.WARNING, "入力の３点から平面が計算できません");
			return;
		}
		Point3d center = wallFrame.center;
		Polyline3d polyline3dDir = new Polyline3d(2);
		polyline3dDir.add(center.x, center.y, center.z);
		// Draws a DIRECTION_LENGTH line at the centre's height toward the facing angle; with
		// facing 90° it points 10 m north.
		polyline3dDir.add(center.x + Math.cos(wallFrame.radianFacing) * DIRECTION_LENGTH,
				center.y + Math.sin(wallFrame.radianFacing) * DIRECTION_LENGTH, center.z);
		consecutiveChecked++;
		infoFrom.addInfo(consecutiveChecked, "壁面の向き（XY平面） 東向きを0度として、反時計回りに"
				+ Fmt.fmt(Math.toDegrees(wallFrame.radianFacing), 1) + "度", polyline3dDir, center, polyline3dDir);
		landReport.report(Reportable.REPORT, "壁面の勾配 = " + Fmt.fmt(Math.toDegrees(wallFrame.radianSlope), 1));

		// 方向を表示して処理中止
		if (lasTransform2Dialog.isProcessCheck()) {
			return;
		}
		appMediator.showReportLastRow();
		try {
			process02();
		}
		finally {
			// Releases the possibly large point list even when reading or writing throws.
			arrayListLasPoint = null;
		}
	}

	/**
	 * 入力と出力を確認してファイル毎に変換する
	 */
	private void process02() {
		String openLas = lasTransform2Dialog.getOpenLas();
		String saveLas = lasTransform2Dialog.getSaveLas();
		// An empty save path means the files are read and the wall is reported, but nothing is
		// written.
		boolean hasSave = (saveLas != null && saveLas.length() > 0);
		if (openLas == null || openLas.length() == 0) {
			appMediator.showWarningDialog("入力が指定されていません");
			return;
		}
		if (lasTransform2Dialog.isFileOrFolderFile()) {
			File lasFile = new File(openLas);
			if (!lasFile.isFile()) {
				appMediator.showWarningDialog(lasFile.getAbsolutePath() + "がありません");
				return;
			}
			// Only in file mode is ".las" appended; "out" becomes "out.las", while a name that
			// already ends in .las is kept.
			if (hasSave && !StringUtil.isSameExtension(saveLas, "las")) {
				saveLas += ".las";
			}
			process03(lasFile, hasSave ? new File(saveLas) : null);
			return;
		}
		File lasFolder = new File(openLas);
		if (!lasFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + lasFolder + "]がありません");
			return;
		}
		File[] files = LASFileUtil.listupLasFiles(lasFolder, landReport);
		if (files == null || files.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + lasFolder + "]に.lasファイルがありません");
			return;
		}
		File saveFolder = hasSave ? new File(saveLas) : null;
		if (saveFolder != null && !saveFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + saveLas + "]がありません");
			return;
		}
		// Checked before each file, so a cancel stops the batch between files; output files keep
		// the input file names.
		for (int i = 0; i < files.length && !measureCanceled; i++) {
			process03(files[i], saveFolder == null ? null : new File(saveFolder, files[i].getName()));
		}
	}

	/**
	 * 1つのLASを読みながら変換し、保存する
	 */
	private void process03(File lasFile, File saveFile) {
		// A null list makes processLasPoint drop every point; the initial capacity of one million
		// only avoids early regrowth.
		arrayListLasPoint = (saveFile == null) ? null : new ArrayList<LASPoint>(1000000);
		measureString0 = "リード " + lasFile.getAbsolutePath();
		LASReader reader = new LASReader();
		// Passing this as the LASContainer lets the reader deliver each point to processLasPoint.
		reader.readLasFile(lasFile, this, landReport, true, appMediator.getLandFrame());
		if (saveFile == null) {
			return;
		}
		// A file with no points still ends here with a warning and writes nothing.
		if (arrayListLasPoint.isEmpty()) {
			landReport.report(Reportable.WARNING, saveFile.getAbsolutePath() + " 変換範囲内のLASのポイントがありません");
			return;
		}
		LASPoint[] lasPoints = arrayListLasPoint.toArray(new LASPoint[arrayListLasPoint.size()]);
		LASHeader lasHeader = reader.getLasHeader();
		// Null is passed when "this application" is chosen, instead of the bytes from the original
		// header.
		byte[] generationSoftware = lasTransform2Dialog.isGenerationSoftwareOpen() ? lasHeader.getGenerationSoftware0() : null;
		measureString0 = "保存 " + saveFile.getAbsolutePath();
		int count = new LASWriter().saveLasFile1(lasHeader, lasPoints, generationSoftware,
				lasHeader.getNumberOfVariableLengthRecords(), lasHeader.getPointDataFormatID1(),
				lasHeader.getValiableLengthRecord(), saveFile, hasLicense, this);
		// Only a positive count is reported as saved.
		if (count > 0) {
			landReport.reportSave(saveFile, "点数=" + Fmt.insertComma(count));
		}
		appMediator.showReportLastRow();
	}

	@Override
	public void processLasPoint(LASHeader lasHeader, double x, double y, double z,
			int intensity, byte returnNumber, byte numberOfReturns,
			byte scanDirection, byte edgeOfFlightLine, byte classification,
			short scanAngle, int userData, double gpsTime,
			int red, int green, int blue, int nir, byte[] extraBytes) {
		// Null when not saving, so points are read but neither transformed nor kept.
		if (arrayListLasPoint == null) {
			return;
		}
		Point3d wall = wallFrame.toWall(x, y, z);
		// Only X, Y and Z change; every other attribute is copied through unchanged.
		arrayListLasPoint.add(new LASPoint(lasHeader, wall.x, wall.y, wall.z,
				intensity, returnNumber, numberOfReturns, scanDirection, edgeOfFlightLine,
				classification, scanAngle, userData, gpsTime, red, green, blue, nir, extraBytes));
	}
}
