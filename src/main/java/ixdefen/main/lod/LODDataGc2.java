/*
 * Keeps several detail levels of one terrain TIN, loads them lazily from one folder per level, and
 * shows the level that fits the current view. The factory reads a CSV header that gives the whole
 * extent and the image extent. processDisplay projects that box to the screen and picks a level
 * from its on-screen area. It then loads that level's .tin and .jpg into the shared trunk scene,
 * falling back to a nearer level if needed, and hides the other loaded levels. freeMemory releases
 * nearer levels once the box is off-screen, and the setters push display settings to every loaded
 * level; level 0 is the nearest and most detailed.
 */
package ixdefen.main.lod;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import ixdefen.file.csv.CSVTokenizer;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointStream;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.NodeUtil;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.util.Chk;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.Texture;
import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * 地形化されたTINのLOD管理
 */
public class LODDataGc2
{
	/**
	 * Milliseconds a nearer level may stay idle after it was last loaded or shown before
	 * freeMemory(true) releases it.
	 */
	private static final long	KEEP_TIME = 10000; // 10秒以内に再描画があればメモリ節減せず

	private String			bodyName;
	/**
	 * One folder per detail level, index 0 nearest; every per-level array below is sized to this
	 * length and shares its indexing.
	 */
	private File[]			folderLevel;
	/**
	 * Stays -1 until the first display and whenever calcDisplayLevel finds the box off-screen;
	 * freeMemory acts only in that state.
	 */
	private int			currentLevel=-1;
	/**
	 * Both rectangles are filled by the CSV parser; the image rectangle gives the X/Y of the
	 * projected box and the texture coordinates, while this one gives its Z range.
	 */
	private Rect3d		rect3dWhole=new Rect3d();
	private Rect2d		rect2dImage=new Rect2d();
	private TINScene[]	tinScene;
	/**
	 * Per-level textures, held so setEnableTexture can toggle them; each slot is cleared together
	 * with the matching scene.
	 */
	private Texture[]		texture;
	/**
	 * Time of the last load or display of each level, compared against KEEP_TIME.
	 */
	private long[]		loadTime;
	/**
	 * Set for the duration of processDisplay so a nested call returns false instead of loading the
	 * same level twice.
	 */
	private boolean		loading;

	private AppMediator	appMediator;

	private Point3d    point3dWork=new Point3d();	// メモリ節約のため生成済みのものを使い回し
	private Point2d    point2dWork=new Point2d();

	/**
	 * Allocates empty per-level slots; nothing is loaded until processDisplay asks for a level.
	 */
	LODDataGc2 (String bodyName, File[] folderLevel, AppMediator appMediator)
	{
		this.bodyName = bodyName;
		this.folderLevel = folderLevel;
		this.appMediator = appMediator;

		// 地形化されたTINデータ格納用コレクション
		// 近景→遠景の順に並べる(level=0が最も近景)
		tinScene = new TINScene[folderLevel.length]; 
		texture = new Texture[folderLevel.length]; 
		loadTime = new long[folderLevel.length];
	}

	static LODDataGc2 createLodDataGc2 (File binFile, File[] folderLevel, AppMediator appMediator)
	{
		// Named after the body name of the bin file; the same name is used to find <bodyName>.tin
		// and <bodyName>.jpg in each level folder.
		LODDataGc2 lodDataGc2 = new LODDataGc2(StringUtil.getBodyName(binFile.getName()),
											 folderLevel, appMediator);
		
		try
		{
			FileInputStream fin = new FileInputStream(binFile);
			// The header is read as text in the platform default charset.
			InputStreamReader isr = new InputStreamReader(fin);
			BufferedReader br = new BufferedReader(isr);
			createLodDataGc2(lodDataGc2, br);
			br.close();

			return lodDataGc2;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Any IOException while opening or reading gives null instead of an instance.
			return null;
		}
	}
	
