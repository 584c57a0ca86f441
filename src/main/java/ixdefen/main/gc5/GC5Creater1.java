/*
 * Builds one tile of the GC5 zip from the points or triangles that fall in the tile's widened
 * range. Callers feed data through the step1 methods, may mark the tile as lying on the source
 * boundary with step0SetBoundaryTrue, and then call step2CreateTin0. That call turns the data into
 * a TIN and samples it on a square grid for each level. It writes each grid TIN, and a texture cut
 * from ortho images and scaled per level, as zip entries. It then releases the received data, so
 * any later call finds nothing to build and returns false.
 */
package ixdefen.main.gc5;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.image.ImageReadUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.zip.ZIPMultiOutput;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointStream;
import ixdefen.main.LandReport;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * GC5の1つの区画(タイル)を作成する。<br>
 * 区画を広げた範囲(のりしろ)の点または三角ポリゴンを受け取り(step1)、TINを作って
 * 詳細度(レベル)ごとの格子のTINを「GC5/区画名_レベル.tin」、オルソ画像から切り出したテクスチャを
 * 「GC5/区画名_レベル.jpg」としてGC5(zip)に書き込む(step2)。区画名は GC5Define.createFileName0。
 */
public class GC5Creater1 {

	/** 壁(スカート)の高さ: 区画の最低標高からさらに下げる量(格子の間隔に対する比) */
	private static final double WALL_DEPTH_RATIO = 1.0;

	/**
	 * When true, createGridTin adds a skirt hanging below the tile edges to every level's
	 * triangles.
	 */
	private final boolean useEdgeWall;
	/**
	 * Both rectangles are clones taken in the constructor, so later changes to the caller's
	 * objects do not move this tile. The getters, however, hand out these clones directly.
	 */
	private final Rect2d rect2dPart;
	private final Rect2d rect2dExpand;
	private final String fileName;

	/** 元データの範囲の境界にかかる区画 */
	private boolean isBoundary;

	/**
	 * tearDown replaces both lists with new empty ones instead of clearing them, so arrays already
	 * handed out are left alone.
	 */
	private ArrayList<Point3d> pointList = new ArrayList<Point3d>();
	private ArrayList<TriPoint> triPointList = new ArrayList<TriPoint>();

	/** 最も詳細なレベルの三角ポリゴンの数 */
	private int countDetermin;
	/** 最も詳細なレベルの範囲 */
	private Rect3d rect3dDetermin;

	/**
	 * コンストラクタ
	 * @param useEdgeWall 区画の縁に壁を付ける(隣の区画とレベルが異なる場合の隙間を隠す)
	 * @param rect2dPart 区画の範囲
	 * @param rect2dExpand 区画をのりしろ分広げた範囲(データを受け取る範囲)
	 */
	public GC5Creater1(boolean useEdgeWall, Rect2d rect2dPart, Rect2d rect2dExpand) {
		this.useEdgeWall = useEdgeWall;
		// The tile name comes from rect2dPart, not from the widened range, so it stays the same
		// however large the overlap is.
		this.rect2dPart = (Rect2d) rect2dPart.clone();
		this.rect2dExpand = (Rect2d) rect2dExpand.clone();
		this.fileName = GC5Define.createFileName0(rect2dPart);
	}

	public Rect2d getRect2dPart() {
		return rect2dPart;
	}

	public Rect2d getRect2dExpand() {
		return rect2dExpand;
	}

	/** 区画名(拡張子なし) */
	public String getFileName() {
		return fileName;
	}

	/** 最も詳細なレベルの三角ポリゴンの数 */
	public int getCountDetermin() {
		return countDetermin;
	}

	/** 最も詳細なレベルの範囲 (作成前はnull) */
	public Rect3d getRect3dDetermin() {
		return rect3dDetermin;
	}

	/** 受け取った三角ポリゴンの数 */
	public int getCountTriPoint() {
		return triPointList.size();
	}

	/** 元データの範囲の境界にかかる区画とする */
	void step0SetBoundaryTrue() {
		isBoundary = true;
	}

	/** 点を受け取る */
	public void step1AddPoint(double x, double y, double z) {
		pointList.add(new Point3d(x, y, z));
	}

	/** 三角ポリゴンを受け取る */
	public void step1AddTriPoint(TriPoint triPoint) {
		triPointList.add(triPoint);
	}

