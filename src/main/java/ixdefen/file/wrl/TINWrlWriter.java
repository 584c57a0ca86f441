/*
 * Builds an indexed triangle mesh from TIN triangles and writes it as a VRML 2.0 text file.
 * Triangles arrive through addTriPoint or the list constructor. Each apex is matched against
 * vertices already held in a 2D tile index, so shared corners become one numbered vertex, and each
 * face keeps references to its three vertices. writeWrlFile checks its arguments, opens the file
 * and calls writeMain. writeMain emits the header, NavigationInfo, Background, an optional light,
 * the viewpoints and a Transform whose IndexedFaceSet lists coordinates and face indices, plus
 * texture coordinates and indices when textured. Progress counters and a cancel flag are shared
 * with getProgress, getActivity and stopTask, which can be called while writing runs.
 */
package ixdefen.file.wrl;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Tiles2d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointProcessable;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;
import ixdefen.util.TraverseFilter;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/***
 * TIN→VRML(wrl)形式ファイル出力
 *
 */
public class TINWrlWriter implements TriPointProcessable, Measurable {
	
	/***
	 * 点座標出力時の小数点以下桁数
	 */
	private static final int COORD_PLACE = 3;
	
	/***
	 * テクスチャ座標出力時の小数点以下桁数
	 */
	private static final int TEXTURE_PLACE = 6;
	
	/***
	 * 頂点検索用タイルの1タイルあたりの点の個数
	 */
	private static final int VERTEX_PER_TILE = 10;

	/***
	 * 基準点の視点を置く高さのオフセット
	 */
	private static final int LANDMARK_OFFSET = 500;
	
	/***
	 * 情報算出用領域
	 */
	private Rect3d       boundingBox;
	/**
	 * Spatial index over vertices by x and y, searched by addVertex for an existing vertex before
	 * it creates a new one.
	 */
	private Tiles2d      vertexTile;
	/**
	 * Vertices in creation order. Each vertex's number equals its index here, which is what
	 * coordIndex entries refer to, so entries must not be removed or reordered.
	 */
	private ArrayList    vertexList;   //WRLVertex
	/**
	 * WRLFace entries in insertion order. writeCoordIndex writes them in this order, possibly
	 * fewer of them depending on Util.getCount80.
	 */
	private ArrayList    faceList;

	
	/***
	 * 頂点検索と処理状態の算出
	 */
	private FilterSearchVertex filterSearchVertex = new FilterSearchVertex();
	/**
	 * Lines written so far for coordinates and indices, compared with totalCount to compute
	 * progress.
	 */
	private long currentCount = 0;
	/**
	 * Expected line count set by writeWrlFile: faces plus vertices, doubled with a texture. For
	 * example, 200 faces and 120 vertices give 320, or 640 when textured.
	 */
	private long totalCount   = 0;
	
	/***
	 * 途中中断フラグ
	 */
	private boolean isCanceled    = false;
	/**
	 * Set once writing ends by any path through writeWrlFile, so getProgress reports 100 even
	 * after a failure.
	 */
	private boolean isProcessDone = false;

	/***
	 * 新規情報算出領域
	 * @param boundingBox
	 */
	public TINWrlWriter(Rect3d boundingBox, int estimatedPointCount){
		// Only the x/y extent feeds the tile index; the full 3D box is kept for placing
		// viewpoints.
		Rect2d rect = new Rect2d(
				boundingBox.minX, boundingBox.minY,
				boundingBox.maxX, boundingBox.maxY);
		this.boundingBox = boundingBox;
		// estimatedPointCount sizes the tile grid and presizes both lists, which still grow beyond
		// it.
		this.vertexTile  = new Tiles2d(rect, estimatedPointCount, VERTEX_PER_TILE);
		this.vertexList  = new ArrayList(estimatedPointCount);
		this.faceList    = new ArrayList(estimatedPointCount);
	}
	