	/**
	 * CSV形式ファイルから読み込み
	 */
	private static void createLodDataGc2 (LODDataGc2 lodDataGc2, BufferedReader br)
	{
		// Each line is label, min, max. Lines with fewer than two tokens are skipped, unknown
		// labels are ignored, and a repeated label overwrites earlier values. A read error ends
		// parsing silently and keeps what was set so far.
		try
		{
			for (;;)
			{
				String line = br.readLine();
				if (line == null)
					break;

				CSVTokenizer gk = new CSVTokenizer(line);
				if (gk.hasMoreTokens() == false)
					continue;
				String item = gk.nextToken();
				if (gk.hasMoreTokens() == false)
					continue;
				String dataMin = gk.nextToken();
				// 範囲X
				if (item.compareTo("\u7bc4\u56f2X") == 0)
				{
					// For a matching label the third token is taken as the maximum.
					String dataMax = gk.nextToken();
					lodDataGc2.rect3dWhole.minX = StringUtil.parseDouble(dataMin);
					lodDataGc2.rect3dWhole.maxX = StringUtil.parseDouble(dataMax);
				}
				// 範囲Y
				else if (item.compareTo("\u7bc4\u56f2Y") == 0)
				{
					String dataMax = gk.nextToken();
					lodDataGc2.rect3dWhole.minY = StringUtil.parseDouble(dataMin);
					lodDataGc2.rect3dWhole.maxY = StringUtil.parseDouble(dataMax);
				}
				// 範囲Z
				else if (item.compareTo("\u7bc4\u56f2Z") == 0)
				{
					String dataMax = gk.nextToken();
					lodDataGc2.rect3dWhole.minZ = StringUtil.parseDouble(dataMin);
					lodDataGc2.rect3dWhole.maxZ = StringUtil.parseDouble(dataMax);
				}
				// 画像X
				else if (item.compareTo("\u753b\u50cfX") == 0)
				{
					String dataMax = gk.nextToken();
					lodDataGc2.rect2dImage.minX = StringUtil.parseDouble(dataMin);
					lodDataGc2.rect2dImage.maxX = StringUtil.parseDouble(dataMax);
				}
				// 画像Y
				else if (item.compareTo("\u753b\u50cfY") == 0)
				{
					String dataMax = gk.nextToken();
					lodDataGc2.rect2dImage.minY = StringUtil.parseDouble(dataMin);
					lodDataGc2.rect2dImage.maxY = StringUtil.parseDouble(dataMax);
				}
			}
		}		
		catch (IOException noBody)
		{
		}
	}

	/**
	 * ファイルから地形化されたTINデータ読み込み
	 */
	private boolean loadFileTin(int level, File binFile, boolean texturable, Color colorBack, int polygonMode, int shadeModel, double elevOffset)
	{
		// A level that is already loaded is reused, so repeated calls cost nothing and the scene
		// is never added twice.
		if (tinScene[level] != null)
		{
			return true;
		}

		// 地形化されたTINデータを読み込み
		TriPoint[] triPoint = TriPointStream.readBinaryFile(binFile, appMediator.getLandReport());
		// A failed read means this level cannot be shown; processDisplay then tries the next
		// nearer level.
		if (triPoint == null)
			return false;
		
		// テクスチャー座標を定義
		for (int i=0; i<triPoint.length; i++)
			triPoint[i].setTextureCoord(rect2dImage);
		
		// テクスチャーを読み込み
		// ※取得失敗時でもテクスチャー無しでシーンを生成する
		Texture[] texture = readFileTexture(folderLevel[level], level, texturable);

		// The texture flag follows whether the jpg loaded, so a missing image still yields an
		// untextured scene.
		TINScene tinSession = new TINScene(colorBack, texture, true, texture!=null);

		// シーン追加
		tinSession.addTriPoint(triPoint, 0/*rgbHeight*/, 0/*rgbDepth*/, appMediator.getOffsetVector()); 

		tinSession.setPickable(true);
		tinSession.setPolygonMode(polygonMode);
		tinSession.setShadeModel(shadeModel);
		tinSession.setElevOffset(elevOffset);
		
		// Compiled before being attached to the live trunk scene.
		tinSession.getSceneGroup().compile();
		
		TrunkScene trunkScene = appMediator.getTrunkScene();
		
		// 地形コンテンツを追加
		if (tinScene[level] == null)
		{
			tinScene[level] = tinSession;
			trunkScene.addTinGroup(tinScene[level].getSceneGroup());
			// Stamping the load time starts the KEEP_TIME window for this level.
			loadTime[level] = System.currentTimeMillis();
		}
		else
			Chk.wrt("LODDataGc2::loadFileTin already " + binFile.getAbsolutePath() + " triPoint.length=" + triPoint.length);

		return true;
	}
	
