/*
 * Builds a level-of-detail quadtree from surveyed points and packs it into one archive with, per
 * tile, thinned points, TIN triangles, an ortho-image texture and a text descriptor. After
 * processDialog checks the paths, process02 runs fixed passes over one shared DataSetNode tree:
 * the finest split and points, image cutting and upward texture merging, then point and TIN
 * thinning level by level. Each pass writes one temporary archive per level that the next coarser
 * step reads back, so finer levels must finish first. Progress and cancel go through the inherited
 * measure fields.
 */
package ixdefen.main.lod;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import ixdefen.check.PointChecker;
import ixdefen.check.RectChecker;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFUtil;
import ixdefen.file.zip.ZIPMultiInput;
import ixdefen.file.zip.ZIPMultiOutput;
import ixdefen.file.zip.ZIPPnt;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3dStream;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipRect;
import ixdefen.geometry.TriPointStream;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * LODデータ作成（点群からLODファイル作成処理）
 * 
 */
public class LODConvertPnt2LodAction extends WelraTroAction {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	/**
	 * Menu caption handed to the superclass and used as the first argument when the dialog is
	 * first built in processDialog.
	 */
	private static final String MENU_NAME = "PNTファイルからLODファイル作成";

	/**
	 * Entry names used inside every tile folder: lod.pnt for the tile's points, lod.tin for its
	 * triangles, lod.lod for the text descriptor, and lod.jpg or lod.png for its texture. The .jgw
	 * and .pgw world-file names are only used beside the level 0 texture in folder mode.
	 */
	static final String FILE_NAME_LOD_PNT = "lod.pnt";
	static final String FILE_NAME_LOD_TIN = "lod.tin";
	static final String FILE_NAME_LOD_LOD = "lod.lod";
	static final String FILE_NAME_LOD_JPG = "lod.jpg";
	static final String FILE_NAME_LOD_JGW = "lod.jgw";
	static final String FILE_NAME_LOD_PNG = "lod.png";
	static final String FILE_NAME_LOD_PGW = "lod.pgw";

	/**
	 * Name of the grid of lowest heights that the TIN pass builds for each coarser level. It is
	 * kept separate from lod.pnt. Its temporary archives are deleted level by level and are never
	 * copied into the final output.
	 */
	private static final String FILE_NAME_TIN_PNT = "tin.pnt";
	/**
	 * Texture side in pixels at level 0. Each finer level halves it, but a level never goes below
	 * the dialog's texture size.
	 */
	private static final int TEXTURE_SIZE_LEVEL_0 = 1024;
	/**
	 * Upper limit on the number of tile sides tried when choosing the level count. Sixteen tries
	 * reach 2^15 times the finest side. For example, with grid size 1 the finest side is 50 and
	 * the largest side tried is 1,638,400.
	 */
	private static final int MAX_LEVEL_COUNT = 16;
	/**
	 * Cells per tile side at every level. A tile's side is GRID_COUNT times its level's grid size.
	 * The value is also reported at the start of a run and printed into each descriptor.
	 */
	private static final int GRID_COUNT = 50;
	/**
	 * Last constructor argument of the PointChecker indexes built in the thinning passes.
	 * RECTANGLE_PER_TILE plays the same role for the RectChecker over loose point files.
	 */
	private static final int POINT_PER_TILE = 10;
	private static final int RECTANGLE_PER_TILE = 1;
	private static final double MEMORY_USE_PERCENT = 80.;
	/**
	 * When false, DataSetPnt and DataSetNode read their point files again on every getPoint3d call
	 * and hold nothing between calls. When true, they keep the first array read until freePoint3d
	 * clears it.
	 */
	private static final boolean CACHE_DATA = false;

	/**
	 * Top folder of every entry written into the archives, so an entry reads LOD/ followed by the
	 * tile's quadrant path and file name. The nodes store their paths without this prefix.
	 */
	private static final String ZIP_ROOT_NAME = "LOD";
	/**
	 * Digit count given to Fmt.fmtZero for the level number in temporary file names. It is also
	 * passed to RoundNumber when triangles are clipped in processCreateTin.
	 */
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * Created on the first call and then kept, so later runs and batch runs reuse the same dialog
	 * and only re-initialize it.
	 */
	private LODConvertPnt2LodDialog lodConvertPnt2LodDialog;

	public LODConvertPnt2LodAction(boolean bMeasure, AppMediator appMediator) {
		super(MENU_NAME, bMeasure, appMediator);
	}

	/**
	 * Shows the settings dialog and validates it before a run; false means the action stops. The
	 * point input may be a single file or a folder that lists at least one entry. The temporary
	 * folder must exist, because process02 creates every per-level temporary archive there.
	 */
	@Override
	public boolean processDialog() {

		super.measureInitialize();

		// Only ever raises hasLicense. A missing license does not stop the dialog; process01
		// reports it as a warning and carries on.
		processCheckLicense();

		final String classNameSetting = Util.getClassName();

		final LandFrame frame = appMediator.getLandFrame();

		// The first call builds, packs and centres the dialog. Later calls only run initialize
		// again, so the window keeps its place.
		if (lodConvertPnt2LodDialog == null) {
			lodConvertPnt2LodDialog = new LODConvertPnt2LodDialog(MENU_NAME,
					classNameSetting, null, appMediator);
			lodConvertPnt2LodDialog.initialize();
			lodConvertPnt2LodDialog.pack();
			lodConvertPnt2LodDialog.setLocationToCenter(frame);
		} else {
			lodConvertPnt2LodDialog.initialize();
		}
		lodConvertPnt2LodDialog.setVisible(true);

		// 閉じるボタン
		if (!lodConvertPnt2LodDialog.isOK()) {
			return false;
		}

		final String openPnt = lodConvertPnt2LodDialog.getOpenPnt();
		if (openPnt == null || openPnt.length() == 0) {
			appMediator
					.showWarningDialog("入力フォルダ(ポイント(.pnt))が指定されていません");
			return false;
		}
		final File fileOpenPnt = new File(openPnt);
		if (!fileOpenPnt.exists()) {
			appMediator.showWarningDialog("ファイルまたはフォルダ[" + openPnt
					+ "]がありません");
			return false;
		}
		// A folder passes this check if it lists any entry at all. Whether it holds readable .pnt
		// files is only found out in createDataSetPnt, and process02 stops there if none reads.
		if (fileOpenPnt.isDirectory()) {
			final File files[] = fileOpenPnt.listFiles(); // ファイル一覧を取得
			if (files == null || files.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + openPnt
						+ "]にファイルがありません");
				return false;
			}
		}