	/***
	 * 点三角形リストのみからTIN-wrlファイルを作成
	 * @param triPointList (TriPoint)
	 */
	public TINWrlWriter(ArrayList triPointList, double minX, double minY, double maxX, double maxY) {
		// The triangle count serves as the size estimate for the tiles and lists.
		int n = triPointList.size();
		Rect2d rect = new Rect2d(minX, minY, maxX, maxY);
		this.vertexTile  = new Tiles2d(rect, n, VERTEX_PER_TILE);
		this.vertexList  = new ArrayList(n);
		this.faceList    = new ArrayList(n);
		
		Object[] tps = triPointList.toArray();
		// The Z range is taken from every apex, including repeated shared ones. With an empty list
		// it stays at positive and negative infinity, and writeWrlFile then stops early because
		// there are no faces.
		double minZ = Double.POSITIVE_INFINITY;
		double maxZ = Double.NEGATIVE_INFINITY;
		for(int i=0; i<n; i++) {
			TriPoint tp = (TriPoint)tps[i];
			addTriPoint(tp);
			
			if(tp.apex0.z < minZ)  minZ = tp.apex0.z;
			if(tp.apex1.z < minZ)  minZ = tp.apex1.z;
			if(tp.apex2.z < minZ)  minZ = tp.apex2.z;
			if(tp.apex0.z > maxZ)  maxZ = tp.apex0.z;
			if(tp.apex1.z > maxZ)  maxZ = tp.apex1.z;
			if(tp.apex2.z > maxZ)  maxZ = tp.apex2.z;
 		}
		// The x/y bounds come from the arguments, not from the triangles.
		boundingBox = new Rect3d(minX, minY, minZ, maxX, maxY, maxZ);
	}
	
	/***
	 * 三角形の追加
	 */
	public void addTriPoint(TriPoint triPoint) {
		// Vertices are resolved in apex order 0, 1, 2, and the face keeps that order, which
		// writeGeometry declares as counter-clockwise.
		WRLVertex gwv0 = addVertex(triPoint.apex0);
		WRLVertex gwv1 = addVertex(triPoint.apex1);
		WRLVertex gwv2 = addVertex(triPoint.apex2);
		WRLFace wrlFace = new WRLFace(gwv0, gwv1, gwv2);
		faceList.add(wrlFace);
	}
	/**
	 * Returns the stored vertex at the same position as coord, or creates one. The single shared
	 * filter is reset by initialize before each search, so result holds only this call's match,
	 * and calls must not overlap. A new vertex gets number = current list size: the first is 0,
	 * the next 1, matching its position in vertexList and in the written point list.
	 */
	private WRLVertex addVertex(Point3d coord) {
		filterSearchVertex.initialize(coord);
		vertexTile.traverse(coord.x, coord.y, filterSearchVertex, false, null);// 同じ頂点を探す
		WRLVertex gwVertex = filterSearchVertex.result;
		if(gwVertex == null) {
			int number = vertexList.size();
			gwVertex = new WRLVertex(number, coord.x, coord.y, coord.z);
			// Adding the vertex to the tile index makes it findable by later apexes at the same
			// spot.
			vertexTile.addPoint(coord.x, coord.y, gwVertex);
			vertexList.add(gwVertex);
		}
		return gwVertex;
	}