	/**
	 * ファイルからテクスチャー読み込み
	 */
	private Texture[] readFileTexture(File folderLevel, int level, boolean texturable)
	{
		// Besides returning a one-element array, this method records the texture in the field slot
		// for this level, which the local array below shadows.
		File jpegFile = new File(folderLevel, bodyName + ".jpg");
		if (jpegFile.exists() == false)
		{
			Chk.wrt("LODDataGc2::readFileTexture not exist " + jpegFile.getAbsolutePath());
			return null;
		}

		Texture texture0 = NodeUtil.loadTextureFactorial(jpegFile, appMediator.getLandFrame());
		if (texture0 == null)
		{
			Chk.wrt("LODDataGc2::readFileTexture null texture0");
			return null;
		}
		texture[level] = texture0;
		// With textures off, the texture is still loaded but disabled, so setEnableTexture can
		// switch it on later without reloading.
		if (texturable == false)
			texture0.setEnable(false);
		
		Texture[] texture = new Texture[1];
		texture[0] = texture0;
		return texture;
	}
	
	/**
	 * 画面表示
	 * @return boolean false は読み込み中の意味
	 */
	boolean processDisplay(Point3d canvasPoint3d, int thresholdArea, Rect2d[] csvRect2ds1, Transform3D projection, boolean texturable, Color colorBack, int polygonMode, int shadeModel, double elevOffset)
	{
		// 読み込み中の再入を抑制
		if (loading)
			return false;
		try
		{
			loading = true;
			currentLevel = calcDisplayLevel(canvasPoint3d, thresholdArea, projection);
			// Off-screen: visibility is left untouched and releasing memory is left to freeMemory.
			if (currentLevel < 0)
				return true;

			// If no level from the wanted one down to 0 loads, currentLevel keeps the wanted index
			// and the loop below hides every loaded level.
			if (tinScene[currentLevel] == null)
			{
				// 希望レベルのデータが無ければ番号が若い近い順に次善の候補を探す(成功時にcurrentLevelも更新)
				for (int i=currentLevel; i>=0; i--)
				{
					File binf = new File(folderLevel[i], bodyName + ".tin");
					if (binf.exists())
						if (loadFileTin(i, binf, texturable, colorBack, polygonMode, shadeModel, elevOffset))
						{
							currentLevel = i;
							tinScene[i].setVisible(true);
							loadTime[i] = System.currentTimeMillis();
							break;
						}
				}
			}
			else
			{
				tinScene[currentLevel].setVisible(true);
				loadTime[currentLevel] = System.currentTimeMillis();
			}
			
			// Hiding every other loaded level leaves only the chosen one visible, so switching
			// levels never shows two detail levels of this object.
			for (int i=0; i<folderLevel.length; i++)
				if (i != currentLevel)
					if (tinScene[i] != null)
						tinScene[i].setVisible(false);
		}
		finally
		{
			loading = false;
		}
		return true;
	}
	
