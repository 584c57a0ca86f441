/*
 * Checks that running vector mapping twice on the same SLM data leaves only the lines of the last
 * run. LineCountScene skips graph setup and display and counts the polylines added with the line
 * flag set. remove1dGeometry resets that count, so a count of one after two runs over a single
 * polyline means the first run's line was removed.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.jogamp.vecmath.Vector3d;
import org.junit.Test;

import ixdefen.file.slm.SLMData;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.loader.SLMScene;

/**
 * ベクトルマッピングをやり直すと、SLMの前回の線は消えて新しい線だけが残る。
 */
public class VectorMappingActionTest {

	/** 表示のいらない、１次元の線の数だけを数えるシーン */
	private static class LineCountScene extends SLMScene {
		int lines1d;

		@Override
		protected void createBaseGraph() {
		}

		@Override
		public void attachMidGroup(boolean isVisible) {
		}

		@Override
		public synchronized void addPolyline(Polyline3d polyline, Vector3d orgCoord, boolean isDspGisLine) {
			if (isDspGisLine) {
				lines1d++;
			}
		}

		@Override
		public void remove1dGeometry() {
			lines1d = 0;
		}
	}

	@Test
	public void mappingAgainReplacesTheSlmLines() throws Exception {
		VectorMappingAction action = new VectorMappingAction(ActionTestUtil.mediator());
		SLMData slmData = new SLMData("t.slm");
		slmData.addPolylineOnTin(new Polyline3d(2, new double[] { 0, 10 }, new double[] { 0, 10 }, new double[] { 1, 2 }));
		LineCountScene slmScene = new LineCountScene();
		// processScene is private, so it is fetched by reflection and made accessible before the
		// two calls.
		Method processScene = VectorMappingAction.class.getDeclaredMethod("processScene", SLMData.class, SLMScene.class);
		processScene.setAccessible(true);
		processScene.invoke(action, slmData, slmScene);
		processScene.invoke(action, slmData, slmScene);
		assertEquals(1, slmScene.lines1d);
	}
}
