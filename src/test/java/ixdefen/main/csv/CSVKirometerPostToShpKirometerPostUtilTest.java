/*
 * Checks that getPointOnPolyline finds a coordinate even when two posts share the same kilometre
 * value. The posts at 1.0 km are identical, so the expected result is their shared point.
 */
package ixdefen.main.csv;

import static org.junit.Assert.assertEquals;

import org.jogamp.vecmath.Point2d;
import org.junit.Test;

/**
 * キロ標の中心線上の点: 同じキロ程の標が並んでも座標を求める。
 */
public class CSVKirometerPostToShpKirometerPostUtilTest {

	/** [6] キロ程(km)、[7]～[12] 緯度経度の度分秒 */
	private static CSVKirometerPostToShpKirometerPost post(String km, String secondB) {
		return new CSVKirometerPostToShpKirometerPost(1,
				new String[] {"", "", "", "", "", "", km, "36", "0", secondB, "136", "0", "0"}, 6);
	}

	@Test
	public void postsAtTheSameDistanceGiveTheSharedPoint() {
		// The first two posts repeat 1.0 km and the same seconds, which gives a zero-length step
		// along the centre line.
		CSVKirometerPostToShpKirometerPost[] posts = {post("1.0", "10"), post("1.0", "10"), post("2.0", "20")};

		// 1000.0 m is the 1.0 km of the repeated posts.
		Point2d point = CSVKirometerPostToShpKirometerPostUtil.getPointOnPolyline(1000.0, posts, new int[1]);

		assertEquals(posts[1].getCoordX(), point.x, 1.0E-6);
		assertEquals(posts[1].getCoordY(), point.y, 1.0E-6);
	}
}
