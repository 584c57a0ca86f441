/*
 * Shows one cell of a GC6 zip in a Java 3D scene. The constructor records the cell's entry and its
 * sheet rectangle. processDisplay reads the entry's triangles, chooses an ortho image or the
 * level-0 texture, and builds a BranchGroup, Switch, TransformGroup and Shape3D chain that it adds
 * to the shared trunk scene. The display setters change the built nodes and do nothing before the
 * cell is shown. freeMemory detaches the branch and clears every node reference so processDisplay
 * can build it again, and tearDown also drops the zip.
 */
package ixdefen.file.gc6;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

import javax.imageio.ImageIO;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.TriangleArray;
import org.jogamp.java3d.utils.image.TextureLoader;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;
import org.jogamp.vecmath.Vector3f;

import ixdefen.file.zip.ZIPMultiInput;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointStream;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.SheetUtil;
import ixdefen.util.SimpleReport;

/**
 * GC6ファイル(zip)の表示用の1セル。TIN_CLIPの1エントリの三角形を3次元表示する。
 * オルソ画像があればテクスチャとして貼る
 */
public class GC6Cell {

	/** 地図の級 */
	private int mapLevel;
	/** セル名 */
	private String cellName;
	/** GC6ファイル */
	private ZIPMultiInput zipMultiInput;
	/** ルートを除いたエントリ名 */
	private String entryName;
	/** セルの図郭 */
	private Rect2d rect2dSheet;
	/** 図郭の中心 */
	private Point2d point2dCenter;
	/** エントリの三角形の数(未取得は-1) */
	private int countTriPointClipWhole = -1;

	/** 表示 */
	private BranchGroup branchGroup;
	/**
	 * These are parts of the live branch, kept so the setters can change them; all of them are
	 * null while the cell is not displayed.
	 */
	private Switch switchDetail;
	private TransformGroup transformGroup;
	private Appearance appearance;
	private Material material;
	private ColoringAttributes coloringAttributes;
	private PolygonAttributes polygonAttributes;
	private Texture texture;

	/**
	 * @param mapLevel 地図の級
	 * @param cellName セル名
	 * @param zipMultiInput GC6ファイル
	 * @param entry TIN_CLIPのエントリ
	 */
	public GC6Cell(int mapLevel, String cellName, ZIPMultiInput zipMultiInput, ZipEntry entry) {
		this.mapLevel = mapLevel;
		this.cellName = cellName;
		this.zipMultiInput = zipMultiInput;
		String name = entry.getName();
		// The part before the first '/' is dropped, so "a/b/c" becomes "b/c". A name with no slash
		// is kept whole, because indexOf gives -1.
		this.entryName = name.substring(name.indexOf('/') + 1);
		this.rect2dSheet = SheetUtil.getSheetRect(cellName, mapLevel);
		// An unknown sheet is logged and replaced by a zero rectangle, so the centre becomes (0,
		// 0) and later code never sees null.
		if (rect2dSheet == null) {
			ErrorLog.println("GC6Cell::GC6Cell null rect2dSheet " + cellName);
			rect2dSheet = new Rect2d(0.0, 0.0, 0.0, 0.0);
		}
		this.point2dCenter = new Point2d((rect2dSheet.minX + rect2dSheet.maxX) / 2.0, (rect2dSheet.minY + rect2dSheet.maxY) / 2.0);
	}

	public Rect2d getRect2dSheet() {
		return rect2dSheet;
	}

	public Point2d getPoint2dCenter() {
		return point2dCenter;
	}

	/**
	 * エントリの三角形の数。読めないときは-1
	 */
	public int getCountTriPointClipWhole() {
		// The count is read once and cached. If the stream cannot be opened, the value stays -1
		// and the next call tries again.
		if (countTriPointClipWhole < 0) {
			InputStream is = zipMultiInput.getInputStream(entryName);
			if (is != null) {
				countTriPointClipWhole = TriPointStream.readOnlyCount(is, entryName, new SimpleReport());
			}
		}
		return countTriPointClipWhole;
	}

