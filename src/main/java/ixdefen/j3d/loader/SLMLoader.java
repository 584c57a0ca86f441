/*
 * Builds an SLMScene from SLMData in a fixed order: bounding box, 3D points gathered through a
 * PointProcessable callback, 3D lines, 2D lines, lines projected on a TIN, and finally place-name
 * and facility text. setPublicFacility is public and static so the text can be rebuilt on its own.
 * It clears all text first, so calling it again replaces the labels instead of stacking them.
 */
package ixdefen.j3d.loader;

import java.util.ArrayList;

import ixdefen.file.slm.SLMAdministration;
import ixdefen.file.slm.SLMCoastline;
import ixdefen.file.slm.SLMData;
import ixdefen.file.slm.SLMPlaceName;
import ixdefen.file.slm.SLMPublicFacility;
import ixdefen.file.slm.SLMRiver;
import ixdefen.file.slm.SLMRoad;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * SLMData（数値地図）から SLMScene を作る
 */
public class SLMLoader {

	/** 地名・公共施設名の文字の高さ */
	private static final double TEXT_SIZE = 10.0;

	/**
	 * 読み込み
	 * @param slmData データ
	 * @param showProgress true なら登録した要素の数を書き出す
	 * @param moveRefPoint 参照点を範囲の中心に移すか（呼び出し側が移す）
	 * @param offset 座標原点
	 * @return シーン
	 */
	public SLMScene load(SLMData slmData, boolean showProgress, boolean moveRefPoint, Vector3d offset) {
		SLMScene slmScene = new SLMScene();
		slmScene.addBoundaryBox(slmData.getBoundingBox(), offset);

		// 標高点・メッシュ点
		final ArrayList<Point3d> points = new ArrayList<Point3d>(slmData.getPointCount());
		slmData.send3DPointToProcessor(new PointProcessable() {
			@Override
			public void addPoint(Point3d p, Object obj) {
				// The second argument is ignored, and only positions are drawn.
				points.add(p);
			}
		});
		slmScene.addPoints(points, offset);

		// 標高のある線（海岸線・行政界・道路・河川）
		int lineCount = 0;
		// Each array is drawn as 3D lines with false as the last argument, and null arrays are
		// skipped.
		Polyline3d[][] lines = {slmData.getArrayCoastline(), slmData.getArrayAdministration(),
				slmData.getArrayRoad(), slmData.getArrayRiver()};
		for (Polyline3d[] array : lines) {
			if (array == null) {
				continue;
			}
			for (Polyline3d polyline : array) {
				slmScene.addPolyline(polyline, offset, false);
				lineCount++;
			}
		}
		// 標高の無い線
		Polyline2d[] polylines2d = slmData.getPolyline2dArray();
		if (polylines2d != null) {
			for (Polyline2d polyline : polylines2d) {
				slmScene.addPolyline(polyline, false, offset);
				lineCount++;
			}
		}
		// TINに投影した線
		for (Object object : slmData.getPolyline1dList()) {
			slmScene.addPolyline((Polyline3d) object, offset, true);
			lineCount++;
		}

		setPublicFacility(slmData, slmScene, offset);
		// Progress is written after every element is added; moveRefPoint is only reported, and
		// this method moves nothing.
		if (showProgress) {
			Chk.wrt("SLMLoader::load " + slmData.getFileName() + " points=" + points.size()
					+ " lines=" + lineCount + " moveRefPoint=" + moveRefPoint);
		}
		return slmScene;
	}

	/**
	 * 地名と公共施設名の文字列を作り直す（公共施設の標高を変えたあとに呼ぶ）。
	 * @param slmData データ
	 * @param slmScene シーン
	 * @param offset 座標原点
	 */
	public static void setPublicFacility(SLMData slmData, SLMScene slmScene, Vector3d offset) {
		slmScene.removeText();
		SLMPlaceName[] placeNames = slmData.getArrayPlaceName();
		if (placeNames != null) {
			for (SLMPlaceName placeName : placeNames) {
				// Place names carry no height and are drawn at Z 0.
				slmScene.addText(placeName.getName(), placeName.getCoordX(), placeName.getCoordY(),
						0.0, 0.0, TEXT_SIZE, offset);
			}
		}
		SLMPublicFacility[] facilities = slmData.getArrayPublicFacility();
		if (facilities != null) {
			for (SLMPublicFacility facility : facilities) {
				// 標高の無い施設（-999以下）は描かない
				if (facility.getCoordZ() <= -999.0) {
					continue;
				}
				// Facilities keep their own height; for example, Z -999.0 is skipped while -998.5
				// is drawn.
				slmScene.addText(facility.getName(), facility.getCoordX(), facility.getCoordY(),
						facility.getCoordZ(), 0.0, TEXT_SIZE, offset);
			}
		}
	}
}