	/**
	 * TINを作り、レベルごとの格子のTINとテクスチャをGC5へ書き込む
	 * @param cellSize 格子の間隔(m) (最も詳細なレベル)
	 * @param pixelWidth オルソ画像の1ピクセルの幅(m) 0以下の場合テクスチャの大きさを制限しない
	 * @param isTexturePriority テクスチャを優先 (区画の一辺が格子1024個分、テクスチャ1024ピクセル)
	 * @param triangleSideLengthMax 三角ポリゴンの辺の最大長(m) これより長い三角ポリゴンの格子点は作らない 0以下は制限なし
	 * @param isInterim 元データを受け取る途中の場合true (元データの範囲の境界にかかる区画は、全部を受け取った後のfalseで作る)
	 * @param onlyCheck trueの場合 データがあるかだけを返す(作成しない)
	 * @param orthoFiles オルソ画像(ワールドファイル付きTIF) null可
	 * @param saveDir0 テクスチャ画像(区画名.jpg)を保存するフォルダ null可
	 * @param saveDir1 テクスチャ画像の入出力フォルダ(区画名.jpgがあれば使い、なければ作って保存) null可
	 * @param zipMulti GC5の出力 null可
	 * @param hasLicense ライセンスがない場合、一部の格子は作らない
	 * @param checkInfo 区画の範囲のリスト null可
	 * @param landReport レポート
	 * @return 作成した(onlyCheckの場合 データがある)場合true
	 */
	public boolean step2CreateTin0(double cellSize, double pixelWidth, boolean isTexturePriority,
			double triangleSideLengthMax, boolean isInterim, boolean onlyCheck, File[] orthoFiles,
			File saveDir0, File saveDir1, ZIPMultiOutput zipMulti, boolean hasLicense,
			CheckInfo checkInfo, LandReport landReport) {
		// The checks run in a fixed order: no data gives false, a boundary tile during an interim
		// pass gives false so it waits for the final pass, and only after that does onlyCheck
		// report true.
		if (pointList.isEmpty() && triPointList.isEmpty()) {
			return false;
		}
		if (isInterim && isBoundary) {
			return false;
		}
		if (onlyCheck) {
			return true;
		}
		TriPointTile triPointTile = createTriPointTile();
		if (triPointTile == null) {
			ErrorLog.println("GC5Creater1::step2CreateTin0 null triPointTile " + fileName);
			return false;
		}
		// Resetting here means a run whose finest level yields no triangles leaves rect3dDetermin
		// null, even if coarser levels were written.
		countDetermin = 0;
		rect3dDetermin = null;
		// Each level samples the same source TIN afresh at its own grid count. A level with no
		// complete cell is skipped and gets no entry.
		for (int level = GC5Define.TRIIANGLE_LEVEL_INDEX_MIN; level <= GC5Define.TRIIANGLE_LEVEL_INDEX_MAX; level++) {
			Rect3d rect3d = new Rect3d();
			TriPoint[] triPoint = createGridTin(triPointTile, getGridCount(level), triangleSideLengthMax,
					hasLicense, rect3d);
			if (triPoint == null) {
				continue;
			}
			if (level == GC5Define.TRIIANGLE_LEVEL_INDEX_MAX) {
				countDetermin = triPoint.length;
				rect3dDetermin = rect3d;
			}
			if (zipMulti != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				String entryName = GC5Define.ZIP_ROOT_NAME + "/" + GC5Define.createFileName1(fileName, level) + "."
						+ GC5Define.EXTENSION_ZIP_TIN;
				// The binary TIN is first built in memory, and the entry is added to the zip only
				// if writing it succeeded.
				if (TriPointStream.writeBinaryFile(triPoint, rect2dPart, baos, entryName, landReport)) {
					zipMulti.writeEntry(entryName, baos, landReport);
				}
			}
		}
		// 書き込んだ区画のデータは解放し、後の回で作り直さない
		tearDown();
		// Without triangles at the finest level, no texture, check entry or report is produced.
		if (rect3dDetermin == null) {
			return false;
		}
		processTexture(pixelWidth, isTexturePriority, orthoFiles, saveDir0, saveDir1, zipMulti, landReport);
		if (checkInfo != null) {
			// The centre takes x and y from the tile rectangle and z from the middle of the finest
			// level's height range. Entries are numbered 1, 2, 3 and so on by the current list
			// size.
			Point3d center = new Point3d((rect2dPart.minX + rect2dPart.maxX) / 2.0,
					(rect2dPart.minY + rect2dPart.maxY) / 2.0, (rect3dDetermin.minZ + rect3dDetermin.maxZ) / 2.0);
			checkInfo.addInfo(checkInfo.size() + 1, fileName, null, center, rect2dPart.createPolyline3d());
		}
		landReport.report(Reportable.REPORT, fileName + " 三角ポリゴンの数=" + Fmt.insertComma(countDetermin)
				+ " 標高 " + Fmt.fmt(rect3dDetermin.minZ, 3) + "～" + Fmt.fmt(rect3dDetermin.maxZ, 3));
		return true;
	}

