/*
 * Builds and queries a quadtree of level-of-detail terrain nodes, each read from a text descriptor
 * plus sibling files for triangles, points, elevation differences and a texture image, taken
 * either from a ZIP entry or from a folder. A static factory reads the root and recurses eagerly
 * through the child names; tile-list roots get their tiles later from setupTileNode0. Every node
 * holds the root, which alone owns the recent-TIN list and the 2D paint counter. Queries start at
 * the root and let the first child in array order that answers win, falling back to the node's own
 * data. Data files are loaded lazily and cached, with missing flags so an absent file is opened
 * only once, and the free and release methods drop caches across a subtree.
 */
package ixdefen.main.lod;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;

import javax.imageio.ImageIO;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.zip.ZIPPath;
import ixdefen.geometry.Point3dStream;
import ixdefen.geometry.Point4dStream;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointProcessable;
import ixdefen.geometry.TriPointStream;
import ixdefen.geometry.Geom2d;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.swing.ColorSetting2D;
import ixdefen.swing.ScrollViewToWorld;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.Texture;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.utils.image.TextureLoader;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;
import org.jogamp.vecmath.Vector3d;

/**
 * LOD(.lod)の四分木の節。lod.lod(テキスト)の内容と、同じフォルダの
 * lod.tin(TIN)、lod.pnt(点群)、diff.pt4(標高差)、lod.jpg/lod.png(テクスチャ)を扱う。
 * <p>
 * 節は ZIP(ファイル内のパス)かフォルダ(lod.lod のファイル)から読む。
 * 標高などの問い合わせは子(細かいレベル)から順に答え、子で答えられないときは自分のデータを使う。
 * 読み込んだ TIN・点群・画像はキャッシュし、free*Cache で解放する。
 */
public class LODDataNode {

	/** 節の種類 TINなどの四分木 */
	public static final int LOD_DATA_NODE_TYPE_BASE_TIN = 0;
	/** 節の種類 タイルの一覧(タイルごとにレベルの鎖を持つ) */
	public static final int LOD_DATA_NODE_TYPE_TILE = 1;

	/** データの種類 点群 */
	private static final String DATA_POINT = "POINT";
	/** データの種類 TIN */
	private static final String DATA_TIN = "TIN";
	/** データの種類 標高差 */
	private static final String DATA_DIFF = "DIFF";

	/** タイルの一覧の下のレベルのフォルダ名 */
	private static final String FOLDER_NAME_TILE_CHILD = "00";

	/** キャッシュしない指定のときに残しておく TIN の数 */
	private static final int RECENT_TIN_COUNT = 16;
	/** 表示しなくなってもこの時間(ミリ秒)以内ならシーンを残す */
	private static final long KEEP_TIME = 10000;
	/** 3D表示で子に切り替える画面上の大きさ(画素)は グリッド数 × LOD詳細度の比 / この値 */
	private static final double DISPLAY_RATIO_DIVISOR = 4.0;
	/** 2D表示で子に切り替える画面上の大きさ(画素)は テクスチャの画素数 × LOD詳細度の比 / この値 */
	private static final double PAINT_RATIO_DIVISOR = 32.0;
	/** 2Dのラベルを描く最小の間隔(画素) */
	private static final int LABEL_PIXEL = 40;
	/** 可視判定で地表より上とみなす余裕(m) */
	private static final double VISIBLE_TOLERANCE = 0.001;
	/** 連結画像の1辺の最大画素数 */
	private static final int JOINT_IMAGE_MAX = 8192;

	// --- 読み込み元
	/** ZIP内の lod.lod (フォルダから読む場合 null) */
	private final ZIPPath zipPathLod;
	/** フォルダの lod.lod (ZIPから読む場合 null) */
	private final File fileLod;
	/** 報告先 */
	private final Reportable reportable;
	/** 四分木の根 */
	private LODDataNode root;
	/** 根からの深さ(0が根) */
	private int depth;

	// --- lod.lod の内容
	private int nodeType = LOD_DATA_NODE_TYPE_BASE_TIN;
	/** ヘッダーが "WelraTro3D,LOD,1,0"(タイルの形式) */
	private boolean tileHeader;
	/**
	 * Grid spacing from the descriptor. It is the cell side in processVolume and feeds
	 * getFinestGridSize for sampling steps. It stays 0 when the line is absent and becomes NaN
	 * when the line has no value.
	 */
	private double gridSize;
	/**
	 * Grid count from the descriptor, 0 when absent. The 3D display threshold and the 2D label
	 * spacing use 50 in its place.
	 */
	private int gridCount;
	/**
	 * Node extent from the 範囲X and 範囲Y lines. The field is final but parseLine fills it in place;
	 * when it is not valid, getArea2d falls back to the point extent.
	 */
	private final Rect2d rect2d = new Rect2d();
	/**
	 * Declared point count. It is used only for reports and density, and no file is read to get
	 * it.
	 */
	private int countPoint;
	/**
	 * Point bounding box from the ポイントX/Y/Z lines. expandRect2d and expandRect3d prefer it over
	 * the node extent, and it gives the Z range for screen-size boxes and elevation colours.
	 */
	private final Rect3d rect3dPoint = new Rect3d();
	/**
	 * Declared triangle count. A positive value marks the node as having a TIN even without the
	 * TIN flag, and getCountPointAbout sums it.
	 */
	private int countTriangle;
	/**
	 * Declared texture size in pixels. A value of 0 or less means no texture: getBufferedImage
	 * then opens no image file, and containsData(4) treats the node as untextured.
	 */
	private int textureSize;
	/**
	 * Flags from the データ line. Each flag is only ever switched on, never off.
	 */
	private boolean dataPoint;
	private boolean dataTin;
	private boolean dataDiff;
	/**
	 * Null means the descriptor had no 子ノード名 line. An empty array means the line was present with
	 * no names, which yields no children and also suppresses the "00" fallback in readChildren.
	 */
	private String[] childNames;
	/**
	 * One entry per タイル line, in file order. A non-empty list turns the root into a tile list.
	 */
	private final ArrayList<String> tileNames = new ArrayList<String>();
	/**
	 * Starts empty so the recursive loops work before any child is read. It is always replaced as
	 * a whole array, by readChildren, setupTileNode0 or processSort, and never changed in place.
	 */
	private LODDataNode[] child = new LODDataNode[0];

	// --- キャッシュ
	private TriPointTile triPointTile;
	/**
	 * Each missing flag is set after a failed or empty read and is never reset in this class. A
	 * file that appears later is therefore not picked up until the tree is rebuilt.
	 */
	private boolean tinMissing;
	/**
	 * Kept only when getPoint3d is called with keepCache true; otherwise every call reads the file
	 * again.
	 */
	private Point3d[] point3d;
	private boolean pointMissing;
	/**
	 * Kept whenever a read succeeds, whatever the caller asked for, until freePoint3dCache runs.
	 */
	private Point4d[] point4d;
	private boolean diffMissing;
	/**
	 * Dropped by showScene once it has become a texture, and by releaseImageNotPainted after a 2D
	 * paint that did not draw this node.
	 */
	private BufferedImage bufferedImage;
	private boolean imageMissing;
	/** 2D表示で最後に画像を描いた回 */
	private int paintSerial;
	/** キャッシュしない指定で読んだ TIN の節(根だけが持つ、新しい順) */
	private LinkedList<LODDataNode> recentTin;
	/** 2D表示の回(根だけが使う) */
	private int paintSerialRoot;

	// --- 3D表示
	private TINScene tinScene;
	/**
	 * True from showScene until hideScene. freeScene only frees scenes whose flag is false.
	 */
	private boolean showing;
	/**
	 * Time of the last showScene call, compared against KEEP_TIME in freeScene.
	 */
	private long loadTime;

	/**
	 * コンストラクタ
	 * @param zipPathLod ZIP内の lod.lod(フォルダの場合 null)
	 * @param fileLod フォルダの lod.lod(ZIPの場合 null)
	 * @param reportable 報告先
	 */
	private LODDataNode(ZIPPath zipPathLod, File fileLod, Reportable reportable) {
		// Exactly one source is expected to be non-null: openEntry and getPathName test zipPathLod
		// first and otherwise dereference fileLod. The root, the depth and recentTin are set
		// afterwards by the caller.
		this.zipPathLod = zipPathLod;
		this.fileLod = fileLod;
		this.reportable = reportable;
	}

	//////////////////////////////////////////////////////////////////////
	// 読み込み

	/**
	 * LODの根の節を読み込み、四分木を作る(タイルの一覧の場合は setupTileNode0 でタイルを読む)
	 * @param zipPathLod ZIP内の lod.lod(フォルダの場合 null)
	 * @param fileLod フォルダの lod.lod(ZIPの場合 null)
	 * @param appMediator 報告先を持つ仲介
	 * @return 根の節。読めない場合 null
	 */
	public static LODDataNode createLodDataNodeMain(ZIPPath zipPathLod, File fileLod, ixdefen.main.AppMediator appMediator) {
		// Delegates with the mediator's land report as the warning sink.
		return createLodDataNodeMain(zipPathLod, fileLod, appMediator.getLandReport());
	}