	/***
	 * 内部情報構築後のwrlファイル作成
	 * @param path 出力ファイルパス
	 * @param textureName テクスチャ画像名(なければnull)
	 * @param textureRect テクスチャの範囲(なければnull)
	 * @param isRotate 回転して出力するか
	 * @param landmarkList 基準点リスト(WRLLandmark)
	 * @param reportable エラーログ的出力ユーザインタフェース
	 * @param is80 出力面数を制限するか
	 * @return 出力成功
	 */
	public final boolean writeWrlFile(String path, String textureName, Rect2d textureRect, boolean isRotate, ArrayList landmarkList, Reportable reportable, boolean is80) {
		Chk.wrt("TINWrlWriter::writeWrlFile textureName = " + textureName);
		if(textureRect != null)  Chk.wrt("TINWrlWriter::writeWrlFile textureRect = " + textureRect.toString());
		try {
			//テクスチャ座標が不正の場合
			if(textureName != null) {
				if(textureRect == null) {
					ErrorLog.println("TINWrtWriter::writeWrlFile null textureRect");
					return false;
				}
			}
			else {
				if(textureRect != null) {
					ErrorLog.println("TINWrtWriter::writeWrlFile not null textureRect");
					return false;
				}
			}
			int count = faceList.size();
			// With no faces nothing is written and no file is created; the warning goes to
			// reportable when one is given.
			if(count < 1) {
				if(reportable != null) {
					reportable.report(Reportable.WARNING, "ファイル" + path + "保存で、三角ポリゴンデータがありません");
				}
				isProcessDone = true;
				return false;
			}
			// Each vertex and each face produces one line in writePoint and writeCoordIndex; with
			// a texture, both are written a second time.
			totalCount = count + vertexList.size();
			if(textureName != null)  totalCount *= 2;
			FileOutputStream   fos = new FileOutputStream(path);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream          out = new PrintStream(bos);
			boolean result = writeMain(out, path, textureName, textureRect, isRotate, landmarkList, reportable, is80);
			out.close();
			return result;
		}
		catch (FileNotFoundException ex) {
			if(reportable != null) {
				reportable.report(Reportable.WARNING, "ファイル" + path + "を開くことができません");
			}
			return false;
		}
		catch (IOException ex) {
			if(reportable != null) {
				reportable.report(Reportable.WARNING, "ファイル" + path + "の書き出しで何らかの問題が発生しました");
			}
			return false;
		}
		finally {
			// Runs on every return and exception, so getProgress reports 100 once this method
			// ends.
			isProcessDone = true;
		}
	}

	private final boolean writeMain(PrintStream out, String path, String textureName, Rect2d textureRect, boolean isRotate, ArrayList landmarkList, Reportable reportable, boolean is80) {
		// The VRML 2.0 header must be the first line. The comment lines after it record which axis
		// mapping writePoint uses.
		this.writeOne(out, 0, "#VRML V2.0 utf8");		//VRMLヘッダ
		if(isRotate) {
			this.writeOne(out, 0, "# WelraTro3D 1 Rotate");
			this.writeOne(out, 0, "# survey coordinate X -> point coordinate x");
			this.writeOne(out, 0, "# survey coordinate Y -> point coordinate z");
			this.writeOne(out, 0, "# survey coordinate Z -> point coordinate y");
		}
		else {
			this.writeOne(out, 0, "# WelraTro3D 1 Reverse");
			this.writeOne(out, 0, "# survey coordinate X -> point coordinate -z");
			this.writeOne(out, 0, "# survey coordinate Y -> point coordinate x");
			this.writeOne(out, 0, "# survey coordinate Z -> point coordinate y");
		}
		// Node order here is the order in the file. The light is written only without a texture,
		// where writeNavigationInfo switches the headlight off.
		this.writeNavigationInfo(textureName, out);
		this.writeBackground(out);
		if(textureName == null) {
			this.writeDirectionalLight(isRotate, out);
		}
		// Viewpoints are derived from boundingBox, which both constructors set.
		this.writeViewpoint(landmarkList, out);
		if(! this.writeTransform(out, path, textureName, textureRect, isRotate, reportable, is80)) {
			return false;
		}
		return true;
	}

	private final boolean writeTransform(PrintStream out, String path, String textureName, Rect2d textureRect, boolean isRotate, Reportable reportable, boolean is80) {
		this.writeOne(out, 0, "Transform{");
		// With isRotate, the whole shape is turned pi/2 radians about the vertical y axis, on top
		// of the (y, z, x) mapping in writePoint.
		if(isRotate) {
			this.writeOne(out, 1, "rotation 0.0 1.0 0.0 1.5707963267948966");
		}
		this.writeOne(out, 1, "children[");
		this.writeOne(out, 2, "Shape{");
		this.writeOne(out, 3, "appearance Appearance{");
		if(textureName != null) {
			this.writeOne(out, 4, "texture ImageTexture{");
			this.writeOne(out, 5, "url \"" + textureName + "\"");
			this.writeOne(out, 4, "}");
		}
		else {
			this.writeOne(out, 4, "material Material{}");
		}
		this.writeOne(out, 3, "}");
		// Closing brackets are still written if geometry output failed or was cancelled.
		boolean result = this.writeGeometry(3, out, path, textureRect, isRotate, reportable, is80);
		this.writeOne(out, 2, "}");
		this.writeOne(out, 1, "]");
		this.writeOne(out, 0, "}");
		return result;
	}

