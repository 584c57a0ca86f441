/*
 * A latitude and longitude pair in degrees that is set once, plus static helpers that copy, join
 * and reverse arrays of such points. The copy and join helpers always build new point objects, so
 * their results share no points with the inputs.
 */
package ixdefen.file.s57;

/**
 * S-57の2次元の座標(度)　並びはSG2Dと同じく緯度、経度
 */
public class S57Point2d {

	private double degreeB;
	private double degreeL;

	public S57Point2d( double degreeB, double degreeL ) {
		this.degreeB = degreeB;
		this.degreeL = degreeL;
	}

	public final double getDegreeB() {
		return degreeB;
	}

	public final double getDegreeL() {
		return degreeL;
	}

	/**
	 * 各点を複製した配列　nullならnull
	 */
	public static S57Point2d[] copyDeep( S57Point2d[] points ) {
		if ( points == null ) {
			return null;
		}
		S57Point2d[] copy = new S57Point2d[points.length];
		for ( int i=0; i<points.length; i++ ) {
			copy[i] = new S57Point2d( points[i].degreeB, points[i].degreeL );
		}
		return copy;
	}

	/**
	 * 2つの点列をつないで複製する　nullの点列は飛ばす
	 */
	public static S57Point2d[] concatenateDeep( S57Point2d[] points0, S57Point2d[] points1 ) {
		return concatenateDeep( points0, points1, null );
	}

	/**
	 * 3つの点列をつないで複製する　nullの点列は飛ばす　全てnullならnull
	 */
	public static S57Point2d[] concatenateDeep( S57Point2d[] points0, S57Point2d[] points1, S57Point2d[] points2 ) {
		// Null parts are skipped, which is why the two-array form passes null as the third; parts
		// of length 3, null and 2 give a 5-point result in that order.
		S57Point2d[][] parts = { points0, points1, points2 };
		int n = 0;
		boolean exists = false;
		for ( int i=0; i<parts.length; i++ ) {
			if ( parts[i] != null ) {
				n += parts[i].length;
				exists = true;
			}
		}
		// An empty but non-null array still counts as present, so it yields an empty array instead
		// of null.
		if ( !exists ) {
			return null;
		}
		S57Point2d[] result = new S57Point2d[n];
		int index = 0;
		for ( int i=0; i<parts.length; i++ ) {
			if ( parts[i] == null ) {
				continue;
			}
			for ( int j=0; j<parts[i].length; j++ ) {
				result[index++] = new S57Point2d( parts[i][j].degreeB, parts[i][j].degreeL );
			}
		}
		return result;
	}

	/**
	 * 点列の並びをその場で逆にする
	 */
	public static void reverse( S57Point2d[] points ) {
		// Swaps pairs from both ends toward the middle; with 5 points the middle one stays in
		// place. The point objects are moved, not copied.
		for ( int i=0, j=points.length-1; i<j; i++, j-- ) {
			S57Point2d work = points[i];
			points[i] = points[j];
			points[j] = work;
		}
	}
}