	/**
	 * LODの根の節を読み込み、四分木を作る
	 * @param zipPathLod ZIP内の lod.lod(フォルダの場合 null)
	 * @param fileLod フォルダの lod.lod(ZIPの場合 null)
	 * @param reportable 報告先
	 * @return 根の節。読めない場合 null
	 */
	static LODDataNode createLodDataNodeMain(ZIPPath zipPathLod, File fileLod, Reportable reportable) {
		// The root refers to itself and is the only node given a recentTin list. Children copy
		// this root reference in createChild.
		LODDataNode node = new LODDataNode(zipPathLod, fileLod, reportable);
		node.root = node;
		node.recentTin = new LinkedList<LODDataNode>();
		// readLod has already reported the reason, so the caller only sees null.
		if (!node.readLod()) {
			return null;
		}
		// A root with タイル lines is marked as a tile list and its children are not read here. Its
		// child array stays empty, so every query finds nothing below it until setupTileNode0 is
		// called.
		if (!node.tileNames.isEmpty()) {
			node.nodeType = LOD_DATA_NODE_TYPE_TILE;
		} else {
			node.readChildren();
		}
		return node;
	}

	/**
	 * タイルの一覧の各タイル(とその下のレベルの鎖)を読み込み、子にする
	 */
	public void setupTileNode0() {
		// Each tile is read with createChild, so its whole level chain is read too. An unreadable
		// tile is reported and skipped, and calling this method again rebuilds the children from
		// scratch.
		ArrayList<LODDataNode> list = new ArrayList<LODDataNode>(tileNames.size());
		for (String name : tileNames) {
			LODDataNode tile = createChild(name);
			if (tile == null) {
				reportable.report(Reportable.WARNING, getPathName(name + "/" + LODConvertPnt2LodAction.FILE_NAME_LOD_LOD) + "が読めません");
				continue;
			}
			list.add(tile);
		}
		child = list.toArray(new LODDataNode[list.size()]);
	}

	/**
	 * 子の節を読む。子ノード名の行がなくタイルの形式なら "00" の下のレベルを探す
	 */
	private void readChildren() {
		// With a child-name line, each named subfolder is read; with no such line, a tile-format
		// descriptor looks for the single "00" subfolder. Otherwise the node is a leaf.
		ArrayList<LODDataNode> list = new ArrayList<LODDataNode>(4);
		if (childNames != null) {
			for (String name : childNames) {
				LODDataNode node = createChild(name);
				if (node == null) {
					reportable.report(Reportable.WARNING, getPathName(name + "/" + LODConvertPnt2LodAction.FILE_NAME_LOD_LOD) + "が読めません");
					continue;
				}
				list.add(node);
			}
		} else if (tileHeader) {
			LODDataNode node = createChild(FOLDER_NAME_TILE_CHILD);
			if (node != null) {
				list.add(node);
			}
		}
		child = list.toArray(new LODDataNode[list.size()]);
	}

	/**
	 * 子の節を作って読む(その下も読む)。なければ null
	 */
	private LODDataNode createChild(String name) {
		LODDataNode node;
		// In a ZIP the child descriptor is resolved by ZIPPath.createChild. In a folder it is
		// <this folder>/<name>/<descriptor>; for example, name "01" beside /data/<descriptor>
		// gives /data/01/<descriptor>.
		if (zipPathLod != null) {
			ZIPPath path = zipPathLod.createChild(name, LODConvertPnt2LodAction.FILE_NAME_LOD_LOD);
			if (path == null) {
				return null;
			}
			node = new LODDataNode(path, null, reportable);
		} else {
			File file = new File(new File(fileLod.getParentFile(), name), LODConvertPnt2LodAction.FILE_NAME_LOD_LOD);
			if (!file.exists()) {
				return null;
			}
			node = new LODDataNode(null, file, reportable);
		}
		// Root and depth are set before readChildren so that each grandchild gets depth + 2 and
		// the same root. The recursion is eager, so the whole tree under this node is read here.
		node.root = root;
		node.depth = depth + 1;
		// A child whose descriptor fails is dropped with its whole subtree. readLod reports it
		// once and the calling loop reports it again.
		if (!node.readLod()) {
			return null;
		}
		node.readChildren();
		return node;
	}