	private final boolean writeGeometry(int level, PrintStream out, String path, Rect2d textureRect, boolean isRotate, Reportable reportable, boolean is80) {
		boolean result = true;
		this.writeOne(out, level, "geometry IndexedFaceSet{");
		// solid FALSE makes viewers draw both sides of each triangle; convex TRUE holds since
		// every face is a triangle.
		this.writeOne(out, level+1, "solid FALSE");
		this.writeOne(out, level+1, "ccw TRUE");
		this.writeOne(out, level+1, "convex TRUE");
		if(! this.writePoint(level+1, null, isRotate, out, path, reportable)) {
			result = false;
		}
		// writeCoordIndex runs even after a failed writePoint; with isCanceled still set, it stops
		// after its first entry.
		if(! this.writeCoordIndex(level+1, null, out, path, reportable, is80)) {
			result = false;
		}
		// Texture coordinates follow the same vertex order and texCoordIndex repeats the same
		// indices, so each vertex's texture coordinate sits at the same index as its position.
		if(textureRect != null) {
			if(! this.writePoint(level+1, textureRect, isRotate, out, path, reportable)) {
				result = false;
			}
			if(! this.writeCoordIndex(level+1, textureRect, out, path, reportable, is80)) {
				result = false;
			}
		}
		this.writeOne(out, level, "}");
		return result;
	}

	/**
	 * Writes one line per vertex in vertexList order: a 3D coordinate, or a 2D texture coordinate
	 * when textureRect is given.
	 */
	private final boolean writePoint(int level, Rect2d textureRect, boolean isRotate, PrintStream out, String path, Reportable reportable) {
		double textureWidth  = 0.0;
		double textureHeight = 0.0;
		if(textureRect == null) {
			this.writeOne(out, level, "coord Coordinate{");
		}
		else {
			this.writeOne(out, level, "texCoord TextureCoordinate{");
			textureWidth  = textureRect.maxX - textureRect.minX;
			textureHeight = textureRect.maxY - textureRect.minY;
		}
		this.writeOne(out, level+1, "point[");
		int size = vertexList.size();
		Object[] verts = vertexList.toArray();
		for(int i=0; i<size; i++) {
			WRLVertex v = (WRLVertex)verts[i];
			if(textureRect == null) {
				if(isRotate) {
					// Rotated mapping outputs (y, z, x); for example, vertex (10, 20, 5) is
					// written as 20, 5, 10 at COORD_PLACE decimals.
					this.writeOne(out, level+2, Fmt.fmt(v.y,COORD_PLACE) + " " + Fmt.fmt(v.z,COORD_PLACE) + " " + Fmt.fmt(v.x,COORD_PLACE) + ",");
				}
				else {
					// Default mapping outputs (x, z, -y), so elevation becomes the VRML up axis;
					// for example, (10, 20, 5) is written as 10, 5, -20.
					this.writeOne(out, level+2, Fmt.fmt(v.x,COORD_PLACE) + " " + Fmt.fmt(v.z,COORD_PLACE) + " " + Fmt.fmt(-v.y,COORD_PLACE) + ",");
				}
			}
			else {
				// The vertex x/y is scaled into 0..1 over textureRect. For example, minX 100, maxX
				// 300 and x 150 give 0.25; vertices outside the rectangle give values outside
				// 0..1.
				this.writeOne(out, level+2, Fmt.fmt((v.x - textureRect.minX)/textureWidth, TEXTURE_PLACE) + " " + Fmt.fmt((v.y - textureRect.minY)/textureHeight, TEXTURE_PLACE) + ",");
			}
			currentCount++;
			// Cancellation is checked after every line, so output stops mid-list and the method
			// returns false without closing the list.
			if(isCanceled) {
				if(reportable != null) {
					reportable.report(Reportable.WARNING, "ファイル" + path + "の保存がキャンセルされました");
					reportable.report(Reportable.WARNING, "ファイル" + path + "が途中で切れている恐れがあります");
				}
				return false;
			}
		}
		this.writeOne(out, level+1, "]");
		this.writeOne(out, level, "}");
		return true;
	}