	/**
	 * 表示LODレベル算出
	 */
	private int calcDisplayLevel (Point3d canvasPoint3d, int thresholdArea, Transform3D projection)
	{
		// Projects the eight corners of the box (image X/Y range, whole Z range) with
		// calcScreenCoordinate and keeps the screen bounding box of those that project; corners
		// that fail are skipped.
		TrunkScene trunkScene = appMediator.getTrunkScene();
		double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
		
		// 範囲直方体の8頂点をスクリーン座標に変換し外接矩形を求める
		int count = 0;
		point3dWork.x = rect2dImage.minX;
		point3dWork.y = rect2dImage.minY;
		point3dWork.z = rect3dWhole.minZ;
		if (trunkScene.calcScreenCoordinate(projection, point3dWork, point2dWork))
		{
			if (point2dWork.x < minX) minX = point2dWork.x;
			if (point2dWork.y < minY) minY = point2dWork.y;
			if (point2dWork.x > maxX) maxX = point2dWork.x;
			if (point2dWork.y > maxY) maxY = point2dWork.y;
			count++;
		}
		point3dWork.x = rect2dImage.maxX;
		point3dWork.y = rect2dImage.minY;
		point3dWork.z = rect3dWhole.minZ;
		if (trunkScene.calcScreenCoordinate(projection, point3dWork, point2dWork))
		{
			if (point2dWork.x < minX) minX = point2dWork.x;
			if (point2dWork.y < minY) minY = point2dWork.y;
			if (point2dWork.x > maxX) maxX = point2dWork.x;
			if (point2dWork.y > maxY) maxY = point2dWork.y;
			count++;
		}
		point3dWork.x = rect2dImage.maxX;
		point3dWork.y = rect2dImage.maxY;
		point3dWork.z = rect3dWhole.minZ;
		if (trunkScene.calcScreenCoordinate(projection, point3dWork, point2dWork))
		{
			if (point2dWork.x < minX) minX = point2dWork.x;
			if (point2dWork.y < minY) minY = point2dWork.y;
			if (point2dWork.x > maxX) maxX = point2dWork.x;
			if (point2dWork.y > maxY) maxY = point2dWork.y;
			count++;
		}
		point3dWork.x = rect2dImage.minX;
		point3dWork.y = rect2dImage.maxY;
		point3dWork.z = rect3dWhole.minZ;
		if (trunkScene.calcScreenCoordinate(projection, point3dWork, point2dWork))
		{
			if (point2dWork.x < minX) minX = point2dWork.x;
			if (point2dWork.y < minY) minY = point2dWork.y;
			if (point2dWork.x > maxX) maxX = point2dWork.x;
			if (point2dWork.y > maxY) maxY = point2dWork.y;
			count++;
		}
		point3dWork.x = rect2dImage.minX;
		point3dWork.y = rect2dImage.minY;
		point3dWork.z = rect3dWhole.maxZ;
		if (trunkScene.calcScreenCoordinate(projection, point3dWork, point2dWork))
		{
			if (point2dWork.x < minX) minX = point2dWork.x;
			if (point2dWork.y < minY) minY = point2dWork.y;
			if (point2dWork.x > maxX) maxX = point2dWork.x;
			if (point2dWork.y > maxY) maxY = point2dWork.y;
			count++;
		}
		point3dWork.x = rect2dImage.maxX;
		point3dWork.y = rect2dImage.minY;
		point3dWork.z = rect3dWhole.maxZ;
		if (trunkScene.calcScreenCoordinate(projection, point3dWork, point2dWork))
		{
			if (point2dWork.x < minX) minX = point2dWork.x;
			if (point2dWork.y < minY) minY = point2dWork.y;
			if (point2dWork.x > maxX) maxX = point2dWork.x;
			if (point2dWork.y > maxY) maxY = point2dWork.y;
			count++;
		}
		point3dWork.x = rect2dImage.maxX;
		point3dWork.y = rect2dImage.maxY;
		point3dWork.z = rect3dWhole.maxZ;
		if (trunkScene.calcScreenCoordinate(projection, point3dWork, point2dWork))
		{
			if (point2dWork.x < minX) minX = point2dWork.x;
			if (point2dWork.y < minY) minY = point2dWork.y;
			if (point2dWork.x > maxX) maxX = point2dWork.x;
			if (point2dWork.y > maxY) maxY = point2dWork.y;
			count++;
		}
		point3dWork.x = rect2dImage.minX;
		point3dWork.y = rect2dImage.maxY;
		point3dWork.z = rect3dWhole.maxZ;
		if (trunkScene.calcScreenCoordinate(projection, point3dWork, point2dWork))
		{
			if (point2dWork.x < minX) minX = point2dWork.x;
			if (point2dWork.y < minY) minY = point2dWork.y;
			if (point2dWork.x > maxX) maxX = point2dWork.x;
			if (point2dWork.y > maxY) maxY = point2dWork.y;
			count++;
		}
		
		// The box counts as off-screen only when no corner projects or the bounding box lies
		// wholly beyond one canvas edge.
		if (count == 0)
			return -1; // 変換できる頂点が無いので表示しない
		if (maxX < 0.)
			return -1; // 画面の左外
		if (maxY < 0.)
			return -1; // 画面の上外
		if (minX > trunkScene.getCanvas3dWidth())
			return -1; // 画面の右外
		if (minY > trunkScene.getCanvas3dHeight())
			return -1; // 画面の下外
			
		// Half the bounding-box area in pixels is compared with thresholdArea squared, which drops
		// by a factor of 4 per level. Example: thresholdArea 100 gives 10000, 2500, 625; a 200x150
		// box (area 15000) selects level 0, a 60x40 box (area 1200) selects level 2.
		double area = (maxX-minX) * (maxY-minY) / 2.;
		int threshold = thresholdArea * thresholdArea;
		
		// 画面上の面積が大きいほど近景のレベルとする
		for (int i=0; i<folderLevel.length; i++)
		{
			if (area > threshold)
				return i;
			threshold /= 4;
		}
		// Anything smaller than every threshold uses the farthest level.
		return folderLevel.length-1;
	}
	
