/*
 * Builds a DXFScene from DXFData. load creates the scene and adds the data and sheet boxes.
 * setLayer then registers each layer's polylines, lines and points, its circles and arcs as
 * approximating polylines, its 3DFace outlines and its text positions. Each is colored from its
 * own color number, resolved against the layer's color. The scene graph is compiled and drawn once
 * everything is registered, and each entity and the DXFData keep a reference to the scene.
 */
package ixdefen.j3d.loader;

import java.awt.Color;
import java.util.ArrayList;

import ixdefen.file.dxf.DXF3DFace;
import ixdefen.file.dxf.DXFArc;
import ixdefen.file.dxf.DXFCircle;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFEntity;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPoint;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.dxf.DXFTuple;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.Color3fCompensate;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.j3d.node.NodeUtil;

import org.jogamp.java3d.Switch;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Vector3d;

/**
 * DXFData から DXFScene を作る
 * <p>
 * レイヤーごとに、ポリライン・線分・点・円・円弧・3DFace（外周）を線と点で、
 * 文字列を文字列ノードで登録する。
 */
public class DXFLoader {

	/**
	 * 読み込み
	 * @param dxfData DXFデータ
	 * @param isShowBox 境界ボックスを表示するか
	 * @param offset 座標原点
	 * @param elevation2D 2D要素の標高
	 * @param withData 図形を登録するか
	 * @param isShow3DText 文字列を3D表示するか
	 * @param isBillboard 文字列を視点に向けるか
	 * @param upShiftForText 文字列の持ち上げ量
	 * @param colorBox 境界ボックスの色（null なら既定の色）
	 * @return シーン
	 */
	public DXFScene load(DXFData dxfData, boolean isShowBox, Vector3d offset, double elevation2D,
			boolean withData, boolean isShow3DText, boolean isBillboard, double upShiftForText,
			Color colorBox) {
		// 2500 is the initial capacity of the element sets.
		DXFScene scene = new DXFScene(2500, elevation2D);

		Rect3d rect3d = dxfData.getBoundingBox();
		Rect2d rect2d = null;
		if (rect3d != null) {
			// The sheet rectangle is the x-y extent of the bounding box. With no bounding box,
			// both stay null.
			rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		}
		// The 3D data box is passed only when the data has 3D elements. A null colorBox passes
		// null on to the scene.
		scene.addBoundaryBox(dxfData.has3DElem() ? rect3d : null, rect2d, offset,
				colorBox != null ? new Color3fCompensate(colorBox) : null);
		if (!isShowBox) {
			// The boxes are always built and only hidden here, so they remain in the graph for
			// showNode to switch back on.
			scene.showNode(SHPScene.TYPE_DATA_BOX, false);
			scene.showNode(SHPScene.TYPE_SHEET_BOX, false);
		}

		// Without withData, the scene holds only the boxes.
		if (withData) {
			DXFLayer[] layers = dxfData.getDxfLayer();
			if (layers != null) {
				for (int i = 0; i < layers.length; i++) {
					setLayer(layers[i], scene, offset, isShow3DText, isBillboard, upShiftForText);
				}
			}
		}
		// compile runs after all nodes are added. Later changes to the compiled graph are limited
		// to what the capability bits set on its nodes allow.
		scene.getSceneGroup().compile();
		scene.updateDraw(offset);
		dxfData.setDxfScene(scene);
		return scene;
	}