	private final boolean writeCoordIndex(int level, Rect2d textureRect, PrintStream out, String path, Reportable reportable, boolean is80) {
		if(textureRect == null) {
			this.writeOne(out, level, "coordIndex[");
		}
		else {
			this.writeOne(out, level, "texCoordIndex[");
		}
		// The face count comes from Util.getCount80 with is80, so fewer faces than faceList holds
		// may be written; the vertex lists are always written in full.
		int sz = Util.getCount80(faceList.size(), is80);
		Object[] faces = faceList.toArray();
		for(int i=0; i<sz; i++) {
			WRLFace fc = (WRLFace)faces[i];
			// Each triangle is three vertex numbers followed by -1, the VRML face terminator.
			this.writeOne(out, level + 1, fc.vertex0.number + "," + fc.vertex1.number + "," + fc.vertex2.number + "," + "-1,");
			currentCount++;
			if(isCanceled) {
				if(reportable != null) {
					reportable.report(Reportable.WARNING, "ファイル" + path + "の保存がキャンセルされました");
					reportable.report(Reportable.WARNING, "ファイル" + path + "が途中で切れている恐れがあります");
				}
				return false;
			}
		}
		this.writeOne(out, level, "]");
		return true;
	}

	/*
	 * 視点の出力(基準点があれば基準点ごとの視点、なければ90度・45度の視点を距離を変えて出力)
	 */
	private void writeViewpoint(ArrayList landmarkList, PrintStream out) {
		double widthX = boundingBox.maxX - boundingBox.minX; // X側の幅
		double widthY  = boundingBox.maxY - boundingBox.minY; // Y側の幅
		// The centre and mid-height are truncated to int, as are all positions written here.
		int x0 = (int)((boundingBox.minX + boundingBox.maxX)/2.0);
		int y0 = (int)((boundingBox.minY + boundingBox.maxY)/2.0);
		int viewpointHeight = (int)((boundingBox.minZ + boundingBox.maxZ)/2.0);
		if(landmarkList != null && landmarkList.size() > 0) {
			int angleY = 90;
			// This loop runs once, at scale 15, giving one top-down default viewpoint before the
			// landmark ones.
			for(int scale=15; scale>=15; scale-=3) {
				// Distance grows with the larger horizontal extent: len = maxZ + 0.1 * scale *
				// width. For example, X 0..1000, Y 0..600 and Z 10..50 at scale 15 give len 1550,
				// mid-height 30 and viewpointDist 1520.
				int len  = (int)(boundingBox.maxZ + (widthX > widthY ? widthX : widthY) * 0.1 * scale);
				int viewpointDist = len - viewpointHeight;
				int x = x0;
				// The viewer is placed viewpointDist from the centre along a line tilted angleY
				// from horizontal. At 90 degrees cos is near zero, so y stays at the centre and z
				// equals len (1550 in the example).
				int y = (int)((double)y0 - ((double)(viewpointDist) * Math.cos((double)angleY * Math.PI / 180.0)));
				int z = (int)((double)viewpointHeight + ((double)(viewpointDist) * Math.sin((double)angleY * Math.PI / 180.0)));
				this.writeOne(out, 0, "Viewpoint{");
				// Position is written as (x, z, -y) to match the non-rotated mapping in
				// writePoint.
				this.writeOne(out, 1, "position " + x + " " + z + " " + (-y));
				// Rotating by pi/2 about -x points the camera straight down at 90 degrees; at 45
				// degrees the angle is pi/4.
				this.writeOne(out, 1, "orientation -1.0 0.0 0.0 " + (Math.PI/2.0 - (double)(90-angleY) * Math.PI / 180.0));
				this.writeOne(out, 1, "description \"default\"");
				this.writeOne(out, 0, "}");
			}
			
			int sz = landmarkList.size(); // 基準点
			for(int i=0; i<sz; i++) {
				WRLLandmark landmarkPoint = (WRLLandmark)landmarkList.get(i);
				int x = (int)landmarkPoint.x;
				int y = (int)landmarkPoint.y;
				// Landmark viewpoints sit LANDMARK_OFFSET above the truncated landmark height and
				// look straight down, since angleY is still 90.
				int z = (int)landmarkPoint.z + LANDMARK_OFFSET;
				String description = landmarkPoint.description;
				String comment = landmarkPoint.comment;
				
				this.writeOne(out, 0, "Viewpoint{");
				this.writeOne(out, 1, "position " + x + " " + z + " " + (-y));
				this.writeOne(out, 1, "orientation -1.0 0.0 0.0 " + (Math.PI/2.0 - (double)(90-angleY) * Math.PI / 180.0));
				// The comment follows a # on the same line, so VRML readers ignore it.
				this.writeOne(out, 1, "description \"" + description + "\" # " + comment);
				this.writeOne(out, 0, "}");
			}
		}
		else {
			int i=1; // 通常の場合
			int angleY = 90;
			// Scales 15, 12, 9, 6, 3 and 0 give six top-down viewpoints from far to near; at scale
			// 0 the viewer is at maxZ.
			for(int scale=15; scale>=0; scale-=3) {
				int len  = (int)(boundingBox.maxZ + (widthX > widthY ? widthX : widthY) * 0.1 * scale);
				int viewpointDist = len - viewpointHeight;
				int x = x0;
				int y = (int)((double)y0 - ((double)(viewpointDist) * Math.cos((double)angleY * Math.PI / 180.0)));
				int z = (int)((double)viewpointHeight + ((double)(viewpointDist) * Math.sin((double)angleY * Math.PI / 180.0)));
				String description = angleY + "degree " + i;
				this.writeOne(out, 0, "Viewpoint{");
				this.writeOne(out, 1, "position " + x + " " + z + " " + (-y));
				this.writeOne(out, 1, "orientation -1.0 0.0 0.0 " + (Math.PI/2.0 - (double)(90-angleY) * Math.PI / 180.0));
				this.writeOne(out, 1, "description \"" + description + "\"");
				this.writeOne(out, 0, "}");
				i++;
			}
			
			i=1;
			angleY = 45;
			for(int scale=15; scale>=0; scale-=3) {
				int len  = (int)(boundingBox.maxZ + (widthX > widthY ? widthX : widthY) * 0.1 * scale);
				int viewpointDist = len - viewpointHeight;
				int x = x0;
				// At 45 degrees the viewer moves toward lower y by viewpointDist*cos45 and up by
				// the same amount. In the example, y = 300 - 1074.8, truncated to -774, and z =
				// (int)(30 + 1074.8) = 1104.
				int y = (int)((double)y0 - ((double)(viewpointDist) * Math.cos((double)angleY * Math.PI / 180.0)));
				int z = (int)((double)viewpointHeight + ((double)(viewpointDist) * Math.sin((double)angleY * Math.PI / 180.0)));
				String description = angleY + "degree " + i;
				this.writeOne(out, 0, "Viewpoint{");
				this.writeOne(out, 1, "position " + x + " " + z + " " + (-y));
				this.writeOne(out, 1, "orientation -1.0 0.0 0.0 " + (Math.PI/2.0 - (double)(90-angleY) * Math.PI / 180.0));
				this.writeOne(out, 1, "description \"" + description + "\"");
				this.writeOne(out, 0, "}");
				i++;
			}
		}
	}
	