	/**
	 * 表示LODレベル取得
	 */
	int getCurrentLevel()
	{
		return currentLevel;
	}

	/**
	 * rect3dWhole
	 */
	Rect3d getRect3dWhole()
	{
		// Returns the internal rectangle itself, so changes made by callers affect projection and
		// texture coordinates.
		return rect3dWhole;
	}

	/**
	 * rect2dImage
	 */
	Rect2d getRect2dImage()
	{
		return rect2dImage;
	}

	/**
	 * 表示対象外(currentLevel<0)の場合、読込済みの最も遠景のレベルを表示し、それより近景のデータを解放
	 */
	void freeMemory(boolean timeRequired)
	{
		// Acts only after processDisplay has found the box off-screen.
		if (currentLevel < 0)
		{
			// The farthest loaded level is made visible; if none is loaded, maxLevel stays at the
			// last index and the loops below find nothing to free.
			int maxLevel = tinScene.length-1;
			for (int i=tinScene.length-1; i>=0; i--)
			{
				if (tinScene[i] != null)
				{
					tinScene[i].setVisible(true);
					maxLevel = i;
					break;
				}
			}
			if (timeRequired)
			{
				long current = System.currentTimeMillis();
				// Only levels nearer than the kept one are released. Example with levels 0 to 3
				// where 0 and 2 are loaded: level 2 is shown and level 0 is torn down once more
				// than 10000 ms have passed since its last display.
				for (int i=0; i<maxLevel; i++)
				{
					if (tinScene[i] != null)
						if (current - loadTime[i] > KEEP_TIME)
						{
							// The texture reference is dropped with the scene so setEnableTexture
							// no longer touches released textures.
							texture[i] = null;
							tinScene[i].tearDown();
							tinScene[i] = null;
						}
				}
			}
			else
			{
				for (int i=0; i<maxLevel; i++)
				{
					if (tinScene[i] != null)
					{
						texture[i] = null;
						tinScene[i].tearDown();
						tinScene[i] = null;
					}
				}
			}
		}
	}
	
	/**
	 * テクスチャーの有効/無効設定
	 */
	void setEnableTexture(boolean enable)
	{
		// Affects only loaded levels; levels loaded later take the texturable flag passed to
		// processDisplay.
		for (int i=0; i<texture.length; i++)
			if (texture[i] != null)
				texture[i].setEnable(enable);
	}

	/**
	 * 特別色設定
	 */
	void setColor(Color3f color)
	{
		for (int i=0; i<tinScene.length; i++)
			if (tinScene[i] != null)
				tinScene[i].setColorSpecial(color);
	}

	/**
	 * 不可視(全データ解放)
	 */
	void setUnVisible()
	{
		// Releases every loaded level; currentLevel is left as is, and a later processDisplay
		// reloads from the files.
		for (int i=0; i<tinScene.length; i++)
			if (tinScene[i] != null)
			{
				texture[i] = null;
				tinScene[i].tearDown();
				tinScene[i] = null;
			}
	}
	
	/**
	 * ポリゴン(TIN)表現方法変更
	 */
	void setPolygonMode(int polygonMode)
	{
		// Like the setters below, this reaches only loaded levels; later loads use the values
		// passed to processDisplay.
		for (int i=0; i<tinScene.length; i++)
			if (tinScene[i] != null)
				tinScene[i].setPolygonMode(polygonMode);
	}

	/**
	 * シェードモデル設定
	 */
	void setShadeModel(int shadeModel)
	{
		for (int i=0; i<tinScene.length; i++)
			if (tinScene[i] != null)
				tinScene[i].setShadeModel(shadeModel);
	}
	
	/**
	 * 標高オフセット設定
	 */
	void setElevOffset(double elevOffset)
	{
		for (int i=0; i<tinScene.length; i++)
			if (tinScene[i] != null)
				tinScene[i].setElevOffset(elevOffset);
	}
}