	/**
	 * レイヤーの図形を登録する。
	 */
	private static void setLayer(DXFLayer layer, DXFScene scene, Vector3d offset,
			boolean isShow3DText, boolean isBillboard, double upShiftForText) {
		// The layer's color number is handed to each entity's getColorNumber, so colors that
		// depend on the layer resolve to it.
		int layerColor = layer.getColorNumber();

		DXFPolyline[] polylines = layer.getPolylineArray();
		if (polylines != null) {
			for (DXFPolyline polyline : polylines) {
				Polyline3d p = polyline.getPolyline3d();
				LinesProxy linesProxy = scene.addPolyline(p.size(), p.getX(), p.getY(), p.getZ(),
						polyline.getUpShift(), polyline.is3D() ? 3 : 2,
						color(polyline, layerColor), 1.0f, offset);
				polyline.setLinesProxy(linesProxy);
				polyline.setDxfScene(scene);
			}
		}

		DXFLine[] lines = layer.getLineArray();
		if (lines != null) {
			for (DXFLine line : lines) {
				// A line becomes a two-vertex polyline from its start point to its end point.
				double[] x = {line.getInitX(), line.getTermX()};
				double[] y = {line.getInitY(), line.getTermY()};
				double[] z = {line.getInitZ(), line.getTermZ()};
				LinesProxy linesProxy = scene.addPolyline(2, x, y, z, line.getUpShift(),
						line.is3D() ? 3 : 2, color(line, layerColor), 1.0f, offset);
				line.setLinesProxy(linesProxy);
				line.setDxfScene(scene);
			}
		}

		DXFPoint[] points = layer.getPointArray();
		if (points != null) {
			for (DXFPoint point : points) {
				LinesProxy linesProxy = scene.addPoint(point.getCoordX(), point.getCoordY(),
						point.getCoordZ(), point.getUpShift(), point.is3D() ? 3 : 2,
						color(point, layerColor), offset);
				point.setLinesProxy(linesProxy);
				point.setDxfScene(scene);
			}
		}

		// 円と円弧は近似した折れ線で描く
		ArrayList<Object[]> curves = new ArrayList<Object[]>();
		// Circles and arcs are paired with their approximating polylines so that one loop
		// registers both. The LinesProxy returned for these entities is not stored on them.
		DXFCircle[] circles = layer.getCircleArray();
		if (circles != null) {
			for (DXFCircle circle : circles) {
				curves.add(new Object[] {circle, circle.getApproxPolyline()});
			}
		}
		DXFArc[] arcs = layer.getArcArray();
		if (arcs != null) {
			for (DXFArc arc : arcs) {
				curves.add(new Object[] {arc, arc.getApproxPolyline()});
			}
		}
		for (Object[] curve : curves) {
			DXFEntity entity = (DXFEntity) curve[0];
			Polyline3d p = (Polyline3d) curve[1];
			// The dimension comes from casting the entity to DXFTuple and reading is3D.
			scene.addPolyline(p.size(), p.getX(), p.getY(), p.getZ(), entity.getUpShift(),
					((DXFTuple) entity).is3D() ? 3 : 2,
					color(entity, layerColor), 1.0f, offset);
			entity.setDxfScene(scene);
		}

		// 3DFace は外周を描く
		DXF3DFace[] faces = layer.get3DFace();
		if (faces != null) {
			for (DXF3DFace face : faces) {
				// A 3DFace is drawn as its closed outline polyline, not as a filled face.
				Polyline3d p = face.createPolyline3dClosed();
				scene.addPolyline(p.size(), p.getX(), p.getY(), p.getZ(), face.getUpShift(),
						face.is3D() ? 3 : 2, color(face, layerColor), 1.0f, offset);
				face.setDxfScene(scene);
			}
		}

		DXFText[] texts = layer.getTextArray();
		if (texts != null) {
			for (DXFText text : texts) {
				// The same color is used for the position point and for the 3D text.
				Color3f color3f = color(text, layerColor);
				LinesProxy linesProxy = scene.addPoint(text.getCoordX(), text.getCoordY(),
						text.getCoordZ(), text.getUpShift(), text.is3D() ? 3 : 2, color3f, offset);
				text.setLinesProxy(linesProxy);
				text.setDxfScene(scene);
				// With 3D text on, the text node sits in its own Switch, which is stored on the
				// DXFText so each text's visibility can be toggled on its own.
				if (isShow3DText) {
					Switch showSwitch = DXFScene.createTextSwitch();
					showSwitch.addChild(NodeUtil.createBillboardText(text.getString(),
							text.getCoordX(), text.getCoordY(), text.getCoordZ(),
							upShiftForText, text.getHeight(), color3f, isBillboard, offset));
					scene.addText(showSwitch);
					text.setShowSwitch(showSwitch);
				}
			}
		}
	}

	/**
	 * 図形の色（ブロック色・レイヤー色はレイヤーの色）を返す。
	 */
	private static Color3f color(DXFEntity entity, int layerColor) {
		return DXFScene.getColor3f(entity.getColorNumber(layerColor));
	}
}