	private void writeDirectionalLight(boolean isRotate, PrintStream out) {
		this.writeOne(out, 0, "DirectionalLight{");
		this.writeOne(out, 1, "ambientIntensity 0.2");
		this.writeOne(out, 1, "color 1 1 1");
		// The z component of the direction is negated between the two axis mappings.
		if(isRotate) {
			this.writeOne(out, 1, "direction 1.0 -2.0 1.0");
		}
		else {
			this.writeOne(out, 1, "direction 1.0 -2.0 -1.0");
		}
		this.writeOne(out, 1, "intensity 1.0");
		this.writeOne(out, 1, "on TRUE");
		this.writeOne(out, 0, "}");
	}
	
	private void writeBackground(PrintStream out) {
		this.writeOne(out, 0, "Background {");
		// As VRML requires, skyColor has one more entry than skyAngle and groundColor one more
		// than groundAngle.
		this.writeOne(out, 1, "skyAngle [0.785 1.3 1.57 2.07]");
		this.writeOne(out, 1, "skyColor [0.6 0.6 1.0, 0.7 0.7 1.0, 0.8 0.8 1.0, 0.9 0.9 1.0, 1.0 1.0 1.0]");
		this.writeOne(out, 1, "groundAngle [0.35 0.785 1.20 1.57]");
		this.writeOne(out, 1, "groundColor [0.4 0.5 0.5, 0.4 0.55 0.55, 0.4 0.6 0.6, 0.4 0.65 0.65, 0.4 0.7 0.7]");
		this.writeOne(out, 0, "}");
	}
	