	/**
	 * セルを3次元表示する。表示済みなら何もしない
	 * @param gc6Info3D 表示の設定
	 * @param orthoMaxDot オルソ画像の最大幅(-1はオルソなし)
	 * @return 表示した三角形の数
	 */
	public int processDisplay(GC6Info3D gc6Info3D, int orthoMaxDot) {
		// An already displayed cell returns 0, not its triangle count.
		if (branchGroup != null) {
			return 0;
		}
		InputStream is = zipMultiInput.getInputStream(entryName);
		if (is == null) {
			ErrorLog.println("GC6Cell::processDisplay null inputStream " + entryName);
			return 0;
		}
		TriPoint[] triPoint = TriPointStream.readBinaryFile(is, entryName, gc6Info3D.reportable);
		// No triangles means no branch is built, so a later call will try again.
		if (triPoint == null || triPoint.length == 0) {
			return 0;
		}

		// テクスチャ: オルソ画像、なければ段彩
		texture = null;
		// Texture coordinates come from the sheet rectangle only when the ortho image loaded.
		// Otherwise the level-0 texture sets its own coordinates and supplies its first texture.
		if (orthoMaxDot != GC6Sheet.ORTHO_MAX_DOT_UNDEF) {
			texture = loadOrtho(orthoMaxDot);
			if (texture != null) {
				for (int i = 0; i < triPoint.length; i++) {
					triPoint[i].setTextureCoord(rect2dSheet);
				}
			}
		}
		if (texture == null && gc6Info3D.lemLod0Texture != null) {
			gc6Info3D.lemLod0Texture.setTextureCoordinate(triPoint);
			texture = gc6Info3D.lemLod0Texture.getTexture()[0];
		}

		appearance = new Appearance();
		// Java 3D allows changes to a live node only when the capability bit was set beforehand,
		// so these bits are what let the setters below work after the branch is added.
		appearance.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
		material = new Material();
		material.setCapability(Material.ALLOW_COMPONENT_WRITE);
		coloringAttributes = new ColoringAttributes();
		coloringAttributes.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
		coloringAttributes.setCapability(ColoringAttributes.ALLOW_SHADE_MODEL_WRITE);
		polygonAttributes = new PolygonAttributes();
		polygonAttributes.setCapability(PolygonAttributes.ALLOW_MODE_WRITE);
		// Culling is off, so both sides of each triangle are drawn.
		polygonAttributes.setCullFace(PolygonAttributes.CULL_NONE);
		appearance.setMaterial(material);
		appearance.setColoringAttributes(coloringAttributes);
		appearance.setPolygonAttributes(polygonAttributes);
		// The setters are called only after every attribute field is assigned, since each one does
		// nothing while its field is null.
		setColor(new Color3f(gc6Info3D.getColorTin().getRGBColorComponents(null)));
		setPolygonMode(gc6Info3D.polygonMode);
		setShadeModel(gc6Info3D.shadeModel);
		setEnableTexture(gc6Info3D.textureMapping);

		// The geometry includes texture coordinates only when a texture was chosen.
		Shape3D shape3D = new Shape3D(createGeometry(triPoint, texture != null), appearance);
		transformGroup = new TransformGroup();
		transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		transformGroup.addChild(shape3D);
		switchDetail = new Switch(Switch.CHILD_ALL);
		switchDetail.setCapability(Switch.ALLOW_SWITCH_WRITE);
		switchDetail.addChild(transformGroup);
		branchGroup = new BranchGroup();
		// ALLOW_DETACH is what lets freeMemory remove this branch from the scene.
		branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
		branchGroup.addChild(switchDetail);
		// The elevation offset is applied before the branch is added to the scene.
		setElevOffset(gc6Info3D.elevOffset);
		gc6Info3D.trunkScene.addMapGroup(branchGroup);
		return triPoint.length;
	}

	/**
	 * 三角形の座標、法線、テクスチャ座標
	 */
	private static GeometryArray createGeometry(TriPoint[] triPoint, boolean hasTexture) {
		int format = GeometryArray.COORDINATES | GeometryArray.NORMALS;
		if (hasTexture) {
			format |= GeometryArray.TEXTURE_COORDINATE_2;
		}
		TriangleArray array = new TriangleArray(triPoint.length * 3, format);
		Vector3d v1 = new Vector3d();
		Vector3d v2 = new Vector3d();
		Vector3d normal = new Vector3d();
		for (int i = 0; i < triPoint.length; i++) {
			TriPoint t = triPoint[i];
			Point3d[] apex = {t.apex0, t.apex1, t.apex2};
			v1.sub(t.apex1, t.apex0);
			v2.sub(t.apex2, t.apex0);
			// The face normal is the cross product of the two edges from apex0, so the vertex
			// order decides which side it faces. A degenerate triangle keeps a zero normal instead
			// of being normalised.
			normal.cross(v1, v2);
			if (normal.length() > 0.0) {
				normal.normalize();
			}
			float[] tex = t.getTexture();
			// Vertex j of triangle i goes to index i*3+j, with its u and v at tex[2j] and
			// tex[2j+1]; vertex 1 of triangle 2 uses index 7 and tex[2], tex[3]. Every vertex gets
			// the same face normal, so shading is flat per triangle.
			for (int j = 0; j < 3; j++) {
				array.setCoordinate(i * 3 + j, apex[j]);
				array.setNormal(i * 3 + j, new Vector3f(normal));
				if (hasTexture && tex != null) {
					array.setTextureCoordinate(0, i * 3 + j, new float[] {tex[j * 2], tex[j * 2 + 1]});
				}
			}
		}
		return array;
	}