	/**
	 * lod.lod を読む
	 * @return 読めた場合 true
	 */
	private boolean readLod() {
		InputStream in = openEntry(LODConvertPnt2LodAction.FILE_NAME_LOD_LOD);
		if (in == null) {
			reportable.report(Reportable.WARNING, getPathName(LODConvertPnt2LodAction.FILE_NAME_LOD_LOD) + "を開くことができません");
			return false;
		}
		try {
			// InputStreamReader without a charset uses the platform default, which must decode the
			// Japanese keys for parseLine to match them.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String header = reader.readLine();
			// The header must pass before any other line is parsed. Later lines go to parseLine,
			// which ignores unknown keys.
			if (header == null || !parseHeader(header)) {
				reportable.report(Reportable.WARNING, getPathName(LODConvertPnt2LodAction.FILE_NAME_LOD_LOD) + "はLODのファイルではありません");
				return false;
			}
			for (;;) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				// The limit -1 keeps trailing empty fields, so "範囲X,1," gives three items whose
				// third is an empty string, not two items.
				parseLine(line.split(",", -1));
			}
			return true;
		} catch (IOException e) {
			reportable.report(Reportable.WARNING, getPathName(LODConvertPnt2LodAction.FILE_NAME_LOD_LOD) + "のリードでエラーが発生しました");
			return false;
		} finally {
			close(in);
		}
	}

	/**
	 * 1行目 "WelraTro3D,LOD,0" または "WelraTro3D,LOD,1,0"
	 */
	private boolean parseHeader(String header) {
		String[] item = header.split(",", -1);
		// The header needs at least three fields with the expected first two tokens. The tile
		// format needs a fourth field and "1" as the third: "…,LOD,1,0" gives true, while
		// "…,LOD,0" and "…,LOD,1" give false.
		if (item.length < 3 || !"WelraTro3D".equals(item[0].trim()) || !"LOD".equals(item[1].trim())) {
			return false;
		}
		tileHeader = item.length >= 4 && "1".equals(item[2].trim());
		return true;
	}

	/**
	 * 2行目以降の1行
	 */
	private void parseLine(String[] item) {
		if (item.length == 0) {
			return;
		}
		String key = item[0].trim();
		// A repeated key overwrites the earlier value, except タイル, which accumulates, and データ,
		// which only switches flags on. Missing numeric fields come back as 0 or NaN from the
		// helpers below.
		if ("データ".equals(key)) {
			for (int i = 1; i < item.length; i++) {
				String kind = item[i].trim();
				if (DATA_POINT.equals(kind)) {
					dataPoint = true;
				} else if (DATA_TIN.equals(kind)) {
					dataTin = true;
				} else if (DATA_DIFF.equals(kind)) {
					dataDiff = true;
				}
			}
		} else if ("グリッドサイズ".equals(key)) {
			gridSize = parseDouble(item, 1);
		} else if ("グリッド数".equals(key)) {
			gridCount = parseInt(item, 1);
		} else if ("範囲X".equals(key)) {
			rect2d.minX = parseDouble(item, 1);
			rect2d.maxX = parseDouble(item, 2);
		} else if ("範囲Y".equals(key)) {
			rect2d.minY = parseDouble(item, 1);
			rect2d.maxY = parseDouble(item, 2);
		} else if ("ポイント数".equals(key)) {
			countPoint = parseInt(item, 1);
		} else if ("ポイントX".equals(key)) {
			rect3dPoint.minX = parseDouble(item, 1);
			rect3dPoint.maxX = parseDouble(item, 2);
		} else if ("ポイントY".equals(key)) {
			rect3dPoint.minY = parseDouble(item, 1);
			rect3dPoint.maxY = parseDouble(item, 2);
		} else if ("ポイントZ".equals(key)) {
			rect3dPoint.minZ = parseDouble(item, 1);
			rect3dPoint.maxZ = parseDouble(item, 2);
		} else if ("三角ポリゴン数".equals(key)) {
			countTriangle = parseInt(item, 1);
		} else if ("テクスチャサイズ".equals(key)) {
			textureSize = parseInt(item, 1);
		} else if ("子ノード名".equals(key)) {
			// Blank names are dropped, so "子ノード名,,a" yields just "a".
			ArrayList<String> names = new ArrayList<String>(4);
			for (int i = 1; i < item.length; i++) {
				if (item[i].trim().length() > 0) {
					names.add(item[i].trim());
				}
			}
			childNames = names.toArray(new String[names.size()]);
		} else if ("タイル".equals(key)) {
			if (item.length > 1 && item[1].trim().length() > 0) {
				tileNames.add(item[1].trim());
			}
		}
	}

	/**
	 * A field past the end of the row gives 0. Parsing of the trimmed text is left to
	 * StringUtil.parseInt.
	 */
	private static int parseInt(String[] item, int index) {
		if (index >= item.length) {
			return 0;
		}
		return StringUtil.parseInt(item[index].trim());
	}

	/**
	 * A field past the end of the row gives NaN rather than 0, so an absent bound stays
	 * distinguishable from a real zero.
	 */
	private static double parseDouble(String[] item, int index) {
		if (index >= item.length) {
			return Double.NaN;
		}
		return StringUtil.parseDouble(item[index].trim());
	}

	/**
	 * 同じフォルダのファイルを開く。なければ null
	 */
	private InputStream openEntry(String name) {
		// In a ZIP the sibling entry comes from createNext. In a folder the path must be a regular
		// file, so a directory of the same name counts as absent.
		if (zipPathLod != null) {
			ZIPPath path = zipPathLod.createNext(name);
			return (path == null) ? null : path.getInputStream();
		}
		File file = new File(fileLod.getParentFile(), name);
		if (!file.isFile()) {
			return null;
		}
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 同じフォルダのファイルの名前(報告用)
	 */
	private String getPathName(String name) {
		// For a ZIP, the name is the entry path up to its last slash plus the given name, so
		// "a/b/x" with "y" gives "a/b/y". A path with no slash gives the bare name.
		if (zipPathLod != null) {
			String path = zipPathLod.getPath();
			int index = path.lastIndexOf('/');
			return (index < 0) ? name : path.substring(0, index + 1) + name;
		}
		return new File(fileLod.getParentFile(), name).getAbsolutePath();
	}

	/**
	 * A failure to close is only logged, so callers never see it.
	 */
	private static void close(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			Chk.wrt("LODDataNode::close IOException");
		}
	}

	//////////////////////////////////////////////////////////////////////
	// データの読み込み(キャッシュ)

	/**
	 * この節の TIN(lod.tin)。なければ null
	 * @param keepCache true の場合 freeTriPointCache まで残す。false の場合は最近のいくつかだけ残す
	 */
	private synchronized TriPointTile getTriPointTile(boolean keepCache) {
		// On a cache hit with keepCache false the node is touched again, which keeps it near the
		// head of the root's recent list. A tile loaded with keepCache true is never put on that
		// list, so it stays until freeTriPointCache.
		if (triPointTile != null) {
			if (!keepCache) {
				root.touchRecentTin(this);
			}
			return triPointTile;
		}
		TriPoint[] triPoint = readTriPoint();
		if (triPoint == null) {
			return null;
		}
		// Wraps the raw triangles in a spatial tile used for point location.
		triPointTile = TriPointTile.createTriPointTile(triPoint);
		if (!keepCache) {
			root.touchRecentTin(this);
		}
		return triPointTile;
	}

	/**
	 * lod.tin を読む(キャッシュしない)。なければ null
	 */
	private TriPoint[] readTriPoint() {
		// Returns a fresh array and never caches it. This is used where keeping the tile would
		// waste memory, namely collectFinestTriPoint without cache and showScene.
		if (tinMissing) {
			return null;
		}
		InputStream in = openEntry(LODConvertPnt2LodAction.FILE_NAME_LOD_TIN);
		if (in == null) {
			tinMissing = true;
			return null;
		}
		try {
			TriPoint[] triPoint = TriPointStream.readBinaryFile(in, getPathName(LODConvertPnt2LodAction.FILE_NAME_LOD_TIN), reportable);
			// A file that reads as null or with zero triangles is treated like a missing file.
			if (triPoint == null || triPoint.length == 0) {
				tinMissing = true;
				return null;
			}
			return triPoint;
		} finally {
			close(in);
		}
	}

	/**
	 * キャッシュしない指定で読んだ TIN を最近の一覧に入れ、古いものを解放する(根で呼ぶ)
	 */
	private synchronized void touchRecentTin(LODDataNode node) {
		// Remove-then-addFirst keeps each node at most once, with the most recent at the head.
		// When a 17th distinct node is touched, the least recently touched one at the tail loses
		// its tile and will be re-read on its next query.
		recentTin.remove(node);
		recentTin.addFirst(node);
		while (recentTin.size() > RECENT_TIN_COUNT) {
			LODDataNode old = recentTin.removeLast();
			old.triPointTile = null;
		}
	}

	/**
	 * この節の点群(lod.pnt)。なければ null
	 */
	private synchronized Point3d[] getPoint3d(boolean keepCache) {
		// With keepCache false the array is returned but not stored, so repeated calls re-read the
		// file each time.
		if (point3d != null) {
			return point3d;
		}
		if (pointMissing) {
			return null;
		}
		InputStream in = openEntry(LODConvertPnt2LodAction.FILE_NAME_LOD_PNT);
		if (in == null) {
			pointMissing = true;
			return null;
		}
		Point3d[] points;
		try {
			points = Point3dStream.readBinaryFile(in, Point3dStream.READ_FLAGS_POINT3D, null,
					getPathName(LODConvertPnt2LodAction.FILE_NAME_LOD_PNT), reportable);
		} finally {
			close(in);
		}
		if (points == null) {
			pointMissing = true;
			return null;
		}
		if (keepCache) {
			point3d = points;
		}
		return points;
	}

	/**
	 * この節の標高差の点(diff.pt4)。x,y,z(基準の標高),w(標高差)。なければ null
	 */
	private synchronized Point4d[] getPoint4d() {
		if (point4d != null) {
			return point4d;
		}
		if (diffMissing) {
			return null;
		}
		// A failed read sets diffMissing, so this node is never asked to open the file again.
		InputStream in = openEntry(LODConvertLod2DiffAction.FILE_NAME_DIFF_PT4);
		if (in == null) {
			diffMissing = true;
			return null;
		}
		try {
			point4d = Point4dStream.readBinaryFile(in, Point4dStream.READ_FLAGS_POINT4D, null,
					getPathName(LODConvertLod2DiffAction.FILE_NAME_DIFF_PT4), reportable);
		} finally {
			close(in);
		}
		if (point4d == null) {
			diffMissing = true;
		}
		return point4d;
	}

	/**
	 * この節のテクスチャ画像(lod.jpg または lod.png)。なければ null
	 */
	private synchronized BufferedImage getBufferedImage() {
		if (bufferedImage != null) {
			return bufferedImage;
		}
		// A non-positive texture size means no texture was declared, so no image file is opened at
		// all.
		if (imageMissing || textureSize <= 0) {
			return null;
		}
		// Tries the JPEG name first and then the PNG. A read error or an undecodable file, for
		// which ImageIO.read gives null, falls through to the next name, and only after both fail
		// is the node marked missing.
		String[] names = {LODConvertPnt2LodAction.FILE_NAME_LOD_JPG, LODConvertPnt2LodAction.FILE_NAME_LOD_PNG};
		for (String name : names) {
			InputStream in = openEntry(name);
			if (in == null) {
				continue;
			}
			try {
				bufferedImage = ImageIO.read(in);
			} catch (IOException e) {
				reportable.report(Reportable.WARNING, getPathName(name) + "のリードでエラーが発生しました");
			} finally {
				close(in);
			}
			if (bufferedImage != null) {
				return bufferedImage;
			}
		}
		imageMissing = true;
		return null;
	}

	/**
	 * TIN のキャッシュを解放する(子も)
	 */
	public void freeTriPointCache() {
		// Only this node's own fields are changed under its lock, and children are walked outside
		// it. recentTin is non-null only on the root, so the shared list is cleared once.
		synchronized (this) {
			triPointTile = null;
			if (recentTin != null) {
				recentTin.clear();
			}
		}
		for (LODDataNode node : child) {
			node.freeTriPointCache();
		}
	}

	/**
	 * 点群と標高差のキャッシュを解放する(子も)
	 */
	public void freePoint3dCache() {
		synchronized (this) {
			point3d = null;
			point4d = null;
		}
		for (LODDataNode node : child) {
			node.freePoint3dCache();
		}
	}

	/**
	 * テクスチャ画像のキャッシュを解放する(子も)
	 */
	public void freeBufferedImageCache() {
		synchronized (this) {
			bufferedImage = null;
		}
		for (LODDataNode node : child) {
			node.freeBufferedImageCache();
		}
	}

	//////////////////////////////////////////////////////////////////////
	// 情報

	/**
	 * 節の種類 LOD_DATA_NODE_TYPE_BASE_TIN または LOD_DATA_NODE_TYPE_TILE
	 */
	public int getNodeType() {
		return nodeType;
	}

	/**
	 * 子孫の節の総数
	 */
	public int getCountChild() {
		// Counts every descendant but not the node itself. A root with 4 children that each have 4
		// children gives 4 + 16 = 20.
		int count = 0;
		for (LODDataNode node : child) {
			count += 1 + node.getCountChild();
		}
		return count;
	}

	/**
	 * 点の範囲(lod.lod のポイントX,Y,Z)
	 */
	public Rect3d getRect3dPoint() {
		return rect3dPoint;
	}

	/**
	 * 節の範囲(lod.lod の範囲X,Y)
	 */
	Rect2d getRect2d() {
		return rect2d;
	}

	/**
	 * レベルの数。タイルの一覧では最も深いタイルのレベルの数
	 */
	public int getLevelCount() {
		// A tile list does not count itself as a level, so tiles with 3 and 2 levels give 3. A
		// base node counts itself plus its deepest chain, so root → child → grandchild gives 3.
		if (nodeType == LOD_DATA_NODE_TYPE_TILE) {
			int max = 0;
			for (LODDataNode node : child) {
				max = Math.max(max, node.getLevelCount());
			}
			return max;
		}
		int max = 0;
		for (LODDataNode node : child) {
			max = Math.max(max, node.getLevelCount());
		}
		return max + 1;
	}

	/**
	 * 最も細かいTINの頂点数のおおよその数(三角形数 × 3 / 2)。TINがなければ点数
	 */
	public int getCountPointAbout() {
		// Sums triangles × 3 / 2 over the finest TIN nodes in long arithmetic, so 1000 triangles
		// give 1500. When no finest node declares triangles, the root's own point count is
		// returned. The result is clamped to Integer.MAX_VALUE.
		long count = 0;
		for (LODDataNode node : listLeafTinNode()) {
			count += node.countTriangle * 3L / 2L;
		}
		if (count == 0) {
			return countPoint;
		}
		return (int) Math.min(count, Integer.MAX_VALUE);
	}

	/**
	 * 点の範囲(XY)で広げる
	 */
	public void expandRect2d(Rect2d result) {
		// Prefers the point extent over the node extent, the reverse of getArea2d's order.
		if (rect3dPoint.isValidXY()) {
			result.expand(rect3dPoint.minX, rect3dPoint.minY, rect3dPoint.maxX, rect3dPoint.maxY);
		} else if (rect2d.isValid()) {
			result.expand(rect2d);
		}
	}

	/**
	 * 点の範囲で広げる
	 */
	public void expandRect3d(Rect3d result) {
		if (rect3dPoint.isValid()) {
			result.expand(rect3dPoint);
		} else if (rect2d.isValid()) {
			result.expand(rect2d);
		}
	}

	/** TIN のデータか */
	boolean hasTin() {
		// The kind numbers passed to containsData are 1 TIN, 2 points, 3 difference and 4 texture;
		// containsData also checks this node's own flag.
		return dataTin || containsData(1);
	}

	/** 点群のデータか */
	boolean hasPoint() {
		return dataPoint || containsData(2);
	}

	/** 標高差のデータか */
	boolean hasDifference() {
		return dataDiff || containsData(3);
	}

	/** テクスチャがあるか */
	boolean hasTexture() {
		return containsData(4);
	}

	/**
	 * 子孫にデータの種類の印があるか(タイルの一覧の根には印がないため)
	 * @param kind 1:TIN 2:点群 3:標高差 4:テクスチャ
	 */
	private boolean containsData(int kind) {
		// Every kind other than 1, 2 and 3 falls to the texture test. The search stops at the
		// first node in the subtree that has the kind.
		switch (kind) {
		case 1:
			if (dataTin) return true;
			break;
		case 2:
			if (dataPoint) return true;
			break;
		case 3:
			if (dataDiff) return true;
			break;
		default:
			if (textureSize > 0) return true;
			break;
		}
		for (LODDataNode node : child) {
			if (node.containsData(kind)) {
				return true;
			}
		}
		return false;
	}

	/** 範囲X,Yがあればそれ、なければ点の範囲 */
	private Rect2d getArea2d() {
		// When the node extent is invalid, a new Rect2d is built from the point extent on each
		// call. It stays empty if neither extent is valid, and then every isInsideOn and
		// isIntersect test against it decides whether this subtree is skipped.
		if (rect2d.isValid()) {
			return rect2d;
		}
		Rect2d rect = new Rect2d();
		if (rect3dPoint.isValidXY()) {
			rect.expand(rect3dPoint.minX, rect3dPoint.minY, rect3dPoint.maxX, rect3dPoint.maxY);
		}
		return rect;
	}

	/**
	 * 子孫に TIN を持たない、TIN を持つ節(最も細かい TIN)の一覧
	 */
	private ArrayList<LODDataNode> listLeafTinNode() {
		ArrayList<LODDataNode> list = new ArrayList<LODDataNode>();
		addLeafTinNode(list);
		return list;
	}

	/** @return 自分か子孫に TIN があれば true */
	private boolean addLeafTinNode(ArrayList<LODDataNode> list) {
		// Children are searched first, and a node is added only when no descendant added anything,
		// so coarser TINs above finer ones are left out. tinMissing is only set after a failed
		// read, so a declared but never-read file still counts here.
		boolean childHas = false;
		for (LODDataNode node : child) {
			childHas |= node.addLeafTinNode(list);
		}
		if (childHas) {
			return true;
		}
		if (tinMissing || (!dataTin && countTriangle <= 0)) {
			return false;
		}
		list.add(this);
		return true;
	}

	//////////////////////////////////////////////////////////////////////
	// 標高

	/**
	 * TIN から point.x,y の標高を point.z に設定する。細かいレベルから探す
	 * @param point 点
	 * @param keepCache true の場合読んだ TIN を freeTriPointCache まで残す
	 * @return 標高が取れた場合 true
	 */
	public boolean getAltitude(Point3d point, boolean keepCache) {
		return getTriangle(point, keepCache) != null;
	}

	/**
	 * point.x,y を含む最も細かい三角形。標高を point.z に設定する。なければ null
	 */
	private TriPoint getTriangle(Point3d point, boolean keepCache) {
		// A point outside the node extent skips the whole subtree. Children are tried in array
		// order and the first hit wins, so after processSort the child nearest the sort point
		// decides any overlap.
		if (!getArea2d().isInsideOn(point.x, point.y)) {
			return null;
		}
		LODDataNode[] children = child;
		for (LODDataNode node : children) {
			TriPoint triPoint = node.getTriangle(point, keepCache);
			if (triPoint != null) {
				return triPoint;
			}
		}
		// Same test as elsewhere: a TIN is declared by the flag or by a positive triangle count,
		// and not already known to be missing.
		if (tinMissing || (!dataTin && countTriangle <= 0)) {
			return null;
		}
		TriPointTile tile = getTriPointTile(keepCache);
		if (tile == null) {
			return null;
		}
		// getTriangle with true writes the elevation into point.z. The tile is locked so that
		// callers sharing this node's tile do not query it at the same time.
		synchronized (tile) {
			return tile.getTriangle(point, true);
		}
	}

	/**
	 * start から最大傾斜の方向に進み、三角形を出る点を end に設定する。start.z も設定する
	 * @param downward true の場合下り
	 * @return 使った三角形。start が TIN の外なら null
	 */
	public TriPoint getMostSlope(boolean downward, Point3d start, Point3d end) {
		// This form returns the triangle used; the four-argument form returns end instead and
		// chooses the cache policy.
		return getMostSlope0(downward, start, end, false);
	}

	/**
	 * start から最大傾斜の方向に進み、三角形を出る点を end に設定する。start.z も設定する
	 * @param downward true の場合下り
	 * @param keepCache true の場合読んだ TIN を freeTriPointCache まで残す
	 * @return end。start が TIN の外なら null
	 */
	public Point3d getMostSlope(boolean downward, Point3d start, Point3d end, boolean keepCache) {
		return (getMostSlope0(downward, start, end, keepCache) != null) ? end : null;
	}

	private TriPoint getMostSlope0(boolean downward, Point3d start, Point3d end, boolean keepCache) {
		// First finds the finest node whose triangles contain start, then locates the triangle
		// again in that tile. This sets start.z before getMostSlopeOn walks to the exit point.
		LODDataNode node = findTinNode(start, keepCache);
		if (node == null) {
			return null;
		}
		TriPointTile tile = node.getTriPointTile(keepCache);
		if (tile == null) {
			return null;
		}
		synchronized (tile) {
			if (tile.getTriangle(start, true) == null) {
				return null;
			}
			return tile.getMostSlopeOn(downward, start, end, null);
		}
	}

	/**
	 * point を含む三角形を持つ最も細かい節。なければ null
	 */
	private LODDataNode findTinNode(Point3d point, boolean keepCache) {
		if (!getArea2d().isInsideOn(point.x, point.y)) {
			return null;
		}
		for (LODDataNode node : child) {
			LODDataNode found = node.findTinNode(point, keepCache);
			if (found != null) {
				return found;
			}
		}
		if (tinMissing || (!dataTin && countTriangle <= 0)) {
			return null;
		}
		TriPointTile tile = getTriPointTile(keepCache);
		if (tile == null) {
			return null;
		}
		synchronized (tile) {
			// A node is chosen only if its tile reports the point inside its triangles. When a
			// child's extent covers the point but its triangles have a hole there, the child
			// returns null and the parent's coarser TIN is tried.
			return tile.isInTriangleOnOff(point.x, point.y, true) ? this : null;
		}
	}

	/**
	 * 矩形の中の格子点の標高を設定する。isBase なら z に標高を、そうでなければ w に(標高 - z)を設定する
	 * @param rect 矩形(この中の点だけ処理する)
	 * @param point 格子点(値がないところは NaN)
	 * @param isBase true の場合基準(z を設定)
	 * @return 値を設定した点の数
	 */
	public int processAltitudeDiff(Rect2d rect, Point4d[] point, boolean isBase) {
		// Meant to be called twice over the same grid. With isBase true, z is filled wherever a
		// TIN elevation exists. With isBase false, points whose z is still NaN are skipped and w =
		// new elevation − z, so a base of 10.0 and a new 10.4 give w = 0.4. Points with no TIN
		// elevation are left unchanged and not counted.
		int count = 0;
		Point3d work = new Point3d();
		for (int i = 0; i < point.length; i++) {
			if (!rect.isInsideOn(point[i].x, point[i].y)) {
				continue;
			}
			if (!isBase && Double.isNaN(point[i].z)) {
				continue;
			}
			work.x = point[i].x;
			work.y = point[i].y;
			if (!getAltitude(work, false)) {
				continue;
			}
			if (isBase) {
				point[i].z = work.z;
			} else {
				point[i].w = work.z - point[i].z;
			}
			count++;
		}
		return count;
	}

	/**
	 * 折線の頂点の標高を TIN から設定する(TIN の外の頂点はそのまま)
	 */
	public void processTo3D(Polyline3d polyline3d) {
		// Vertices outside every TIN keep their current z.
		double[] x = polyline3d.getX();
		double[] y = polyline3d.getY();
		Point3d work = new Point3d();
		int size = polyline3d.size();
		for (int i = 0; i < size; i++) {
			work.x = x[i];
			work.y = y[i];
			if (getAltitude(work, false)) {
				polyline3d.setZ(i, work.z);
			}
		}
	}

	/**
	 * 折線の頂点の標高を TIN から設定する(TIN の外の頂点はそのまま)
	 */
	public void processTo3D(Polyline3d[] polyline3d) {
		for (int i = 0; i < polyline3d.length; i++) {
			if (polyline3d[i] != null) {
				processTo3D(polyline3d[i]);
			}
		}
	}

	/**
	 * 視点から点が見えるか。2点を結ぶ線分の下に地表がある場合 true
	 * @param triPointCache 直前に使った三角形(長さ1、作業用)
	 */
	public boolean processVisible(double x0, double y0, double z0, double x1, double y1, double z1, TriPoint[] triPointCache) {
		// Samples every half finest grid step, using interior points only, so neither endpoint can
		// block the line. A length of 10 with step 0.5 gives count 20 and 19 samples at t = 0.05 …
		// 0.95. Samples with no TIN elevation are skipped.
		double length = Math.hypot(x1 - x0, y1 - y0);
		double step = getFinestGridSize() / 2.0;
		// The negated comparison also catches 0, negative and NaN grid sizes, which all become a
		// step of 1.
		if (!(step > 0.0)) {
			step = 1.0;
		}
		int count = (int) Math.ceil(length / step);
		Point3d work = new Point3d();
		for (int i = 1; i < count; i++) {
			double t = (double) i / count;
			work.x = x0 + (x1 - x0) * t;
			work.y = y0 + (y1 - y0) * t;
			if (!getAltitudeCache(work, triPointCache)) {
				continue;
			}
			double zLine = z0 + (z1 - z0) * t;
			// The line is blocked only when the ground rises more than the 1 mm tolerance above it
			// at a sample.
			if (work.z > zLine + VISIBLE_TOLERANCE) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 直前の三角形を先に試して標高を取る
	 */
	private boolean getAltitudeCache(Point3d point, TriPoint[] triPointCache) {
		// The caller's one-slot array carries the last triangle between calls, which saves a tree
		// search for neighbouring samples. On a miss it is replaced by the new triangle or by
		// null.
		if (triPointCache != null && triPointCache[0] != null && triPointCache[0].isInTriangle(point.x, point.y, true)) {
			return triPointCache[0].getElevation(point, false, true);
		}
		TriPoint triPoint = getTriangle(point, false);
		if (triPointCache != null) {
			triPointCache[0] = triPoint;
		}
		return triPoint != null;
	}

	/**
	 * 最も細かいグリッドの大きさ
	 */
	private double getFinestGridSize() {
		// Returns the smallest positive grid size in the subtree. An own value of 8 with children
		// of 4 and 2 gives 2. If no node has a positive value, the root's own value is returned,
		// which may be 0 or NaN, and callers replace it with 1.
		double size = gridSize;
		for (LODDataNode node : child) {
			double s = node.getFinestGridSize();
			if (s > 0.0 && (!(size > 0.0) || s < size)) {
				size = s;
			}
		}
		return size;
	}

	/**
	 * 写真のシミュレーション。視点から (xEnd,yEnd) への鉛直面で、行ごとの視線が最初に地表に当たる所の色を求める
	 * @param altitude 行ごとの、視線が (xEnd,yEnd) で達する標高
	 * @param altitudeHit 行ごとの、当たった地表の標高(結果)
	 * @param rgb 行ごとの、当たった所の色(結果)
	 * @param obstacle 行ごとの、地表に当たったか(結果。呼び出し側で false にしておく)
	 */
	public void processPhotogaph(double x0, double y0, double z0, double xEnd, double yEnd,
			double[] altitude, double[] altitudeHit, int[] rgb, boolean[] obstacle) {
		// Steps one finest grid size at a time and includes the far end (i ≤ count). rest counts
		// rows not yet hit and stops the walk early once every row has hit. Row j's ray height at
		// t is z0 + (altitude[j] − z0)·t: with z0 = 100, altitude 50 and t = 0.5 it is 75, so
		// ground at 80 is a hit.
		double length = Math.hypot(xEnd - x0, yEnd - y0);
		double step = getFinestGridSize();
		if (!(step > 0.0)) {
			step = 1.0;
		}
		int count = (int) Math.ceil(length / step);
		int rest = 0;
		for (int j = 0; j < obstacle.length; j++) {
			if (!obstacle[j]) {
				rest++;
			}
		}
		Point3d work = new Point3d();
		TriPoint[] cache = new TriPoint[1];
		int[] rgbWork = new int[1];
		for (int i = 1; i <= count && rest > 0; i++) {
			double t = (double) i / count;
			work.x = x0 + (xEnd - x0) * t;
			work.y = y0 + (yEnd - y0) * t;
			if (!getAltitudeCache(work, cache)) {
				continue;
			}
			boolean colored = false;
			for (int j = 0; j < obstacle.length; j++) {
				if (obstacle[j]) {
					continue;
				}
				double zRay = z0 + (altitude[j] - z0) * t;
				if (work.z < zRay) {
					continue;
				}
				// The colour is looked up once per sample and shared by every row that hits there.
				// It is the texture colour if any, otherwise the elevation colour.
				if (!colored) {
					if (!getRGB(work.x, work.y, rgbWork, false)) {
						rgbWork[0] = getElevationColor(work.z);
					}
					colored = true;
				}
				obstacle[j] = true;
				altitudeHit[j] = work.z;
				rgb[j] = rgbWork[0];
				rest--;
			}
		}
	}

	/**
	 * テクスチャのない所の色。点の標高の範囲で低い青から高い赤
	 */
	private int getElevationColor(double z) {
		// Maps the point Z range to hue 240 (blue) at the bottom and 0 (red) at the top, with 0.5
		// giving 120. Without a usable Z range every elevation gets the middle hue, and values
		// outside the range are clamped.
		double ratio = 0.5;
		if (rect3dPoint.isValidZ() && rect3dPoint.maxZ > rect3dPoint.minZ) {
			ratio = Math.max(0.0, Math.min(1.0, (z - rect3dPoint.minZ) / (rect3dPoint.maxZ - rect3dPoint.minZ)));
		}
		return ColorUtil.hsv2rgbInt(240.0 * (1.0 - ratio), 0.5, 1.0);
	}

	/**
	 * テクスチャの (x,y) の色。最も細かいテクスチャを使う
	 * @param rgb 色(結果、長さ1)
	 * @param keepCache 使わない(画像は freeBufferedImageCache まで残す)
	 * @return 色が取れた場合 true
	 */
	public boolean getRGB(double x, double y, int[] rgb, boolean keepCache) {
		// Children are tried first, so the finest texture covering (x,y) wins. Image rows run from
		// max Y at the top. With extent 0..100 in both axes and a 256-pixel image, x = 50 gives
		// column 128 and y = 25 gives row 192. The clamps keep x = maxX or y = minY inside the
		// image.
		Rect2d area = getArea2d();
		if (!area.isInsideOn(x, y)) {
			return false;
		}
		for (LODDataNode node : child) {
			if (node.getRGB(x, y, rgb, keepCache)) {
				return true;
			}
		}
		BufferedImage image = getBufferedImage();
		if (image == null) {
			return false;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		int ix = (int) ((x - area.minX) / (area.maxX - area.minX) * w);
		int iy = (int) ((area.maxY - y) / (area.maxY - area.minY) * h);
		ix = Math.max(0, Math.min(w - 1, ix));
		iy = Math.max(0, Math.min(h - 1, iy));
		rgb[0] = image.getRGB(ix, iy);
		return true;
	}

	//////////////////////////////////////////////////////////////////////
	// 点群

	/**
	 * 矩形の中で (x,y) から距離の2乗が radius2 以下の点のうち、最も高い点を result に設定する
	 * @param keepCache true の場合読んだ点群を freePoint3dCache まで残す
	 * @return 条件に合う点の数
	 */
	public int pickPointHighest(Rect2d rect, double x, double y, double radius2, Point3d result, boolean keepCache) {
		// On equal heights the first point found is kept. result is left untouched when no point
		// qualifies.
		ArrayList<Point3d> list = new ArrayList<Point3d>();
		listPoint(rect, x, y, radius2, list, keepCache);
		Point3d highest = null;
		for (Point3d p : list) {
			if (highest == null || p.z > highest.z) {
				highest = p;
			}
		}
		if (highest != null) {
			result.set(highest);
		}
		return list.size();
	}

	/**
	 * 矩形の中で (x,y) から距離の2乗が radius2 以下の点を list に加える
	 * @return 加えた点の数
	 */
	public int processListupPoint(Rect2d rect, double x, double y, double radius2, ArrayList list) {
		// Adds the same Point3d objects that the point array holds, not copies, so with a kept
		// cache the caller sees the cached points.
		ArrayList<Point3d> points = new ArrayList<Point3d>();
		listPoint(rect, x, y, radius2, points, false);
		for (Point3d p : points) {
			list.add(p);
		}
		return points.size();
	}

	/**
	 * 最も細かい点群(子のない節の lod.pnt)から条件に合う点を集める
	 */
	private void listPoint(Rect2d rect, double x, double y, double radius2, ArrayList<Point3d> list, boolean keepCache) {
		// Only leaves read point files, and the point files of inner nodes are never used. A point
		// must lie both inside rect and within the radius.
		if (!getArea2d().isIntersect(rect)) {
			return;
		}
		if (child.length > 0) {
			for (LODDataNode node : child) {
				node.listPoint(rect, x, y, radius2, list, keepCache);
			}
			return;
		}
		Point3d[] points = getPoint3d(keepCache);
		if (points == null) {
			return;
		}
		for (Point3d p : points) {
			if (!rect.isInsideOn(p.x, p.y)) {
				continue;
			}
			double dx = p.x - x;
			double dy = p.y - y;
			if (dx * dx + dy * dy <= radius2) {
				list.add(p);
			}
		}
	}

	/**
	 * 最も細かい点群の節ごとの点の密度(点数/平方メートル)を Double で list に加える
	 */
	void processPointDensityRectangle(ArrayList list) {
		// One density per leaf with points and a positive extent: 20000 points over 100 m × 100 m
		// gives 2.0.
		if (child.length > 0) {
			for (LODDataNode node : child) {
				node.processPointDensityRectangle(list);
			}
			return;
		}
		Rect2d area = getArea2d();
		double size = (area.maxX - area.minX) * (area.maxY - area.minY);
		if (countPoint > 0 && size > 0.0) {
			list.add(Double.valueOf(countPoint / size));
		}
	}

	/**
	 * 矩形の中でポリゴン(TIN)の中にある最も細かい点群の点の数
	 */
	long processPointDensityPolygon(Rect2d rect, TriPointTile polygon) {
		// Counts leaf points inside both the rectangle and the polygon TIN, reading the files
		// without keeping them.
		if (!getArea2d().isIntersect(rect)) {
			return 0;
		}
		if (child.length > 0) {
			long count = 0;
			for (LODDataNode node : child) {
				count += node.processPointDensityPolygon(rect, polygon);
			}
			return count;
		}
		Point3d[] points = getPoint3d(false);
		if (points == null) {
			return 0;
		}
		long count = 0;
		for (Point3d p : points) {
			if (rect.isInsideOn(p.x, p.y) && polygon.isInTriangle(p.x, p.y)) {
				count++;
			}
		}
		return count;
	}

	//////////////////////////////////////////////////////////////////////
	// 標高差

	/**
	 * ポリゴン(TIN)の中の最も細かい標高差の点から堆積・侵食を求める。点1つの面積はその節のグリッドサイズの2乗
	 * @param volume [0]堆積の体積 [1]侵食の体積(正の値) に加える
	 * @param area [0]堆積の面積 [1]侵食の面積 [2]変化なしの面積 に加える
	 * @return 使った点の数
	 */
	int processVolume(Rect2d rect, TriPointTile polygon, double[] volume, double[] area) {
		// Each leaf point stands for one grid cell of gridSize². With gridSize 0.5 the cell is
		// 0.25, so w = −0.2 adds 0.05 to volume[1] and 0.25 to area[1]. Points whose w is NaN are
		// skipped, and exact zeros count as unchanged area.
		if (!getArea2d().isIntersect(rect)) {
			return 0;
		}
		if (child.length > 0) {
			int count = 0;
			for (LODDataNode node : child) {
				count += node.processVolume(rect, polygon, volume, area);
			}
			return count;
		}
		Point4d[] points = getPoint4d();
		if (points == null) {
			return 0;
		}
		double cell = gridSize * gridSize;
		int count = 0;
		for (Point4d p : points) {
			if (!rect.isInsideOn(p.x, p.y) || !polygon.isInTriangle(p.x, p.y) || Double.isNaN(p.w)) {
				continue;
			}
			if (p.w > 0.0) {
				volume[0] += p.w * cell;
				area[0] += cell;
			} else if (p.w < 0.0) {
				volume[1] -= p.w * cell;
				area[1] += cell;
			} else {
				area[2] += cell;
			}
			count++;
		}
		return count;
	}

	//////////////////////////////////////////////////////////////////////
	// TIN

	/**
	 * 最も細かい TIN の三角形をすべて送る
	 */
	public void sendTriPointToProcessable(TriPointProcessable processable) {
		// Walks the whole tree without a rectangle and without keeping any TIN.
		ArrayList<TriPoint> list = new ArrayList<TriPoint>();
		collectFinestTriPoint(null, list, false);
		for (TriPoint t : list) {
			processable.addTriPoint(t);
		}
	}

	/**
	 * 矩形にかかる最も細かい TIN の三角形をまとめた TIN。なければ null
	 */
	TriPointTile createTriPointTile(Rect2d rect) {
		// Uses the cache so that repeated rectangles reuse tiles through the root's recent list.
		ArrayList<TriPoint> list = new ArrayList<TriPoint>();
		collectFinestTriPoint(rect, list, true);
		if (list.isEmpty()) {
			return null;
		}
		return TriPointTile.createTriPointTile(list.toArray(new TriPoint[list.size()]));
	}

	/**
	 * 最も細かい TIN の三角形を集める。子のある節からは、TIN のある子の範囲の外にある三角形(重心で判定)だけを加え、
	 * 子の範囲で覆われた節の TIN は読まない
	 * @param rect この矩形にかかる三角形だけ(null の場合すべて)
	 * @param useCache true の場合読んだ TIN をキャッシュする(最近のいくつか)
	 */
	private void collectFinestTriPoint(Rect2d rect, ArrayList<TriPoint> list, boolean useCache) {
		// Children with a TIN below are collected first, and their overlap with this extent is
		// summed. If that sum reaches this node's area, within a relative 1e-9, this node's TIN is
		// not even read. Otherwise its triangles are added only when their centroid lies outside
		// every such child. For example, a 100×100 parent with one 50×100 TIN child keeps only the
		// triangles centred in the other half.
		Rect2d area = getArea2d();
		if (rect != null && !area.isIntersect(rect)) {
			return;
		}
		ArrayList<Rect2d> childArea = new ArrayList<Rect2d>(child.length);
		double covered = 0.0;
		for (LODDataNode node : child) {
			// A child with no TIN anywhere below it does not count as cover, so the parent's
			// triangles remain there.
			if (!node.hasTinBelow()) {
				continue;
			}
			node.collectFinestTriPoint(rect, list, useCache);
			Rect2d a = node.getArea2d();
			childArea.add(a);
			Rect2d overlap = a.isValid() && area.isValid() ? a.getIntersection(area) : null;
			if (overlap != null) {
				covered += (overlap.maxX - overlap.minX) * (overlap.maxY - overlap.minY);
			}
		}
		if (tinMissing || (!dataTin && countTriangle <= 0)) {
			return;
		}
		double size = (area.maxX - area.minX) * (area.maxY - area.minY);
		if (!childArea.isEmpty() && covered >= size * (1.0 - 1.0e-9)) {
			return;
		}
		TriPoint[] triPoint;
		if (useCache) {
			TriPointTile tile = getTriPointTile(false);
			triPoint = (tile == null) ? null : tile.getTriPointArray();
		} else {
			triPoint = readTriPoint();
		}
		if (triPoint == null) {
			return;
		}
		Point3d center = new Point3d();
		for (TriPoint t : triPoint) {
			if (rect != null && !t.isIntersectRect(rect, true)) {
				continue;
			}
			t.getCenter(center);
			boolean inChild = false;
			for (Rect2d a : childArea) {
				if (a.isInsideOn(center.x, center.y)) {
					inChild = true;
					break;
				}
			}
			if (!inChild) {
				list.add(t);
			}
		}
	}

	/** 自分か子孫に TIN があるか */
	private boolean hasTinBelow() {
		if (!tinMissing && (dataTin || countTriangle > 0)) {
			return true;
		}
		for (LODDataNode node : child) {
			if (node.hasTinBelow()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 子の順を (x,y) に近い順に並べ替える(子孫も)
	 */
	public void processSort(final double x, final double y) {
		// Sorts a copy and then swaps the array, so a loop that already took the old array keeps a
		// consistent one.
		if (child.length > 1) {
			LODDataNode[] sorted = child.clone();
			Arrays.sort(sorted, new Comparator<LODDataNode>() {
				public int compare(LODDataNode a, LODDataNode b) {
					return Double.compare(a.getDistance2(x, y), b.getDistance2(x, y));
				}
			});
			child = sorted;
		}
		for (LODDataNode node : child) {
			node.processSort(x, y);
		}
	}

	/** 範囲の中心までの距離の2乗 */
	private double getDistance2(double x, double y) {
		Rect2d area = getArea2d();
		double dx = (area.minX + area.maxX) / 2.0 - x;
		double dy = (area.minY + area.maxY) / 2.0 - y;
		return dx * dx + dy * dy;
	}

	//////////////////////////////////////////////////////////////////////
	// 確認・画像

	/**
	 * 上から (レベル数 - countStop) 層の節の点の範囲を DXF(レイヤ LEVEL-n)とチェック情報に加える
	 * @return 加えた節の数
	 */
	public int processCheckRect3dPoint(int countStop, DXFData dxfData, CheckInfo checkInfo) {
		// Five levels with countStop 2 give levelStop 3, so levels 0 to 2 are written.
		int levelStop = getLevelCount() - countStop;
		int[] count = new int[1];
		processCheckRect3dPoint1(levelStop, dxfData, checkInfo, count);
		return count[0];
	}

	private void processCheckRect3dPoint1(int levelStop, DXFData dxfData, CheckInfo checkInfo, int[] count) {
		// In a tile list the root is level −1 and is skipped by the level test below, while the
		// tiles are level 0.
		int level = (root.nodeType == LOD_DATA_NODE_TYPE_TILE) ? depth - 1 : depth;
		if (level >= levelStop) {
			return;
		}
		if (level >= 0 && rect3dPoint.isValid()) {
			Polyline3d box = rect3dPoint.createPolyline3dBox1();
			// The layer name is the prefix plus the level, and the colour index cycles through 1
			// to 7.
			dxfData.addPolyline(box, LODMediator0.LOD_FOLDER_PREFIX + level, (level % 7) + 1);
			count[0]++;
			checkInfo.addInfo(count[0], "レベル=" + level + " 点数=" + countPoint + " " + getPathName(""), box,
					rect3dPoint.createPoint3d(), box);
		}
		for (LODDataNode node : child) {
			node.processCheckRect3dPoint1(levelStop, dxfData, checkInfo, count);
		}
	}

	/**
	 * レベルのテクスチャをつないだ画像。そのレベルにテクスチャがなければ null
	 */
	public BufferedImage processJointImage(int level) {
		// Uses the finest ground size per texel among the textured nodes at the level, and sizes
		// the canvas to their union at that resolution, shrunk so the longer side is at most 8192.
		// A 2000 m union at 0.25 m gives 8000 px at scale 1, while 4000 m gives 16000 px, scale
		// 0.512 and 8192 px.
		ArrayList<LODDataNode> list = new ArrayList<LODDataNode>();
		listNodeOfLevel(level, list);
		Rect2d whole = new Rect2d();
		double pixelSize = Double.POSITIVE_INFINITY;
		ArrayList<LODDataNode> textured = new ArrayList<LODDataNode>();
		for (LODDataNode node : list) {
			if (node.textureSize <= 0) {
				continue;
			}
			Rect2d area = node.getArea2d();
			whole.expand(area);
			pixelSize = Math.min(pixelSize, (area.maxX - area.minX) / node.textureSize);
			textured.add(node);
		}
		if (textured.isEmpty() || !(pixelSize > 0.0)) {
			return null;
		}
		double width = (whole.maxX - whole.minX) / pixelSize;
		double height = (whole.maxY - whole.minY) / pixelSize;
		double scale = Math.min(1.0, JOINT_IMAGE_MAX / Math.max(width, height));
		int w = Math.max(1, (int) Math.round(width * scale));
		int h = Math.max(1, (int) Math.round(height * scale));
		BufferedImage joint = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = joint.createGraphics();
		// Grey shows through wherever no texture is drawn.
		g2.setColor(Color.GRAY);
		g2.fillRect(0, 0, w, h);
		boolean drawn = false;
		for (LODDataNode node : textured) {
			BufferedImage image = node.getBufferedImage();
			if (image == null) {
				continue;
			}
			Rect2d area = node.getArea2d();
			// Both edges of each tile are rounded from the same formula, so neighbouring tiles
			// meet without gaps or overlaps.
			int x0 = (int) Math.round((area.minX - whole.minX) / (whole.maxX - whole.minX) * w);
			int x1 = (int) Math.round((area.maxX - whole.minX) / (whole.maxX - whole.minX) * w);
			int y0 = (int) Math.round((whole.maxY - area.maxY) / (whole.maxY - whole.minY) * h);
			int y1 = (int) Math.round((whole.maxY - area.minY) / (whole.maxY - whole.minY) * h);
			g2.drawImage(image, x0, y0, x1 - x0, y1 - y0, null);
			drawn = true;
		}
		g2.dispose();
		// Null if every image failed to load, even when textures were declared.
		return drawn ? joint : null;
	}

	/** 深さがレベルの節を集める(タイルの一覧では深さ1がレベル0) */
	private void listNodeOfLevel(int level, ArrayList<LODDataNode> list) {
		// Stops descending at the matching level.
		int levelHere = (root.nodeType == LOD_DATA_NODE_TYPE_TILE) ? depth - 1 : depth;
		if (levelHere == level) {
			list.add(this);
			return;
		}
		for (LODDataNode node : child) {
			node.listNodeOfLevel(level, list);
		}
	}

	//////////////////////////////////////////////////////////////////////
	// 3D表示

	/**
	 * 画面上の大きさが閾値を超える節は子で表示し、それ以外は自分の TIN を表示する
	 * @param projection データ座標から画面への変換
	 * @param ratioLodDetail LOD詳細度の比(大きいほど粗く表示する)
	 * @param mediator 表示の設定を持つ仲介
	 * @param trunkScene シーン
	 * @param offset 座標原点
	 * @param observer テクスチャの画像の監視者
	 */
	void processDisplay(Transform3D projection, double ratioLodDetail, LODMediator1 mediator,
			TrunkScene trunkScene, Vector3d offset, Component observer) {
		// An off-screen node hides its whole subtree. The threshold is grid count × ratio / 4, so
		// 64 cells at ratio 1 give 16 px, and a node 40 px across is shown through its children.
		double size = calcScreenSize(projection, trunkScene);
		if (size < 0.0) {
			hideSubtree();
			return;
		}
		double threshold = ((gridCount > 0) ? gridCount : 50) * ratioLodDetail / DISPLAY_RATIO_DIVISOR;
		// Also descends when this node has no TIN of its own to show, however small it appears.
		if (child.length > 0 && (size > threshold || !canShow())) {
			hideScene();
			for (LODDataNode node : child) {
				node.processDisplay(projection, ratioLodDetail, mediator, trunkScene, offset, observer);
			}
			return;
		}
		// When this node's TIN is shown, every descendant is hidden. When it cannot be built
		// because the file is absent or empty, the children are tried instead.
		if (showScene(mediator, trunkScene, offset, observer)) {
			for (LODDataNode node : child) {
				node.hideSubtree();
			}
		} else {
			for (LODDataNode node : child) {
				node.processDisplay(projection, ratioLodDetail, mediator, trunkScene, offset, observer);
			}
		}
	}

	/** 自分の TIN を表示できそうか */
	private boolean canShow() {
		// A built scene counts even if the TIN has since been found missing.
		return tinScene != null || !(tinMissing || (!dataTin && countTriangle <= 0));
	}

	/**
	 * 範囲の直方体の画面上の大きさ(画素)。画面の外なら -1。視点の後ろにかかる場合は無限大
	 */
	private double calcScreenSize(Transform3D projection, TrunkScene trunkScene) {
		// Without a valid Z range the box is flat at 0.
		double minZ = rect3dPoint.isValidZ() ? rect3dPoint.minZ : 0.0;
		double maxZ = rect3dPoint.isValidZ() ? rect3dPoint.maxZ : 0.0;
		return calcScreenSize(getArea2d(), minZ, maxZ, projection, trunkScene);
	}

	/**
	 * 直方体(XYの範囲と標高の範囲)の画面上の大きさ(画素)。8つの頂点を画面に写した外接矩形の長い方の辺
	 * @return 画面の外なら -1。頂点が視点の後ろにかかる場合は無限大
	 */
	public static double calcScreenSize(Rect2d area, double minZ, double maxZ, Transform3D projection, TrunkScene trunkScene) {
		// Projects the 8 box corners. If some corners cannot be projected, infinity is returned,
		// which forces refinement. If all project but their bounding box lies entirely off the
		// canvas, −1 is returned.
		if (!area.isValid()) {
			return -1.0;
		}
		double[] xs = {area.minX, area.maxX};
		double[] ys = {area.minY, area.maxY};
		double[] zs = {minZ, maxZ};
		Point3d point = new Point3d();
		Point2d screen = new Point2d();
		double sMinX = Double.POSITIVE_INFINITY, sMinY = Double.POSITIVE_INFINITY;
		double sMaxX = Double.NEGATIVE_INFINITY, sMaxY = Double.NEGATIVE_INFINITY;
		int count = 0;
		for (double x : xs) {
			for (double y : ys) {
				for (double z : zs) {
					point.set(x, y, z);
					if (trunkScene.calcScreenCoordinate(projection, point, screen)) {
						sMinX = Math.min(sMinX, screen.x);
						sMinY = Math.min(sMinY, screen.y);
						sMaxX = Math.max(sMaxX, screen.x);
						sMaxY = Math.max(sMaxY, screen.y);
						count++;
					}
				}
			}
		}
		if (count == 0) {
			return -1.0;
		}
		if (count < 8) {
			return Double.POSITIVE_INFINITY;
		}
		if (sMaxX < 0.0 || sMaxY < 0.0 || sMinX > trunkScene.getCanvas3dWidth() || sMinY > trunkScene.getCanvas3dHeight()) {
			return -1.0;
		}
		return Math.max(sMaxX - sMinX, sMaxY - sMinY);
	}

	/**
	 * 自分の TIN を表示する(なければ読んでシーンを作る)
	 * @return 表示できた場合 true
	 */
	private boolean showScene(LODMediator1 mediator, TrunkScene trunkScene, Vector3d offset, Component observer) {
		// The scene is built once per node from an uncached read. Texture coordinates come from
		// the node extent. The image is dropped after it becomes a texture, so a later 2D paint
		// must load it again.
		if (tinScene == null) {
			TriPoint[] triPoint = readTriPoint();
			if (triPoint == null) {
				return false;
			}
			Texture[] textures = null;
			BufferedImage image = getBufferedImage();
			if (image != null) {
				TextureLoader loader = new TextureLoader(image, TextureLoader.GENERATE_MIPMAP, observer);
				Texture texture = loader.getTexture();
				if (texture != null) {
					textures = new Texture[] {texture};
					Rect2d area = getArea2d();
					for (TriPoint t : triPoint) {
						t.setTextureCoord(area);
					}
				}
				// テクスチャにしたら画像は要らない
				bufferedImage = null;
			}
			// Texturing starts enabled only when a texture was built and the setting allows it.
			TINScene scene = new TINScene(mediator.getColor(), textures, true, textures != null && mediator.isTextureEnable());
			scene.addTriPoint(triPoint, 0, 0, offset);
			scene.setPickable(true);
			scene.setPolygonMode(mediator.getPolygonMode());
			scene.setElevOffset(mediator.getElevOffset());
			// Compiled before it is attached to the scene.
			scene.getSceneGroup().compile();
			trunkScene.addTinGroup(scene.getSceneGroup());
			tinScene = scene;
		}
		// showing and loadTime are updated on every call, so KEEP_TIME counts from the latest
		// display and not from the first build.
		tinScene.setVisible(mediator.isVisibleTin());
		showing = true;
		loadTime = System.currentTimeMillis();
		return true;
	}

	/** 自分のシーンを隠す */
	private void hideScene() {
		// The scene is only made invisible and kept for reuse; freeScene removes it later.
		if (tinScene != null) {
			tinScene.setVisible(false);
		}
		showing = false;
	}

	/** 自分と子孫のシーンを隠す */
	private void hideSubtree() {
		hideScene();
		for (LODDataNode node : child) {
			node.hideSubtree();
		}
	}

	/**
	 * 表示していないシーンを解放する
	 * @param timeRequired true の場合、最後に表示してから KEEP_TIME 以内のものは残す
	 */
	void freeScene(boolean timeRequired) {
		// Only scenes not currently shown are freed, and with timeRequired only those untouched
		// for more than KEEP_TIME.
		if (tinScene != null && !showing) {
			if (!timeRequired || System.currentTimeMillis() - loadTime > KEEP_TIME) {
				tearDownScene();
			}
		}
		for (LODDataNode node : child) {
			node.freeScene(timeRequired);
		}
	}

	/** 自分と子孫のシーンをすべて外して解放する */
	void tearDownSceneAll() {
		// Tears down every scene, shown or not, and clears showing so freeScene and getLoadCount
		// treat the nodes as hidden.
		tearDownScene();
		showing = false;
		for (LODDataNode node : child) {
			node.tearDownSceneAll();
		}
	}

	private void tearDownScene() {
		if (tinScene != null) {
			// The group is detached from the scene graph before its resources are torn down.
			tinScene.getSceneGroup().detach();
			tinScene.tearDown();
			tinScene = null;
		}
	}

	/**
	 * 表示中の節の数をレベルごとに加える
	 */
	void getLoadCount(int[] loadCount) {
		// Levels outside the array are ignored.
		int level = (root.nodeType == LOD_DATA_NODE_TYPE_TILE) ? depth - 1 : depth;
		if (showing && level >= 0 && level < loadCount.length) {
			loadCount[level]++;
		}
		for (LODDataNode node : child) {
			node.getLoadCount(loadCount);
		}
	}

	/** 作ったシーンの表示・非表示を設定する(表示中の節だけ表示する) */
	void setVisibleTin(boolean visible) {
		if (tinScene != null) {
			// Only showing nodes become visible, so switching TINs back on does not reveal levels
			// that are hidden.
			tinScene.setVisible(visible && showing);
		}
		for (LODDataNode node : child) {
			node.setVisibleTin(visible);
		}
	}

	/** 作ったシーンのテクスチャの表示を設定する */
	void setTextureEnable(boolean enable) {
		if (tinScene != null) {
			tinScene.setTextureEnable(enable);
		}
		for (LODDataNode node : child) {
			node.setTextureEnable(enable);
		}
	}

	/** 作ったシーンの描き方を設定する */
	void setPolygonMode(int polygonMode) {
		if (tinScene != null) {
			tinScene.setPolygonMode(polygonMode);
		}
		for (LODDataNode node : child) {
			node.setPolygonMode(polygonMode);
		}
	}

	/** 作ったシーンの標高オフセットを設定する */
	void setElevOffset(double elevOffset) {
		if (tinScene != null) {
			tinScene.setElevOffset(elevOffset);
		}
		for (LODDataNode node : child) {
			node.setElevOffset(elevOffset);
		}
	}

	//////////////////////////////////////////////////////////////////////
	// 2D表示

	/**
	 * 2Dに描く。テクスチャは画面上の大きさがテクスチャの画素数を超える節を子で描く。
	 * ラベルはグリッドの間隔が LABEL_PIXEL 以上になる最も細かい節の値(標高差、TINの頂点の標高、点の標高)を描く
	 * @param ratioLodDetail LOD詳細度の比(大きいほど粗く描く)
	 */
	void processPaint2D(boolean flagTexture, boolean flagLabel, Rect2d paintRect, ColorSetting2D colorSetting2D,
			double[][] projection, double ratioLodDetail, Graphics2D g2, ScrollViewToWorld sc2w, ImageObserver observer) {
		// The root's counter rises on every textured paint. Each node drawn records the current
		// value, and afterwards every other node drops its image, so images persist only for nodes
		// drawn in the latest paint.
		if (flagTexture) {
			root.paintSerialRoot++;
			paintTexture(paintRect, ratioLodDetail, root.paintSerialRoot, g2, sc2w, observer);
			releaseImageNotPainted(root.paintSerialRoot);
		}
		if (flagLabel) {
			paintLabel(paintRect, colorSetting2D, projection, g2, sc2w);
		}
	}

	private boolean paintTexture(Rect2d paintRect, double ratioLodDetail, int serial, Graphics2D g2,
			ScrollViewToWorld sc2w, ImageObserver observer) {
		Rect2d area = getArea2d();
		if (!area.isValid() || !area.isIntersect(paintRect)) {
			return false;
		}
		Rectangle panel = sc2w.getPanelRect(area);
		// A texture of 512 at ratio 1 gives a threshold of 16 px, and 256 is used when no texture
		// is declared. Refinement happens only when some child has a texture.
		double threshold = (textureSize > 0 ? textureSize : 256) * ratioLodDetail / PAINT_RATIO_DIVISOR;
		boolean childTexture = false;
		for (LODDataNode node : child) {
			if (node.containsData(4)) {
				childTexture = true;
				break;
			}
		}
		// A node with no texture of its own always defers to children that have one, whatever its
		// screen size.
		if (childTexture && (panel.width > threshold || textureSize <= 0)) {
			boolean drawn = false;
			for (LODDataNode node : child) {
				drawn |= node.paintTexture(paintRect, ratioLodDetail, serial, g2, sc2w, observer);
			}
			return drawn;
		}
		BufferedImage image = getBufferedImage();
		if (image == null) {
			return false;
		}
		sc2w.drawImage(image, area, null, g2, observer);
		// Records this paint so that releaseImageNotPainted keeps this image.
		paintSerial = serial;
		return true;
	}

	/** 今回描かなかった画像を解放する */
	private void releaseImageNotPainted(int serial) {
		// Reads paintSerial without the lock and only takes it to clear the image.
		if (paintSerial != serial) {
			synchronized (this) {
				bufferedImage = null;
			}
		}
		for (LODDataNode node : child) {
			node.releaseImageNotPainted(serial);
		}
	}

	private void paintLabel(Rect2d paintRect, ColorSetting2D colorSetting2D, double[][] projection, Graphics2D g2,
			ScrollViewToWorld sc2w) {
		Rect2d area = getArea2d();
		if (!area.isValid() || !area.isIntersect(paintRect)) {
			return;
		}
		Rectangle panel = sc2w.getPanelRect(area);
		// Descends while each grid cell spans at least 80 px and draws its own labels from 40 px
		// up. With 50 cells on a 3000 px panel each cell is 60 px, so this node labels.
		int grid = (gridCount > 0) ? gridCount : 50;
		if (child.length > 0 && panel.width / (double) grid >= LABEL_PIXEL * 2) {
			for (LODDataNode node : child) {
				node.paintLabel(paintRect, colorSetting2D, projection, g2, sc2w);
			}
			return;
		}
		// 格子が細かすぎると文字が重なるので描かない
		if (panel.width / (double) grid < LABEL_PIXEL) {
			return;
		}
		Point3d[] points = getLabelPoint();
		if (points == null) {
			return;
		}
		double[] xy = new double[2];
		for (Point3d p : points) {
			if (!paintRect.isInsideOn(p.x, p.y)) {
				continue;
			}
			g2.setColor(getLabelColor(p.z, colorSetting2D));
			// Each label is a small cross at the projected point with the value to two decimals
			// beside it.
			Geom2d.transform(projection, p.x, p.y, xy);
			int px = (int) xy[0];
			int py = (int) xy[1];
			g2.drawLine(px - 2, py, px + 2, py);
			g2.drawLine(px, py - 2, px, py + 2);
			g2.drawString(Fmt.fmt(p.z, 2), px + 3, py - 3);
		}
	}

	/**
	 * ラベルに描く点。標高差の点(z に標高差)、TIN の頂点、点群の順で、あるもの
	 */
	private Point3d[] getLabelPoint() {
		// Labels come from the difference points, with w shown as the value, when the tree has
		// difference data. Otherwise they are the TIN vertices, merged by value because vecmath
		// Point3d equality compares coordinates, and failing those the points are read without
		// caching.
		if (root.hasDifference()) {
			Point4d[] diff = getPoint4d();
			if (diff != null) {
				Point3d[] points = new Point3d[diff.length];
				for (int i = 0; i < diff.length; i++) {
					points[i] = new Point3d(diff[i].x, diff[i].y, diff[i].w);
				}
				return points;
			}
		}
		TriPointTile tile = getTriPointTile(false);
		if (tile != null) {
			HashSet<Point3d> set = new HashSet<Point3d>();
			synchronized (tile) {
				TriPoint[] triPoint = tile.getTriPointArray();
				if (triPoint != null) {
					for (TriPoint t : triPoint) {
						set.add(t.apex0);
						set.add(t.apex1);
						set.add(t.apex2);
					}
				}
			}
			return set.toArray(new Point3d[set.size()]);
		}
		return getPoint3d(false);
	}

	/** 基準の標高より高いと赤、低いと青、なければ黒 */
	private static Color getLabelColor(double z, ColorSetting2D colorSetting2D) {
		// Without a reference height every label is black; equal to the reference is also black.
		if (colorSetting2D == null || !colorSetting2D.hasRefZ()) {
			return Color.BLACK;
		}
		if (z > colorSetting2D.getRefZ()) {
			return Color.RED;
		}
		if (z < colorSetting2D.getRefZ()) {
			return Color.BLUE;
		}
		return Color.BLACK;
	}
}