	private void writeNavigationInfo(String textureName, PrintStream out) {
		this.writeOne(out, 0, "NavigationInfo{");
		this.writeOne(out, 1, "type [\"EXAMINE\" \"ANY\"]");
		// Textured output relies on the headlight instead of the DirectionalLight.
		if(textureName != null) {
			this.writeOne(out, 1, "headlight TRUE");
		}
		else {
			this.writeOne(out, 1, "headlight FALSE");
		}
		this.writeOne(out, 0, "}");
	}

	private final void writeOne(PrintStream ps, int level, String str) {
		// Indentation is one tab per level.
		for(int i=0; i<level; i++) {
			ps.print("\t");
		}
		ps.println(str);
	}

	
	/***
	 * 処理状態
	 */
	public int getProgress() {
		// Reports 100 only after writing ends; before that, the computed value is capped at 99.
		if(isProcessDone)  return 100;
		if(totalCount == 0)  return 0;
		long progress = currentCount * 100 / totalCount;
		if(progress >= 100)  progress = 99;
		return (int)progress;
	}
	public String getActivity() {
		if(totalCount == 0)  return "0%";
		// Unlike getProgress, this is not capped and keeps the raw ratio after completion.
		return (currentCount * 100 / totalCount) + "%";
	}

	/***
	 * 途中中断
	 */
	public void stopTask() {
		// Only sets the flag; the writing loops check it after each line.
		isCanceled = true;
	}
	
	/***
	 * 同じ座標の既存頂点を検索
	 */
	class FilterSearchVertex implements TraverseFilter{
		/**
		 * Target coordinates and a square of 1e-05 half-width around them, set by initialize.
		 */
		private double coordX, coordY, coordZ;
		private double minX, minY, maxX, maxY;
		/**
		 * Matched vertex, or null when none was found; package-visible so addVertex can read it.
		 */
		WRLVertex result;
		
		final void initialize(Point3d v){
			coordX = v.x;
			coordY = v.y;
			coordZ = v.z;
			minX   = coordX - 1e-05;
			minY   = coordY - 1e-05;
			maxX   = coordX + 1e-05;
			maxY   = coordY + 1e-05;
			result = null;
		}
		
		public final int acceptObject(Object obj){
			WRLVertex gwv = (WRLVertex)obj;
			// Quick rejection outside the square; only the remaining candidates go through the
			// full checks.
			if(gwv.x     < minX)   return 0;
			if(gwv.y     < minY)   return 0;
			if(gwv.x     > maxX)   return 0;
			if(gwv.y     > maxY)   return 0;
			// A candidate is reused only if Geom2d.isSame accepts its x/y and Geom3d.isSameZ
			// accepts its z; a match is recorded and 2 returned, while every rejection returns 0.
			if(Geom2d.isSame(coordX, coordY, gwv.x, gwv.y) && Geom3d.isSameZ(coordZ, gwv.z)) {
				result = gwv;
				return 2;
			}
			return 0;
		}
	}
}