	/**
	 * オルソ画像のエントリを読んでテクスチャにする。ないときはnull
	 */
	private Texture loadOrtho(int orthoMaxDot) {
		// The entry name joins the map level and orthoMaxDot, padded by Fmt.fmtZero to widths 5
		// and 4, with the cell name as a JPEG inside that folder.
		String name = "ORTHO_" + Fmt.fmtZero(mapLevel, 5) + "_" + Fmt.fmtZero(orthoMaxDot, 4) + "_0/" + cellName + ".jpg";
		// Checking for the entry first lets a cell without an ortho image fall back without an
		// exception.
		if (zipMultiInput.getEntry(name) == null) {
			return null;
		}
		try (InputStream is = zipMultiInput.getInputStream(name)) {
			BufferedImage image = ImageIO.read(is);
			// ImageIO.read returns null when no reader knows the format, which also leads to the
			// fallback.
			if (image == null) {
				return null;
			}
			return new TextureLoader(image).getTexture();
		} catch (IOException e) {
			ErrorLog.println("GC6Cell::loadOrtho " + name + " " + e);
			return null;
		}
	}

	//////////////////////////////////////////////////////////////// 表示の設定

	public void setVisibleDetail(boolean isVisible) {
		if (switchDetail != null) {
			// CHILD_NONE hides the branch without detaching it.
			switchDetail.setWhichChild(isVisible ? Switch.CHILD_ALL : Switch.CHILD_NONE);
		}
	}

	public void setEnableTexture(boolean isEnableTexture) {
		if (appearance != null) {
			// Disabling passes null; enabling restores the texture chosen in processDisplay, which
			// may itself be null.
			appearance.setTexture(isEnableTexture ? texture : null);
		}
	}

	public void setColor(Color3f color3f) {
		if (material != null) {
			// Both the material and the ColoringAttributes get the colour, so it shows with or
			// without lighting.
			material.setDiffuseColor(color3f);
			material.setAmbientColor(color3f);
			coloringAttributes.setColor(color3f);
		}
	}

	/**
	 * @param polygonMode PolygonAttributesの描画モード(0:点 1:線 2:面)
	 */
	public void setPolygonMode(int polygonMode) {
		if (polygonAttributes != null) {
			polygonAttributes.setPolygonMode(polygonMode);
		}
	}

	/**
	 * @param shadeModel ColoringAttributesのシェーディング
	 */
	public void setShadeModel(int shadeModel) {
		if (coloringAttributes != null) {
			coloringAttributes.setShadeModel(shadeModel);
		}
	}

	/**
	 * 表示の高さをずらす
	 */
	public void setElevOffset(double elevOffset) {
		if (transformGroup != null) {
			Transform3D transform3D = new Transform3D();
			// The transform is replaced rather than added to, so calls with 10 and then 5 leave an
			// offset of 5.
			transform3D.setTranslation(new Vector3d(0.0, 0.0, elevOffset));
			transformGroup.setTransform(transform3D);
		}
	}

	/**
	 * 表示を外してメモリを解放する。再びprocessDisplayで表示できる
	 */
	public void freeMemory() {
		if (branchGroup != null) {
			// Detaching relies on the ALLOW_DETACH bit set in processDisplay, and the cached
			// triangle count is kept.
			branchGroup.detach();
		}
		branchGroup = null;
		switchDetail = null;
		transformGroup = null;
		appearance = null;
		material = null;
		coloringAttributes = null;
		polygonAttributes = null;
		texture = null;
	}

	/**
	 * 表示を外し、GC6ファイルへの参照も捨てる
	 */
	public void tearDown() {
		freeMemory();
		// processDisplay and an uncached triangle count both need the zip, so the cell is not to
		// be used after this.
		zipMultiInput = null;
	}
}