		final String folderTmp = lodConvertPnt2LodDialog.getFolderTmp();
		if (folderTmp == null || folderTmp.length() == 0) {
			appMediator.showWarningDialog("一時フォルダが指定されていません");
			return false;
		}
		final File fileFolderTmp = new File(folderTmp);
		if (!fileFolderTmp.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderTmp + "]がありません");
			return false;
		}

		appMediator.popReportPanel();

		return true;
	}

	/**
	 * Sets up the dialog from a settings file for an unattended run, without showing it, so
	 * process00 can read the same getters as after processDialog. On reuse, updateIni reloads the
	 * file before initialize runs.
	 */
	public void processDialogForBatch(File fileSetting, Reportable reportable) {

		processCheckLicense();

		final String classNameSetting = Util.getClassName();

		final LandFrame frame = appMediator.getLandFrame();

		if (lodConvertPnt2LodDialog == null) {
			lodConvertPnt2LodDialog = new LODConvertPnt2LodDialog(menuName,
					classNameSetting, fileSetting, appMediator);
			lodConvertPnt2LodDialog.initialize();
			lodConvertPnt2LodDialog.pack();
			lodConvertPnt2LodDialog.setLocationToCenter(frame);
		} else {
			lodConvertPnt2LodDialog.updateIni(true, fileSetting);
			lodConvertPnt2LodDialog.initialize();
		}
	}

	/**
	 * Sets hasLicense only when AppOpt reports a valid license. It never clears the flag, so a
	 * true value from an earlier call stays.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK())
			hasLicense = true;
	}

	/**
	 * Runs the conversion once the dialog has been accepted. It always returns true: problems show
	 * up only as report warnings and early returns inside process02.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoOriginal,
			Rect3d inputMargin) {

		process01(checkInfo, checkInfoOriginal, inputMargin);

		return true;
	}

	/**
	 * Writes a trace line and reports a missing license as a warning, then runs the conversion
	 * anyway.
	 */
	private void process01(CheckInfo checkInfo, CheckInfo checkInfoOriginal,
			Rect3d inputMargin) {

		Chk.wrt("LODConvertPnt2LodAction::process01 hasLicense = "
				+ hasLicense);

		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName
					+ " - ライセンスが設定されていません");
		}

		process02(checkInfo, checkInfoOriginal);
	}

	/**
	 * Runs the whole conversion in a fixed order: bounds and level count, the finest split,
	 * textures, point thinning, TIN, bounding-box roll-up, descriptors, and finally merging every
	 * temporary archive into the output. A pass that sees measureCanceled makes this method return
	 * before the merge. Temporary files already written then remain in the temporary folder.
	 */
	private void process02(CheckInfo checkInfo, CheckInfo checkInfoOriginal) {

		final LandReport landReport = appMediator.getLandReport();

		landReport.report(Reportable.REPORT, "プログラムの内部設定 GRID_COUNT="
				+ GRID_COUNT);

		// True selects JPEG and false selects PNG for every cut piece, texture and world-file
		// extension in this run.
		final boolean isImageJfg = lodConvertPnt2LodDialog.isImageJpg();

		Rect2d rect2dImage = null;
		// With ortho images, the union of all image rectangles is needed first, so the run can
		// stop before any heavy work when images and points do not overlap. A null result means
		// getImageRectangle0 has already shown its warning dialog.
		if (lodConvertPnt2LodDialog.isOrthoImage()) {
			rect2dImage = getImageRectangle0();
			if (rect2dImage == null) {
				return;
			}
		}

		appMediator.updateMemoryStatus();

		ZIPPnt zipPnt = null;
		DataSetPnt[] dataSetPnt = null;

		RectChecker rectChecker = null;

		final String openPnt = lodConvertPnt2LodDialog.getOpenPnt();
		File filePnt = new File(openPnt);
		// A single file is read as a tiled point archive through ZIPPnt. A folder is treated as
		// loose .pnt files that are indexed by their bounds in a RectChecker. From here on,
		// processLowestPoint picks its source by testing zipPnt for null.
		if (filePnt.isFile()) {
			try {
				zipPnt = new ZIPPnt(filePnt, 10000);
			} catch (Exception e) {
				ErrorLog.println("LODConvertPnt2LodAction::process02 Exception ZIPPnt");
			}
			// ZIPPnt logs a file that it cannot open or parse and then holds no point tiles.
			if (zipPnt == null || !zipPnt.getRect2dWhole().isValid()) {
				landReport.report(Reportable.WARNING, "ファイル[" + openPnt + "]を読み込めません");
				return;
			}
		} else {
			dataSetPnt = createDataSetPnt();
			if (dataSetPnt == null) {
				return;
			}
			appMediator.updateMemoryStatus();

			// Returns if measureCanceled was set while the point files were being read and
			// indexed; in that case no bounds are computed.
			rectChecker = createRectChecker(dataSetPnt);
			if (measureCanceled) {
				return;
			}
		}
		appMediator.updateMemoryStatus();

		// Union of the 3D bounds of every input: the archive's whole box, or the box of each loose
		// file.
		Rect3d rect3dOriginal = new Rect3d();
		if (zipPnt != null) {
			rect3dOriginal.expand(zipPnt.getRect3dWhole());
		}
		if (dataSetPnt != null) {
			for (int ii = 0; ii < dataSetPnt.length; ii++) {
				rect3dOriginal.expand(dataSetPnt[ii].rect3d);
			}
		}
		// Only the 2D overlap is tested. In the warnings, the lines labelled 点X and 画像X print the
		// minY..maxY values, and the lines labelled 点Y and 画像Y print minX..maxX.
		if (rect2dImage != null) {
			if (!rect2dImage.isIntersect(rect3dOriginal.minX,
					rect3dOriginal.minY, rect3dOriginal.maxX,
					rect3dOriginal.maxY)) {
				landReport.report(Reportable.WARNING,
						"画像と点データの範囲がかさなりません");
				landReport.report(Reportable.WARNING, "点X "
						+ Fmt.fmt(rect3dOriginal.minY, 1) + ", "
						+ Fmt.fmt(rect3dOriginal.maxY, 1));
				landReport.report(Reportable.WARNING, "点Y "
						+ Fmt.fmt(rect3dOriginal.minX, 1) + ", "
						+ Fmt.fmt(rect3dOriginal.maxX, 1));
				landReport.report(Reportable.WARNING, "画像X "
						+ Fmt.fmt(rect2dImage.minY, 1) + ", "
						+ Fmt.fmt(rect2dImage.maxY, 1));
				landReport.report(Reportable.WARNING, "画像Y "
						+ Fmt.fmt(rect2dImage.minX, 1) + ", "
						+ Fmt.fmt(rect2dImage.maxX, 1));
				return;
			}
		}

		// When isGridFalse, the extent is grown to include the rectangle that
		// Rect2d.createCoverRect2d returns for the same bounds. This happens before the sizes are
		// taken, so the level count uses the grown extent.
		if (lodConvertPnt2LodDialog.isGridFalse()) {
			rect3dOriginal.expand(Rect2d.createCoverRect2d(rect3dOriginal.minX,
					rect3dOriginal.minY, rect3dOriginal.maxX, rect3dOriginal.maxY,
					1., 1.));
		}
		
		// These extents are used only to choose the level count. The root tile is a square
		// anchored at minX, minY, so it may reach beyond maxX or maxY.
		final double sizeX = rect3dOriginal.maxX - rect3dOriginal.minX;
		final double sizeY = rect3dOriginal.maxY - rect3dOriginal.minY;
		Chk.wrt("LODConvertPnt2LodAction::process02 X " + rect3dOriginal.minX
				+ " , " + rect3dOriginal.maxX + " sizeX=" + sizeX);
		Chk.wrt("LODConvertPnt2LodAction::process02 Y " + rect3dOriginal.minY
				+ " , " + rect3dOriginal.maxY + " sizeY=" + sizeY);
		Chk.wrt("LODConvertPnt2LodAction::process02 Z " + rect3dOriginal.minZ
				+ " , " + rect3dOriginal.maxZ);

		final double gridSize = lodConvertPnt2LodDialog.getGridSize();
		Chk.wrt("LODConvertPnt2LodAction::process02 gridSize0=" + gridSize);

		// The finest tile side is GRID_COUNT cells of the dialog grid size. For example, a grid
		// size of 0.5 gives a side of 25.
		double sizeLowest = gridSize * (double) GRID_COUNT;
		Chk.wrt("LODConvertPnt2LodAction::process02 sideSize=" + sizeLowest);
		double sizeHighest = sizeLowest;
		int levelCount = -1;
		// Doubles the tile side, starting at GRID_COUNT cells of the finest grid, until one square
		// covers both sizeX and sizeY. levelCount is the number of sides tried. With gridSize 1
		// and an extent of 180 by 120 the sides are 50, 100 and 200, so levelCount is 3 and
		// sizeHighest is 200. If 16 tries never cover the extent, levelCount stays -1 and the
		// run stops.
		for (int ii = 0; ii < MAX_LEVEL_COUNT; ii++) {
			Chk.wrt("LODConvertPnt2LodAction::process02 ii=" + ii + " sizeTmp=" + sizeHighest);
			if (!(sizeHighest >= sizeX && sizeHighest >= sizeY)) {
				sizeHighest = sizeHighest * 2.;
				continue;
			}
			levelCount = ii + 1;
			break;
		}
		Chk.wrt("LODConvertPnt2LodAction::process02 levelCount=" + levelCount);
		// A grid size of zero keeps every side tried at zero. Unless the extent is also zero, the
		// loop never sets levelCount and the run stops here.
		if (levelCount < 0) {
			landReport.report(Reportable.WARNING, "範囲に対してグリッドサイズが小さすぎるため階層数が算出できません");
			return;
		}

		// Grid size per level, with index 0 the coarsest. The finest level keeps the dialog size
		// and each coarser level doubles it, so every tile has GRID_COUNT cells per side. For
		// example, three levels with grid size 1 give 4, 2 and 1, for tile sides 200, 100 and 50.
		final double gridsize1[] = new double[levelCount];
		double gridSizeTmp = gridSize;
		for (int ii = levelCount - 1; ii >= 0; ii--) {
			gridsize1[ii] = gridSizeTmp;
			gridSizeTmp *= 2.;
		}
		for (int ii = 0; ii < gridsize1.length; ii++) {
			Chk.wrt("LODConvertPnt2LodAction::process02 gridsize1[" + ii + "]=" + gridsize1[ii]);
		}

		// Node count of a full quadtree with levelCount levels, 1 + 4 + 16 and so on; levelCount 3
		// gives 21. It is only an upper bound for the progress bar, because tiles without points
		// are dropped.
		int fileCount = 0;
		int fileCount1 = 1;
		for (int ii = 0; ii < levelCount; ii++) {
			fileCount = fileCount + fileCount1;
			fileCount1 *= 4;
		}
		Chk.wrt("LODConvertPnt2LodAction::process02 fileCount0=" + fileCount);

		// Estimated progress steps: one per node for points; one per node plus a quarter of the
		// node count, truncated, for TIN; one more per node for textures when TIN and images are
		// both on; and one per node for descriptors. For example, 21 nodes with points and TIN:
		// 21, then (int)(21 + 5.25) + 21 = 47, then 68.
		int fileCount2 = 0;
		if (lodConvertPnt2LodDialog.isSavePoint()) {
			fileCount2 = fileCount2 + fileCount;
		}
		if (lodConvertPnt2LodDialog.isSaveTin()) {
			fileCount2 = (int) (fileCount2 + (double) fileCount / 4.)
					+ fileCount;
			if (lodConvertPnt2LodDialog.isOrthoImage()) {
				fileCount2 = fileCount2 + fileCount;
			}
		}
		fileCount2 = fileCount2 + fileCount;
		Chk.wrt("LODConvertPnt2LodAction::process02 fileCount1=" + fileCount2);

		measureCountAll = fileCount2;
		measureCountCurrent = 0;

		// Output path with .lod ensured by appendExtension. getTopFolder turns it into the root
		// folder that nodes use for their files in folder mode.
		final String zipOutput0 = StringUtil.appendExtension(lodConvertPnt2LodDialog.getSaveLod(), "lod", true);
		final File folderTopLod = getTopFolder(zipOutput0);

		// The root tile is a square of side sizeHighest anchored at the lower-left corner of the
		// data.
		final Rect2d rect2dCurrent = new Rect2d(rect3dOriginal.minX,
				rect3dOriginal.minY, rect3dOriginal.minX + sizeHighest,
				rect3dOriginal.minY + sizeHighest);
		// The root sits at level 0 with an empty archive path, so its entries lie directly under
		// LOD/ and its children's paths start with 00, 01, 10 or 11.
		final DataSetNode dataSetNodeLowest = new DataSetNode(0, "",
				folderTopLod, rect2dCurrent, gridsize1[0]);

		final File folderTmp = new File(lodConvertPnt2LodDialog.getFolderTmp());

		// 作成途中のPNTを作成するファイル
		final File fileTmpPnt[] = new File[levelCount];
		File fileTmpLodJpg[] = null;

		// One temporary archive per level, indexed by level. The finest one is filled now and each
		// coarser one later by the point-thinning pass. An IOException is only logged here.
		try {
			for (int ii = 0; ii < fileTmpPnt.length; ii++) {
				fileTmpPnt[ii] = File.createTempFile("lod_pnt_"
						+ Fmt.fmtZero(ii, DECIMAL_PLACE_3) + "_", ".0000.tmp", folderTmp);
			}
		} catch (IOException ex) {
			ErrorLog.println("LODConvertPnt2LodAction::process02 IOException fileTmpPnt");
		}

		// The finest level's archive receives every lod.pnt entry that processLowestPoint writes.
		ZIPMultiOutput zipOutputStream = new ZIPMultiOutput(fileTmpPnt[levelCount - 1]);

		// Builds the node tree down to level levelCount - 1 and writes the finest points.
		// Quadrants that end up empty are removed from the tree.
		processLowestPoint(0, levelCount - 1, rect3dOriginal.minX,
				rect3dOriginal.minY, sizeHighest, folderTopLod,
				dataSetNodeLowest, gridsize1, zipPnt, rectChecker, dataSetPnt,
				rect3dOriginal, zipOutputStream);
		// The stream is closed before the cancel test, so it is released on both paths.
		if (zipOutputStream != null) {
			zipOutputStream.close(landReport);
		}
		if (measureCanceled) {
			return;
		}
		// From here on, the source points are no longer read; every later pass reads the per-level
		// temporary archives instead.
		if (zipPnt != null) {
			zipPnt.close();
			zipPnt = null;
		}
		rectChecker = null;
		dataSetPnt = null;

		appMediator.updateMemoryStatus();
		// Counts the nodes that survived, so the progress total can be recomputed from the real
		// tree. countChild + 1 is the node count including the root.
		dataSetNodeLowest.setCountChild();
		// Same weighting as the estimate above, but with the real node count; countChild / 4 uses
		// integer division. For example, five descendants with points and TIN give 6, then 6 + 1 +
		// 6 = 13, then 19.
		int fileCount3 = 0;
		if (lodConvertPnt2LodDialog.isSavePoint()) {
			fileCount3 = fileCount3 + dataSetNodeLowest.countChild + 1;
		}
		if (lodConvertPnt2LodDialog.isSaveTin()) {
			fileCount3 = fileCount3 + dataSetNodeLowest.countChild / 4
					+ (dataSetNodeLowest.countChild + 1);
			if (lodConvertPnt2LodDialog.isOrthoImage()) {
				fileCount3 = fileCount3 + dataSetNodeLowest.countChild + 1;
			}
		}
		fileCount3 = fileCount3 + (dataSetNodeLowest.countChild + 1);
		Chk.wrt("LODConvertPnt2LodAction::process02 fileCount2=" + fileCount3);
		measureCountAll = fileCount3;
		// Progress position after the finest pass. It is passed to every ZIPMultiInput. It is also
		// restored after the first image pass, because processImageFirst0 rescales the counters to
		// its own image count.
		final int savePos = (int) measureCountCurrent;

		int[] spSizeW1 = null;

		// Textures are built only when both TIN and ortho images are requested.
		if (lodConvertPnt2LodDialog.isSaveTin()
				&& lodConvertPnt2LodDialog.isOrthoImage()) {

			final int texSizeMax = lodConvertPnt2LodDialog.getTextureSize();
			// Texture side per level: 1024 at level 0, then halved per level, but replaced by the
			// dialog size once half would no longer exceed it. For example, a dialog size of 256
			// with four levels gives 1024, 512, 256, 256.
			spSizeW1 = new int[levelCount];
			spSizeW1[0] = TEXTURE_SIZE_LEVEL_0;
			for (int ii = 1; ii < spSizeW1.length; ii++) {
				final int spsize2 = spSizeW1[ii - 1] / 2;
				if (spsize2 > texSizeMax) {
					spSizeW1[ii] = spsize2;
				} else {
					spSizeW1[ii] = texSizeMax;
				}
			}
			for (int ii = 0; ii < spSizeW1.length; ii++) {
				Chk.wrt("LODConvertPnt2LodAction::process02 textureSize1[" + ii + "]=" + spSizeW1[ii]);
			}

			// 拡大・縮小画像チェック
			boolean isFirstOk = false;

			// First image pass: each source image is cut into the finest tiles it overlaps. Each
			// piece is stored with its own world file in this scratch archive, which is deleted
			// once the textures are built.
			File fileZipOrgJpg = null;
			try {
				fileZipOrgJpg = File.createTempFile((isImageJfg ? "org_jpg_000_"
						: "org_png_000_"), ".0000.tmp", folderTmp);
				zipOutputStream = new ZIPMultiOutput(fileZipOrgJpg);
				isFirstOk = processImageFirst0(dataSetNodeLowest,
						levelCount - 1, zipOutputStream, isImageJfg);
				if (zipOutputStream != null) {
					zipOutputStream.close(landReport);
				}
			} catch (FileNotFoundException ex) {
				ErrorLog.println("LODConvertPnt2LodAction::process02 FileNotFoundException fileZipOrgJpg");
			} catch (IOException ex) {
				ErrorLog.println("LODConvertPnt2LodAction::process02 IOException zipOutputStream.close()");
			}

			if (measureCanceled) {
				return;
			}
			measureString0 = null;
			measureCountAll = fileCount3;
			measureCountCurrent = savePos;

			// Textures are only made when the first pass went through every image.
			// processImageFirst0 also returns false for a missing or empty image folder and on
			// cancel.
			if (isFirstOk) {
				try {
					fileTmpLodJpg = new File[levelCount];
					for (int ii = 0; ii < fileTmpLodJpg.length; ii++) {
						fileTmpLodJpg[ii] = File.createTempFile((isImageJfg ? "lod_jpg_"
								: "lod_png_")
								+ Fmt.fmtZero(ii, DECIMAL_PLACE_3) + "_", ".0000.tmp", folderTmp);
					}
					// Second pass: reads the cut pieces back and resamples each finest tile into
					// one square texture of spSizeW1[levelCount - 1] pixels.
					ZIPMultiInput zipInputStream = new ZIPMultiInput(
							fileZipOrgJpg, savePos);
					zipOutputStream = new ZIPMultiOutput(fileTmpLodJpg[levelCount - 1]);
					processImageSecond0(dataSetNodeLowest, levelCount - 1,
							spSizeW1[levelCount - 1], zipInputStream,
							zipOutputStream, isImageJfg);
					if (zipOutputStream != null) {
						zipOutputStream.close(landReport);
					}
					if (zipInputStream != null) {
						zipInputStream.close();
					}
					if (measureCanceled) {
						return;
					}
					// Third pass, working toward the root: each level's textures are stitched from
					// its children's textures in the next finer archive, so level ii needs level
					// ii + 1 to be finished.
					for (int ii = levelCount - 2; ii >= 0; ii--) {
						ZIPMultiInput zipInputStream2 = new ZIPMultiInput(
								fileTmpLodJpg[ii + 1], savePos);
						ZIPMultiOutput zipOutputStream2 = new ZIPMultiOutput(
								fileTmpLodJpg[ii]);
						processImageThird0(dataSetNodeLowest, ii, spSizeW1,
								zipInputStream2, zipOutputStream2,
								isImageJfg);
						if (zipOutputStream2 != null) {
							zipOutputStream2.close(landReport);
						}
						if (zipInputStream2 != null) {
							zipInputStream2.close();
						}
						if (measureCanceled) {
							return;
						}
					}
				} catch (IOException ex) {
					ErrorLog.println("LODConvertPnt2LodAction::process02 IOException fileTmpLodJpg");
				}
			}
			if (fileZipOrgJpg != null) {
				ZIPMultiOutput.delete(fileZipOrgJpg);
			}
			appMediator.updateMemoryStatus();
		}

		// Point thinning from the second finest level up to the root. Level ii reads lod.pnt from
		// level ii + 1's archive and writes its own, so the order cannot be reversed.
		if (lodConvertPnt2LodDialog.isSavePoint()) {
			for (int ii = levelCount - 2; ii >= 0; ii--) {
				ZIPMultiInput zipInputStream2 = new ZIPMultiInput(fileTmpPnt[ii + 1], savePos);
				ZIPMultiOutput zipOutputStream2 = new ZIPMultiOutput(fileTmpPnt[ii]);
				processMiddlePointForPoint(dataSetNodeLowest,
						dataSetNodeLowest, ii, zipInputStream2, zipOutputStream2);
				if (zipOutputStream2 != null) {
					zipOutputStream2.close(landReport);
				}
				if (zipInputStream2 != null) {
					zipInputStream2.close();
				}
				if (measureCanceled) {
					return;
				}
				appMediator.updateMemoryStatus();
			}
		}

		File fileZipTin[] = null;
		// TIN pass: the finest level is triangulated directly from its lod.pnt. Each coarser level
		// first gets a tin.pnt grid of lowest heights from the level below, and is then
		// triangulated from that grid.
		if (lodConvertPnt2LodDialog.isSaveTin()) {
			File fileTinPnt[] = null;
			fileTinPnt = new File[levelCount];
			fileZipTin = new File[levelCount];

			try {
				for (int ii = 0; ii < fileZipTin.length; ii++) {
					fileZipTin[ii] = File.createTempFile("lod_tin_"
							+ Fmt.fmtZero(ii, DECIMAL_PLACE_3) + "_", ".0000.tmp", folderTmp);
				}
				for (int ii = 0; ii < fileTinPnt.length; ii++) {
					fileTinPnt[ii] = File.createTempFile("tin_pnt_"
							+ Fmt.fmtZero(ii, DECIMAL_PLACE_3) + "_", ".0000.tmp", folderTmp);
				}
			} catch (IOException ex) {
				ErrorLog.println("LODConvertPnt2LodAction::process02 IOException fileZipTin");
			}

			// The finest TIN reads the finest point archive, which is built whether or not points
			// are saved.
			final ZIPMultiInput zipInputStream2 = new ZIPMultiInput(
					fileTmpPnt[levelCount - 1], savePos);
			zipOutputStream = new ZIPMultiOutput(fileZipTin[levelCount - 1]);
			processCreateTin(dataSetNodeLowest, dataSetNodeLowest,
					levelCount - 1, levelCount - 1, zipInputStream2,
					zipOutputStream);
			if (zipOutputStream != null) {
				zipOutputStream.close(landReport);
			}
			if (zipInputStream2 != null) {
				zipInputStream2.close();
			}
			if (measureCanceled) {
				return;
			}

			for (int ii = levelCount - 2; ii >= 0; ii--) {

				// The level just above the finest has no tin.pnt below it, so it thins from the
				// finest lod.pnt archive. Higher levels read the tin.pnt archive of the level
				// below.
				ZIPMultiInput zipInputStream3 = null;
				if (ii == levelCount - 2)
					zipInputStream3 = new ZIPMultiInput(fileTmpPnt[ii + 1], savePos);
				else
					zipInputStream3 = new ZIPMultiInput(fileTinPnt[ii + 1], savePos);

				ZIPMultiOutput zipOutputStream3 = new ZIPMultiOutput(fileTinPnt[ii]);
				processMiddlePointForTin(dataSetNodeLowest, dataSetNodeLowest,
						ii, levelCount - 1,
						zipInputStream3, zipOutputStream3);
				if (zipOutputStream3 != null) {
					zipOutputStream3.close(landReport);
				}
				if (zipInputStream3 != null) {
					zipInputStream3.close();
				}
				if (measureCanceled) {
					return;
				}
				ZIPMultiInput zipInputStream4 = new ZIPMultiInput(fileTinPnt[ii], savePos);
				ZIPMultiOutput zipOutputStream4 = new ZIPMultiOutput(fileZipTin[ii]);
				processCreateTin(dataSetNodeLowest, dataSetNodeLowest,
						ii, levelCount - 1, zipInputStream4, zipOutputStream4);
				if (zipOutputStream4 != null) {
					zipOutputStream4.close(landReport);
				}
				if (zipInputStream4 != null) {
					zipInputStream4.close();
				}
				// The tin.pnt archive of level ii + 1 is no longer needed once level ii has its
				// own grid and triangles. Level 0's archive is removed after the loop.
				if (fileTinPnt != null) {
					if (fileTinPnt[ii + 1] != null) {
						ZIPMultiOutput.delete(fileTinPnt[ii + 1]);
					}
				}
				if (measureCanceled) {
					return;
				}
				appMediator.updateMemoryStatus();
			}
			if (fileTinPnt != null) {
				if (fileTinPnt[0] != null) {
					ZIPMultiOutput.delete(fileTinPnt[0]);
				}
			}
			// Removes a tin.pnt file from the root's own folder in folder mode. Archive entries
			// are handled by the deletions above.
			processDeleteTinPnt(dataSetNodeLowest, 0);
		}

		// The bounding-box roll-up must run after every pass that expands rect3dPoint and before
		// the descriptors are written, because saveLodFile2 prints these boxes.
		processUpdateRect3dPoint0(dataSetNodeLowest, levelCount);

		// The final archive: descriptors are written first, then each temporary archive is copied
		// in whole and deleted after it is copied.
		zipOutputStream = new ZIPMultiOutput(zipOutput0);
		dataSetNodeLowest.saveLodFile0(levelCount, this, zipOutputStream);
		measureString0 = "データを1ファイルにまとめる";

		// Point archives are merged only when points were requested, although the TIN pass reads
		// them in any case.
		if (fileTmpPnt != null) {
			if (lodConvertPnt2LodDialog.isSavePoint()) {
				for (int ii = 0; ii < fileTmpPnt.length; ii++) {
					measureString1 = fileTmpPnt[ii].getName();
					zipOutputStream.writeEntry(fileTmpPnt[ii], landReport);
					ZIPMultiOutput.delete(fileTmpPnt[ii]);
				}
			}
		}

		// The texture archives are merged inside the TIN block because textures are only made when
		// TIN is on.
		if (fileZipTin != null) {
			if (lodConvertPnt2LodDialog.isSaveTin()) {
				for (int ii = 0; ii < fileZipTin.length; ii++) {
					measureString1 = fileZipTin[ii].getName();
					zipOutputStream.writeEntry(fileZipTin[ii], landReport);
					ZIPMultiOutput.delete(fileZipTin[ii]);
				}
			}
			if (fileTmpLodJpg != null) {
				if (lodConvertPnt2LodDialog.isOrthoImage()) {
					for (int ii = 0; ii < fileTmpLodJpg.length; ii++) {
						measureString1 = fileTmpLodJpg[ii].getName();
						zipOutputStream.writeEntry(fileTmpLodJpg[ii],
								landReport);
						ZIPMultiOutput.delete(fileTmpLodJpg[ii]);
					}
				}
			}
		}

		zipOutputStream.close(landReport);

		appMediator.updateMemoryStatus();
	}

	/**
	 * Splits the square at posX, posY of side sizeXY into quadrants until levelTarget; there it
	 * gathers the tile's input points and writes them as lod.pnt. Returns the number of points
	 * stored under dataSetNodeParent, which also becomes its countPoint; zero tells the caller to
	 * drop the node. spSizeW1 here holds the per-level grid sizes, not texture sizes.
	 */
	private int processLowestPoint(int levelCurrent, int levelTarget,
			double posX, double posY, double sizeXY, File folderCurrent,
			DataSetNode dataSetNodeParent, double[] spSizeW1, ZIPPnt zipPnt,
			RectChecker rectChecker, DataSetPnt[] dataSetPnt, Rect3d rect3dOriginal,
			ZIPMultiOutput zipOutputStream) {

		final LandReport landReport = appMediator.getLandReport();

		if (measureCanceled) {
			return 0;
		}

		if (!(levelCurrent < levelTarget)) {

			// The tile is widened by 1e-05 on every side, so points exactly on an edge are kept.
			// Such points can then land in both neighbouring tiles.
			final double x1 = posX - 1e-05;
			final double y1 = posY - 1e-05;
			final double x2 = posX + sizeXY + 1e-05;
			final double y2 = posY + sizeXY + 1e-05;

			Point3d point3d1[] = null;
			// Loose files: the RectChecker yields the files whose boxes meet the tile. Each of
			// them is read whole, and only points inside the widened tile are kept.
			if (zipPnt == null) {

				final ArrayList list0 = new ArrayList(5000);
				final ArrayList list1 = new ArrayList(1000);
				final int rectCount = rectChecker
						.getRectByRectangle(x1, y1, x2, y2, list1);
				if (rectCount == 0) {
					return 0;
				}

				DataSetPnt dataSetPnt2 = null;
				for (int ii = 0; ii < rectCount; ii++) {
					dataSetPnt2 = (DataSetPnt) ((Rect2s) list1.get(ii))
							.getSource();
					if (dataSetPnt2.rect3d.isIntersect2D(x1, y1, x2, y2)) {
						final Point3d point3d2[] = dataSetPnt2.getPoint3d();
						if (point3d2 != null) {
							for (int ii2 = 0; ii2 < point3d2.length; ii2++) {
								if (x1 <= point3d2[ii2].x
										&& point3d2[ii2].x <= x2
										&& y1 <= point3d2[ii2].y
										&& point3d2[ii2].y <= y2) {
									list0.add(point3d2[ii2]);
								}
							}
						}
					}
				}
				if (list0.isEmpty()) {
					return 0;
				}

				Object arrayObj[] = list0.toArray();
				point3d1 = new Point3d[arrayObj.length];
				System.arraycopy(arrayObj, 0, point3d1, 0, arrayObj.length);
				arrayObj = null;

			} else {
				// Archive input: ZIPPnt returns the points within the widened tile, and null is
				// taken to mean there are none.
				point3d1 = zipPnt.getPoint3d(new Rect2d(x1, y1, x2, y2),
						landReport);
				if (point3d1 == null) {
					return 0;
				}
			}

			final Rect2d rect2dCurrent = new Rect2d(posX, posY, posX + sizeXY, posY
					+ sizeXY);

			boolean rc = false;

			if (zipOutputStream != null) {
				// The archive path is built from the node's quadrant path. For example, folderZip
				// 00/10 gives 00/10/lod.pnt and the entry LOD/00/10/lod.pnt. The node keeps the
				// path without LOD/ for later reads.
				final String relPath = (dataSetNodeParent.folderZip.length() > 0 ? (dataSetNodeParent.folderZip + "/")
						: "")
						+ FILE_NAME_LOD_PNT;
				final String entryName = ZIP_ROOT_NAME + "/" + relPath;

				// The point file is encoded into memory first and written as one entry only if
				// encoding succeeded.
				final ByteArrayOutputStream bached = new ByteArrayOutputStream();

				rc = Point3dStream.writeBinaryFile(point3d1, rect2dCurrent,
						bached, entryName, landReport);
				if (rc) {
					rc = zipOutputStream.writeEntry(entryName, bached, landReport);
					if (rc) {
						dataSetNodeParent.pathLodPnt = relPath;
						landReport.report(Reportable.REPORT, relPath + " 点数="
								+ point3d1.length + " 最下層");
					}
				}
			} else {
				final File filePnt = new File(folderCurrent, FILE_NAME_LOD_PNT);

				rc = Point3dStream.writeBinaryFile(point3d1, rect2dCurrent,
						filePnt, landReport);
				if (rc) {
					dataSetNodeParent.fileLodPnt = filePnt;
					landReport.report(Reportable.REPORT, filePnt
							.getAbsolutePath()
							+ " 点数=" + point3d1.length + " 最下層");
				}
			}
			// If the write fails, the method falls through to return 0, so the caller removes the
			// node as if it had no points.
			if (rc) {
				dataSetNodeParent.countPoint = point3d1.length;
				dataSetNodeParent.rect3dPoint.expand(point3d1);
				measureCountCurrent++;
				measureString0 = measureCountCurrent + "/" + measureCountAll;
				appMediator.updateMemoryStatus();
				return point3d1.length;
			}
		} else {
			// Inner node: visits the four quadrants. A child is created only when its quadrant
			// meets both the overall data box and the input bounds (the archive's box, or any
			// file's box in the RectChecker), so areas without data never get a node.
			int sizeZip0 = 0;
			double sizeXYHalf = sizeXY / 2.;
			final String folderZip0[] = createFolder(dataSetNodeParent.folderZip);
			final File folderChild[] = createFolder(folderCurrent);
			final Rect2d rect2dList0[] = createRect2d0(posX, posY, sizeXYHalf);

			for (int ii = 0; ii < folderZip0.length; ii++) {
				if (rect2dList0[ii].isIntersect(rect3dOriginal.minX,
						rect3dOriginal.minY, rect3dOriginal.maxX,
						rect3dOriginal.maxY)) {
					if (zipPnt != null ? zipPnt.getRect3dWhole()
							.isIntersect2D(rect2dList0[ii])
							: rectChecker
									.isIntersectByRectangle(rect2dList0[ii])) {

						if (zipOutputStream == null) {
							if (!folderChild[ii].exists()) {
								folderChild[ii].mkdir();
							}
						}

						// The child's grid size is the entry for the level below this node, so the
						// grid size halves at each level down.
						dataSetNodeParent.child[ii] = new DataSetNode(
								dataSetNodeParent.levelCurrent + 1,
								folderZip0[ii], folderChild[ii], rect2dList0[ii],
								spSizeW1[dataSetNodeParent.levelCurrent + 1]);

						final int sizeZip1 = processLowestPoint(levelCurrent + 1,
								levelTarget, rect2dList0[ii].minX,
								rect2dList0[ii].minY, sizeXYHalf, folderChild[ii],
								dataSetNodeParent.child[ii], spSizeW1, zipPnt,
								rectChecker, dataSetPnt, rect3dOriginal, zipOutputStream);
						if (sizeZip1 > 0) {
							sizeZip0 = sizeZip0 + sizeZip1;
						} else {
							if (zipOutputStream != null) {
								landReport.report(Reportable.REPORT,
										folderZip0[ii] + " なし");
							} else {
								landReport
										.report(Reportable.REPORT,
												folderChild[ii].getAbsolutePath()
														+ " なし");
								folderChild[ii].delete();
							}
							appMediator.updateMemoryStatus();
							dataSetNodeParent.child[ii] = null;
						}
					}
				}
			}

			// An inner node's countPoint is the sum of the finest counts below it. A later
			// thinning pass replaces it with the node's own count when it writes a file.
			dataSetNodeParent.countPoint = sizeZip0;

			return sizeZip0;
		}

		return 0;
	}

	/**
	 * Descends to the nodes at levelTarget and gives each one a thinned point set. On the node's
	 * grid of GRID_COUNT + 1 lines per axis, it keeps, for each grid node, the nearest real point
	 * from level levelTarget + 1. Points are gathered across the whole tree, not only from this
	 * node's children, so grid nodes on a border also see points from neighbouring tiles.
	 */
	private void processMiddlePointForPoint(DataSetNode dataSetNode,
			DataSetNode dataSetNodeLowest, int levelTarget,
			ZIPMultiInput zipInput, ZIPMultiOutput zipOutputStream) {

		final LandReport landReport = appMediator.getLandReport();

		if (measureCanceled) {
			return;
		}

		if (dataSetNode.levelCurrent < levelTarget) {
			for (int ii = 0; ii < dataSetNode.child.length; ii++) {
				if (dataSetNode.child[ii] != null) {
					processMiddlePointForPoint(dataSetNode.child[ii],
							dataSetNodeLowest, levelTarget, zipInput, zipOutputStream);
				}
			}
			return;
		}

		// The search window is the tile grown by 1.1 cells, slightly more than one cell, so grid
		// nodes on an edge still find points outside the tile.
		final double gridSizeX2 = dataSetNode.gridSize * 1.1;
		final Rect2d rect2dSearch = new Rect2d(dataSetNode.rect2dCurrent.minX
				- gridSizeX2, dataSetNode.rect2dCurrent.minY - gridSizeX2,
				dataSetNode.rect2dCurrent.maxX + gridSizeX2,
				dataSetNode.rect2dCurrent.maxY + gridSizeX2);

		// Points come from lod.pnt of every level + 1 node that meets the window. Null means there
		// are none, and the node then gets no lod.pnt.
		final Point3d point3dArray[] = listupPointInRectangle0(
				dataSetNodeLowest, dataSetNode.levelCurrent + 1, true,
				rect2dSearch, zipInput);
		if (point3dArray == null) {
			return;
		}

		final PointChecker pointChecker1 = new PointChecker(rect2dSearch,
				point3dArray.length, POINT_PER_TILE);
		for (int ii = 0; ii < point3dArray.length; ii++) {
			pointChecker1.addPoint(point3dArray[ii].x, point3dArray[ii].y,
					point3dArray[ii].z, point3dArray[ii], false);
		}

		// In grid mode, a grid node is used only where an input point lies on it. When isGridTrue
		// is false, grid nodes must instead fall inside the children's merged TIN, if any child
		// lod.tin can be read.
		final boolean isGridTrue = lodConvertPnt2LodDialog.isGridTrue();

		final TriPointTile triPointTileInside = (isGridTrue ? null : createChildTriPointTile(dataSetNode));

		// The tenth-of-a-cell tolerance lets the last grid line at maxX or maxY pass, even with
		// rounding in minX + gridSize * xx. For example, side 100 with grid 2 gives 51 lines per
		// axis.
		final double gridSizeX = dataSetNode.gridSize * 0.1;
		final double maX = dataSetNode.rect2dCurrent.maxX + gridSizeX;
		final double maY = dataSetNode.rect2dCurrent.maxY + gridSizeX;

		final ArrayList arrayListGrid = new ArrayList(point3dArray.length);
		final ArrayList listInRecPoint3s = new ArrayList(100);

		for (int yy = 0; true; yy++) {
			final double y = dataSetNode.rect2dCurrent.minY + dataSetNode.gridSize
					* (double) yy;
			if (y > maY) {
				break;
			}
			loop1: for (int xx = 0; true; xx++) {
				final double x = dataSetNode.rect2dCurrent.minX + dataSetNode.gridSize
						* (double) xx;
				if (x > maX) {
					break loop1;
				}

				if (triPointTileInside != null) {
					if (!triPointTileInside.isInTriangle(x, y)) {
						continue;
					}
				}

				// A grid node needs at least four input points within 1.1 cells; with fewer, no
				// point is kept for that node.
				if (pointChecker1.listInRectangle(x - gridSizeX2, y - gridSizeX2,
						x + gridSizeX2, y + gridSizeX2, listInRecPoint3s) < 4) {
					continue;
				}

				final Object point3sInRec[] = listInRecPoint3s.toArray();

				if (isGridTrue) {
					if (!isInsideforPoints(x, y, point3sInRec, dataSetNode.gridSize)) {
						continue;
					}
				}

				// 格子点に平面上で一番近い点を採用する
				double distMin = Double.POSITIVE_INFINITY;
				Point3s point3sMin = null;
				for (int ii = 0; ii < point3sInRec.length; ii++) {
					final Point3s point3sTmp = (Point3s) point3sInRec[ii];
					final double dX = point3sTmp.x - x;
					final double dY = point3sTmp.y - y;
					final double dist2 = dX * dX + dY * dY;
					if (dist2 < distMin) {
						distMin = dist2;
						point3sMin = point3sTmp;
					}
				}
				// The chosen point keeps its own x, y and z, so the thinned set holds real
				// measurements rather than grid positions. A point nearest to two grid nodes is
				// added twice.
				arrayListGrid.add(new Point3d(point3sMin.x, point3sMin.y,
						point3sMin.z));

			}
		}

		// If no grid node qualified, the node gets no lod.pnt, and later passes that read this
		// level skip it.
		if (arrayListGrid.isEmpty()) {
			return;
		}
		Object pointArray[] = arrayListGrid.toArray();
		final Point3d point3dGrid[] = new Point3d[pointArray.length];
		System.arraycopy(pointArray, 0, point3dGrid, 0, pointArray.length);
		pointArray = null;

		boolean rc = false;

		if (zipOutputStream != null) {
			final ByteArrayOutputStream bached = new ByteArrayOutputStream();

			final String relPath = (dataSetNode.folderZip.length() > 0 ? (dataSetNode.folderZip + "/")
					: "")
					+ FILE_NAME_LOD_PNT;
			final String entryName = ZIP_ROOT_NAME + "/" + relPath;

			rc = Point3dStream.writeBinaryFile(point3dGrid,
					dataSetNode.rect2dCurrent, bached, entryName, landReport);
			if (rc) {
				rc = zipOutputStream.writeEntry(entryName, bached, landReport);
				if (rc) {
					dataSetNode.pathLodPnt = relPath;
					landReport.report(Reportable.REPORT, relPath + " 点数="
							+ point3dGrid.length
							+ ((dataSetNode.levelCurrent == 0) ? " 最上層"
									: " 中間層"));
				}
			}
		} else {
			final File filePnt = new File(dataSetNode.folderCurrent,
					FILE_NAME_LOD_PNT);
			rc = Point3dStream.writeBinaryFile(point3dGrid,
					dataSetNode.rect2dCurrent, filePnt, landReport);
			if (rc) {
				dataSetNode.fileLodPnt = filePnt;
				landReport
						.report(Reportable.REPORT, filePnt.getAbsolutePath()
								+ " 点数=" + point3dGrid.length
								+ ((dataSetNode.levelCurrent == 0) ? " 最上層"
										: " 中間層"));
			}
		}
		// countPoint becomes the thinned count, and rect3dPoint grows by these points.
		if (rc) {
			dataSetNode.countPoint = point3dGrid.length;
			dataSetNode.rect3dPoint.expand(point3dGrid);
			measureCountCurrent++;
			measureString0 = measureCountCurrent + "/" + measureCountAll;
			appMediator.updateMemoryStatus();
		}
	}

	/**
	 * Builds tin.pnt for each node at levelTarget: a regular grid at the node's own spacing, where
	 * each grid node takes the lowest z among input points within 1.1 cells. Unlike the point
	 * pass, the output keeps the grid's own x and y, so border nodes lie on the shared tile edge.
	 */
	private void processMiddlePointForTin(DataSetNode dataSetNode,
			DataSetNode dataSetNodeLowest, int levelTarget, int levelLowest,
			ZIPMultiInput zipInput, ZIPMultiOutput zipOutputStream) {

		final LandReport landReport = appMediator.getLandReport();

		if (measureCanceled) {
			return;
		}

		if (dataSetNode.levelCurrent < levelTarget) {
			for (int ii = 0; ii < dataSetNode.child.length; ii++) {
				if (dataSetNode.child[ii] != null) {
					processMiddlePointForTin(dataSetNode.child[ii],
							dataSetNodeLowest, levelTarget, levelLowest, zipInput,
							zipOutputStream);
				}
			}
			return;
		}

		final double gridSizeX2 = dataSetNode.gridSize * 1.1;

		final Rect2d rect2dSearch = new Rect2d(dataSetNode.rect2dCurrent.minX
				- gridSizeX2, dataSetNode.rect2dCurrent.minY - gridSizeX2,
				dataSetNode.rect2dCurrent.maxX + gridSizeX2,
				dataSetNode.rect2dCurrent.maxY + gridSizeX2);

		// The source is lod.pnt when the level below is the finest, and that level's tin.pnt
		// otherwise. process02 hands over the matching archive.
		final boolean isLodPnt = (dataSetNode.levelCurrent + 1 == levelLowest);
		final Point3d point3dArray[] = listupPointInRectangle0(
				dataSetNodeLowest, dataSetNode.levelCurrent + 1, isLodPnt,
				rect2dSearch, zipInput);
		if (point3dArray == null) {
			Chk.wrt("LODConvertPnt2LodAction::processMiddlePointForTin ERROR null point3d");
			return;
		}

		final PointChecker pointChecker1 = new PointChecker(rect2dSearch,
				point3dArray.length, POINT_PER_TILE);
		for (int ii = 0; ii < point3dArray.length; ii++) {
			pointChecker1.addPoint(point3dArray[ii].x, point3dArray[ii].y,
					point3dArray[ii].z, point3dArray[ii], false);
		}

		final boolean isGridTrue = lodConvertPnt2LodDialog.isGridTrue();

		TriPointTile triPointTileInside = (isGridTrue ? null : createChildTriPointTile(dataSetNode));

		final double gridSizeX = dataSetNode.gridSize * 0.1;
		final double maX = dataSetNode.rect2dCurrent.maxX + gridSizeX;
		final double maY = dataSetNode.rect2dCurrent.maxY + gridSizeX;

		final ArrayList arrayListGrid = new ArrayList(point3dArray.length);
		final ArrayList listInRecPoint3s = new ArrayList(100);

		for (int yy = 0; true; yy++) {
			final double y = dataSetNode.rect2dCurrent.minY + dataSetNode.gridSize
					* (double) yy;
			if (y > maY) {
				break;
			}
			loop1: for (int xx = 0; true; xx++) {
				final double x = dataSetNode.rect2dCurrent.minX + dataSetNode.gridSize
						* (double) xx;
				if (x > maX) {
					break loop1;
				}

				if (triPointTileInside != null) {
					if (!triPointTileInside.isInTriangle(x, y)) {
						continue;
					}
				}

				if (pointChecker1.listInRectangle(x - gridSizeX2, y - gridSizeX2,
						x + gridSizeX2, y + gridSizeX2, listInRecPoint3s) < 4) {
					continue;
				}

				final Object[] point3sInRec = listInRecPoint3s.toArray();

				if (isGridTrue) {
					if (!isInsideforPoints(x, y, point3sInRec, dataSetNode.gridSize)) {
						continue;
					}
				}

				// 範囲内の点の中で一番低い高さにする
				double dMin = Double.POSITIVE_INFINITY;
				for (int ii = 0; ii < point3sInRec.length; ii++) {
					final Point3s point3sTmp = (Point3s) point3sInRec[ii];
					if (point3sTmp.z < dMin) {
						dMin = point3sTmp.z;
					}
				}
				// The grid node takes the lowest height found; for example, heights 12.4, 11.9 and
				// 13.0 within reach give 11.9.
				arrayListGrid.add(new Point3d(x, y, dMin));
			}
		}

		if (arrayListGrid.isEmpty()) {
			Chk.wrt("LODConvertPnt2LodAction::processMiddlePointForTin no grid point " + dataSetNode.folderCurrent.getAbsolutePath());
			return;
		}

		Object pointArray[] = arrayListGrid.toArray();
		final Point3d point3dGrid[] = new Point3d[pointArray.length];
		System.arraycopy(pointArray, 0, point3dGrid, 0, pointArray.length);
		pointArray = null;

		boolean rc = false;
		if (zipOutputStream != null) {
			final ByteArrayOutputStream bached = new ByteArrayOutputStream();

			final String relPath = (dataSetNode.folderZip.length() > 0 ? (dataSetNode.folderZip + "/")
					: "")
					+ FILE_NAME_TIN_PNT;
			final String entryName = ZIP_ROOT_NAME + "/" + relPath;

			rc = Point3dStream.writeBinaryFile(point3dGrid,
					dataSetNode.rect2dCurrent, bached, entryName, landReport);
			if (rc) {
				rc = zipOutputStream.writeEntry(entryName, bached, landReport);
				if (rc) {
					dataSetNode.pathTinPnt = relPath;
					landReport.report(Reportable.REPORT, relPath + " 点数="
							+ point3dGrid.length + " TIN用 "
							+ ((dataSetNode.levelCurrent == 0) ? "最上層"
									: "中間層"));
				}
			}
		} else {
			final File fileTinPnt = new File(dataSetNode.folderCurrent,
					FILE_NAME_TIN_PNT);
			rc = Point3dStream.writeBinaryFile(point3dGrid,
					dataSetNode.rect2dCurrent, fileTinPnt, landReport);
			if (rc) {
				dataSetNode.fileTinPnt = fileTinPnt;
				landReport.report(Reportable.REPORT, fileTinPnt
						.getAbsolutePath()
						+ " 点数=" + point3dGrid.length + " TIN用 "
						+ ((dataSetNode.levelCurrent == 0) ? "最上層" : "中間層"));
			}
		}
		if (rc) {
			dataSetNode.countPoint = point3dGrid.length;
			dataSetNode.rect3dPoint.expand(point3dGrid);

			measureCountCurrent++;
			measureString0 = measureCountCurrent + "/" + measureCountAll;
			appMediator.updateMemoryStatus();
		}
	}

	/**
	 * True as soon as any listed point coincides with x, y as Geom2d.isSame decides; false for an
	 * empty array.
	 */
	private boolean isInsideforPoints(double x, double y, Object[] point3s,
			double gridsize) {
		for (int ii = 0; ii < point3s.length; ii++) {
			final Point3s point3s1 = (Point3s) point3s[ii];
			if (Geom2d.isSame(x, y, point3s1.x, point3s1.y)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Quadrant paths inside the archive, in the order createRect2d0 uses: the first digit is the x
	 * half and the second the y half. An empty or null parent gives bare names, so the root's
	 * children are 00 to 11 and a grandchild reads, for example, 10/01.
	 */
	static String[] createFolder(String folderParent) {
		final String folderZip[] = new String[4];
		if (folderParent != null && folderParent.length() > 0) {
			final String folderTopParent = folderParent;
			folderZip[0] = folderTopParent + "/00";
			folderZip[1] = folderTopParent + "/01";
			folderZip[2] = folderTopParent + "/10";
			folderZip[3] = folderTopParent + "/11";
		} else {
			folderZip[0] = "00";
			folderZip[1] = "01";
			folderZip[2] = "10";
			folderZip[3] = "11";
		}
		return folderZip;
	}

	/**
	 * The same four quadrant names as subfolders of a real folder. Nothing is created on disk
	 * here; processLowestPoint makes the folders when it needs them.
	 */
	static File[] createFolder(File folderParent) {
		final File folderChild[] = new File[4];
		folderChild[0] = new File(folderParent, "00");
		folderChild[1] = new File(folderParent, "01");
		folderChild[2] = new File(folderParent, "10");
		folderChild[3] = new File(folderParent, "11");
		return folderChild;
	}

	/**
	 * Splits the square at x, y into four squares of side size: index 0 lower left, 1 upper left,
	 * 2 lower right, 3 upper right, matching the names 00, 01, 10, 11. For example, x 0, y 0, size
	 * 50 gives index 2 as 50..100 by 0..50.
	 */
	static Rect2d[] createRect2d0(double x, double y, double size) {
		final Rect2d rect2dList0[] = new Rect2d[4];
		rect2dList0[0] = createRect2d1(x, y, size);
		rect2dList0[1] = createRect2d1(x, y + size, size);
		rect2dList0[2] = createRect2d1(x + size, y, size);
		rect2dList0[3] = createRect2d1(x + size, y + size, size);
		return rect2dList0;
	}

	private static Rect2d createRect2d1(double x, double y, double size) {
		return new Rect2d(x, y, x + size, y + size);
	}

	/**
	 * Builds a spatial index over each file's 2D box, sized to the union of the boxes. Each
	 * rectangle carries its DataSetPnt, so queries in processLowestPoint return the files to read.
	 */
	private RectChecker createRectChecker(DataSetPnt[] dataSetPnt) {
		final Rect2d rect2d1 = new Rect2d();
		for (int ii = 0; ii < dataSetPnt.length; ii++) {
			rect2d1.expand(dataSetPnt[ii].rect3d);
		}
		final RectChecker rectChecker = new RectChecker(rect2d1,
				dataSetPnt.length, RECTANGLE_PER_TILE);
		for (int ii = 0; ii < dataSetPnt.length; ii++) {
			rectChecker.addRect(dataSetPnt[ii].rect3d.minX,
					dataSetPnt[ii].rect3d.minY, dataSetPnt[ii].rect3d.maxX,
					dataSetPnt[ii].rect3d.maxY, dataSetPnt[ii]);
		}
		return rectChecker;
	}

	/**
	 * Reads every .pnt file in the input folder once, only to learn its bounds into the Rect3d
	 * passed along; files that fail to read are left out. Returns null when no file is usable, and
	 * process02 then stops without a warning of its own.
	 */
	private DataSetPnt[] createDataSetPnt() {

		final LandReport landReport = appMediator.getLandReport();

		final String folderPnt = lodConvertPnt2LodDialog.getOpenPnt();
		final File folderOriginalPnt = new File(folderPnt);
		final File files[] = folderOriginalPnt.listFiles();
		final ArrayList arrayListDataSetPnt = new ArrayList(files.length);
		for (int ii = 0; ii < files.length; ii++) {
			if (StringUtil.isSameExtension(files[ii].getName(), "pnt")) {
				final Rect3d rect3d = new Rect3d();
				final Point3d point3dArray[] = Point3dStream.readBinaryFile(
						files[ii], 0, rect3d, landReport);
				if (point3dArray != null) {
					arrayListDataSetPnt.add(new DataSetPnt(files[ii], rect3d));
				}
			}
		}
		if (arrayListDataSetPnt.isEmpty()) {
			return null;
		}
		Object arrayOjb[] = arrayListDataSetPnt.toArray();
		final DataSetPnt dataSetPnt[] = new DataSetPnt[arrayOjb.length];
		System.arraycopy(arrayOjb, 0, dataSetPnt, 0, arrayOjb.length);
		arrayOjb = null;
		return dataSetPnt;
	}

	/**
	 * Collects the points that fall inside rect2d1 from every node at levelCurrent whose tile
	 * meets rect2d1. It reads lod.pnt when isLodPnt is true and tin.pnt otherwise. Returns null
	 * when nothing is found, so callers need not test for an empty array.
	 */
	private Point3d[] listupPointInRectangle0(DataSetNode rootNode,
			int levelCurrent, boolean isLodPnt, Rect2d rect2d1, ZIPMultiInput zipInput) {
		final LandReport landReport = appMediator.getLandReport();
		final ArrayList list0 = new ArrayList(10000);
		listupPointInRectangle1(rootNode, levelCurrent, isLodPnt, rect2d1,
				zipInput, list0);
		if (list0.isEmpty()) {
			return null;
		}
		final Object arrayObj[] = list0.toArray();
		final Point3d point3dArray[] = new Point3d[arrayObj.length];
		System.arraycopy(arrayObj, 0, point3dArray, 0, arrayObj.length);
		return point3dArray;
	}

	private void listupPointInRectangle1(DataSetNode dataSetNode,
			int levelCurrent, boolean isLodPnt, Rect2d rect2d1, ZIPMultiInput zipInput, ArrayList list0) {
		final LandReport landReport = appMediator.getLandReport();
		// A subtree whose tile misses the window is never read; this keeps each search to the few
		// tiles around the window.
		if (!dataSetNode.rect2dCurrent.isIntersect(rect2d1)) {
			return;
		}

		if (levelCurrent == dataSetNode.levelCurrent) {
			final Point3d point3dArray[] = dataSetNode.getPoint3d(isLodPnt, zipInput);
			if (point3dArray == null) {
				return;
			}
			for (int ii = 0; ii < point3dArray.length; ii++) {
				if (rect2d1.minX <= point3dArray[ii].x
						&& point3dArray[ii].x <= rect2d1.maxX
						&& rect2d1.minY <= point3dArray[ii].y
						&& point3dArray[ii].y <= rect2d1.maxY) {
					list0.add(point3dArray[ii]);
				}
			}

			return;
		}

		for (int ii = 0; ii < dataSetNode.child.length; ii++) {
			if (dataSetNode.child[ii] != null) {
				if (dataSetNode.child[ii].rect2dCurrent.isIntersect(rect2d1)) {
					listupPointInRectangle1(dataSetNode.child[ii], levelCurrent,
							isLodPnt, rect2d1, zipInput, list0);
				}
			}
		}
	}

	/**
	 * Triangulates each node at levelTarget from same-level points in a grown window, trims long
	 * edges, clips the triangles to the tile and writes lod.tin. Reading neighbour tiles' points
	 * through the window lets triangles span the tile edge before clipping, so the clipped
	 * triangles reach the edge.
	 */
	private void processCreateTin(DataSetNode dataSetNode,
			DataSetNode dataSetNodeLowest, int levelTarget, int levelLowest,
			ZIPMultiInput zipInput, ZIPMultiOutput zipOutputStream) {

		final LandReport landReport = appMediator.getLandReport();

		if (measureCanceled) {
			return;
		}

		if (dataSetNode.levelCurrent < levelTarget) {
			for (int ii = 0; ii < dataSetNode.child.length; ii++) {
				if (dataSetNode.child[ii] != null) {
					processCreateTin(dataSetNode.child[ii], dataSetNodeLowest,
							levelTarget, levelLowest, zipInput,
							zipOutputStream);
				}
			}
			return;
		}

		// A node is skipped when it has no source of the kind this level reads, for example a
		// coarse node whose tin.pnt grid stayed empty.
		if (levelTarget == levelLowest) {
			if (dataSetNode.pathLodPnt == null && dataSetNode.fileLodPnt == null) {
				Chk.wrt("LODConvertPnt2LodAction::processCreateTin null fileLodPnt");
				return;
			}
		} else {
			if (dataSetNode.pathTinPnt == null && dataSetNode.fileTinPnt == null) {
				Chk.wrt("LODConvertPnt2LodAction::processCreateTin null fileTinPnt");
				return;
			}
		}

		// Window margin of 1.1 cells, raised to the dialog offset when isGridFalse and the offset
		// is larger. For example, grid 2 gives 2.2 and an edge limit of about 3.11.
		double gridSizeX = dataSetNode.gridSize * 1.1;

		if (lodConvertPnt2LodDialog.isGridFalse()) {
			double valLowest = lodConvertPnt2LodDialog.getOffset();
			if (gridSizeX < valLowest) {
				gridSizeX = valLowest;
			}
		}

		final Rect2d rect2dOrg = new Rect2d(dataSetNode.rect2dCurrent.minX
				- gridSizeX, dataSetNode.rect2dCurrent.minY - gridSizeX,
				dataSetNode.rect2dCurrent.maxX + gridSizeX,
				dataSetNode.rect2dCurrent.maxY + gridSizeX);

		final Point3d point3dArray[] = listupPointInRectangle0(
				dataSetNodeLowest, dataSetNode.levelCurrent,
				(levelTarget == levelLowest), rect2dOrg, zipInput);
		if (point3dArray == null) {
			Chk.wrt("LODConvertPnt2LodAction::processCreateTin ERROR null point3d");
			return;
		}
		// 3点未満では三角形を作れない
		if (point3dArray.length < 3) {
			return;
		}

		TriPointTile triPointTtileOutside = TINUtil.createPointTIN(
				point3dArray, null);
		if (triPointTtileOutside == null) {
			Chk.wrt("LODConvertPnt2LodAction::processCreateTin ERROR null triPointTile");
			return;
		}

		// removeLongSide gets a limit of √2 times the margin. With the default margin, that is 1.1
		// times a cell's diagonal.
		TriPointTile triPointTileInside = TriPointTile.removeLongSide(
				triPointTtileOutside, Math.sqrt(2.) * gridSizeX);
		if (triPointTileInside == null) {
			Chk.wrt("LODConvertPnt2LodAction::processCreateTin ERROR null triPointTile");
			return;
		}

		final RoundNumber roundNumber = new RoundNumber(
				3, DECIMAL_PLACE_3, 3);
		// Clips the triangles to the node's own tile, so triangles gathered through the margin end
		// at its edge.
		final TriPointClipRect triPointClipRect = new TriPointClipRect(
				dataSetNode.rect2dCurrent.minX, dataSetNode.rect2dCurrent.minY,
				dataSetNode.rect2dCurrent.maxX, dataSetNode.rect2dCurrent.maxY,
				triPointTileInside.size(), roundNumber);

		triPointTileInside.sendTriPointToProcessable(triPointClipRect);

		final ArrayList triPoint0 = triPointClipRect.getTriPointList();

		if (triPoint0 == null || triPoint0.isEmpty()) {
			Chk.wrt("LODConvertPnt2LodAction::processCreateTin no triPointTile");
			return;
		}

		final Object triPointObj[] = triPoint0.toArray();
		final TriPoint triPointArray[] = new TriPoint[triPointObj.length];
		System.arraycopy(triPointObj, 0, triPointArray, 0, triPointObj.length);

		// Sets every apex to levelTarget - levelLowest: 0 at the finest level and negative above
		// it. For example, with four levels the root's triangles lie at -3.
		if (lodConvertPnt2LodDialog.isElevZero()) {
			Chk.wrt("LODConvertPnt2LodAction::processCreateTin check　levelLowest="
					+ levelLowest + " levelTarget=" + levelTarget);
			final double zVal = levelTarget - levelLowest;
			for (int ii = 0; ii < triPointArray.length; ii++) {
				triPointArray[ii].apex0.z = zVal;
				triPointArray[ii].apex1.z = zVal;
				triPointArray[ii].apex2.z = zVal;
			}
		}

		boolean rc = false;
		if (zipOutputStream != null) {
			final String relPath = (dataSetNode.folderZip.length() > 0 ? (dataSetNode.folderZip + "/")
					: "")
					+ FILE_NAME_LOD_TIN;
			final String entryName = ZIP_ROOT_NAME + "/" + relPath;

			final ByteArrayOutputStream bached = new ByteArrayOutputStream();

			rc = TriPointStream.writeBinaryFile(triPointArray,
					dataSetNode.rect2dCurrent, bached, entryName, landReport);
			if (rc) {
				rc = zipOutputStream.writeEntry(entryName, bached, landReport);
				if (rc) {
					dataSetNode.pathLodTin = relPath;
					landReport.report(Reportable.REPORT, relPath + " 三角形の数="
							+ triPointArray.length
							+ ((levelTarget == levelLowest) ? " 最下層"
									: (levelTarget == 0) ? " 最上層" : " 中間層"));
				}
			}
		} else {
			final File fileLodTin = new File(dataSetNode.folderCurrent,
					FILE_NAME_LOD_TIN);
			rc = TriPointStream.writeBinaryFile(triPointArray,
					dataSetNode.rect2dCurrent, fileLodTin, landReport);
			if (rc) {
				dataSetNode.fileLodTin = fileLodTin;
				landReport.report(Reportable.REPORT, fileLodTin
						.getAbsolutePath()
						+ " 三角形の数="
						+ triPointArray.length
						+ ((levelTarget == levelLowest) ? " 最下層"
								: (levelTarget == 0) ? " 最上層" : " 中間層"));
			}
		}
		// countTriangle and the bounds come from the triangles actually written; a failed write is
		// only traced.
		if (rc) {
			dataSetNode.countTriangle = triPointArray.length;
			dataSetNode.rect3dPoint.expand(triPointArray);
			measureCountCurrent++;
			measureString0 = measureCountCurrent + "/" + measureCountAll;
			appMediator.updateMemoryStatus();
		} else
			Chk.wrt("LODConvertPnt2LodAction::processCreateTin status is false for levelTarget="
					+ levelTarget);
	}

	/**
	 * Replaces everything from the last ".lod" onward with "_lod". For example, out/area.lod gives
	 * the folder out/area_lod. The name must contain ".lod".
	 */
	static File getTopFolder(final String fileNameZipLod) {
		final String fileNameZipLodUp0 = fileNameZipLod
				.subSequence(0, fileNameZipLod.lastIndexOf(".lod"))
				+ "_lod";
		return new File(fileNameZipLodUp0);
	}

	/**
	 * Lists the .tif, .tiff and .jpg files in the image folder and hands each to
	 * processImageFirst1 in listing order, using the image count as the progress scale. Returns
	 * false for a missing, non-folder or empty folder, or on cancel.
	 */
	private boolean processImageFirst0(DataSetNode dataSetNodeLowest,
			int levelTarget, ZIPMultiOutput zipOutputStream, boolean isImageJpg) {

		final LandReport landReport = appMediator.getLandReport();

		String folderOrthoPhoto = lodConvertPnt2LodDialog.getOpenTif();
		if (folderOrthoPhoto == null || folderOrthoPhoto.length() == 0) {
			landReport.report(Reportable.WARNING,
					"入力フォルダ(TIF,JPGG)が指定されていません");
			return false;
		}

		File fileFolderOrthoPhoto = new File(folderOrthoPhoto);
		if (!fileFolderOrthoPhoto.exists()) {
			landReport.report(Reportable.WARNING, "フォルダ["
					+ folderOrthoPhoto + "]がありません");
			return false;
		}
		if (!fileFolderOrthoPhoto.isDirectory()) {
			landReport.report(Reportable.WARNING, "フォルダ["
					+ folderOrthoPhoto + "]はフォルダではありません");
			return false;
		}
		final File files[] = fileFolderOrthoPhoto.listFiles();
		if (files == null || files.length == 0) {
			landReport.report(Reportable.WARNING, "フォルダ["
					+ folderOrthoPhoto + "]にファイルがありません");
			return false;
		}

		boolean isTiff = true;
		final ArrayList tifArray = new ArrayList(files.length);
		for (int ii = 0; ii < files.length; ii++) {
			final String fileOrthoPtotoName = files[ii].getName();
			if (StringUtil.isSameExtension(fileOrthoPtotoName, ".tif")
					|| StringUtil.isSameExtension(fileOrthoPtotoName, ".tiff")) {
				isTiff = true;
				tifArray.add(files[ii]);
			} else if (StringUtil.isSameExtension(fileOrthoPtotoName, ".jpg")) {
				isTiff = false;
				tifArray.add(files[ii]);
			}
		}
		if (tifArray.isEmpty()) {
			landReport.report(Reportable.WARNING, "フォルダ["
					+ folderOrthoPhoto + "]にファイルがありません");
			return false;
		}
		final Object tifArray0[] = tifArray.toArray();
		measureCountAll = tifArray0.length;
		for (int ii = 0; ii < tifArray0.length; ii++) {
			final File fileTif = (File) tifArray0[ii];
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + "/" + tifArray0.length + " "
					+ fileTif.getName();

			processImageFirst1(dataSetNodeLowest, levelTarget, fileTif, isTiff,
					zipOutputStream, isImageJpg);
			appMediator.updateMemoryStatus();

			if (measureCanceled) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Finds the image's map rectangle in one of three ways, chosen by the dialog's map level.
	 * Level 0 reads the world file beside the image (.tfw for TIFF, .jgw otherwise). Level 1 reads
	 * GeoTIFF information with the dialog's coordinate number. Any other value parses the sheet
	 * name. Images that miss the root tile are skipped before they are decoded.
	 */
	private void processImageFirst1(DataSetNode dataSetNode, int levelTarget,
			File fileOrthoPhoto, boolean isTiff, ZIPMultiOutput zipOutputStream, boolean isImageJpg) {

		final LandReport landReport = appMediator.getLandReport();

		final int mapLevelTif = lodConvertPnt2LodDialog.getMapLevelTif();
		Rect2d rect2dSheet = null;
		if (mapLevelTif == 0) {

			String fileWorldPath = null;
			if (isTiff) {
				fileWorldPath = StringUtil.getChangedExtension(fileOrthoPhoto
						.getAbsolutePath(), "tfw");
			} else {
				fileWorldPath = StringUtil.getChangedExtension(fileOrthoPhoto
						.getAbsolutePath(), "jgw");
			}
			final TFWData worldFile = new TFWData();
			if (!worldFile.readWorldFile(fileWorldPath, landReport)) {
				return;
			}
			rect2dSheet = worldFile.getWorldRectangle(fileOrthoPhoto);
			if (rect2dSheet == null) {
				landReport.report(Reportable.WARNING, fileOrthoPhoto
						.getAbsolutePath()
						+ "とワールドファイルから範囲が特定できません");
				Chk.wrt("LODConvertPnt2LodAction::processImageFirst1 null rect2dSheet "
						+ fileOrthoPhoto.getAbsolutePath());
				return;
			}

		} else {
			if (mapLevelTif == 1) {
				rect2dSheet = TIFUtil.getWorldRectangle(fileOrthoPhoto,
						lodConvertPnt2LodDialog.getCoordNumber(), landReport);
				if (rect2dSheet == null) {
					landReport
							.report(Reportable.WARNING, fileOrthoPhoto
									.getAbsolutePath()
									+ "のGeoTIFF情報からの範囲が特定できません");
					Chk.wrt("LODConvertPnt2LodAction::processImageFirst1 null rect2dSheet "
							+ fileOrthoPhoto.getAbsolutePath());
					return;
				}
			} else {
				rect2dSheet = getSheetRect(fileOrthoPhoto, mapLevelTif,
						landReport);
				if (rect2dSheet == null) {
					landReport.report(Reportable.WARNING, fileOrthoPhoto
							.getAbsolutePath()
							+ "の名称から図郭が特定できません");
					Chk.wrt("LODConvertPnt2LodAction::processImageFirst1 null rect2dSheet "
							+ fileOrthoPhoto.getAbsolutePath());
					return;
				}
			}
		}

		if (!dataSetNode.rect2dCurrent.isIntersect(rect2dSheet)) {
			return;
		}

		BufferedImage sourceImage = null;
		try {
			sourceImage = ImageIO.read(fileOrthoPhoto);
		} catch (IOException ex) {
			landReport.report(Reportable.WARNING, fileOrthoPhoto
					.getAbsolutePath()
					+ "のリードでエラーが発生しました");
			return;
		}
		if (sourceImage == null) {
			landReport.report(Reportable.WARNING, fileOrthoPhoto
					.getAbsolutePath()
					+ "のリードできませんでした");
			return;
		}
		if (measureCanceled) {
			return;
		}

		final int width0 = sourceImage.getWidth();
		final int height0 = sourceImage.getHeight();

		// Map-to-pixel transform with its origin at the image's lower left: minX, minY goes to 0,
		// 0; maxX, minY to width, 0; and minX, maxY to 0, height. Pixel y therefore grows upward
		// here.
		double m_world[][] = Geom2d.getMatrix(rect2dSheet.minX,
				rect2dSheet.minY, rect2dSheet.maxX, rect2dSheet.minY,
				rect2dSheet.minX, rect2dSheet.maxY, 0d, 0d, width0, 0d, 0d,
				height0);

		processImageFirst2(dataSetNode, levelTarget, rect2dSheet, sourceImage,
				fileOrthoPhoto, m_world, zipOutputStream, isImageJpg);
	}

	/**
	 * Descends through the nodes that meet the image. At levelTarget it stores the part of the
	 * image inside the tile as a separate picture, with a world file for that overlap. One tile
	 * can collect pieces from several images, all listed in pathOrthoJpg.
	 */
	private void processImageFirst2(DataSetNode dataSetNode, int levelTarget,
			Rect2d rect2dSheet, BufferedImage bufferedImage,
			File fileOrthoPhoto, double[][] m_world0,
			ZIPMultiOutput zipOutputStream, boolean isImageJpg) {
		final LandReport landReport = appMediator.getLandReport();

		if (measureCanceled) {
			return;
		}

		if (!dataSetNode.rect2dCurrent.isIntersect(rect2dSheet)) {
			return;
		}

		// 対象レベルのノードに画像を分配
		if (!(dataSetNode.levelCurrent < levelTarget)) {

			final int orgW = bufferedImage.getWidth();
			final int orgH = bufferedImage.getHeight();

			final Rect2d rect2dOverlap = dataSetNode.rect2dCurrent
					.getIntersection(rect2dSheet);
			if (rect2dOverlap == null) {
				return;
			}

			// Cloned because transform is applied to the rectangle itself, and rect2dOverlap is
			// still needed in map units for the world file.
			final Rect2d rect2dPixel = (Rect2d) rect2dOverlap.clone();
			rect2dPixel.transform(m_world0);

			// 画像の一部を切り取る
			int x = (int) (rect2dPixel.minX + 0.4999999);
			// Edges are rounded to whole pixels, and y is counted from the top, hence orgH minus
			// the rounded upper edge. For example, orgH 1000 and pixel y from 200.3 to 600.7 give
			// y 399 and h 401.
			int y = orgH - (int) (rect2dPixel.maxY + 0.4999999);
			int w = (int) (rect2dPixel.maxX + 0.4999999)
					- (int) (rect2dPixel.minX + 0.4999999);
			int h = (int) (rect2dPixel.maxY + 0.4999999)
					- (int) (rect2dPixel.minY + 0.4999999);

			if (w <= 0 || h <= 0) {
				Chk.wrt("LODConvertPnt2LodAction::processImageFirst1 w=" + w + " h=" + h);
				return;
			}

			// Clamped to the picture, since rounding can reach just outside it. After clamping, a
			// piece may shrink to nothing and is then skipped.
			if (x < 0) {
				Chk.wrt("LODConvertPnt2LodAction::processImageFirst1 x=" + x);
				x = 0;
			}
			if (y < 0) {
				Chk.wrt("LODConvertPnt2LodAction::processImageFirst1 y=" + y);
				y = 0;
			}
			if (x + w > orgW) {
				Chk.wrt("LODConvertPnt2LodAction::processImageFirst1 x=" + x + " w=" + w
						+ " x+w=" + (x + w) + " orgW=" + orgW);
				w = orgW - x;
			}
			if (y + h > orgH) {
				Chk.wrt("LODConvertPnt2LodAction::processImageFirst1 y=" + y + " h=" + h
						+ " y+h=" + (y + h) + " orgH=" + orgH);
				h = orgH - y;
			}
			if (w <= 0 || h <= 0) {
				Chk.wrt("LODConvertPnt2LodAction::processImageFirst1 w=" + w + " h=" + h);
				return;
			}

			BufferedImage bufferedImage2 = bufferedImage
					.getSubimage(x, y, w, h);

			// Piece names keep the source image's base name, with the chosen image extension and
			// the matching world-file extension.
			final String bodyName = StringUtil
					.getBodyName(fileOrthoPhoto.getName());

			if (zipOutputStream != null) {
				if (dataSetNode.pathOrthoJpg == null)
					dataSetNode.pathOrthoJpg = new ArrayList(4);

				final ByteArrayOutputStream bachedJpg = new ByteArrayOutputStream();

				// 画像保存
				final String relPathJpg = (dataSetNode.folderZip.length() > 0 ? (dataSetNode.folderZip + "/")
						: "")
						+ bodyName + (isImageJpg ? ".jpg" : ".png");
				final String entryNameJpg = ZIP_ROOT_NAME + "/" + relPathJpg;
				if (!ImageUtil.saveImageFile(bufferedImage2, bachedJpg,
						(isImageJpg ? "jpg" : "png"), landReport)) {
					landReport.report(Reportable.WARNING,
							entryNameJpg + "の保存に失敗しました");
					return;
				}
				if (!zipOutputStream.writeEntry(entryNameJpg, bachedJpg, landReport)) {
					landReport.report(Reportable.WARNING,
							entryNameJpg + "の保存に失敗しました");
					return;
				}

				// Recorded for processImageSecond1, which reads the picture and finds its world
				// file by changing the extension.
				dataSetNode.pathOrthoJpg.add(relPathJpg);

				final ByteArrayOutputStream bached = new ByteArrayOutputStream();

				// ワールドファイル保存
				final String relPath = (dataSetNode.folderZip.length() > 0 ? (dataSetNode.folderZip + "/")
						: "")
						+ bodyName + (isImageJpg ? ".jgw" : ".pgw");
				final String entryName = ZIP_ROOT_NAME + "/" + relPath;

				// The world file describes the overlap rectangle at the clamped size of w by h
				// pixels.
				if (!TFWDataUtil.writeWorldFile(rect2dOverlap, w, h, bached,
						entryName, landReport)) {
					landReport.report(Reportable.WARNING, entryName
							+ "の保存に失敗しました");
					return;
				}
				if (!zipOutputStream.writeEntry(entryName, bached, landReport)) {
					landReport.report(Reportable.WARNING, entryName
							+ "の保存に失敗しました");
					return;
				}

				appMediator.updateMemoryStatus();

			} else {
				File fileJpg = new File(dataSetNode.folderCurrent, bodyName
						+ (isImageJpg ? ".jpg" : ".png"));
				if (!ImageUtil.saveImageFile(bufferedImage2, fileJpg,
						landReport)) {
					landReport.report(Reportable.WARNING, fileJpg
							.getAbsolutePath()
							+ "の保存に失敗しました");
					return;
				}
				File fileJgw = new File(dataSetNode.folderCurrent, bodyName
						+ (isImageJpg ? ".jgw" : ".pgw"));
				if (TFWDataUtil.writeWorldFile(fileJgw.getAbsolutePath(),
						rect2dOverlap, w, h, landReport)) {
					appMediator.updateMemoryStatus();
				}
			}

			return;
		}

		for (int ii = 0; ii < dataSetNode.child.length; ii++) {
			if (dataSetNode.child[ii] != null) {
				processImageFirst2(dataSetNode.child[ii], levelTarget,
						rect2dSheet, bufferedImage, fileOrthoPhoto, m_world0,
						zipOutputStream, isImageJpg);
			}
		}
	}

	/**
	 * Derives the map rectangle from the image's base name through SheetUtil at the given map
	 * level, reporting a warning when that fails.
	 */
	private Rect2d getSheetRect(File fileOrthoPhoto, int mapLevel,
			LandReport landReport) {

		final String orthoPhotoName = StringUtil.getBodyName(fileOrthoPhoto
				.getName());
		final Rect2d rect2dSheet = SheetUtil.getSheetRect(orthoPhotoName,
				mapLevel);
		if (rect2dSheet == null) {
			if (landReport != null) {
				landReport.report(Reportable.WARNING,
						"図郭名から範囲が計算できません " + fileOrthoPhoto.getAbsolutePath());
			}
			return null;
		}
		return rect2dSheet;
	}

	/**
	 * Descends to the nodes at levelTarget and builds each one's texture through
	 * processImageSecond1.
	 */
	private void processImageSecond0(DataSetNode dataSetNode, int levelTarget,
			int spTextureSize, ZIPMultiInput zipFile, ZIPMultiOutput zipOutputStream,
			boolean isImageJpg) {

		final LandReport landReport = appMediator.getLandReport();

		if (measureCanceled) {
			return;
		}

		if (dataSetNode.levelCurrent < levelTarget) {
			for (int ii = 0; ii < dataSetNode.child.length; ii++) {
				if (dataSetNode.child[ii] != null) {
					processImageSecond0(dataSetNode.child[ii], levelTarget,
							spTextureSize, zipFile, zipOutputStream, isImageJpg);
				}
			}
			return;
		}

		processImageSecond1(dataSetNode, spTextureSize, zipFile, zipOutputStream,
				isImageJpg);
	}

	/**
	 * Loads every piece stored for the tile together with its map rectangle. A missing or
	 * unreadable piece ends this tile without a texture. The texture is then resampled by
	 * processImageSecond2, and textureSize records its side for the descriptor.
	 */
	private void processImageSecond1(DataSetNode dataSetNode, int spTextureSize,
			ZIPMultiInput zipFile, ZIPMultiOutput zipOutputStream, boolean isImageJpg) {
		try {

			final LandReport landReport = appMediator.getLandReport();

			if (zipOutputStream != null) {
				if (dataSetNode.pathOrthoJpg == null
						|| dataSetNode.pathOrthoJpg.isEmpty()) {
					return;
				}

				final Rect2d rect2dSheet[] = new Rect2d[dataSetNode.pathOrthoJpg
						.size()];
				final BufferedImage bufferedImage[] = new BufferedImage[rect2dSheet.length];
				for (int ii = 0; ii < bufferedImage.length; ii++) {
					final String relPathJpg = (String) dataSetNode.pathOrthoJpg
							.get(ii);

					final InputStream inputStreamJpg = zipFile
							.getInputStream(relPathJpg);
					if (inputStreamJpg == null) {
						Chk.wrt("LODConvertPnt2LodAction::processImageSecond1 null inputStreamJpg "
								+ relPathJpg);
						return;
					}

					bufferedImage[ii] = ImageIO.read(inputStreamJpg);
					if (bufferedImage[ii] == null) {
						Chk.wrt("LODConvertPnt2LodAction::processImageSecond1 null bufferedImage "
								+ relPathJpg);
						return;
					}

					final String relPathJgw = StringUtil.getChangedExtension(
							relPathJpg, (isImageJpg ? "jgw" : "pgw"));
					final InputStream inputStreamJgw = zipFile
							.getInputStream(relPathJgw);
					if (inputStreamJgw == null) {
						Chk.wrt("LODConvertPnt2LodAction::processImageSecond1 null inputStreamJgw "
								+ relPathJgw);
						return;
					}
					final TFWData worldFile = new TFWData();
					if (!worldFile.readWorldFile(inputStreamJgw,
							relPathJgw,
							landReport)) {
						Chk.wrt("LODConvertPnt2LodAction::processImageSecond1 fail read world file "
								+ relPathJgw);
						return;
					}

					// In archive mode, the rectangle comes from the world file plus the decoded
					// size, since there is no file on disk to measure.
					rect2dSheet[ii] = worldFile
							.getWorldRectangle(bufferedImage[ii].getWidth(),
									bufferedImage[ii].getHeight());

					if (rect2dSheet[ii] == null) {
						Chk.wrt("LODConvertPnt2LodAction::processImageSecond1 null rect2dSheet "
								+ relPathJgw);
						return;
					}
				}

				final File fileLodJpg = null;
				processImageSecond2(dataSetNode, bufferedImage, spTextureSize,
						rect2dSheet, dataSetNode.rect2dCurrent, fileLodJpg,
						zipOutputStream, isImageJpg);
				dataSetNode.textureSize = spTextureSize;

			} else {
				// In folder mode, the pieces are the tile folder's pictures other than lod.jpg or
				// lod.png. Each piece and its world file are deleted once the texture is written.
				final File filesList[] = dataSetNode.folderCurrent.listFiles();
				if (filesList == null) {
					Chk.wrt("LODConvertPnt2LodAction::processImageSecond1 null file");
					return;
				}
				final ArrayList arrayList = new ArrayList(filesList.length);
				for (int ii = 0; ii < filesList.length; ii++) {
					final String name1 = filesList[ii].getName();
					if (isImageJpg) {
						if (StringUtil.isSameExtension(name1, "jpg")) {
							if (name1.compareTo(FILE_NAME_LOD_JPG) != 0) {
								arrayList.add(filesList[ii]);
							}
						}
					} else {
						if (StringUtil.isSameExtension(name1, "png")) {
							if (name1.compareTo(FILE_NAME_LOD_PNG) != 0) {
								arrayList.add(filesList[ii]);
							}
						}
					}
				}
				if (arrayList.isEmpty()) {
					Chk.wrt("LODConvertPnt2LodAction::processImageSecond1 no jpg,png file");
					return;
				}
				Object objectList[] = arrayList.toArray();
				final File fileLodJpgList[] = new File[objectList.length];
				System.arraycopy(objectList, 0, fileLodJpgList, 0,
						objectList.length);
				objectList = null;


				final Rect2d rect2dSheet[] = new Rect2d[fileLodJpgList.length];
				final BufferedImage bufferedImage[] = new BufferedImage[fileLodJpgList.length];
				File fileTmpJpgList[] = new File[fileLodJpgList.length];
				for (int ii = 0; ii < fileLodJpgList.length; ii++) {
					final String worldFilePath1 = StringUtil
							.getChangedExtension(fileLodJpgList[ii]
									.getAbsolutePath(),
									(isImageJpg ? "jgw" : "pgw"));

					fileTmpJpgList[ii] = new File(worldFilePath1);
					final TFWData worldFile = new TFWData();

					if (!worldFile.readWorldFile(worldFilePath1, landReport)) {
						Chk.wrt("LODConvertPnt2LodAction::processImageSecond1 fail read world file "
								+ worldFilePath1);
						return;
					}

					rect2dSheet[ii] = worldFile
							.getWorldRectangle(fileLodJpgList[ii]);
					if (rect2dSheet[ii] == null) {
						landReport.report(Reportable.REPORT,
								fileLodJpgList[ii].getAbsolutePath()
										+ "とワールドファイルから範囲が特定できません");
						Chk.wrt("LODConvertPnt2LodAction::processImageSecond1 null rect2dSheet "
								+ fileLodJpgList[ii].getAbsolutePath());
						return;
					}

					bufferedImage[ii] = ImageIO.read(fileLodJpgList[ii]);
					if (bufferedImage[ii] == null) {
						landReport.report(Reportable.WARNING,
								fileLodJpgList[ii].getAbsolutePath()
										+ "のリードできませんでした");
						return;
					}
					if (measureCanceled) {
						return;
					}
				}


				final File fileLodJpg = new File(dataSetNode.folderCurrent,
						(isImageJpg ? FILE_NAME_LOD_JPG : FILE_NAME_LOD_PNG));
				processImageSecond2(dataSetNode, bufferedImage, spTextureSize,
						rect2dSheet, dataSetNode.rect2dCurrent, fileLodJpg,
						zipOutputStream, isImageJpg);
				dataSetNode.textureSize = spTextureSize;

				for (int ii = 0; ii < fileLodJpgList.length; ii++) {
					fileTmpJpgList[ii].delete();
					fileLodJpgList[ii].delete();
				}
			}


		} catch (IOException ex) {
			Chk
					.wrt("LODConvertPnt2LodAction::processImageSecond1 IOException");
		}

		return;
	}

	/**
	 * Resamples the tile into a square texture by nearest-pixel lookup. Each texture pixel's
	 * centre is mapped to map coordinates, and the first piece whose rectangle contains that point
	 * supplies the colour. Pixels that no piece covers keep the gray set by clearGray.
	 */
	private void processImageSecond2(DataSetNode dataSetNode,
			BufferedImage bufferedImage0[], int spTextureSize, Rect2d rect2dImage0[],
			Rect2d rect2dLod, File fileLodJpg, ZIPMultiOutput zipOutputStream,
			boolean isImageJpg) {

		final LandReport landReport = appMediator.getLandReport();

		final BufferedImage bufferedImage = new BufferedImage(spTextureSize,
				spTextureSize, BufferedImage.TYPE_INT_RGB);
		ImageUtil.clearGray(bufferedImage);
		// Texture row 0 is the tile's top edge (maxY) and row spTextureSize its bottom, so rows
		// run downward as in the stored pictures.
		double m1[][] = Geom2d.getMatrix(
				// テクスチャ座標
				0., 0., spTextureSize, 0., 0., spTextureSize,
				// 地図座標（上辺から下辺へ）
				rect2dLod.minX, rect2dLod.maxY, rect2dLod.maxX, rect2dLod.maxY,
				rect2dLod.minX, rect2dLod.minY);

		int sizeW2[] = new int[bufferedImage0.length];
		int sizeH2[] = new int[bufferedImage0.length];
		double m2[][][] = new double[bufferedImage0.length][][];
		for (int ii = 0; ii < bufferedImage0.length; ii++) {
			if (bufferedImage0[ii] != null) {
				sizeW2[ii] = bufferedImage0[ii].getWidth();
				sizeH2[ii] = bufferedImage0[ii].getHeight();

				// Each piece maps its upper-left map corner to pixel 0, 0. This is unlike the
				// lower-left origin used when cutting, because here rows are read from the decoded
				// picture top first.
				m2[ii] = Geom2d.getMatrix(rect2dImage0[ii].minX,
						rect2dImage0[ii].maxY, rect2dImage0[ii].maxX,
						rect2dImage0[ii].maxY, rect2dImage0[ii].minX,
						rect2dImage0[ii].minY, 0., 0., sizeW2[ii], 0., 0.,
						sizeH2[ii]);
			}
		}

		final double p1[] = new double[2];
		final double p2[] = new double[2];
		for (int yy1 = 0; yy1 < spTextureSize; yy1++) {
			for (int xx1 = 0; xx1 < spTextureSize; xx1++) {

				// テクスチャの画素中心を地図座標に変換
				Geom2d.transform(m1, (double) xx1 + 0.4999999, (double) yy1 + 0.4999999, p1);
				// その位置を含む元画像の画素を取る
				for (int ii = 0; ii < bufferedImage0.length; ii++) {
					if (rect2dImage0[ii] != null) {
						if (rect2dImage0[ii].isInsideOn(p1[0], p1[1])) {
							Geom2d.transform(m2[ii], p1[0], p1[1], p2);
							// The source pixel is found by truncation and then clamped into the
							// picture. For example, a point exactly on the right edge maps to the
							// width and is pulled back to width - 1.
							int x1 = (int) p2[0];
							int y1 = (int) p2[1];

							if (x1 < 0) {
								Chk.wrt("LODConvertPnt2LodAction::processImageSecond2 main x1="
										+ x1);
								x1 = 0;
							}
							if (y1 < 0) {
								Chk.wrt("LODConvertPnt2LodAction::processImageSecond2 main y1="
										+ y1);
								y1 = 0;
							}

							if (x1 >= sizeW2[ii]) {
								Chk.wrt("LODConvertPnt2LodAction::processImageSecond2 main x1="
										+ x1 + " sizeW=" + sizeW2[ii]);
								x1 = sizeW2[ii] - 1;
							}
							if (y1 >= sizeH2[ii]) {
								Chk.wrt("LODConvertPnt2LodAction::processImageSecond2 main y1="
										+ y1 + " sizeH=" + sizeH2[ii]);
								y1 = sizeH2[ii] - 1;
							}

							int rgb2 = bufferedImage0[ii].getRGB(x1, y1);
							bufferedImage.setRGB(xx1, yy1, rgb2);
							break;
						}
					}
				}
			}
		}
		if (zipOutputStream != null) {
			final ByteArrayOutputStream bached = new ByteArrayOutputStream();

			final String relPath = (dataSetNode.folderZip.length() > 0 ? (dataSetNode.folderZip + "/")
					: "")
					+ (isImageJpg ? FILE_NAME_LOD_JPG : FILE_NAME_LOD_PNG);
			final String entryName = ZIP_ROOT_NAME + "/" + relPath;
			if (!ImageUtil.saveImageFile(bufferedImage, bached,
					(isImageJpg ? "jpg" : "png"), landReport)) {
				landReport.report(Reportable.WARNING, entryName
						+ "の保存に失敗しました");
				return;
			}
			if (!zipOutputStream.writeEntry(entryName, bached, landReport)) {
				landReport.report(Reportable.WARNING, entryName
						+ "の保存に失敗しました");
				return;
			}
			dataSetNode.pathLodJpg = relPath;

		} else {
			if (!ImageUtil.saveImageFile(bufferedImage, fileLodJpg, landReport)) {
				landReport.report(Reportable.WARNING, fileLodJpg
						.getAbsolutePath()
						+ "の保存に失敗しました");
				return;
			}
			landReport.report(Reportable.REPORT, fileLodJpg
					.getAbsolutePath()
					+ " " + spTextureSize + "×" + spTextureSize + " 最下層");
			measureCountCurrent++;
			measureString0 = measureCountCurrent + "/" + measureCountAll;
			appMediator.updateMemoryStatus();
		}
	}

	/**
	 * Descends to the nodes at levelTarget and builds each one's texture from its children's
	 * textures through processImageThird1.
	 */
	private void processImageThird0(DataSetNode dataSetNode, int levelTarget,
			int spTextureSize[], ZIPMultiInput zipFile, ZIPMultiOutput zipOutputStream,
			boolean isImageJpg) {

		final LandReport landReport = appMediator.getLandReport();

		if (measureCanceled) {
			return;
		}

		if (dataSetNode.levelCurrent < levelTarget) {
			for (int ii = 0; ii < dataSetNode.child.length; ii++) {
				if (dataSetNode.child[ii] != null) {
					processImageThird0(dataSetNode.child[ii], levelTarget,
							spTextureSize, zipFile, zipOutputStream, isImageJpg);
				}
			}
			return;
		}

		processImageThird1(dataSetNode, spTextureSize, zipFile, zipOutputStream,
				isImageJpg);
	}

	/**
	 * Gathers the children's textures for a tile. Children without a texture leave null slots, and
	 * their part of the merged image stays gray. The canvas size comes from the next finer level
	 * and the stored size from this level.
	 */
	private void processImageThird1(DataSetNode dataSetNode, int spTextureSize[],
			ZIPMultiInput zipFile, ZIPMultiOutput zipOutputStream, boolean isImageJpg) {

		final LandReport landReport = appMediator.getLandReport();

		try {
			if (zipOutputStream != null) {
				final String pathJpg[] = new String[dataSetNode.child.length];
				final Rect2d rect2dSheet[] = new Rect2d[dataSetNode.child.length];
				for (int ii = 0; ii < dataSetNode.child.length; ii++) {
					if (dataSetNode.child[ii] != null) {
						pathJpg[ii] = dataSetNode.child[ii].pathLodJpg;
						if (pathJpg[ii] != null) {
							rect2dSheet[ii] = (Rect2d) dataSetNode.child[ii].rect2dCurrent
									.clone();
						}
					}
				}
				final BufferedImage bufferedImage[] = new BufferedImage[pathJpg.length];

				for (int ii = 0; ii < pathJpg.length; ii++) {
					if (pathJpg[ii] != null) {
						final InputStream inputStreamJpg = zipFile
								.getInputStream(pathJpg[ii]);
						if (inputStreamJpg == null) {
							Chk.wrt("LODConvertPnt2LodAction::processImageThird1 null inputStreamJpg "
									+ pathJpg[ii]);
							return;
						}
						bufferedImage[ii] = ImageIO.read(inputStreamJpg);
						if (bufferedImage[ii] == null) {
							Chk.wrt("LODConvertPnt2LodAction::processImageThird1 null bufferedImage "
									+ pathJpg[ii]);
							return;
						}
					}
				}
				// For example, with sizes 1024, 512, 256, 256: a level 2 tile merges 256-pixel
				// children onto a 512 canvas and is scaled to 256, while a level 1 tile keeps its
				// 512 canvas as it is.
				final int textureSizeChild = spTextureSize[dataSetNode.levelCurrent + 1];
				final int textureSizeCurrent = spTextureSize[dataSetNode.levelCurrent];

				final File fileLodJpg = null;
				final File fileJGW = null;

				processImageThird2(dataSetNode, bufferedImage,
						textureSizeChild, textureSizeCurrent,
						rect2dSheet, dataSetNode.rect2dCurrent, fileLodJpg,
						fileJGW, zipOutputStream, isImageJpg);
				dataSetNode.textureSize = textureSizeCurrent;

			} else {
				final File fileLodJpg[] = new File[dataSetNode.child.length];
				final Rect2d rect2dSheet[] = new Rect2d[dataSetNode.child.length];
				for (int ii = 0; ii < dataSetNode.child.length; ii++) {
					if (dataSetNode.child[ii] != null) {
						fileLodJpg[ii] = new File(dataSetNode.child[ii].folderCurrent,
								(isImageJpg ? FILE_NAME_LOD_JPG : FILE_NAME_LOD_PNG));
						if (fileLodJpg[ii].exists()) {
							rect2dSheet[ii] = (Rect2d) dataSetNode.child[ii].rect2dCurrent
									.clone();
						} else {
							fileLodJpg[ii] = null;
						}
					}
				}
				final BufferedImage bufferedImage[] = new BufferedImage[fileLodJpg.length];

				for (int ii = 0; ii < fileLodJpg.length; ii++) {
					if (fileLodJpg[ii] != null) {
						try {
							bufferedImage[ii] = ImageIO.read(fileLodJpg[ii]);
						} catch (IOException ex) {
							landReport.report(Reportable.WARNING,
									fileLodJpg[ii].getAbsolutePath()
											+ "のリードでエラーが発生しました");
							return;
						}
						if (bufferedImage[ii] == null) {
							landReport.report(Reportable.WARNING,
									fileLodJpg[ii].getAbsolutePath()
											+ "のリードできませんでした");
							return;
						}
						if (measureCanceled) {
							return;
						}
					}
				}
				final int textureSizeChild = spTextureSize[dataSetNode.levelCurrent + 1];
				final int textureSizeCurrent = spTextureSize[dataSetNode.levelCurrent];

				final File fileLodJpgCurrent = new File(dataSetNode.folderCurrent,
						(isImageJpg ? FILE_NAME_LOD_JPG : FILE_NAME_LOD_PNG));
				// Only the root gets a world file in folder mode, so its texture can be placed on
				// the map by itself.
				final File fileJGW = (dataSetNode.levelCurrent == 0 ? new File(
						dataSetNode.folderCurrent, (isImageJpg ? FILE_NAME_LOD_JGW
								: FILE_NAME_LOD_PGW))
						: null);
				processImageThird2(dataSetNode, bufferedImage,
						textureSizeChild, textureSizeCurrent,
						rect2dSheet, dataSetNode.rect2dCurrent, fileLodJpgCurrent,
						fileJGW, zipOutputStream, isImageJpg);
				dataSetNode.textureSize = textureSizeCurrent;

			}

		} catch (IOException ex) {
			Chk
					.wrt("LODConvertPnt2LodAction::processImageThird1 IOException");
		}
	}

	/**
	 * Paints a canvas twice the child texture size, which fits the four child textures at full
	 * resolution. Each canvas pixel takes its colour from the child whose tile contains the
	 * pixel's mapped point. The canvas is then scaled to textureSizeCurrent when the sizes differ.
	 */
	private void processImageThird2(DataSetNode dataSetNode,
			BufferedImage bufferedImage0[], int textureSizeChild, int textureSizeCurrent,
			Rect2d rect2dImage0[], Rect2d rect2dLod, File fileLodJpg,
			File fileJGW, ZIPMultiOutput zipOutputStream, boolean isImageJpg) {
		final LandReport landReport = appMediator.getLandReport();

		final int maxWidht = textureSizeChild * 2;
		final int maxHeight = maxWidht;
		final BufferedImage bufferedImage = new BufferedImage(maxWidht,
				maxHeight, BufferedImage.TYPE_INT_RGB);
		ImageUtil.clearGray(bufferedImage);
		double m1[][] = Geom2d.getMatrix(
				// テクスチャ座標
				0., 0., maxWidht - 0., 0., 0., maxHeight - 0.,
				// 地図座標（上辺から下辺へ）
				rect2dLod.minX + 0., rect2dLod.maxY + 0., rect2dLod.maxX + 0.,
				rect2dLod.maxY + 0., rect2dLod.minX + 0., rect2dLod.minY + 0.
		);

		int sizeW2[] = new int[bufferedImage0.length];
		int sizeH2[] = new int[bufferedImage0.length];
		double m2[][][] = new double[bufferedImage0.length][][];
		for (int ii = 0; ii < bufferedImage0.length; ii++) {
			if (bufferedImage0[ii] != null) {
				sizeW2[ii] = bufferedImage0[ii].getWidth();
				sizeH2[ii] = bufferedImage0[ii].getHeight();

				m2[ii] = Geom2d.getMatrix(
						// 地図座標（上辺から下辺へ）
						rect2dImage0[ii].minX + 0., rect2dImage0[ii].maxY + 0.,
						rect2dImage0[ii].maxX + 0., rect2dImage0[ii].maxY + 0.,
						rect2dImage0[ii].minX + 0., rect2dImage0[ii].minY + 0.,
						// テクスチャ座標
						0., 0., sizeW2[ii] - 0., 0., 0., sizeH2[ii] - 0.);
			}
		}

		final double p1[] = new double[2];
		final double p2[] = new double[2];
		for (int yy1 = 0; yy1 < maxHeight; yy1++) {
			for (int xx1 = 0; xx1 < maxWidht; xx1++) {

				// Canvas pixels are mapped at their corners, not their centres. A source pixel
				// outside the picture is skipped rather than clamped, so the next child in order
				// is tried.
				Geom2d.transform(m1, (double) xx1, (double) yy1, p1);
				for (int ii = 0; ii < bufferedImage0.length; ii++) {
					if (rect2dImage0[ii] != null) {
						if (rect2dImage0[ii].isInsideOn(p1[0], p1[1])) {
							Geom2d.transform(m2[ii], p1[0], p1[1], p2);
							final int x1 = (int) p2[0];
							final int y1 = (int) p2[1];
							if (x1 >= 0 && y1 >= 0
									&& x1 < bufferedImage0[ii].getWidth()
									&& y1 < bufferedImage0[ii].getHeight()) {
								int rgb2 = bufferedImage0[ii].getRGB(x1, y1);
								bufferedImage.setRGB(xx1, yy1, rgb2);
								break;
							}
						}
					}
				}
			}
		}

		BufferedImage image2s = null;
		if (textureSizeCurrent == maxWidht) {
			image2s = bufferedImage;
		} else {
			image2s = ImageUtil.getScaledInstance(bufferedImage,
					textureSizeCurrent, textureSizeCurrent, 4);
		}
		if (zipOutputStream != null) {
			final ByteArrayOutputStream bached = new ByteArrayOutputStream();

			final String relPath = (dataSetNode.folderZip.length() > 0 ? (dataSetNode.folderZip + "/")
					: "")
					+ (isImageJpg ? FILE_NAME_LOD_JPG : FILE_NAME_LOD_PNG);
			final String entryName = ZIP_ROOT_NAME + "/" + relPath;
			if (!ImageUtil.saveImageFile(image2s, bached,
					(isImageJpg ? "jpg" : "png"), landReport)) {
				landReport.report(Reportable.WARNING, entryName
						+ "の保存に失敗しました");
				return;
			}
			if (!zipOutputStream.writeEntry(entryName, bached, landReport)) {
				landReport.report(Reportable.WARNING, entryName
						+ "の保存に失敗しました");
				return;
			}
			dataSetNode.pathLodJpg = relPath;

		} else {
			if (!ImageUtil.saveImageFile(image2s, fileLodJpg, landReport)) {
				landReport.report(Reportable.WARNING, fileLodJpg
						.getAbsolutePath()
						+ "の保存に失敗しました");
				return;
			}

			landReport.report(Reportable.REPORT, fileLodJpg
					.getAbsolutePath()
					+ " "
					+ image2s.getWidth()
					+ "×"
					+ image2s.getHeight()
					+ ((fileJGW != null) ? " 最上層" : " 中間層"));
			measureCountCurrent++;
			measureString0 = measureCountCurrent + "/" + measureCountAll;
			// The root's world file describes the whole root tile at the final texture size.
			if (fileJGW != null) {
				if (TFWDataUtil.writeWorldFile(fileJGW.getAbsolutePath(),
						rect2dLod, textureSizeCurrent, textureSizeCurrent, landReport)) {
					landReport.report(Reportable.REPORT, fileJGW
							.getAbsolutePath());
				}
			}
			appMediator.updateMemoryStatus();
		}
	}

	/**
	 * Deletes lod.pnt from each node's folder, children before their parent.
	 */
	private void processDeleteLodPnt(DataSetNode dataSetNode) {
		if (dataSetNode.child != null) {
			for (int ii = 0; ii < dataSetNode.child.length; ii++) {
				if (dataSetNode.child[ii] != null) {
					processDeleteLodPnt(dataSetNode.child[ii]);
				}
			}
		}
		final File fileLodPnt = new File(dataSetNode.folderCurrent,
				FILE_NAME_LOD_PNT);
		if (fileLodPnt.exists()) {
			fileLodPnt.delete();
		}
	}

	/**
	 * Deletes tin.pnt only from the folders of nodes at levelTarget, searching down from
	 * dataSetNode.
	 */
	private void processDeleteTinPnt(DataSetNode dataSetNode, int levelTarget) {
		if (dataSetNode.levelCurrent == levelTarget) {
			final File fileTinPnt = new File(dataSetNode.folderCurrent,
					FILE_NAME_TIN_PNT);
			if (fileTinPnt.exists()) {
				fileTinPnt.delete();
			}
		} else {
			if (dataSetNode.child != null) {
				for (int ii = 0; ii < dataSetNode.child.length; ii++) {
					if (dataSetNode.child[ii] != null) {
						processDeleteTinPnt(dataSetNode.child[ii], levelTarget);
					}
				}
			}
		}
	}

	/**
	 * At levelTarget, deletes every world file and every picture of the chosen type except the
	 * node's own texture.
	 */
	private void processDeleteJpgJgw(DataSetNode dataSetNode, int levelTarget,
			boolean isImageJpg) {
		if (dataSetNode.levelCurrent < levelTarget) {
			if (dataSetNode.child != null) {
				for (int ii = 0; ii < dataSetNode.child.length; ii++) {
					if (dataSetNode.child[ii] != null) {
						processDeleteJpgJgw(dataSetNode.child[ii], levelTarget,
								isImageJpg);
					}
				}
			}
			return;
		}

		// levelTarget
		final File filesList[] = dataSetNode.folderCurrent.listFiles();
		if (filesList == null) {
			return;
		}
		for (int ii = 0; ii < filesList.length; ii++) {
			final String ext = StringUtil
					.getFileExtension(filesList[ii].getName());
			if (ext == null) {
				continue;
			}
			if (isImageJpg) {
				if (ext.compareTo("jgw") == 0) {
					filesList[ii].delete();
				} else if (ext.compareTo("jpg") == 0) {
					if (filesList[ii].getName().compareTo(
							FILE_NAME_LOD_JPG) != 0) {
						filesList[ii].delete();
					}
				}
			} else {
				if (ext.compareTo("pgw") == 0) {
					filesList[ii].delete();
				} else if (ext.compareTo("png") == 0) {
					if (filesList[ii].getName().compareTo(
							FILE_NAME_LOD_PNG) != 0) {
						filesList[ii].delete();
					}
				}
			}
		}
	}

	/**
	 * Merges the lod.tin triangles read from the children's folders into one tile used for inside
	 * tests. Children without a readable file add nothing. Null means no child had any triangles,
	 * so the thinning passes then apply no inside test.
	 */
	private TriPointTile createChildTriPointTile(DataSetNode dataSetNode) {
		final LandReport landReport = appMediator.getLandReport();

		if (dataSetNode.child == null) {
			return null;
		}

		final ArrayList tinListInside = new ArrayList(dataSetNode.child.length);
		for (int ii = 0; ii < dataSetNode.child.length; ii++) {
			if (dataSetNode.child[ii] != null) {
				final File fileTin = new File(dataSetNode.child[ii].folderCurrent,
						FILE_NAME_LOD_TIN);
				if (fileTin.exists()) {
					final TriPoint triPointList[] = TriPointStream.readBinaryFile(
							fileTin, landReport);
					if (triPointList == null || triPointList.length == 0) {
						Chk.wrt("LODConvertPnt2LodAction::createChildTriPointTile no triPoint "
								+ fileTin.getAbsolutePath());
						continue;
					}
					final TriPointTile triPointTile = TriPointTile
							.createTriPointTile(triPointList);
					tinListInside.add(triPointTile);
				}
			}
		}
		if (tinListInside.isEmpty()) {
			return null;
		}

		return TriPointTile.createMerged(tinListInside);
	}

	/**
	 * Returns the union of the map rectangles of every .tif, .tiff and .jpg in the image folder.
	 * It shows a warning dialog and returns null when the folder is missing or empty, holds no
	 * image, or no image yields a rectangle.
	 */
	private Rect2d getImageRectangle0() {
		String folderOrthoPhoto = lodConvertPnt2LodDialog.getOpenTif();
		if (folderOrthoPhoto == null || folderOrthoPhoto.length() == 0) {
			appMediator
					.showWarningDialog("入力フォルダ(TIF, JPG)が指定されていません");
			return null;
		}
		File fileFolderOrthoPhoto = new File(folderOrthoPhoto);
		if (!fileFolderOrthoPhoto.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderOrthoPhoto
					+ "]がありません");
			return null;
		}
		if (!fileFolderOrthoPhoto.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderOrthoPhoto
					+ "]はフォルダではありません");
			return null;
		}
		final File files[] = fileFolderOrthoPhoto.listFiles();
		if (files == null || files.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + folderOrthoPhoto
					+ "]にファイルがありません");
			return null;
		}

		final Rect2d rect2d1 = new Rect2d();

		boolean isImage = false;
		boolean isWorld = false;
		for (int ii = 0; ii < files.length; ii++) {
			final String fileTifName = files[ii].getName();
			if (StringUtil.isSameExtension(fileTifName, ".tif")
					|| StringUtil.isSameExtension(fileTifName, ".tiff")
					|| StringUtil.isSameExtension(fileTifName, ".jpg")) {
				isImage = true;
				final Rect2d rect2dTmp = getImageRectangle1(files[ii]);
				if (rect2dTmp != null) {
					isWorld = true;
					rect2d1.expand(rect2dTmp);
				}
			}
		}

		if (!isImage) {
			appMediator.showWarningDialog("フォルダ[" + folderOrthoPhoto
					+ "]にTIFF,JPGファイルがありません");
			return null;
		}
		if (isImage && isWorld && rect2d1.isValid()) {
			return rect2d1;
		}
		appMediator.showWarningDialog("フォルダ[" + folderOrthoPhoto
				+ "]にTIFF,JPGファイルに対応するワールドファイルがありません");
		return null;
	}

	/**
	 * Same three sources as processImageFirst1, chosen by the dialog's map level. For level 0, the
	 * world-file name comes from TFWDataUtil.getWorldFileName.
	 */
	private Rect2d getImageRectangle1(File fileOrthoPhoto) {
		final LandReport landReport = appMediator.getLandReport();
		final int mapLevelTif = lodConvertPnt2LodDialog.getMapLevelTif();
		Rect2d rect2dSheet = null;
		if (mapLevelTif == 0) {
			// ワールドファイルから範囲を得る
			final String fileTK2 = TFWDataUtil
					.getWorldFileName(fileOrthoPhoto.getAbsolutePath());
			final TFWData worldFile = new TFWData();
			if (!worldFile.readWorldFile(fileTK2, landReport)) {
				landReport.report(Reportable.WARNING,
						fileOrthoPhoto.getAbsolutePath()
								+ "とワールドファイルから範囲が特定できません");
				return null;
			}
			rect2dSheet = worldFile.getWorldRectangle(fileOrthoPhoto);
			if (rect2dSheet == null) {
				landReport.report(Reportable.WARNING,
						fileOrthoPhoto.getAbsolutePath()
								+ "とワールドファイルから範囲が特定できません");
				Chk.wrt("LODConvertPnt2LodAction::getImageRectangle1 null rect2dSheet "
						+ fileOrthoPhoto.getAbsolutePath());
				return null;
			}
		} else if (mapLevelTif == 1) {
			// 画像から直接読み込む
			rect2dSheet = TIFUtil.getWorldRectangle(fileOrthoPhoto,
					lodConvertPnt2LodDialog.getCoordNumber(), landReport);
			if (rect2dSheet == null) {
				landReport.report(Reportable.WARNING,
						fileOrthoPhoto.getAbsolutePath()
								+ "のGeoTIFF情報からの範囲が特定できません");
				Chk.wrt("LODConvertPnt2LodAction::getImageRectangle1 null rect2dSheet "
						+ fileOrthoPhoto.getAbsolutePath());
				return null;
			}
		} else {
			// 図郭名から範囲を得る
			rect2dSheet = getSheetRect(fileOrthoPhoto, mapLevelTif, landReport);
			if (rect2dSheet == null) {
				landReport.report(Reportable.WARNING,
						fileOrthoPhoto.getAbsolutePath() + "の名称から図郭が特定できません");
				Chk.wrt("LODConvertPnt2LodAction::getImageRectangle1 null rect2dSheet "
						+ fileOrthoPhoto.getAbsolutePath());
				return null;
			}
		}
		return rect2dSheet;
	}

	/**
	 * Runs from the level above the finest up to the root, so each parent combines boxes its
	 * children have already updated. For example, with three levels it runs level 1, then level 0.
	 */
	private void processUpdateRect3dPoint0(DataSetNode dataSetNodeLowest, int levelTotal) {
		for (int levelTarget = levelTotal - 2; levelTarget >= 0; levelTarget--) {
			processUpdateRect3dPoint1(dataSetNodeLowest, levelTarget);
		}
	}

	private void processUpdateRect3dPoint1(DataSetNode dataSetNode, int levelTarget) {
		if (dataSetNode.levelCurrent == levelTarget) {
			processUpdateRect3dPoint2(dataSetNode);
			return;
		}
		final DataSetNode[] dataSetNodeArray = dataSetNode.child;
		for (int ii = 0; ii < dataSetNodeArray.length; ii++) {
			if (dataSetNodeArray[ii] != null) {
				processUpdateRect3dPoint1(dataSetNodeArray[ii], levelTarget);
			}
		}
	}

	/**
	 * Replaces the node's own box with the union of its children's valid boxes, including what its
	 * own points and triangles had added. With no valid child box, the node's box is cleared.
	 */
	private void processUpdateRect3dPoint2(DataSetNode dataSetNode) {
		final Rect3d rect3dPointTmp = new Rect3d();
		final DataSetNode[] dataSetNodeArray = dataSetNode.child;
		for (int ii = 0; ii < dataSetNodeArray.length; ii++) {
			if (dataSetNodeArray[ii] != null) {
				if (dataSetNodeArray[ii].rect3dPoint.isValid()) {
					rect3dPointTmp.expand(dataSetNodeArray[ii].rect3dPoint);
				}
			}
		}
		if (rect3dPointTmp.isValid()) {
			dataSetNode.rect3dPoint.minX = rect3dPointTmp.minX;
			dataSetNode.rect3dPoint.minY = rect3dPointTmp.minY;
			dataSetNode.rect3dPoint.minZ = rect3dPointTmp.minZ;
			dataSetNode.rect3dPoint.maxX = rect3dPointTmp.maxX;
			dataSetNode.rect3dPoint.maxY = rect3dPointTmp.maxY;
			dataSetNode.rect3dPoint.maxZ = rect3dPointTmp.maxZ;
		} else {
			dataSetNode.rect3dPoint.clear();
		}
	}

	/**
	 * One loose input .pnt file with its 3D bounds from the first read; the points themselves are
	 * read again when needed.
	 */
	private class DataSetPnt {
		File file;
		Rect3d rect3d;
		private Point3d point3d[];

		DataSetPnt(File file, Rect3d rect3d) {
			this.file = file;
			this.rect3d = rect3d;
		}

		Point3d[] getPoint3d() {
			if (CACHE_DATA) {
				if (point3d == null) {
					point3d = Point3dStream.readBinaryFile(file,
							1, null,
							appMediator.getLandReport());
				}
				return point3d;
			} else {
				return Point3dStream.readBinaryFile(file,
						1, null,
						appMediator.getLandReport());
			}
		}

		void freePoint3d() {
			point3d = null;
		}
	}

	/**
	 * One quadtree tile. In archive mode the path fields hold entry paths below LOD/, and in
	 * folder mode the File fields hold real files; getPoint3d prefers the path. A child slot is
	 * null when its quadrant has no data.
	 */
	private class DataSetNode {
		int levelCurrent;
		File folderCurrent;
		String folderZip;
		Rect2d rect2dCurrent;
		double gridSize;
		int textureSize;

		/**
		 * Four quadrant slots, indexed in the order createRect2d0 uses.
		 */
		DataSetNode child[] = new DataSetNode[4];
		/**
		 * Starts empty, grows as points and triangles are written, and is replaced for inner nodes
		 * by the roll-up before the descriptors are written.
		 */
		Rect3d rect3dPoint = new Rect3d();

		File fileLodPnt;
		File fileTinPnt;
		File fileLodTin;

		String pathLodPnt;
		String pathTinPnt;
		String pathLodTin;
		ArrayList pathOrthoJpg;
		String pathLodJpg;

		/**
		 * countPoint is the number of points this tile stores. countChild counts all descendants,
		 * not only direct children, once setCountChild has run.
		 */
		int countPoint;
		int countTriangle;
		int countChild;

		DataSetNode(int levelCurrent, String folderZip, File folderCurrent,
				Rect2d rect2dCurrent, double gridSize) {
			this.levelCurrent = levelCurrent;
			this.folderZip = folderZip;
			this.folderCurrent = folderCurrent;
			this.rect2dCurrent = rect2dCurrent;
			this.gridSize = gridSize;
		}

		private Point3d point3dLodPnt[];
		private Point3d point3dTinPnt[];

		/**
		 * Returns lod.pnt points when isLodPnt is true and tin.pnt points otherwise. It reads the
		 * archive entry when a path is set, or the file otherwise, and returns null when neither
		 * is set.
		 */
		Point3d[] getPoint3d(boolean isLodPnt, ZIPMultiInput zipInput) {
			if (CACHE_DATA) {
				if (isLodPnt) {
					if (point3dLodPnt == null) {
						if (pathLodPnt != null) {
							point3dLodPnt = Point3dStream.readBinaryFile(zipInput
									.getInputStream(pathLodPnt),
									1, null,
									pathLodPnt, appMediator.getLandReport());
						} else if (fileLodPnt != null) {
							point3dLodPnt = Point3dStream.readBinaryFile(
									fileLodPnt, 1,
									null, appMediator.getLandReport());
						}
					}
					return point3dLodPnt;
				} else {
					if (point3dTinPnt == null) {
						if (pathTinPnt != null) {
							point3dTinPnt = Point3dStream.readBinaryFile(zipInput
									.getInputStream(pathTinPnt),
									1, null,
									pathTinPnt, appMediator.getLandReport());
						} else if (fileTinPnt != null) {
							point3dTinPnt = Point3dStream.readBinaryFile(
									fileTinPnt, 1,
									null, appMediator.getLandReport());
						}
					}
					return point3dTinPnt;
				}
			} else {
				if (isLodPnt) {
					if (pathLodPnt != null) {
						return Point3dStream.readBinaryFile(zipInput
								.getInputStream(pathLodPnt),
								1, null, pathLodPnt,
								appMediator.getLandReport());
					} else if (fileLodPnt != null) {
						return Point3dStream.readBinaryFile(fileLodPnt,
								1, null,
								appMediator.getLandReport());
					}
					return null;
				} else {
					if (pathTinPnt != null) {
						return Point3dStream.readBinaryFile(zipInput
								.getInputStream(pathTinPnt),
								1, null, pathTinPnt,
								appMediator.getLandReport());
					} else if (fileTinPnt != null) {
						return Point3dStream.readBinaryFile(fileTinPnt,
								1, null,
								appMediator.getLandReport());
					}
					return null;
				}
			}
		}

		/**
		 * Clears one kind of cached array in this node and every node below it.
		 */
		void freePoint3d(boolean isLodPnt) {
			if (child != null) {
				for (int ii = 0; ii < child.length; ii++) {
					if (child[ii] != null) {
						child[ii].freePoint3d(isLodPnt);
					}
				}
			}
			if (isLodPnt) {
				point3dLodPnt = null;
			} else {
				point3dTinPnt = null;
			}
		}

		/**
		 * Writes the subtree to the trace log, indenting each level by one more tab.
		 */
		void checkWrite(int levelCurrent) {
			String string0 = "LODConvertPnt2LodAction.DataSetNode.checkWrite ";
			for (int ii = 0; ii < levelCurrent; ii++) {
				string0 += "\t";
			}
			Chk.wrt(string0 + this.levelCurrent + " "
					+ folderCurrent.getAbsolutePath() + " gridSize=" + gridSize
					+ " countPoint=" + countPoint + " countTriangle="
					+ countTriangle);
			for (int ii = 0; ii < child.length; ii++) {
				if (child[ii] != null) {
					child[ii].checkWrite(levelCurrent + 1);
				}
			}
		}

		/**
		 * Counts all descendants recursively. For example, a root with four children that each
		 * have four children gets 4 + 16 = 20, while each child gets 4.
		 */
		void setCountChild() {
			countChild = 0;
			if (child != null) {
				for (int ii = 0; ii < child.length; ii++) {
					if (child[ii] != null) {
						countChild++;
						child[ii].setCountChild();
						countChild = countChild + child[ii].countChild;
					}
				}
			}
		}

		/**
		 * Writes descriptors children first and the node itself last, so the root's lod.lod is the
		 * final one.
		 */
		void saveLodFile0(int levelTotal, LODConvertPnt2LodAction pnt2Lod,
				ZIPMultiOutput zipOutputStream) {
			if (child != null) {
				for (int ii = 0; ii < child.length; ii++) {
					if (child[ii] != null) {
						child[ii].saveLodFile0(levelTotal, pnt2Lod,
								zipOutputStream);
					}
				}
			}
			saveLodFile1(levelTotal, pnt2Lod, zipOutputStream);
		}

		/**
		 * Writes the descriptor as an archive entry, or as a file in the node folder when no
		 * archive stream is given.
		 */
		void saveLodFile1(int levelTotal, LODConvertPnt2LodAction pnt2Lod,
				ZIPMultiOutput zipOutputStream) {
			if (zipOutputStream != null) {

				final String relPath = (folderZip.length() > 0 ? (folderZip + "/")
						: "")
						+ FILE_NAME_LOD_LOD;
				final String entryName = ZIP_ROOT_NAME + "/" + relPath;

				final ByteArrayOutputStream bached = new ByteArrayOutputStream();

				saveLodFile2(levelTotal, pnt2Lod, relPath, bached);
				zipOutputStream
						.writeEntry(entryName, bached, appMediator.getLandReport());
			} else {
				final File fileLod = new File(folderCurrent, FILE_NAME_LOD_LOD);
				try {
					final FileOutputStream fileOutputStream = new FileOutputStream(
							fileLod);
					saveLodFile2(levelTotal, pnt2Lod, fileLod.getAbsolutePath(),
							fileOutputStream);
				} catch (FileNotFoundException ex) {
					Chk.wrt("LODConvertPnt2LodAction::DataSetNode::"
							+ " saveLodFile1 FileNotFoundException"
							+ fileLod.getName());
				}
			}
		}

		/**
		 * Prints the descriptor as comma-separated lines: a header, the stored data kinds, level,
		 * grid size, grid count, tile range, point count and bounds, triangle count, optional
		 * texture size, descendant count and child names.
		 */
		void saveLodFile2(int levelTotal, LODConvertPnt2LodAction pnt2Lod,
				String relPath, OutputStream outputStream) {
			final LandReport landReport = appMediator.getLandReport();

			final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
					outputStream);
			final PrintStream printStream = new PrintStream(
					bufferedOutputStream);
			printStream.println("WelraTro3D,LOD,0");
			printStream.print("データ");
			if (lodConvertPnt2LodDialog.isSavePoint())
				printStream.print(",POINT");
			if (lodConvertPnt2LodDialog.isSaveTin())
				printStream.print(",TIN");
			printStream.println();
			// Prints the node's level and the total level count; for example, 2,3 for a finest
			// tile in a three-level tree.
			printStream.println("レベル," + levelCurrent
					+ "," + levelTotal);
			printStream.println("グリッドサイズ," + gridSize);
			printStream.println("グリッド数,"
					+ LODConvertPnt2LodAction.GRID_COUNT);

			printStream.println("範囲X,"
					+ rect2dCurrent.minX + "," + rect2dCurrent.maxX
					+ ",(数学座標)");
			printStream.println("範囲Y,"
					+ rect2dCurrent.minY + "," + rect2dCurrent.maxY
					+ ",(数学座標)");
			printStream.println("範囲幅,"
					+ (rect2dCurrent.maxX - rect2dCurrent.minX)
					+ ",(数学座標)");
			printStream.println("範囲高さ,"
					+ (rect2dCurrent.maxY - rect2dCurrent.minY)
					+ ",(数学座標)");

			printStream.println("ポイント数,"
					+ countPoint);

			printStream.println("ポイントX,"
					+ rect3dPoint.minX + "," + rect3dPoint.maxX
					+ ",(数学座標)");
			printStream.println("ポイントY,"
					+ rect3dPoint.minY + "," + rect3dPoint.maxY
					+ ",(数学座標)");
			printStream.println("ポイントZ,"
					+ rect3dPoint.minZ + "," + rect3dPoint.maxZ
					+ ",(数学座標)");

			printStream.println("ポイント幅,"
					+ (rect3dPoint.maxX - rect3dPoint.minX)
					+ ",(数学座標)");
			printStream.println("ポイント高さ,"
					+ (rect3dPoint.maxY - rect3dPoint.minY)
					+ ",(数学座標)");

			printStream.println("三角ポリゴン数,"
					+ countTriangle);
			// The texture line appears only when a texture was built for this node.
			if (textureSize > 0) {
				printStream.println("テクスチャサイズ,"
						+ textureSize + "," + textureSize);
			}
			printStream.println("子ノード総数," + countChild);
			printStream.print("子ノード名");
			if (child != null) {
				for (int ii = 0; ii < child.length; ii++) {
					if (child[ii] != null) {
						// Child names are the quadrant folder names 00, 01, 10 or 11, in slot
						// order, with empty slots left out.
						printStream.print("," + child[ii].folderCurrent.getName());
					}
				}
			}
			printStream.println();

			// Closing the PrintStream also closes the stream passed in. In folder mode, this is
			// what closes the FileOutputStream; in archive mode, the buffer is written as an entry
			// afterwards by saveLodFile1.
			printStream.close();

			landReport.report(Reportable.REPORT, relPath);
			pnt2Lod.measureCountCurrent++;
			pnt2Lod.measureString0 = pnt2Lod.measureCountCurrent + "/"
					+ pnt2Lod.measureCountAll;
		}
	}
}