	/**
	 * レベルの格子の一辺の数 (最も粗いレベル32、レベルごとに2倍)
	 */
	static int getGridCount(int level) {
		// The grid side is the square root of half the triangle count, because each cell holds two
		// triangles. For example, 2048 triangles give sqrt(1024) = 32 cells per side. The 0.1
		// keeps a root such as 31.9999 from being cut down to 31.
		return (int) (Math.sqrt(GC5Define.TRIANGLE_COUNT[level] / 2) + 0.1);
	}

	/**
	 * 受け取った三角ポリゴン(なければ点から作ったTIN)
	 */
	private TriPointTile createTriPointTile() {
		// Triangles take precedence: if any were received, the points are ignored.
		if (!triPointList.isEmpty()) {
			return TriPointTile.createTriPointTile(triPointList.toArray(new TriPoint[triPointList.size()]));
		}
		Point3d[] point3d = Point3dUtil.systemArraycopy(pointList);
		return TINUtil.createTriPointTile((ixdefen.geometry.Polyline3s[]) null, point3d, true, false, null);
	}

	/**
	 * 区画の範囲に一辺 gridCount 個の格子を作り、格子点の標高をTINから求めて三角ポリゴンにする。
	 * 標高の求まらない格子点を含む格子は作らない
	 * @param rect3d 作った三角ポリゴンの範囲(結果)
	 * @return 三角ポリゴンがない場合null
	 */
	TriPoint[] createGridTin(TriPointTile triPointTile, int gridCount, double triangleSideLengthMax,
			boolean hasLicense, Rect3d rect3d) {
		// The grid spans rect2dPart only, not the widened range. The extra data exists only so
		// that points near the edge still have a TIN to sample.
		double stepX = (rect2dPart.maxX - rect2dPart.minX) / gridCount;
		double stepY = (rect2dPart.maxY - rect2dPart.minY) / gridCount;
		// Nodes are indexed [x index][y index]. An entry stays null when no height was found or
		// the sampled w exceeds triangleSideLengthMax.
		Point3d[][] node = new Point3d[gridCount + 1][gridCount + 1];
		Point4d gridPoint = new Point4d();
		for (int j = 0; j <= gridCount; j++) {
			for (int i = 0; i <= gridCount; i++) {
				gridPoint.x = rect2dPart.minX + stepX * i;
				gridPoint.y = rect2dPart.minY + stepY * j;
				// gridPoint is reused for every node. getElevationOnTin fills in z and w, which
				// are read only when it returns true.
				if (!triPointTile.getElevationOnTin(gridPoint)) {
					continue;
				}
				if (triangleSideLengthMax > 0.0 && gridPoint.w > triangleSideLengthMax) {
					continue;
				}
				node[i][j] = new Point3d(gridPoint.x, gridPoint.y, gridPoint.z);
				// rect3d grows from every valid node, including nodes whose cells are later
				// dropped. The wall's depth is therefore measured from this range.
				rect3d.expand(gridPoint.x, gridPoint.y, gridPoint.z);
			}
		}
		ArrayList<TriPoint> list = new ArrayList<TriPoint>(gridCount * gridCount * 2);
		int cell = 0;
		for (int j = 0; j < gridCount; j++) {
			for (int i = 0; i < gridCount; i++) {
				Point3d p00 = node[i][j];
				Point3d p10 = node[i + 1][j];
				Point3d p01 = node[i][j + 1];
				Point3d p11 = node[i + 1][j + 1];
				// A cell becomes two triangles only when all four corners have heights, so holes
				// in the data become holes in the grid.
				if (p00 == null || p10 == null || p01 == null || p11 == null) {
					continue;
				}
				// ライセンスがない場合、一部の格子は作らない
				if (AppOpt.hide(cell++, hasLicense)) {
					continue;
				}
				// Both triangles share the diagonal p00–p11 and keep the same winding order.
				list.add(new TriPoint(p00, p10, p11));
				list.add(new TriPoint(p00, p11, p01));
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		if (useEdgeWall) {
			// The depth is one grid step times WALL_DEPTH_RATIO. For example, a 10 m step with a
			// lowest height of 100 m puts the wall bottom at 90 m.
			addEdgeWall(node, gridCount, Math.max(stepX, stepY) * WALL_DEPTH_RATIO, rect3d.minZ, list);
		}
		return list.toArray(new TriPoint[list.size()]);
	}

	/**
	 * 区画の縁の格子点から下へ壁(スカート)を付ける
	 */
	private static void addEdgeWall(Point3d[][] node, int gridCount, double depth, double minZ,
			ArrayList<TriPoint> list) {
		double bottom = minZ - depth;
		// Each pass handles segment k on all four edges. Endpoints are ordered so that the walls
		// follow the same direction around the tile.
		for (int k = 0; k < gridCount; k++) {
			// 南・北・西・東の縁
			addWall(node[k][0], node[k + 1][0], bottom, list);
			addWall(node[k + 1][gridCount], node[k][gridCount], bottom, list);
			addWall(node[0][k + 1], node[0][k], bottom, list);
			addWall(node[gridCount][k], node[gridCount][k + 1], bottom, list);
		}
	}

	private static void addWall(Point3d p0, Point3d p1, double bottom, ArrayList<TriPoint> list) {
		// An edge segment with a missing node gets no wall, matching the gap left in the surface.
		if (p0 == null || p1 == null) {
			return;
		}
		Point3d q0 = new Point3d(p0.x, p0.y, bottom);
		Point3d q1 = new Point3d(p1.x, p1.y, bottom);
		// The two triangles form the quad made of the top edge p0–p1 and its copy q0–q1 at the
		// bottom height.
		list.add(new TriPoint(p0, q0, q1));
		list.add(new TriPoint(p0, q1, p1));
	}

	/**
	 * テクスチャを作り、レベルごとの大きさでGC5へ書き込む (保存フォルダがあれば区画名.jpgも保存)
	 */
	private void processTexture(double pixelWidth, boolean isTexturePriority, File[] orthoFiles,
			File saveDir0, File saveDir1, ZIPMultiOutput zipMulti, LandReport landReport) {
		int maxLevel = GC5Define.TRIIANGLE_LEVEL_INDEX_MAX;
		// size is the texture side at the finest level. It is then lowered to the power of two
		// that the ortho resolution can fill.
		int size = isTexturePriority ? GC5Define.getOrthoImageSize1024(maxLevel)
				: GC5Define.getOrthoImageSize512(maxLevel);
		// オルソ画像の1ピクセルより細かくしない (2のべき乗)
		if (pixelWidth > 0.0) {
			// Example: with a 1000 m tile and 2 m pixels, need is 500, so limit doubles to 512.
			// With 0.5 m pixels, need is 2000, and doubling stops at size.
			double need = (rect2dPart.maxX - rect2dPart.minX) / pixelWidth;
			int limit = 1;
			while (limit < need && limit < size) {
				limit *= 2;
			}
			size = limit;
		}
		String jpgName = fileName + "." + GC5Define.EXTENSION_ZIP_JPG;
		BufferedImage image = null;
		File cacheFile = (saveDir1 == null) ? null : new File(saveDir1, jpgName);
		// A cached jpg in saveDir1 is used before the ortho files. A newly cut image is written
		// back to that folder for later runs.
		if (cacheFile != null && cacheFile.exists()) {
			image = ImageUtil.readImageFile(cacheFile, landReport);
		}
		if (image == null && orthoFiles != null && orthoFiles.length > 0) {
			image = ImageReadUtil.createBufferedImageInRectangle(orthoFiles, rect2dPart, size, size, landReport);
			if (image != null && cacheFile != null) {
				ImageUtil.saveImageFile(image, cacheFile, landReport);
			}
		}
		if (image == null) {
			return;
		}
		if (saveDir0 != null) {
			ImageUtil.saveImageFile(image, new File(saveDir0, jpgName), landReport);
		}
		if (zipMulti == null) {
			return;
		}
		for (int level = GC5Define.TRIIANGLE_LEVEL_INDEX_MIN; level <= maxLevel; level++) {
			int levelSize = isTexturePriority ? GC5Define.getOrthoImageSize1024(level)
					: GC5Define.getOrthoImageSize512(level);
			// A level is never scaled larger than the image's longer side. The image is reused
			// unchanged when it already matches in both width and height.
			levelSize = Math.min(levelSize, Math.max(image.getWidth(), image.getHeight()));
			BufferedImage levelImage = (levelSize == image.getWidth() && levelSize == image.getHeight()) ? image
					: ImageUtil.createScaledBufferedImage(image, levelSize, levelSize);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (ImageUtil.saveImageFile(levelImage, baos, GC5Define.EXTENSION_ZIP_JPG, landReport)) {
				zipMulti.writeEntry(GC5Define.ZIP_ROOT_NAME + "/" + GC5Define.createFileName1(fileName, level) + "."
						+ GC5Define.EXTENSION_ZIP_JPG, baos, landReport);
			}
		}
	}

	/**
	 * 受け取ったデータを解放する
	 */
	public void tearDown() {
		// Also called at the end of step2CreateTin0, so the point and triangle memory is freed
		// once the tile has been written.
		pointList = new ArrayList<Point3d>();
		triPointList = new ArrayList<TriPoint>();
	}

	/** 内容をログへ */
	void checkWrite() {
		Chk.wrt("GC5Creater1::checkWrite " + fileName + " boundary=" + isBoundary + " wall=" + useEdgeWall
				+ " points=" + pointList.size() + " triangles=" + triPointList.size() + " determin=" + countDetermin);
	}
}
